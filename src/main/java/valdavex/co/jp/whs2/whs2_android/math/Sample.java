package valdavex.co.jp.whs2.whs2_android.math;

import java.util.Date;

/**
 * Mutable holder. point and time stay null, and flag stays false, until they are set.
 */
public class Sample {

    private Point2 point;
    private Date time;
    private boolean flag;

    public Point2 getPoint() {
        return point;
    }

    public void setTime(Date time) {
        this.time = time;
    }


    public void setPoint(Point2 point) {
        this.point = point;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Date getTime() {
        return time;
    }

    public boolean isFlag() {
        return flag;
    }
}
