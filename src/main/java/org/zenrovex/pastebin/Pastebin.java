/*
 * Talks to a paste service over HTTP. A Paste made by newPaste posts its text as a URL-encoded
 * form and returns a PasteLink, and the key taken from that link lets getContents read the raw
 * text back. The base address is read from the pastebin.url system property on every request, so
 * setting it redirects both uploads and downloads. Each request opens its own connection and
 * disconnects it in a finally block, whether it succeeds or fails.
 */
package org.zenrovex.pastebin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.zenrovex.exceptions.PasteException;

/**
 * Client of the paste service: posts a text and reads it back by its key. The service is
 * https://pastebin.com unless the system property pastebin.url points elsewhere.
 */
public class Pastebin {

	private Pastebin() {
	}

	static String getBaseUrl() {
		return System.getProperty("pastebin.url", "https://pastebin.com");
	}

	public static Paste newPaste(String developerKey, String contents, String title) {
		return new Paste(developerKey, contents, title);
	}

	public static String getContents(String key) throws IOException {
		// An error status makes getInputStream throw an IOException, which reaches the caller
		// after the connection is disconnected.
		HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + "/raw/" + key).openConnection();
		try {
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Bytes are copied in 4096-byte chunks until read returns -1. They are decoded as UTF-8
		// only once at the end, so a multibyte character split across two chunks still decodes
		// whole.
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	public static class Paste {
		private final String developerKey;
		private final String contents;
		private final String title;
		/**
		 * Starts as NEVER, and its value goes into the form unencoded.
		 */
		private PasteExpireDate expireDate = PasteExpireDate.NEVER;

		Paste(String developerKey, String contents, String title) {
			this.developerKey = developerKey;
			this.contents = contents;
			this.title = title;
		}

		/**
		 * Posts the paste; the answer is the paste's URL, whose last part is its key.
		 */
		public PasteLink paste() throws IOException, PasteException {
			// Each user-supplied value is URL-encoded, so an '&' or '=' inside the contents cannot
			// split the form into extra fields.
			String form = "api_dev_key=" + encode(developerKey)
					+ "&api_option=paste"
					+ "&api_paste_code=" + encode(contents)
					+ "&api_paste_name=" + encode(title)
					+ "&api_paste_expire_date=" + expireDate.getValue();
			HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + "/api/api_post.php").openConnection();
			try {
				connection.setRequestMethod("POST");
				// Output must be enabled before getOutputStream is called, and the stream is
				// closed to finish the body before the answer is read.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes(StandardCharsets.UTF_8));
				out.close();
				String answer = read(connection.getInputStream()).trim();
				// An answer starting with this text becomes a PasteException; any other trimmed
				// text is treated as the paste's link.
				if (answer.startsWith("Bad API request"))
					throw new PasteException(answer);
				return new PasteLink(answer);
			} finally {
				connection.disconnect();
			}
		}
	}

	public static class PasteLink {
		private final String url;

		PasteLink(String url) {
			this.url = url;
		}

		public String getKey() {
			// The key is everything after the last '/', so a link ending in "/abc" gives "abc".
			// With no '/', lastIndexOf returns -1 and the whole text is returned.
			return url.substring(url.lastIndexOf('/') + 1);
		}
	}
}
