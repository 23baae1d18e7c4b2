// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageToonFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The toon filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToonFilter extends GPUImageFilter {

    public GPUImageToonFilter() {
    }
}
