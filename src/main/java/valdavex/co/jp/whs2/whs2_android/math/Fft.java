/*
 * Radix-2 FFT helpers used as one chain. padToPowerOfTwo extends a point list with zero samples up
 * to the next power of two. extractValues pulls the y values into an array. transform replaces
 * that array and a zeroed imaginary array with their discrete Fourier transform in place.
 * computePowerSpectrum turns the result into frequency and power pairs. Padding must come first,
 * because the butterfly and bit-reversal steps assume a power-of-two length.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import java.util.ArrayList;
import java.util.List;

public class Fft {

    public static List<SpectrumPoint> computePowerSpectrum(double[] x, double[] y, double windowPower, double sampleInterval, int size) {
        int n = x.length;
        List<SpectrumPoint> spectrumPoints = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            // size cancels out, leaving 2 * dt * |X|² / windowPower. Bin i sits at i / (n * dt)
            // Hz, and all n bins are returned, so frequencies run past the Nyquist limit and
            // callers pick their ranges.
            double spectrumValue = (size * 2 * sampleInterval * ((x[i] * x[i]) + (y[i] * y[i]))) / (size * windowPower);
            spectrumPoints.add(new SpectrumPoint(i * (1 / (n * sampleInterval)),spectrumValue));
        }
        return spectrumPoints;
    }

    /**
     * Returns the smallest exponent whose power of two is at least the list size: 1200 points give
     * 11 (2048), 1024 gives 10, and 0 or 1 point gives 0.
     */
    public static int ceilLog2(List<Point2> points){
        int sizeInit = points.size();
        int count = 0;
        while (Math.pow(2, count) < sizeInit) {
            count++;
        }
        return count;
    }

    /**
     * Appends zero-valued points whose x continues past the last point in steps of sampleInterval;
     * 1200 points become 2048 by adding 848. The list must not be empty.
     */
    public static void padToPowerOfTwo(List<Point2> points, double sampleInterval){
        int size = points.size();
        int newSize = ceilLog2(points);
        double x = points.get(size-1).getX();
        double offset = sampleInterval;
        while(size < Math.pow(2,newSize)){
            points.add(new Point2(x + offset,0.0));
            size++;
            offset += sampleInterval;
        }
    }

    public static double[] extractValues(List<Point2> points){
        int size = points.size();
        double[] values = new double[size];
        for(int i = 0; i < size; i++){
            values[i] = points.get(i).getY();
        }
        return values;
    }

    /**
     * Runs in-place decimation-in-frequency butterflies over blocks of size n, n/2, …, 2, then
     * reorders the output from bit-reversed to natural order. n must be a power of two; the
     * negative angle makes this the forward transform.
     */
    public static void transform(double[] real, double[] imaginary) {
        // Compute the FFT
        int n = real.length;
        double ang = -2 * Math.PI / (double) n;

        for (int m = n; m > 1; m >>= 1) {
            int mh = m >> 1;
            double cosAng = Math.cos(ang);
            double sinAng = Math.sin(ang);
            double wtempr = 1.0;
            double wtempi = 0.0;
            for (int i = 0; i < mh; i++) {
                for (int j = i; j < n; j += m) {
                    int i1 = j + mh;
                    double uvr = real[j] - real[i1];
                    double uvi = imaginary[j] - imaginary[i1];
                    real[j] += real[i1];
                    imaginary[j] += imaginary[i1];
                    real[i1] = uvr * wtempr - uvi * wtempi;
                    imaginary[i1] = uvr * wtempi + uvi * wtempr;
                }
                // Rotate the twiddle factor by the stage angle
                double wtemp = wtempr * cosAng - wtempi * sinAng;
                wtempi = wtempi * cosAng + wtempr * sinAng;
                wtempr = wtemp;
            }
            // Each later stage works on half-size blocks, so its base angle doubles.
            ang = ang * 2;
        }

        // Bit reversal
        int length = n >> 1;
        int j1 = length + 1;
        int j = 0;
        for (int i = 0; i < length; i += 2) {
            if (i < j) {
                double tempReal = real[i];
                real[i] = real[j];
                real[j] = tempReal;
                tempReal = real[i + j1];
                real[i + j1] = real[j + j1];
                real[j + j1] = tempReal;
                double tempImaginary = imaginary[i];
                imaginary[i] = imaginary[j];
                imaginary[j] = tempImaginary;
                tempImaginary = imaginary[i + j1];
                imaginary[i + j1] = imaginary[j + j1];
                imaginary[j + j1] = tempImaginary;
            }
            double tempReal = real[i + length];
            real[i + length] = real[j + 1];
            real[j + 1] = tempReal;
            double tempImaginary = imaginary[i + length];
            imaginary[i + length] = imaginary[j + 1];
            imaginary[j + 1] = tempImaginary;
            // Advances j in bit-reversed order: high bits are cleared until one flips from 0 to 1.
            int k = length >> 1;
            while (true) {
                j ^= k;
                if (k <= j) {
                    break;
                }
                k >>= 1;
            }
        }
    }

}
