/*
 * Shows a screen with three device-wide security rows: unknown app sources, USB debugging and Play
 * Protect. Each row is a StatusEntryView that opens the matching system or Play services settings.
 * onCreate sets up the toolbar and creates the SafetyNet client, and onResume rebuilds the list on
 * every return so changes made in Settings appear. The Play Protect row is built once and kept in
 * a field, while its description is filled in asynchronously with the time of the last
 * harmful-apps scan. The two static checks read system settings through the application context,
 * so code outside this activity can call them too.
 */
package com.zenvodor.egambit.home.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.core.BaseApplication;
import app.ui.widgets.StatusEntryView;
import app.security.safety.GlobalSecurityCallback;
import app.security.safety.SafetyCheckCallback;

import com.zenvodor.egambit.home.R;

import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class GlobalSecurityActivity extends AppCompatActivity {
    /**
     * onResume uses this to set the row's status below API 26, and MainActivity.isGlobalMode
     * combines it with isAdbDisabled.
     */
    @SuppressWarnings("deprecation")
    public static boolean isUnknownSourcesBlocked() {
        // Before API 17 and from 21 to 25 the setting lives in Secure, from 17 to 20 in Global. A
        // value of 1 means unknown sources are allowed, and an absent setting (default 0) counts
        // as blocked.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // For example, a stored 1 returns false (not blocked), while a stored 0 or no stored
            // value returns true.
            return Settings.Secure.getInt(BaseApplication.appContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 1;
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Settings.Global.getInt(BaseApplication.appContext.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0) != 1;
        }
        else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return Settings.Secure.getInt(BaseApplication.appContext.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 1;
        }

        // From API 26 on, where each app is allowed on its own, this always reports not blocked.
        return false;
    }

    /**
     * Returns true when debugging is off or the setting can't be read; API 16 and older read
     * Secure, API 17 and newer read Global, and the two conditions between them cover every level.
     */
    public static boolean isAdbDisabled() {
        // Starts false, so when getInt without a default throws SettingNotFoundException for a
        // missing setting, the method reports debugging as disabled.
        boolean adb = false;

        try {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                adb = Settings.Secure.getInt(BaseApplication.appContext.getContentResolver(), Settings.Secure.ADB_ENABLED) == 1;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                adb = Settings.Global.getInt(BaseApplication.appContext.getContentResolver(),
                        Settings.Global.ADB_ENABLED) == 1;
            }
        } catch (Exception e) {
            // The setting could not be read
        }

        return !adb;
    }

    public static final int DEFAULT_REQUEST_CODE = 0;

    /**
     * Kept across resumes so the Play Protect row and its listeners are built only once; the
     * harmful-apps callback in onResume writes its description.
     */
    public StatusEntryView playProtectItem;
    /**
     * Created in onCreate, so it is set before onResume and the click handlers use it.
     */
    public SafetyNetClient playProtectClient;

    /**
     * The Play Protect row's click listener; its CheckAction reads the verify-apps state.
     */
    public abstract class PlayProtectClickListener implements View.OnClickListener {
        public final GlobalSecurityActivity activity = GlobalSecurityActivity.this;
        public final GlobalSecurityActivity captured = GlobalSecurityActivity.this;

        /**
         * Being an inner class of the click listener, each CheckAction made inside onClick is tied
         * to that listener through outer.
         */
        public abstract class CheckAction implements OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse> {
            public final PlayProtectClickListener outer = PlayProtectClickListener.this;
        }
    }

    @Override
    public void onCreate(Bundle persistedState) {
        super.onCreate(persistedState);

        // Must run before findViewById, which otherwise finds no toolbar or list.
        setContentView(R.layout.activity_global_security);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // A layout without a toolbar skips all action-bar setup, leaving the screen without an up
        // arrow.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.global_security_activity_title));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // this is a dirty hack using reflection for setting ellipsize mode on Toolbar's textbox
            try {
                // getDeclaredField only finds a field declared on the toolbar's exact class; when
                // it isn't found, the exception is swallowed and the title keeps its default look.
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView titleTextView = (TextView) f.get(toolbar);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                // A marquee only scrolls while the text view is single-line and selected or
                // focused, so focus is requested and selected is set as well; a repeat limit of -1
                // makes it scroll forever.
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }

        playProtectClient = new SafetyNetClient(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // Clears the rows from the previous resume so each resume rebuilds them from current
        // settings; without it rows would pile up, and re-adding the kept Play Protect view would
        // fail because it would still have a parent.
        linearLayout.removeAllViews();

        // first item: Unknown sources
        StatusEntryView unknownSources = new StatusEntryView(BaseApplication.appContext, getString(R.string.global_security_unknownsources_title));
        unknownSources.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 26 installs from unknown sources are allowed per app, so the per-app
                // screen opens; older versions keep the switch in the security settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES));
                else
                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            }
        });

        // From API 26 the status is left unset and the entry only links to the per-app screen.
        // Blocked unknown sources are the safe state, as debugging turned off is below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            unknownSources.setSafety(isUnknownSourcesBlocked());

        linearLayout.addView(unknownSources);

        // second item: USB Debugging
        StatusEntryView usbDebugging;

        // With debugging off, the row is built in its safe state (status true) with no description
        // and no click listener.
        if (isAdbDisabled()) {
            boolean devSettingsEnabled = false;

            usbDebugging = new StatusEntryView(
                    BaseApplication.appContext,
                    getString(R.string.global_security_debugusb_title),
                    null,
                    true,
                    null);

            // detect if developer mode is enabled
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                devSettingsEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                        Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED , 0) != 0;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                devSettingsEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0) != 0;
            }

            // A long press reaches developer options only when they are switched on.
            if (devSettingsEnabled) {
                usbDebugging.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override public boolean onLongClick(View view) {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        return true;
                    }
                });
            }
        }
        else {
            // With debugging on, the row shows a description, has status false, and a tap opens
            // developer options where it can be turned off.
            usbDebugging = new StatusEntryView(BaseApplication.appContext, getString(R.string.global_security_debugusb_title),
                    getString(R.string.global_security_debugusb_description), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                }
            });
        }

        linearLayout.addView(usbDebugging);

        // third item: Play Protect!
        if(playProtectItem == null) {
            playProtectItem = new StatusEntryView(BaseApplication.appContext, getString(R.string.global_security_playprotect_title));
            linearLayout.addView(playProtectItem);

            playProtectItem.setOnClickListener(new PlayProtectClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each tap asks Play services whether app verification is on; the answer
                    // arrives asynchronously in CheckAction.onComplete.
                    playProtectClient.isVerifyAppsEnabled().addOnCompleteListener(new CheckAction() {
                        @Override
                        public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                            // getResult() throws RuntimeExecutionException when the query failed;
                            // the catch swallows it, so a failed query leaves the tap with no
                            // effect.
                            try {
                                // A non-null result whose isVerifyAppsEnabled() is true opens Play Protect's
                                // settings in Google Play services. Otherwise the request built
                                // by enableVerifyApps is sent with a
                                // SafetyCheckCallback.
                                if (task.getResult() != null && task.getResult().isVerifyAppsEnabled()) {
                                    Intent intent = new Intent();
                                    intent.setComponent(new ComponentName("com.google.android.gms",
                                            "com.google.android.gms.security.settings.VerifyAppsSettingsActivity"));
                                    GlobalSecurityActivity.this.startActivity(intent);
                                } else {
                                    // Here this is the anonymous CheckAction, not the activity, so
                                    // that object is what SafetyCheckCallback receives.
                                    playProtectClient.enableVerifyApps().addOnCompleteListener(new SafetyCheckCallback(this));
                                }
                            } catch (RuntimeExecutionException e) {
                            }
                        }
                    });
                }
            });

            // this item can be openned with a long click
            playProtectItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // Opens the same Play services screen as a tap does when verification is on,
                    // without checking the state first.
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.google.android.gms",
                            "com.google.android.gms.security.settings.VerifyAppsSettingsActivity"));
                    startActivity(intent);
                    return true;
                }
            });
        } else {
            linearLayout.addView(playProtectItem);
        }

        // query the harmful apps (to show the timestamp at the screen)
        playProtectClient.isVerifyAppsEnabled().addOnCompleteListener(new GlobalSecurityCallback(GlobalSecurityActivity.this));
        // Also runs on every resume and fills the row's description; a failed task does nothing,
        // so the row keeps any earlier description.
        playProtectClient.listHarmfulApps().addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
            @Override
            public final void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> task) {
                if (task.isSuccessful()) {
                    SafetyNetApi.HarmfulAppsResponse result = task.getResult();

                    if (result == null) {
                        Log.w("GlobalSecurityActivity", "listHarmfulApps onComplete: task.getResult() is null!");
                        return;
                    }

                    // Times under a week are shown relative, with second resolution, followed by
                    // the clock time; for example, a scan two days ago reads as "2 days ago" plus
                    // the time, and older scans show a date.
                    final long scanTimeInMillis = result.getLastScanTimeMs();
                    String scanTime = (String) DateUtils.getRelativeDateTimeString(BaseApplication.appContext, scanTimeInMillis,
                            DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
                    // Removes the single quotes some locales leave around the literal à, so 'à'
                    // becomes à; all other text is unchanged.
                    playProtectItem.setDescription(scanTime.replace("\'à\'", "à"));

                    List<HarmfulAppsData> harmfulAppsList = result.getHarmfulAppsList();
                    // Harmful apps are only written to the error log, one block per app with its
                    // package, hash bytes and category; nothing about them appears on screen.
                    if (!harmfulAppsList.isEmpty()) {
                        Log.e("GlobalSecurityActivity", "Potentially harmful apps are installed!");
                        for (final HarmfulAppsData harmfulApp : harmfulAppsList) {
                            Log.e("GlobalSecurityActivity", "Information about a harmful app:");
                            Log.e("GlobalSecurityActivity", "  APK: " + harmfulApp.apkPackageName);
                            Log.e("GlobalSecurityActivity", "  SHA-256: " + Arrays.toString(harmfulApp.apkSha256));
                            Log.e("GlobalSecurityActivity", "  Category: " + harmfulApp.apkCategory);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate, and finish() returns to whichever
        // screen started this one.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
