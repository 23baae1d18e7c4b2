// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The colour inversion filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {

    public GPUImageColorInvertFilter() {
    }
}
