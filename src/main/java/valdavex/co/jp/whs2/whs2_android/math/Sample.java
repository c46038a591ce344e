package valdavex.co.jp.whs2.whs2_android.math;

import java.util.Date;

/**
 * Mutable holder. point and time stay null, and invalid stays false, until they are set.
 */
public class Sample {

    private Point2 point;
    private Date time;
    private boolean invalid;

    public Point2 getPoint() {
        return point;
    }

    public void setTime(Date time) {
        this.time = time;
    }


    public void setPoint(Point2 point) {
        this.point = point;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public Date getTime() {
        return time;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
