/*
 * Serializable holder for one recording session: device serial, mode, comment, and start, stop and
 * update times.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import java.io.Serializable;
import java.util.Date;

public class SessionRecord implements Serializable {
	/**
	 * Six names, one per field in declaration order; the trailing comma adds no seventh element.
	 */
	public static final String[] columnNames = new String[] {
			"device_serial_number", "mode", "comment", "start", "stop", "updated_at",};

    private String deviceSerialNumber;

    private int mode;

    private String comment;

    /**
     * The three Date fields are null until set and are stored by reference, not copied.
     */
    private Date start;

    private Date stop;

    private Date updatedAt;

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    /**
     * Any int is accepted, and 0 is the value when it is never set.
     */
    public void setMode(int value) {
        this.mode = value;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setStart(Date value) {
        this.start = value;
    }

    public int getMode() {
        return mode;
    }

    public void setComment(String value) {
        this.comment = value;
    }

    public void setStop(Date value) {
        this.stop = value;
    }

    public String getComment() {
        return comment;
    }

    public void setUpdatedAt(Date value) {
        this.updatedAt = value;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        return stop;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
