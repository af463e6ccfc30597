/*
 * Keeps a single backup copy of a local file in the app-private appDataFolder space of the user's
 * Google Drive, under the fixed name just-counter-backup-file. Both public methods first build a
 * fresh Drive client from the access token in an AuthorizationResult through createDriveService,
 * which uses createExpiryDate, and nothing is cached between calls. uploadBackup creates a new
 * copy and then deletes the older copies it finds. downloadBackup fetches the newest copy, by
 * creation time, into a local file. IOExceptions from the Drive calls are logged and rethrown
 * unchanged.
 */
package just.nnkhire.justcounter.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.auth.http.HttpCredentialsAdapter;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import just.nnkhire.justcounter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * All members are static, and abstract prevents direct instantiation.
 */
public abstract class BackupGoogleDriveHelper {
    /**
     * Holds the single appdata scope, the same string createDriveService scopes its credentials
     * to; this scope reaches only the app's hidden appDataFolder, not the user's other Drive
     * files.
     */
    public static final List<Scope> DRIVE_SCOPES = Collections.singletonList(new Scope("https://www.googleapis.com/auth/drive.appdata"));

    /**
     * Retrieve the latest backup file from Google Drive and write it to the submitted local file.
     *
     * @param authorizationResult the user's Drive authorization, holding its access token
     * @param localFile File where the retrieved file will be written to
     * @param context Context of current process
     * @throws IOException in case of failed GoogleDrive API call
     */
    public static void downloadBackup(AuthorizationResult authorizationResult, File localFile, Context context) throws IOException {
        Drive driveService = createDriveService(authorizationResult, context);

        try {
            // Asks for at most one result, the newest match by createdTime; nextPageToken is
            // requested but never followed.
            FileList result = driveService.files().list()
                        .setSpaces("appDataFolder")
                        .setQ("name = 'just-counter-backup-file'")
                        .setFields("nextPageToken, files(id, name)")
                        .setOrderBy("createdTime desc")
                        .setPageSize(1)
                        .execute();

            // An empty list throws a RuntimeException, which the IOException handler below does
            // not catch, so callers receive it unchecked and localFile is not touched.
            if (result.getFiles().size() == 0) {
                String errorMessage = "No backup files found on Google Drive.";
                Log.e("BackupGoogleDriveHelper", "downloadBackupFromAppFolder: " + errorMessage);
                throw new RuntimeException(errorMessage);
            }

            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                Log.i("BackupGoogleDriveHelper", "downloadBackupFromAppFolder: backup file found: " + file.getId() + " " + file.getName() + " " + file.getCreatedTime() + " " + file.getKind() + " " + file.getMimeType());
            }

            // Index 0 is the newest match because of the descending createdTime order and the page
            // size of 1.
            String backupFileId = result.getFiles().get(0).getId();
            // Opening the stream truncates localFile before the download starts, so a download
            // that fails midway leaves a partial file; try-with-resources closes the stream on
            // both paths.
            try (FileOutputStream fileOutputStream = new FileOutputStream(localFile)) {
                driveService.files().get(backupFileId)
                        .executeMediaAndDownloadTo(fileOutputStream);
            }
        } catch (IOException ioe) {
            Log.e("BackupGoogleDriveHelper", "downloadBackupFromAppFolder: IOException: " + ioe);
            throw ioe;
        }
    }

    /**
     * Returns the current local time plus one hour, as an assumed expiry handed to AccessToken;
     * the token's real lifetime is not read from the AuthorizationResult. For example, a call at
     * 14:20 returns 15:20, and a call at 23:30 rolls over to 00:30 the next day.
     */
    private static Date createExpiryDate() {
        final Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 1);

        return c.getTime();
    }

    private static Drive createDriveService(AuthorizationResult authorizationResult, Context context) {
        // Wraps the raw token with the one-hour assumed expiry; HttpCredentialsAdapter then
        // attaches it as an Authorization header to each request the client sends.
        final AccessToken accessToken = new AccessToken(authorizationResult.getAccessToken(), createExpiryDate());
        final GoogleCredentials googleCredentials = GoogleCredentials.create(accessToken)
                .createScoped("https://www.googleapis.com/auth/drive.appdata");
        final HttpCredentialsAdapter requestInitializer  = new HttpCredentialsAdapter(googleCredentials);

        // The client's application name is the organization_name string resource plus a fixed
        // version suffix, so a resource value of Org gives "Org v3.0.0".
        String organizationName = context.getString(R.string.organization_name);
        String appName = organizationName + " v3.0.0";

        Log.i("BackupGoogleDriveHelper", "getGoogleDriveService: applicationName formed for Drive Service: " + appName);

        Drive.Builder builder = new Drive.Builder(
                new NetHttpTransport(),
                GsonFactory.getDefaultInstance(),
                requestInitializer)
                .setApplicationName(appName);
        // Set only by runs on this machine, to point the client at the local drive stand-in.
        String rootUrl = System.getProperty("justcounter.drive.rootUrl");
        // When the system property is absent, the builder keeps the library's default Drive
        // endpoint.
        if (rootUrl != null) {
            builder.setRootUrl(rootUrl);
        }
        return builder.build();
    }

    /**
     * Upload a file to Google drive
     * @param authorizationResult the user's Drive authorization, holding its access token
     * @param localFile File to upload in the Google Drive
     * @param context Context of current process
     * @throws IOException in case of failed GoogleDrive API call
     */
    public static void uploadBackup(AuthorizationResult authorizationResult, File localFile, Context context) throws IOException {
        Drive driveService = createDriveService(authorizationResult, context);
        try {
            // The metadata puts the new file in appDataFolder under the same fixed name that
            // downloadBackup and the cleanup below search for.
            com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
            metadata.setName("just-counter-backup-file");
            metadata.setParents(Collections.singletonList("appDataFolder"));

            // The body is sent as opaque bytes, and only the id is requested back, because the
            // cleanup compares against it.
            FileContent content = new FileContent("application/octet-stream", localFile);

            com.google.api.services.drive.model.File uploadedFile = driveService.files()
                    .create(metadata, content)
                    .setFields("id")
                    .execute();

            Log.i("BackupGoogleDriveHelper", "uploadToAppFolder: Newly uploaded backup file with id: " + uploadedFile.getId());

            // Cleanup runs only after the create call has succeeded, so a failed upload never
            // removes an older backup. Only the first page, up to 50 matches, is examined.
            FileList result = driveService.files().list()
                    .setSpaces("appDataFolder")
                    .setQ("name = 'just-counter-backup-file'")
                    .setFields("nextPageToken,files(id,name)")
                    .setPageSize(50)
                    .execute();
            for (com.google.api.services.drive.model.File file : result.getFiles()) {
                // Deletes every match except the copy just created. If a delete throws, the new
                // copy stays and the remaining old copies wait for the next upload, while
                // downloadBackup still picks the newest by createdTime.
                if (!Objects.equals(file.getId(), uploadedFile.getId())) {
                    driveService.files().delete(file.getId()).execute();
                    Log.i("BackupGoogleDriveHelper", "uploadToAppFolder: Deleted outdated backup file with id: " + file.getId());
                }
            }
        } catch(IOException ioe){
            Log.e("BackupGoogleDriveHelper", "uploadToAppFolder: IOException: " + ioe);
            throw ioe;
        }
    }
}
