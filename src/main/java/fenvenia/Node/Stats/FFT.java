package fenvenia.Node.Stats;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Discrete Fourier transform in place, handed on to JTransforms, which takes any length in
 * n log n. The imaginary input is ignored (real signals); dir 1 is forward, -1 inverse (scaled
 * by 1/n).
 */
public class FFT {

    public static void fft(int dir, int n, double[] re, double[] im) {
        // With n below 1 the arrays are left unchanged.
        if (n < 1) return;
        // Values alternate re and im; the imaginary parts stay zero.
        double[] a = new double[2 * n];
        for (int i = 0; i < n; i++) a[2 * i] = re[i];
        if (dir == 1) new DoubleFFT_1D(n).complexForward(a);
        else new DoubleFFT_1D(n).complexInverse(a, true);
        for (int i = 0; i < n; i++) { re[i] = a[2 * i]; im[i] = a[2 * i + 1]; }
    }
}
