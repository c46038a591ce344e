/*
 * Plain holder for one stored device record: id, serial number, uuid, creation time and name.
 * columnNames lists the matching column names in field order.
 */
package valdavex.co.jp.whs2.whs2_android.device;

import java.util.Date;

public class DeviceInfo {

	/**
	 * Five names, one per field below, in declaration order.
	 */
	public static final String[] columnNames = new String[] {"id", "serial_number", "uuid", "created_at", "name"};

	private int id;

	private String serialNumber;

	private String uuid;

	/**
	 * Null until setCreatedAt is called, and the Date is stored by reference.
	 */
	private Date createdAt;

	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return this.name;
	}

	public Date getCreatedAt() {
		return createdAt;
	}
}
