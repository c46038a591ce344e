/*
 * Stores rows of the device table and reads them back as DeviceInfo objects. Each method opens its
 * own DbConnection and closes it before returning, so calls share no connection. Column names come
 * from DeviceInfo.columnNames: indexes 1 to 4 are written on save, and the queries read columns
 * back by position. The readers catch any exception, log it, and return what they built so far
 * instead of throwing.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;

public class DeviceHelper {

    /**
     * Returns the new row id, or -1 when insert fails.
     */
    private static long insertValues(Context context,ContentValues contentValues) {
        DbConnection dbConnection = new DbConnection(context);
        long id = dbConnection.database.insert("device",null,contentValues);
        dbConnection.close();
        return id;
    }

    public static long saveDevice(Context context, DeviceInfo deviceInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DeviceInfo.columnNames[1], deviceInfo.getSerialNumber());
        contentValues.put(DeviceInfo.columnNames[2], deviceInfo.getUuid());
        // created_at is stored as text of the form yyyy/MM/dd HH:mm:ss, to the second.
        contentValues.put(DeviceInfo.columnNames[3], DbConnection.formatDateTime(deviceInfo.getCreatedAt()));
        contentValues.put(DeviceInfo.columnNames[4], deviceInfo.getName());
        return insertValues(context,contentValues);
    }

    /**
     * Returns every device row. The list is empty when the table is empty, and it stops short at
     * any row whose reading throws.
     */
    public static List<DeviceInfo> loadDevices(final Context context) {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        Cursor cursor = null;
        DbConnection connection = null;
        try {
            connection = new DbConnection(context);
            String sqlQuery = "select "+
                    " D."+DeviceInfo.columnNames[0]+", D."+DeviceInfo.columnNames[1]+", D."+DeviceInfo.columnNames[2]+", D."+DeviceInfo.columnNames[3]+", D."+DeviceInfo.columnNames[4]+
                    " from device D";
            cursor =  connection.database.rawQuery(sqlQuery, null);
            for (boolean next = cursor.moveToFirst(); next; next = cursor.moveToNext()) {
                DeviceInfo device = new DeviceInfo();
                // The id comes back as text and is parsed, so a non-numeric value throws and ends
                // the loop at that row.
                device.setId(Integer.parseInt(cursor.getString(0)));
                device.setSerialNumber(cursor.getString(1));
                device.setUuid(cursor.getString(2));
                device.setName(cursor.getString(4));
                devices.add(device);
            }
        } catch (Exception e) {
            Log.d("DeviceHelper",e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(connection != null) {
                connection.close();
            }
        }
        return devices;
    }

    /**
     * Returns a DeviceInfo filled from the first row whose column at index 1 matches serialNumber.
     * On no match, or when the query throws, it returns a new unfilled DeviceInfo, so callers
     * cannot detect a miss by null.
     */
    public static DeviceInfo findDeviceBySerial(final Context context, String serialNumber){
        DeviceInfo device = new DeviceInfo();
        Cursor cursor = null;
        DbConnection connection = null;
        try {
            connection = new DbConnection(context);
            String sqlQuery = "select "+
                    " D."+DeviceInfo.columnNames[0]+", D."+DeviceInfo.columnNames[1]+", D."+DeviceInfo.columnNames[2]+", D."+DeviceInfo.columnNames[3]+", D."+DeviceInfo.columnNames[4]+
                    " from  device D where D."+DeviceInfo.columnNames[1]+"=?";
            // The serial goes in as a bound argument rather than being spliced into the SQL text.
            cursor =  connection.database.rawQuery(sqlQuery, new String[]{String.valueOf(serialNumber)});
            if(cursor.moveToFirst()) {
                device.setId(Integer.parseInt(cursor.getString(0)));
                device.setSerialNumber(cursor.getString(1));
                device.setUuid(cursor.getString(2));
                device.setName(cursor.getString(4));
            }
        } catch (Exception e) {
            Log.d("DeviceHelper",e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(connection != null) {
                connection.close();
            }
        }
        return device;
    }

    /**
     * Same lookup as findDeviceBySerial, but matched on the column at index 2, with the same
     * unfilled-object result on a miss.
     */
    public static DeviceInfo findDeviceByUuid(final Context context, String uuid){
        DeviceInfo device = new DeviceInfo();
        Cursor cursor = null;
        DbConnection connection = null;
        try {
            connection = new DbConnection(context);
            String sqlQuery = "select "+
                    " D."+DeviceInfo.columnNames[0]+", D."+DeviceInfo.columnNames[1]+", D."+DeviceInfo.columnNames[2]+", D."+DeviceInfo.columnNames[3]+", D."+DeviceInfo.columnNames[4]+
                    " from  device D where D."+DeviceInfo.columnNames[2]+"=?";
            cursor =  connection.database.rawQuery(sqlQuery, new String[]{String.valueOf(uuid)});
            if(cursor.moveToFirst()) {
                device.setId(Integer.parseInt(cursor.getString(0)));
                device.setSerialNumber(cursor.getString(1));
                device.setUuid(cursor.getString(2));
                device.setName(cursor.getString(4));
            }
        } catch (Exception e) {
            Log.d("DeviceHelper",e.getMessage());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            if(connection != null) {
                connection.close();
            }
        }
        return device;
    }

    /**
     * Deletes rows whose column at index 0 equals the given string and returns how many were
     * removed, which is 0 when none match.
     */
    public static long deleteDevice(Context context,String serialNumber) {
        DbConnection connection = new DbConnection(context);
        int n = connection.database.delete("device",DeviceInfo.columnNames[0]+"=?",new String[]{String.valueOf(serialNumber)});
        connection.close();
        return n;
    }
}
