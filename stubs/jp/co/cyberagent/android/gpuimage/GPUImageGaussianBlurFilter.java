// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The Gaussian blur filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGaussianBlurFilter extends GPUImageFilter {

    public GPUImageGaussianBlurFilter() {
    }
}
