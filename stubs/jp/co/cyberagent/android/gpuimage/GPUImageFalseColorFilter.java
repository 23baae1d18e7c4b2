// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageFalseColorFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The false colour filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFalseColorFilter extends GPUImageFilter {

    public GPUImageFalseColorFilter() {
    }
}
