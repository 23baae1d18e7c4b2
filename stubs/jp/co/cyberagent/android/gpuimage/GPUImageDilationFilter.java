// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageDilationFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The dilation filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDilationFilter extends GPUImageFilter {

    private int radius;

    /**
     * Library default: radius 1.
     */
    public GPUImageDilationFilter() {
    }

    public GPUImageDilationFilter(int radius) {
        this.radius = radius;
    }
}
