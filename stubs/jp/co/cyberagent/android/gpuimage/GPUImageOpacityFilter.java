// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The opacity filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOpacityFilter extends GPUImageFilter {

    private float opacity;

    public GPUImageOpacityFilter(float opacity) {
        this.opacity = opacity;
    }
}
