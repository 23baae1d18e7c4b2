// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The gamma filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {

    private float gamma;

    public GPUImageGammaFilter(float gamma) {
        this.gamma = gamma;
    }
}
