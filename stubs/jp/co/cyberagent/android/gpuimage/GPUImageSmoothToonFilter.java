// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSmoothToonFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The smooth toon filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSmoothToonFilter extends GPUImageFilter {

    public GPUImageSmoothToonFilter() {
    }
}
