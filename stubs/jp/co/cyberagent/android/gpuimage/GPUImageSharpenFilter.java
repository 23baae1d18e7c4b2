// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The sharpening filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {

    private float sharpness;

    public GPUImageSharpenFilter() {
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }
}
