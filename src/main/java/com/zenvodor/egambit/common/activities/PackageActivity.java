/*
 * Shows the detail screen for one scanned package. onCreate reads the DashboardEntry passed under
 * the "resume" extra, colors the header from the entry's status, score and rating, reads the icon,
 * label and version from PackageManager, then adds three expandable cards to the scrolling layout.
 * Each card body is built by an RxJava Single on the io scheduler, and the card stays hidden until
 * its observer on the main thread receives that body. packageResult and applicationInfo are set in
 * onCreate and read by every card builder, by the menu and by refresh. A refresh reloads the entry
 * from the database after a repository refresh, then restarts the activity with the new entry.
 */
package com.zenvodor.egambit.common.activities;

import android.Manifest;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.room.RxRoom;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenvodor.egambit.common.views.StarLayoutView;
import com.zenvodor.egambit.home.R;

import app.core.BaseApplication;
import app.dashboard.ApkInfo;
import app.dashboard.DashboardEntry;
import app.database.query.PackageDao;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageEntity;
import app.database.PackageQueryCallable;
import app.scan.PermissionInfo2;
import app.scan.ScanRoutine;
import app.dashboard.ui.MenuItemEnabler;
import app.dashboard.ui.PaddingFocusListener;
import app.ui.widgets.ExpandableCardView;
import app.ui.widgets.PermissionGroupView;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends AppCompatActivity {
    /**
     * Log tag used by the card observers' error handlers and by the asset loader.
     */
    public static String TAG = "PackageActivity";

    /**
     * Entry received through the "resume" extra. Every builder, the menu and refreshPackageInfo
     * read its packageEntry, summary and requestEntry, so it must be set before any of them runs.
     */
    public DashboardEntry packageResult;
    /**
     * Next id handed out by assignViewId, used only on releases older than API 17; it starts at
     * zero and only grows.
     */
    public int viewIdCounter = 0;
    /**
     * Set in onCreate from PackageManager. The permission and advanced cards read
     * targetSdkVersion, packageName and flags from it.
     */
    public ApplicationInfo applicationInfo;
    /**
     * Looked up in onCreate. The advice card's key listener expands or collapses it, and does
     * nothing while it is null.
     */
    public AppBarLayout appBarLayout;
    /**
     * Time of the last accepted refresh; refreshPackageInfo runs only when more than 8000 ms have
     * passed since this time.
     */
    public Calendar lastRefreshTime;
    /**
     * Generated once when the class loads, so every instance gives its advice card the same id;
     * the details button points its down focus at the advanced card id.
     */
    public static int ADVICE_CARD_ID = ViewCompat.generateViewId();
    public static int PERMISSIONS_CARD_ID = ViewCompat.generateViewId();
    public static int ADVANCED_CARD_ID = ViewCompat.generateViewId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starting seven seconds in the past lets a refresh through about one second after
        // creation. At creation plus 2 s the gap is 9000 ms, above the 8000 ms limit; at creation
        // plus 0.5 s it is 7500 ms, so the call is ignored.
        lastRefreshTime = Calendar.getInstance();
        lastRefreshTime.setTime(new Date());
        lastRefreshTime.add(Calendar.SECOND, -7);

        super.onCreate(savedInstanceState);

        // Build layout
        this.setContentView(R.layout.activity_scrolling);

        // The toolbar exists only in some layout variants. When it is absent, the floating buttons
        // below take over its details and refresh actions.
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(this.getString(R.string.package_activity_title));
            this.setSupportActionBar(toolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);

            appBarLayout = this.findViewById(R.id.app_bar);

            // Reads Toolbar's private title view by reflection to make the title one scrolling
            // line. The marquee only runs while the view is selected and focusable, which is why
            // the focus and selection calls are made, and a repeat limit of -1 scrolls forever. If
            // the field is not found or cannot be read, the exception is ignored and the title
            // keeps its normal look.
            try {
                // Single-line marquee title
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView"); // NoSuchFieldException
                // setAccessible is needed because the field is private to Toolbar.
                f.setAccessible(true);
                TextView mTitleTextView = (TextView) f.get(toolbar); // IllegalAccessException
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mTitleTextView.setFocusable(true);
                mTitleTextView.setFocusableInTouchMode(true);
                mTitleTextView.requestFocus();
                mTitleTextView.setSingleLine(true);
                mTitleTextView.setSelected(true);
                mTitleTextView.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
        }

        // Save parcelable packageResult
        final Bundle packageBundle = this.getIntent().getExtras();
        // Resource id of the background color, reused later to tint the floating buttons. It stays
        // the unknown color unless a branch below picks another.
        int statusColor = R.color.colorStatusUnknownBackground;

        if (packageBundle != null) {
            // Expects a parcelable DashboardEntry under the "resume" key, the same key
            // refreshPackageInfo uses when it restarts this activity.
            this.packageResult = packageBundle.getParcelable("resume");
            if (this.packageResult == null) {
                this.finish();
            }

            final PackageEntity packageEntity = packageResult.packageEntry;

            final RelativeLayout packageBoard = this.findViewById(R.id.packageBoard);

            ImageView imageView = this.findViewById(R.id.packageStatus);

            // Handle specific case for those request
            if (packageEntity.status == 2 || packageEntity.status == 3) {
                Drawable starDrawable = ContextCompat.getDrawable(this, R.drawable.ic_star_black_24dp);
                starDrawable.setColorFilter(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusLaterPackage, null), PorterDuff.Mode.SRC_IN);
                imageView.setImageDrawable(starDrawable);

                packageBoard.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusLaterBackground, null));
                statusColor = R.color.colorStatusLaterBackground;

            } else {
                // getStatusIcon(false) supplies the icon for every other status.
                imageView.setImageDrawable(this.packageResult.getStatusIcon(false));

                // A resultId of -1 means the entry has no scan result, so there is nothing to rate
                // and the stars are hidden. The background then depends only on the request entry.
                if (this.packageResult.summary.resultId == -1) {
                    findViewById(R.id.starLayout).setVisibility(View.GONE); // hide stars

                    // Check if a scan has started for this package
                    if (this.packageResult.requestEntry.requestId != -1) {
                        if (this.packageResult.requestEntry.status != 8 &&
                                this.packageResult.requestEntry.status != 9) {
                            packageBoard.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusLaterBackground, null));
                            statusColor = R.color.colorStatusLaterBackground;
                        } else {
                            packageBoard.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusUnknownBackground, null));
                        }
                    } else {
                        packageBoard.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusUnknownBackground, null));
                    }
                } else {
                    // Retrieve status score
                    StarLayoutView starLayout = (StarLayoutView) this.findViewById(R.id.starLayout);

                    // The score chooses the icon and background; the rating decides how many of
                    // the three images stay bright.
                    int score = this.packageResult.summary.score;

                    int rating = this.packageResult.summary.rating;

                    Drawable rateDrawable;
                    // Score 1 fills the three slots with thumbs up. Every other score uses thumbs
                    // down, and score 2 also hides the whole star layout.
                    if (score == 1) {
                        rateDrawable = ContextCompat.getDrawable(starLayout.getContext(), R.drawable.ic_thumb_up_black_24dp);
                    } else {
                        if (score == 2) {
                            starLayout.setVisibility(View.GONE);
                        }
                        rateDrawable = ContextCompat.getDrawable(starLayout.getContext(), R.drawable.ic_thumb_down_black_24dp);
                    }
                    // All three images start at alpha 0.3, and the rating step below dims some of
                    // them to 0.1.
                    starLayout.rate1Image.setImageDrawable(rateDrawable);
                    starLayout.rate1Image.setAlpha(0.3f);
                    starLayout.rate2Image.setImageDrawable(rateDrawable);
                    starLayout.rate2Image.setAlpha(0.3f);
                    starLayout.rate3Image.setImageDrawable(rateDrawable);
                    starLayout.rate3Image.setAlpha(0.3f);

                    // Dim the images above the rating
                    if (rating != -1) {
                        if (rating == 1) {
                            starLayout.rate2Image.setAlpha(0.1f);
                            starLayout.rate3Image.setAlpha(0.1f);
                        } else if (rating == 2) {
                            starLayout.rate3Image.setAlpha(0.1f);
                        } else if (rating != 3) {
                            starLayout.rate1Image.setAlpha(0.1f);
                            starLayout.rate2Image.setAlpha(0.1f);
                            starLayout.rate3Image.setAlpha(0.1f);
                        }
                    }

                    // Background color from the score
                    switch (this.packageResult.summary.score) {
                        case 1:
                            packageBoard.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusSafeBackground, null));
                            statusColor = R.color.colorStatusSafeBackground;
                            break;
                        case 2:
                            packageBoard.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusWarningBackground, null));
                            findViewById(R.id.starLayout).setVisibility(View.GONE);
                            statusColor = R.color.colorStatusWarningBackground;
                            break;
                        case 3:
                            packageBoard.setBackgroundColor(ResourcesCompat.getColor(this.getResources(), R.color.colorStatusDangerousBackground, null));
                            statusColor = R.color.colorStatusDangerousBackground;
                            break;
                        default:
                            statusColor = R.color.colorStatusUnknownBackground;
                            break;
                    }
                }
            }

            // Icon, label, name and version are read live. If the package is no longer installed,
            // NameNotFoundException closes the activity before any card is built.
            final PackageManager pm = this.getPackageManager();
            try {
                applicationInfo = pm.getApplicationInfo(packageEntity.name, PackageManager.GET_META_DATA); // NameNotFoundException
                ImageView appIcon = this.findViewById(R.id.packageIcon);
                appIcon.setImageDrawable(pm.getApplicationIcon(applicationInfo));

                TextView textView = this.findViewById(R.id.packageName);
                textView.setText(packageEntity.label);

                textView = this.findViewById(R.id.packageVendor);
                textView.setText(packageEntity.name);

                textView = this.findViewById(R.id.packageVersion);
                PackageInfo packageInfo = pm.getPackageInfo(packageEntity.name, PackageManager.GET_META_DATA); // NameNotFoundException
                textView.setText(packageInfo.versionName);

                LinearLayout linearLayout = this.findViewById(R.id.linearLayout);
                // The layout must already carry a LayoutTransition from its XML, because
                // getLayoutTransition returns null otherwise. Enabling CHANGING animates the size
                // changes of the cards inside it.
                linearLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

                // The cards are added in this order, so the advice card is on top. Each one fills
                // its body later on its own background task, so they may become visible in any
                // order.
                this.buildAdviceCard(linearLayout);
                this.buildPermissionCard(linearLayout);
                // The entry's stored hash is passed on as the SHA-256 shown in the advanced card
                // and used in its VirusTotal link.
                this.buildAdvancedCard(linearLayout, packageEntity.hash);
            } catch (PackageManager.NameNotFoundException exception) {
                this.finish();
            }
        } else {
            // Without any extras there is nothing to show, so the activity closes.
            this.finish();
        }

        // Handle floating action buttons
        final FloatingActionButton detailsButton = this.findViewById(R.id.floatingActionButtonDetails); // Details
        final FloatingActionButton refreshButton = this.findViewById(R.id.floatingActionButtonRefresh); // Refresh

        // Both buttons appear only in the toolbar-less layout and are tinted with the color chosen
        // above.
        if (toolbar == null && detailsButton != null && refreshButton != null) {
            detailsButton.setVisibility(View.VISIBLE);
            // setSupportBackgroundTintList takes a color state list, so statusColor must be a
            // color resource id.
            detailsButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this, statusColor));
            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PackageActivity.this.openAppSettings();
                }
            });
            // Pressing down from the details button moves focus to the advanced card through its
            // shared static id.
            detailsButton.setNextFocusDownId(ADVANCED_CARD_ID);

            refreshButton.setVisibility(View.VISIBLE);
            refreshButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(this, statusColor));
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same throttled refresh as the update menu item.
                    PackageActivity.this.refreshPackageInfo();
                }
            });
        }

        // Looked up again here so appBarLayout is also set when the layout has no toolbar.
        appBarLayout = this.findViewById(R.id.app_bar);
    }

    /**
     * Adds the advice card, titled with the result timestamp, and fills its body with a sentence
     * picked by score.
     */
    public final void buildAdviceCard(LinearLayout linearLayout) {
        // summary.timestamp is read as milliseconds since the epoch and formatted in the default
        // locale and time zone.
        String adviceDateString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(this.packageResult.summary.timestamp));
        String adviceTitle = String.format("%s (%s)", this.getString(R.string.package_activity_advice), adviceDateString);

        final ExpandableCardView adviceCard = new ExpandableCardView(this, adviceTitle);
        adviceCard.setId(ADVICE_CARD_ID);
        linearLayout.addView(adviceCard);
        // Hidden until the Single below delivers a body.
        adviceCard.setVisibility(View.GONE);

        // Expand or collapse the app bar with the D-pad
        adviceCard.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Up expands and down collapses the app bar, so the header comes back into view
                // when focus returns to the top card. Returning false lets the key still move
                // focus as usual.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (appBarLayout != null) {
                        appBarLayout.setExpanded(true, true);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (appBarLayout != null) {
                        appBarLayout.setExpanded(false, true);
                    }
                }
                return false;
            }
        });

        // Create layout in a concurrent manner
        final PackageActivity activity = this;
        // The Single builds a TextView for scores 1, 2 and 3. For any other score, subscribeActual
        // returns without calling onSuccess or onError, so the card never becomes visible and
        // nothing is logged.
        Single<TextView> adviceSingle = new Single<TextView>() {
            @Override
            protected void subscribeActual(SingleObserver<? super TextView> emitter) {
                TextView textView = new TextView(activity);

                switch (PackageActivity.this.packageResult.summary.score) {
                    case 1:
                        textView.setText(PackageActivity.this.getString(R.string.package_activity_good));
                        break;
                    case 2:
                        textView.setText(PackageActivity.this.getString(R.string.package_activity_detected));
                        break;
                    case 3:
                        textView.setText(PackageActivity.this.getString(R.string.package_activity_bad));
                        break;
                    default:
                        return;
                }

                emitter.onSuccess(textView);
            }
        };
        // The body is built on the io scheduler and delivered on the main thread, where the card
        // can be changed.
        adviceSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<TextView>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(TextView textView) {
                adviceCard.setBodyView(textView);
                adviceCard.setVisibility(View.VISIBLE);
                // Simulates a tap on the title once the body is in place, so the card reacts as if
                // the user had tapped it.
                adviceCard.titleView.callOnClick();
            }

            @Override
            public void onError(Throwable e) {
                // Only logged; the card stays hidden.
                Log.e(TAG, "buildAdviceCardView onError: " + e);
            }
        });
    }

    /**
     * Adds the permissions card and fills it with the package's requested permissions, sorted into
     * groups on the io scheduler and rendered on the main thread.
     */
    public final void buildPermissionCard(LinearLayout linearLayout) {
        final ExpandableCardView permissionCard = new ExpandableCardView(this, this.getString(R.string.package_activity_permissions));
        permissionCard.setId(PERMISSIONS_CARD_ID);
        permissionCard.setVisibility(View.GONE);
        linearLayout.addView(permissionCard);

        // Produces a map from group name to permissions. It is seeded with an empty list for each
        // known group, for "others" and for the null key, which HashMap allows, so lookups of
        // these names never return null.
        final Single<HashMap<String, List<PermissionInfo2>>> permissionsSingle = new Single<HashMap<String, List<PermissionInfo2>>>() {
            @Override
            protected void subscribeActual(final SingleObserver<? super HashMap<String, List<PermissionInfo2>>> emitter) {
                final int os = Build.VERSION.SDK_INT;
                PackageManager packageManager = PackageActivity.this.getPackageManager();
                PackageInfo packageInfo;
                HashMap<String, List<PermissionInfo2>> groups = new HashMap<>();

                // Create all permissions group
                for (String group : PackageActivity.this.getPermissionGroups()) {
                    groups.put(group, new ArrayList<PermissionInfo2>());
                }

                // others
                groups.put("others", new ArrayList<PermissionInfo2>());

                // undefined
                groups.put(null, new ArrayList<PermissionInfo2>());

                try {
                    // NameNotFoundException
                    packageInfo = packageManager.getPackageInfo(PackageActivity.this.packageResult.packageEntry.name, PackageManager.GET_PERMISSIONS);
                } catch (PackageManager.NameNotFoundException exception) {
                    // If the package is gone, the seeded empty map is emitted and the card shows
                    // only the empty-set sign.
                    emitter.onSuccess(groups);
                    return;
                }

                // requestedPermissions and requestedPermissionsFlags are parallel arrays indexed
                // by i. requestedPermissions is null when the package requests nothing, and then
                // the seeded map is emitted unchanged.
                String requestedPermissions[] = packageInfo.requestedPermissions;
                int requestedPermissionsFlags[] = packageInfo.requestedPermissionsFlags;
                final int targetSdk = PackageActivity.this.applicationInfo.targetSdkVersion;

                if (requestedPermissions != null) {
                    JSONObject permissionsObject;
                    int permissionProtection = -1;

                    // Load the permission to group table from the assets
                    try {
                        // The asset holds a JSON array whose first object maps permission names to
                        // group names. It is used only for permissions the system places in no
                        // group.
                        String rawPermissionsJson = loadPermissionsJson(PackageActivity.this);
                        JSONArray permissionsArray = new JSONArray(rawPermissionsJson); // JSONException
                        permissionsObject = permissionsArray.getJSONObject(0); // JSONException
                    } catch (JSONException e) {
                        // To perform fallback, we prepare a basic object. getString will fail to "Others" or "Undefined"
                        permissionsObject = new JSONObject();
                    }

                    // Each requested permission is looked up in PackageManager. It counts as
                    // granted when its base protection is normal or when the GRANTED bit is set in
                    // its request flags.
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        try {
                            PermissionInfo permissionInfo = packageManager.getPermissionInfo(requestedPermissions[i], PackageManager.GET_META_DATA); // NameNotFoundException

                            // getProtection exists only from API 28.
                            if (os >= Build.VERSION_CODES.P) {
                                permissionProtection = permissionInfo.getProtection();
                            } else {
                                // Before P the base protection is the low four bits of
                                // protectionLevel, which is what getProtection returns from P on.
                                // Example: 0x12 & PROTECTION_MASK_BASE (0xF) = 0x2,
                                // PROTECTION_SIGNATURE.
                                permissionProtection = permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE;
                            }

                            // Add them to their group, or as default
                            if (permissionInfo.group == null) {
                                // With no system group, the JSON table supplies one. A name
                                // missing from the table throws JSONException. A group name absent
                                // from the map makes get return null, so add throws
                                // NullPointerException. Both cases land in the fallback below.
                                groups.get(permissionsObject.getString(requestedPermissions[i])).add(new PermissionInfo2(requestedPermissions[i],
                                        permissionProtection == PermissionInfo.PROTECTION_NORMAL || (requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0,
                                        permissionProtection, targetSdk));
                            } else {
                                // The system group name is used as the key. A group that was not
                                // seeded above gives null and the same NullPointerException
                                // fallback.
                                groups.get(permissionInfo.group).add(new PermissionInfo2(requestedPermissions[i],
                                        permissionProtection == PermissionInfo.PROTECTION_NORMAL || (requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0,
                                        permissionProtection, targetSdk));
                            }
                        } catch (NullPointerException | PackageManager.NameNotFoundException | JSONException exception) {
                            // Fall back to "others" or to the undefined group
                            int protection = -1;
                            // Set only for the listed permissions that are undefined on older
                            // releases.
                            boolean forceGranted = false;

                            // Each list names permissions that do not exist before the marked API
                            // level, and only the first branch the OS falls into is checked. For
                            // example, FOREGROUND_SERVICE requested on API 27 gets normal
                            // protection and shows as granted. The same name on API 24 matches no
                            // case and keeps protection -1.
                            if (exception instanceof PackageManager.NameNotFoundException) {
                                // Normal permissions that older releases do not define
                                if (os < Build.VERSION_CODES.KITKAT) { // 19
                                    switch (requestedPermissions[i]) {
                                        case Manifest.permission.TRANSMIT_IR:
                                        case Manifest.permission.INSTALL_SHORTCUT:
                                            protection = PermissionInfo.PROTECTION_NORMAL;
                                            forceGranted = true;
                                            break;
                                    }
                                } else if (os < Build.VERSION_CODES.M) { // 23
                                    switch (requestedPermissions[i]) {
                                        case Manifest.permission.ACCESS_NOTIFICATION_POLICY:
                                            protection = PermissionInfo.PROTECTION_NORMAL;
                                            forceGranted = true;
                                            break;
                                    }
                                } else if (os < Build.VERSION_CODES.O) { // 26
                                    switch (requestedPermissions[i]) {
                                        case Manifest.permission.MANAGE_OWN_CALLS:
                                        case Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND:
                                        case Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND:
                                        case Manifest.permission.REQUEST_DELETE_PACKAGES:
                                            protection = PermissionInfo.PROTECTION_NORMAL;
                                            forceGranted = true;
                                            break;
                                    }
                                } else if (os < Build.VERSION_CODES.P) { // 28
                                    switch (requestedPermissions[i]) {
                                        case Manifest.permission.FOREGROUND_SERVICE:
                                        case Manifest.permission.USE_BIOMETRIC:
                                        case Manifest.permission.USE_FINGERPRINT:
                                        case Manifest.permission.NFC_TRANSACTION_EVENT:
                                            protection = PermissionInfo.PROTECTION_NORMAL;
                                            forceGranted = true;
                                            break;
                                    }
                                }
                            }

                            try {
                                // Names with the android.permission prefix go to "others" and the
                                // rest to the null group. Protection stays -1 unless a case above
                                // set it, and granted falls back to the request flag.
                                if (requestedPermissions[i].startsWith("android.permission")) {
                                    groups.get("others").add(new PermissionInfo2(requestedPermissions[i],
                                            forceGranted || ((requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0),
                                            protection, targetSdk));
                                } else {
                                    groups.get(null).add(new PermissionInfo2(requestedPermissions[i],
                                            forceGranted || ((requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0),
                                            protection, targetSdk));
                                }
                            } catch (NullPointerException npe) {
                                // The permission is skipped
                            }
                        }
                    }
                }

                // The filled map is emitted once the loop over requested permissions ends.
                emitter.onSuccess(groups);
            }
        };

        // Turns the map into one PermissionGroupView per non-empty group, stacked in a vertical
        // layout.
        SingleObserver<HashMap<String, List<PermissionInfo2>>> observer = new SingleObserver<HashMap<String, List<PermissionInfo2>>>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(HashMap<String, List<PermissionInfo2>> result) {
                boolean loaded = false; // Check if there is something to display

                // Build the final table
                final PackageActivity activity = PackageActivity.this;
                final LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                // getPermissionGroups returns a new list on each call, so appending "others" and
                // null here affects only this loop. Groups are shown in that order: the known
                // system groups, then others, then the null group.
                List<String> groups = activity.getPermissionGroups();
                groups.add("others");
                groups.add(null);

                // Go through each known group
                PermissionGroupView permissionGroupView;
                for (String groupName : groups) {
                    // Each visited key is removed from result whether its list is empty or not, so
                    // only keys outside the known list remain for the next loop.
                    List<PermissionInfo2> permissionInfoList = result.get(groupName);
                    if (permissionInfoList != null) {
                        if (!permissionInfoList.isEmpty()) {
                            loaded = true;
                            permissionGroupView = new PermissionGroupView(activity, groupName, permissionInfoList);
                            linearLayout.addView(permissionGroupView);
                        }

                        // Remove that group so at the end we end up with remaining
                        result.remove(groupName);
                    }
                }

                // The remaining of this Hashmap are custom permissions
                if (!result.isEmpty()) {
                    // Leftover keys are shown after the known groups, in the HashMap's iteration
                    // order, which is not fixed.
                    for (Map.Entry<String, List<PermissionInfo2>> entry : result.entrySet()) {
                        String groupName = entry.getKey();
                        List<PermissionInfo2> permissionInfoList = entry.getValue();

                        if (!permissionInfoList.isEmpty()) {
                            loaded = true;
                            permissionGroupView = new PermissionGroupView(activity, groupName, permissionInfoList);
                            linearLayout.addView(permissionGroupView);
                        }
                    }
                }

                // When every list is empty, a single empty-set sign takes the place of the table.
                if (!loaded) {
                    // Add default empty tiny array
                    TextView textView = new TextView(BaseApplication.appContext);
                    char EMPTY_SET = '\u2205';
                    textView.setText(String.valueOf(EMPTY_SET));
                    linearLayout.addView(textView);
                }

                // Every child becomes focusable with the padding focus listener so the D-pad can
                // step through the groups; the container itself is left unfocusable.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    View view = linearLayout.getChildAt(i);
                    view.setFocusable(true);
                    view.setOnFocusChangeListener(new PaddingFocusListener(activity));
                }

                // Show the permission body
                linearLayout.setFocusable(false);
                permissionCard.setBodyView(linearLayout);
                permissionCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                // Only logged; the card stays hidden.
                Log.e(TAG, "buildPermissionCardView onError: " + e);
            }
        };

        // Initialize background thread
        permissionsSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Adds the advanced card with install details for the package. sha256 is the hash stored in
     * the package entry, not one computed here.
     */
    public final void buildAdvancedCard(LinearLayout linearLayout, final String sha256) {
        final ExpandableCardView advancedCard = new ExpandableCardView(this, this.getString(R.string.package_activity_advanced));
        advancedCard.setId(ADVANCED_CARD_ID);
        advancedCard.setVisibility(View.GONE);
        linearLayout.addView(advancedCard);

        // Lines: VirusTotal link (only when scanned), store, size, placeholder,
        // target SDK, SHA-256, SHA-1, MD5, signing certificate, then debuggable flag

        // Create layout in a concurrent manner
        final PackageActivity activity = this;
        Single<LinearLayout> advancedSingle = new Single<LinearLayout>() {
            @Override
            protected void subscribeActual(SingleObserver<? super LinearLayout> emitter) {
                int os = Build.VERSION.SDK_INT;
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView virusTotalView = null;

                // No VirusTotal link for unscanned packages or for this application
                boolean showVirusTotal = PackageActivity.this.packageResult.summary.resultId != -1 &&
                        !PackageActivity.this.getApplicationContext().getPackageName().equals(PackageActivity.this.packageResult.packageEntry.name);

                if (showVirusTotal) {
                    // sha256 fills the path of the public VirusTotal file report URL.
                    String link = String.format("https://www.virustotal.com/#/file/%s/detection", sha256);
                    String vtLabel = String.format("%s: <a href=\"%s\">%s</a> ", PackageActivity.this.getString(R.string.action_more_details), link, PackageActivity.this.getString(R.string.package_activity_vt));

                    virusTotalView = new TextView(activity);
                    makeFocusable(PackageActivity.this, virusTotalView);
                    // fromHtml with FROM_HTML_MODE_LEGACY exists from API 24, and older releases
                    // use the one-argument form. LinkMovementMethod makes the anchor tappable.
                    virusTotalView.setText(os >= Build.VERSION_CODES.N ? Html.fromHtml(vtLabel, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(vtLabel));
                    virusTotalView.setMovementMethod(LinkMovementMethod.getInstance());
                    linearLayout.addView(virusTotalView);
                }

                PackageEntity packageEntity = PackageActivity.this.packageResult.packageEntry;
                ApkInfo extractor;
                try {
                    // ApkInfo supplies the installer, the size in megabytes and the SHA-1 and MD5
                    // values shown below.
                    extractor = new ApkInfo(packageEntity.name, BaseApplication.appContext);
                } catch (PackageManager.NameNotFoundException e) {
                    // Removed meanwhile: the card stays hidden
                    emitter.onError(e);
                    return;
                }

                TextView store = new TextView(activity);
                makeFocusable(PackageActivity.this, store);
                store.setText(String.format("%s %s", PackageActivity.this.getString(R.string.package_activity_store), extractor.installer));
                linearLayout.addView(store);

                if (virusTotalView != null) {
                    // Each line is chained to the one before it with linkFocusOrder so D-pad up
                    // and down follow the visual order. The store line starts the chain when there
                    // is no link.
                    linkFocusOrder(PackageActivity.this, virusTotalView, store);
                }

                TextView apkSize = new TextView(activity);
                makeFocusable(PackageActivity.this, apkSize);
                // The size keeps at most two decimals and drops trailing zeros: 12.346 becomes
                // 12.35 and 3.0 becomes 3.
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                String sizeMb = decimalFormat.format(extractor.sizeMb);
                apkSize.setText(String.format("%s %s %s", PackageActivity.this.getString(R.string.package_activity_size), sizeMb, PackageActivity.this.getString(R.string.package_activity_size_unit)));
                linearLayout.addView(apkSize);
                linkFocusOrder(PackageActivity.this, store, apkSize);

                // Placeholder line, not linked in the focus order
                linearLayout.addView(createPlaceholderView(PackageActivity.this, activity));

                TextView apkSdk = new TextView(activity);
                makeFocusable(PackageActivity.this, apkSdk);
                // The target SDK comes from the ApplicationInfo read in onCreate.
                apkSdk.setText(String.format("%s %s", "SDK", PackageActivity.this.applicationInfo.targetSdkVersion));
                linearLayout.addView(apkSdk);
                linkFocusOrder(PackageActivity.this, apkSize, apkSdk);

                TextView apkShaSum = new TextView(activity);
                makeFocusable(PackageActivity.this, apkShaSum);
                apkShaSum.setText(String.format("%s %s", PackageActivity.this.getString(R.string.package_activity_sha256), sha256));
                // Hashes are cut to one line with an ellipsis but stay selectable, so the text can
                // still be selected and copied.
                apkShaSum.setEllipsize(TextUtils.TruncateAt.END);
                apkShaSum.setMaxLines(1);
                apkShaSum.setSingleLine();
                apkShaSum.setTextIsSelectable(true); // Selectable
                linearLayout.addView(apkShaSum);
                linkFocusOrder(PackageActivity.this, apkSdk, apkShaSum);

                TextView apkSha1Sum = new TextView(activity);
                makeFocusable(PackageActivity.this, apkSha1Sum);
                apkSha1Sum.setText(String.format("%s %s", PackageActivity.this.getString(R.string.package_activity_sha1), extractor.sha1));
                apkSha1Sum.setEllipsize(TextUtils.TruncateAt.END);
                apkSha1Sum.setMaxLines(1);
                apkSha1Sum.setSingleLine();
                apkSha1Sum.setTextIsSelectable(true); // Selectable
                linearLayout.addView(apkSha1Sum);
                linkFocusOrder(PackageActivity.this, apkShaSum, apkSha1Sum);

                TextView apkMd5Sum = new TextView(activity);
                makeFocusable(PackageActivity.this, apkMd5Sum);
                apkMd5Sum.setText(String.format("%s %s", PackageActivity.this.getString(R.string.package_activity_md5), extractor.md5));
                apkMd5Sum.setEllipsize(TextUtils.TruncateAt.END);
                apkMd5Sum.setMaxLines(1);
                apkMd5Sum.setSingleLine();
                apkMd5Sum.setTextIsSelectable(true);
                linearLayout.addView(apkMd5Sum);
                linkFocusOrder(PackageActivity.this, apkSha1Sum, apkMd5Sum);

                // Signing certificate
                TextView apkFingerprintSum = new TextView(activity);
                try {
                    StringBuilder stringBuilder = new StringBuilder();
                    Signature[] signatures;

                    // From API 28 the signing certificate history is read (the current signers when
                    // there are several, which have no history); below it the legacy signatures.
                    // In all cases only the first entry is parsed.
                    if (os >= Build.VERSION_CODES.P) {
                        // Uses the shared PackageManager held by ScanRoutine rather than the
                        // activity's own.
                        PackageInfo signatureInfo = ScanRoutine.packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                        signatures = signatureInfo.signingInfo.hasMultipleSigners() ? signatureInfo.signingInfo.getApkContentsSigners() : signatureInfo.signingInfo.getSigningCertificateHistory();
                    } else {
                        PackageInfo signatureInfo = ScanRoutine.packageManager.getPackageInfo(applicationInfo.packageName, PackageManager.GET_SIGNATURES);
                        signatures = signatureInfo.signatures;
                    }

                    // A separating "--" line is added only when there is at least one signature to
                    // describe.
                    if (signatures.length > 0) {
                        linearLayout.addView(createPlaceholderView(PackageActivity.this, activity));

                        byte[] cert = signatures[0].toByteArray();
                        InputStream input = new ByteArrayInputStream(cert);
                        CertificateFactory certificateFactory;
                        X509Certificate x509cert = null;
                        try {
                            // Only validity against the current time and the issuer name are
                            // shown. For example, a certificate whose notAfter has passed gives
                            // "Certificate is NO LONGER valid since: " followed by that date in
                            // the device's date format, then the issuer on the next line.
                            certificateFactory = CertificateFactory.getInstance("X509");
                            x509cert = (X509Certificate) certificateFactory.generateCertificate(input);
                            String certificateIssuer = x509cert.getIssuerX500Principal().getName();
                            Date certificateNotBefore = x509cert.getNotBefore();
                            Date certificateNotAfter = x509cert.getNotAfter();
                            Date now = new Date();

                            if (now.before(certificateNotBefore)) {
                                stringBuilder.append("Certificate is NOT valid before: ");
                                java.text.DateFormat dateFormat = DateFormat.getDateFormat(activity);
                                stringBuilder.append(dateFormat.format(certificateNotBefore));
                            } else if (now.after(certificateNotAfter)) {
                                stringBuilder.append("Certificate is NO LONGER valid since: ");
                                java.text.DateFormat dateFormat = DateFormat.getDateFormat(activity);
                                stringBuilder.append(dateFormat.format(certificateNotAfter));
                            } else {
                                stringBuilder.append("Certificate is valid");
                            }
                            stringBuilder.append("\n");
                            stringBuilder.append(certificateIssuer);
                        } catch (CertificateException certificateException) {
                            // Leave the certificate details empty
                        }
                    }

                    // After a CertificateException, or when there are no signatures, the builder
                    // is empty and the line shows no text.
                    apkFingerprintSum.setText(stringBuilder.toString());
                    apkFingerprintSum.setTextIsSelectable(true);
                } catch (PackageManager.NameNotFoundException e) {
                    // A failed package lookup shows Error in place of the certificate details.
                    apkFingerprintSum.setText("Error");
                }
                makeFocusable(PackageActivity.this, apkFingerprintSum);
                linearLayout.addView(apkFingerprintSum);
                linkFocusOrder(PackageActivity.this, apkMd5Sum, apkFingerprintSum);

                // FLAG_DEBUGGABLE is set when the app's manifest marks it debuggable. Only then is
                // a final "Debuggable" line added after a placeholder.
                final boolean isAppDebuggable = (PackageActivity.this.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

                if (isAppDebuggable) {
                    linearLayout.addView(createPlaceholderView(activity, activity));
                    TextView apkDebugEnabled = new TextView(activity);
                    apkDebugEnabled.setText("Debuggable");
                    linearLayout.addView(apkDebugEnabled);
                    linkFocusOrder(PackageActivity.this, apkFingerprintSum, apkDebugEnabled);
                }

                // Makes every child focusable, including the placeholders, which are not part of
                // the up and down links set above.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    makeFocusable(PackageActivity.this, linearLayout.getChildAt(i));
                }

                // emit the linearLayout
                linearLayout.setFocusable(false);
                emitter.onSuccess(linearLayout);
            }
        };

        SingleObserver<LinearLayout> observer = new SingleObserver<LinearLayout>() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onSuccess(LinearLayout linearLayout) {
                advancedCard.setBodyView(linearLayout);
                advancedCard.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                // Reached when the package disappears before ApkInfo is built; the card then stays
                // hidden.
                Log.e(TAG, "buildAdvancedCardView onError: " + e);
            }
        };

        // Initialize background thread
        advancedSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Builds a new mutable list on each call, so callers may append to it. DEVICE and NETWORK are
     * given as literal strings.
     */
    public final List<String> getPermissionGroups() {
        ArrayList<String> permissionGroupNames = new ArrayList<>();
        permissionGroupNames.add(Manifest.permission_group.CALENDAR);
        permissionGroupNames.add(Manifest.permission_group.CAMERA);
        permissionGroupNames.add(Manifest.permission_group.CONTACTS);
        permissionGroupNames.add("android.permission-group.DEVICE");
        permissionGroupNames.add(Manifest.permission_group.LOCATION);
        permissionGroupNames.add(Manifest.permission_group.MICROPHONE);
        permissionGroupNames.add("android.permission-group.NETWORK");
        permissionGroupNames.add(Manifest.permission_group.PHONE);
        permissionGroupNames.add(Manifest.permission_group.SENSORS);
        permissionGroupNames.add(Manifest.permission_group.SMS);
        permissionGroupNames.add(Manifest.permission_group.STORAGE);

        return permissionGroupNames;
    }

    /**
     * Reads the Permissions.json asset into a string with a single read sized by available().
     * Returns null if the asset cannot be opened or read.
     */
    public static String loadPermissionsJson(PackageActivity activity) {
        String permissionsJsonArray = null;

        try {
            InputStream inputStream = activity.getAssets().open("Permissions.json");
            // available() is taken as the whole asset size. When read returns fewer bytes, only a
            // log line is written and the unread tail of the buffer stays zero.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            int read = inputStream.read(buffer); // IOException
            if (read != size) {
                Log.e(TAG, "loadJSONFromAsset: Size was " + size + " but only " + read + " read.");
            }
            inputStream.close(); // IOException
            // The bytes are decoded as UTF-8.
            permissionsJsonArray = new String(buffer, "UTF-8");
        } catch (IOException exception) {
            exception.printStackTrace();
        }

        return permissionsJsonArray;
    }

    /**
     * Refresh is throttled to one call per 8000 ms since the last accepted call. Calls inside that
     * window do nothing and show no message.
     */
    public final void refreshPackageInfo() {
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        if (now.getTimeInMillis() - lastRefreshTime.getTimeInMillis() > 8000) {
            lastRefreshTime = Calendar.getInstance();
            lastRefreshTime.setTime(new Date());

            ScanRoutine repository = BaseApplication.repository;
            // The id is captured now so it can be bound into the query that runs after the
            // refresh.
            final long packageId = this.packageResult.packageEntry.packageId; // Save the old id

            ArrayList<PackageEntity> packageEntityList = new ArrayList<>();
            packageEntityList.add(this.packageResult.packageEntry);

            // Refresh the package
            Completable completable = repository.refreshPackages(packageEntityList, new Action() {
                @Override
                public void run() {
                }
            });

            // Then query the new DashboardEntry
            PackageDao packageDao = ScanRoutine.getDatabase().packageDao();
            PackageDaoImpl packageDaoImpl = (PackageDaoImpl) packageDao;
            androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT packages.*, results.resultId AS results_resultId, results.packageId AS results_packageId, results.timestamp AS results_timestamp, results.score AS results_score, results.rating AS results_rating, results.vtreport AS results_vtreport, requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, requests.endpoint AS requests_endpoint, requests.status AS requests_status, requests.timestamp AS requests_timestamp, requests.priority AS requests_priority FROM packages LEFT JOIN results ON results.packageId = packages.packageId  LEFT JOIN requests ON requests.packageId = packages.packageId WHERE packages.packageId = ? ",
                    1);
            query.bindLong(1, packageId);
            // The query Single runs only after the refresh Completable completes. An error in
            // either stage skips the relaunch and reaches onError, which shows the
            // network-unreachable toast.
            completable.andThen(RxRoom.createSingle(new PackageQueryCallable(packageDaoImpl, query))).flatMapCompletable(new Function() {
                @Override
                public Object apply(Object result) {
                    // With the new entry, this activity starts a fresh copy of itself carrying it
                    // under "resume" and then finishes, so onCreate rebuilds the header and all
                    // cards from the updated data.
                    DashboardEntry dashboardEntry = (DashboardEntry) result;
                    PackageActivity.this.packageResult = dashboardEntry;

                    // Close and re-open the current PackageActivity to reload everything
                    Context context = BaseApplication.appContext.getApplicationContext();
                    Intent intent = new Intent(context, PackageActivity.class);
                    intent.putExtra("resume", dashboardEntry);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Starting from a context, make sure it's a new task
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(intent);
                    PackageActivity.this.finish();

                    // Nothing more to run
                    return Completable.complete();
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable disposable) {
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(BaseApplication.appContext, PackageActivity.this.getString(R.string.package_activity_network_unreachable), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * synchronized guards viewIdCounter. From API 17 the platform generator is used, which hands
     * out ids that do not clash with ids from layout XML.
     */
    public final synchronized void assignViewId(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            view.setId(View.generateViewId());
        else
            view.setId(viewIdCounter++);
    }

    /**
     * The menu reads packageResult, so it must already be set. The menu resource must hold at
     * least two items, which are used by position rather than by id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        this.getMenuInflater().inflate(R.menu.menu_package, menu);
        MenuItem packageMenuItem = menu.getItem(0);

        // Hide the first item
        packageMenuItem.setVisible(false).setEnabled(false).getIcon().setColorFilter(ResourcesCompat.getColor(this.getResources(), R.color.colorWhite, null), PorterDuff.Mode.SRC_IN);

        // Hand the first item to MenuItemEnabler after two seconds
        MenuItemEnabler menuItemEnabler = new MenuItemEnabler(packageMenuItem);
        // The timer emits a single tick after two seconds on the computation scheduler. The tick
        // is moved to the main thread before MenuItemEnabler, which holds the first item, is
        // called with it.
        Observable.timer(2L, TimeUnit.SECONDS, Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).doOnNext(menuItemEnabler).subscribe();

        // Tint the second item
        menu.getItem(1).getIcon().setColorFilter(ResourcesCompat.getColor(this.getResources(), R.color.colorWhite, null), PorterDuff.Mode.SRC_IN);

        // Only a scanned package with score 3 gets the animated action view. Tapping it opens the
        // system details screen for the package, like openAppSettings but without a transition
        // animation.
        if (this.packageResult.summary.resultId != -1 && this.packageResult.summary.score == 3) {
            View startupMenuItem = this.getLayoutInflater().inflate(R.layout.menu_item_layout_details, null);
            startupMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setData(Uri.fromParts("package", PackageActivity.this.packageResult.packageEntry.name, null));
                    PackageActivity.this.startActivity(intent);
                }
            });
            // Replaces the second item's icon with the inflated clickable view.
            menu.getItem(1).setActionView(startupMenuItem); // Set the actionView to the inflated view
            // Display a visual item animation
            Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fading);
            // INFINITE repeat keeps the fading animation running for as long as the view is shown.
            animation.setRepeatCount(Animation.INFINITE);
            menu.getItem(1).getActionView().startAnimation(animation);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the activity, and update goes through the throttled refresh.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        } else if (id == R.id.action_update) {
            this.refreshPackageInfo();
            return true;
        } else if (id == R.id.action_details) {
            this.openAppSettings();
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on each return to this screen, so uninstalling the package while the activity is in the
     * background closes it.
     */
    @Override
    public void onResume() {
        // Close when the package is no longer installed
        super.onResume();

        try {
            ScanRoutine.packageManager.getApplicationInfo(this.packageResult.packageEntry.name, PackageManager.GET_META_DATA); // NameNotFoundException
        } catch (PackageManager.NameNotFoundException exception) {
            this.finish();
        }
    }

    /**
     * Makes the view focusable and attaches a PaddingFocusListener bound to the activity; used for
     * every line of the advanced card.
     */
    public static void makeFocusable(PackageActivity activity, View view) {
        view.setFocusable(true);
        view.setOnFocusChangeListener(new PaddingFocusListener(activity));
    }

    // In case of programatical view generation, we always need this manually
    public static void linkFocusOrder(PackageActivity activity, View firstView, View secondView) {
        // A view needs an id before another view can name it as its focus neighbour, so ids are
        // assigned only to views that have none.
        if (firstView.getId() == View.NO_ID) {
            activity.assignViewId(firstView);
        }
        if (secondView.getId() == View.NO_ID) {
            activity.assignViewId(secondView);
        }

        // Take that guy downstairs
        firstView.setNextFocusDownId(secondView.getId());
        secondView.setNextFocusUpId(firstView.getId()); // Connect bi-directionnaly
    }

    // Used to add blank lines to get a similar layout for advanced view
    public static View createPlaceholderView(PackageActivity packageActivity, Context context) {
        TextView textView = new TextView(context);
        textView.setText("--");
        return textView;
    }

    /**
     * Opens the system app details screen for the package through a package: URI. Unlike the
     * menu's action view, it keeps the default transition.
     */
    public final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", this.packageResult.packageEntry.name, null));
        this.startActivity(intent);
    }
}
