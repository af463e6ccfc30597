/*
 * Keeps the counter database open through a single lazily created instance and moves its contents
 * to and from encrypted backup files. A backup is a stream of SealedObjects: one BackupVersion,
 * then every counter, then every history entry, each sealed with a Blowfish key that is rebuilt
 * the same way in all three static methods. Restoring first runs validateBackup on its own stream,
 * which checks that order, then reopens the URI, clears both tables and inserts each decrypted
 * object until the end of the stream. Format version 1 objects are mapped to the version 2 classes
 * on the way in.
 */
package just.nnkhire.justcounter.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class BackupManager {

    private static final String logTag = BackupManager.class.getSimpleName();
    private static final String DATABASE_NAME = "JustCounter.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each bump needs
     * a matching branch there.
     */
    private static final int DATABASE_VERSION = 2;
    private static BackupManager instance;
    /**
     * Opened writable once in the constructor and shared by every caller of getDatabase.
     */
    private final SQLiteDatabase database;

    private BackupManager(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        database = databaseHelper.getWritableDatabase();
    }

    /**
     * Creates the instance on the first call only, using that call's Context; later calls get the
     * same object whatever Context they pass.
     */
    public static BackupManager getInstance(Context context) {
        if (instance == null) {
            instance = new BackupManager(context);
        }
        return instance;
    }

    /**
     * Owns the schema: onCreate builds both tables at the current version, and onUpgrade brings
     * older databases to the same set of columns.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Counts, dates and cycle lengths are stored as TEXT, and because name is UNIQUE NOT
            // NULL, SQLite rejects a second counter with the same name.
            String createCounterTable = "CREATE TABLE table_counter(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT UNIQUE NOT NULL, " +
                    "count TEXT, " +
                    "lifetimeCount TEXT, " +
                    "todaysCount TEXT, " +
                    "dateUpdated TEXT, " +
                    "cycleLength TEXT, " +
                    "isRegularHapticFeedbackEnabled INTEGER, " +
                    "isSpecialHapticFeedbackEnabled INTEGER, " +
                    "themeColor TEXT DEFAULT 'Default', " +
                    "totalTimeSpent TEXT DEFAULT '00:00:00'" +
                    ");";
            db.execSQL(createCounterTable);

            // History rows refer to their counter both by counterId and by a copied counterName,
            // which restoreBackup refreshes after inserting counters.
            String createCounterHistoryTable = "CREATE TABLE table_counter_history(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "counterId INTEGER, " +
                    "counterName TEXT, " +
                    "date TEXT, " +
                    "count TEXT, " +
                    "lifetimeCount TEXT, " +
                    "todaysCount TEXT, " +
                    "cycleLength TEXT DEFAULT '100', " +
                    "themeColor TEXT DEFAULT 'Default', " +
                    "timeSpent TEXT DEFAULT '00:00:00'" +
                    ");";
            db.execSQL(createCounterHistoryTable);
            Log.i(logTag, "onCreate: Tables created for DB_VERSION " + DATABASE_VERSION + ".");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Adds the five columns introduced in version 2 with the same defaults onCreate uses,
            // so an upgraded database matches a fresh one; going from version 1 to 2 runs all five
            // ALTERs once.
            if (oldVersion < 2) {
                Log.i(logTag, "onUpgrade: oldVersion: " + oldVersion + ", newVersion: " + newVersion);
                Log.i(logTag, "onUpgrade: Altering tables...");
                db.execSQL("ALTER TABLE table_counter ADD COLUMN themeColor TEXT DEFAULT 'Default';");
                db.execSQL("ALTER TABLE table_counter ADD COLUMN totalTimeSpent TEXT DEFAULT '00:00:00';");
                db.execSQL("ALTER TABLE table_counter_history ADD COLUMN cycleLength TEXT DEFAULT '100';");
                db.execSQL("ALTER TABLE table_counter_history ADD COLUMN themeColor TEXT DEFAULT 'Default';");
                db.execSQL("ALTER TABLE table_counter_history ADD COLUMN timeSpent TEXT DEFAULT '00:00:00';");
                Log.i(logTag, "onUpgrade: Tables altered.");
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Returns 0 once every object has been written and 1 on any exception, which is logged rather
     * than thrown.
     */
    public static int writeBackup(Context context, FileOutputStream fos) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Generate secretKey
            String secretKeyString = String.format("%s%s", "BACKUP_", "KEY_PLACEHOLDER");
            SecretKey secretKey = new SecretKeySpec(secretKeyString.getBytes(StandardCharsets.UTF_8), "Blowfish");

            // Write objects
            Cipher encryptCipher = Cipher.getInstance("Blowfish");
            // One cipher instance seals every object; each SealedObject encrypts its content when
            // it is constructed, so the same cipher serves each object in turn.
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Version 2 is always written, so restoreBackup takes the CounterV2 branch for files
            // produced here.
            BackupVersion backupVersion = new BackupVersion(2);
            oos.writeObject(new SealedObject(backupVersion, encryptCipher));

            // Counters must go before history entries because validateBackup rejects a counter
            // that follows any history entry.
            List<CounterV2> counterList = new CounterDao(context).getAllCounters(0);
            for (CounterV2 counter : counterList) {
                oos.writeObject(new SealedObject(counter, encryptCipher));
            }

            List<CounterHistoryV2> historyList = new CounterHistoryDao(context).getAllHistory();
            for (CounterHistoryV2 history : historyList) {
                oos.writeObject(new SealedObject(history, encryptCipher));
            }

            // Closing the ObjectOutputStream also closes the FileOutputStream passed in.
            oos.close();
            Log.i(logTag, "createAndWriteBackupDataToFile: Backup successful.");
            return 0;
        } catch (Exception e) {
            Log.w(logTag, "createAndWriteBackupDataToFile: Exception " + e);
        }
        return 1;
    }

    /**
     * Returns -1 if validation fails, the number of counters inserted on success, and -2 for any
     * later failure. History rows are not counted, so 3 counters and 10 history entries return 3,
     * and a backup with no counters returns 0.
     */
    public static int restoreBackup(Context context, Uri uri) {
        try {
            // Validation reads through its own stream, so the URI is opened a second time below
            // for the actual restore.
            int validation = validateBackup(context.getContentResolver().openInputStream(uri));
            if (validation != 0) {
                return -1;
            }

            // Generate secretKey
            String secretKeyString = String.format("%s%s", "BACKUP_", "KEY_PLACEHOLDER");
            SecretKey secretKey = new SecretKeySpec(secretKeyString.getBytes(StandardCharsets.UTF_8), "Blowfish");
            Cipher decryptCipher = Cipher.getInstance("Blowfish");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);

            boolean restoreFinished = false;
            int rowsAffected = 0;
            CounterDao counterDao = new CounterDao(context);
            CounterHistoryDao counterHistoryDao = new CounterHistoryDao(context);
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            ObjectInputStream ois = new BackupObjectInputStream(inputStream);

            // Both tables are emptied before the first object is read, so a restore replaces the
            // existing data instead of merging with it.
            counterDao.deleteAllCounters();
            counterHistoryDao.deleteAll();

            try {
                // The first object must decrypt to a BackupVersion, which validateBackup has
                // already checked; its number selects the branch below, and any value other than 1
                // is read as the version 2 format.
                BackupVersion version = (BackupVersion) ((SealedObject) ois.readObject()).getObject(decryptCipher);
                Log.i(logTag, "restoreBackupFromFile: Backup Version = " + version.getVersion());

                // NOTE: Version 1 Data Format: 1 BackupVersion, CounterV1[], then CounterHistoryV1[]
                if (version.getVersion() == 1) {
                    Object o;
                    // Objects of neither expected class are skipped without an error; the loop
                    // normally ends when readObject throws EOFException.
                    while ((o = ((SealedObject) ois.readObject()).getObject(decryptCipher)) != null) {
                        if (o instanceof Counter) {
                            counterDao.insertNewCounter(CounterMapper.toCounterV2((Counter) o));
                            rowsAffected++;
                            Log.i(logTag, "restoreBackupFromFile: Found counter V1.");
                        } else if (o instanceof CounterHistory) {
                            counterHistoryDao.insertHistory(CounterMapper.toHistoryV2((CounterHistory) o));
                            Log.i(logTag, "restoreBackupFromFile: Found counter history V1.");
                        }
                    }

                }
                // NOTE: Version 2 Data Format: 1 BackupVersion, CounterV2[], then CounterHistoryV2[]
                else {
                    Object o;
                    while ((o = ((SealedObject) ois.readObject()).getObject(decryptCipher)) != null) {
                        if (o instanceof CounterV2) {
                            counterDao.insertNewCounter((CounterV2) o);
                            rowsAffected++;
                            Log.i(logTag, "restoreBackupFromFile: Found counter V2.");
                        } else if (o instanceof CounterHistoryV2) {
                            counterHistoryDao.insertHistory((CounterHistoryV2) o);
                            Log.i(logTag, "restoreBackupFromFile: Found counter history V2.");
                        }
                    }

                }
            } catch (EOFException eofException) {
                // Reaching the end of the stream marks a complete restore
                Log.i(logTag, "restoreBackupFromFile: Restore successful.");
                // Both streams are closed before the follow-up queries, and the name update below
                // runs only on this end-of-stream path.
                ois.close();
                inputStream.close();

                // Update names in the restored counter history table
                List<CounterV2> allRestoredCounters = counterDao.getAllCounters(0);
                // Each restored counter rewrites counterName on its history rows, so the copied
                // names match the counters table.
                for (CounterV2 counter : allRestoredCounters) {
                    Log.i(logTag, "Updating history for counter " + counter.getId());
                    counterHistoryDao.updateCounterName(counter);
                }
                restoreFinished = true;
            } catch (Exception e) {
                // Closes both streams and rethrows, so the outer handler logs the error and
                // returns -2.
                ois.close();
                inputStream.close();
                throw e;
            }

            // Only the end-of-stream path sets restoreFinished.
            if (restoreFinished) {
                return rowsAffected;
            }
            // A null object ended the data before the end of the stream
            return -2;
        } catch (Exception e) {
            Log.w(logTag, "restoreBackupFromFile: Exception " + e);
        }
        return -2;
    }

    /**
     * Returns 0 for a readable file in the expected order and 1 for any read, decrypt, type or
     * order error. It returns -1 when the stream has a serialization header but ends before the
     * first object.
     */
    public static int validateBackup(InputStream inputStream) {
        boolean hasBackupVersion = false;
        ObjectInputStream ois;
        Cipher decryptCipher;

        try {
            // The constructor reads the serialization header, so an empty or non-serialized stream
            // fails here and the method returns 1.
            ois = new BackupObjectInputStream(inputStream);
            // Generate secretKey
            String secretKeyString = String.format("%s%s", "BACKUP_", "KEY_PLACEHOLDER");
            SecretKey secretKey = new SecretKeySpec(secretKeyString.getBytes(StandardCharsets.UTF_8), "Blowfish");
            decryptCipher = Cipher.getInstance("Blowfish");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
        } catch (Exception e) {
            Log.w(logTag, "validateBackupFile: Exception " + e);
            try {
                inputStream.close();
            } catch (Exception closeException) {
                Log.w(logTag, "validateBackupFile: Exception " + closeException);
            }
            return 1;
        }

        try {
            // Validate backup version index
            Object o = ((SealedObject) ois.readObject()).getObject(decryptCipher);
            // A wrong key or corrupt data makes getObject throw, and the general catch turns that
            // into 1.
            if (o instanceof BackupVersion) {
                hasBackupVersion = true;
                Log.i(logTag, "validateBackupFile: Backup version found = " + ((BackupVersion) o).getVersion());
            } else {
                throw new Exception("Backup version not found in the backup file");
            }

            // Validate backup data objects
            // NOTE: Version 1 Data Format: 1 BackupVersion, CounterV1[], then CounterHistoryV1[]
            if (((BackupVersion) o).getVersion() == 1) {
                // The flag flips at the first history entry; after that a counter is an order
                // error and any other class is invalid data. Counter, Counter, CounterHistory
                // passes, Counter, CounterHistory, Counter fails, and a file holding only history
                // entries also passes.
                boolean endOfCounters = false;
                while ((o = ((SealedObject) ois.readObject()).getObject(decryptCipher)) != null) {
                    if (!endOfCounters) {
                        if (o instanceof Counter) {
                            continue;
                        }
                        if (o instanceof CounterHistory) {
                            endOfCounters = true;
                        } else {
                            throw new Exception("Invalid data");
                        }
                    } else {
                        if (o instanceof Counter) {
                            throw new Exception("Error in object order");
                        }
                        if (!(o instanceof CounterHistory)) {
                            throw new Exception("Invalid data");
                        }
                    }

                }
            }
            // NOTE: Version 2 Data Format: 1 BackupVersion, CounterV2[], then CounterHistoryV2[]
            else {
                // Same ordering check as for version 1, applied to CounterV2 and CounterHistoryV2.
                boolean endOfCounters = false;
                while ((o = ((SealedObject) ois.readObject()).getObject(decryptCipher)) != null) {
                    if (!endOfCounters) {
                        if (o instanceof CounterV2) {
                            continue;
                        }
                        if (o instanceof CounterHistoryV2) {
                            endOfCounters = true;
                        } else {
                            throw new Exception("Invalid data");
                        }
                    } else {
                        if (o instanceof CounterV2) {
                            throw new Exception("Error in object order");
                        }
                        if (!(o instanceof CounterHistoryV2)) {
                            throw new Exception("Invalid data");
                        }
                    }

                }
            }
            // A null object ended the data before the end of the stream
            return 1;
        } catch (EOFException eofException) {
            // Reaching the end of the stream is the normal finish; hasBackupVersion then decides
            // between 0 and -1.
            try {
                Log.i(logTag, "validateBackupFile: Backup file reading finished");
                ois.close();
                inputStream.close();
            } catch (Exception e) {
                Log.w(logTag, "validateBackupFile: Exception " + e);
                return 1;
            }
        } catch (Exception e) {
            try {
                // If closing fails, the method returns 1 before the original exception is logged.
                ois.close();
                inputStream.close();
            } catch (Exception closeException) {
                Log.w(logTag, "validateBackupFile: Exception " + closeException);
                return 1;
            }
            Log.w(logTag, "validateBackupFile: Exception " + e);
            return 1;
        }

        if (!hasBackupVersion) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * A backup file holds only sealed objects, so any other class in it is refused before it is
     * deserialized.
     */
    private static class BackupObjectInputStream extends ObjectInputStream {

        BackupObjectInputStream(InputStream inputStream) throws IOException {
            super(inputStream);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // A SealedObject's own fields are byte arrays and strings
            if (!desc.getName().equals(SealedObject.class.getName()) && !desc.getName().equals("[B")) {
                throw new InvalidClassException(desc.getName(), "Not allowed in a backup file");
            }
            return super.resolveClass(desc);
        }
    }
}
