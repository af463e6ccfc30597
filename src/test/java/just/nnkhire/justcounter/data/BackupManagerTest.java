/*
 * Tests BackupManager's backup format and restore. backupOf builds a file as a stream of
 * SealedObjects encrypted with Blowfish, starting with a BackupVersion. Its key must match the one
 * BackupManager decrypts with, or the valid cases could not return 0. validateBackup returns 0 for
 * a well-ordered file and 1 otherwise. restoreBackup returns -1 for an unreadable file and leaves
 * data as it was. It returns 1 after a restore that replaces the stored counters, mapping version
 * 1 Counter and CounterHistory objects to V2 through CounterMapper. The last test writes a real
 * backup and restores it after both tables are cleared.
 */
package just.nnkhire.justcounter.data;

import android.net.Uri;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

import just.nnkhire.justcounter.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BackupManagerTest extends AppTest {

    /**
     * Version 1 fixtures for counter id 4 with cycle length 27, shared by the validation and
     * restore tests.
     */
    private static final Counter V1_COUNTER = new Counter(4, "Old", "3", "30", "3", "2024-01-01 10:00:00", "27", 1, 0);
    private static final CounterHistory V1_HISTORY = new CounterHistory(1, 4, "Old", "2023-12-31", "8", "27", "8");

    /** A backup file as BackupManager writes it: sealed objects, version first. */
    private static byte[] backupOf(Serializable... objects) throws Exception {
        Cipher cipher = Cipher.getInstance("Blowfish");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("BACKUP_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "Blowfish"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Each object is sealed on its own with the same cipher and written in argument order,
            // so the argument order is the order in the file.
            for (Serializable object : objects) out.writeObject(new SealedObject(object, cipher));
        }
        return bytes.toByteArray();
    }

    private static int validate(Serializable... objects) throws Exception {
        return BackupManager.validateBackup(new ByteArrayInputStream(backupOf(objects)));
    }

    private Uri file(byte[] bytes) throws Exception {
        File file = File.createTempFile("backup", null);
        Files.write(file.toPath(), bytes);
        return Uri.fromFile(file);
    }

    @Test
    public void validationWantsTheVersionThenCountersThenHistory() throws Exception {
        CounterV2 counter = CounterMapper.toCounterV2(V1_COUNTER);
        CounterHistoryV2 history = CounterMapper.toHistoryV2(V1_HISTORY);
        // Valid files put the version first, then counters, then history. Version 1 takes V1
        // types, version 2 takes V2 types, and several counters may follow one another. History
        // before a counter, a type from the wrong version, a missing version, or plain text all
        // give 1.
        assertEquals(0, validate(new BackupVersion(1), V1_COUNTER, V1_HISTORY));
        assertEquals(0, validate(new BackupVersion(2), counter, counter, history));
        assertEquals(1, validate(new BackupVersion(1), V1_HISTORY, V1_COUNTER));
        assertEquals(1, validate(new BackupVersion(2), history, counter));
        assertEquals(1, validate(new BackupVersion(1), counter));
        assertEquals(1, validate(new BackupVersion(2), V1_COUNTER));
        assertEquals(1, validate(counter, history));
        assertEquals(1, BackupManager.validateBackup(new ByteArrayInputStream("not a backup".getBytes(StandardCharsets.UTF_8))));

        // Only sealed objects are read: another class in the file is refused before it is built
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Writes an unsealed object to check that the reader refuses any other class before
            // building it. Unsealed.read staying false shows its readObject never ran.
            out.writeObject(new Unsealed());
        }
        assertEquals(1, BackupManager.validateBackup(new ByteArrayInputStream(bytes.toByteArray())));
        assertFalse(Unsealed.read);
    }

    /** Notes when it is deserialized. */
    private static class Unsealed implements Serializable {
        /**
         * Static, so the flag set inside a newly deserialised instance would be visible to the
         * test.
         */
        static boolean read;

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            read = true;
        }
    }

    @Test
    public void invalidFileIsRefusedAndLeavesTheDataAlone() throws Exception {
        addCounter("Beads", "5", "5", "5", "2024-01-01 10:00:00", "108");
        // The refused restore returns -1, and the one existing counter is still the only one.
        assertEquals(-1, BackupManager.restoreBackup(context, file("not a backup".getBytes(StandardCharsets.UTF_8))));
        assertEquals(1, new CounterDao(context).getNoOfCounters());
    }

    @Test
    public void versionOneBackupIsRestoredThroughTheMapper() throws Exception {
        addCounter("Beads", "5", "5", "5", "2024-01-01 10:00:00", "108");
        // Restore replaces the existing "Beads" counter, leaving only counter 4. Its cycle length
        // 27 and special haptic flag 0 come from the V1 counter through the mapper.
        assertEquals(1, BackupManager.restoreBackup(context, file(backupOf(new BackupVersion(1), V1_COUNTER, V1_HISTORY))));
        CounterDao counters = new CounterDao(context);
        assertEquals(1, counters.getNoOfCounters());
        CounterV2 restored = counters.getCounter(4);
        assertEquals("Old", restored.getName());
        assertEquals("27", restored.getCycleLength());
        assertEquals(0, restored.getIsSpecialHapticFeedbackEnabled());
        // History takes the counter's cycle length once restored.
        assertEquals("27", new CounterHistoryDao(context).getCounterHistory(4).get(0).getCycleLength());
    }

    @Test
    public void writtenBackupRestoresCountersAndHistory() throws Exception {
        long id = addCounter("Beads", "5", "12", "5", "2024-01-01 10:00:00", "108");
        new CounterHistoryDao(context).insertHistory(new CounterHistoryV2(0, id, "Beads", "2023-12-31", "7", "7", "7", "108", "Default", "00:00:00"));
        File backup = File.createTempFile("backup", null);
        // writeBackup returns 0 on success. Both tables are then emptied so the restore alone must
        // bring the rows back.
        assertEquals(0, BackupManager.writeBackup(context, new FileOutputStream(backup)));

        new CounterDao(context).deleteAllCounters();
        new CounterHistoryDao(context).deleteAll();
        assertEquals(1, BackupManager.restoreBackup(context, Uri.fromFile(backup)));
        assertEquals("12", new CounterDao(context).getCounter(id).getLifetimeCount());
        assertEquals("7", new CounterHistoryDao(context).getCounterHistory(id).get(0).getTodaysCount());
    }
}
