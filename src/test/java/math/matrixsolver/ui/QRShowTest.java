/*
 * Tests QRShowActivity, which shows a paste key as a QR code, with a link line when "isLink" is
 * set. The test prints the code, then saves it through the file dialog under a typed name. It
 * reads the PNG back with javax.imageio and decodes it with ZXing, so the test passes only if the
 * saved image still encodes the same key.
 */
package math.matrixsolver.ui;

import static math.matrixsolver.ui.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rustamg.filedialogs.OpenFileDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import math.matrixsolver.R;
import math.matrixsolver.ui.activities.ActivityEssential;
import math.matrixsolver.ui.activities.QRShowActivity;

/** The paste key as a QR code: shown, printed and saved as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class QRShowTest {

    @Test
    public void showsPrintsAndSavesTheKey() throws Exception {
        // The storage permissions are granted up front, so the save path does not stop to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The key and "isLink" travel as intent extras, and the activity builds both the QR bitmap
        // and the link text from them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRShowActivity.class)
                .putExtra("qrData", "Ab3dE9xZ").putExtra("isLink", true);
        QRShowActivity activity = Robolectric.buildActivity(QRShowActivity.class, intent).setup().get();
        // The image view must hold a real bitmap, and the cast fails unless it is a
        // BitmapDrawable.
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qrView)).getDrawable()).getBitmap());
        assertEquals("URL: https://pastebin.com/Ab3dE9xZ", ((TextView) activity.findViewById(R.id.linkField)).getText().toString());
        // Printing is only required not to throw.
        press(activity, R.id.QRprintBtn);

        press(activity, R.id.QRsaveBtn);
        // The save dialog is a DialogFragment tagged with OpenFileDialog's class name, and its
        // view is searched for fields and buttons.
        ViewGroup dialog = (ViewGroup) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(OpenFileDialog.class.getName())).getView();
        ((EditText) ActivityEssential.findAllViews(dialog, EditText.class).get(0)).setText("code");
        // The first Button in the dialog confirms it. The typed name "code" is saved as "code.png"
        // at the root of external storage.
        ActivityEssential.findAllViews(dialog, Button.class).get(0).performClick();
        // Runs the saving work that was posted to the main looper.
        idle();

        File png = new File(Environment.getExternalStorageDirectory(), "code.png");
        assertTrue(png.exists());
        BufferedImage image = ImageIO.read(png);
        // getRGB fills one ARGB int per pixel, row by row. Using the image width as the scan
        // stride gives a packed width×height array.
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // HybridBinarizer turns luminance into black and white. QRCodeReader.decode throws when it
        // finds no code, which also fails the test.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
        assertEquals("Ab3dE9xZ", new QRCodeReader().decode(bitmap).getText());
    }
}
