// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The emboss filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImageFilter {

    public GPUImageEmbossFilter() {
    }
}
