/*
 * Drives the file manager through the real activity under Robolectric. Each test starts from an
 * input holding one row, 3/17 and 5/12, with the file manager open. It saves that row locally, to
 * the paste service or to a file, then loads it back and checks the input's cell texts. A paste
 * server started once for the class is made the paste address through pastebin.url, which Pastebin
 * reads on every request. Loading and uploading finish off the UI thread, so the tests use waitFor
 * on visible results instead of assuming an order.
 */
package math.matrixsolver.ui;

import static math.matrixsolver.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.kiprobinson.bigfraction.BigFraction;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rustamg.filedialogs.OpenFileDialog;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;
import math.matrixsolver.ui.activities.QRShowActivity;
import math.matrixsolver.ui.activities.RootActivity;
import math.matrixsolver.ui.fragments.ToolbarFragment;
import pasteservice.PasteServer;

/** The file manager: the saved list, the paste service, files and QR codes. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    /**
     * Shared by every test; it is started before the first test and stopped after the last.
     */
    private static PasteServer server;
    private RootActivity activity;

    @BeforeClass
    public static void startPasteService() throws Exception {
        // Port 0 lets the system choose a free port, so the address is read back from the server.
        server = PasteServer.start(0);
        System.setProperty("pastebin.url", server.getBaseUrl());
    }

    @AfterClass
    public static void stopPasteService() {
        server.stop();
    }

    @Before
    public void openFileManager() {
        // Camera and storage permissions are granted up front, so scanning and file saving never
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = launch();
        // Distinct denominators make a wrong or partial load visible when the cells are compared
        // as "3/17" and "5/12".
        input(activity).setMatrix(new BigFraction[][]{{new BigFraction("3/17"), new BigFraction("5/12")}});
        press(activity, R.id.file);
        assertEquals(activity.getString(R.string.filemanager), title(activity));
    }

    /** The save dialog's button, then the name prompt, which follows the upload if there is one. */
    private void save(int button, String name) throws InterruptedException {
        tap(activity, activity.getString(R.string.matrix_save_title));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The button picks where the matrix goes: positive saves locally, neutral uploads to the
        // paste service, and negative opens a file dialog.
        choice.getButton(button).performClick();
        idle();
        if (name != null) {
            // The name prompt can appear only after an upload, so this waits until a newer dialog
            // has replaced the choice instead of reading the latest dialog at once.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != choice);
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(prompt).getView()).setText(name);
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    private View row(String name) {
        RecyclerView list = top(activity).getView().findViewById(R.id.recycler);
        // The list is measured and laid out by hand in a 1000-pixel box so that it creates its row
        // views; without a layout pass there are no children to search.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name))
                return list.getChildAt(i);
        // Reaching here means no bound row showed the name.
        throw new AssertionError("no row " + name);
    }

    private void eraseInput() {
        input(activity).clear();
    }

    /** Loading from the list runs off the UI thread, so this waits for the input to show. */
    private void assertInputLoaded() throws InterruptedException {
        // Loading ends by leaving the file manager, so this waits until no fragment remains on top
        // before reading the cells.
        waitFor(() -> top(activity) == null);
        assertEquals(Arrays.asList("3/17", "5/12"), cellTexts(activity));
    }

    @Test
    public void saveLocallyAndLoadFromTheList() throws Exception {
        save(DialogInterface.BUTTON_POSITIVE, "mine");
        View row = row("mine");
        // The one-row, two-column input is listed as "2x1".
        assertEquals("2x1", ((TextView) row.findViewById(R.id.size)).getText().toString());
        eraseInput();
        row.performClick();
        idle();
        assertInputLoaded();
    }

    @Test
    public void saveToThePasteServiceShowTheKeyAndScanItBack() throws Exception {
        save(DialogInterface.BUTTON_NEUTRAL, "shared");
        // An upload ends by starting QRShowActivity with the paste key in qrData and isLink set;
        // the same key is later drawn into a camera frame.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(QRShowActivity.class.getName(), shown.getComponent().getClassName());
        String key = shown.getStringExtra("qrData");
        assertTrue(shown.getBooleanExtra("isLink", false));
        eraseInput();
        // A shared row loads by downloading the paste again from the server.
        row("shared").performClick();
        idle();
        assertInputLoaded();

        // File manager > QR: only the scan screen shows, with the scanner in its own container.
        press(activity, R.id.file);
        ToolbarFragment fileManager = top(activity);
        menu(activity, R.id.qr);
        // Opening the scanner hides the file manager rather than removing it, so going back shows
        // the same instance; the input stays hidden in both places.
        assertTrue(fileManager.isHidden());
        assertEquals(activity.getString(R.string.scan_qr), title(activity));
        assertTrue(top(activity).getView().findViewById(R.id.scanner_view) != null);
        assertFalse(input(activity).isVisible());
        back(activity);
        assertEquals(fileManager, top(activity));
        assertFalse(input(activity).isVisible());

        menu(activity, R.id.qr);
        eraseInput();
        Fragment scanning = top(activity).getChildFragmentManager().getFragments().get(0);
        // Reflection reaches the camera inside the scanning child fragment's CodeScanner, so the
        // test can feed it a frame as a real preview would.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scanning, "mCodeScanner"), "camera");
        shadowOf(camera).invokePreviewCallback(frameShowing(key));
        // The decoded key is fetched off the UI thread, and a successful load closes the scanning
        // screen and returns to the file manager.
        waitFor(() -> top(activity) == fileManager);
        back(activity);
        assertInputLoaded();
    }

    /**
     * A paste service that takes its time: loading a shared row and saving to it both leave the
     * screen free at once, and their failures show when the connection drops.
     */
    @Test
    public void slowPasteServiceLeavesTheScreenFree() throws Exception {
        save(DialogInterface.BUTTON_NEUTRAL, "shared");
        // A socket that is bound but never accepted answers no request, so each client waits until
        // the thread below closes it after two seconds.
        ServerSocket silent = new ServerSocket(0);
        System.setProperty("pastebin.url", "http://127.0.0.1:" + silent.getLocalPort());
        new Thread(() -> {
            try {
                Thread.sleep(2000);
                silent.close();
            } catch (Exception ignored) {
            }
        }).start();
        try {
            ShadowToast.reset();
            long start = System.currentTimeMillis();
            row("shared").performClick();
            save(DialogInterface.BUTTON_NEUTRAL, null);
            // Both actions must return within a second, although the service hangs for two, so
            // neither may block the UI thread.
            assertTrue(System.currentTimeMillis() - start < 1000);
            // Once the socket closes, the load must show network_err and the upload its own
            // connection toast; both have to appear.
            waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.network_err))
                    && ShadowToast.showedToast("Нет подключения к Интернету"));
        } finally {
            // Restored even on failure, so later tests reach the working server again.
            System.setProperty("pastebin.url", server.getBaseUrl());
        }
    }

    @Test
    public void unknownPasteKeyIsANetworkError() {
        ShadowToast.reset();
        // A null matrix is what a failed paste lookup yields; it must show network_err and leave
        // the file manager open.
        activity.loadMatrix(null);
        assertEquals(activity.getString(R.string.network_err), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.filemanager), title(activity));
    }

    /** A 640x480 NV21 camera frame with the QR code of text in it. */
    private static byte[] frameShowing(String text) throws Exception {
        int width = 640, height = 480;
        // An NV21 frame is a full luma plane followed by half as many bytes of interleaved chroma,
        // hence 640·480·3/2 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        // Luma 255 with neutral chroma 128 makes the whole frame white before the code is drawn.
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++)
                if (code.get(x, y))
                    frame[(y + 40) * width + x + 120] = 0;
        return frame;
    }

    private DialogFragment fileDialog() {
        // The dialog is looked up by its class-name tag, and the result is null once it has been
        // dismissed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(OpenFileDialog.class.getName());
    }

    private void saveToFile(String name) throws InterruptedException {
        // Files get no name prompt: the name goes into the dialog's first text field, and its
        // first button confirms.
        save(DialogInterface.BUTTON_NEGATIVE, null);
        ViewGroup dialog = (ViewGroup) fileDialog().getView();
        ((EditText) ActivityEssential.findAllViews(dialog, EditText.class).get(0)).setText(name);
        ActivityEssential.findAllViews(dialog, Button.class).get(0).performClick();
        idle();
    }

    @Test
    public void saveToAFileAndOpenIt() throws Exception {
        // A file that cannot be made is an error, not a save.
        ShadowToast.reset();
        // The directory "none" does not exist, so the file cannot be created and err_oper_file is
        // shown instead of saving.
        saveToFile("none/system");
        assertEquals(activity.getString(R.string.err_oper_file), ShadowToast.getTextOfLatestToast());
        saveToFile("system");
        // The typed name gets the ".matrix" extension, and the file lands in the external storage
        // root.
        File saved = new File(Environment.getExternalStorageDirectory(), "system.matrix");
        assertTrue(saved.exists());

        eraseInput();
        menu(activity, R.id.file);
        List<View> files = ActivityEssential.findAllViews((ViewGroup) fileDialog().getView(), TextView.class);
        // The open dialog must list exactly one entry, the file just saved.
        assertEquals(1, files.size());
        assertEquals("system.matrix", ((TextView) files.get(0)).getText().toString());
        files.get(0).performClick();
        idle();
        assertInputLoaded();
        assertNull(fileDialog());
    }
}
