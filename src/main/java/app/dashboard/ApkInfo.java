package app.dashboard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvodor.egambit.home.R;

import app.scan.ScanRoutine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A container with static information about the APK of an installed package: its
 * {@link ApplicationInfo}, installer, MD5 and SHA-1 digests and size.
 * The constructor looks up the package by name to initialize this container with values.
 */
public class ApkInfo {

    // The package name whose APK is analyzed in this class
    public String packageName;

    // A reference to the android context
    public Context context;

    // Installer application (when present)
    public String installer;

    // Apk file location on disk
    public File apkFile;

    // SHA-1 and MD5 sums
    public String sha1, md5;

    // Apk size in MB
    public double sizeMb;

    // ApplicationInfo instance
    public ApplicationInfo appInfo;

    /**
     * Computes everything eagerly: two package lookups, one installer lookup and two full reads of
     * the APK for the digests, all on the calling thread. A package that is not installed throws
     * NameNotFoundException.
     */
    public ApkInfo(String packageName, Context appContext) throws PackageManager.NameNotFoundException {
        this.packageName = packageName;
        this.context = appContext;

        String sourceDir = null;
        try {
            // publicSourceDir is the APK path the digests read. ScanRoutine.packageManager must
            // already be set.
            sourceDir = ScanRoutine.packageManager.getApplicationInfo(packageName, 0).publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        this.apkFile = new File(sourceDir);

        // Get ApplicationInfo for this package from the PackageManager instance
        try {
            // A second lookup with GET_META_DATA; any failure here leaves appInfo null.
            ApplicationInfo appInfo = ScanRoutine.packageManager.getApplicationInfo(this.packageName,
                    PackageManager.GET_META_DATA);
            this.appInfo = appInfo;
        } catch (PackageManager.NameNotFoundException nf){
            // leaves a null ApplicationInfo
            nf.printStackTrace();
        } catch (Throwable t) {
        }

        // Name of the application installer
        String installerPkg = ScanRoutine.packageManager.getInstallerPackageName(this.packageName);
        // A null installer name falls back to the unknown-sources title.
        if  (installerPkg == null) {
            this.installer = this.context.getResources().getString(R.string.global_security_unknownsources_title);
        } else { // Identify specific package names below
            // Three known store package names map to display names. Any other installer gets the
            // unknown-sources title followed by its package name in parentheses.
            if (installerPkg.equals("com.android.vending")) {
                this.installer = "Google Play Store";
            } else if (installerPkg.equals("com.amazon.venezia")) {
                this.installer = "Amazon Appstore";
            } else if (installerPkg.equals("com.sec.android.app.samsungapps")){
                this.installer = "Samsung Appstore";
            } else {
                this.installer = this.context.getResources().getString(R.string.global_security_unknownsources_title) + " (" +
                        installerPkg + ")";
            }
        }

        // Each call reads the whole file again; a null result means that digest could not be set
        // up.
        this.md5 = this.digest("MD5");
        this.sha1 = this.digest("SHA-1");
        // Calculate apk file size in MB
        double sizeInBytes = this.apkFile.length();
        // Bytes to MB in floating point, e.g. 5,242,880 / 1,048,576 = 5.0.
        this.sizeMb = sizeInBytes / (1024*1024);
    }

    /**
     * Calculates the MD5 or SHA-1 hash of the current application.
     *
     * @param hash The hashing algorithm to use: either SHA-1 or MD5.
     *
     * @return The digest as a hexadecimal string, or null if the algorithm or the file is unavailable.
     */
    public final String digest(String hash) {
        // Message logged if one of the steps below fails
        String debugCause = "Exception while getting digest";
        // debugCause changes before the stream is opened, so the log shows which step failed.
        MessageDigest digester = null;
        FileInputStream fis = null;
        try {
            digester = MessageDigest.getInstance(hash);
            debugCause = "Exception while getting FileInputStream";
            fis = new FileInputStream(apkFile);
        } catch (NoSuchAlgorithmException | FileNotFoundException e) {
            Log.e(hash, debugCause, e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = fis.read(buffer)) > 0) {
                // Only len bytes are fed, since the last chunk is usually shorter than 8192.
                digester.update(buffer, 0, len);
            }
            byte[] bytes = digester.digest();
            // Signum 1 keeps the value positive, and the output is lowercase hex padded to two
            // digits a byte, e.g. bytes 0x0a 0xff give "0aff".
            return String.format("%0" + (bytes.length * 2) + "x", new BigInteger(1, bytes));
        } catch (IOException e) {
            // Read failures throw unchecked, unlike setup failures, which return null. The stream
            // is still closed in the finally block.
            throw new RuntimeException("Unable to process file for " + hash);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                Log.e(hash, "Exception on closing SHA input stream", e);
            }
        }
    }
}
