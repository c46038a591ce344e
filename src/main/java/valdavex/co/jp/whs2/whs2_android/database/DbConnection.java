/*
 * Opens the app's writable SQLite database through DbOpenHelper as soon as an instance is built,
 * and offers static helpers that turn dates into the text kept in date columns and back, and quote
 * strings for SQL. Callers make one connection per operation, use the public database field, then
 * call close.
 */
package valdavex.co.jp.whs2.whs2_android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DbConnection {

    public SQLiteDatabase database;
    private final DbOpenHelper openHelper;

    public DbConnection(Context context) {
        this.openHelper = new DbOpenHelper(context);
        openDatabase();
    }

    static String formatDateTime(Date date) {
       // Fields are zero-padded and ordered year first, so these strings sort as text in time
       // order.
       SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
       return sdf.format(date);
    }

    /**
     * Returns null when the text does not match the pattern, because the parse error is swallowed.
     */
    static Date parseDateTime(String s) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
        try{
            date = sdf.parse(s);
        }catch (ParseException e) {
        }
        return date;
    }

    /**
     * Adds 999 milliseconds to the given time, so 10:15:30.000 becomes 10:15:30.999 and an upper
     * bound then takes in every row stamped within that second.
     */
    static Date toEndOfSecond(Date date, long n) {
        Calendar calender = Calendar.getInstance(Locale.JAPAN);
        calender.setTime(date);
        calender.add(Calendar.MILLISECOND, 999);
        return calender.getTime();
    }

    static String formatDateTimeMillis(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);
        return sdf.format(date);
    }

    static Date parseDateTimeMillis(String s) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);
        try{
            date = sdf.parse(s);
        }catch (ParseException e) {
        }
        return date;
    }

    private void openDatabase() {
        if (database == null) {
            database = openHelper.getWritableDatabase();
        }
    }

    /**
     * Doubles each single quote and wraps the result, so ab'c becomes 'ab''c'.
     */
    static String quoteSql(String s) {
        return "'" + s.replaceAll("'", "''") + "'";
    }

    void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
