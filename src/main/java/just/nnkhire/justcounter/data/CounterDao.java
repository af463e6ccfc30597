/*
 * Reads and writes counter rows in the "table_counter" SQLite table through one database handle
 * taken from the BackupManager singleton, and mirrors count changes into daily history through
 * CounterHistoryDao. Counts are stored as decimal strings and handled as BigInteger, so their size
 * is not limited by a primitive type. Each row carries the date it was last touched. When an
 * increment or a date refresh finds that the stored day differs from the target day, the row's old
 * values are first written as a history entry for the stored day, and then the daily count starts
 * again. Most methods catch every exception, log it and return -1 or null; decrementCountOnDate
 * instead throws on invalid input or a failed history write.
 */
package just.nnkhire.justcounter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import just.nnkhire.justcounter.R;
import util.AppUtils;

public class CounterDao {
  private static final String TAG = CounterDao.class.getSimpleName();

  private BackupManager databaseHelper;
  /**
   * Shared handle taken from the helper at construction; every query and update in this class runs
   * on it.
   */
  private SQLiteDatabase database;
  /**
   * Used to read the date format string resources and to build each CounterHistoryDao instance.
   */
  private Context context;

  public CounterDao(Context context) {
    this.context = context;
    databaseHelper = BackupManager.getInstance(context);
    database = databaseHelper.getDatabase();
  }

  public int deleteAllCounters() {
    try {
      // A where clause of "1" matches every row, so the return value is the number of counters
      // removed; -1 signals an exception.
      return database.delete("table_counter", "1", null);
    } catch (Exception e) {
      Log.w(TAG, "deleteAllCounters: exception " + e);
      return -1;
    }
  }

  public int deleteCounter(long id) {
    try {
      // The id is concatenated straight into the where clause; the result is the number of rows
      // deleted (0 when no counter has this id) or -1 on exception.
      return database.delete("table_counter", "id=" + id, null);
    } catch (Exception e) {
      Log.w(TAG, "deleteCounter: exception " + e);
      return -1;
    }
  }

