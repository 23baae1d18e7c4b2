// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The RGB channel scaling filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {

    private float red;
    private float green;
    private float blue;

    public GPUImageRGBFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
