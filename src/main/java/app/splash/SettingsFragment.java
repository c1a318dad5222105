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

import androidx.appcompat.app.AlertController;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import c.s.n;

import com.zenvodor.egambit.common.preferences.NetworkDialogPreference;
import com.zenvodor.egambit.common.preferences.WhitelistDialogPreference;
import com.zenvodor.egambit.home.R;

import app.core2.AgentManager;
import app.core2.AppSettings;
import app.database.query.AppDatabase2;
import app.database.query.ResultDao;
import app.network.ui.NetworkSettingsFragment;
import app.network.ui.WhitelistPreferences;

/**
 * Settings screen built from app_preferences.xml. It ties some entries to the lock flags in
 * AppSettings and runs a database purge after repeated taps on the information entry.
 */
public class SettingsFragment extends c.q.f_2  {
    public int purgeCountdown;
    public Toast countdownToast = null;

    @Override
    public void B0(Bundle savedInstanceState, String rootKey) {
        final Context context = p();
        // Fails fast, because the inflater, the toast and the feedback intent below all need this
        // context.
        if(context == null) {
            throw new RuntimeException("Context is missing");
        }

        // Inflate the preferences defined in app_preferences.xml
        c.q.j prefManager = this.U;
        if(prefManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }

        Context prefContext = p();
        PreferenceScreen preferenceScreen = this.U.g;
        Preference screen = null;
        prefManager.e = true;
        c.q.i_2 inflater = new c.q.i_2(prefContext, prefManager);
        XmlResourceParser parser = prefContext.getResources().getXml(R.xml.app_preferences);
        // The parser is closed even when inflation throws.
        try {
            screen = inflater.c(parser, preferenceScreen);
        } finally {
            parser.close();
        }
        ((PreferenceScreen)screen).o(prefManager);
        // Any editor held by the manager is committed with apply(), which writes asynchronously.
        SharedPreferences.Editor editor = prefManager.d;
        if(editor != null) {
            editor.apply();
        }

        prefManager.e = false;
        PreferenceScreen newScreen = (PreferenceScreen)screen;
        boolean registerNeeded = true;
        PreferenceGroup oldScreen = this.U.g;
        // Only a screen different from the current one is installed. Installing the same screen
        // again posts nothing.
        if(newScreen != oldScreen) {
            if(oldScreen != null) {
                oldScreen.s();
            }

            this.U.g = newScreen;
        } else {
            registerNeeded = false;
        }

        if(registerNeeded) {
            this.W = true;
            // Message 1 is posted only when none is already queued, so repeated calls collapse
            // into one.
            if(this.X && !this.Z.hasMessages(1)) {
                this.Z.obtainMessage(1).sendToTarget();
            }
        }

        // One toast is reused for every countdown and purge message, so rapid taps update it
        // rather than stacking new toasts.
        this.countdownToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);

        /*
        * Update notification settings according to settings from AppSettings
         */
        final AppSettings appSettings = new AppSettings(null);
        // Each lock flag is passed negated, so a locked setting gets false.
        h("notify_install").C(!appSettings.notifyInstall.locked);
        h("notify_threats").C(!appSettings.notifyThreats.locked);

