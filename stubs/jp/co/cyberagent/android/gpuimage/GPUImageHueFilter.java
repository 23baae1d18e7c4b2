// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageHueFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The hue rotation filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

    private float hue;

    public GPUImageHueFilter(float hue) {
        this.hue = hue;
    }
}
