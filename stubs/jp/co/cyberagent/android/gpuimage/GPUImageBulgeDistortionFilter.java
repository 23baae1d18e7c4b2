// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The bulge distortion filter takes no parameters and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {

    public GPUImageBulgeDistortionFilter() {
    }
}
