// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The crosshatch filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageCrosshatchFilter extends GPUImageFilter {

    public GPUImageCrosshatchFilter() {
    }
}
