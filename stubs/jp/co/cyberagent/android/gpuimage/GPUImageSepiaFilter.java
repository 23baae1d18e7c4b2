// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The sepia tone filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {

    public GPUImageSepiaFilter() {
    }
}
