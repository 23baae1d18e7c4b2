// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageHalftoneFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The halftone filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHalftoneFilter extends GPUImageFilter {

    public GPUImageHalftoneFilter() {
    }
}