        /*
        * Warning message when using deep analyze
         */
        CheckBoxPreference toggleDeepAnalyze = (CheckBoxPreference)h("analyse_system_apps");
        toggleDeepAnalyze.C(!appSettings.analyseSystemApps.locked);
        final CheckBoxPreference analyseSystemAppsPreference = toggleDeepAnalyze;
        toggleDeepAnalyze.f = new Preference.d_2() {
            @Override
            public boolean a(Preference preference) {
                // When N is false the click is left unhandled. Otherwise J(false) runs before the
                // dialog opens, and only the agree button calls J(true), so turning this on always
                // goes through the warning.
                if(!analyseSystemAppsPreference.N) {
                    return false;
                } else {
                    analyseSystemAppsPreference.J(false);
                    c.b.c.i_2.a builder = new c.b.c.i_2.a(m());
                    String title = D(R.string.settings_advanced_system_app_title);
                    builder.a.d = title;
                    String message = D(R.string.settings_advanced_system_app_warning);
                    builder.a.f = message;
                    builder.b(D(R.string.agree), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            analyseSystemAppsPreference.J(true);
                            // User clicked the agree button
                        }
                    });
                    String cancelBtnTxt = D(R.string.cancel);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            analyseSystemAppsPreference.J(false);
                            // User cancelled the dialog
                        }
                    };
                    AlertController.b_2 params = builder.a;
                    params.i = cancelBtnTxt;
                    params.j = listener;
                    builder.a().show();
                    return true;
                }
            }
        };

        h("mailto").f = new Preference.d_2() {
            @Override
            public boolean a(Preference preference) {
                // The body starts with blank lines and a separator so the user types above the
                // device details. Lines end in \n\r. The version string here must match the one in
                // the information title.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", context.getString(R.string.feedback_address), (String)null));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\r\n\r\n\r--\n\r"
                        + "Android: " + Build.VERSION.RELEASE + " " + Build.VERSION.CODENAME + " (SDK " + Build.VERSION.SDK_INT + ")\n\r"
                        + "com.zenvodor.egambit.home" + " " + "1.4.213" + "\n\r"
                        + "UUID: " + AgentManager.getInstance().getCredentials().uuidV4 + "\n\r");
                SettingsFragment.this.A0(Intent.createChooser(intent, context.getString(R.string.feedback_title)));
                return false;
            }
        };

        // Purge counter, 15 taps. Each tap decrements first, so taps 10 to 14 show the remaining
        // count 5 down to 1, and tap 15 reaches 0 and starts the purge.
        this.purgeCountdown = 15;
        Preference informationPreference = this.h("information");
        informationPreference.G(this.D(R.string.flavored_app_name) + " 1.4.213");
        informationPreference.F("UUID : " + AgentManager.getInstance().getCredentials().uuidV4);
        informationPreference.f = new Preference.d_2() {
            @Override
            public boolean a(Preference preference) {
                // The counter is reset to 15 only in the completion callback. Until then every
                // further tap sees a value of 0 or less and starts the purge again.
                SettingsFragment.this.purgeCountdown = SettingsFragment.this.purgeCountdown - 1;
                if(SettingsFragment.this.purgeCountdown <= 0) {
                    // Deletes the app table, then the result table, then prunes finished work, in
                    // that order. An exception in an earlier step skips the later ones.
                    e.a.b_2.g(new e.a.x.a() {
                        @Override  // e.a.x.a
                        public void run() {
                            ((AppDatabase2) AgentManager.getDatabase()
                                    .getAppDao()).deleteAll();
                            // Run the delete statement inside a transaction
                            ResultDao resultDao = (ResultDao) AgentManager.getDatabase().getResultDao();
                            resultDao.db.f();
                            c.u.a.f.f_2 statement = resultDao.deleteStatement.a();
                            resultDao.db.g();
                            try {
                                statement.f();
                                resultDao.db.p();
                            } catch (Throwable t) {
                                // On failure k() is called once here before rethrowing, and the
                                // statement is handed back through c().
                                resultDao.db.k();
                                resultDao.deleteStatement.c(statement);
                                throw t;
                            }
                            resultDao.db.k();
                            n deleteStatement = resultDao.deleteStatement;
                            // On success the flag in deleteStatement is cleared only when the
                            // statement used is the one it holds in c_4.
                            if(statement == deleteStatement.c_4) {
                                deleteStatement.a.set(false);
                            }
                            // Prune finished work
                            c.y.x.l workManager = c.y.x.l.e(SettingsFragment.this.p());
                            c.y.x.t.c_2 pruneRunnable = new c.y.x.t.c_2(workManager);
                            ((c.y.x.t.r.b_2) workManager.d).a.execute(pruneRunnable);
                        }
                    })
                            .n(e.a.z.a.a_4)
                            .i(e.a.u.a.a.a())
                            .a(new e.a.c_2() {
                                @Override  // e.a.c_2
                                public void b() {
                                    // Completion callback: confirms the purge and rearms the
                                    // 15-tap counter.
                                    SettingsFragment.this.countdownToast.setText(SettingsFragment.this.D(R.string.database_purge_done));
                                    SettingsFragment.this.countdownToast.show();
                                    SettingsFragment.this.purgeCountdown = 15;
                                }

                                @Override  // e.a.c_2
                                public void a(Throwable error) {
                                }

                                @Override  // e.a.c_2
                                public void c(e.a.v.c_2 disposable) {
                                }
                            });
                } else if (SettingsFragment.this.purgeCountdown <= 5) {
                    SettingsFragment.this.countdownToast.setText(SettingsFragment.this.D(R.string.database_purge_until) + " " + SettingsFragment.this.purgeCountdown);
                    SettingsFragment.this.countdownToast.show();
                }
                return false;
            }
        };
    }

    /**
     * Both custom dialog preferences open their own fragment with the preference key under "key".
     * Any other preference falls through to the superclass.
     */
    @Override  // c.q.j$c
    public void d(Preference preference) {
        String hostDialogKey;
        c.q.e_2 fragment = null;
        if(preference instanceof NetworkDialogPreference) {
            hostDialogKey = preference.l;
            Bundle args = new Bundle(1);
            args.putString("key", hostDialogKey);
            fragment = new NetworkSettingsFragment();
            fragment.u0(args);
        } else if(preference instanceof WhitelistDialogPreference) {
            hostDialogKey = preference.l;
            Bundle args = new Bundle(1);
            args.putString("key", hostDialogKey);
            fragment = new WhitelistPreferences();
            fragment.u0(args);
        }

        if(fragment != null) {
            fragment.z0(this, 0);
            fragment.E0(this.r, "String");
        } else {
            super.d(preference);
        }
    }
}
