/*
 * Holds the alarm and sound settings of one device, together with its serial number, as plain
 * fields with getters and setters. columnNames gives one column name for each of the eleven
 * fields, in declaration order. No setter checks or converts its value.
 */
package valdavex.co.jp.whs2.whs2_android.device;

public class DeviceSettings {
    /**
     * The order matches the field order below; for example, index 8 is serial_number and index 10
     * is body_surface_temperature_alarm_sound.
     */
    public static final String[] columnNames = new String[] {
            "mode", "average_heart_rate_upper_limit", "average_heart_rate_lower_limit",
            "body_surface_temperature_upper_limit",    "body_surface_temperature_lower_limit",
            "enable_beep_sound",
            "beep_sound_volume",
            "alarm_sound_volume",
            "serial_number",
            "average_heart_rate_alarm_sound",
            "body_surface_temperature_alarm_sound"
    };

	/**
	 * Stored as a plain int, and nothing here limits which values are allowed.
	 */
	private int mode;

	/**
	 * The two heart-rate limits are stored separately, and nothing here compares the upper limit
	 * with the lower one.
	 */
	private double averageHeartRateUpperLimit;
	private double averageHeartRateLowerLimit;

	/**
	 * Same pairing as the heart-rate limits, also stored with no range or order check.
	 */
	private double bodySurfaceTemperatureUpperLimit;
	private double bodySurfaceTemperatureLowerLimit;

	/**
	 * The flag and the two volumes are independent, so setting a volume does not change
	 * enableBeepSound.
	 */
	private boolean enableBeepSound;
	private int beepSoundVolume;
	private int alarmSoundVolume;

	/**
	 * Null until setSerialNumber is called.
	 */
	private String serialNumber;

    /**
     * Both alarm flags, like enableBeepSound, are false until set.
     */
    private boolean averageHeartRateAlarmSound;
    private boolean bodySurfaceTemperatureAlarmSound;

	public int getMode() {
		return mode;
	}

	public void setAverageHeartRateUpperLimit(double averageHeartRateUpperLimit) {
		this.averageHeartRateUpperLimit = averageHeartRateUpperLimit;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setEnableBeepSound(boolean enableBeepSound) {
		this.enableBeepSound = enableBeepSound;
	}

	public double getAverageHeartRateUpperLimit() {
		return averageHeartRateUpperLimit;
	}

	public void setAverageHeartRateLowerLimit(double averageHeartRateLowerLimit) {
		this.averageHeartRateLowerLimit = averageHeartRateLowerLimit;
	}

	public void setBeepSoundVolume(int beepSoundVolume) {
		this.beepSoundVolume = beepSoundVolume;
	}

	public void setAverageHeartRateAlarmSound(boolean averageHeartRateAlarmSound) {
		this.averageHeartRateAlarmSound = averageHeartRateAlarmSound;
	}

	public double getAverageHeartRateLowerLimit() {
		return averageHeartRateLowerLimit;
	}

	public void setBodySurfaceTemperatureAlarmSound(
			boolean bodySurfaceTemperatureAlarmSound) {
		this.bodySurfaceTemperatureAlarmSound = bodySurfaceTemperatureAlarmSound;
	}

	public void setBodySurfaceTemperatureUpperLimit(double bodySurfaceTemperatureUpperLimit) {
		this.bodySurfaceTemperatureUpperLimit = bodySurfaceTemperatureUpperLimit;
	}

	public void setAlarmSoundVolume(int alarmSoundVolume) {
		this.alarmSoundVolume = alarmSoundVolume;
	}

	public double getBodySurfaceTemperatureUpperLimit() {
		return bodySurfaceTemperatureUpperLimit;
	}

	public void setBodySurfaceTemperatureLowerLimit(
			double bodySurfaceTemperatureLowerLimit) {
		this.bodySurfaceTemperatureLowerLimit = bodySurfaceTemperatureLowerLimit;
	}

	public double getBodySurfaceTemperatureLowerLimit() {
		return bodySurfaceTemperatureLowerLimit;
	}

	public boolean isEnableBeepSound() {
		return enableBeepSound;
	}

	public int getBeepSoundVolume() {
		return beepSoundVolume;
	}

	public int getAlarmSoundVolume() {
		return alarmSoundVolume;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public boolean isAverageHeartRateAlarmSound() {
		return averageHeartRateAlarmSound;
	}

	public boolean isBodySurfaceTemperatureAlarmSound() {
		return bodySurfaceTemperatureAlarmSound;
	}
}
