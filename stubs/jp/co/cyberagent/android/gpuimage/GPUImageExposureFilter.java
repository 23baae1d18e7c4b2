// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The exposure filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

    private float exposure;

    public GPUImageExposureFilter(float exposure) {
        this.exposure = exposure;
    }
}
