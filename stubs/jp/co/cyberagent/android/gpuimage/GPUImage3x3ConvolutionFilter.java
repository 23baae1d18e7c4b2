// Stand-in for jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter
// (GPUImage for Android, which renders only through OpenGL ES, absent here).
// The 3x3 convolution filter keeps the parameters it is given and renders nothing:
// GPUImage returns the image unfiltered.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {

    private float[] convolutionKernel;

    /**
     * Library defaults to identity kernel.
     */
    public GPUImage3x3ConvolutionFilter() {
    }

    public void setConvolutionKernel(float[] convolutionKernel) {
        this.convolutionKernel = convolutionKernel;
    }
}
