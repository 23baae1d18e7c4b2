// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageGlassSphereFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The glass sphere filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGlassSphereFilter extends GPUImageFilter {

    public GPUImageGlassSphereFilter() {
    }
}
