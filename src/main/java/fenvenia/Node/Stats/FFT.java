package fenvenia.Node.Stats;

/**
 * Discrete Fourier transform in place: radix-2 when n is a power of two, the direct sum
 * otherwise. The imaginary input is ignored (real signals); dir 1 is forward, -1 inverse.
 */
public class FFT {

    public static void fft(int dir, int n, double[] re, double[] im) {
        if (n <= 1) {
            if (n == 1) im[0] = 0;
            return;
        }
        double sign = (dir == 1) ? -1.0 : 1.0;
        if ((n & (n - 1)) == 0) {
            for (int i = 0; i < n; i++) im[i] = 0;
            // bit reversal
            for (int i = 1, j = 0; i < n; i++) {
                int bit = n >> 1;
                for (; (j & bit) != 0; bit >>= 1) j ^= bit;
                j ^= bit;
                if (i < j) {
                    double t = re[i]; re[i] = re[j]; re[j] = t;
                }
            }
            for (int len = 2; len <= n; len <<= 1) {
                double ang = sign * 2 * Math.PI / len;
                for (int i = 0; i < n; i += len) {
                    for (int k = 0; k < len / 2; k++) {
                        double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
                        int a = i + k, b = i + k + len / 2;
                        double xr = re[b] * wr - im[b] * wi;
                        double xi = re[b] * wi + im[b] * wr;
                        re[b] = re[a] - xr; im[b] = im[a] - xi;
                        re[a] += xr; im[a] += xi;
                    }
                }
            }
        } else {
            double[] r = new double[n], m = new double[n];
            for (int k = 0; k < n; k++) {
                for (int t = 0; t < n; t++) {
                    double ang = sign * 2 * Math.PI * (((long) k * t) % n) / n;
                    r[k] += re[t] * Math.cos(ang);
                    m[k] += re[t] * Math.sin(ang);
                }
            }
            System.arraycopy(r, 0, re, 0, n);
            System.arraycopy(m, 0, im, 0, n);
        }
        if (dir != 1) {
            for (int i = 0; i < n; i++) { re[i] /= n; im[i] /= n; }
        }
    }
}
