// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The posterize filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {

    public GPUImagePosterizeFilter() {
    }
}
