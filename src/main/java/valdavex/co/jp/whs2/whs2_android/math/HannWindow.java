/*
 * Multiplies each point's y by a Hann coefficient, which is 0 at both ends and 1 in the middle,
 * and appends the results to newPoints. It returns the sum of squared coefficients, which
 * computePowerSpectrum uses to normalise power.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import java.util.List;

public class HannWindow {

    public static double applyHannWindow(List<Point2> points,List<Point2> newPoints){
        int n = points.size();
        double result = 0.0;
        for (int i = 0; i < n; i++) {
            double coefficient = (0.5 - Math.cos(i * 2 * Math.PI / (n - 1)) * 0.5);
            result = (result + (coefficient * coefficient));
            newPoints.add(new Point2(points.get(i).getX(),points.get(i).getY() * coefficient));
        }
        return result;
    }
}
