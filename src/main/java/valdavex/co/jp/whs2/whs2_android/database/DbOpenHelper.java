/*
 * Creates the schema of the local database named whs2 at version 1. Its tables hold registered
 * devices, measurement sessions, per-reading detail rows, a staging copy of the detail table and
 * per-device mode settings. SQLiteOpenHelper runs onCreate only when the database file does not
 * exist yet. Because onUpgrade only logs, raising the version number leaves existing tables
 * unchanged.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DbOpenHelper extends SQLiteOpenHelper {

    public final Context context;

    DbOpenHelper(Context context) {
        super(context, "whs2", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DBOpenHelper", "onCreate version : " + db.getVersion());
        // id is an integer primary key, so SQLite fills it on insert and the insert call returns
        // it as the row id.
        String SQL = "CREATE TABLE IF NOT EXISTS device (id integer primary key, serial_number text, uuid text,created_at date, name text)";
        db.execSQL(SQL);

        SQL = "CREATE TABLE IF NOT EXISTS measurement (device_serial_number text, mode integer, comment text, start date, stop date, updated_at date)";
        db.execSQL(SQL);

        SQL = "CREATE TABLE IF NOT EXISTS measurement_detail (device_serial_number text, measurement_id integer, battery_level integer, operation_mode integer, latitude real, longitude real, body_surface_temperature real, acceleration_plus_x real, acceleration_minus_x real, acceleration_plus_y real, acceleration_minus_y real, acceleration_plus_z real, acceleration_minus_z real, rri real, average_heart_rate real, lf real, hf real, received_at date,ecg integer)";
        db.execSQL(SQL);

        // Same columns in the same order as measurement_detail. The insert ... select * in
        // MeasurementDetailHelper.flushTemporaryDetails depends on this, so changing one table
        // without the other breaks that copy.
        SQL = "CREATE TABLE IF NOT EXISTS measurement_detail_tmp (device_serial_number text, measurement_id integer, battery_level integer, operation_mode integer, latitude real, longitude real, body_surface_temperature real, acceleration_plus_x real, acceleration_minus_x real, acceleration_plus_y real, acceleration_minus_y real, acceleration_plus_z real, acceleration_minus_z real, rri real, average_heart_rate real, lf real, hf real, received_at date,ecg integer)";
        db.execSQL(SQL);

        // serial_number is the primary key, so each serial has at most one settings row and a
        // second plain insert for it fails.
        SQL = "CREATE TABLE IF NOT EXISTS measurement_mode_setting (mode integer, average_heart_rate_upper_limit real, average_heart_rate_lower_limit real, body_surface_temperature_upper_limit real, body_surface_temperature_lower_limit real, enable_beep_sound integer, beep_sound_volume integer, alarm_sound_volume integer, serial_number text primary key not null, average_heart_rate_alarm_sound integer, body_surface_temperature_alarm_sound integer)";
        db.execSQL(SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the versions; no table is altered here.
        Log.d("DBOpenHelper", "onUpgrade version : " + db.getVersion());
        Log.d("DBOpenHelper", "onUpgrade oldVersion : " + oldVersion);
        Log.d("DBOpenHelper", "onUpgrade newVersion : " + newVersion);

    }
}
