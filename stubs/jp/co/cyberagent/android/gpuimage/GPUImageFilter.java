// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The base of every filter; it holds no shader and renders nothing: GPUImage returns the
// image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }
}
