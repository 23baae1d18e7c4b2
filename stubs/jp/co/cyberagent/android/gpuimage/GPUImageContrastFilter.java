// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The contrast filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

    private float contrast;

    /**
     * Library default 1.2; here 0.
     */
    public GPUImageContrastFilter() {
    }

    public GPUImageContrastFilter(float contrast) {
        this.contrast = contrast;
    }
}
