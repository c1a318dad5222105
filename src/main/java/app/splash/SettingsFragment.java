/*
 * Builds the settings screen from app_preferences.xml and wires up its click behaviour.
 * Notification and system-app preferences are greyed out when AppSettings marks them locked, and
 * turning on system-app analysis requires agreeing to a warning dialog. The feedback entry opens a
 * mail chooser prefilled with device and install details. The information entry also acts as a
 * hidden purge: repeated taps count purgeCountdown down, and at zero the app and result tables are
 * cleared and finished WorkManager work is pruned on a background thread. Network and whitelist
 * preferences open their own dialog fragments.
 */
package app.splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.work.WorkManager;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import com.zenvodor.egambit.common.preferences.NetworkDialogPreference;
import com.zenvodor.egambit.common.preferences.WhitelistDialogPreference;
import com.zenvodor.egambit.home.R;

import app.core2.AgentManager;
import app.core2.AppSettings;
import app.database.query.AppDatabase2;
import app.database.query.ResultDao;
import app.network.ui.NetworkSettingsFragment;
import app.network.ui.WhitelistPreferences;

public class SettingsFragment extends PreferenceFragmentCompat  {
    /**
     * Number of taps left before the purge runs. It is set to 15 in onCreatePreferences and reset
     * to 15 after each successful purge.
     */
    public int purgeCountdown;
    /**
     * A single toast is reused for all countdown messages, so each tap updates its text instead of
     * stacking new toasts.
     */
    public Toast countdownToast = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final Context context = getContext();
        if(context == null) {
            // getContext() is null when the fragment is not attached. The feedback listener below
            // captures this context.
            throw new RuntimeException("Context is missing");
        }

        // Inflate the preferences defined in app_preferences.xml
        addPreferencesFromResource(R.xml.app_preferences);

        this.countdownToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        /*
        * Update notification settings according to settings from AppSettings
         */
        final AppSettings appSettings = new AppSettings(null);
        // A locked setting is still shown, but the user cannot change it.
        findPreference("notify_install").setEnabled(!appSettings.notifyInstall.locked);
        findPreference("notify_threats").setEnabled(!appSettings.notifyThreats.locked);

