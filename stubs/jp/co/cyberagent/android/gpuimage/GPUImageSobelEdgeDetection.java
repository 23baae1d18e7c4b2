// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSobelEdgeDetection
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The Sobel edge detection filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSobelEdgeDetection extends GPUImageFilter {

    public GPUImageSobelEdgeDetection() {
    }
}
