/*
 * Installs a package with a label, one granted permission and a stored score of 3, opens the
 * dashboard filtered to that score and taps its row. The started intent goes through a Parcel
 * before PackageActivity is built from it, so the extra is read the way a real activity start
 * delivers it. The test then checks the header fields and status icon, awaits the advice,
 * permissions and advanced cards, and compares the listed hashes with digests computed from the
 * APK file. A second test checks that ApkInfo throws for a name that is not installed.
 */
package com.zenvodor.egambit.home.jobs;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvodor.egambit.common.activities.DashboardActivity;
import com.zenvodor.egambit.common.activities.PackageActivity;
import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;

import app.dashboard.ApkInfo;
import app.dashboard.DashboardEntry;
import app.database.query.PackageEntity;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A dashboard row opens the details of its package: name, vendor, verdict, permissions and hashes. */
public class PackageDetailsTest extends JobTest {

    @Test
    public void rowTapShowsPackageDetails() throws Exception {
        PackageInfo info = install("com.example.camera", "camera app".getBytes(), false);
        // An APK whose SHA-256, SHA-1 and MD5 all begin with a zero digit
        Files.write(new File(info.applicationInfo.publicSourceDir).toPath(), "camera app 3550".getBytes());
        // The label and permissions are changed on the returned PackageInfo, and installing it
        // again makes the package manager serve the changed copy.
        info.applicationInfo.nonLocalizedLabel = "Camera Tool";
        info.requestedPermissions = new String[]{"android.permission.CAMERA"};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
        PackageEntity entity = store("com.example.camera");
        // A score of 3 with status 0 puts the package under filter 1, extra 3, the same as the bad
        // case in the dashboard test.
        storeScan(entity, 3, 0);

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class).putExtra("filter", 1).putExtra("extra", 3)).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.recyclerView);
        await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        // The next started activity is read from the application's shadow, not the dashboard's.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageActivity.class.getName(), sent.getComponent().getClassName());
        // The extra crosses to the new activity as a Parcel.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        // The entry class's loader is set so the DashboardEntry extra can be unparcelled from the
        // rebuilt intent.
        received.setExtrasClassLoader(DashboardEntry.class.getClassLoader());

        PackageActivity details = Robolectric.buildActivity(PackageActivity.class, received).setup().get();
        // The activity must still be open after setup before its views are checked.
        assertFalse(details.isFinishing());
        assertEquals("Camera Tool", ((TextView) details.findViewById(R.id.packageName)).getText().toString());
        assertEquals("com.example.camera", ((TextView) details.findViewById(R.id.packageVendor)).getText().toString());
        assertEquals("1.0", ((TextView) details.findViewById(R.id.packageVersion)).getText().toString());
        // The details screen uses index 1 of the bug icons, while the dashboard row uses index 0.
        assertSame(DashboardEntry.bugIcons[1], ((ImageView) details.findViewById(R.id.packageStatus)).getDrawable());

        TextView advice = details.findViewById(PackageActivity.ADVICE_CARD_ID).findViewById(R.id.title);
        // All three cards fill asynchronously, so their contents are awaited together; the
        // advanced card must contain the stored entity's hash.
        await(() -> texts(details.findViewById(PackageActivity.ADVICE_CARD_ID)).contains(details.getString(R.string.package_activity_bad))
                && texts(details.findViewById(PackageActivity.PERMISSIONS_CARD_ID)).contains("android.permission.CAMERA")
                && texts(details.findViewById(PackageActivity.ADVANCED_CARD_ID)).contains(entity.hash));
        assertTrue(advice.getText().toString().startsWith(details.getString(R.string.package_activity_advice)));

        byte[] apk = Files.readAllBytes(new File(info.applicationInfo.publicSourceDir).toPath());
        String advanced = texts(details.findViewById(PackageActivity.ADVANCED_CARD_ID));
        // Each hash line must end with a newline, so a shorter or longer digest string would not
        // match.
        assertTrue(advanced, advanced.contains("SHA-256: " + hex("SHA-256", apk) + "\n"));
        assertTrue(advanced, advanced.contains("SHA-1: " + hex("SHA-1", apk) + "\n"));
        assertTrue(advanced, advanced.contains("MD5: " + hex("MD5", apk) + "\n"));
        assertTrue(advanced, advanced.contains(details.getString(R.string.action_more_details) + ": " + details.getString(R.string.package_activity_vt)));
    }

    @Test
    public void removedPackageIsNotFound() {
        // ApkInfo's constructor gets a name that was never installed and must throw
        // NameNotFoundException.
        assertThrows(PackageManager.NameNotFoundException.class, () -> new ApkInfo("com.example.removed", app));
    }

    /**
     * BigInteger drops leading zero bytes, so the format pads to twice the digest length; a
     * 32-byte SHA-256 gives "%064x". The APK content written above makes all three digests start
     * with 0, which exercises that padding.
     */
    private static String hex(String algorithm, byte[] data) throws Exception {
        byte[] digest = MessageDigest.getInstance(algorithm).digest(data);
        return String.format("%0" + (digest.length * 2) + "x", new BigInteger(1, digest));
    }
}
