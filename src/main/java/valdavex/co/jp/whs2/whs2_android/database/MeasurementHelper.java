/*
 * Stores, lists, edits and removes measurement sessions in the measurement table, one row per
 * SessionRecord. Each public method opens a DbConnection, runs one statement and closes it. A
 * session is identified by its device serial number together with its start and stop times.
 * updateMeasurementComment and deleteMeasurement match rows on those three columns, formatting
 * start and stop with the same formatDateTimeMillis that saveMeasurement uses, so the stored text
 * compares equal.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;

public class MeasurementHelper {
    /**
     * Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert reports it.
     */
    private static long insertMeasurement(Context context, ContentValues contentValues) {
        DbConnection dbConnection = new DbConnection(context);

        long inserted = dbConnection.database.insert("measurement", null, contentValues);

        dbConnection.close();

        return inserted;
    }

    /**
     * Positions 0 to 5 of SessionRecord.columnNames must follow the order in which getMeasurements
     * reads the row back by cursor index.
     */
    public static long saveMeasurement(Context context, SessionRecord session) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SessionRecord.columnNames[0], session.getDeviceSerialNumber());         // device_serial_number;
        contentValues.put(SessionRecord.columnNames[1], session.getMode());
        contentValues.put(SessionRecord.columnNames[2], session.getComment());
        contentValues.put(SessionRecord.columnNames[3], DbConnection.formatDateTimeMillis(session.getStart()));          // start
        contentValues.put(SessionRecord.columnNames[4], DbConnection.formatDateTimeMillis(session.getStop()));           // stop
        contentValues.put(SessionRecord.columnNames[5], DbConnection.formatDateTimeMillis(session.getUpdatedAt()));

        return insertMeasurement(context, contentValues);
    }

    // 履歴一覧取得
    public static List<SessionRecord> getMeasurements(Context context) {

        // The list is created before the try, so a failure part way through still returns whatever
        // rows were read, possibly none.
        List<SessionRecord> sessionList = new ArrayList<SessionRecord>();
        Cursor c = null;
        DbConnection dbConnection = null;

        try {
            dbConnection = new DbConnection(context);

            StringBuilder builder = new StringBuilder();

            // builder append
            builder.append("select * from")
                    .append(" measurement M")
                    .append(" order by updated_at desc");

            // Rows come newest update first; select * relies on the table's column order matching
            // indexes 0 to 5 below.
            c = dbConnection.database.rawQuery(builder.toString(), null);

            boolean getResult = c.moveToFirst();
            while (getResult) {

                SessionRecord record = new SessionRecord();

                record.setDeviceSerialNumber(c.getString(0));         // device_serial_number;
                // mode is read as text and parsed; a null or non-numeric value throws, and the
                // catch below then ends the read early, returning only the rows read so far.
                record.setMode(Integer.parseInt(c.getString(1)));
                record.setComment(c.getString(2));
                record.setStart(DbConnection.parseDateTimeMillis(c.getString(3)));
                record.setStop(DbConnection.parseDateTimeMillis(c.getString(4)));
                record.setUpdatedAt(DbConnection.parseDateTime(c.getString(5)));

                sessionList.add(record);
                // get next row
                getResult = c.moveToNext();
            }
        } catch (Exception e) {
            // Failures are only logged, so the caller cannot tell a read error from an empty or
            // partial history.
            Log.d("MeasurementHelper", e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
            if (dbConnection != null) {
                dbConnection.close();
            }
        }
        return sessionList;
    }

    /**
     * Only the comment column changes; the result is how many rows matched, 0 when no session has
     * that serial number, start and stop.
     */
    public static long updateMeasurementComment(Context context, SessionRecord session) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("comment", session.getComment());

        StringBuilder whereSql = new StringBuilder();
        // Uses columnNames 0, 3 and 4, the serial number, start and stop columns written by
        // saveMeasurement.
        whereSql = whereSql.append(SessionRecord.columnNames[0] + " = ? and ")
                .append(SessionRecord.columnNames[3] + " = ? and ")
                .append(SessionRecord.columnNames[4] + " = ?");
        String[] whereArgs = new String[]{
                session.getDeviceSerialNumber(),
                DbConnection.formatDateTimeMillis(session.getStart()),
                DbConnection.formatDateTimeMillis(session.getStop())};

        DbConnection dbConnection = new DbConnection(context);

        long updated = dbConnection.database.update("measurement", contentValues, whereSql.toString(), whereArgs);

        dbConnection.close();

        return updated;
    }

    public static long deleteMeasurement(Context context, SessionRecord session) {
        DbConnection dbConnection = new DbConnection(context);

        StringBuilder whereSql = new StringBuilder();

        // 指定日時
        whereSql.append("device_serial_number = ?")
                .append(" and start = ?")
                .append(" and stop = ?");
        String[] whereArgs = new String[]{
                session.getDeviceSerialNumber(),
                DbConnection.formatDateTimeMillis(session.getStart()),
                DbConnection.formatDateTimeMillis(session.getStop())};

        // Returns the number of rows removed: 0 if no session matched, and more than one if
        // several rows share all three values.
        int deleted = dbConnection.database.delete("measurement", whereSql.toString(), whereArgs);

        dbConnection.close();

        return deleted;
    }
}