        /*
        * Warning message when using deep analyze
         */
        CheckBoxPreference toggleDeepAnalyze = (CheckBoxPreference)findPreference("analyse_system_apps");
        toggleDeepAnalyze.setEnabled(!appSettings.analyseSystemApps.locked);
        final CheckBoxPreference analyseSystemAppsPreference = toggleDeepAnalyze;
        toggleDeepAnalyze.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // When isChecked() is false the click is left unhandled. Otherwise setChecked(false)
                // runs before the dialog opens, and only the agree button calls setChecked(true), so
                // turning this on always goes through the warning.
                if(!analyseSystemAppsPreference.isChecked()) {
                    return false;
                } else {
                    analyseSystemAppsPreference.setChecked(false);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    String title = getString(R.string.settings_advanced_system_app_title);
                    builder.setTitle(title);
                    String message = getString(R.string.settings_advanced_system_app_warning);
                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.agree), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            analyseSystemAppsPreference.setChecked(true);
                            // User clicked the agree button
                        }
                    });
                    String cancelBtnTxt = getString(R.string.cancel);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            analyseSystemAppsPreference.setChecked(false);
                            // User cancelled the dialog
                        }
                    };
                    builder.setNegativeButton(cancelBtnTxt, listener);
                    builder.create().show();
                    return true;
                }
            }
        });

        findPreference("mailto").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // A SENDTO intent with a mailto URI narrows the chooser to mail apps and addresses
                // the message to the feedback address string resource.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(R.string.feedback_address), (String)null));
                // The body starts with blank lines for the user's own text. A signature follows
                // with the Android release, codename and SDK level, the package name with a fixed
                // version string, and this install's UUID. Lines end in "\n\r".
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\r\n\r\n\r--\n\r"
                        + "Android: " + Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME + " (SDK " + Build.VERSION.SDK_INT + ")\n\r"
                        + "com.zenvodor.egambit.home" + " " + "1.4.213" + "\n\r"
                        + "UUID: " + AgentManager.getInstance().getCredentials().uuidV4 + "\n\r");
                SettingsFragment.this.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_title)));
                // Returning false also lets the default preference click handling run.
                return false;
            }
        });

        this.purgeCountdown = 15;
        Preference informationPreference = this.findPreference("information");
        // The title and summary show the app name with the same fixed version and the install UUID
        // that the feedback signature uses.
        informationPreference.setTitle(this.getString(R.string.flavored_app_name) + " 1.4.213");
        informationPreference.setSummary("UUID : " + AgentManager.getInstance().getCredentials().uuidV4);
        informationPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Trace from 15: taps 1 to 9 count down to 6 silently, taps 10 to 14 show 5 down
                // to 1, and tap 15 reaches 0 and starts the purge. The counter is reset only in
                // onComplete, so each tap while it is at or below zero starts another purge.
                SettingsFragment.this.purgeCountdown = SettingsFragment.this.purgeCountdown - 1;
                if(SettingsFragment.this.purgeCountdown <= 0) {
                    // The deletes and the pruning run on RxJava's single-thread scheduler, off the
                    // main thread. The outcome is observed on the main thread so the toast can be
                    // shown.
                    Completable.fromAction(new Action() {
                        @Override
                        public void run() {
                            ((AppDatabase2) AgentManager.getDatabase()
                                    .getAppDao()).deleteAll();
                            // Run the delete statement inside a transaction
                            ResultDao resultDao = (ResultDao) AgentManager.getDatabase().getResultDao();
                            // These steps follow Room's pattern for a shared delete statement:
                            // assert, acquire, begin, execute, mark successful, end and release.
                            resultDao.db.assertNotSuspendingTransaction();
                            // The statement comes from the DAO's shared statement holder and must
                            // be released after use so it can be reused.
                            SupportSQLiteStatement statement = resultDao.deleteStatement.acquire();
                            resultDao.db.beginTransaction();
                            try {
                                statement.executeUpdateDelete();
                                // Without setTransactionSuccessful, the later endTransaction would
                                // roll the delete back.
                                resultDao.db.setTransactionSuccessful();
                            } catch (Throwable t) {
                                // On failure endTransaction() is called once here before rethrowing,
                                // and the statement is handed back through release().
                                resultDao.db.endTransaction();
                                resultDao.deleteStatement.release(statement);
                                throw t;
                            }
                            // This point is reached only on success, because the catch rethrows,
                            // so end and release each happen once on either path.
                            resultDao.db.endTransaction();
                            resultDao.deleteStatement.release(statement);
                            // Prune finished work
                            WorkManager.getInstance(SettingsFragment.this.getContext()).pruneWork();
                        }
                    })
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new CompletableObserver() {
                                @Override
                                public void onComplete() {
                                    // This is shown only after both tables are emptied and the
                                    // finished work is pruned.
                                    SettingsFragment.this.countdownToast.setText(SettingsFragment.this.getString(R.string.database_purge_done));
                                    SettingsFragment.this.countdownToast.show();
                                    // Restarting at 15 means the next purge needs another full
                                    // round of taps.
                                    SettingsFragment.this.purgeCountdown = 15;
                                }

                                // A failed purge shows nothing and leaves the counter at or below
                                // zero, so the next tap tries again.
                                @Override
                                public void onError(Throwable error) {
                                }

                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }
                            });
                } else if (SettingsFragment.this.purgeCountdown <= 5) {
                    // Only the last five steps are announced. For example, the twelfth tap shows
                    // the purge-until text followed by " 3".
                    SettingsFragment.this.countdownToast.setText(SettingsFragment.this.getString(R.string.database_purge_until) + " " + SettingsFragment.this.purgeCountdown);
                    SettingsFragment.this.countdownToast.show();
                }
                return false;
            }
        });
    }

    /**
     * Called by the preference framework when a dialog preference is displayed. Network and
     * whitelist preferences each get their own dialog fragment, which receives the preference key
     * under "key" in a one-entry bundle. Any other preference type falls back to the default
     * dialog.
     */
    @Override  // PreferenceManager.OnDisplayPreferenceDialogListener
    public void onDisplayPreferenceDialog(Preference preference) {
        String hostDialogKey;
        PreferenceDialogFragmentCompat fragment = null;
        if(preference instanceof NetworkDialogPreference) {
            hostDialogKey = preference.getKey();
            Bundle args = new Bundle(1);
            args.putString("key", hostDialogKey);
            fragment = new NetworkSettingsFragment();
            fragment.setArguments(args);
        } else if(preference instanceof WhitelistDialogPreference) {
            hostDialogKey = preference.getKey();
            Bundle args = new Bundle(1);
            args.putString("key", hostDialogKey);
            fragment = new WhitelistPreferences();
            fragment.setArguments(args);
        }

        if(fragment != null) {
            // PreferenceDialogFragmentCompat looks up its preference through the target fragment,
            // which must be a DialogPreference.TargetFragment such as this
            // PreferenceFragmentCompat.
            fragment.setTargetFragment(this, 0);
            fragment.show(getFragmentManager(), "String");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
