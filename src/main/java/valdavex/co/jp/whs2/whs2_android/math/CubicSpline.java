/*
 * Fits a natural cubic spline through the points and samples it at evenly spaced x values.
 * buildSplineSystem sets up a tridiagonal system for each knot's quadratic coefficient c, with
 * both end values pinned to 0, and eliminates it row by row through forwardStep and backwardStep.
 * backSolveSpline back-substitutes for c, then derives each segment's cubic, quadratic, linear and
 * constant terms into a new SplineSystem's subDiag, diag, superDiag and rhs. evaluateSpline
 * samples from x = 0, moving to the next segment as it passes each knot. x values must be strictly
 * increasing, because equal neighbours divide by zero.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import java.util.ArrayList;
import java.util.List;

public class CubicSpline {

    public static List<Point2> interpolateSpline(List<Point2> xyPair, double xInterval) {
        int limit = xyPair.size();
        double[] xSource = new double[limit];
        double[] ySource = new double[limit];
        for (int i = 0; i < limit; i++) {
            xSource[i] = xyPair.get(i).getX();
            ySource[i] = xyPair.get(i).getY();
        }

        return interpolateSplineArrays(xSource, ySource, xInterval);
    }

    /**
     * Samples are taken at k*interval for k = 0 .. floor(x[last]/interval), starting at 0 rather
     * than x[0], so samples below x[0] extend segment 0. Each sample uses the offset t from the
     * segment start in a3 t³ + a2 t² + a1 t + a0. Example: x[last] = 10 and interval 2.5 give
     * samples at 0, 2.5, 5, 7.5 and 10.
     */
    private static List<Point2> evaluateSpline(double[] x, SplineSystem spline, double interval) {
        double a3 = spline.getSubDiag()[0];
        double a2 = spline.getDiag()[0];
        double a1 = spline.getSuperDiag()[0];
        double a0 = spline.getRhs()[0];
        int l, k;
        double val;

        List<Point2> result = new ArrayList<>();

        for (l = 1, k = 0; k < (int) (x[x.length - 1] / interval) + 1; k++) {

            val = k * interval;
            // Switch to the next segment's coefficients once its start is reached
            if (val >= x[l]) {
                // Reaching the last knot exactly loads row n−1, whose cubic, quadratic and linear
                // terms are 0, so the sample equals y[last].
                a3 = spline.getSubDiag()[l];
                a2 = spline.getDiag()[l];
                a1 = spline.getSuperDiag()[l];
                a0 = spline.getRhs()[l++];
            }
            val = a3 * Math.pow((k * interval - x[l - 1]), 3)
                    + a2 * Math.pow((k * interval - x[l - 1]), 2)
                    + a1 * (k * interval - x[l - 1]) + a0;
            result.add(new Point2(k * interval, val));
        }

        return result;
    }

    public static List<Point2> interpolateSplineArrays(double[] x, double[] y, double interval) {

        // A single point is returned as is, without sampling. An empty array throws
        // ArrayIndexOutOfBoundsException when evaluateSpline reads the first coefficient.
        if (x.length == 1 && y.length == 1) {
            List<Point2> result = new ArrayList<>();
            result.add(new Point2(x[0], y[0]));
            return result;
        }

        SplineSystem splineSystem = backSolveSpline(y, x, buildSplineSystem(x, y));

        return evaluateSpline(x, splineSystem, interval);
    }

    /**
     * With h(k) = x[k+1] − x[k], inner row k is h(k−1)·c(k−1) + 2(h(k−1)+h(k))·c(k) + h(k)·c(k+1)
     * = 3(slope k − slope k−1). Rows 0 and n−1 hold one unit entry and a zero rhs. Because of
     * that, forwardStep's subtraction of row 0 only clears row 1's subDiag.
     */
    private static SplineSystem buildSplineSystem(double[] x, double[] y) {

        SplineSystem spline = new SplineSystem(x.length);

        for (int k = 0; k < x.length; k++) {
            if (k == 0) {
                spline.getSubDiag()[k] = 1;
                spline.getDiag()[k] = 0;
                spline.getSuperDiag()[k] = 0;
            } else if (k == x.length - 1) {
                spline.getSubDiag()[k] = 0;
                spline.getDiag()[k] = 0;
                spline.getSuperDiag()[k] = 1;
            } else {
                spline.getSubDiag()[k] = x[k] - x[k - 1];
                spline.getDiag()[k] = 2 * ((x[k] - x[k - 1]) + (x[k + 1] - x[k]));
                spline.getSuperDiag()[k] = (x[k + 1] - x[k]);
            }
        }

        // Example: x = {0,1,2} and y = {0,1,0} give row 1 as 1, 4, 1 with rhs ((0−1)/1 −
        // (1−0)/1)·3 = −6.
        for (int k = 0; k < x.length; k++) {
            if (k == 0 || k == x.length - 1)
                spline.getRhs()[k] = 0;
            else
                spline.getRhs()[k] = ((((y[k + 1] - y[k]) / spline.getSuperDiag()[k]) - ((y[k] - y[k - 1]) / spline.getSubDiag()[k])) * 3);
        }

        for (int k = 0; k < x.length - 1; k++) {
            if (k == 0)
                forwardStep(k, spline);
            else
                backwardStep(k, spline);
        }

        return spline;
    }

    /**
     * After elimination, each inner row reads c(k) + superDiag[k]·c(k+1) = rhs[k], so c is solved
     * from the last knot back. In the example, c(2) = 0, c(1) = −1.5 and c(0) = 0. The result's
     * rhs is the y array itself, which serves as the constant terms.
     */
    private static SplineSystem backSolveSpline(double[] y, double[] x, SplineSystem spline) {

        SplineSystem result = new SplineSystem(y.length);

        result.setRhs(y);

        double[] diag = new double[y.length];

        // Back substitution, stored in reverse order
        for (int k = 0; k < y.length; k++) {
            if (k == 0)
                result.getDiag()[k] = spline.getRhs()[y.length - 1 - k];
            else
                result.getDiag()[k] = spline.getRhs()[y.length - 1 - k] - spline.getSuperDiag()[y.length - 1 - k] * result.getDiag()[k - 1];
        }

        // Copy back in natural order
        for (int k = 0; k < y.length; k++)
            diag[y.length - 1 - k] = result.getDiag()[k];

        result.setDiag(diag);

        for (int k = 0; k < y.length; k++) {

            if (k == y.length - 1)
                result.getSubDiag()[k] = 0;
            else
                result.getSubDiag()[k] = (result.getDiag()[k + 1] - result.getDiag()[k]) / (x[k + 1] - x[k]) / 3;
        }

        // The linear term is (y(k+1) − y(k))/h(k) − h(k)(c(k+1) + 2c(k))/3. Example: 1 − (−1.5)/3
        // = 1.5, and with the cubic term −0.5, segment 0 at t = 1 gives 1.5 − 0.5 = 1 = y[1].
        for (int k = 0; k < y.length; k++) {
            if (k == y.length - 1)
                result.getSuperDiag()[k] = 0;
            else
                result.getSuperDiag()[k] = ((result.getRhs()[k + 1] - result.getRhs()[k]) / (x[k + 1] - x[k])) - ((x[k + 1] - x[k]) * (result.getDiag()[k + 1] + 2 * result.getDiag()[k]) / 3);
        }

        return result;
    }

    // Elimination step for the first row of the tridiagonal system
    private static void forwardStep(int k, SplineSystem spline) {
        spline.getSubDiag()[k] = 1;
        spline.getDiag()[k] = spline.getDiag()[k] / 1;
        spline.getSuperDiag()[k] = spline.getSuperDiag()[k] / 1;
        spline.getRhs()[k] = spline.getRhs()[k] / 1;
        double mSub = spline.getSubDiag()[k + 1];
        spline.getSubDiag()[k + 1] = spline.getSubDiag()[k + 1] - spline.getSubDiag()[k] * mSub;
        spline.getDiag()[k + 1] = spline.getDiag()[k + 1] - spline.getDiag()[k] * mSub;
        spline.getSuperDiag()[k + 1] = spline.getSuperDiag()[k + 1] - spline.getSuperDiag()[k] * mSub;
        spline.getRhs()[k + 1] = spline.getRhs()[k + 1] - mSub * spline.getRhs()[k];
        spline.getSubDiag()[k + 1] = 0;
    }

    // Elimination step for the inner rows: normalize by the diagonal, then eliminate the next row
    private static void backwardStep(int k, SplineSystem spline) {
        // Divides row k by its diagonal, then subtracts subDiag[k+1] times row k from row k+1,
        // which zeroes that subDiag. Example: row 1 (1, 4, 1 | −6) becomes superDiag 0.25 and rhs
        // −1.5. The last row's subDiag is 0, so that row stays unchanged.
        double mDiag = spline.getDiag()[k];
        spline.getSubDiag()[k] = spline.getSubDiag()[k] / mDiag;
        spline.getDiag()[k] = 1;
        spline.getSuperDiag()[k] = spline.getSuperDiag()[k] / mDiag;
        spline.getRhs()[k] = spline.getRhs()[k] / mDiag;
        double mSub = spline.getSubDiag()[k + 1];
        spline.getSubDiag()[k + 1] = spline.getSubDiag()[k + 1] - spline.getDiag()[k] * mSub;
        spline.getDiag()[k + 1] = spline.getDiag()[k + 1] - spline.getSuperDiag()[k] * mSub;
        spline.getRhs()[k + 1] = spline.getRhs()[k + 1] - mSub * spline.getRhs()[k];
        spline.getSubDiag()[k + 1] = 0;
    }
}
