// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The grayscale filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
    }
}
