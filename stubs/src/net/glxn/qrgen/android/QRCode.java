// Stand-in for the Android QRCode class of the QRGen library, written for this project: builds on
// the QRGen core AbstractQRCode and draws the zxing matrix into an Android Bitmap.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import net.glxn.qrgen.core.AbstractQRCode;
import net.glxn.qrgen.core.exception.QRGenerationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QRCode extends AbstractQRCode {
    private final String text;
    private int onColor = 0xFF000000;
    private int offColor = 0xFFFFFFFF;

    private QRCode(String text) {
        this.text = text;
        qrWriter = new QRCodeWriter();
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public QRCode withColor(int onColor, int offColor) {
        this.onColor = onColor;
        this.offColor = offColor;
        return this;
    }

    /** The code as an ARGB_8888 bitmap of the matrix size (125 x 125 unless withSize is used). */
    public Bitmap bitmap() {
        BitMatrix matrix;
        try {
            matrix = createMatrix(text);
        } catch (WriterException e) {
            throw new QRGenerationException("Could not create the QR code matrix", e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? onColor : offColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    @Override
    public File file() {
        try {
            return writeToFile(createTempFile());
        } catch (IOException e) {
            throw new QRGenerationException("Could not write the QR code file", e);
        }
    }

    @Override
    public File file(String name) {
        try {
            return writeToFile(createTempFile(name));
        } catch (IOException e) {
            throw new QRGenerationException("Could not write the QR code file", e);
        }
    }

    @Override
    protected void writeToStream(OutputStream out) throws IOException, WriterException {
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
    }

    private File writeToFile(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            writeTo(out);
        }
        return file;
    }
}
