/*
 * Plain holder for one stored measurement row: device serial, measurement id, battery level, mode,
 * position, body surface temperature, six acceleration values, heart values, ECG and receive time.
 * The three getPeakAcceleration methods pick, for each axis, whichever of the plus and minus
 * values has the larger magnitude. ExtendedFrame builds the same-named class from the measurement
 * package, not this one.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import java.util.Date;

public class MeasurementData {

    /**
     * Nineteen names that match the fields below in declaration order, except detailId, which has
     * no column. rri, lf and hf line up with rrInterval, lowFrequency and highFrequency.
     */
    public static final String[] columnNames = new String[] {
            "device_serial_number", "measurement_id", "battery_level", "operation_mode", "latitude", "longitude",
            "body_surface_temperature", "acceleration_plus_x", "acceleration_minus_x", "acceleration_plus_y",
            "acceleration_minus_y", "acceleration_plus_z", "acceleration_minus_z", "rri",
            "average_heart_rate","lf","hf",
            "received_at", "ecg"
    };

	private String deviceSerialNumber;

	private long detailId;

	private long measurementId;

	/**
	 * The int fields are 0 until set.
	 */
	private int batteryLevel;

	private int operationMode;

	/**
	 * Latitude and longitude stay 0.0 until their setters run, so an unset position reads as 0.0,
	 * 0.0.
	 */
	private double latitude;

	private double longitude;

	private double bodySurfaceTemperature;

	private double accelerationPlusX;

	private double accelerationMinusX;

	private double accelerationPlusY;

	private double accelerationMinusY;

	private double accelerationPlusZ;

	private double accelerationMinusZ;

	/**
	 * The heart-related doubles are stored as given, and nothing here derives one from another.
	 */
	private double rrInterval;

	private double averageHeartRate;

    private double lowFrequency;

    private double highFrequency;

	/**
	 * Null until setReceivedAt is called, and the Date is kept by reference.
	 */
	private Date receivedAt;

	private int ecg;

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

    public void setLatitude(double value) {
        this.latitude = value;
    }

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public void setMeasurementId(long measurementId) {
		this.measurementId = measurementId;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public void setReceivedAt(Date value) {
		this.receivedAt = value;
	}

	public void setDetailId(long detailId) {
		this.detailId = detailId;
	}

	public long getMeasurementId() {
		return measurementId;
	}

    public void setLongitude(double value) {
        this.longitude = value;
    }

	public void setOperationMode(int operationMode) {
		this.operationMode = operationMode;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBodySurfaceTemperature(double value) {
		this.bodySurfaceTemperature = value;
	}

	public void setEcg(int value) {
		this.ecg = value;
	}

	public int getOperationMode() {
		return operationMode;
	}

	public void setAccelerationPlusX(double value) {
		this.accelerationPlusX = value;
	}

    public double getLatitude() {
        return this.latitude;
    }

    public void setAccelerationMinusX(double value) {
        this.accelerationMinusX = value;
    }

    public double getLongitude() {
        return this.longitude;
    }

	public void setAccelerationPlusY(double value) {
		this.accelerationPlusY = value;
	}

	public double getBodySurfaceTemperature() {
		return bodySurfaceTemperature;
	}

    public void setAccelerationMinusY(double value) {
        this.accelerationMinusY = value;
    }

	public double getAccelerationPlusX() {
		return accelerationPlusX;
	}

	public void setAccelerationPlusZ(double value) {
		this.accelerationPlusZ = value;
	}

    public double getAccelerationMinusX() {
        return this.accelerationMinusX;
    }

    public void setAccelerationMinusZ(double value) {
        this.accelerationMinusZ = value;
    }

	public double getAccelerationPlusY() {
		return accelerationPlusY;
	}

	public void setRrInterval(double value) {
		this.rrInterval = value;
	}

    public double getAccelerationMinusY() {
        return this.accelerationMinusY;
    }

    public void setAverageHeartRate(double value) {
        this.averageHeartRate = value;
    }

	public double getAccelerationPlusZ() {
		return accelerationPlusZ;
	}

    public void setLowFrequency(double value) {
        this.lowFrequency = value;
    }

    public double getAccelerationMinusZ() {
        return this.accelerationMinusZ;
    }

    public void setHighFrequency(double value) {
        this.highFrequency = value;
    }

	public double getRrInterval() {
		return rrInterval;
	}

    public double getAverageHeartRate() {
        return this.averageHeartRate;
    }

    public double getLowFrequency() {
        return lowFrequency;
    }

    public double getHighFrequency() {
        return highFrequency;
    }

	public int getEcg() {
		return ecg;
	}

	public Date getReceivedAt() {
		return receivedAt;
	}

    /**
     * The comparison is strict, so equal magnitudes return the minus value. Plus 1.0 and minus
     * -1.0 give -1.0, while plus 0.5 and minus -2.0 give -2.0.
     */
    public double getPeakAccelerationX() {
        return Math.abs(accelerationPlusX) > Math.abs(accelerationMinusX) ? accelerationPlusX : accelerationMinusX;
    }

    /**
     * Same rule for Y: plus 2.0 and minus -1.5 give 2.0.
     */
    public double getPeakAccelerationY() {
        return Math.abs(accelerationPlusY) > Math.abs(accelerationMinusY) ? accelerationPlusY : accelerationMinusY;
    }

    /**
     * Same rule for Z; the sign of the chosen value is kept, not its absolute value.
     */
    public double getPeakAccelerationZ() {
        return Math.abs(accelerationPlusZ) > Math.abs(accelerationMinusZ) ? accelerationPlusZ : accelerationMinusZ;
    }
}
