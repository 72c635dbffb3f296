package com.sytebex.plugins.appmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.getcapacitor.JSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uses a Context for URI lookups such as file size, timestamp and name, and for backups to the
 * app's external files directory.
 */
public class SystemUtils {
    private static final String TAG="CustomLog.SystemUtils";

    private final Context context;

    // MARK: - Constructor
    public SystemUtils(Context context) {
        if(context == null){
            throw new IllegalArgumentException("Context cannot be null.");
        }
        this.context = context;
    }

    // MARK: - Deeplink Check
    /**
     * Checks if a specific deep link URI can be handled by any installed app.
     * This is done by querying the system's Package Manager for an activity that can respond to the given URI.
     *
     * @param path The URI to check for.
     * @return {@code true} if an app is found that can handle this URI, {@code false} otherwise.
     */
    public boolean isDeepLinkAvailable(Uri path) {
        // The context cannot be null after construction, so only a null path leads to false here.
        if(this.context == null || path == null){
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, path);
        return this.context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
 
    // MARK: - File Information
    /**
     * Retrieves basic information about a file, such as its size and last modification date.
     * It first attempts to get this information from the content provider and falls back to standard file system methods.
     *
     * @param fileUri The URI of the file to get information about.
     * @return A JSObject containing "fileSize" (in bytes) and "fileCreationTime" (as a timestamp in milliseconds).
     */

    public JSObject getQuickFileInfo(Uri fileUri) {
        // -1 marks a failed or unknown value for either key; each lookup runs in its own try block
        // so that one failure does not discard the other result.
        JSObject result = new JSObject();
        if (fileUri == null) {
            PluginLogger.w(TAG + ".getQuickFileInfo", "Input URI is null. Cannot get file info.");
            result.put("fileSize", -1L);
            result.put("fileCreationTime", -1L);
            return result;
        }

        long fileSize = -1;
        long fileModifiedTimeMillis = -1;

        // Robustly fetch file size in a separate try-catch block
        try {
            fileSize = getFileSizeByURI(fileUri);
        } catch (Exception e) {
            PluginLogger.e(TAG + ".getQuickFileInfo", "Failed to get file size for URI: " + fileUri, e);
            // fileSize remains -1
        }

        // Robustly fetch file modification time in a separate try-catch block
        try {
            // A timestamp that cannot be found comes back as 0, not as an exception, so
            // "fileCreationTime" can be 0 as well as -1. Despite the key name, the value is the
            // modification time.
            fileModifiedTimeMillis = getFileModifiedTimestampByURI(fileUri);
        } catch (Exception e) {
            PluginLogger.e(TAG + ".getQuickFileInfo", "Failed to get file modified time for URI: " + fileUri, e);
            // fileModifiedTimeMillis remains -1
        }

        result.put("fileSize", fileSize);
        // getFileModifiedTimestampByURI already returns milliseconds, so we can use it directly.
        result.put("fileCreationTime", fileModifiedTimeMillis);

        return result;
    }

    /**
     * Gets the last modified timestamp of a file from its content or file URI.
     *
     * @param fileUri The URI of the file.
     * @return The last modified timestamp in milliseconds, or 0 if it cannot be determined.
     */
    public long getFileModifiedTimestampByURI(Uri fileUri) {
        // This method reports failure with 0 rather than throwing, unlike getFileSizeByURI.
        if (fileUri == null) {
            PluginLogger.w(TAG + ".getFileModifiedTimestampByURI", "Cannot get file timestamp: the provided URI was null.");
            return 0; // Return 0 for invalid input
        }

        // Primary method: for content:// URIs, use the ContentResolver
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
            // DATE_MODIFIED is in seconds; for example, 1700000000 becomes 1700000000000 ms after
            // the multiplication below.
            String[] projection = {MediaStore.MediaColumns.DATE_MODIFIED};
            try (Cursor cursor = context.getContentResolver().query(fileUri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
                    // A provider without this column falls through to the final log line and
                    // returns 0.
                    if (columnIndex > -1) {
                        // MediaStore returns date in seconds, so convert to milliseconds
                        return cursor.getLong(columnIndex) * 1000L;
                    }
                }
            } catch (Exception e) {
                // Log a warning and fall through to the next method
                PluginLogger.w(TAG + ".getFileModifiedTimestampByURI", "Could not get file timestamp from cursor for URI: " + fileUri + ". Reason: " + e.getMessage());
            }
        }
        // Fallback method: for file:// URIs, use the File object
        else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
            String path = fileUri.getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    return file.lastModified(); // lastModified() returns milliseconds
                }
            }
        }

        // If all methods fail, return 0 to indicate an invalid or unavailable timestamp
        PluginLogger.w(TAG + ".getFileModifiedTimestampByURI", "Could not determine file modification timestamp for URI: " + fileUri);
        return 0;
    }

    /**
     * Gets the size of a file from its content or file URI.
     *
     * @param fileUri The URI of the file.
     * @return The size of the file in bytes.
     * @throws IOException if the file size cannot be determined or the URI scheme is unsupported.
     */
    public long getFileSizeByURI(Uri fileUri) throws IOException {
        if (fileUri == null) {
            throw new IOException("Cannot get file size: the provided URI cannot be null.");
        }

        // Primary method: for content:// URIs, use the ContentResolver for efficiency
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(fileUri.getScheme())) {
            // Passing a null projection asks the provider for all columns, so the SIZE column is
            // found if the provider supplies it.
            try (Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // A SIZE column that is null means the size is unknown, so the stream check
                    // below measures it.
                    if (columnIndex != -1 && !cursor.isNull(columnIndex)) {
                        return cursor.getLong(columnIndex);
                    }
                }
            } catch (Exception e) {
                // If cursor method fails, log and fall back to the stream-based method
                PluginLogger.w(TAG + ".getFileSizeByURI", "Could not get file size from cursor. This can happen with some file providers. Falling back to stream-based size check. Reason: " + e.getMessage());
            }

            // Fallback method for providers that don't populate OpenableColumns.SIZE
            try (InputStream stream = context.getContentResolver().openInputStream(fileUri)) {
                if (stream != null) {
                    // The stream is read to its end and its bytes counted, since available() is
                    // only what can be read without blocking. A null stream falls through to the
                    // final exception.
                    byte[] buffer = new byte[8192];
                    long size = 0;
                    for (int read; (read = stream.read(buffer)) != -1; ) {
                        size += read;
                    }
                    return size;
                }
            } catch (IOException e) {
                // If this also fails, we cannot determine the size.
                throw new IOException("Error getting file size from content URI stream for: " + fileUri, e);
            }
        }
        // Method for file:// URIs
        else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(fileUri.getScheme())) {
            String path = fileUri.getPath();
            if (path != null) {
                File file = new File(path);
                if (file.exists()) {
                    return file.length();
                }
            }
        }

        // If all methods fail, throw a detailed exception
        throw new IOException("Unable to determine file size for the URI: " + fileUri + ". The scheme may be unsupported or the file may not exist.");
    }

    // MARK: - Backup Helpers
    public void backupAppFile(Uri sourceUri) throws IOException {
        if (sourceUri == null) {
            throw new IOException("File backup failed: the provided file URI cannot be null.");
        }
        PluginLogger.d(TAG + ".backupAppFile", "Starting backup for file: " + sourceUri);

        // The name comes from Utils; null stops the backup before anything is created.
        String originalFileName = getFileNameFromUri(sourceUri);
        if (originalFileName == null) {
            throw new IOException("File backup failed: unable to resolve a file name from the URI: " + sourceUri);
        }

        // Only the last dot splits the name, so "a.tar.gz" becomes base "a.tar" and extension
        // ".gz", giving a backup name like "a.tar_20240101_120000.gz".
        int lastDotIndex = originalFileName.lastIndexOf('.');
        String baseName = (lastDotIndex != -1) ? originalFileName.substring(0, lastDotIndex) : originalFileName;
        String extension = (lastDotIndex != -1) ? originalFileName.substring(lastDotIndex) : "";

        // Locale.US keeps the digits ASCII whatever the device locale is. The stamp has one-second
        // resolution, so two backups of the same file within a second share a name and the second
        // overwrites the first.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String backupFileName = baseName + "_" + timestamp + extension;

        // getExternalFilesDir can return null when shared storage is unavailable; File(null,
        // "backup") then resolves relative to the process working directory.
        File baseDir = context.getExternalFilesDir(null);
        File backupDir = new File(baseDir, "backup");

        if (!backupDir.exists()) {
            if (!backupDir.mkdirs()) {
                throw new IOException("File backup failed: could not create the backup directory: " + backupDir.getAbsolutePath());
            }
        }

        File destFile = new File(backupDir, backupFileName);
        PluginLogger.d(TAG + ".backupAppFile", "Backing up file to: " + destFile.getAbsolutePath());

        // The output file is opened together with the input, so a null input stream still leaves
        // an empty destination file behind.
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri);
             OutputStream out = new FileOutputStream(destFile)) {
            if (in == null) {
                throw new IOException("Failed to open input stream for the file to be backed up: " + sourceUri);
            }
            byte[] buf = new byte[8192];
            int len;
            // The copy stops at the first read that returns 0 or -1.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            PluginLogger.d(TAG + ".backupAppFile", "Backup completed successfully.");
        } catch (IOException e) {
            PluginLogger.e(TAG + ".backupAppFile", "An error occurred while copying the file to the backup location.", e);
            throw new IOException("An error occurred while copying the file to the backup location. Reason: " + e.getMessage(), e);
        }
    }


    public String getFileNameFromUri(Uri uri) {
        return Utils.getFileNameFromUri(context, uri);
    }
    
}
