// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The weak pixel inclusion filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWeakPixelInclusionFilter extends GPUImageFilter {

    public GPUImageWeakPixelInclusionFilter() {
    }
}
