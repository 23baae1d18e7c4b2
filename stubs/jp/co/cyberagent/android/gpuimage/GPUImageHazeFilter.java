// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The haze filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHazeFilter extends GPUImageFilter {

    public GPUImageHazeFilter() {
    }
}
