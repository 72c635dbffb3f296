package com.sytebex.plugins.appmanager;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Manages temporary file caching and extraction for installable app packages.
 * <p>
 * This manager is responsible for handling various package formats (APK, XAPK, APKS)
 * by copying them to the app's cache directory and extracting any necessary sub-packages.
 * It employs an in-memory cache to avoid reprocessing the same file multiple times.
 */
public class FileCacheManager {
    private static final String TAG = "CustomLog.FileCacheManager";

    /**
     * Represents a cache entry for a processed file.
     * This simple data class holds references to the copied temporary file and, if applicable,
     * the directory where its contents were extracted.
     */
    public static class CacheEntry {
        public File tempFile;
        public File extractedDir;
    }

    private final Context context;

    /**
     * An in-memory cache. The key is the file's URI as a string.
     * The value is a {@link CacheEntry} object.
     */
    private final Map<String, CacheEntry> fileCache = new HashMap<>();

    /**
     * Constructs a new FileCacheManager.
     *
     * @param context The Android context, required for file system access.
     */
    public FileCacheManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }

        this.context = context;
    }

    /**
     * Removes a single entry from the file cache based on its URI and deletes its temporary files.
     *
     * @param fileUri The URI of the file whose cache should be cleared.
     */
    public void clearFileCache(Uri fileUri) {
        if (fileUri == null) {
            return;
        }

        String uriString = fileUri.toString();
        CacheEntry entry = fileCache.get(uriString);

        if (entry != null) {
            PluginLogger.d(TAG + ".clearFileCache", "Clearing cache for URI: " + uriString);
            // Both paths may be null (extractedDir is null for a single APK); deleteRecursive is
            // called with them as they are.
            Utils.deleteRecursive(entry.tempFile);
            Utils.deleteRecursive(entry.extractedDir);
            fileCache.remove(uriString);
        } else {
            PluginLogger.d(TAG + ".clearFileCache", "No cache entry found for URI: " + uriString);
        }
    }

    /**
     * Removes all entries from the in-memory file cache and deletes all temporary files.
     */
    public void clearAllFileCache() {
        PluginLogger.d(TAG + ".clearAllFileCache", "Clearing all file caches. " + fileCache.size() + " entries to be removed.");

        for (CacheEntry entry : fileCache.values()) {
            Utils.deleteRecursive(entry.tempFile);
            Utils.deleteRecursive(entry.extractedDir);
        }

        fileCache.clear();
        PluginLogger.d(TAG + ".clearAllFileCache", "All file caches cleared.");
    }

    /**
     * Prepares the temporary files for the given package file.
     * It handles caching, copying the source file, and extracting packages if it's a split bundle.
     *
     * @param fileUri The URI of the installable package file to be processed.
     * @return A {@link CacheEntry} containing paths to the prepared files.
     * @throws IOException If any I/O error occurs during file operations.
     */
    public CacheEntry prepareTempFiles(Uri fileUri) throws IOException {
        String uriString = fileUri.toString();

        // A cache hit returns the existing entry without checking that its files still exist on
        // disk.
        if (fileCache.containsKey(uriString)) {
            PluginLogger.d(TAG + ".prepareTempFiles", "Cache hit for URI: " + uriString);
            return fileCache.get(uriString);
        }
        PluginLogger.d(TAG + ".prepareTempFiles", "Cache miss for URI: " + uriString + ". Processing file.");

        File mainTempFile = null;
        File extractedDir = null;
        CacheEntry entry = new CacheEntry();

        try {
            mainTempFile = copyToTempFile(fileUri);
            entry.tempFile = mainTempFile;

            if (isSplitBundle(mainTempFile)) {
                PluginLogger.d(TAG + ".prepareTempFiles", "File is a split bundle. Extracting now...");
                // The temp copy is extracted, not the original URI, so the source is read only
                // once.
                extractedDir = extractAllFromUri(Uri.fromFile(mainTempFile));
                entry.extractedDir = extractedDir;
                PluginLogger.d(TAG + ".prepareTempFiles", "Extraction complete. Extracted to: " + extractedDir.getAbsolutePath());
            } else {
                PluginLogger.d(TAG + ".prepareTempFiles", "File is a single APK. No extraction needed.");
            }

            // The entry is stored only after copying and extraction both succeed, so a failed
            // attempt leaves no cache entry and is retried next time.
            fileCache.put(uriString, entry);
            PluginLogger.d(TAG + ".prepareTempFiles", "Stored new entry in cache for URI: " + uriString);
            return entry;

        } catch (IOException e) {
            PluginLogger.e(TAG + ".prepareTempFiles", "Error during temp file preparation. Cleaning up.", e);
            // On failure both partial results are removed; either may still be null if the failure
            // came before it was created.
            Utils.deleteRecursive(mainTempFile);
            Utils.deleteRecursive(extractedDir);
            throw e;
        }
    }

    /**
     * Copies a file from a given URI to a new temporary file in the app's cache directory.
     *
     * @param fileUri The source URI.
     * @return The newly created temporary file.
     * @throws IOException If an error occurs during the copy process.
     */
    public File copyToTempFile(Uri fileUri) throws IOException {
        if (fileUri == null) {
            throw new IOException("Cannot copy file: the provided URI cannot be null.");
        }
        // The temp file lives in the app cache directory with a prefix "apk_" and suffix ".tmp";
        // it is not deleted on success, and the cache entry owns it.
        File tempFile = File.createTempFile("apk_", ".tmp", this.context.getCacheDir());
        PluginLogger.d(TAG + ".copyToTempFile", "Created temporary file for copying: " + tempFile.getAbsolutePath());

        try (InputStream in = this.context.getContentResolver().openInputStream(fileUri); 
            OutputStream out = new FileOutputStream(tempFile)
        ) {
            // openInputStream may return null for some providers; treating it as not found goes
            // through the same cleanup below.
            if (in == null) {
                throw new FileNotFoundException("Cannot get input stream from URI: " + fileUri + ". The provider returned null.");
            }

            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }

            PluginLogger.d(TAG + ".copyToTempFile", "Successfully copied URI content to temporary file.");
            return tempFile;

        } catch (Exception e) {
            // A partly written temp file is removed before rethrowing so no half-copied file is
            // left behind.
            if (tempFile.exists() && !tempFile.delete()) {
                PluginLogger.w(TAG + ".copyToTempFile", "Failed to delete incomplete temp file after Exception: " + tempFile.getAbsolutePath());
            }
            throw new IOException("An error occurred while copying the file to a temporary location. URI: " + fileUri, e);
        }
    }

    /**
     * Extracts all ZIP entries from an archive file into a flat directory, keeping only each entry's file name.
     *
     * @param zipUri The URI of the ZIP file to extract (typically an .xapk or .apks).
     * @return The directory where contents were extracted.
     * @throws IOException If an error occurs during extraction.
     */
    private File extractAllFromUri(Uri zipUri) throws IOException {
        PluginLogger.d(TAG + ".extractAllFromUri", "Starting extraction from archive: " + zipUri);
        File zipFile = new File(zipUri.getPath());
        
        // Twice the archive size is required as a rough bound for extracted contents, for example
        // a 300 MB archive needs 600 MB plus the 50 MB margin.
        checkAvailableSpace(zipFile.length()*2L);

        // The millisecond timestamp gives each extraction its own directory.
        File extractDir = new File(this.context.getCacheDir(), "splits_extract_" + System.currentTimeMillis());

        // mkdirs returns false if the directory already exists, so a name collision also fails
        // here.
        if (!extractDir.mkdirs()) {
            throw new IOException("Failed to create a temporary directory for extraction: " + extractDir.getAbsolutePath());
        }
        PluginLogger.d(TAG + ".extractAllFromUri", "Extraction directory created at: " + extractDir.getAbsolutePath());

        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }

                // Only the last path segment of each entry is kept, flattening the archive; two
                // entries with the same file name in different folders overwrite each other.
                File outputFile = new File(extractDir, new File(entry.getName()).getName());

                try (InputStream is = zip.getInputStream(entry); 
                    OutputStream os = new FileOutputStream(outputFile)
                ) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // The loop stops on read returning 0 or -1.
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        } catch (IOException e) {
            // The caller never receives a directory that failed midway, so its files go here.
            Utils.deleteRecursive(extractDir);
            throw e;
        }
        PluginLogger.d(TAG + ".extractAllFromUri", "Extraction from archive completed.");
        return extractDir;
    }

    /**
     * Checks if a file is a ZIP archive by reading its initial bytes.
     *
     * @param file The file to check.
     * @return {@code true} if the file is a ZIP archive, {@code false} otherwise.
     */
    public boolean isZip(File file) {
        // Files shorter than 4 bytes cannot hold the local file header signature and are rejected
        // without opening them.
        if (file == null || !file.exists() || file.length() < 4) {
            return false;
        }
        try (InputStream is = new FileInputStream(file)) {
            byte[] header = new byte[4];

            // A short read counts as not a zip.
            if (is.read(header) == 4) {
                return header[0] == 0x50 && header[1] == 0x4B && header[2] == 0x03 && header[3] == 0x04;
            }
        } catch (IOException e) {
            PluginLogger.e(TAG + ".isZip", "An I/O error occurred while checking if the file is a ZIP archive.", e);
        }
        return false;
    }

    /**
     * Determines if a given ZIP file is a split bundle.
     * The signature of a split bundle (like XAPK) is not having an 'AndroidManifest.xml'
     * at the root but containing one or more nested .apk files.
     *
     * @param zipFile The ZIP file to check.
     * @return {@code true} if it is a split bundle, {@code false} otherwise.
     */
    public boolean isSplitBundle(File zipFile) {
        if (!isZip(zipFile)) {
            return false;
        }
        try (ZipFile zip = new ZipFile(zipFile)) {
            // A root AndroidManifest.xml means the archive is itself a plain APK, not a bundle,
            // even if it contains nested .apk files.
            if (zip.getEntry("AndroidManifest.xml") != null) {
                return false;
            }

            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName().toLowerCase();

                // One nested .apk anywhere in the archive, at any depth, is enough for it to count
                // as a split bundle.
                if (name.endsWith(".apk")) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An unreadable archive is treated as not a split bundle, so prepareTempFiles handles
            // it as a single APK.
            PluginLogger.e(TAG + ".isSplitBundle", "Could not inspect zip file to determine if it's a split bundle.", e);
        }
        return false;
    }

    /**
     * Checks if there is enough available space in the cache directory.
     *
     * @param requiredSize The required size in bytes, before the 50MB margin is added.
     * @throws IOException if there isn't enough space.
     */
    private void checkAvailableSpace(long requiredSize) throws IOException {
        File cacheDir = this.context.getCacheDir();
        StatFs statFs = new StatFs(cacheDir.getPath());

        long availableSpace = statFs.getAvailableBytes();
        // The margin is 52,428,800 bytes; the int product fits without overflow before it is
        // widened to long.
        long requiredSpaceWithMargin = requiredSize + (50 * 1024 * 1024); // 50MB safety margin

        PluginLogger.d(TAG + ".checkAvailableSpace", "Required space (including 50MB margin): " + (requiredSpaceWithMargin / (1024 * 1024)) + " MB");
        PluginLogger.d(TAG + ".checkAvailableSpace", "Available space: " + (availableSpace / (1024 * 1024)) + " MB");

        if (availableSpace < requiredSpaceWithMargin) {
            throw new IOException(
                "Not enough storage space to proceed. "
                + (requiredSpaceWithMargin / (1024 * 1024)) + " MB required, but only "
                + (availableSpace / (1024 * 1024)) + " MB is available."
            );
        }
    }
}
