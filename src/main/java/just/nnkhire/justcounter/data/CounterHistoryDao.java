/*
 * Reads and writes rows of table_counter_history, one row per counter and date, through a
 * SQLiteDatabase taken from the BackupManager singleton when the DAO is built. Readers map each
 * row into a CounterHistoryV2 by column position 0 to 9, in the order of that class's constructor,
 * so the table's column order must match it. Writers fill ContentValues by column name and match
 * an existing row on counterId plus the exact date text. Every method catches any exception, logs
 * it and returns a sentinel instead of throwing: -1 for counts and ids, null for lists and totals,
 * so callers must check for these.
 */
package just.nnkhire.justcounter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import util.AppUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CounterHistoryDao {
    private static final String TAG = CounterHistoryDao.class.getSimpleName();

    /**
     * Obtained from BackupManager; this class never opens or closes it.
     */
    private final SQLiteDatabase database;

    public CounterHistoryDao(Context context){
        BackupManager bManager = BackupManager.getInstance(context);
        this.database = bManager.getDatabase();
    }

    /**
     * Returns the number of rows removed, 0 when the counter has no history, and -1 on any
     * exception. counterId is a long, so concatenating it into the clause needs no quoting.
     */
    public int deleteByCounterId(long counterId){
        try {
            Log.i(TAG, "delete: deleting...");
            return database.delete("table_counter_history",
                    "counterId="+counterId,
                    null);
        }catch (Exception e){
            Log.w(TAG, "delete: exception "+e);
            return -1;
        }
    }

    /**
     * The clause "1" is true for every row, so all history is removed and the number of removed
     * rows is returned; returns -1 on exception.
     */
    public int deleteAll(){
        try {
            Log.i(TAG, "deleteAll: deleting...");
            return database.delete("table_counter_history",
                    "1",
                    null);
        }catch (Exception e){
            Log.w(TAG, "delete: exception "+e);
            return -1;
        }
    }

    /**
     * Returns every row newest first, with the zero-count filter below; an empty table gives an
     * empty list and any exception gives null.
     */
    public List<CounterHistoryV2> getAllHistory(){
        Cursor cursor = null;
        try {
            ArrayList<CounterHistoryV2> counterHistoryArrayList = new ArrayList<>();

            cursor = database.query("table_counter_history",
                    null, null, null,
                    null, null,"DATETIME(date) DESC"
            );

            if (cursor != null && cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    // Column 6 is todaysCount. Rows whose trimmed value is exactly "0" are
                    // skipped, so " 0" is dropped but "00" is kept. A null in this column throws
                    // inside the loop, and the catch then turns the whole result into null.
                    String todaysCount = cursor.getString(6);
                    if (!todaysCount.trim().equals("0")) {
                        counterHistoryArrayList.add(
                                new CounterHistoryV2(
                                        cursor.getLong(0),
                                        cursor.getLong(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getString(4),
                                        cursor.getString(5),
                                        cursor.getString(6),
                                        cursor.getString(7),
                                        cursor.getString(8),
                                        cursor.getString(9))
                        );
                    }
                }
            }

            Log.i(TAG, "getAllHistory: history returned with size "+counterHistoryArrayList.size());
            return counterHistoryArrayList;
        }catch (Exception e){
            Log.w(TAG, "getAllHistory: exception " +e );
            return null;
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Uses the same mapping and zero filter as getAllHistory, limited to one counter and ordered
     * newest first by DATETIME(date).
     */
    public List<CounterHistoryV2> getCounterHistory(long counterId){
        Cursor cursor = null;
        try {
            ArrayList<CounterHistoryV2> counterHistoryArrayList = new ArrayList<>();

            cursor = database.query("table_counter_history",
                    null, "counterId="+counterId, null,
                    null, null,"DATETIME(date) DESC"
            );

            if (cursor != null && cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    String todaysCount = cursor.getString(6);
                    if (!todaysCount.trim().equals("0")) {
                        counterHistoryArrayList.add(
                                new CounterHistoryV2(
                                        cursor.getLong(0),
                                        cursor.getLong(1),
                                        cursor.getString(2),
                                        cursor.getString(3),
                                        cursor.getString(4),
                                        cursor.getString(5),
                                        cursor.getString(6),
                                        cursor.getString(7),
                                        cursor.getString(8),
                                        cursor.getString(9))
                        );
                    }
                }
            }

            Log.i(TAG, "getCounterHistory: history returned with size "+counterHistoryArrayList.size());
            return counterHistoryArrayList;
        }catch (Exception e){
            Log.w(TAG, "getCounterHistory: exception " +e );
            return null;
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Matches the date column by exact text against AppUtils.formatDate(date), so stored dates
     * must use that same format or nothing is found. Unlike the other readers, this one keeps rows
     * whose todaysCount is "0".
     */
    public List<CounterHistoryV2> getCounterHistoryOnDate(long counterId, Date date){
        Cursor cursor = null;
        try {
            String reqDate = AppUtils.formatDate(date);
            ArrayList<CounterHistoryV2> counterHistoryArrayList = new ArrayList<>();

            cursor = database.query("table_counter_history",
                    null, "counterId="+counterId+" and date='"+reqDate+"'", null,
                    null, null,"DATETIME(date) DESC"
            );

            if (cursor != null && cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    Log.v(TAG, "getCounterHistory on date "+reqDate+": "
                            +cursor.getLong(0)+" "
                            +cursor.getLong(1)+" "
                            +cursor.getString(2)+" "
                            +cursor.getString(3)+" "
                            +cursor.getString(4)+" "
                            +cursor.getString(5)+" "
                            +cursor.getString(6)
                    );
                    counterHistoryArrayList.add(
                            new CounterHistoryV2(
                                    cursor.getLong(0),
                                    cursor.getLong(1),
                                    cursor.getString(2),
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getString(5),
                                    cursor.getString(6),
                                    cursor.getString(7),
                                    cursor.getString(8),
                                    cursor.getString(9))
                    );
                }
            }

            Log.i(TAG, "getCounterHistory on Date: history returned with size "+counterHistoryArrayList.size());
            return counterHistoryArrayList;
        }catch (Exception e){
            Log.w(TAG, "getCounterHistory on Date: exception " +e );
            return null;
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Sums todaysCount (column 6) over the counter's rows dated from the start of the current
     * month onward, using BigInteger so the total cannot overflow. For example, rows with "3", "0"
     * and "12" give 15. No matching rows returns BigInteger.ZERO, and a null or non-numeric value
     * makes the method return null.
     */
    public BigInteger getMonthlyCountTotal(long counterId) {
        Cursor cursor = null;
        try {
            // SQLite evaluates date('now','start of month') in UTC. A stored date that DATETIME
            // cannot parse yields NULL, which fails the comparison, so that row is left out of the
            // sum.
            cursor = database.query("table_counter_history",
                    null, "counterId="+counterId+" AND DATETIME(date) >= date('now','start of month')", null,
                    null, null,"DATETIME(date) DESC"
            );

            int length = 0;
            BigInteger totalCount = BigInteger.ZERO;

            if (cursor != null && cursor.getCount()>0){
                while (cursor.moveToNext()) {
                    Log.v(TAG, "getTotalCountOfThisMonth: "
                            +cursor.getLong(0)+" "
                            +cursor.getLong(1)+" "
                            +cursor.getString(2)+" "
                            +cursor.getString(3)+" "
                            +cursor.getString(4)+" "
                            +cursor.getString(5)+" "
                            +cursor.getString(6)
                    );
                    String thisCountStr = cursor.getString(6);
                    BigInteger thisCount = new BigInteger(thisCountStr);
                    totalCount = totalCount.add(thisCount);
                    length++;
                }
            }
            Log.i(TAG, "getTotalCountOfThisMonth: items: "+length);
            return totalCount;
        }catch (Exception e){
            Log.w(TAG, "getTotalCountOfThisMonth: exception "+e );
            return null;
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Overwrites the row with the same counterId and date using the given values, or inserts a new
     * row if none exists. Returns the new row id after an insert (SQLiteDatabase.insert gives -1
     * if that fails), 0 after an overwrite and -1 on an exception. Counts are replaced, not added;
     * upsertHistory adds them instead.
     */
    public long insertHistory(CounterHistoryV2 history){
        ContentValues values;
        try {

            // id and timeSpent are not put, so an update leaves their stored values in place.
            values = new ContentValues();
            values.put("counterId", history.getCounterId());
            values.put("counterName", history.getCounterName());
            values.put("date", history.getDate());
            values.put("count", history.getCount());
            values.put("lifetimeCount", history.getLifetimeCount());
            values.put("todaysCount", history.getTodaysCount());
            values.put("cycleLength", history.getCycleLength());
            values.put("themeColor", history.getThemeColor());

            // Trying the update first avoids a separate lookup: zero affected rows means this
            // counter has no row for that date yet.
            int updated = database.update("table_counter_history", values, "counterId="+history.getCounterId()+" AND date=?", new String[]{String.valueOf(history.getDate())});

            if (updated == 0){
                Log.i(TAG, "insert: row added to table_counter_history");
                return database.insert("table_counter_history", null, values);
            }
            else {
                Log.v(TAG, "insert: existing row updated in table_counter_history"
                        +" Name:"+ history.getCounterName()
                        +" Date:"+history.getDate()
                        +" Count(C L T)"+history.getCount()+" "+history.getLifetimeCount()+" "+history.getTodaysCount()
                );
                return 0;
            }
        }catch (Exception e){
            Log.w(TAG, "insert: exception "+e );
            return -1;
        }
    }

    /**
     * Works like insertHistory, except that when a row with the same counterId and date exists,
     * count and todaysCount are added to the stored values instead of replacing them.
     * lifetimeCount, counterName, cycleLength and themeColor are overwritten. Returns 0 after an
     * update, 1 after a successful insert, and -1 when the insert fails or any exception occurs,
     * including non-numeric counts.
     */
    public int upsertHistory(CounterHistoryV2 history){
        ContentValues values;
        Cursor cursor = null;
        try {

            values = new ContentValues();
            values.put("counterId", history.getCounterId());
            values.put("counterName", history.getCounterName());
            values.put("date", history.getDate());
            values.put("count", history.getCount());
            values.put("lifetimeCount", history.getLifetimeCount());
            values.put("todaysCount", history.getTodaysCount());
            values.put("cycleLength", history.getCycleLength());
            values.put("themeColor", history.getThemeColor());

            // The lookup uses the same key, counterId plus exact date text, as the update and
            // insert below.
            cursor = database.rawQuery("select * from table_counter_history"+
                            " where counterId = "+history.getCounterId()+
                            " AND date = ?",
                    new String[]{String.valueOf(history.getDate())});

            Log.i(TAG, "updateExistingEntry: rawQuery: found " + cursor.getCount() + " entries.");

            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Add count and today's count to the existing row's; the other columns take the passed in values
                    history.setCount(
                            new BigInteger(cursor.getString(4))
                                    .add(new BigInteger(history.getCount()))
                                    .toString());
                    history.setTodaysCount(
                            new BigInteger(cursor.getString(6))
                                    .add(new BigInteger(history.getTodaysCount()))
                                    .toString());

                    // values was filled before the sums were made, so it is cleared and refilled
                    // from the updated history. For example, a stored count "10" and todaysCount
                    // "4" plus passed "2" and "2" writes 12 and 6. The passed object is changed in
                    // place, so the caller sees the summed values afterwards.
                    values.clear();
                    values.put("counterId", history.getCounterId());
                    values.put("counterName", history.getCounterName());
                    values.put("date", history.getDate());
                    values.put("count", history.getCount());
                    values.put("lifetimeCount", history.getLifetimeCount());
                    values.put("todaysCount", history.getTodaysCount());
                    values.put("cycleLength", history.getCycleLength());
                    values.put("themeColor", history.getThemeColor());

                    database.update("table_counter_history",
                            values,
                            "counterId=" + history.getCounterId()
                                    + " AND date=?",
                            new String[]{String.valueOf(history.getDate())});
                    Log.v(TAG, "insert: existing row updated in table_counter_history"
                            + " Name:" + history.getCounterName()
                            + " Date:" + history.getDate()
                    );
                }
                return 0;
            }
            else {
                Log.i(TAG, "insert: adding row to table_counter_history");
                // The values filled before the lookup are used unchanged here, since nothing was
                // added to them.
                long result = database.insert("table_counter_history", null, values);
                return result > 0 ? 1 : -1;
            }
        }catch (Exception e){
            Log.w(TAG, "insert: exception "+e );
            return -1;
        }finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Copies the counter's current name, cycleLength and themeColor onto every history row of that
     * counter and leaves counts and dates alone. Returns the number of rows changed, or -1 on
     * exception. Because getThemeColor returns "Default" for a null theme, null is never written
     * to that column.
     */
    public int updateCounterName(CounterV2 counter){
        try {
            ContentValues values = new ContentValues();
            values.put("counterName", counter.getName());
            values.put("cycleLength", counter.getCycleLength());
            values.put("themeColor", counter.getThemeColor());

            Log.i(TAG, "updateCounterName: updating...");
            return database.update("table_counter_history",
                    values,
                    "counterId=" + counter.getId(),
                    null);
        }catch (Exception e){
            Log.w(TAG, "updateCounterName: Exception\n"+e);
            return -1;
        }
    }
}
