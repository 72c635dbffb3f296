/*
 * Reads an APK or a split-APK archive given as a URI and reports its metadata, its hashes or the
 * set of split APKs to install for this device. Every public entry point first asks
 * FileCacheManager.prepareTempFiles for a CacheEntry, whose tempFile is the local copy of the
 * input and whose extractedDir holds the unpacked files of an archive. isSplitBundle decides which
 * path to take. For archives, analyzeExtractedSplits finds the base APK and picks ABI, language,
 * density and feature splits; PackageManager then parses only that base APK. ABI names are
 * compared in underscore form throughout, so "arm64-v8a" and "arm64_v8a" count as the same ABI.
 */
package com.sytebex.plugins.appmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

/**
 * Holds no mutable state beyond the two final dependencies, so one instance can serve many calls;
 * every result is built fresh per call.
 */
public class AppAnalyzer {

    /**
     * Base log tag; each log call appends ".methodName" so messages can be filtered per method.
     */
    private static final String TAG = "CustomLog.AppAnalyzer";

    /**
     * Used for the PackageManager, the resources' display metrics and the FileProvider authority
     * built from the package name.
     */
    private final Context context;
    /**
     * Supplies the cached temp copy and extraction directory that every analysis method works on.
     */
    private final FileCacheManager fileCacheManager;

    /**
     * Initializes the AppAnalyzer with necessary dependencies.
     *
     * @param context          The Android application context.
     * @param fileCacheManager The manager for handling temporary file operations.
     * @throws IllegalArgumentException if context or fileCacheManager is null.
     */
    public AppAnalyzer(Context context, FileCacheManager fileCacheManager) {
        // Failing here, instead of on first use, keeps every later method free of null checks on
        // these two fields.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
        if (fileCacheManager == null) {
            throw new IllegalArgumentException("FileCacheManager cannot be null.");
        }
        this.context = context;
        this.fileCacheManager = fileCacheManager;
    }

