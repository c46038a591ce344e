/*
 * Stages measurement records in the measurement_detail_tmp table through static methods that each
 * open their own DbConnection and close it before returning, so no connection is shared between
 * calls. insertDetails adds a batch in one transaction, queryDetails returns the earliest or
 * latest record by received_at, countDetails reports the row count and deleteDetails empties the
 * table. Records are written field by field in the order of MeasurementRecord.columnNames, and
 * queryDetails reads them back by cursor index 0 to 18, so both rely on the table's columns
 * following that same order.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.device.MeasurementRecord;

public class DetailTmpHelper {

    /**
     * Counts every row in the staging table with no filter; an empty table gives 0.
     */
    public static long countDetails(Context context) {
        DbConnection dbConnection = new DbConnection(context);

        long count = DatabaseUtils.queryNumEntries(dbConnection.database, "measurement_detail_tmp");

        dbConnection.close();

        return count;
    }

    public static long insertDetails(Context context, ArrayList<MeasurementRecord> details) {
        // An empty list returns 0 without opening the database, which keeps it apart from the -1
        // that signals a failed batch.
        if (details.size() < 1) {
            return 0;
        }

        DbConnection dbConnection = new DbConnection(context);

        // All inserts share one transaction, so a failure on any record rolls back the records
        // already written in this call: either the whole batch lands or none of it does.
        dbConnection.database.beginTransaction();

        // Holds the row id of the latest insert, so after the loop it is the id of the last
        // record; for example, three records inserted as rows 41, 42 and 43 return 43.
        long rowId = -1;

        try {
            for (MeasurementRecord detail : details) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MeasurementRecord.columnNames[0], detail.getDeviceSerialNumber());
                contentValues.put(MeasurementRecord.columnNames[1], detail.getMeasurementId());
                contentValues.put(MeasurementRecord.columnNames[2], detail.getBatteryLevel());
                contentValues.put(MeasurementRecord.columnNames[3], detail.getOperationMode());
                contentValues.put(MeasurementRecord.columnNames[4], detail.getLatitude());
                contentValues.put(MeasurementRecord.columnNames[5], detail.getLongitude());

                contentValues.put(MeasurementRecord.columnNames[6], detail.getBodySurfaceTemperature());
                contentValues.put(MeasurementRecord.columnNames[7], detail.getAccelerationPlusX());
                contentValues.put(MeasurementRecord.columnNames[8], detail.getAccelerationMinusX());
                contentValues.put(MeasurementRecord.columnNames[9], detail.getAccelerationPlusY());
                contentValues.put(MeasurementRecord.columnNames[10], detail.getAccelerationMinusY());
                contentValues.put(MeasurementRecord.columnNames[11], detail.getAccelerationPlusZ());
                contentValues.put(MeasurementRecord.columnNames[12], detail.getAccelerationMinusZ());

                contentValues.put(MeasurementRecord.columnNames[13], detail.getRrInterval());
                contentValues.put(MeasurementRecord.columnNames[14], detail.getAverageHeartRate());
                contentValues.put(MeasurementRecord.columnNames[15], detail.getLowFrequency());
                contentValues.put(MeasurementRecord.columnNames[16], detail.getHighFrequency());

                // received_at is stored as formatted text; queryDetails picks the earliest or
                // latest record by comparing these stored values and parses them back with
                // parseDateTimeMillis.
                contentValues.put(MeasurementRecord.columnNames[17], DbConnection.formatDateTimeMillis(detail.getReceivedAt()));

                contentValues.put(MeasurementRecord.columnNames[18], detail.getEcg());

                rowId = dbConnection.database.insert("measurement_detail_tmp", null, contentValues);

                long checkRowId = rowId;

                // insert returns -1 instead of throwing on failure, so this check turns that into
                // an exception that leaves the loop before setTransactionSuccessful is reached.
                if (checkRowId < 0) {
                    throw new SQLiteException();
                }
            }

            dbConnection.database.setTransactionSuccessful();
        } catch (SQLiteException e) {
            // Any SQLiteException reports -1 to the caller; because the transaction was not marked
            // successful, endTransaction rolls it back.
            rowId = -1;
        } finally {
            // endTransaction must run before close, and it sits in finally so that the transaction
            // ends and the connection closes on both the success and the failure path.
            dbConnection.database.endTransaction();
            dbConnection.close();
        }

        return rowId;
    }

    /**
     * When isStart is true this returns the record with the earliest received_at, and when it is
     * false the latest.
     */
    public static List<MeasurementRecord> queryDetails(Context context, boolean isStart) {
        List<MeasurementRecord> details = new ArrayList<MeasurementRecord>();

        DbConnection dbConnection = new DbConnection(context);

        // An aggregate with no GROUP BY yields a single row, and SQLite fills the bare * columns
        // from the row holding the max or min. The list therefore holds at most one record. The
        // aggregate column comes after *, so indexes 0 to 18 stay in table order. On an empty
        // table that one row is all null, and the list stays empty.
        String maxDate = "select *,max(received_at) from measurement_detail_tmp";
        String minDate = "select *,min(received_at) from measurement_detail_tmp";

        String orderByDate;

        if (isStart) {
            orderByDate = minDate;
        } else {
            orderByDate = maxDate;
        }


        Cursor cursor = dbConnection.database.rawQuery(orderByDate, null);

        // Index 19 is the aggregate column appended after the 19 table columns; testing it for
        // null keeps the empty-table row out of the list.
        boolean fetchWasSuccessful = cursor.moveToFirst() && !cursor.isNull(19);

        while (fetchWasSuccessful) {
            MeasurementRecord detail = new MeasurementRecord();

            detail.setDeviceSerialNumber(cursor.getString(0));
            detail.setMeasurementId(cursor.getLong(1));
            detail.setBatteryLevel(cursor.getInt(2));
            detail.setOperationMode(cursor.getInt(3));
            detail.setLatitude(cursor.getDouble(4));
            detail.setLongitude(cursor.getDouble(5));

            detail.setBodySurfaceTemperature(cursor.getDouble(6));
            detail.setAccelerationPlusX(cursor.getDouble(7));
            detail.setAccelerationMinusX(cursor.getDouble(8));
            detail.setAccelerationPlusY(cursor.getDouble(9));
            detail.setAccelerationMinusY(cursor.getDouble(10));
            detail.setAccelerationPlusZ(cursor.getDouble(11));
            detail.setAccelerationMinusZ(cursor.getDouble(12));

            detail.setRrInterval(cursor.getDouble(13));
            detail.setAverageHeartRate(cursor.getDouble(14));
            detail.setLowFrequency(cursor.getDouble(15));
            detail.setHighFrequency(cursor.getDouble(16));

            detail.setReceivedAt(DbConnection.parseDateTimeMillis(cursor.getString(17)));

            detail.setEcg(cursor.getInt(18));

            details.add(detail);

            // The result has a single row, so this returns false and the loop body runs at most
            // once.
            boolean nextFetchSuccess = cursor.moveToNext();

            fetchWasSuccessful = nextFetchSuccess;
        }

        cursor.close();
        dbConnection.close();

        return details;
    }

    public static long deleteDetails(Context context) {
        DbConnection dbConnection = new DbConnection(context);

        // The where clause "1" matches every row, so the whole staging table is cleared and the
        // number of removed rows is returned.
        int deleted = dbConnection.database.delete("measurement_detail_tmp", "1", null);

        dbConnection.close();

        return deleted;
    }
}
