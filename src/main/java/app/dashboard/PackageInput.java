/*
 * Built either from an installed package name, which hashes its APK now, or from a stored
 * PackageEntity, which reuses the stored hash. Both constructors set sha256 and category to the
 * same string. getFingerprints and buildEntity ask the package manager again when called, so their
 * results depend on what is installed at that moment.
 */
package app.dashboard;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import app.core.BaseApplication;
import app.database.query.PackageEntity;
import app.scan.ScanRoutine;
import app.splash.SplashFragment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

/**
 * A package as the backend sees it: its name, its APK and the APK's sha256 (also its category).
 */
public class PackageInput {

    public String packageName;
    public String sha256;
    public String category;
    public File file;
    public PackageEntity entity;

    public PackageInput(String packageName) throws PackageManager.NameNotFoundException {
        // Called only so that an uninstalled name throws NameNotFoundException before ApkInfo is
        // built.
        ScanRoutine.packageManager.getApplicationInfo(packageName, 0);
        ApkInfo apkInfo = new ApkInfo(packageName, BaseApplication.appContext);
        this.packageName = packageName;
        this.file = apkInfo.apkFile;
        this.sha256 = this.category = apkInfo.digest("SHA-256");
    }

    /**
     * Takes the stored hash, so a package that is no longer installed keeps its identity, without a
     * file.
     */
    public PackageInput(PackageEntity entity) {
        this.entity = entity;
        this.packageName = entity.name;
        this.sha256 = this.category = entity.hash;
        try {
            // publicSourceDir is the APK's path. When the package is not installed, file stays
            // null, and code reading it has to expect that.
            this.file = new File(ScanRoutine.packageManager.getApplicationInfo(packageName, 0).publicSourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            this.file = null;
        }
    }

    /**
     * The SHA-256 digests of the signing certificates; empty when the package is gone.
     */
    @SuppressWarnings("deprecation")
    public JSONArray getFingerprints() throws NoSuchAlgorithmException {
        JSONArray fingerprints = new JSONArray();
        try {
            Signature[] signatures = ScanRoutine.packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            for (int i = 0; signatures != null && i < signatures.length; i++) {
                // BigInteger(1, ...) reads the digest as positive and %064x pads it to 64 hex
                // digits, so a digest starting with byte 0x0f prints as "0f..." instead of losing
                // its leading zero.
                fingerprints.put(String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(signatures[i].toByteArray()))));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // No longer installed
        }
        return fingerprints;
    }

    /**
     * The row for this package, built once as the import builds it and then kept in entity.
     */
    public PackageEntity buildEntity() {
        // An entity given to the second constructor is returned without any lookup.
        if (entity == null) {
            try {
                entity = SplashFragment.buildPackageEntry(null, ScanRoutine.packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA));
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed before the first call throws IllegalStateException wrapping
                // the NameNotFoundException.
                throw new IllegalStateException(e);
            }
        }
        return entity;
    }
}
