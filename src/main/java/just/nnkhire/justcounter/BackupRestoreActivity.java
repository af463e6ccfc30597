/*
 * Backs up and restores the app's counters, either to a file the user picks through the system
 * document picker or to Google Drive. For local work, the document pickers return under request
 * codes 101 and 102, and onActivityResult hands the chosen URI to a worker thread that calls
 * BackupManager. Drive work needs an AuthorizationResult from authorizeAccount, obtained directly
 * or after a consent screen that returns under request code 200. Worker threads report back
 * through mainHandler via postMessage, postHideStatus and postBackupFailed. A default-network
 * callback retries authorization when connectivity returns.
 */
package just.nnkhire.justcounter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.identity.AuthorizationRequest;
import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;

import just.nnkhire.justcounter.data.BackupGoogleDriveHelper;
import just.nnkhire.justcounter.data.BackupManager;
import just.nnkhire.justcounter.data.CounterDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BackupRestoreActivity extends AppCompatActivity {
    /**
     * Bound to the main looper so that the backup and restore worker threads can show toasts and
     * change views by posting to it.
     */
    private Handler mainHandler;
    private TextView backupDateText, localStatusText, gDriveBackupDateText, gDriveStatusText, accountNameText;
    private Button accountButton;
    /**
     * The account whose authorization is in progress; onActivityResult reads its name for request
     * 200 to persist the choice once consent is granted.
     */
    private Account googleAccount;
    /**
     * Stays null until authorization succeeds; Drive backup and restore refuse to start while it
     * is null.
     */
    private AuthorizationResult authorizationResult;
    private ActivityResultLauncher accountChooserLauncher;
    /**
     * Kept in a field so onDestroy can unregister the same callback instance.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        Log.i("BackupRestoreActivity", "onActivityResult: execution started req code: " + reqCode + " resultCode: " + resultCode + " data non null: " + (data != null));

        // Request 200 is handled before the RESULT_OK check, so the returned intent is parsed
        // whatever the result code; any failure arrives as ApiException. Afterwards execution
        // still reaches the switch below, which has no case for 200.
        if(reqCode == 200){ // From AuthorizationResult
            try {
                Log.i("BackupRestoreActivity", "onActivityResult: Trying to get authorization result from Intent data.");
                authorizationResult = Identity.getAuthorizationClient(this).getAuthorizationResultFromIntent(data);
                Log.i("BackupRestoreActivity", "onActivityResult: Got authorization result in onActivityResult.");
                saveChosenAccount(googleAccount.name);
            } catch (ApiException e) {
                Log.e("BackupRestoreActivity", "onActivityResult: ApiException while getting authorization result from intent data: " + e.getStatusCode() + ": " + e.getStatus().getStatusMessage());
                // Only network errors become a visible status; other API failures are only logged.
                // The exact text "Internet error" is what onAvailable later checks before hiding
                // the status.
                if(e.getStatusCode() == ConnectionResult.NETWORK_ERROR) {
                    gDriveStatusText.setText("Internet error");
                    gDriveStatusText.setVisibility(View.VISIBLE);
                    Log.e("BackupRestoreActivity", "onActivityResult: Internet error found");
                }
            }
        }

        // A cancelled document picker, or one that returned no data, ends here without any
        // message.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch(reqCode) {
            case 101: // Create backup to local storage
                Toast.makeText(this, "Creating backup...", Toast.LENGTH_SHORT).show();
                // Backup writing is file I/O, so it runs on a new thread; results come back to the
                // UI through mainHandler.
                new Thread(() -> backupFromIntent(data)).start();
                break;
            case 102: // Restore from local storage
                new Thread(() -> restoreFromIntent(data)).start();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_restore);
        // Created before any post call below, since updateLocalBackupDate and postHideStatus
        // depend on it.
        mainHandler = new Handler(getApplicationContext().getMainLooper());

        backupDateText = findViewById(R.id.tvlocalBrLastBackupDate);
        localStatusText = findViewById(R.id.tvlocalBrStatus);
        gDriveBackupDateText = findViewById(R.id.tvgDriveBrLastBackupDate);
        gDriveStatusText = findViewById(R.id.tvgDriveBrStatus);

        Button bLocalBackupDataStorage = findViewById(R.id.bLocalBackupDataStorage);
        Button bLocalRestoreDataStorage = findViewById(R.id.bLocalRestoreDataStorage);

        bLocalBackupDataStorage.setOnClickListener(this::bLocalBackupClicked);
        bLocalRestoreDataStorage.setOnClickListener(this::bLocalRestoreClicked);

        // These only post work to the handler, so the date texts and hidden statuses take effect
        // after onCreate returns.
        updateLocalBackupDate(); // Show last backup date from SharedPref
        updateGDriveBackupDate();
        postHideStatus(false); // Hide status by default.
        postHideStatus(true);

        Button bGDriveBackup = findViewById(R.id.bgDriveBackupData);
        Button bGDriveRestore = findViewById(R.id.bgDriveRestoreData);

        bGDriveBackup.setOnClickListener(this::bGDriveBackupClicked);
        bGDriveRestore.setOnClickListener(this::bGDriveRestoreClicked);

        accountNameText = findViewById(R.id.tvAccount);
        // "Not selected" is both the default and the sentinel that every later check compares
        // against to mean no account has been chosen.
        String chosenAccountName = getPreferences(Context.MODE_PRIVATE).getString("chosenGoogleAccount", "Not selected");

        // Re-authorizes the saved account at startup and stores it in googleAccount, so a consent
        // return or a network retry has the account at hand.
        if(!"Not selected".equals(chosenAccountName))
            authorizeAccount(googleAccount = new Account(chosenAccountName, "com.google"));

        String buttonText;

        if("Not selected".equals(chosenAccountName)) {
            buttonText = "Select Google Account for backups";
        }
        else {
            buttonText = "Change";
        }

        accountNameText.setText(chosenAccountName);
        accountButton = findViewById(R.id.bSelectGoogleAccount);
        accountButton.setText(buttonText);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser is limited to Google-type accounts, and its result is routed to
                // checkChosenAccountResult.
                Intent accountIntent = AccountManager.newChooseAccountIntent(null, null,
                        new String[] { "com.google" }, null, null, null, null);
                accountChooserLauncher.launch(accountIntent);
            }
        });

        // Registered during onCreate because AndroidX requires launchers to be registered before
        // the activity starts. The click listener above only uses it when clicked, so assigning it
        // here is in time.
        accountChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> checkChosenAccountResult(result)
        );

        // getSupportActionBar returns null when the theme has no action bar; the broad catch keeps
        // that from crashing the screen.
        try {
            this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.mainscreen_actionbar_background));
        }  catch (Exception e) {
            Log.e("BackupRestoreActivity", "Exception while setting the actionbar background\n" + e);
        }

        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        // The callback is assigned to the field in the same expression so onDestroy can unregister
        // it.
        connectivityManager.registerDefaultNetworkCallback(networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            // network is available for use
            public void onAvailable(Network network) {
                // Clears the Drive status only if it still shows the network error text set in
                // onActivityResult; other statuses such as "Backup Failed" stay visible.
                Log.i("BackupRestoreActivity", "ConnectivityManager: onAvailable: The default network is now: " + network);
                if("Internet error".equals(gDriveStatusText.getText().toString()))
                    postHideStatus(true);

                // Retries authorization when connectivity returns, but only if none has succeeded
                // yet. It uses the account name read at creation time.
                if(authorizationResult == null && !"Not selected".equals(chosenAccountName)) {
                    Log.i("BackupRestoreActivity", "ConnectivityManager: onAvailable: Trying to get authorizeAccess");
                    authorizeAccount(googleAccount);
                }
            }

            @Override
            // lost network connection
            public void onLost(Network network) {
                Log.i("BackupRestoreActivity", "ConnectivityManager: onLost: The application no longer has a default network. The last default network was " + network);
                Toast.makeText(BackupRestoreActivity.this, "Internet connection is not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops network callbacks from reaching this activity after it is destroyed.
        getSystemService(ConnectivityManager.class).unregisterNetworkCallback(networkCallback);
        super.onDestroy();
    }

    private void bLocalBackupClicked(View v) {
        // Refuses to write a backup with no counters, before the document picker opens.
        if(!hasCountersSaved() ) {
            postMessage("The app does not have any counters saved, cannot create backup.");
            return;
        }

        // Suggests a file name made of the app name, " Backup ", the current time formatted with
        // the drive_backup_datetime pattern, and ".jcbackup". The user can still change the name
        // in the picker.
        SimpleDateFormat formatter = new SimpleDateFormat(this.getString(R.string.drive_backup_datetime));
        Date date = new Date();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/octet-stream");
        intent.putExtra(Intent.EXTRA_TITLE, this.getString(R.string.app_name) + " Backup " + formatter.format(date) + ".jcbackup");

        // The picked destination comes back to onActivityResult under request code 101.
        startActivityForResult(intent, 101);
    }

    private void bGDriveBackupClicked(View v) {
        // The whole Drive backup, including the database check, file writing and upload, runs on a
        // separate thread.
        new Thread(this::bCreateBackupGDriveClicked).start();
    }

    private void bGDriveRestoreClicked(View v) {
        // Restore is gated on the app_name string: one edition shows the dialog, the other runs
        // the restore, and any other name does nothing.
        if (this.getString(R.string.app_name).equals("Just Counter")) {
            showProRestoreDialog();
        }
        else if (this.getString(R.string.app_name).equals("Just Counter Pro")) {
            new Thread(this::bRestoreDataGDriveClicked).start();
        }
    }

    private void bLocalRestoreClicked(View v) {
        // Uses the same app_name gate as the Drive restore; only the edition allowed to restore
        // opens the document picker, whose result returns under request code 102.
        if (this.getString(R.string.app_name).equals("Just Counter")) {
            showProRestoreDialog();
        }
        else if (this.getString(R.string.app_name).equals("Just Counter Pro")) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/octet-stream");

            startActivityForResult(intent, 102);
        }
    }

    /**
     * A non-null launch intent means the package is installed, so the dialog offers to open it;
     * otherwise it offers to open the package's store listing.
     */
    private void showProRestoreDialog() {
        final String packageName = "just.example.justcounter.pro";
        final Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);

        if(launchIntent != null) {
            new androidx.appcompat.app.AlertDialog.Builder(this, R.style.alertBox)
                    .setTitle("You can restore backups in Just Counter Pro")
                    .setMessage("Just Counter Pro app is already installed. \nPlease continue to Just Counter Pro and restore your backup there.")
                    .setPositiveButton("Open Just Counter Pro", (d, w) -> {
                        startActivity(launchIntent);
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
        else {
            new androidx.appcompat.app.AlertDialog.Builder(this, R.style.alertBox)
                    .setTitle("You need Just Counter Pro to restore backups")
                    .setMessage("Please install Just Counter Pro (Premium version of Just Counter app) to restore backups.")
                    .setPositiveButton("Get Just Counter Pro", (d, w) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(intent);
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Can be called from worker threads because the toast is created on the main looper.
     */
    private void postMessage(String message) {
        mainHandler.post(() -> showToast(message));
    }

    private void checkChosenAccountResult(ActivityResult result) {
        // A cancel and any other non-OK result are told apart only in the log; neither path
        // changes state.
        if (result.getResultCode() != RESULT_OK || result.getData() == null) {
            if (result.getResultCode() == Activity.RESULT_CANCELED) {
                Log.i("BackupRestoreActivity", "onCreate: Account selection cancelled by user.");
            }
            else {
                Log.e("BackupRestoreActivity", "onCreate: Account selection failed with code: " + result.getResultCode());
            }

            return;
        }

        String accountName = result.getData().getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String accountType = result.getData().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);

        Log.i("BackupRestoreActivity", "onCreate: chooseAccountLauncher: Chosen Account Name, Type: " + accountName + " " + accountType);

        // The account name is not persisted here. It is saved only after authorization succeeds,
        // in handleAuthorizationResult or on the request 200 return.
        if (accountName != null && accountType != null) {
            Account chosenAccount = new Account(accountName, accountType);
            authorizeAccount(chosenAccount);
        } else {
            Toast.makeText(BackupRestoreActivity.this, "Failed to get account details.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates views, so it must run on the main thread; both callers, the Task success listener
     * and onActivityResult, run there.
     */
    private void saveChosenAccount(String accountName) {
        accountNameText.setText(accountName);
        SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
        editor.putString("chosenGoogleAccount", accountName);
        editor.apply();

        accountButton.setText("Change");
    }

    /**
     * Requests the Drive scopes for the given account. Any success, whether or not it still needs
     * user consent, goes to handleAuthorizationResult, and failures only show a toast.
     */
    private void authorizeAccount(Account account) {
        AuthorizationRequest authorizationRequest =
                AuthorizationRequest.builder()
                        .setRequestedScopes(BackupGoogleDriveHelper.DRIVE_SCOPES)
                        .setAccount(account)
                        .build();
        Identity.getAuthorizationClient(BackupRestoreActivity.this)
                .authorize(authorizationRequest)
                .addOnSuccessListener((result) -> {
                    handleAuthorizationResult(account, result);
                })
                .addOnFailureListener(BackupRestoreActivity.this::onAuthorizationFailed);

    }

    private void handleAuthorizationResult(Account account, AuthorizationResult result){
        // A resolution means the user must grant access first. The consent screen is started with
        // request code 200, and the account is copied into googleAccount so the return path can
        // save its name.
        if (result.hasResolution()) {
            // Handle recovery
            Log.i("BackupRestoreActivity", "authorizeAccess: authorizationResult has resolution.");
            PendingIntent pendingIntent = result.getPendingIntent();
            try {
                googleAccount = new Account(account.name, account.type);
                BackupRestoreActivity.this.startIntentSenderForResult(pendingIntent.getIntentSender(), 200,
                        null, 0, 0, 0, null);
                Log.i("BackupRestoreActivity", "authorizeAccess: startIntentSenderForResult executed");
            }
            catch (Exception e) {
                Log.e("BackupRestoreActivity", "Couldn't start Authorization UI: " + e.getLocalizedMessage());
            }
        } else {
            // Access was granted without any UI, so the result is usable immediately and the
            // account is persisted.
            authorizationResult = result;
            Log.i("BackupRestoreActivity", "authorizeAccess: Got the authorization result");
            saveChosenAccount(account.name);
        }
    }

    private void onAuthorizationFailed(Exception exception){
        Log.e("BackupRestoreActivity", "Failed to authorize", exception);
        Toast.makeText(BackupRestoreActivity.this, "Failed to get authorization from user.", Toast.LENGTH_SHORT).show();
    }

    // Google Drive backup
    private void bCreateBackupGDriveClicked() {
        // Runs on a worker thread. It checks for counters and authorization, writes the backup to
        // a cache file, checks the saved account, uploads the file, then deletes it and records
        // the date. Failures are mapped by exception type to a failed status plus a toast.
        try {
            if(!hasCountersSaved()) {
                postMessage("The app does not have any counters saved, cannot create backup.");
                return;
            }

            if(authorizationResult == null) {
                runOnUiThread(() -> {
                    Toast.makeText(BackupRestoreActivity.this, "Please select your Google Account to use Google Drive.", Toast.LENGTH_SHORT).show();
                });
                return;
            }

            postMessage("Creating backup...");
            // A null suffix makes createTempFile use ".tmp"; the file lives in the cache directory
            // only until it is uploaded.
            File backupFile = File.createTempFile("just-counter-backup-file", null, getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(backupFile);

            // writeBackup returns 0 on success. Anything else closes and deletes the partial file,
            // and the plain IOException lands in the last catch, so the user sees "Unable to read
            // the backup file."
            if(BackupManager.writeBackup(this, outputStream) != 0) {
                Log.e("BackupRestoreActivity", "bCreateBackupGDriveClicked: Unable to create and write backup to cache file");
                outputStream.close();
                backupFile.delete();
                throw new IOException();
            }

            outputStream.close();

            final String chosenGoogleAccount = getChosenAccountName();

            // The saved account name is checked only after the file has been written; with no
            // account, the chooser is opened instead of uploading.
            if ("Not selected".equals(chosenGoogleAccount))  {
                accountButton.performClick();
                postMessage("Please select a Google Account to use Google Drive.");
                return;
            }

            postMessage("Uploading the backup to your Google Drive...");
            // Blocks this worker thread until the upload finishes or throws.
            BackupGoogleDriveHelper.uploadBackup(authorizationResult, backupFile, BackupRestoreActivity.this);
            backupFile.delete();
            recordGDriveBackupSuccess();
            postMessage("Backup saved to Google Drive successfully.");

        }
        catch(UnknownHostException e) {
            // UnknownHostException and FileNotFoundException are subclasses of IOException, so
            // their catches must come before the general one to be reached.
            Log.e("BackupRestoreActivity", "bCreateBackupGDriveClicked: UnknownHostException: " + e);
            postBackupFailed(true);
            postMessage("Internet error");
        }
        catch (FileNotFoundException e) {
            Log.e("BackupRestoreActivity", "bCreateBackupGDriveClicked: FileNotFoundException: " + e);
            postBackupFailed(true);
            postMessage("Unable to access backup file.");
        }
        catch (IOException e) {
            Log.e("BackupRestoreActivity", "bCreateBackupGDriveClicked: IOException: " + e);
            postBackupFailed(true);
            postMessage("Unable to read the backup file.");
        }
    }

    private void bRestoreDataGDriveClicked() {
        // Declared outside the try so the finally block can delete the temporary file on every
        // exit path.
        File restoreFile = null;
        try {
            if(authorizationResult == null) {
                runOnUiThread(() -> {
                    Toast.makeText(BackupRestoreActivity.this, "Please select your Google Account to use Google Drive.", Toast.LENGTH_SHORT).show();
                });
                return;
            }

            // The download target is a fresh temp file in the cache directory, which BackupManager
            // then reads through a file URI.
            restoreFile = File.createTempFile("just-counter-backup-file", null, getCacheDir());
            final String chosenGoogleAccount = getChosenAccountName();

            if ("Not selected".equals(chosenGoogleAccount))  {
                accountButton.performClick();
                Toast.makeText(BackupRestoreActivity.this, "Please select a Google Account to use Google Drive.", Toast.LENGTH_SHORT).show();
                return;
            }

            BackupGoogleDriveHelper.downloadBackup(authorizationResult, restoreFile, BackupRestoreActivity.this);
            // restoreBackup returns the number of counters restored, or a negative value for a
            // backup it cannot use.
            final int restoreResult = BackupManager.restoreBackup(this, Uri.fromFile(restoreFile));

            if (restoreResult < 0) {
                postMessage("The selected backup file is unsupported or invalid.");
                // Thrown with the same text the catch compares against, so the user is not shown a
                // second, generic file-access toast.
                throw new IOException("The selected backup file is unsupported or invalid.");
            }

            // Set after every successful restore, here and in restoreFromUri, in the separate
            // "JCsavedCount" preferences file.
            markMigratedToDb();
            final String message = "Restored backup successfully. " + restoreResult + " counters restored.";

            Log.i("BackupRestoreActivity", "bRestoreDataGDriveClicked: Success");
            postMessage(message);
            postHideStatus(true);
            restoreFile.delete();

        } catch(UnknownHostException e) {
            Log.e("BackupRestoreActivity", "bRestoreDataGDriveClicked: UnknownHostException: " + e);
            postMessage("Internet error");
        } catch (IOException e) {
            Log.e("BackupRestoreActivity", "bRestoreDataGDriveClicked: IOException: " + e);
            // The invalid backup has already been reported
            if(!"The selected backup file is unsupported or invalid.".equals(e.getMessage()))
                postMessage("Restore was failed due to file access issues.");
        }  catch (RuntimeException e) {
            Log.e("BackupRestoreActivity", "bRestoreDataGDriveClicked: RuntimeException: " + e);

            // The no-backup case is recognised by exact message text; any other runtime failure
            // gets the generic "Restore Failed" toast.
            if("No backup files found on Google Drive.".equals(e.getMessage())) {
                postMessage("No backups found on the selected Google Account");
            }
            else {
                postMessage("Restore Failed");
            }
        } finally {
            if(restoreFile != null)
                restoreFile.delete();
        }
    }

    // Common functions
    private void updateLocalBackupDate() {
        // Shows the stored date string, or "Never" when no backup was recorded. Posting lets
        // recordLocalBackupSuccess call this from a worker thread.
        final SharedPreferences app_preferences = getPreferences(Context.MODE_PRIVATE);
        final String backupDateString = "Last Successful Backup: " + app_preferences.getString("lastSuccessfulBackupDate", "Never");

        mainHandler.post(() -> {
            setBackupDateText(backupDateString);
        });
    }

    private void updateGDriveBackupDate() {
        final SharedPreferences app_preferences = getPreferences(Context.MODE_PRIVATE);
        final String backupDateGDriveString = "Last Successful Backup: " + app_preferences.getString("lastSuccessfulBackupDateGDrive", "Never");

        mainHandler.post(() -> {
            setGDriveBackupDateText(backupDateGDriveString);
        });
    }

    /**
     * Touches views directly, so it must run on the main thread; callers go through
     * postHideStatus.
     */
    private void hideStatusText(boolean isForGDriveBackup) {
        if(isForGDriveBackup)
            gDriveStatusText.setVisibility(View.GONE);
        else
            localStatusText.setVisibility(View.GONE);
    }

    private void postHideStatus(boolean isForGDriveBackup) {
        mainHandler.post(() -> {
            hideStatusText(isForGDriveBackup);
        } );
    }

    private String getChosenAccountName() {
        // Returns the same "Not selected" sentinel that onCreate uses when no account has been
        // saved.
        return getPreferences(Context.MODE_PRIVATE).getString("chosenGoogleAccount", "Not selected");
    }

    /**
     * Creates a new CounterDao on each call and reports true only for a count of one or more.
     */
    private boolean hasCountersSaved() {
        CounterDao counterDao = new CounterDao(BackupRestoreActivity.this);
        long countersCount = counterDao.getNoOfCounters();

        return countersCount > 0;
    }

    // Local backup
    private void recordLocalBackupSuccess() {
        // The stored date uses the main_backup_datetime pattern, not the one used for file names,
        // and is displayed exactly as saved.
        SimpleDateFormat backupDateFormatter = new SimpleDateFormat(this.getString(R.string.main_backup_datetime));
        Calendar calendar = Calendar.getInstance();
        final String successDateStr = backupDateFormatter.format(calendar.getTime());

        final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastSuccessfulBackupDate", successDateStr);
        editor.apply();

        updateLocalBackupDate();
        postHideStatus(false);
    }

    /**
     * Try-with-resources closes the stream and the descriptor before success is reported, so the
     * success message and date are recorded only after the file is closed.
     */
    private void backupToUri(Uri uri) {
        try {
            boolean isSuccess = false;
            try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
                 FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
                if (BackupManager.writeBackup(this, fileOutputStream) == 0)
                    isSuccess = true;
            }

            if(isSuccess) {
                Log.i("BackupRestoreActivity", "Backres: backupData: Success");
                final String message = "Backup stored successfully";

                postMessage(message);
                recordLocalBackupSuccess();

            } else {
                Log.i("BackupRestoreActivity", "Backres: backupData: Failed");
                // Throwing sends a nonzero writeBackup result into the same catch as I/O errors,
                // so both show the local "Backup Failed" status.
                throw new Exception("Backup Failed");
            }

        } catch (Exception e) {
            Log.e("BackupRestoreActivity", "Backres: backupData: Exception " + e);
            postBackupFailed(false); // For Local backups
        }
    }

    /**
     * Lets worker threads show the failure status; true selects the Drive status text, false the
     * local one.
     */
    private void postBackupFailed(boolean isForGDriveBackup) {
        this.mainHandler.post(() -> {
            showBackupFailed(isForGDriveBackup);
        } );
    }

    private void showBackupFailed(boolean isForGDriveBackup) {
        final String statusText = "Backup Failed";

        if(isForGDriveBackup) {
            gDriveStatusText.setText(statusText);
            gDriveStatusText.setVisibility(View.VISIBLE);
        }
        else {
            localStatusText.setText(statusText);
            localStatusText.setVisibility(View.VISIBLE);
        }
    }

    private void backupFromIntent(Intent fromIntent) {
        // The picker's result URI is the document chosen in bLocalBackupClicked.
        backupToUri(fromIntent.getData());
    }

    private void restoreFromIntent(Intent fromIntent) {
        restoreFromUri(fromIntent.getData());
    }

    // For both local and GDrive backups
    private void showToast(String message) {
        // Must run on the main thread; worker threads reach it through postMessage.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void setBackupDateText(String text) {
        backupDateText.setText(text);
    }

    private void setGDriveBackupDateText(String text) {
        gDriveBackupDateText.setText(text);
    }

    // Local restore
    private void restoreFromUri(Uri uri) {
        // A return of -1 means invalid backup data, and any other negative value is a generic
        // failure. Each shows its own toast, then throws only to jump to the log in the catch.
        try {
            final int restoreResult = BackupManager.restoreBackup(this, uri);
            if (restoreResult < 0) {
                String message;
                if (restoreResult == -1) { // Invalid backup data
                    message = "The selected backup file is unsupported or invalid.";
                    postMessage(message);
                    throw new Exception("The selected backup file is unsupported or invalid.");
                }
                else {
                    message = "Restore Failed";
                    postMessage(message);
                    throw new Exception("Restore Failed");
                }
            }

            markMigratedToDb();
            final String message = "Restored backup successfully. " + restoreResult + " counters restored.";

            Log.i("BackupRestoreActivity", "Backres: restoreData: Success");
            postMessage(message);
            // Hides the local status after a restore; the false argument selects the local text
            // rather than the Drive one.
            postHideStatus(false);

        } catch (Exception e) {
            Log.e("BackupRestoreActivity", "Backres: restoreData: Exception " + e);
        }
    }

    private void markMigratedToDb() {
        SharedPreferences.Editor editor = getSharedPreferences("JCsavedCount", MODE_PRIVATE).edit();
        editor.putBoolean("hasMigratedToDb", true);
        editor.apply();
    }

    // Google Drive backup
    private void recordGDriveBackupSuccess() {
        // Mirrors recordLocalBackupSuccess but writes the Drive date key and clears the Drive
        // status. It is called from the backup worker thread, which is why both UI updates are
        // posted.
        SimpleDateFormat backupDateFormatter = new SimpleDateFormat(this.getString(R.string.main_backup_datetime));
        Calendar calendar = Calendar.getInstance();
        final String successDateStr = backupDateFormatter.format(calendar.getTime());

        final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastSuccessfulBackupDateGDrive", successDateStr);
        editor.apply();

        updateGDriveBackupDate();
        postHideStatus(true);
    }
}
