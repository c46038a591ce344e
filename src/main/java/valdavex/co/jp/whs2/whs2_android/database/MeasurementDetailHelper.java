/*
 * Writes, reads, counts and deletes rows of measurement_detail, the per-reading table, and selects
 * them for a SessionRecord by device serial number and a received_at time window. received_at is
 * stored as yyyy/MM/dd HH:mm:ss.SSS text, so the >= and <= tests in the SQL compare strings; this
 * works because that format sorts in time order. Filter values are put into the SQL text through
 * DbConnection.quoteSql rather than bound. flushTemporaryDetails moves rows gathered in
 * measurement_detail_tmp into measurement_detail. Each method opens and closes its own
 * DbConnection.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.device.MeasurementData;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;

public class MeasurementDetailHelper {

    /**
     * Inserts all readings in one transaction. It returns the row id of the last insert, 0 for an
     * empty list, or -1 if any insert fails, in which case none of the rows are kept.
     */
    public static long insertDetails(Context context,ArrayList<MeasurementData> measurementDataList) {
        ContentValues contentValues;
        long n = -1;
        // Returns before opening a connection, so an empty list never touches the database.
        if (measurementDataList.size() < 1) {
            return 0;
        }
        DbConnection connection = new DbConnection(context);
        connection.database.beginTransaction();
        try {
            for (MeasurementData measurementData : measurementDataList) {
                contentValues = new ContentValues();
                // Index i of columnNames must name the column at table position i, because the
                // loaders read select * results back by position in this same order.
                contentValues.put(MeasurementData.columnNames[0], measurementData.getDeviceSerialNumber());
                contentValues.put(MeasurementData.columnNames[1], measurementData.getMeasurementId());
                contentValues.put(MeasurementData.columnNames[2], measurementData.getBatteryLevel());
                contentValues.put(MeasurementData.columnNames[3], measurementData.getOperationMode());
                contentValues.put(MeasurementData.columnNames[4], measurementData.getLatitude());
                contentValues.put(MeasurementData.columnNames[5], measurementData.getLongitude());
                contentValues.put(MeasurementData.columnNames[6], measurementData.getBodySurfaceTemperature());
                contentValues.put(MeasurementData.columnNames[7], measurementData.getAccelerationPlusX());
                contentValues.put(MeasurementData.columnNames[8], measurementData.getAccelerationMinusX());
                contentValues.put(MeasurementData.columnNames[9], measurementData.getAccelerationPlusY());
                contentValues.put(MeasurementData.columnNames[10], measurementData.getAccelerationMinusY());
                contentValues.put(MeasurementData.columnNames[11], measurementData.getAccelerationPlusZ());
                contentValues.put(MeasurementData.columnNames[12], measurementData.getAccelerationMinusZ());
                contentValues.put(MeasurementData.columnNames[13], measurementData.getRrInterval());
                contentValues.put(MeasurementData.columnNames[14], measurementData.getAverageHeartRate());
                contentValues.put(MeasurementData.columnNames[15], measurementData.getLowFrequency());
                contentValues.put(MeasurementData.columnNames[16], measurementData.getHighFrequency());
                // Stored with milliseconds, the form the window queries compare against.
                contentValues.put(MeasurementData.columnNames[17], DbConnection.formatDateTimeMillis(measurementData.getReceivedAt()));
                contentValues.put(MeasurementData.columnNames[18], measurementData.getEcg());
                n = connection.database.insert("measurement_detail", null, contentValues);
                // insert reports failure as -1 instead of throwing. Turning that into an exception
                // skips setTransactionSuccessful, so every row of this batch is rolled back.
                if (n < 0) {
                    throw new android.database.sqlite.SQLiteException();
                }
            }
            connection.database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            n = -1;
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls the batch back;
            // the connection is closed on both paths.
            connection.database.endTransaction();
            connection.close();
        }
        return n;
    }

    /**
     * Deletes one session's readings, matched on its device serial and mode, whose received_at
     * runs from start through the end of the stop second, and returns how many rows were removed.
     */
    public static long deleteDetails(Context context,SessionRecord sessionRecord) {
        DbConnection connection = new DbConnection(context);
        Date endDate = (Date) sessionRecord.getStop().clone();
        // A stop of 12:00:05.000 becomes 12:00:05.999, so readings stamped later in that same
        // second are deleted too.
        endDate = DbConnection.toEndOfSecond(endDate,999);
        String deviceSerialNumber = DbConnection.quoteSql(sessionRecord.getDeviceSerialNumber());
        String startDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(sessionRecord.getStart()));
        String endDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(endDate));
        int dataTypeVal = sessionRecord.getMode();
        // The filter is built as SQL text, so the where-arguments array is null; mode is an int
        // and goes in unquoted.
        int n = connection.database.delete("measurement_detail", "device_serial_number = "+deviceSerialNumber+" and received_at >= "+startDateString+" and received_at <= "+endDateString+" and operation_mode = "+dataTypeVal,null);
        connection.close();
        return n;
    }

    /**
     * Reads up to 100000 readings for the session's device with received_at from dateNew through
     * the session stop, oldest first. Here the stop bound is used as is, without being widened to
     * the end of its second, and operation mode is not filtered.
     */
    public  static List<MeasurementData> loadDetails(Context context,SessionRecord sessionRecord, Date dateNew) {
        List<MeasurementData> measurementDataList = new ArrayList<MeasurementData>();
        DbConnection connection = new DbConnection(context);
        String deviceSerialNumber = DbConnection.quoteSql(sessionRecord.getDeviceSerialNumber());
        String startDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(dateNew));
        String endDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(sessionRecord.getStop()));
        String selectQuery = "select * from measurement_detail MD where MD.device_serial_number == "+deviceSerialNumber+" and MD.received_at >= "+startDateString+" and MD.received_at <= "+ endDateString +" order by received_at limit 100000";
        Cursor cursor = connection.database.rawQuery(selectQuery,null);
        // Columns are read by position, which follows the create order of measurement_detail, not
        // by name.
        for(boolean has = cursor.moveToFirst(); has; has = cursor.moveToNext()) {
            MeasurementData measurementData = new MeasurementData();
            measurementData.setDeviceSerialNumber(cursor.getString(0));
            measurementData.setMeasurementId(cursor.getLong(1));
            measurementData.setBatteryLevel(cursor.getInt(2));
            measurementData.setOperationMode(cursor.getInt(3));
            measurementData.setLatitude(cursor.getDouble(4));
            measurementData.setLongitude(cursor.getDouble(5));
            measurementData.setBodySurfaceTemperature(cursor.getDouble(6));
            measurementData.setAccelerationPlusX(cursor.getDouble(7));
            measurementData.setAccelerationMinusX(cursor.getDouble(8));
            measurementData.setAccelerationPlusY(cursor.getDouble(9));
            measurementData.setAccelerationMinusY(cursor.getDouble(10));
            measurementData.setAccelerationPlusZ(cursor.getDouble(11));
            measurementData.setAccelerationMinusZ(cursor.getDouble(12));
            measurementData.setRrInterval(cursor.getDouble(13));
            measurementData.setAverageHeartRate(cursor.getDouble(14));
            measurementData.setLowFrequency(cursor.getDouble(15));
            measurementData.setHighFrequency(cursor.getDouble(16));
            // A received_at text that does not parse gives a null date.
            measurementData.setReceivedAt(DbConnection.parseDateTimeMillis(cursor.getString(17)));
            measurementData.setEcg(cursor.getInt(18));
            measurementDataList.add(measurementData);
        }
        cursor.close();
        connection.close();
        return measurementDataList;
    }

    /**
     * Returns the readings of only the first measurement id found in the session's window, which
     * runs from session start through the end of the given date's second.
     */
    public static List<MeasurementData> loadFirstSession(Context context,SessionRecord sessionRecord, Date date) {
        List<MeasurementData> measurementDataList = new ArrayList<MeasurementData>();
        date = (Date) date.clone();
        date = DbConnection.toEndOfSecond(date,999);
        DbConnection connection = new DbConnection(context);
        String deviceSerialNumber = DbConnection.quoteSql(sessionRecord.getDeviceSerialNumber());
        String startDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(sessionRecord.getStart()));
        String endDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(date));
        String selectQuery = "select * from measurement_detail MD where MD.device_serial_number == "+deviceSerialNumber+" and MD.received_at >= "+startDateString+" and MD.received_at <= "+ endDateString +" order by received_at";
        Cursor cursor = connection.database.rawQuery(selectQuery,null);
        long firstMeasurementId = -1;
        // Relies on order by received_at: the first row fixes the id, and the loop stops at the
        // first row with another id. For ids 7, 7, 8, 7 in time order, only the first two rows are
        // returned.
        for(boolean has = cursor.moveToFirst(); has; has = cursor.moveToNext()) {
            MeasurementData measurementData = new MeasurementData();
            // only rows of the first measurement id are collected
            if(firstMeasurementId < 0 ){
                firstMeasurementId = cursor.getLong(1);
            } else {
                if (cursor.getLong(1) != firstMeasurementId) {
                    break;
                }
            }
            measurementData.setDeviceSerialNumber(cursor.getString(0));
            measurementData.setMeasurementId(cursor.getLong(1));
            measurementData.setBatteryLevel(cursor.getInt(2));
            measurementData.setOperationMode(cursor.getInt(3));
            measurementData.setLatitude(cursor.getDouble(4));
            measurementData.setLongitude(cursor.getDouble(5));
            measurementData.setBodySurfaceTemperature(cursor.getDouble(6));
            measurementData.setAccelerationPlusX(cursor.getDouble(7));
            measurementData.setAccelerationMinusX(cursor.getDouble(8));
            measurementData.setAccelerationPlusY(cursor.getDouble(9));
            measurementData.setAccelerationMinusY(cursor.getDouble(10));
            measurementData.setAccelerationPlusZ(cursor.getDouble(11));
            measurementData.setAccelerationMinusZ(cursor.getDouble(12));
            measurementData.setRrInterval(cursor.getDouble(13));
            measurementData.setAverageHeartRate(cursor.getDouble(14));
            measurementData.setLowFrequency(cursor.getDouble(15));
            measurementData.setHighFrequency(cursor.getDouble(16));
            measurementData.setReceivedAt(DbConnection.parseDateTimeMillis(cursor.getString(17)));
            measurementData.setEcg(cursor.getInt(18));
            measurementDataList.add(measurementData);
        }
        cursor.moveToLast();
        cursor.close();
        connection.close();
        return measurementDataList;
    }

    /**
     * Counts the session's readings from its start through the end of the given date's second,
     * without filtering operation mode, by running the full query and taking the cursor's count.
     */
    public static int countDetails(Context context,SessionRecord sessionRecord, Date date) {
        List<MeasurementData> measurementDataList = new ArrayList<MeasurementData>();
        date = (Date) date.clone();
        date = DbConnection.toEndOfSecond(date,999);
        DbConnection connection = new DbConnection(context);
        String deviceSerialNumber = DbConnection.quoteSql(sessionRecord.getDeviceSerialNumber());
        String startDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(sessionRecord.getStart()));
        String endDateString = DbConnection.quoteSql(DbConnection.formatDateTimeMillis(date));
        String selectQuery = "select * from measurement_detail MD where MD.device_serial_number == "+deviceSerialNumber+" and MD.received_at >= "+startDateString+" and MD.received_at <= "+ endDateString +" order by received_at";
        Cursor cursor = connection.database.rawQuery(selectQuery,null);
        int count = cursor.getCount();
        cursor.close();
        connection.close();
        return count;
    }

    /**
     * Moves every staged reading from measurement_detail_tmp into measurement_detail and empties
     * the staging table in one transaction, returning true on success.
     */
    public static boolean flushTemporaryDetails(Context context) {
        DbConnection connection = new DbConnection(context);
        connection.database.beginTransaction();
        try{
            // select * copies by column position, which works because both tables are created with
            // the same columns in the same order.
            connection.database.execSQL("insert into measurement_detail select * from measurement_detail_tmp;");
            connection.database.execSQL("delete from measurement_detail_tmp;");
            connection.database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("MeasurementDetailHelper",e.getMessage());
            return false;
        } finally {
            connection.database.endTransaction();
            connection.close();
        }
        return true;
    }
}
