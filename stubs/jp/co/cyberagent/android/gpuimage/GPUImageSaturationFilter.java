// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The saturation filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

    private float saturation;

    public GPUImageSaturationFilter(float saturation) {
        this.saturation = saturation;
    }
}
