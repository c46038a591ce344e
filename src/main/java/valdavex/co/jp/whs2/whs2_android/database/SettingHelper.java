/*
 * Stores measurement-mode settings in measurement_mode_setting and looks them up by device serial
 * number. saveSetting flattens a DeviceSettings into ContentValues, storing booleans as 1 or 0,
 * and writes it with replace. loadSetting finds a row by serial number and maps the columns back
 * by index, turning 1 into true. Both depend on DeviceSettings.columnNames following the table's
 * column order, since loadSetting reads select * by position.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import valdavex.co.jp.whs2.whs2_android.device.DeviceSettings;

public class SettingHelper {

    private static long replaceSetting(Context context, ContentValues contentValues) {
        DbConnection dbConnection = new DbConnection(context);

        // replace runs INSERT OR REPLACE, so a row that clashes with one of the table's unique
        // constraints is overwritten rather than failing; it returns the row id, or -1 on error.
        long inserted = dbConnection.database.replace("measurement_mode_setting", null, contentValues);

        dbConnection.close();

        return inserted;
    }

    public static long saveSetting(Context context, DeviceSettings setting) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DeviceSettings.columnNames[0], setting.getMode());
        contentValues.put(DeviceSettings.columnNames[1], setting.getAverageHeartRateUpperLimit());
        contentValues.put(DeviceSettings.columnNames[2], setting.getAverageHeartRateLowerLimit());
        contentValues.put(DeviceSettings.columnNames[3], setting.getBodySurfaceTemperatureUpperLimit());
        contentValues.put(DeviceSettings.columnNames[4], setting.getBodySurfaceTemperatureLowerLimit());
        // Booleans are stored as 1 or 0, and loadSetting treats only 1 as true, so a stored 2, for
        // example, would read back as false.
        contentValues.put(DeviceSettings.columnNames[5], setting.isEnableBeepSound() ? 1 : 0);
        contentValues.put(DeviceSettings.columnNames[6], setting.getBeepSoundVolume());
        contentValues.put(DeviceSettings.columnNames[7], setting.getAlarmSoundVolume());
        contentValues.put(DeviceSettings.columnNames[8], setting.getSerialNumber());
        contentValues.put(DeviceSettings.columnNames[9], setting.isAverageHeartRateAlarmSound() ? 1 : 0);
        contentValues.put(DeviceSettings.columnNames[10], setting.isBodySurfaceTemperatureAlarmSound() ? 1 : 0);

        return replaceSetting(context, contentValues);
    }

    public static DeviceSettings loadSetting(Context context, String serialNumber) {
        // Created up front so the method never returns null: when no row matches or the query
        // fails, the caller gets a DeviceSettings in its default state.
        DeviceSettings record = new DeviceSettings();

        DbConnection dbConnection = null;
        Cursor cursor = null;

        try {
            dbConnection = new DbConnection(context);

            StringBuilder builder = new StringBuilder();

            // builder append
            builder.append("select ")
                    .append("* from")
                    .append(" measurement_mode_setting MMS")
                    .append(" where")
                    .append(" MMS." + DeviceSettings.columnNames[8] + "=?");

            // serialNumber is passed as a bound argument rather than concatenated into the SQL
            // text.
            cursor = dbConnection.database.rawQuery(builder.toString(), new String[]{serialNumber});

            boolean getResult = cursor.moveToFirst();

            // Only the first matching row is read; any further rows for the same serial number are
            // ignored.
            if (getResult) {
                record.setMode(cursor.getInt(0));
                record.setAverageHeartRateUpperLimit(cursor.getDouble(1));
                record.setAverageHeartRateLowerLimit(cursor.getDouble(2));
                record.setBodySurfaceTemperatureUpperLimit(cursor.getDouble(3));
                record.setBodySurfaceTemperatureLowerLimit(cursor.getDouble(4));
                record.setEnableBeepSound(cursor.getInt(5) == 1 ? true : false);
                record.setBeepSoundVolume(cursor.getInt(6));
                record.setAlarmSoundVolume(cursor.getInt(7));
                record.setSerialNumber(cursor.getString(8));
                record.setAverageHeartRateAlarmSound(cursor.getInt(9) == 1 ? true : false);
                record.setBodySurfaceTemperatureAlarmSound(cursor.getInt(10) == 1 ? true : false);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, and the default record is returned.
            Log.d("SettingHelper", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (dbConnection != null) {
                dbConnection.close();
            }
        }

        return record;
    }
}
