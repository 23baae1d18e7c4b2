// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The CGA colour space filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageCGAColorspaceFilter extends GPUImageFilter {

    public GPUImageCGAColorspaceFilter() {
    }
}
