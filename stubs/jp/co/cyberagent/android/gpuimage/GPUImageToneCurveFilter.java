// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The tone curve filter reads and keeps the bytes of a curve file (.acv) and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    private byte[] curveFile;

    public GPUImageToneCurveFilter() {
    }

    /** Reads the whole curve file and closes the stream. */
    public void setFromCurveFileInputStream(InputStream input) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int n;
            while ((n = input.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            curveFile = bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
