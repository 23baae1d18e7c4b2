// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageLaplacianFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The Laplacian filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLaplacianFilter extends GPUImageFilter {

    public GPUImageLaplacianFilter() {
    }
}
