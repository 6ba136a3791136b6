/*
 * Round-trips byte arrays through zlib-format Deflate entirely in memory. compressBytes deflates a
 * whole array, and decompressBytes inflates such output back into a new array.
 */
package math.matrixsolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class ByteCompressor {
  private ByteCompressor(){

  }

  public static byte[] compressBytes(byte[] array) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Deflater deflater = new Deflater();
    DeflaterOutputStream deflaterStream = new DeflaterOutputStream(output, deflater);
    deflaterStream.write(array);
    // Closing finishes the deflate stream and writes its remaining data and trailer into output,
    // so output must not be read before this.
    deflaterStream.close();
    // A deflater handed in is not ended by the stream.
    deflater.end();
    return output.toByteArray();
  }

  public static byte[] decompressBytes(byte[] array) throws IOException {
    InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(array));
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    int read;
    // read() yields one inflated byte as 0 to 255, or -1 at end of stream.
    while ((read = in.read()) != -1){
      outputStream.write(read);
    }
    in.close();
    return outputStream.toByteArray();
  }
}
