/*
 * Installs single APKs or split-APK bundles and uninstalls packages on behalf of plugin calls,
 * reporting each outcome as a JS object. The install paths start from files already placed in a
 * FileCacheManager cache entry. They settle the package name, make the files readable to the
 * system installer, open an install session with immediate confirmation, and bind terminal-state
 * listeners that clear the cache entry and resolve the call. Errors while preparing reject the
 * call, while install failures and cancellations resolve it with isInstalled false. After a
 * successful split install, any OBB files are copied into shared storage on a worker thread before
 * the call is resolved.
 */
package com.sytebex.plugins.appmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.welsatia.ackpine.DisposableSubscriptionContainer;
import ru.welsatia.ackpine.installer.InstallFailure;
import ru.welsatia.ackpine.installer.PackageInstaller;
import ru.welsatia.ackpine.installer.parameters.InstallParameters;
import ru.welsatia.ackpine.session.ProgressSession;
import ru.welsatia.ackpine.session.Session;
import ru.welsatia.ackpine.session.parameters.Confirmation;
import ru.welsatia.ackpine.uninstaller.PackageUninstaller;
import ru.welsatia.ackpine.uninstaller.UninstallFailure;
import ru.welsatia.ackpine.uninstaller.parameters.UninstallParameters;

public class AppInstaller {
    private static final String TAG = "CustomLog.AppInstaller";
    /**
     * Supplies the package manager, the content resolver and the FileProvider authority prefix
     * used by every path below.
     */
    private final Context context;
    private final AppAnalyzer appAnalyzer;
    /**
     * Owns the temporary files; each terminal branch of the install methods clears the entry keyed
     * by the original URI so the cached copy does not outlive the call.
     */
    private final FileCacheManager fileCacheManager;

    /**
     * Rejects null collaborators up front, so the methods below dereference these fields without
     * checks.
     */
    public AppInstaller(Context context, AppAnalyzer appAnalyzer, FileCacheManager fileCacheManager) {
        if (context == null) throw new IllegalArgumentException("Context cannot be null.");
        if (appAnalyzer == null) throw new IllegalArgumentException("AppAnalyzer cannot be null.");
        if (fileCacheManager == null) throw new IllegalArgumentException("FileCacheManager cannot be null.");
        this.context = context;
        this.appAnalyzer = appAnalyzer;
        this.fileCacheManager = fileCacheManager;
    }

