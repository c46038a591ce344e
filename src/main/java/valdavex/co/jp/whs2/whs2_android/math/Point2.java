/*
 * Holds one x, y pair of doubles, set in the constructor and read through getters.
 */
package valdavex.co.jp.whs2.whs2_android.math;

public class Point2 {

    private double x;
    private double y;
    private boolean valid;

    public Point2(double x, double y) {
        this.x = x;
        this.y = y;
        valid = true;
    }


    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
