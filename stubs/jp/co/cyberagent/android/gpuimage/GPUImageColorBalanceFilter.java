// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageColorBalanceFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The colour balance filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorBalanceFilter extends GPUImageFilter {

    public GPUImageColorBalanceFilter() {
    }
}