    /**
     * Expects cacheEntry.tempFile to hold the APK. A non-empty "code" option from the call is used
     * as the package name as given, with no check against the archive; only when it is absent or
     * empty is the name read from the APK itself.
     */
    public void installSingleApk(PluginCall call, Uri originalUri, FileCacheManager.CacheEntry cacheEntry) {
        PluginLogger.d(TAG + ".installSingleApkInternal", "Starting single APK installation for original URI: " + originalUri);

        File apkFile = cacheEntry.tempFile;
        PluginLogger.d(TAG + ".installSingleApkInternal", "Using temporary file: " + apkFile.getAbsolutePath());

        try {
            String appCode = call.getString("code");
            if (appCode == null || appCode.isEmpty()) {
                PluginLogger.d(TAG + ".installSingleApkInternal", "No app code provided, parsing from APK file...");
                // With flags 0 this reads only basic package data from the archive file, and it
                // yields null for a file it cannot parse, which leaves appCode empty and leads to
                // the rejection below.
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
                if (packageInfo != null) {
                    appCode = packageInfo.packageName;
                }
            }

            // Clears the cache before rejecting, because no session will exist to do it later.
            if (appCode == null || appCode.isEmpty()) {
                fileCacheManager.clearFileCache(originalUri);
                call.reject("Installation failed: could not parse the package name from the APK. The file may be corrupt or invalid.");
                return;
            }
            PluginLogger.d(TAG + ".installSingleApkInternal", "Determined app code: " + appCode);

            // Done before building the content URI so the installer process can open the file once
            // it receives the URI.
            makeWorldReadable(apkFile);
            // The authority is this app's package name plus ".fileprovider". A file outside the
            // provider's configured paths makes getUriForFile throw, and the catch below rejects
            // the call in that case.
            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
            PluginLogger.d(TAG + ".installSingleApkInternal", "Generated content URI for installer: " + fileUri);

            PackageInstaller packageInstaller = PackageInstaller.getInstance(context);
            DisposableSubscriptionContainer container = new DisposableSubscriptionContainer();
            InstallParameters installParameters = new InstallParameters.Builder(fileUri)
                    .setConfirmation(Confirmation.IMMEDIATE)
                    .build();
            ProgressSession<InstallFailure> session = packageInstaller.createSession(installParameters);
            // Copied into a final local because the listener lambdas below can only capture
            // effectively final variables.
            final String finalAppCode = appCode;
            // A single result object is shared by the three listeners; each fills all three keys,
            // so whichever terminal state fires produces a complete result.
            JSObject resultObject = new JSObject();

            // Cancellation, success and failure all resolve rather than reject, so the caller
            // tells them apart by isInstalled and message. Each branch first clears the cached
            // file.
            Session.TerminalStateListener.bind(session, container)
                .addOnCancelListener(sessionId -> {
                    fileCacheManager.clearFileCache(originalUri);
                    resultObject.put("message", "Installation cancelled by user.");
                    resultObject.put("isInstalled", false);
                    resultObject.put("appCode", finalAppCode);
                    call.resolve(resultObject);
                })
                .addOnSuccessListener(sessionId -> {
                    fileCacheManager.clearFileCache(originalUri);
                    resultObject.put("message", "Installation successful.");
                    resultObject.put("isInstalled", true);
                    resultObject.put("appCode", finalAppCode);
                    call.resolve(resultObject);
                })
                .addOnFailureListener((sessionId, failure) -> {
                    fileCacheManager.clearFileCache(originalUri);
                    // The failure object's string form is the only reason passed back to the
                    // caller.
                    String failureMessage = "Installation failed. Reason: " + failure.toString();
                    PluginLogger.e(TAG + ".installSingleApkInternal", "Installation failed: " + failureMessage);
                    resultObject.put("message", failureMessage);
                    resultObject.put("isInstalled", false);
                    resultObject.put("appCode", finalAppCode);
                    call.resolve(resultObject);
                });
        } catch (Exception e) {
            fileCacheManager.clearFileCache(originalUri);
            PluginLogger.e(TAG + ".installSingleApkInternal", "Failed to install single APK.", e);
            call.reject("An unexpected error occurred while preparing the APK for installation. Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Works on cacheEntry.extractedDir. The analyzer turns the extracted files into a map with
     * "baseApk" (a Uri), "splitApks" and "obb" (lists of Uri). The appCode argument only guides
     * that analysis; the reported package name is read again from the base APK.
     */
    public void installSplitApks(PluginCall call, Uri originalUri, FileCacheManager.CacheEntry cacheEntry, String appCode, List<String> possibleBaseApkNames, List<Integer> baseApkResources, List<String> onlyApkFiles) {
        PluginLogger.d(TAG + ".installSplitApksInternal", "Starting split APK installation for original URI: " + originalUri);

        File extractedDir = cacheEntry.extractedDir;
        PluginLogger.d(TAG + ".installSplitApksInternal", "Using extracted directory: " + extractedDir.getAbsolutePath());

        try {
            Map<String, Object> analysisResult = appAnalyzer.analyzeExtractedSplits(cacheEntry, appCode, possibleBaseApkNames, baseApkResources, onlyApkFiles);
            Uri baseApkUri = (Uri) analysisResult.get("baseApk");
            // Without a base APK there is nothing to install, so this is thrown into the catch
            // below and rejected.
            if (baseApkUri == null) {
                throw new Exception("Base APK could not be found in the archive. The file may be corrupt or not a valid split APK bundle.");
            }
            PluginLogger.d(TAG + ".installSplitApksInternal", "Base APK URI: " + baseApkUri);

            // Unchecked casts: a value of another type makes this line throw ClassCastException,
            // which the outer catch turns into a rejection. A missing key gives null, treated as
            // no splits.
            @SuppressWarnings("unchecked")
            List<Uri> splitApks = (List<Uri>) analysisResult.get("splitApks");
            PluginLogger.d(TAG + ".installSplitApksInternal", "Split APKs for installation (" + (splitApks != null ? splitApks.size() : 0) + " files): " + splitApks);

            @SuppressWarnings("unchecked")
            List<Uri> obbFileUris = (List<Uri>) analysisResult.get("obb");
            PluginLogger.d(TAG + ".installSplitApksInternal", "OBB files for inclusion (" + (obbFileUris != null ? obbFileUris.size() : 0) + " files): " + obbFileUris);

            // Walks the whole extracted tree so the base, the splits and the OBB files are all
            // readable before any URI is handed out.
            makeWorldReadable(extractedDir);

            PackageManager pm = context.getPackageManager();
            // Rebuilds the base APK's path from the last segment of its URI, so the base must sit
            // directly in extractedDir; for example, a URI ending in base.apk maps to
            // extractedDir/base.apk. A URI with no path segment throws here and is rejected.
            String baseApkPath = new File(extractedDir, Objects.requireNonNull(baseApkUri.getLastPathSegment())).getAbsolutePath();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(baseApkPath, 0);
            if (packageInfo == null) {
                throw new Exception("Could not parse package information from the base APK. The file may be corrupt.");
            }
            // Taken from the archive rather than the appCode parameter, so the result and the OBB
            // folder use the name the installer will actually register.
            final String finalAppCode = packageInfo.packageName;
            PluginLogger.d(TAG + ".installSplitApksInternal", "Determined app code: " + finalAppCode);

            PackageInstaller packageInstaller = PackageInstaller.getInstance(context);
            DisposableSubscriptionContainer container = new DisposableSubscriptionContainer();
            
            InstallParameters.Builder paramsBuilder = new InstallParameters.Builder(baseApkUri);
            // The base URI goes to the builder constructor and the splits are appended; a null
            // list installs the base alone.
            if (splitApks != null) {
                paramsBuilder.addApks(splitApks);
            }

            InstallParameters installParameters = paramsBuilder
                    .setConfirmation(Confirmation.IMMEDIATE)
                    .build();
                
            ProgressSession<InstallFailure> session = packageInstaller.createSession(installParameters);
            JSObject resultObject = new JSObject();

            Session.TerminalStateListener.bind(session, container)
                .addOnCancelListener(sessionId -> {
                    fileCacheManager.clearFileCache(originalUri);
                    resultObject.put("message", "Installation cancelled by user.");
                    resultObject.put("isInstalled", false);
                    resultObject.put("appCode", finalAppCode);
                    call.resolve(resultObject);
                })
                .addOnSuccessListener(sessionId -> {
                    // The OBB copy runs on its own single-thread executor, off the thread that
                    // delivers session callbacks; the call is resolved from that worker in the
                    // finally block, so it resolves exactly once whether the copy succeeds, is
                    // skipped or throws. The executor is shut down once the copy is queued, so its
                    // thread ends with it.
                    ExecutorService obbExecutor = Executors.newSingleThreadExecutor();
                    obbExecutor.execute(() -> {
                        try {
                            // On Android 11 and later, writing to Android/obb needs all-files
                            // access; earlier versions check the legacy WRITE_EXTERNAL_STORAGE
                            // permission instead.
                            boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                ? Environment.isExternalStorageManager()
                                : (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                            // All three outcomes report isInstalled true, because the packages are
                            // already installed at this point; only the message says whether the
                            // OBB files were copied, skipped for lack of permission, or not
                            // present.
                            if (obbFileUris != null && !obbFileUris.isEmpty()) {
                                if (hasPermission) {
                                    includeObbFiles(finalAppCode, obbFileUris);
                                    resultObject.put("message", "Installation successful.");
                                    resultObject.put("isInstalled", true);
                                } else {
                                    PluginLogger.w(TAG + ".installSplitApksInternal", "Skipping OBB file installation. Insufficient storage permissions.");
                                    resultObject.put("message", "Installation successful, but OBB files were skipped due to missing storage permissions.");
                                    resultObject.put("isInstalled", true);
                                }
                            } else {
                                resultObject.put("message", "Installation successful.");
                                resultObject.put("isInstalled", true);
                            }
                        } catch (Exception obbException) {
                            PluginLogger.e(TAG + ".installSplitApksInternal", "OBB inclusion failed.", obbException);
                            resultObject.put("message", "Installation succeeded, but failed to include OBB files. Reason: " + obbException.getMessage());
                            resultObject.put("isInstalled", true);
                        } finally {
                            fileCacheManager.clearFileCache(originalUri);
                            resultObject.put("appCode", finalAppCode);
                            call.resolve(resultObject);
                        }
                    });
                    obbExecutor.shutdown();
                })
                .addOnFailureListener((sessionId, failure) -> {
                    fileCacheManager.clearFileCache(originalUri);
                    String failureMessage = "Installation of split APKs failed. Reason: " + failure.toString();
                    PluginLogger.e(TAG + ".installSplitApksInternal", "Installation failed: " + failureMessage);
                    resultObject.put("message", failureMessage);
                    resultObject.put("isInstalled", false);
                    resultObject.put("appCode", finalAppCode);
                    call.resolve(resultObject);
                });
        } catch (Exception e) {
            fileCacheManager.clearFileCache(originalUri);
            PluginLogger.e(TAG + ".installSplitApksInternal", "Failed to prepare split APKs for installation.", e);
            call.reject("An error occurred while preparing the split APKs for installation. Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Uninstalls appCode through an uninstall session with immediate confirmation. No files are
     * cached here, so nothing is cleared. The result adds isCancelled, so a cancellation
     * (false/true) can be told apart from a failure (false/false).
     */
    public void uninstallApp(PluginCall call, String appCode) {
        PluginLogger.d(TAG + ".uninstallApp", "Uninstall request for app_code: " + appCode);

        PackageUninstaller packageUninstaller = PackageUninstaller.getInstance(context);
        DisposableSubscriptionContainer container = new DisposableSubscriptionContainer();
        Session<UninstallFailure> session = packageUninstaller.createSession(
            new UninstallParameters.Builder(appCode)
                .setConfirmation(Confirmation.IMMEDIATE)
                .build()
        );
        JSObject resultObject = new JSObject();

        Session.TerminalStateListener.bind(session, container)
            .addOnCancelListener(sessionId -> {
                PluginLogger.w(TAG + ".uninstallApp", "Uninstall cancelled for app_code: " + appCode);
                resultObject.put("message", "Uninstall cancelled by user.");
                resultObject.put("isUninstalled", false);
                resultObject.put("isCancelled", true);
                call.resolve(resultObject);
            })
            .addOnSuccessListener(sessionId -> {
                PluginLogger.d(TAG + ".uninstallApp", "Uninstall successful for app_code: " + appCode);
                resultObject.put("message", "Uninstall successful.");
                resultObject.put("isUninstalled", true);
                resultObject.put("isCancelled", false);
                call.resolve(resultObject);
            })
            .addOnFailureListener((sessionId, failure) -> {
                String failureMessage = "Uninstall failed. Reason: " + failure.toString();
                PluginLogger.e(TAG + ".uninstallApp", "Uninstall failed for app_code: " + appCode + " | REASON: " + failureMessage);
                resultObject.put("message", failureMessage);
                resultObject.put("isUninstalled", false);
                resultObject.put("isCancelled", false);
                call.resolve(resultObject);
            });
    }

    /**
     * Copies each OBB URI into <external storage>/Android/obb/<appCode>; for appCode
     * org.sample.game the files land in Android/obb/org.sample.game/ under their original names.
     * An empty list returns without creating the directory.
     */
    public void includeObbFiles(String appCode, List<Uri> obbFileUris) throws IOException {
        if (appCode == null || appCode.isEmpty()) {
            throw new IOException("Failed to include OBB files: the package name cannot be null or empty.");
        }
        if (obbFileUris == null || obbFileUris.isEmpty()) {
            PluginLogger.d(TAG + ".includeObbFiles", "No OBB URIs provided to include.");
            return;
        }
        PluginLogger.d(TAG + ".includeObbFiles", "Including " + obbFileUris.size() + " OBB files for package: " + appCode);
        File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + appCode);
        // mkdirs runs only when the directory is missing, and its false result is treated as fatal
        // because no copy could succeed without the folder.
        if (!obbDir.exists() && !obbDir.mkdirs()) {
            throw new IOException("Failed to create the required OBB directory: " + obbDir.getAbsolutePath());
        }

        for (Uri uri : obbFileUris) {
            // Null URIs and URIs without a resolvable name are skipped. A copy error, however,
            // ends the whole method, and files copied before it stay in place.
            if (uri == null) continue;
            String fileName = getFileNameFromUri(uri);
            if (fileName == null) {
                PluginLogger.w(TAG + ".includeObbFiles", "Could not determine a file name from the OBB URI: " + uri + ". This file will be skipped.");
                continue;
            }
            File destinationFile = new File(obbDir, fileName);
            // The destination stream is opened alongside the input, so an existing file with the
            // same name is truncated and replaced. Try-with-resources closes both streams even
            // when the copy throws.
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(destinationFile)) {
                if (inputStream == null) {
                    throw new IOException("Failed to open an input stream for the OBB URI: " + uri);
                }
                byte[] buffer = new byte[8192];
                int bytesRead;
                // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so
                // stopping on anything not greater than zero ends the loop only at end of stream.
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
                PluginLogger.d(TAG + ".includeObbFiles", "Successfully copied OBB file to: " + destinationFile.getAbsolutePath());
            } catch (IOException e) {
                String errorMessage = "Failed to copy OBB file from '" + uri + "' to its destination.";
                PluginLogger.e(TAG + ".includeObbFiles", errorMessage, e);
                // Rethrown with the source URI and the cause's message, so the caller's message
                // names which OBB file failed.
                throw new IOException(errorMessage + " Reason: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Passes this class's context to the shared helper; a null result makes includeObbFiles skip
     * that URI.
     */
    private String getFileNameFromUri(Uri uri) {
        return Utils.getFileNameFromUri(context, uri);
    }

    // Recursively grants read access to everyone (and traversal for directories) so the installer can read the files.
    private void makeWorldReadable(File file) {
        // A null file is ignored, which also covers a null cache directory passed in by a caller.
        if (file == null) return;
        if (file.isDirectory()) {
            // The false owner-only argument widens the permission to all users; the boolean
            // results of these setters are not checked.
            file.setReadable(true, false);
            file.setExecutable(true, false);
            // listFiles returns null when the directory cannot be listed, in which case its
            // children are left unchanged.
            File[] files = file.listFiles();
            if (files != null) {
                for (File childFile : files) {
                    makeWorldReadable(childFile);
                }
            }
        } else {
            file.setReadable(true, false);
        }
    }
}
