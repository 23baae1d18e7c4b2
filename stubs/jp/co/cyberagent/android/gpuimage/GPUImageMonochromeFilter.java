// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The monochrome filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {

    private float intensity;
    private float[] color;

    public GPUImageMonochromeFilter(float intensity, float[] color) {
        this.intensity = intensity;
        this.color = color;
    }
}