    /**
     * Extracts metadata from an APK file identified by a URI.
     * This method can handle both single APKs and split APK bundles.
     *
     * @param inputUri The URI of the APK file or a split bundle.
     * @return A JSObject containing detailed metadata about the application.
     * @throws Exception if the file cannot be read, parsed, or is invalid.
     */
    public JSObject getAppMetadataFromUri(Uri inputUri) throws Exception {
        PluginLogger.d(TAG + ".getAppMetadataFromUri", "Starting metadata retrieval for URI: " + inputUri);

        if (inputUri == null) {
            throw new Exception("Cannot get app metadata: the provided input URI cannot be null.");
        }

        // Accumulates the JSON result; device fields are written first, then bundle or single-APK
        // fields, then package fields.
        JSObject ret = new JSObject();
        List<String> availableAbis = new ArrayList<>();

        try {
            // 1. Gather information about the current device context
            PluginLogger.d(TAG + ".getAppMetadataFromUri", "Gathering device-specific information...");
            List<String> deviceSupportedAbis = new ArrayList<>();
            // Build.SUPPORTED_ABIS uses hyphens ("arm64-v8a"), while split identifiers are mapped
            // to underscore names; replacing '-' with '_' makes both sides comparable.
            for (String abi : Build.SUPPORTED_ABIS) {
                // Normalize ABI format to match the format from library files (underscore)
                deviceSupportedAbis.add(abi.replace('-', '_'));
            }
            ret.put("deviceSupportedAbis", new JSONArray(deviceSupportedAbis));
            ret.put("deviceLanguage", Locale.getDefault().getLanguage());
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            ret.put("deviceDpi", metrics.densityDpi);
            PluginLogger.d(TAG + ".getAppMetadataFromUri", "Device Info - ABIs: " + deviceSupportedAbis.toString() + ", Lang: " + Locale.getDefault().getLanguage() + ", DPI: " + metrics.densityDpi);

            // 2. Prepare temporary files
            PluginLogger.d(TAG + ".getAppMetadataFromUri", "Preparing temporary files (using cache if available)...");
            // On an archive, the returned entry is expected to carry extractedDir as well; the
            // bundle branch throws if it is null.
            FileCacheManager.CacheEntry cacheEntry = this.fileCacheManager.prepareTempFiles(inputUri);
            File apkForMetadata = cacheEntry.tempFile;

            // 3. Determine if it's a bundle and find the base APK to parse
            boolean isBundle = isSplitBundle(apkForMetadata);
            // Decides the rest of the method: archives are analyzed through their extracted
            // splits, plain APKs are parsed directly.
            ret.put("isSplitBundle", isBundle);

            if (isBundle) {
                PluginLogger.d(TAG + ".getAppMetadataFromUri", "File identified as a split APK archive. Analyzing extracted splits...");
                // Passing null for every preference makes analyzeExtractedSplits use its defaults:
                // all feature modules, the device's best ABI, the device language and the
                // device-optimal density.
                Map<String, Object> splitInfo = analyzeExtractedSplits(cacheEntry, null, null, null, null);
                // The base APK is reported only as a FileProvider URI, so its file must be found
                // again from the URI's name.
                Uri baseApkUri = (Uri) splitInfo.get("baseApk");

                if (baseApkUri == null || cacheEntry.extractedDir == null) {
                    throw new Exception("Extraction failed: the base APK or extraction directory could not be found.");
                }

                // Takes the last name in the URI path and rebuilds the File under extractedDir,
                // since PackageManager and ZipFile need a real file path.
                String baseApkName = new File(baseApkUri.getPath()).getName();
                apkForMetadata = new File(cacheEntry.extractedDir, baseApkName);
                PluginLogger.d(TAG + ".getAppMetadataFromUri", "Base APK for metadata is: " + apkForMetadata.getAbsolutePath());

                // analyzeExtractedSplits fills this from a HashSet, so the order of the ABIs is
                // not defined; the instanceof check also skips a missing entry.
                Object availableAbisObject = splitInfo.get("availableAbis");
                if (availableAbisObject instanceof JSONArray) {
                    JSONArray apkAbis = (JSONArray) availableAbisObject;
                    for (int i = 0; i < apkAbis.length(); i++) {
                        availableAbis.add(apkAbis.getString(i));
                    }
                }

                // Fallback for bundles where ABI splits are not used but native libs are present
                if (availableAbis.isEmpty()) {
                    PluginLogger.d(TAG + ".getAppMetadataFromUri", "No ABI-specific splits found. Checking base APK for native libraries.");
                    availableAbis.addAll(getAbisFromApkFile(apkForMetadata));
                }

                // These values are passed through as analyzeExtractedSplits built them;
                // selectedLanguage may be null and is then left out.
                ret.put("availableLanguages", splitInfo.get("availableLanguages"));
                ret.put("availableDpis", splitInfo.get("availableDpis"));
                ret.put("featureSplits", splitInfo.get("featureSplits"));
                ret.put("selectedFeatureSplits", splitInfo.get("selectedFeatureSplits"));
                if (splitInfo.get("selectedLanguage") != null) ret.put("selectedLanguage", splitInfo.get("selectedLanguage"));
                // selectedDpi is stored as a boxed Integer and -1 means no density split was
                // chosen, so only a real choice such as 480 is copied into the result.
                if (splitInfo.get("selectedDpi") != null && (int)splitInfo.get("selectedDpi") != -1) {
                    ret.put("selectedDpi", splitInfo.get("selectedDpi"));
                }

            } else {
                // A single APK has no split information, so only ABIs, device fields and package
                // fields appear in its result.
                PluginLogger.d(TAG + ".getAppMetadataFromUri", "File identified as a single APK.");
                // For single APKs, inspect the file directly for its ABIs
                availableAbis.addAll(getAbisFromApkFile(apkForMetadata));
            }

            // --- ABI Selection Logic ---
            if (!availableAbis.isEmpty()) {
                // Reported even when no entry matches the device, so the caller can show what the
                // app supports.
                ret.put("availableAbis", new JSONArray(availableAbis));

                String selectedAbi = null;
                // Find the best match for the current device by iterating through its preferred ABIs
                for (String preferredAbi : Build.SUPPORTED_ABIS) {
                    // SUPPORTED_ABIS is ordered by device preference, so the first hit wins; e.g.
                    // device [arm64-v8a, armeabi-v7a], app [x86, armeabi_v7a] gives armeabi_v7a.
                    if (availableAbis.contains(preferredAbi.replace('-', '_'))) {
                        selectedAbi = preferredAbi.replace('-', '_');
                        break;
                    }
                }

                // No selectedAbi key is written when nothing matches, which tells the caller the
                // app's native code cannot run here.
                if (selectedAbi != null) {
                    ret.put("selectedAbi", selectedAbi);
                    PluginLogger.d(TAG + ".getAppMetadataFromUri", "Selected best ABI match for this device: " + selectedAbi);
                } else {
                    PluginLogger.w(TAG + ".getAppMetadataFromUri", "No compatible ABI found for this device's architecture: " + Arrays.toString(Build.SUPPORTED_ABIS));
                }
            } else {
                // If no native libraries are found at all, the app is likely written in pure Java/Kotlin
                // and is compatible with all device architectures.
                PluginLogger.d(TAG + ".getAppMetadataFromUri", "No native libraries found (ABI-agnostic/universal Java/Kotlin app).");
            }
            // --- End of ABI Selection Logic ---

            // 4. Parse APK file to get package info
            PluginLogger.d(TAG + ".getAppMetadataFromUri", "Parsing package info from: " + apkForMetadata.getAbsolutePath());
            PackageManager pm = this.context.getPackageManager();
            // Parses the manifest straight from the archive path; the call returns null for a file
            // it cannot parse, which the next check turns into an exception.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkForMetadata.getAbsolutePath(), PackageManager.GET_PERMISSIONS);

            // applicationInfo is dereferenced below for icon, label and SDK levels, so both must
            // be present.
            if (packageInfo == null || packageInfo.applicationInfo == null) {
                throw new Exception("Failed to parse the APK file.");
            }
            PluginLogger.d(TAG + ".getAppMetadataFromUri", "Successfully parsed package: " + packageInfo.packageName);

            // Workaround for getting icon/title from archive files
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // An archive-parsed ApplicationInfo does not point at the file, and the icon and label
            // are loaded from the resources at sourceDir, so both paths are set to the APK first.
            applicationInfo.sourceDir = apkForMetadata.getAbsolutePath();
            applicationInfo.publicSourceDir = apkForMetadata.getAbsolutePath();

            // 5. Extract icon, title, and permissions
            PluginLogger.d(TAG + ".getAppMetadataFromUri", "Extracting icon, title, and permissions...");
            // The icon drawable is turned into a bitmap and then into a base64 string by the Utils
            // helpers, and that string is emitted as a data URI below.
            Drawable icon = pm.getApplicationIcon(applicationInfo);
            Bitmap bitmap = Utils.drawableToBitmap(icon);
            String base64 = Utils.bitmapToBase64(bitmap);

            JSONArray permissionsArray = new JSONArray();
            // requestedPermissions is null for an APK that requests none, which yields an empty
            // JSON array instead of a missing key.
            if (packageInfo.requestedPermissions != null) {
                for (String requestedPermission : packageInfo.requestedPermissions) {
                    permissionsArray.put(requestedPermission);
                }
            }

            // 6. Populate the final result object
            ret.put("icon", "data:image/webp;base64," + base64);
            // The label is resolved from the archive's resources thanks to the sourceDir paths set
            // above.
            ret.put("title", pm.getApplicationLabel(applicationInfo).toString());
            ret.put("packageName", packageInfo.packageName);
            ret.put("versionName", packageInfo.versionName);
            // From API 28 the long version code is read, which also carries versionCodeMajor;
            // older systems only have the int field.
            ret.put("versionCode", Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode);
            ret.put("targetSdkVersion", applicationInfo.targetSdkVersion);
            // ApplicationInfo.minSdkVersion exists only from API 24, so older devices omit the
            // key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ret.put("minSdkVersion", applicationInfo.minSdkVersion);
            }
            ret.put("permissions", permissionsArray);

            PluginLogger.d(TAG + ".getAppMetadataFromUri", "Metadata retrieval completed successfully for " + packageInfo.packageName);
            return ret;

        } catch (Exception e) {
            // Every failure in the steps above, including the explicit throws, is logged here with
            // its stack trace.
            PluginLogger.e(TAG + ".getAppMetadataFromUri", "Error extracting APK metadata.", e);
            // Rewraps with a uniform message and keeps the original as the cause.
            throw new Exception("An unexpected error occurred while extracting the application metadata. Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Calculates and returns the signature and file hashes for an APK file.
     * This method can handle both single APKs and split APK bundles.
     *
     * @param inputUri The URI of the APK file or a split bundle.
     * @return A JSObject containing the "signatureHash" and "fileHash".
     * @throws Exception if the file cannot be read or hashed.
     */
    public JSObject getAppHashes(Uri inputUri) throws Exception {
        // Unlike the metadata method, the null check runs before the first log line.
        if (inputUri == null) {
            throw new Exception("Cannot get app hashes: the provided input URI cannot be null.");
        }
        PluginLogger.d(TAG + ".getAppHashes", "Starting hash calculation for URI: " + inputUri);

        JSObject ret = new JSObject();

        try {
            // 1. Prepare temporary files
            PluginLogger.d(TAG + ".getAppHashes", "Preparing temporary files (using cache if available)...");
            FileCacheManager.CacheEntry cacheEntry = this.fileCacheManager.prepareTempFiles(inputUri);

            File apkToParse = cacheEntry.tempFile;
            // Signatures are read from the base APK of an archive, because the archive itself has
            // no manifest for PackageManager to parse.
            if (isSplitBundle(apkToParse)) {
                PluginLogger.d(TAG + ".getAppHashes", "File is a split bundle. Analyzing to find base APK...");
                // Same default-preference call as in getAppMetadataFromUri; only the base APK URI
                // is used from its result.
                Map<String, Object> splitInfo = analyzeExtractedSplits(cacheEntry, null, null, null, null);
                Uri baseApkUri = (Uri) splitInfo.get("baseApk");

                if (baseApkUri == null || cacheEntry.extractedDir == null) {
                    throw new Exception("Extraction failed: the base APK or extraction directory could not be found.");
                }

                String baseApkName = new File(baseApkUri.getPath()).getName();
                apkToParse = new File(cacheEntry.extractedDir, baseApkName);
                PluginLogger.d(TAG + ".getAppHashes", "Base APK for hashing is: " + apkToParse.getAbsolutePath());
            } else {
                PluginLogger.d(TAG + ".getAppHashes", "File is a single APK.");
            }

            // 2. Get package info for the signatures
            PluginLogger.d(TAG + ".getAppHashes", "Parsing package info for signing certificates from: " + apkToParse.getAbsolutePath());
            PackageManager pm = this.context.getPackageManager();
            // GET_SIGNATURES is deprecated from API 28, where signing data comes from signingInfo
            // instead; the flag has to match the field read below.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkToParse.getAbsolutePath(), flags);

            // A null here means the base APK could not be parsed at all.
            if (packageInfo == null) {
                throw new Exception("Failed to parse the APK file to get signing information.");
            }
            PluginLogger.d(TAG + ".getAppHashes", "Successfully parsed package for signing info: " + packageInfo.packageName);

            // 3. Calculate signature hash
            String signatureHash = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (packageInfo.signingInfo != null) {
                    // With several signers the current contents signers are used, otherwise the
                    // certificate history; in both cases only the first certificate is hashed.
                    Signature[] signers = packageInfo.signingInfo.hasMultipleSigners() ?
                            packageInfo.signingInfo.getApkContentsSigners() :
                            packageInfo.signingInfo.getSigningCertificateHistory();
                    // An empty or missing signer list leaves signatureHash as an empty string
                    // instead of failing.
                    if (signers != null && signers.length > 0) {
                        signatureHash = hashBytes(signers[0].toByteArray());
                        PluginLogger.d(TAG + ".getAppHashes", "Calculated signature hash (Android P+).");
                    }
                }
            } else {
                // On older systems the legacy signatures array is used, again hashing only its
                // first entry.
                if (packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                    signatureHash = hashBytes(packageInfo.signatures[0].toByteArray());
                    PluginLogger.d(TAG + ".getAppHashes", "Calculated signature hash (pre-Android P).");
                }
            }

            // 4. Calculate file hash from the original cached file
            String fileHash = computeSHA256FromFile(cacheEntry.tempFile);

            // fileHash comes from cacheEntry.tempFile, the whole input as copied, so for an
            // archive it covers the archive and not the base APK.
            ret.put("signatureHash", signatureHash);
            ret.put("fileHash", fileHash);

            PluginLogger.d(TAG + ".getAppHashes", "Hash calculation completed successfully.");
            return ret;

        } catch (Exception e) {
            PluginLogger.e(TAG + ".getAppHashes", "An unexpected error occurred while calculating app hashes.", e);
            throw new Exception("An unexpected error occurred while calculating app hashes. Reason: " + e.getMessage(), e);
        }
    }

    /**
     * Analyzes the contents of an extracted split APK bundle and selects optimal APKs based on device context and user preferences.
     */
    public Map<String, Object> analyzeExtractedSplits(FileCacheManager.CacheEntry cacheEntry, String preferredAbi, List<String> preferredLanguages, List<Integer> preferredDpis, List<String> preferredFeatureSplits) throws IOException {
        // Returns a map with baseApk, splitApks, obb, availableAbis, availableLanguages,
        // availableDpis, featureSplits and the selected values; splitApks never contains the base
        // APK.
        PluginLogger.d(TAG + ".analyzeExtractedSplits", "Analyzing extracted splits...");

        // Must point at the unpacked archive contents; preferences may each be null or empty to
        // mean "use defaults".
        File extractedDir = cacheEntry.extractedDir;
        PackageManager pm = this.context.getPackageManager();

        Map<String, Object> ret = new HashMap<>();
        List<Uri> obbFiles = new ArrayList<>();
        // Keyed by FileProvider URI; as a HashMap it has no defined iteration order, so "first
        // match" below depends on hashing rather than file names.
        Map<Uri, File> allApkFiles = new HashMap<>();

        // listFiles returns null when the directory is missing or unreadable; the maps then stay
        // empty and the base APK search fails with an IOException.
        File[] filesInDir = extractedDir.listFiles();
        if (filesInDir != null) {
            for (File file : filesInDir) {
                String name = file.getName().toLowerCase(Locale.ROOT);
                // A URI is built for every file, including those that are neither .apk nor .obb
                // and are then ignored.
                Uri fileUri = FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileprovider", file);
                // The lower-cased name makes ".APK" and ".OBB" match too.
                if (name.endsWith(".apk")) {
                    allApkFiles.put(fileUri, file);
                } else if (name.endsWith(".obb")) {
                    obbFiles.add(fileUri);
                }
            }
        }

        PluginLogger.d(TAG + ".analyzeExtractedSplits", "Found " + allApkFiles.size() + " APK files and " + obbFiles.size() + " OBB files in extracted directory.");

        // --- Base APK Detection ---
        // Strategy 1: Look for an APK that declares activities.
        Uri baseApkUri = null;
        File baseApkFile = null;
        // Takes the first APK whose manifest lists activities; if several do, which one wins
        // depends on HashMap order.
        for (Map.Entry<Uri, File> entry : allApkFiles.entrySet()) {
            try {
                PackageInfo apkInfo = pm.getPackageArchiveInfo(entry.getValue().getAbsolutePath(), PackageManager.GET_ACTIVITIES);
                if (apkInfo != null && apkInfo.activities != null && apkInfo.activities.length > 0) {
                    baseApkUri = entry.getKey();
                    baseApkFile = entry.getValue();
                    break; // Found it, no need to check others.
                }
            } catch (Exception e) {
                // A parse error on one APK is logged and skipped so the remaining candidates are
                // still tried.
                PluginLogger.e(TAG + ".analyzeExtractedSplits", "Could not parse package info for " + entry.getValue().getName() + " while searching for base APK. Skipping.", e);
            }
        }

        // Strategy 2 (Fallback): If the activity check failed, look for common names.
        if (baseApkUri == null && !allApkFiles.isEmpty()) {
            // Only reached when no APK declared activities but at least one APK exists.
            String bundlePackageName = null;
            // Attempt to get the package name from the first APK to use it as a hint.
            PackageInfo infoForName = pm.getPackageArchiveInfo(new ArrayList<>(allApkFiles.values()).get(0).getAbsolutePath(), 0);
            if (infoForName != null) {
                bundlePackageName = infoForName.packageName;
            }

            for (Map.Entry<Uri, File> entry : allApkFiles.entrySet()) {
                String apkName = entry.getValue().getName();

                // Check for "base.apk" (case-insensitive)
                if (apkName.equalsIgnoreCase("base.apk")) {
                    // A file named base.apk in any letter case is taken as the base.
                    baseApkUri = entry.getKey();
                    baseApkFile = entry.getValue();
                    break;
                }

                // Check if it's named like the bundle package (e.g., com.google.android.youtube.apk)
                if (bundlePackageName != null && apkName.equalsIgnoreCase(bundlePackageName + ".apk")) {
                    // Otherwise a file named after the package, such as "com.example.app.apk", is
                    // taken as the base.
                    baseApkUri = entry.getKey();
                    baseApkFile = entry.getValue();
                    break;
                }
            }
        }

        // Final Failure Check
        if (baseApkUri == null) {
            // Also reached when the folder holds no APK at all.
            throw new IOException("Could not identify a base APK in the bundle.");
        }

        PluginLogger.d(TAG + ".analyzeExtractedSplits", "Identified base APK: " + baseApkFile.getName());

        // Removing the base ensures the categorizing loop below sees only splits.
        allApkFiles.remove(baseApkUri); // Remove base from the list to process splits separately.

        // The base's package name is needed to recognise splits named "<package>.config.<id>.apk".
        String finalBundlePackageName = pm.getPackageArchiveInfo(baseApkFile.getAbsolutePath(), 0).packageName;
        // --- End of Base APK Detection ---

        // Categorize all other APKs
        Map<String, Uri> abiSplits = new HashMap<>();
        Map<String, Uri> languageSplits = new HashMap<>();
        Map<Integer, Uri> dpiSplits = new HashMap<>();
        Map<String, List<File>> featureSplits = new HashMap<>();
        // A set, because the same ABI can turn up in the base APK, in base config splits and in
        // feature splits.
        Set<String> allAvailableAbis = new HashSet<>();

        // First, check if the base APK itself contains native libraries.
        if (baseApkFile != null) {
            // Native libraries shipped in the base APK count as available ABIs even when no ABI
            // splits exist.
            allAvailableAbis.addAll(getAbisFromApkFile(baseApkFile));
        }

        // Categorize all OTHER APKs to handle splits.
        for (Map.Entry<Uri, File> entry : allApkFiles.entrySet()) {
            File currentApkFile = entry.getValue();
            String fileName = currentApkFile.getName();
            String prefixToMatch = null;
            // The package prefix is checked first and "split_config." before "split_config_", so
            // the longest known prefix is stripped; names matching none are treated as feature
            // modules.
            if (fileName.startsWith(finalBundlePackageName + ".config.")) prefixToMatch = finalBundlePackageName + ".config.";
            else if (fileName.startsWith("split_config.")) prefixToMatch = "split_config.";
            else if (fileName.startsWith("split_config_")) prefixToMatch = "split_config_";
            else if (fileName.startsWith("config.")) prefixToMatch = "config.";
            else if (fileName.startsWith("config_")) prefixToMatch = "config_";

            if (prefixToMatch != null) {
                // Drops the extension and then the prefix; e.g. "split_config.xxhdpi.apk" becomes
                // "split_config.xxhdpi" and then "xxhdpi".
                String identifier = fileName.substring(0, fileName.lastIndexOf('.')).substring(prefixToMatch.length());
                // All three parsers run on the same identifier; they accept disjoint forms, so at
                // most one yields a value.
                String abi = getAbiFromIdentifier(identifier);
                String lang = getLangFromIdentifier(identifier);
                int dpi = getDpiFromIdentifier(identifier);

                // ABI beats language beats density; an identifier none of them recognise is
                // silently dropped and that APK is never installed.
                if (abi != null) abiSplits.put(abi, entry.getKey());
                else if (lang != null) languageSplits.put(lang, entry.getKey());
                else if (dpi != -1) dpiSplits.put(dpi, entry.getKey());
            } else {
                // The module name is whatever precedes ".config" or ".apk"; e.g.
                // "camera.config.x86_64.apk" and "camera.apk" both map to "camera".
                String moduleName = fileName.split("\\.config|\\.apk")[0];
                if (!featureSplits.containsKey(moduleName)) featureSplits.put(moduleName, new ArrayList<>());
                featureSplits.get(moduleName).add(currentApkFile);
            }
        }

        // Adds the ABIs that have a base config split, already in canonical underscore form.
        allAvailableAbis.addAll(abiSplits.keySet());
        for (List<File> moduleFiles : featureSplits.values()) {
            for (File featureFile : moduleFiles) {
                String fileName = featureFile.getName();
                // Heuristic: The ABI is in the filename of config splits.
                if (fileName.contains(".config.")) {
                    String nameWithoutExt = fileName.substring(0, fileName.lastIndexOf('.'));
                    // lastIndexOf finds the final ".config." occurrence, so a module name that
                    // itself contains ".config." still gives the right suffix.
                    int abiIndex = nameWithoutExt.lastIndexOf(".config.");
                    if (abiIndex != -1) {
                        String abiIdentifier = nameWithoutExt.substring(abiIndex + ".config.".length());
                        String resolvedAbi = getAbiFromIdentifier(abiIdentifier);
                        if (resolvedAbi != null) {
                            allAvailableAbis.add(resolvedAbi);
                        }
                    }
                }
            }
        }

        // Also check the base APK of each feature module for any native libraries.
        for (Map.Entry<String, List<File>> entry : featureSplits.entrySet()) {
            String moduleName = entry.getKey();
            for (File file : entry.getValue()) {
                // A module's base APK is the file named exactly "<module>.apk"; its lib/ folder
                // may hold native code even without ABI config splits.
                if (file.getName().equals(moduleName + ".apk")) {
                    allAvailableAbis.addAll(getAbisFromApkFile(file));
                    break; // There is only one base module APK for a feature.
                }
            }
        }

        // Only the counts of base splits are logged; "Base ABI" counts ABI splits, not ABIs in the
        // base APK.
        PluginLogger.d(TAG + ".analyzeExtractedSplits", "Categorized splits. Base ABI: " + abiSplits.size() + ", Base Lang: " + languageSplits.size() + ", Base DPI: " + dpiSplits.size() + ", Feature Modules: " + featureSplits.size());
        for (Map.Entry<String, List<File>> featureEntry : featureSplits.entrySet()) {
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Feature Module '" + featureEntry.getKey() + "' contains " + featureEntry.getValue().size() + " files.");
        }

        // --- Selection Logic ---
        List<Uri> apksToInstall = new ArrayList<>();
        List<String> selectedFeatureSplitNames = new ArrayList<>();
        // Starts as the caller's choice but is reset to null at the fallback below when that ABI
        // has no split.
        String selectedAbi = preferredAbi;
        String selectedLang = null;
        // -1 stands for "no density split selected" and is returned as such; 0 is the nodpi split.
        int selectedDpi = -1;

        // Normalize a copy so the shared system array stays untouched.
        String[] supportedAbis = Build.SUPPORTED_ABIS.clone();
        for (int i = 0; i < supportedAbis.length; i++) {
            supportedAbis[i] = supportedAbis[i].replace('-', '_');
        }

        // Select all files for the desired feature splits.
        Set<String> featuresToInclude;
        // A non-empty preference list replaces the default of installing every feature module.
        if (preferredFeatureSplits != null && !preferredFeatureSplits.isEmpty()) {
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Processing user-preferred feature splits: " + preferredFeatureSplits);
            featuresToInclude = new HashSet<>();
            for (String featureName : preferredFeatureSplits) {
                // Normalize the name by removing configuration suffixes just in case.
                featuresToInclude.add(featureName.split("\\.config|\\.apk")[0]);
            }
        } else {
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "No preferred feature splits defined. Selecting all available feature modules by default.");
            featuresToInclude = new HashSet<>(featureSplits.keySet());
        }

        // Each requested module contributes all of its files, including config splits for every
        // ABI, language and density, not only the matching ones.
        for (String moduleName : featuresToInclude) {
            // Unknown module names are logged and skipped rather than failing the whole analysis.
            if (!featureSplits.containsKey(moduleName)) {
                PluginLogger.w(TAG + ".analyzeExtractedSplits", "Selected feature module not found: " + moduleName);
                continue;
            }

            List<File> filesForThisModule = featureSplits.get(moduleName);
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Adding all " + filesForThisModule.size() + " files for feature module: " + moduleName);

            for (File featureFile : filesForThisModule) {
                // featureSplits stores Files, so install URIs are rebuilt here with the same
                // FileProvider authority as above.
                apksToInstall.add(FileProvider.getUriForFile(this.context, this.context.getPackageName() + ".fileprovider", featureFile));
                // Names are reported without the extension, matching the featureSplits list built
                // later.
                selectedFeatureSplitNames.add(featureFile.getName().replace(".apk", ""));
                PluginLogger.d(TAG + ".analyzeExtractedSplits", "Added feature module file: " + featureFile.getName());
            }
        }

        // Determine best ABI
        Uri selectedAbiUri = null;
        // The preference must be in canonical underscore form such as "arm64_v8a", since abiSplits
        // keys come from getAbiFromIdentifier.
        if (preferredAbi != null && abiSplits.containsKey(preferredAbi)) {
            selectedAbiUri = abiSplits.get(preferredAbi);
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Using user-preferred base ABI: " + preferredAbi);
        } else {
            selectedAbi = null;
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Device supported ABIs: " + Arrays.toString(supportedAbis));
            // Walks the device ABIs in preference order, so the first ABI that has a split wins.
            for (String abi : supportedAbis) {
                if (abiSplits.containsKey(abi)) {
                    selectedAbi = abi;
                    selectedAbiUri = abiSplits.get(abi);
                    PluginLogger.d(TAG + ".analyzeExtractedSplits", "Found best base ABI match for device: " + selectedAbi);
                    break;
                }
            }
        }
        // At most one ABI split is added; a bundle without ABI splits adds none and logs nothing.
        if (selectedAbiUri != null) {
            apksToInstall.add(selectedAbiUri);
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Selected base ABI split: " + new File(selectedAbiUri.getPath()).getName());
        } else if (!abiSplits.isEmpty()) {
            PluginLogger.w(TAG + ".analyzeExtractedSplits", "No specific base ABI split found for this device/preference.");
        }

        // A two-letter code such as "en", matching the keys accepted by getLangFromIdentifier.
        String deviceLang = Locale.getDefault().getLanguage();
        Uri selectedLangUri = null;

        if (preferredLanguages != null && !preferredLanguages.isEmpty()) {
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Checking user-preferred languages: " + preferredLanguages);
            // Preferred languages are tried in list order and the first one with a split wins.
            for (String lang : preferredLanguages) {
                if (languageSplits.containsKey(lang)) {
                    selectedLangUri = languageSplits.get(lang);
                    selectedLang = lang;
                    PluginLogger.d(TAG + ".analyzeExtractedSplits", "Found a match for preferred language: " + selectedLang);
                    break;
                }
            }
        }

        // The device language is only a fallback; if neither matches, no language split is
        // installed.
        if (selectedLangUri == null && languageSplits.containsKey(deviceLang)) {
            selectedLangUri = languageSplits.get(deviceLang);
            selectedLang = deviceLang;
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "No preferred language match. Falling back to device language: " + selectedLang);
        }

