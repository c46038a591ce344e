/*
 * Subtracts the second list's y values from the first's, matching points by index and keeping the
 * first list's x values; the second list needs at least as many points.
 */
package valdavex.co.jp.whs2.whs2_android.math;

import java.util.ArrayList;
import java.util.List;

public class Residuals {

    public static List<Point2> subtractY(List<Point2> posY, List<Point2> ldi) {
        List<Point2> residuals = new ArrayList<>();
        int count = posY.size();
        for (int i = 0; i < count; i++) {
            double y = posY.get(i).getY() - ldi.get(i).getY();
            residuals.add(new Point2(posY.get(i).getX(), y));
        }
        return residuals;
    }

}
