// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageNonMaximumSuppressionFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The non-maximum suppression filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNonMaximumSuppressionFilter extends GPUImageFilter {

    public GPUImageNonMaximumSuppressionFilter() {
    }
}
