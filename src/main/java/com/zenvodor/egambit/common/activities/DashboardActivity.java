/*
 * Shows a live, filtered list of stored packages. onCreate reads the two int extras (0 when
 * absent) and the system-apps setting into an EntryListQuery. RxRoom reruns that query whenever
 * the packages, results or requests table changes and hands each new list to ListSubscriber. The
 * subscription is kept so that onDestroy can cancel it. EntryListQuery builds its own SQL in a
 * pooled RoomSQLiteQuery and reads the joined rows into DashboardEntry objects.
 */
package com.zenvodor.egambit.common.activities;

import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;

import app.dashboard.DashboardEntry;
import app.dashboard.ui.ListSubscriber;
import app.database.query.AppDatabase2;
import app.database.query.PackageDaoImpl;
import app.database.query.ResultDao;
import app.network.NetworkHelper;
import app.scan.PackageAdapter;
import app.scan.ScanRoutine;

import com.zenvodor.egambit.home.R;

import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Lists the packages of the status chosen on the main screen: int extras "filter" and "extra"
 * select the same rows as the main screen's counters.
 */
public class DashboardActivity extends AppCompatActivity {

    public PackageAdapter adapter;
    public Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        adapter = new PackageAdapter();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // showSystem becomes 1 or 0 and is compared with packages.status, so 1 admits rows with a
        // status up to 1 and 0 admits only rows with a status up to 0.
        EntryListQuery query = new EntryListQuery(getIntent().getIntExtra("filter", 0),
                getIntent().getIntExtra("extra", 0), NetworkHelper.isAnalyseSystemApps() ? 1 : 0);
        // The flag false runs the query outside a transaction; the three table names tell Room
        // which changes trigger a rerun.
        RxRoom.createFlowable((RoomDatabase) ScanRoutine.getDatabase(), false,
                new String[]{"packages", "results", "requests"}, query)
                .doOnSubscribe(s -> subscription = s)
                .subscribe(new ListSubscriber(this));
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            // Cancelling stops further queries and keeps new lists from reaching a destroyed
            // activity.
            subscription.cancel();
        }
        super.onDestroy();
    }

    /**
     * Packages with their result and request, as PackageActivity queries one of them, restricted
     * like the counters' query: filter 1 by score (extra), filter 2 extra 5 to no result and
     * request status up to 5, filter 2 extra 6 to no result and status 6 or 7, filter 3 to no
     * result and no request or status 8 and above; filter 0 keeps all. Rows are read like
     * PackageQueryCallable's.
     */
    public static class EntryListQuery implements Callable<List<DashboardEntry>> {
        public final int filter, extra, showSystem;

        public EntryListQuery(int filter, int extra, int showSystem) {
            this.filter = filter;
            this.extra = extra;
            this.showSystem = showSystem;
        }

        @Override
        public List<DashboardEntry> call() {
            String where = "";
            // Any other pair of filter and extra, such as filter 2 with extra 4, matches no branch
            // and adds no condition, so it lists the same rows as filter 0.
            if (filter == 1) {
                where = " AND results.score = ?";
            } else if (filter == 2 && extra == 5) {
                where = " AND results.resultId IS NULL AND requests.status <= 5";
            } else if (filter == 2 && extra == 6) {
                where = " AND results.resultId IS NULL AND (requests.status = 6 OR requests.status = 7)";
            } else if (filter == 3) {
                where = " AND results.resultId IS NULL AND (requests.requestId IS NULL OR requests.status >= 8)";
            }
            // The joined columns get the prefixes results_ and requests_ so that they cannot clash
            // with the packages.* names; the argument count is 2 only when filter 1 adds the score
            // placeholder.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT packages.*, results.resultId AS results_resultId, results.packageId AS results_packageId, results.timestamp AS results_timestamp, results.score AS results_score, results.rating AS results_rating, results.vtreport AS results_vtreport, requests.requestId AS requests_requestId, requests.packageId AS requests_packageId, requests.endpoint AS requests_endpoint, requests.status AS requests_status, requests.timestamp AS requests_timestamp, requests.priority AS requests_priority FROM packages LEFT JOIN results ON results.packageId = packages.packageId LEFT JOIN requests ON requests.packageId = packages.packageId WHERE packages.status <= ?"
                    + where + " ORDER BY packages.label", filter == 1 ? 2 : 1);
            // Placeholder 1 always belongs to packages.status <= ?, so showSystem is bound first
            // and the score, when there is one, second.
            query.bindLong(1, showSystem);
            if (filter == 1) {
                query.bindLong(2, extra);
            }
            Cursor cursor = ((RoomDatabase) ScanRoutine.getDatabase()).query(query);
            List<DashboardEntry> entries = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    DashboardEntry entry = new DashboardEntry();
                    entry.setPackageEntry(PackageDaoImpl.readPackage(cursor));
                    // Both joins are LEFT JOINs, so a package without a result or a request still
                    // yields a row with NULL in those ids; these checks turn that into a null
                    // summary or a null request entry.
                    entry.setSummary(cursor.isNull(cursor.getColumnIndexOrThrow("results_resultId"))
                            ? null : ResultDao.readResult(cursor, "results_"));
                    entry.setRequestEntry(cursor.isNull(cursor.getColumnIndexOrThrow("requests_requestId"))
                            ? null : AppDatabase2.readRequest(cursor, "requests_"));
                    entries.add(entry);
                }
            } finally {
                // The cursor is closed and the query returned to Room's pool even if reading a row
                // throws.
                cursor.close();
                query.release();
            }
            return entries;
        }
    }
}
