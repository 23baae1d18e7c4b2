// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageLevelsFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The levels filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLevelsFilter extends GPUImageFilter {

    private float min;
    private float mid;
    private float max;

    public GPUImageLevelsFilter() {
    }

    public void setMin(float min, float mid, float max) {
        this.min = min;
        this.mid = mid;
        this.max = max;
    }
}
