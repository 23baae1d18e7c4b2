// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The Kuwahara filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageKuwaharaFilter extends GPUImageFilter {

    public GPUImageKuwaharaFilter() {
    }
}
