/*
 * Base screen of a package scanner: it binds a scan service, starts scans from a central button
 * and shows live counts read from the Room database. onCreate keeps the saved Bundle, wires the
 * buttons, calls startScanner and binds the service. When the binding arrives, onServiceConnected
 * resumes drawing progress if a scan was running before recreation. A click selects packages that
 * need a scan and feeds the service's progress triples to showScanProgress. onResume subscribes
 * the count streams that onPause disposes, and subclasses supply the service class, the binder
 * cast and the target activities.
 */
package app.dashboard.ui;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zenvodor.egambit.common.activities.DashboardActivity;
import com.zenvodor.egambit.home.R;

import app.core.BaseApplication;
import app.dashboard.CountTriple;
import app.database.query.PackageCountQuery;
import app.database.query.PackageDaoImpl;
import app.database.query.PackageQuery;
import app.database.query.ResultCountQuery;
import app.database.query.ResultDaoImpl;
import app.network.NetworkHelper;
import app.scan.LoadResultsFunction;
import app.scan.ProgressAnimation;
import app.scan.ScanRoutine;
import app.scan.service.ScanService;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public abstract class ScanActivity extends AppCompatActivity {

    /**
     * Created in the constructor so that bindService in onCreate and unbindService in onDestroy
     * receive the same instance.
     */
    public ServiceConnection serviceConnection;
    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected; it is null
     * until the asynchronous bind completes, yet the click handler and onSaveInstanceState read
     * it.
     */
    public ScanService scanController;
    /**
     * Holds the category-count stream subscribed in onResume; onPause disposes it and nulls it, so
     * each resume starts a fresh subscription.
     */
    public Disposable scanSubscription = null;
    /**
     * Holds the score-3 count stream from onResume, released in onPause the same way.
     */
    public Disposable statsSubscription = null;
    /**
     * Keeps the Bundle from onCreate so onServiceConnected, which arrives later, can read the
     * scan_is_running flag written by onSaveInstanceState.
     */
    public Bundle savedState = null;

    public ScanActivity(){
        this.serviceConnection = new ScanServiceConnection();
    }


    public abstract void startScanner(Context context);
    public abstract Class<? extends Service> getScanServiceClass();
    public abstract <T extends ScanService> T toScanController(IBinder iBinder);
    /**
     * Chooses the menu treatment: true tints item 0's icon white, false replaces it with a fading
     * clickable view.
     */
    public abstract boolean isGlobalMode();
    public abstract Class<? extends Activity> getGlobalActivityClass();
    public abstract Class<? extends Activity> getSettingsActivityClass();

    /**
     * The only place scanController is assigned or cleared; callbacks arrive on the main thread
     * after onCreate has returned.
     */
    public class ScanServiceConnection implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            scanController = toScanController(iBinder);

            scanController.toString();
            // Reattach to a scan that was running before the activity was recreated.
            if(savedState == null || !savedState.getBoolean("scan_is_running"))
                return;

            // Reached only after a recreation in which onSaveInstanceState saw scanState == 1; a
            // fresh start has a null savedState and returns above.
            Flowable progress = scanController.progress()
                    .observeOn(AndroidSchedulers.mainThread());
            // Lets the triples through up to and including the first whose first value is 0, the
            // finished marker (0, -1, -1), and then ends the stream.
            Predicate runningOnly = triple -> ((CountTriple) triple).state == 0;
            Flowable running = progress.takeUntil(runningOnly)
                    .observeOn(AndroidSchedulers.mainThread());

            // Reset the progress once the stream terminates.
            Action onTerminate = () -> {
                showScanProgress(new CountTriple(0, -1, -1));
                Action resetProgress = () -> showScanProgress(new CountTriple(0, -1, -1));
                Completable.fromAction(resetProgress).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            };
            // doOnTerminate fires on completion and on error alike, so even a failing progress()
            // stream ends with the finished marker, which fills the bar and later restores the
            // button.
            running.doOnTerminate(onTerminate)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber() {
                        @Override
                        public void onSubscribe(Subscription subscription) {
                            subscription.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(Object triple) {
                            showScanProgress((CountTriple) triple);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Errors are only logged, because the reset already ran in onTerminate
                            // before the error reached this subscriber.
                            Log.e("MainActivity", "onError: " + t.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // With the reference cleared, onSaveInstanceState no longer writes scan_is_running.
            scanController = null;
        }
    }

    /**
     * Draws one CountTriple on the circle: the finished marker fills the bar and resets the button
     * after a delay, and any other triple hides the button and animates toward the processed
     * count.
     */
    public void showScanProgress(CountTriple scanCount){
        final ConstraintLayout circleContainer = findViewById(R.id.circle);
        final int scanState = scanCount.state;
        final ProgressBar progressBar = circleContainer.findViewById(R.id.progressBar);
        final ImageView scanButton = circleContainer.findViewById(R.id.scanButton);
        final TextView scanText = circleContainer.findViewById(R.id.scanText);
        // Needs state 0 and both counts equal to -1; (0, -1, -1) lands here, while a state-0
        // triple with counts 5 and 5 takes the else branch and is drawn as progress.
        if (scanState == 0 && scanCount.total == scanCount.processed && scanCount.processed == -1){
            Action finishAnimation = () -> {
                var animation = new ProgressAnimation(progressBar, progressBar.getProgress(), progressBar.getMax());
                animation.setDuration(1000);
                progressBar.startAnimation(animation);
            };
            // The action starts the fill animation on the main thread at once; delay shifts only
            // the completion signal, so resetScanButton runs about 2 seconds later, back on the
            // main thread.
            Completable.fromAction(finishAnimation).subscribeOn(AndroidSchedulers.mainThread()).delay(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {
                    resetScanButton();
                }

                @Override
                public void onError(Throwable e) {

                }
            });

        }
        else{
            // Setup runs only while the scan image is still shown: the first update after
            // resetScanButton sets max to total, hides the image and shows the scanning label, and
            // later updates go straight to the animation.
            if (scanButton.getVisibility() != View.GONE){
                progressBar.setMax(scanCount.total);
                scanButton.clearAnimation();
                scanButton.setVisibility(View.GONE);
                scanText.setText(getString(R.string.main_activity_button_scanning));

                // Selecting the TextView lets a marquee-ellipsized label scroll; the ticker in
                // onCreate gets the same call.
                scanText.setSelected(true);
            }
            // Each update builds a ProgressAnimation from the bar's current progress and
            // scanCount.processed, for example 3 and 7, run for 1000 ms with a linear
            // interpolator.
            Animation animation = new ProgressAnimation(progressBar, progressBar.getProgress(), scanCount.processed);
            animation.setDuration(1000);
            animation.setInterpolator(new LinearInterpolator());
            progressBar.startAnimation(animation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            toolbar.toString();
            setSupportActionBar(toolbar);
        }

        // The three extra buttons are wired only when the layout has deviceSecurityBtn; detailsBtn
        // and settingsBtn are then looked up without null checks.
        if (findViewById(R.id.deviceSecurityBtn) != null){
            View.OnFocusChangeListener focusListener = (v, focus) -> {
                Animation anim;
                if(focus){
                    anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_130);
                }else {
                    anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow130_out);
                }
                v.startAnimation(anim);
            };

            View deviceSecurityBtn = findViewById(R.id.deviceSecurityBtn);
            deviceSecurityBtn.setOnFocusChangeListener(focusListener);
            deviceSecurityBtn.setOnClickListener(new OpenPageClickListener(this));

            View dashboardBtn = findViewById(R.id.detailsBtn);
            dashboardBtn.setOnFocusChangeListener(focusListener);
            dashboardBtn.setOnClickListener(new DashboardAllClickListener(this));

            View settingsButton = findViewById(R.id.settingsBtn);
            settingsButton.setOnFocusChangeListener(focusListener);
            settingsButton.setOnClickListener(new ActivityLaunchClickListener(this));
        }

        startScanner(getApplicationContext());

        final Intent intent = new Intent(this, getScanServiceClass());
        // BIND_ABOVE_CLIENT marks the service as more important than this activity; the binding is
        // released in onDestroy.
        bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT);

        ProgressBar progressBar = findViewById(R.id.progressBar);
        TextView ticker = findViewById(R.id.motd);
        ticker.setSelected(true);

        ScanRoutine routine = BaseApplication.repository;

        View circle = findViewById(R.id.circle);
        View button = circle.findViewById(R.id.button);
        LinearLayout buttonContainer = circle.findViewById(R.id.linearLayoutButton);

        // Button Animation
        button.setOnFocusChangeListener((v, hasFocus) -> {
            // The scan image is searched inside the focused view; a view without it is ignored.
            ImageView buttonImageRef = v.findViewById(R.id.scanButton);
            if (buttonImageRef == null)
                return;
            Animation anim;
            if(hasFocus) {
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_130);
            }
            else {
                anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow130_out);
            }
            buttonImageRef.startAnimation(anim);
        });

        // Button Click
        button.setOnClickListener(new ScanButtonListener(routine, button, progressBar));

        // Extend the button's touch area to its container.
        buttonContainer.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout through post, when getHitRect returns the container's real
                // bounds; before layout the rectangle would be empty and the delegate would catch
                // no touches.
                Rect r = new Rect();
                buttonContainer.getHitRect(r);

                TouchDelegate touchDel = new TouchDelegate(r, button);
                buttonContainer.setTouchDelegate(touchDel);
            }
        });

        View good = findViewById(R.id.goodIcon);
        View detected = findViewById(R.id.detectedIcon);
        View failed = findViewById(R.id.badIcon);
        View schedule = findViewById(R.id.scheduledIcon);
        View unmetered = findViewById(R.id.unmeteredIcon);
        View unknown = findViewById(R.id.unknownIcon);

        GrowFocusListener growFocusListener = new GrowFocusListener(this);

        good.setOnClickListener(new DashboardLaunchListener(this));
        good.setOnFocusChangeListener(growFocusListener);
        detected.setOnClickListener(new DashboardFilter1Extra2Listener(this));
        detected.setOnFocusChangeListener(growFocusListener);
        failed.setOnClickListener(new DashboardFilter1Extra3Listener(this));
        failed.setOnFocusChangeListener(growFocusListener);
        schedule.setOnClickListener(new DashboardFilter2Extra5Listener(this));
        schedule.setOnFocusChangeListener(growFocusListener);
        unmetered.setOnClickListener(new DashboardFilter2Extra6Listener(this));
        unmetered.setOnFocusChangeListener(growFocusListener);
        unknown.setOnClickListener(new DashboardFilter3Listener(this));
        unknown.setOnFocusChangeListener(growFocusListener);

        // onSaveInstanceState always writes just_a_rotate as true, so the initial scan runs only
        // when there is no saved state; onErrorComplete drops its errors silently.
        if(savedInstanceState == null || !savedInstanceState.getBoolean("just_a_rotate", false))
            routine.runInitialScan(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorComplete()
                    .subscribe();
        if(BaseApplication.initialized)
            Toast.makeText(getApplicationContext(), "Welcome back", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles a scan press: it disables the button, records that a first scan happened, queries
     * packages that still need work and sends them to the bound service.
     */
    class ScanButtonListener implements View.OnClickListener {

        final ScanActivity activity = ScanActivity.this;
        final ScanRoutine routine;
        final View button;
        final ProgressBar progressBar;

        ScanButtonListener(ScanRoutine routine, View button, ProgressBar progressBar) {
            this.routine = routine;
            this.button = button;
            this.progressBar = progressBar;
        }

        @Override
        public void onClick(View v) {
            scanController.toString();
            // Stays disabled until the chain reaches onComplete or onError, which both re-enable
            // it, so taps during a scan are ignored.
            button.setEnabled(false);
            startScanner(getApplicationContext());

            setRequestedOrientation(getRequestedOrientation());

            // Writing first_scan_done_key before updateResumeButton lets the resume button fade in
            // right away instead of at the next onResume.
            var editor = ScanRoutine.preferences.edit();
            editor.putBoolean(getString(R.string.first_scan_done_key), true);
            editor.apply();
            editor.commit();
            updateResumeButton();

            // 1 when system apps are analysed, else 0; used as the upper limit on packages.status,
            // so 0 keeps only status-0 packages and 1 also admits status 1.
            final int showSystem = NetworkHelper.isAnalyseSystemApps() ? 1 : 0;
            final PackageDaoImpl packageDao = (PackageDaoImpl) ScanRoutine.database.packageDao();
            // Packages without a result and without a recent pending request.
            final long staleBefore = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30L);
            // Picks packages with no result whose request is missing, has status 9, or is at least
            // 30 minutes old and not in status 6 or 7; with now at 5,000,000 ms, staleBefore is
            // 3,200,000, so a status-2 request stamped 3,000,000 qualifies and one stamped
            // 4,000,000 does not.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT packages.* FROM packages LEFT JOIN requests ON requests.packageId = packages.packageId LEFT JOIN results ON results.packageId = packages.packageId WHERE results.resultId is null AND ( requests.requestId is null OR requests.status = 9 OR (requests.timestamp <= ?  AND  requests.status is not 6 AND requests.status is not 7))AND packages.status <= ?",
                    2);
            query.bindLong(1, staleBefore);
            query.bindLong(2, showSystem);

            // In RxJava the subscribeOn nearest the source takes effect, so the query runs on
            // Schedulers.single() rather than io(); the result is delivered on the main thread.
            RxRoom.createSingle(new PackageQuery(packageDao, query))
                    .subscribeOn(Schedulers.single())
                    .flatMap(new LoadResultsFunction(routine, showSystem))
                    .flatMapCompletable(new ScanClickListener(this))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable s) {

                        }

                        // Both terminal paths re-enable the button and return the orientation to
                        // SCREEN_ORIENTATION_SENSOR.
                        @Override
                        public void onComplete() {
                            button.setEnabled(true);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        }

                        @Override
                        public void onError(Throwable e) {
                            button.setEnabled(true);
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                            // Any failure in the chain, not only a network one, shows the
                            // unreachable message; the raw exception text is added only when
                            // BaseApplication.initialized is true.
                            Toast.makeText(getApplicationContext(), getString(R.string.package_activity_network_unreachable), Toast.LENGTH_LONG).show();
                            if(BaseApplication.initialized) {
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            e.printStackTrace();
                        }
                    });
        }
    }

    /**
     * The flatMapCompletable step: it receives the list from LoadResultsFunction and returns the
     * Completable that performs or skips the scan.
     */
    class ScanClickListener implements Function {

        final ScanButtonListener outer;

        ScanClickListener(ScanButtonListener outer) {
            this.outer = outer;
        }

        @Override
        public Object apply(Object value) {
            List packages = (List) value;
            // The range is reset to the batch size before any progress arrives; for 12 packages
            // max becomes 12 and progress 0, until the first update sets max to the triple's
            // total.
            outer.progressBar.setMax(packages.size());
            outer.progressBar.setProgress(0);
            Completable work;
            // An empty list only runs ScanUpToDateAction on the main thread, and no progress
            // subscription is made.
            if (packages.isEmpty()) {
                work = Completable.fromAction(new ScanUpToDateAction(this))
                        .subscribeOn(AndroidSchedulers.mainThread());
            }
            else{
                // Subscribed here, before the returned Completable is subscribed, and its
                // Disposable is handed to ScanFinishAction for disposal.
                final Disposable subscription = scanController.progress()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ScanProgressConsumer(this));

                // andThen runs ScanFinishAction only after scanPackages completes; an error skips
                // it and goes to onError in ScanButtonListener.
                work = scanController.scanPackages(packages, true).andThen(Completable.fromAction(new ScanFinishAction(this, subscription)).subscribeOn(AndroidSchedulers.mainThread()));
            }
            return work;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateResumeButton();

        Context context = BaseApplication.appContext.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null){
            Log.e("ActivityMain", "onResume: ConnectivityManager is null!");
        } else{
            Boolean.toString(cm.isActiveNetworkMetered());
        }

        // Same 0/1 status limit as in the scan query, bound to all four placeholders below.
        final int showSystem = NetworkHelper.isAnalyseSystemApps() ? 1 : 0;

        final TextView statGood = findViewById(R.id.good);
        final TextView statDetected = findViewById(R.id.detected);
        final TextView statFailed = findViewById(R.id.bad);

        final TextView statScheduled = findViewById(R.id.scheduled);
        final TextView statUnmetered = findViewById(R.id.unmetered);
        final TextView statUnknown = findViewById(R.id.unknown);

        final PackageDaoImpl packageDao = (PackageDaoImpl) ScanRoutine.getInstance().packageDao();
        // Rows are (count, value, kind): kind 1 has one row per results.score, with a null score
        // for packages lacking a result; kind 2 value 5 counts unscanned packages with request
        // status up to 5, kind 2 value 6 those with status 6 or 7; kind 3 value 0 counts unscanned
        // packages with no request or status 8 and above.
        RoomSQLiteQuery countsQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) AS count, results.score AS value, 1 AS kind FROM packages LEFT JOIN results ON results.packageId = packages.packageId WHERE packages.status <= ? GROUP BY results.score UNION SELECT COUNT(*) AS count, 5 AS value, 2 AS kind FROM packages LEFT JOIN requests ON requests.packageId = packages.packageId LEFT JOIN results ON results.packageId = packages.packageId WHERE results.resultId IS NULL AND packages.status <= ? AND requests.status <= 5 UNION SELECT COUNT(*) AS count, 6 AS value, 2 AS kind FROM packages LEFT JOIN requests ON requests.packageId = packages.packageId LEFT JOIN results ON results.packageId = packages.packageId WHERE results.resultId IS NULL AND packages.status <= ? AND (requests.status = 6 OR requests.status = 7 ) UNION SELECT COUNT(*) AS count, 0 AS value, 3 AS kind FROM packages LEFT JOIN results ON results.packageId = packages.packageId LEFT JOIN requests ON requests.packageId = packages.packageId WHERE results.resultId IS NULL AND (requests.requestId IS NULL OR requests.status >= 8 ) AND packages.status <= ?",
                4);
        long status = showSystem;
        countsQuery.bindLong(1, status);
        countsQuery.bindLong(2, status);
        countsQuery.bindLong(3, status);
        countsQuery.bindLong(4, status);
        // RxRoom re-runs the query whenever packages, results or requests change; sample keeps the
        // latest row set per 200 ms window, so a burst of writes during a scan updates the labels
        // at most five times a second.
        Flowable counts = RxRoom.createFlowable(packageDao.db, false, new String[]{"packages", "results", "requests"}, new PackageCountQuery(packageDao, countsQuery));
        scanSubscription = counts
                .sample(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StatsTextUpdater(this, statGood, statDetected, statFailed, statScheduled, statUnmetered, statUnknown));

        final boolean showSystemBad = NetworkHelper.isAnalyseSystemApps();

        final View badToast = findViewById(R.id.badToast);
        // A repeat count of 5 plays the fade six times in all.
        final Animation fadingAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fading);
        fadingAnimation.setRepeatCount(5);
        int statusLimit = showSystemBad ? 1 : 0;
        final ResultDaoImpl resultDao = (ResultDaoImpl) ScanRoutine.getInstance().resultDao();
        // Counts results with score 3 whose package status is within the same limit; it is re-run
        // on changes to results or packages and sampled every 200 ms.
        RoomSQLiteQuery badQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM results LEFT JOIN packages ON results.packageId = packages.packageId WHERE results.score = 3 AND packages.status <= ?",
                1);
        badQuery.bindLong(1, statusLimit);
        Flowable countBad = RxRoom.createFlowable(resultDao.db, false, new String[]{"results", "packages"}, new ResultCountQuery(resultDao, badQuery));
        statsSubscription = countBad
                .sample(200L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AnimateOnPositive(this, badToast, fadingAnimation));

        final WorkManager workManager = WorkManager.getInstance(getApplicationContext());
        // ExistingWorkPolicy.KEEP leaves pending or running work of the same unique name in place,
        // so enqueuing on each resume does not stack duplicates.
        workManager.enqueueUniqueWork(BaseApplication.repository.workName(), ExistingWorkPolicy.KEEP, new OneTimeWorkRequest.Builder(BaseApplication.repository.workRequest()).build());

        TextView ticker = findViewById(R.id.motd);
        ticker.setText(ScanRoutine.preferences.getString("motd", ""));

        // Refresh AppBarMenu items
        invalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always set, so any recreation from saved state skips runInitialScan in onCreate.
        outState.putBoolean("just_a_rotate", true);
        // Written only when a service is bound and its scanState is 1; onServiceConnected then
        // reattaches to the progress stream.
        if(scanController != null && scanController.scanState == 1)
            outState.putBoolean("scan_is_running", true);
    }

    /**
     * Shows or hides the resume button from first_scan_done_key; layouts without R.id.resume are
     * skipped.
     */
    public void updateResumeButton(){
        final View resumeButton = findViewById(R.id.resume);
        if (resumeButton != null){
            if (ScanRoutine.preferences.getBoolean(getString(R.string.first_scan_done_key), false)) {
                // The fade-in starts only from INVISIBLE, so calls while visible do not restart
                // it; the else branch zeroes alpha so a later fade starts transparent.
                if(resumeButton.getVisibility() == View.INVISIBLE) {
                    resumeButton.setVisibility(View.VISIBLE);
                    resumeButton.animate().alpha(1.0f).setDuration(1000);
                }
            }else{
                resumeButton.setAlpha(0f);
                resumeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Undoes what showScanProgress hides: it stops any animation on the scan image, shows it and
     * restores the scan label, leaving the bar's progress untouched.
     */
    public void resetScanButton(){
        final ConstraintLayout circleContainer = findViewById(R.id.circle);
        final ImageView scanButton = circleContainer.findViewById(R.id.scanButton);
        final TextView scanText = circleContainer.findViewById(R.id.scanText);

        scanButton.clearAnimation();
        scanButton.setVisibility(View.VISIBLE);
        scanText.setText(getString(R.string.main_activity_button_scan));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Both branches treat item 0 of menu_main as the globe entry.
        if (isGlobalMode()) {
            final Drawable globeIcon = menu.getItem(0).getIcon();
            final int white = ResourcesCompat.getColor(getResources(), R.color.colorWhite, null);
            globeIcon.setColorFilter(white, PorterDuff.Mode.SRC_IN);
        }
        else{

            final LayoutInflater inflater = getLayoutInflater();
            View globeView = inflater.inflate(R.layout.menu_item_layout_global, null);
            // A custom action view takes the clicks itself, so this listener repeats the launch
            // that action_global performs in onOptionsItemSelected.
            globeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), getGlobalActivityClass());
                    startActivity(intent);
                }
            });
            menu.getItem(0).setActionView(globeView);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fading);
            anim.setRepeatCount(Animation.INFINITE);
            menu.getItem(0).getActionView().startAnimation(anim);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding from onCreate; a client-side unbind does not deliver
        // onServiceDisconnected, so scanController keeps its last value.
        unbindService(serviceConnection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        Intent intent;
        if (id == R.id.action_settings) {
            intent = new Intent(this, getSettingsActivityClass());
            startActivity(intent);
            return true;
        }
        else
        if (id == R.id.action_details) {
            intent = new Intent(this, DashboardActivity.class);
            intent.putExtra("filter", 0);
            startActivity(intent);
            return true;
        }
        else
        if(id == R.id.action_global){
            intent = new Intent(this, getGlobalActivityClass());
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both subscriptions from onResume are disposed and nulled, so the database streams stop
        // while paused and onResume replaces them rather than adding to them.
        if (scanSubscription != null) {
            if (!scanSubscription.isDisposed())
                scanSubscription.dispose();
            scanSubscription = null;
        }
        if (statsSubscription != null){
            if (!statsSubscription.isDisposed())
                statsSubscription.dispose();
            statsSubscription = null;
        }
    }
}
