// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The swirl filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSwirlFilter extends GPUImageFilter {

    public GPUImageSwirlFilter() {
    }
}
