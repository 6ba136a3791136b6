/*
 * Tests the paste client against a local paste server. The server is started once on a free port
 * and stopped after all tests, and the client is pointed at it through the "pastebin.url" system
 * property. One test pastes a text and reads it back by the returned key. The other checks that a
 * paste with an empty developer key and a read of an unknown key both fail with their own
 * exceptions.
 */
package org.zenrovex.pastebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.zenrovex.exceptions.PasteException;

import pasteservice.PasteServer;

/** The paste client against the paste service stand-in on 127.0.0.1. */
public class PastebinTest {
    /**
     * One server shared by every test in the class.
     */
    private static PasteServer server;

    @BeforeClass
    public static void startPasteService() throws Exception {
        // Port 0 lets the system pick a free port, and getBaseUrl() includes it.
        server = PasteServer.start(0);
        // Set before any test runs, so every client call goes to the local server.
        System.setProperty("pastebin.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopPasteService() {
        server.stop();
    }

    @Test
    public void pasteAndReadBack() throws Exception {
        // The arguments are the developer key, the text and the title. paste() sends the paste and
        // yields the new paste's key.
        String key = Pastebin.newPaste("key", "eJyLjgUAARUAuQ==\n", "title").paste().getKey();
        // Keys are eight characters long.
        assertEquals(8, key.length());
        // The contents come back exactly as sent, trailing newline included.
        assertEquals("eJyLjgUAARUAuQ==\n", Pastebin.getContents(key));
    }

    @Test
    public void badApiRequestAndUnknownKeyFail() throws Exception {
        try {
            // An empty developer key is refused with a PasteException whose message starts with
            // "Bad API request".
            Pastebin.newPaste("", "text", "title").paste();
            fail("a paste without a developer key was taken");
        } catch (PasteException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Bad API request"));
        }
        try {
            // Reading a key that was never pasted throws FileNotFoundException.
            Pastebin.getContents("unknown");
            fail("an unknown key was read");
        } catch (FileNotFoundException expected) {
        }
    }
}