  /**
   * Sorting methods 0 and any value outside 1 to 4 leave sortBy empty, so the query has no ORDER
   * BY. The result is a raw List of CounterV2: empty when the table is empty, null on exception.
   */
  public List getAllCounters(int sortingMethod) {
    String sortBy = "";
    Cursor cursor = null;
    try {
      switch (sortingMethod) {
        case 0:
          //default option gets the order of creation of counters
          break;
        case 1:
          //least recent
          sortBy = "DATE(dateUpdated) ASC";
          break;
        case 2:
          //most recent
          sortBy = "DATE(dateUpdated) DESC";
          break;
        case 3:
          // alphabetical order
          sortBy = "name ASC";
          break;
        case 4:
          // reverse alphabetical order
          sortBy = "name DESC";
          break;
      }

      List list = new ArrayList();
      cursor = database.query("table_counter", null, null, null, null, null, sortBy);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          // Columns are read by position: 0 as a long, 7 and 8 as ints, and the rest as strings.
          // This order must match both the table layout and the CounterV2 constructor's parameter
          // order.
          CounterV2 counterV2 = new CounterV2(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                  cursor.getString(3), cursor.getString(4), cursor.getString(5),
                  cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9), cursor.getString(10));
          list.add(counterV2);
        }
      }
      Log.i(TAG, "getAllCounters: " + list.size() + " counters returned");
      return list;
    } catch (Exception e) {
      Log.w(TAG, "getAllCounters: exception " + e);
    } finally {
      // Closing in finally releases the cursor on both the normal return and the exception path.
      if (cursor != null) cursor.close();
    }
    return null;
  }

  /**
   * Returns null when no row matches the id or an exception occurs; if several rows matched, the
   * loop would keep the last one.
   */
  public CounterV2 getCounter(long id) {
    Cursor cursor = null;
    try {
      CounterV2 counterV2 = null;
      cursor = database.query("table_counter", null,
              "id=" + id, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        Log.i(TAG, "getCounter: cursor.getCount() = " + cursor.getCount());
        while (cursor.moveToNext()) {
          counterV2 = new CounterV2(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                  cursor.getString(3), cursor.getString(4), cursor.getString(5),
                  cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9), cursor.getString(10));
        }
        // Only reached when at least one row was read, so counterV2 is set here.
        Log.v(TAG, "getCounter: id:" + id + " Name:" + counterV2.getName() + " Count:" + counterV2.getCount() + " Cycle Size:" + counterV2.getCycleLength());
      }
      return counterV2;
    } catch (Exception e) {
      Log.w(TAG, "getCounter: exception " + e);
    } finally {
      if (cursor != null) cursor.close();
    }
    return null;
  }

  /**
   * Counts by stepping through every row of an unfiltered query, so the cost grows with the table;
   * 0 for an empty table, -1 on exception.
   */
  public long getNoOfCounters() {
    Cursor cursor = null;
    try {
      cursor = database.query("table_counter", null,
              null, null, null, null, null);
      long id = 0;
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          id++;
        }
      }
      Log.i(TAG, "getNoOfCounters: " + id);
      return id;
    } catch (Exception e) {
      Log.w(TAG, "getNoOfCounters: exception " + e);
    } finally {
      if (cursor != null) cursor.close();
    }
    return -1;
  }

  /**
   * Adds incrementBy to both count and lifetimeCount (decrementCount passes a negative value). The
   * daily count grows or restarts depending on whether the stored day matches dateToGet's day.
   * Returns the updated CounterV2, or null when no row matches or an exception occurs.
   */
  public CounterV2 incrementCount(long id, BigInteger incrementBy, Date dateToGet) {
    CounterV2 counterV2 = null;
    try {
      Log.i(TAG, "incrementCount: counterId=" + id + " incrementBy=" + incrementBy);
      Cursor cursor = database.query("table_counter", null,
              "id=" + id, null, null, null, null);
      // sdf parses the stored dateUpdated; sdtf rewrites it in the day-only display form. The day
      // comparison below only matches if AppUtils.formatDate produces that same display form.
      DateFormat sdtf = new SimpleDateFormat(context.getString(R.string.database_date_format_to_display));
      DateFormat sdf = new SimpleDateFormat(context.getString(R.string.database_date_format_for_db));
      String todaysDate = AppUtils.formatDate(dateToGet);
      String todaysDateWithYear = AppUtils.formatDateTime(dateToGet);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          BigInteger initialCount = new BigInteger(cursor.getString(2));
          BigInteger initialLifetimeCount = new BigInteger(cursor.getString(3));
          BigInteger todaysCount = new BigInteger(cursor.getString(4));
          String currentRecordedDate = cursor.getString(5);
          // If the stored value does not parse, the raw string is kept and compared as is, so it
          // is treated as a different day.
          try {
            Log.i(TAG, "incrementCount: currentRecordedDate: " + currentRecordedDate);
            Date date = sdf.parse(currentRecordedDate);
            currentRecordedDate = sdtf.format(date);
            Log.i(TAG, "incrementCount: sdf to sdtf: currentRecordedDate: " + currentRecordedDate);
          } catch (Exception e) {
          }
          BigInteger finalCount = initialCount.add(incrementBy);
          BigInteger finalLifetimeCount = initialLifetimeCount.add(incrementBy);
          // Example: count 10, lifetime 50, today 3, incrementBy 2. On the same day this gives 12,
          // 52, 5. On a different day the old 10/50/3 is archived under the stored day, and the
          // result is 12, 52, 2.
          if (todaysDate.equals(currentRecordedDate)) {
            todaysCount = todaysCount.add(incrementBy);
            Log.i(TAG, "incrementCount: todaysDate equals currentRecordedDate: todaysCount=" + todaysCount);
          } else {
            // create a new history entry
            CounterHistoryDao counterHistoryDao = new CounterHistoryDao(context);
            // Archives the values from before this increment under the stored day, not under
            // today.
            CounterHistoryV2 counterHistoryV2 = new CounterHistoryV2(0, cursor.getLong(0), cursor.getString(1), "" + currentRecordedDate,
                    cursor.getString(2), cursor.getString(3), cursor.getString(4),
                    cursor.getString(6), cursor.getString(9), cursor.getString(10));
            counterHistoryDao.insertHistory(counterHistoryV2);
            todaysCount = incrementBy;
            Log.i(TAG, "incrementCount: todaysDate not equals currentRecordedDate: todaysCount=" + todaysCount);
          }
          counterV2 = new CounterV2(cursor.getLong(0), cursor.getString(1), finalCount.toString(),
                  finalLifetimeCount.toString(), todaysCount.toString(), todaysDateWithYear,
                  cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
                  cursor.getString(9), cursor.getString(10));

          ContentValues contentValues = new ContentValues();
          contentValues.put("count", finalCount.toString());
          contentValues.put("lifetimeCount", finalLifetimeCount.toString());
          contentValues.put("todaysCount", todaysCount.toString());
          // dateUpdated is rewritten in the full date-time form, so the next call compares against
          // this day.
          contentValues.put("dateUpdated", todaysDateWithYear);
          database.update("table_counter", contentValues, "id=" + id, null);
          Log.v(TAG, "incrementCount: success count = " + finalCount + " lifetimeCount = " + finalLifetimeCount + " todaysCount = " + todaysCount);

          CounterHistoryDao counterHistoryDao = new CounterHistoryDao(context);
          // A second history row records the post-increment values under todaysDate.
          CounterHistoryV2 counterHistoryV2 = new CounterHistoryV2(0, cursor.getLong(0),
                  cursor.getString(1), todaysDate, finalCount.toString(), finalLifetimeCount.toString(), todaysCount.toString(), cursor.getString(6), cursor.getString(9), cursor.getString(10));
          counterHistoryDao.insertHistory(counterHistoryV2);
          cursor.close();
        }
      }
      return counterV2;
    } catch (Exception e) {
      Log.w(TAG, "incrementCount: exception " + e);
    }
    return counterV2;
  }

  /**
   * Applies a manual entry for dateOfEntry. The count column and dateUpdated are left unchanged;
   * only lifetimeCount always absorbs incrementBy. todaysDate and dateOfEntry must be in the same
   * day-only form that sdtf produces for the stored date.
   */
  public CounterV2 incrementCountersForManualEntry(long id, BigInteger incrementBy, String dateOfEntry, String todaysDate) {
    CounterV2 counterV2 = null;
    try {
      Log.i(TAG, "incrementCountersForManualEntry: counterId=" + id + " incrementBy=" + incrementBy);
      Cursor cursor = database.query("table_counter", null,
              "id=" + id, null, null, null, null);
      DateFormat sdtf = new SimpleDateFormat(context.getString(R.string.database_date_format_to_display));
      DateFormat sdf = new SimpleDateFormat(context.getString(R.string.database_date_format_for_db));
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          BigInteger initialCount = new BigInteger(cursor.getString(2));
          BigInteger initialLifetimeCount = new BigInteger(cursor.getString(3));
          BigInteger todaysCount = new BigInteger(cursor.getString(4));
          String currentRecordedDate = cursor.getString(5);
          try {
            Log.i(TAG, "incrementCountersForManualEntry: currentRecordedDate: " + currentRecordedDate);
            Date date = sdf.parse(currentRecordedDate);
            currentRecordedDate = sdtf.format(date);
            Log.i(TAG, "incrementCountersForManualEntry: sdf to sdtf: currentRecordedDate: " + currentRecordedDate);
          } catch (Exception e) {
          }
          // todaysCount changes only when the stored day, today and the entry day are all the
          // same. Example: lifetime 50, today 3, an entry of -2 for yesterday gives lifetime 48
          // and today still 3.
          if (todaysDate.equals(currentRecordedDate)) {
            if (todaysDate.equals(dateOfEntry)) {
              todaysCount = todaysCount.add(incrementBy);
            }
          }
          // The running count is carried over unchanged into the returned object.
          BigInteger finalCount = initialCount;
          BigInteger finalLifetimeCount = initialLifetimeCount.add(incrementBy);

          counterV2 = new CounterV2(cursor.getLong(0), cursor.getString(1), finalCount.toString(),
                  finalLifetimeCount.toString(), todaysCount.toString(), cursor.getString(5),
                  cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
                  cursor.getString(9), cursor.getString(10));

          ContentValues contentValues = new ContentValues();
          contentValues.put("lifetimeCount", finalLifetimeCount.toString());
          contentValues.put("todaysCount", todaysCount.toString());
          // Only lifetimeCount and todaysCount are written, so count and dateUpdated in the row
          // stay as they were.
          database.update("table_counter", contentValues, "id=" + id, null);
          Log.v(TAG, "incrementCountersForManualEntry: success count = " + finalCount + " lifetimeCount = " + finalLifetimeCount + " todaysCount = " + todaysCount);

          cursor.close();
        }
      }
      return counterV2;
    } catch (Exception e) {
      Log.w(TAG, "incrementCountersForManualEntry: exception " + e);
    }
    return counterV2;
  }


  /**
   * A positive id is written explicitly; otherwise SQLite assigns one. Returns the new row id, -2
   * on a constraint violation such as a duplicate id, or -1 on any other exception.
   */
  public long insertNewCounter(CounterV2 counter) {
    try {
      ContentValues contentValues = new ContentValues();
      if (counter.getId() > 0) {
        contentValues.put("id", counter.getId());
      }
      // The name is trimmed before storage, so " A " is stored as "A"; updateCounter trims the
      // same way.
      contentValues.put("name", counter.getName().trim());
      contentValues.put("count", counter.getCount());
      contentValues.put("lifetimeCount", counter.getLifetimeCount());
      contentValues.put("todaysCount", counter.getTodaysCount());
      contentValues.put("dateUpdated", counter.getDateUpdated());
      contentValues.put("cycleLength", counter.getCycleLength());
      contentValues.put("isRegularHapticFeedbackEnabled", counter.getIsRegularHapticFeedbackEnabled());
      contentValues.put("isSpecialHapticFeedbackEnabled", counter.getIsSpecialHapticFeedbackEnabled());
      contentValues.put("themeColor", counter.getThemeColor());

      // insertOrThrow throws on failure instead of returning -1, which is what lets the constraint
      // case be caught separately.
      long id = database.insertOrThrow("table_counter", null, contentValues);
      if (id >= 0) {
        Log.i(TAG, "insertNewCounter: counter inserted at " + id);
      } else {
        Log.w(TAG, "insertNewCounter: failed to insert counter " + id);
      }
      return id;
    } catch (SQLiteConstraintException e) {
      Log.w(TAG, "insertNewCounter: constraint exception " + e);
      return -2;
    } catch (Exception e) {
      Log.w(TAG, "insertNewCounter: exception " + e);
      return -1;
    }
  }

  public CounterV2 decrementCount(long id, BigInteger decrementBy, Date dateToGet) {
    Log.i(TAG, "decrementCount: counterId=" + id + " decrementBy=" + decrementBy);
    // Negates and delegates: decrementBy 3 becomes incrementBy -3, so count 10 becomes 7, lifetime
    // also drops by 3, and the same day-rollover rules apply. Nothing here stops a count from
    // going below zero.
    return incrementCount(id, decrementBy.multiply(new BigInteger("-1")), dateToGet);
  }

  /**
   * The last parameter is a signed delta for entryDateStr. An entryDateStr that AppUtils.parseDate
   * cannot read ends the call with ParseException before anything is written.
   */
  public CounterV2 decrementCountOnDate(long id, String entryDateStr, Date currentDate, BigInteger decrementCountOnOlderDateBy) throws ParseException {
    //get todays count to make sure decrement operation's value is valid
    CounterHistoryDao counterHistoryDao = new CounterHistoryDao(context);

    Date entryDate = AppUtils.parseDate(entryDateStr);

    // The first history row for that day supplies the bound for a subtraction; with no history the
    // bound is 0.
    List<CounterHistoryV2> counterHistoryV2s = counterHistoryDao.getCounterHistoryOnDate(id, entryDate);
    BigInteger todaysCount = BigInteger.ZERO;
    if (counterHistoryV2s.size() > 0) {
      Log.v(TAG, "size of historyList: " + counterHistoryV2s.size());
      CounterHistoryV2 dayData = counterHistoryV2s.get(0);
      todaysCount = new BigInteger(dayData.getTodaysCount());
    }
    // Only negative deltas are checked. Example: with 4 stored for that day, -4 is allowed and -5
    // throws IllegalArgumentException. Positive deltas pass unchecked.
    if (decrementCountOnOlderDateBy.signum() < 0) {
      if (decrementCountOnOlderDateBy.abs().compareTo(todaysCount) > 0) { // subtracting more than todays count
        throw new IllegalArgumentException("Cannot subtract " + decrementCountOnOlderDateBy.abs() + " from existing count stored on " + entryDateStr +
                ".\nExisting count stored on " + entryDateStr + " is " + todaysCount +
                ". You can subtract a value less than or equal to " + todaysCount + ".");
      }
    }
    // The current date is formatted with AppUtils.formatDate, so it matches the day form compared
    // inside incrementCountersForManualEntry.
    CounterV2 counterV2 = incrementCountersForManualEntry(id, decrementCountOnOlderDateBy, entryDateStr, AppUtils.formatDate(currentDate));
    // The history row for the entry date gets count "0", the new lifetime, and the delta itself,
    // not a new day total, as its daily count value.
    int rowsUpdated = counterHistoryDao.upsertHistory(new CounterHistoryV2(1L, id,
            counterV2.getName(), entryDateStr, "0", counterV2.getLifetimeCount(),
            decrementCountOnOlderDateBy.toString(), counterV2.getCycleLength(), counterV2.getThemeColor(), counterV2.getTotalTimeSpent()));
    // -1 from upsertHistory is treated as failure. The counter row updated just above is not
    // rolled back.
    if (rowsUpdated == -1) {
      throw new RuntimeException("Exception occurred while logging past data.");
    }
    return counterV2;
  }

  /**
   * Each flag zeroes one field on its own; fields whose flag is false are written back with their
   * current values. dateUpdated and history are untouched, and an unknown id changes nothing.
   */
  public void resetCounterCount(long counterId, boolean resetCount, boolean resetLifetimeCount, boolean resetDailyCount) {
    try {
      String count, lifetimeCount, todaysCount;
      Cursor cursor = database.query("table_counter", null,
              "id=" + counterId, null, null, null, null);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          count = cursor.getString(2);
          lifetimeCount = cursor.getString(3);
          todaysCount = cursor.getString(4);
          cursor.close();

          if (resetCount) {
            count = "0";
          }
          if (resetLifetimeCount) {
            lifetimeCount = "0";
          }
          if (resetDailyCount) {
            todaysCount = "0";
          }

          ContentValues contentValues = new ContentValues();
          contentValues.put("count", count);
          contentValues.put("lifetimeCount", lifetimeCount);
          contentValues.put("todaysCount", todaysCount);
          Log.v(TAG, "resetCounterCount: count = " + count + " lifetimeCount = " + lifetimeCount + " todaysCount = " + todaysCount);
          database.update("table_counter", contentValues, "id=" + counterId, null);
        }
      }
    } catch (Exception e) {
      Log.w(TAG, "resetCounterCount: exception " + e);
    }
  }

  /**
   * Overwrites name, both haptic flags, cycleLength and themeColor. The name is stored as given,
   * with no trimming. Returns the number of rows affected, or -1 on exception.
   */
  public int setSettings(long counterId, int selectedFeedback, int selectedSpecialFeedback, String cycleLength, String selectedThemeColor, String name) {
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("name", name);
      contentValues.put("isRegularHapticFeedbackEnabled", selectedFeedback);
      contentValues.put("isSpecialHapticFeedbackEnabled", selectedSpecialFeedback);
      contentValues.put("cycleLength", cycleLength);
      contentValues.put("themeColor", selectedThemeColor);

      int rowsEffected = database.update("table_counter", contentValues, "id=" + counterId, null);
      CounterHistoryDao counterHistoryDao = new CounterHistoryDao(context);
      // The row is re-read after the update, so the history receives the new name. This runs even
      // when no row was updated, in which case getCounter yields null.
      counterHistoryDao.updateCounterName(getCounter(counterId));
      Log.i(TAG, "setSettings: success. number of rows updated = " + rowsEffected);
      return rowsEffected;
    } catch (Exception e) {
      Log.w(TAG, "setSettings: exception " + e);
    }
    return -1;
  }

  /**
   * Moves a counter's row onto dateToUpdateTo, archiving the stored day first when the day
   * changes. Nothing is returned; exceptions are logged and swallowed.
   */
  public void updateDate(long counterId, Date dateToUpdateTo) {
    try {
      Cursor cursor = database.query("table_counter", null,
              "id=" + counterId, null, null, null, null);
      DateFormat sdtf = new SimpleDateFormat(context.getString(R.string.database_date_format_to_display));
      DateFormat sdf = new SimpleDateFormat(context.getString(R.string.database_date_format_for_db));
      // The day-only form is used for comparison; the full form is what gets stored.
      String todaysDate = sdtf.format(dateToUpdateTo);
      String todaysDateWithYear = sdf.format(dateToUpdateTo);
      if (cursor != null && cursor.getCount() > 0) {
        while (cursor.moveToNext()) {
          String storedDate = cursor.getString(5);
          Log.v(TAG, "updateDate: existingDate: " + storedDate);
          try {
            Date date = sdf.parse(storedDate);
            storedDate = sdtf.format(date);
            Log.v(TAG, "updateDate: sdtf to sdf existingDate: " + storedDate);
          } catch (Exception e) {
          }
          // On the same day only the timestamp is refreshed and the counts stay as they are.
          if (storedDate.equals(todaysDate)) { // if storedDate in database equals date being updated to
            ContentValues contentValues = new ContentValues();
            contentValues.put("dateUpdated", todaysDateWithYear);
            database.update("table_counter", contentValues, "id=" + counterId, null);
          } else {
            // On a different day the row's current values are archived under the stored day before
            // the daily count is replaced.
            CounterHistoryDao counterHistoryDao = new CounterHistoryDao(context);
            CounterHistoryV2 counterHistoryV2 = new CounterHistoryV2(0, cursor.getLong(0), cursor.getString(1), storedDate, cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(6), cursor.getString(9), cursor.getString(10));
            counterHistoryDao.insertHistory(counterHistoryV2);

            // If history already has an entry for the target day, its daily count is restored;
            // otherwise the count is 0. Example: stored yesterday with 7, history holds 5 for the
            // target day, so todaysCount becomes 5.
            List<CounterHistoryV2> historyList = counterHistoryDao.getCounterHistoryOnDate(counterId, dateToUpdateTo);
            String todaysCount = "0";
            if (historyList.size() > 0) {
              todaysCount = historyList.get(0).getTodaysCount();
              Log.i(TAG, "updateDate: set todaysDate to existing date available: " + todaysCount);
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("dateUpdated", todaysDateWithYear);
            contentValues.put("todaysCount", todaysCount);
            database.update("table_counter", contentValues, "id=" + counterId, null);
          }
        }
        cursor.close();
      }
    } catch (Exception e) {
      Log.w(TAG, "updateDate: exception " + e);
    }
  }

  /**
   * Calls updateDate for each counter in the unsorted query order. Each call queries and updates
   * on its own, with no enclosing transaction.
   */
  public void updateAllCountersDate(Date todaysDate) {
    List<CounterV2> counterV2s = getAllCounters(0);
    // Iterates over a copy of the returned list.
    ArrayList<CounterV2> counters = new ArrayList<>(counterV2s);
    for (CounterV2 counterV2 : counters) {
      Log.i(TAG, "updateAllCountersDate: updating date for counterV2 id " + counterV2.getId());
      updateDate(counterV2.getId(), todaysDate);
    }
  }

  /**
   * Writes every editable column from the given object, keyed on its id. Counts and dateUpdated
   * are taken as given, and no history entry is made. Returns rows affected (0 for an unknown id)
   * or -1 on exception.
   */
  public int updateCounter(CounterV2 counterV2) {
    try {
      ContentValues contentValues = new ContentValues();
      contentValues.put("name", counterV2.getName().trim());
      contentValues.put("count", counterV2.getCount());
      contentValues.put("lifetimeCount", counterV2.getLifetimeCount());
      contentValues.put("todaysCount", counterV2.getTodaysCount());
      contentValues.put("dateUpdated", counterV2.getDateUpdated());
      contentValues.put("cycleLength", counterV2.getCycleLength());
      contentValues.put("isRegularHapticFeedbackEnabled", counterV2.getIsRegularHapticFeedbackEnabled());
      contentValues.put("isSpecialHapticFeedbackEnabled", counterV2.getIsSpecialHapticFeedbackEnabled());
      contentValues.put("themeColor", counterV2.getThemeColor());

      int rowsEffected = database.update("table_counter", contentValues, "id=" + counterV2.getId(), null);
      Log.i(TAG, "updateCounter: updated counter. rows affected = " + rowsEffected);
      CounterHistoryDao counterHistoryDao = new CounterHistoryDao(context);
      // History names are synced from the passed object, not from a re-read of the row.
      counterHistoryDao.updateCounterName(counterV2);
      return rowsEffected;
    } catch (Exception e) {
      Log.w(TAG, "updateCounter: exception " + e);
    }
    return -1;
  }
}
