package just.nnkhire.justcounter;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import drive.DriveStandInServer;
import just.nnkhire.justcounter.data.BackupGoogleDriveHelper;
import just.nnkhire.justcounter.data.BackupManager;
import just.nnkhire.justcounter.data.CounterDao;
import util.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class BackupRestoreActivityTest extends AppTest {

    private DriveStandInServer drive;

    @Before
    public void startDrive() throws Exception {
        drive = new DriveStandInServer();
        // The property is set before any screen opens. stopDrive clears it, so later tests never
        // see the URL of a closed server.
        System.setProperty("justcounter.drive.rootUrl", drive.rootUrl());
    }

    @After
    public void stopDrive() {
        System.clearProperty("justcounter.drive.rootUrl");
        drive.close();
    }

    private BackupRestoreActivity open() {
        // setup runs the activity through create, start and resume, so its views exist and its
        // listeners are set.
        return Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
    }

    /** A document provider that notes when the descriptor it handed out is closed. */
    public static class Documents extends ContentProvider {
        /**
         * Static because Robolectric builds the provider instance itself. Every uri opens this one
         * file.
         */
        static File document;
        /**
         * Set by the close listener passed to ParcelFileDescriptor.open.
         */
        static boolean closed;

        @Override public boolean onCreate() { return true; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            try {
                // The close listener is posted to the main looper. The flag therefore changes only
                // after that looper runs, which waitFor does while it polls.
                return ParcelFileDescriptor.open(document, ParcelFileDescriptor.parseMode(mode),
                        new Handler(Looper.getMainLooper()), e -> closed = true);
            } catch (IOException e) {
                // openFile may only throw FileNotFoundException, so an IO error is rethrown as
                // one, keeping its message.
                throw new FileNotFoundException(e.getMessage());
            }
        }
        /**
         * The remaining provider methods are never reached by these tests and return empty values.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void localBackupIsRefusedWithoutCounters() {
        BackupRestoreActivity activity = open();
        // With no counters saved, the click only shows a toast and starts no document picker.
        activity.findViewById(R.id.bLocalBackupDataStorage).performClick();
        idle();
        assertEquals("The app does not have any counters saved, cannot create backup.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStartedActivity());
    }

    @Test
    public void localBackupWritesAValidFileToTheChosenDocument() throws Exception {
        addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        ActivityController<BackupRestoreActivity> screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup();
        BackupRestoreActivity activity = screen.get();
        // A fresh database has no backup recorded, so the label reads "Never".
        assertEquals("Last Successful Backup: Never", text(activity, R.id.tvlocalBrLastBackupDate));
        activity.findViewById(R.id.bLocalBackupDataStorage).performClick();
        // The click starts the create-document picker for a result. The test answers that request
        // itself below.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).startsWith("Just Counter Backup "));

        Documents.document = File.createTempFile("backup", ".jcbackup");
        Documents.closed = false;
        // Registers Documents under the authority used in the result uri below, so opening that
        // uri reaches openFile.
        Robolectric.setupContentProvider(Documents.class, "just.test.documents");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://just.test.documents/backup")));
        // The backup runs off the main thread. The date label no longer ending in "Never" marks
        // the backup as finished.
        waitFor(() -> !text(activity, R.id.tvlocalBrLastBackupDate).endsWith("Never"));
        assertTrue("the document's descriptor is closed", Documents.closed);
        // A return value of 0 from validateBackup is what this test accepts as a valid backup
        // file.
        assertEquals(0, BackupManager.validateBackup(new FileInputStream(Documents.document)));

        // Leaving the screen hands back its network callback
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Exactly one network callback is registered while the screen is open, and none remain
        // after destroy.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        screen.pause().stop().destroy();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void restoresOfferThePaidApp() {
        BackupRestoreActivity activity = open();
        activity.findViewById(R.id.bLocalRestoreDataStorage).performClick();
        idle();
        assertEquals("You need Just Counter Pro to restore backups", dialogTitle(latestDialog()));
        // The Drive restore button shows the same Pro dialog as the local one.
        activity.findViewById(R.id.bgDriveRestoreData).performClick();
        idle();
        assertEquals("You need Just Counter Pro to restore backups", dialogTitle(latestDialog()));
    }

    @Test
    public void cloudBackupAsksForAnAccountThenUploadsToTheChosenOne() throws Exception {
        addCounter("Beads", "5", "5", "5", AppUtils.formatDateTime(new Date()), "108");
        BackupRestoreActivity activity = open();
        activity.findViewById(R.id.bgDriveBackupData).performClick();
        // Without a chosen account, a Drive backup only shows this toast asking for one.
        waitFor(() -> "Please select your Google Account to use Google Drive.".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.bSelectGoogleAccount).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result carries an account name and type, the way AccountManager's picker returns
        // them.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "sam@example.org")
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        idle();
        assertEquals("sam@example.org", text(activity, R.id.tvAccount));
        // Once an account is chosen, the select button's label becomes "Change".
        assertEquals("Change", text(activity, R.id.bSelectGoogleAccount));

        activity.findViewById(R.id.bgDriveBackupData).performClick();
        waitFor(() -> "Backup saved to Google Drive successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals("Last Successful Backup: Never", text(activity, R.id.tvgDriveBrLastBackupDate));
        assertEquals(1, drive.storedContents().size());
        byte[] first = drive.storedContents().get(0);
        assertEquals(0, BackupManager.validateBackup(new java.io.ByteArrayInputStream(first)));

        // Adding one count makes the next backup's bytes differ. The following checks then show
        // the stored file was replaced: still one file, with new content.
        new CounterDao(context).incrementCount(1, java.math.BigInteger.ONE, new Date());
        ShadowToast.reset();
        activity.findViewById(R.id.bgDriveBackupData).performClick();
        waitFor(() -> "Backup saved to Google Drive successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, drive.storedContents().size());
        assertTrue(!Arrays.equals(first, drive.storedContents().get(0)));
    }

    @Test
    public void downloadBringsTheUploadedBackupBackAndRestoreReadsIt() throws Exception {
        // Authorizes an explicit account with the Drive scopes. getResult reads the task's result
        // without waiting.
        AuthorizationResult account = Identity.getAuthorizationClient(context).authorize(
                AuthorizationRequest.builder().setAccount(new android.accounts.Account("sam@example.org", "com.google"))
                        .setRequestedScopes(BackupGoogleDriveHelper.DRIVE_SCOPES).build()).getResult();
        File download = File.createTempFile("download", null);
        try {
            // On an empty drive, downloadBackup throws a RuntimeException with the message checked
            // below.
            BackupGoogleDriveHelper.downloadBackup(account, download, context);
            fail("an empty drive has no backup");
        } catch (RuntimeException expected) {
            assertEquals("No backup files found on Google Drive.", expected.getMessage());
        }

        addCounter("Beads", "5", "12", "5", AppUtils.formatDateTime(new Date()), "108");
        File backup = File.createTempFile("backup", null);
        // writeBackup returning 0 is taken here as a successful write.
        assertEquals(0, BackupManager.writeBackup(context, new java.io.FileOutputStream(backup)));
        BackupGoogleDriveHelper.uploadBackup(account, backup, context);
        BackupGoogleDriveHelper.downloadBackup(account, download, context);
        // The downloaded file must match the uploaded one byte for byte.
        assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(download.toPath()));

        new CounterDao(context).deleteAllCounters();
        // After all counters are deleted, restore returns 1. The lifetime count of 12, held only
        // in the backup, comes back.
        assertEquals(1, BackupManager.restoreBackup(context, Uri.fromFile(download)));
        assertEquals("12", new CounterDao(context).getCounter(1).getLifetimeCount());
    }
}
