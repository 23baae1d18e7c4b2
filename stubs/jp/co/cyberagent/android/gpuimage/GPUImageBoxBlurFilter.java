// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The box blur filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBoxBlurFilter extends GPUImageFilter {

    public GPUImageBoxBlurFilter() {
    }
}
