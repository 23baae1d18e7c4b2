// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageSphereRefractionFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The sphere refraction filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSphereRefractionFilter extends GPUImageFilter {

    public GPUImageSphereRefractionFilter() {
    }
}
