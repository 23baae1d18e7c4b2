// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The colour lookup table filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

    private Bitmap bitmap;

    public GPUImageLookupFilter() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
