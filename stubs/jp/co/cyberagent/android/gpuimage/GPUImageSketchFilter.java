// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The sketch filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {

    public GPUImageSketchFilter() {
    }
}