        // At most one language split is added, even if several preferences would match.
        if (selectedLangUri != null) {
            apksToInstall.add(selectedLangUri);
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Selected base language split: " + new File(selectedLangUri.getPath()).getName());
        } else if (!languageSplits.isEmpty()){
            PluginLogger.w(TAG + ".analyzeExtractedSplits", "No specific base language split found for the device's primary language (" + deviceLang + ") or preferred languages.");
        }

        // --- Base DPI Selection Logic ---
        final int deviceDpi = this.context.getResources().getDisplayMetrics().densityDpi;
        List<Integer> sortedDpis = new ArrayList<>(dpiSplits.keySet());
        // Ascending order lets the loop below stop at the smallest density not below the device's.
        Collections.sort(sortedDpis);
        Uri selectedDpiUri = null;

        // 1. Prioritize user-preferred DPI.
        if (preferredDpis != null && !preferredDpis.isEmpty()) {
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Checking user-preferred DPIs: " + preferredDpis);
            // Preferred densities must be exact dpi values such as 480, and the first one with a
            // split wins.
            for (Integer preferredVal : preferredDpis) {
                if (dpiSplits.containsKey(preferredVal)) {
                    selectedDpiUri = dpiSplits.get(preferredVal);
                    selectedDpi = preferredVal;
                    PluginLogger.d(TAG + ".analyzeExtractedSplits", "Found a match for preferred DPI: " + selectedDpi);
                    break;
                }
            }
        }

