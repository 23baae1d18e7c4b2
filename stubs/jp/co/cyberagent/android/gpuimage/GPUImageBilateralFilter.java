// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The bilateral blur filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBilateralFilter extends GPUImageFilter {

    public GPUImageBilateralFilter() {
    }
}
