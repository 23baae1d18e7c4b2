// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The highlight and shadow filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

    private float shadows;
    private float highlights;

    public GPUImageHighlightShadowFilter(float shadows, float highlights) {
        this.shadows = shadows;
        this.highlights = highlights;
    }
}
