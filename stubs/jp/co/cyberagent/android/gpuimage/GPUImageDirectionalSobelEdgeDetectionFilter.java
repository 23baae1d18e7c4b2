// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The directional Sobel edge detection filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDirectionalSobelEdgeDetectionFilter extends GPUImageFilter {

    public GPUImageDirectionalSobelEdgeDetectionFilter() {
    }
}
