// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The white balance filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

    private float temperature;
    private float tint;

    public GPUImageWhiteBalanceFilter(float temperature, float tint) {
        this.temperature = temperature;
        this.tint = tint;
    }
}
