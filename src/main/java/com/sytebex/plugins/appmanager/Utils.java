package com.sytebex.plugins.appmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A utility class providing common, reusable helper methods for the AppManager plugin.
 * This includes functions for bitmap manipulation, file operations, and APK parsing.
 */
public class Utils {
    // Tag for logging within this utility class.
    private static final String TAG = "CustomLog.Utils";

    /**
     * Converts a given Drawable into a Bitmap.
     * @param drawable The drawable to be converted.
     * @return The converted Bitmap, or null if the input drawable is null or an error occurs.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            PluginLogger.w(TAG + ".drawableToBitmap", "Drawable was null. Cannot create a bitmap.");
            return null;
        }
        try {
            // Create a blank bitmap with the drawable's dimensions (at least 1x1).
            Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Set the drawable's boundaries to match the canvas and draw it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            PluginLogger.e(TAG + ".drawableToBitmap", "An unexpected error occurred while converting a drawable to a bitmap.", e);
            return null;
        }
    }

    /**
     * Converts a given bitmap into a base64 encoded string.
     * This is an overload that defaults to the scaled-down WEBP format.
     * @param bitmap The bitmap to encode.
     * @return The base64 encoded string, or null if the bitmap is null or an error occurs.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap, false);
    }

    /**
     * Converts a given bitmap into a base64 encoded string.
     * @param bitmap The bitmap to encode.
     * @param highQuality If true, converts to high-quality PNG. If false, scales down
     * and converts to smaller, more compressed WEBP.
     * @return The base64 encoded string, or null if the bitmap is null or an error occurs.
     */
    public static String bitmapToBase64(Bitmap bitmap, boolean highQuality) {
        if (bitmap == null) {
            PluginLogger.w(TAG + ".bitmapToBase64", "Bitmap was null. Cannot convert to base64.");
            return null;
        }
        try {
            if (highQuality) {
                PluginLogger.d(TAG + ".bitmapToBase64", "Converting bitmap to PNG base64 (High Quality, No Compression/Scaling).");
                // Use a try-with-resources block for auto-closing
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                }
            } else {
                PluginLogger.d(TAG + ".bitmapToBase64", "Scaling bitmap to 96x96 and converting to WEBP base64.");
                // Resize the bitmap to a smaller, fixed size.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
                // Use a try-with-resources block for auto-closing
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    // Compress the scaled bitmap into a byte array using WEBP for smaller size.
                    scaledBitmap.compress(Bitmap.CompressFormat.WEBP, 50, baos);
                    // Encode the byte array to a base64 string.
                    return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                } catch (IOException e) {
                    PluginLogger.e(TAG + ".bitmapToBase64", "An I/O error occurred while converting the scaled bitmap to a byte array.", e);
                    return null;
                }
            }
        } catch (Exception e) {
            PluginLogger.e(TAG + ".bitmapToBase64", "An unexpected error occurred during the bitmap to base64 conversion process.", e);
            return null;
        }
    }

    /**
     * Recursively deletes a file or directory.
     * It logs a warning if any part of the deletion fails.
     * @param fileOrDirectory The file or directory to delete.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null) {
            return;
        }

        PluginLogger.d(TAG + ".deleteRecursive", "Recursively deleting: " + fileOrDirectory.getAbsolutePath());
        // If it's a directory, recursively call this method for each of its children.
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        // After cleaning the contents (if any), attempt to delete the file or the now-empty directory and log a warning on failure.
        if (!fileOrDirectory.delete()) {
            PluginLogger.w(TAG + ".deleteRecursive", "Failed to delete a temporary file or directory: " + fileOrDirectory.getAbsolutePath() + ". It may be in use by another process.");
        }
    }

    /**
     * Gets the package name from the URI of an APK file.
     * This avoids unnecessary file copying if a direct file path can be resolved.
     * @param context The application context.
     * @param apkUri The URI of the APK file.
     * @return The package name as a string, or null if the package name cannot be determined.
     */
    public static String getPackageNameFromApkContentUri(Context context, Uri apkUri) {
        if (context == null || apkUri == null) {
            PluginLogger.w(TAG + ".getPackageNameFromApkContentUri", "Cannot get package name: the context or APK URI is null.");
            return null;
        }

        PluginLogger.d(TAG + ".getPackageNameFromApkContentUri", "Attempting to get package name from URI: " + apkUri);

        String filePath = null;
        String scheme = apkUri.getScheme();
        String authority = apkUri.getAuthority();
        String expectedAuthority = context.getPackageName() + ".fileprovider";

        // Prioritize mapping FileProvider URIs directly to a file path for efficiency.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme) && expectedAuthority.equals(authority)) {
            File cacheDir = context.getCacheDir();
            // The path from the URI is resolved relative to the cache directory root.
            File file = new File(cacheDir, apkUri.getPath());
            filePath = file.getAbsolutePath();
            PluginLogger.d(TAG + ".getPackageNameFromApkContentUri", "Optimized path for FileProvider URI resolved to: " + filePath);
        }
        // For other content URIs, try to resolve the path via a ContentResolver query.
        else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            filePath = getFilePathFromContentUri(context, apkUri);
        }
        // If it's already a file URI, get the path directly from it.
        else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
            filePath = apkUri.getPath();
        }

        PackageManager pm = context.getPackageManager();

        // If we successfully resolved a direct file path, use PackageManager to parse it.
        if (filePath != null) {
            PluginLogger.d(TAG + ".getPackageNameFromApkContentUri", "Efficient path resolved: " + filePath);
            try {
                // Request package archive info from the file path.
                PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
                if (packageInfo != null) {
                    PluginLogger.d(TAG + ".getPackageNameFromApkContentUri", "Successfully parsed package name from file path: " + packageInfo.packageName);
                    return packageInfo.packageName;
                }
            } catch (Exception e) {
                PluginLogger.e(TAG + ".getPackageNameFromApkContentUri", "Failed to get package info from resolved path '" + filePath + "'. This can happen if the file is not a valid APK. Will try fallback.", e);
                // Fall through to the copy-based method as a last resort.
            }
        }

        // Fallback: Copy the content URI to a temporary file and parse from there.
        PluginLogger.w(TAG + ".getPackageNameFromApkContentUri", "Could not resolve a direct file path. Using slow fallback (copying file to a temporary location).");
        File tempFile = null;
        try {
            // Create a temporary file in the app's cache directory.
            tempFile = File.createTempFile("temp_apk", ".apk", context.getCacheDir());
            // Use try-with-resources to ensure the streams are closed.
            try (InputStream inputStream = context.getContentResolver().openInputStream(apkUri); OutputStream outputStream = new FileOutputStream(tempFile)) {
                // If openInputStream returns null, the URI might be invalid.
                if (inputStream == null) {
                    PluginLogger.e(TAG + ".getPackageNameFromApkContentUri", "Failed to open input stream from URI: " + apkUri);
                    // The temp file was already created at this point; returning here still runs
                    // the finally block, which deletes it.
                    return null;
                }
                // Copy the content from the input stream to the temporary file in chunks.
                byte[] buffer = new byte[8192];
                int length;
                // The loop stops when read returns -1 at end of stream. A read that returns 0
                // would also end it early, and a truncated copy then shows up as a null
                // packageInfo.
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }
            PluginLogger.d(TAG + ".getPackageNameFromApkContentUri", "Fallback file copied to: " + tempFile.getAbsolutePath());
            // Get package archive info from the temporary file's path.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(tempFile.getAbsolutePath(), 0);
            if (packageInfo != null) {
                PluginLogger.d(TAG + ".getPackageNameFromApkContentUri", "Successfully parsed package name from temporary file: " + packageInfo.packageName);
                return packageInfo.packageName;
            } else {
                PluginLogger.w(TAG + ".getPackageNameFromApkContentUri", "Could not determine package name even after copying to a temporary file. The file may be corrupt or not a valid APK.");
                return null;
            }
        } catch (IOException e) {
            PluginLogger.e(TAG + ".getPackageNameFromApkContentUri", "An I/O error occurred during the fallback process for URI: " + apkUri, e);
            return null;
        } catch (Exception e) {
            PluginLogger.e(TAG + ".getPackageNameFromApkContentUri", "An unexpected error occurred while parsing the temporary APK file.", e);
            return null;
        } finally {
            // Ensure the temporary file is always deleted, regardless of success or failure.
            if (tempFile != null && tempFile.exists()) {
                if (!tempFile.delete()) {
                    // A file left behind here stays in the cache directory under its temp_apk*.apk
                    // name; nothing else in this method cleans it up.
                    PluginLogger.w(TAG + ".getPackageNameFromApkContentUri", "Failed to delete temporary file: " + tempFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Gets the file path from a content URI by querying the ContentResolver.
     * This is a helper for getPackageNameFromApkContentUri.
     * @param context The application context.
     * @param contentUri The URI to resolve.
     * @return The file path as a string, or null if it cannot be resolved.
     */
    public static String getFilePathFromContentUri(Context context, Uri contentUri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        PluginLogger.d(TAG + ".getFilePathFromContentUri", "Querying content resolver for file path from URI: " + contentUri);
        // Providers without a DATA column cause getColumnIndexOrThrow to throw. The catch below
        // turns that into null, just like an empty cursor.
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                // The value can itself be null, for example when the provider has no path on
                // record. The caller treats that the same as a failed lookup.
                String filePath = cursor.getString(columnIndex);
                PluginLogger.d(TAG + ".getFilePathFromContentUri", "Resolved file path: " + filePath);
                return filePath;
            } else {
                PluginLogger.w(TAG + ".getFilePathFromContentUri", "Cursor was null or empty. Could not resolve file path.");
                return null;
            }
        } catch (Exception e) {
            // This is not a critical error, as the fallback method will be used.
            PluginLogger.w(TAG + ".getFilePathFromContentUri", "Could not resolve a direct file path from the content URI: " + contentUri + ". This is common and a fallback will be used. Reason: " + e.getMessage());
            return null;
        }
    }

    /**
     * Extracts a clean file name from a URI using a consolidated strategy.
     *
     * @param context The application context, used to access the ContentResolver if needed.
     * @param uri The file URI from which to extract the name.
     * @return A clean file name (without copy suffixes), or null if it cannot be determined.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            PluginLogger.w(TAG + ".getFileNameFromUri", "Context or URI is null. Cannot determine file name.");
            return null;
        }

        String rawFileName = null;
        String scheme = uri.getScheme();

        // Strategy 1: Handle 'content' URIs with a single, efficient query.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
            PluginLogger.d(TAG + ".getFileNameFromUri", "Content URI detected. Attempting consolidated query strategy.");

            // Request both the display name and the actual file path in one query.
            // The DATA column may contain the full path (e.g., /storage/emulated/0/Download/file.apk).
            String[] projection = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};

            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Strategy A: Try to get the filename from the absolute path in the DATA column.
                    int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (dataIndex > -1) {
                        String filePath = cursor.getString(dataIndex);
                        if (filePath != null) {
                            rawFileName = new File(filePath).getName();
                            PluginLogger.d(TAG + ".getFileNameFromUri", "Resolved filename from absolute path: '" + rawFileName + "'");
                        }
                    }

                    // Strategy B: If the absolute path is not available or null, fall back to the display name.
                    if (rawFileName == null) {
                        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (nameIndex > -1) {
                            rawFileName = cursor.getString(nameIndex);
                            PluginLogger.d(TAG + ".getFileNameFromUri", "Resolved filename from display name: '" + rawFileName + "'");
                        }
                    }
                }
            } catch (Exception e) {
                // A failed query is logged and swallowed so that Strategy 2 still runs, and the
                // method returns null only if the URI has no last path segment either.
                PluginLogger.e(TAG + ".getFileNameFromUri", "Consolidated query failed. Will try final fallback.", e);
            }
        }

        // Strategy 2: Fallback for all URI types (especially 'file' URIs or if content query failed).
        if (rawFileName == null || rawFileName.trim().isEmpty()) {
            rawFileName = uri.getLastPathSegment();
            if (rawFileName != null) {
                PluginLogger.d(TAG + ".getFileNameFromUri", "Using last path segment as file name: '" + rawFileName + "'");
            }
        }

        // After all strategies, sanitize the result.
        if (rawFileName != null) {
            // Decode URL-encoded characters (e.g., "%20" becomes a space).
            String decodedName = Uri.decode(rawFileName);
            // Clean up copy suffixes like " (1)" before the file extension.
            String cleanName = decodedName.replaceAll("\\s*\\(\\d+\\)(?=\\.[^.]+$)", "");

            // Handle complex extensions like ".apk.1"
            if (cleanName.matches(".*\\.(apk|xapk|apks|apkm|gapk)\\.\\d+$")) {
                cleanName = cleanName.substring(0, cleanName.lastIndexOf('.'));
            }

            PluginLogger.d(TAG + ".getFileNameFromUri", "Final sanitized file name: '" + cleanName + "'");
            return cleanName;
        }

        PluginLogger.e(TAG + ".getFileNameFromUri", "All strategies failed to determine a filename for the URI: " + uri);
        return null;
    }
}