        // 2. Fall back to device-optimal DPI if no preferred DPI was found.
        if (selectedDpiUri == null) {
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "No preferred DPI match. Falling back to device-optimal DPI. Device DPI: " + deviceDpi + ". Available DPIs: " + sortedDpis);

            // Strategy: Find the smallest available DPI that is >= deviceDpi. This is the best match.
            for (Integer availableDpi : sortedDpis) {
                // Picks the smallest density not below the device; e.g. device 420 with [160, 320,
                // 480, 640] gives 480, so assets are scaled down, not up.
                if (availableDpi >= deviceDpi) {
                    selectedDpi = availableDpi;
                    selectedDpiUri = dpiSplits.get(availableDpi);
                    break; // This is the one we want.
                }
            }

            // 3. Fallback: If no DPI was >= deviceDpi (e.g., device is high-res, bundle only has low-res),
            // select the largest available one as a last resort.
            if (selectedDpiUri == null && !sortedDpis.isEmpty()) {
                // When every split is below the device density, the largest is used; e.g. device
                // 560 with [0, 320, 480] gives 480.
                selectedDpi = sortedDpis.get(sortedDpis.size() - 1); // Get the last (largest) element.
                selectedDpiUri = dpiSplits.get(selectedDpi);
                PluginLogger.d(TAG + ".analyzeExtractedSplits", "No DPI >= device DPI found. Falling back to largest available DPI: " + selectedDpi);
            }
        }

        // 4. Add the final selected DPI URI to the installation list.
        if (selectedDpiUri != null) {
            apksToInstall.add(selectedDpiUri);
            PluginLogger.d(TAG + ".analyzeExtractedSplits", "Selected final base DPI split: " + new File(selectedDpiUri.getPath()).getName() + " (" + selectedDpi + ")");
        } else if (!dpiSplits.isEmpty()) {
            PluginLogger.w(TAG + ".analyzeExtractedSplits", "No suitable base DPI match could be determined.");
        }
        // --- End of Base DPI Selection Logic ---


        // --- Generate User-Friendly Feature Split Names for Output ---
        JSONArray featureSlzNames = new JSONArray();
        // Lists every module found, whether selected or not, so the caller can offer all of them
        // as choices.
        for (String moduleName : featureSplits.keySet()) {
            List<File> filesInModule = featureSplits.get(moduleName);
            File baseFile = null;
            List<String> configNames = new ArrayList<>();

            // Separate the base APK from the config APKs within each module.
            for (File file : filesInModule) {
                if (file.getName().equals(moduleName + ".apk")) {
                    baseFile = file;
                } else {
                    configNames.add(file.getName());
                }
            }
            // Sorting gives a stable order, since the module's file list follows the directory
            // listing order.
            Collections.sort(configNames); // Sort for predictable order.

            // Add the base name first, then the sorted config names to ensure correct order.
            if (baseFile != null) {
                // The module base comes first, followed by its configs, so each module appears as
                // a contiguous group.
                featureSlzNames.put(baseFile.getName().replace(".apk", ""));
            }
            for (String configName : configNames) {
                featureSlzNames.put(configName.replace(".apk", ""));
            }
        }

        // baseApk is kept apart from splitApks, which holds only selected feature, ABI, language
        // and density splits.
        ret.put("baseApk", baseApkUri);
        ret.put("splitApks", apksToInstall);
        ret.put("obb", obbFiles);
        // Built from a HashSet, so the order of ABIs in this array is not defined.
        ret.put("availableAbis", new JSONArray(new ArrayList<>(allAvailableAbis)));
        ret.put("availableLanguages", new JSONArray(new ArrayList<>(languageSplits.keySet())));
        ret.put("availableDpis", new JSONArray(new ArrayList<>(dpiSplits.keySet())));
        ret.put("featureSplits", featureSlzNames); // Provide the clean, human-readable names.
        ret.put("selectedAbi", selectedAbi);
        ret.put("selectedLanguage", selectedLang);
        // Stored as an Integer; -1 means no density split was chosen, while selectedAbi and
        // selectedLanguage are null in the same case.
        ret.put("selectedDpi", selectedDpi);
        ret.put("selectedFeatureSplits", new JSONArray(selectedFeatureSplitNames));

        PluginLogger.d(TAG + ".analyzeExtractedSplits", "Final selected splits for installation: " + apksToInstall.toString());
        PluginLogger.d(TAG + ".analyzeExtractedSplits", "Split analysis complete. Returning " + apksToInstall.size() + " total splits for installation.");

        return ret;
    }

    /**
     * Checks the four-byte local file header "PK\3\4" that a ZIP archive starting with an entry
     * begins with; files under four bytes are rejected without opening them.
     */
    public boolean isZip(File file) {
        if (file == null || !file.exists() || file.length() < 4) {
            return false;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            byte[] signature = new byte[4];
            // read can return fewer than four bytes, and anything short counts as not a ZIP.
            return fis.read(signature) == 4 && signature[0] == 'P' && signature[1] == 'K' && signature[2] == 3 && signature[3] == 4;
        } catch (IOException e) {
            PluginLogger.e(TAG + ".isZip", "An I/O error occurred while checking if the file is a ZIP archive.", e);
            return false;
        }
    }

    /**
     * Distinguishes a split archive from a plain APK, which is also a ZIP; used by both public
     * entry points before any parsing.
     */
    public boolean isSplitBundle(File file) {
        if (!isZip(file)) {
            return false;
        }
        try (ZipFile zipFile = new ZipFile(file)) {
            // A key difference: A single APK will contain a manifest file, a bundle will not.
            if (zipFile.getEntry("AndroidManifest.xml") != null) {
                return false; // This is likely a single APK (which is also a ZIP).
            }
            // If it's a ZIP without a top-level manifest, check if its contents are APKs.
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                // The first entry ending in ".apk" is enough; the archive's other entries such as
                // OBB files are not examined.
                if (entries.nextElement().getName().toLowerCase().endsWith(".apk")) {
                    return true; // Contains other APKs, so it's a bundle.
                }
            }
        } catch (IOException e) {
            PluginLogger.e(TAG + ".isSplitBundle", "Could not inspect zip file to determine if it's a split bundle.", e);
        }
        // Reached for a ZIP without any .apk entry or when the ZIP cannot be opened.
        return false;
    }

    /**
     * Inspects an APK file's internal ZIP structure to find the architectures of its native libraries.
     *
     * @param apkFile The APK file to inspect.
     * @return A list of ABI identifiers (e.g., ["arm64_v8a", "x86_64"]).
     */
    private List<String> getAbisFromApkFile(File apkFile) {
        // An empty list is also the answer for a missing file or an APK without native libraries.
        List<String> abis = new ArrayList<>();
        if (apkFile == null || !apkFile.exists()) {
            return abis;
        }

        PluginLogger.d(TAG + ".getAbisFromApkFile", "Inspecting APK for native libraries (ABIs): " + apkFile.getAbsolutePath());

        try (ZipFile zipFile = new ZipFile(apkFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only entries shaped like "lib/<abi>/<name>.so" count; e.g.
                // "lib/arm64-v8a/libfoo.so" splits into three parts and yields "arm64_v8a".
                if (name.startsWith("lib/") && name.endsWith(".so")) {
                    // Path is like "lib/<abi>/library.so"
                    String[] segments = name.split("/");
                    // A .so directly under lib/ has only two parts and is ignored, since it names
                    // no ABI folder.
                    if (segments.length > 2) {
                        String abi = segments[1].replace('-', '_'); // Normalize ABI name
                        // Keeps first-seen order and lets each ABI appear only once, even with
                        // many libraries per folder.
                        if (!abis.contains(abi)) {
                            abis.add(abi);
                        }
                    }
                }
            }
        } catch (IOException e) {
            // An unreadable ZIP is logged, not thrown, so callers just see fewer or no ABIs.
            PluginLogger.e(TAG + ".getAbisFromApkFile", "Failed to inspect APK file for ABIs: " + apkFile.getAbsolutePath(), e);
            // Return whatever was found up to this point.
        }
        PluginLogger.d(TAG + ".getAbisFromApkFile", "Found ABIs in APK: " + abis);
        return abis;
    }

    /**
     * Maps a split identifier to one of five canonical ABI names; e.g. "ARM64-V8A" becomes
     * "ARM64_V8A", which equals "arm64_v8a" ignoring case, and "mips" gives null.
     */
    private String getAbiFromIdentifier(String id) {
        if (id == null) return null;
        String tempId = id.replace('-', '_');
        for (String abi : new String[]{"arm64_v8a", "armeabi_v7a", "x86_64", "x86", "armeabi"}) {
            if (abi.equalsIgnoreCase(tempId)) {
                return abi;
            }
        }
        return null;
    }

    private String getLangFromIdentifier(String id) {
        // Accepts exactly two lowercase ASCII letters, so "en" is a language but "EN", "pt_BR" and
        // "fil" are not and fall through to the density check.
        if (id != null && id.matches("^[a-z]{2}$")) {
            return id;
        }
        return null;
    }

    private int getDpiFromIdentifier(String id) {
        if (id == null) return -1;
        // Maps the density qualifier to its densityDpi value; nodpi gets 0, so it sorts first and
        // is only picked by the largest-density fallback or an explicit preference of 0.
        switch(id.toLowerCase(Locale.ROOT)) {
            case "nodpi":   return 0;    // Assign 0 to treat as a special case
            case "ldpi":    return 120;
            case "mdpi":    return 160;
            case "tvdpi":   return 213;
            case "hdpi":    return 240;
            case "xhdpi":   return 320;
            case "xxhdpi":  return 480;
            case "xxxhdpi": return 640;
            default:        return -1;
        }
    }

    /**
     * Streams the file in 8 KB chunks, so archives of any size are hashed without loading them
     * into memory.
     */
    private String computeSHA256FromFile(File file) throws IOException, NoSuchAlgorithmException {
        if (file == null) {
            throw new IOException("Cannot compute hash: the provided file cannot be null.");
        }
        PluginLogger.d(TAG + ".computeSHA256FromFile", "Computing SHA-256 hash for file: " + file.getAbsolutePath());
        try (InputStream fis = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = fis.read(buffer)) > 0) digest.update(buffer, 0, n);
            byte[] hash = digest.digest();
            StringBuilder sb = new StringBuilder();
            // Each byte becomes two lowercase hex digits, giving a 64-character string for the
            // 32-byte SHA-256 digest.
            for (byte b : hash) sb.append(String.format("%02x", b));
            String result = sb.toString();
            PluginLogger.d(TAG + ".computeSHA256FromFile", "SHA-256 hash computed successfully for file.");
            return result;
        } catch (IOException e) {
            // Read errors are rewrapped with context and the original as cause; the null-file
            // exception above is thrown before this try.
            throw new IOException("An error occurred while reading the file to compute its hash.", e);
        }
    }

    private String hashBytes(byte[] data) throws NoSuchAlgorithmException {
        // A null input yields the same empty string that getAppHashes uses when no signature is
        // found.
        if (data == null) return "";
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] hash = digest.digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
