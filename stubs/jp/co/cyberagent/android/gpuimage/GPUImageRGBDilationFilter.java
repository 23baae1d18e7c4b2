// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The RGB dilation filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBDilationFilter extends GPUImageFilter {

    public GPUImageRGBDilationFilter() {
    }
}
