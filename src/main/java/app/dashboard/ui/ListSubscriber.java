/*
 * Reactive Streams subscriber that receives successive dashboard lists and passes each one to
 * DashboardActivity through an EmptyStateUpdater. Errors appear as a long toast rather than being
 * rethrown, and completion does nothing.
 */
package app.dashboard.ui;

import android.widget.Toast;

import app.core.BaseApplication;
import app.dashboard.DashboardEntry;

import com.zenvodor.egambit.common.activities.DashboardActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class ListSubscriber implements Subscriber {

    public final DashboardActivity activity;

    @Override
    public void onSubscribe(Subscription subscription) {
        // Requesting Long.MAX_VALUE asks for an unbounded stream, so this subscriber never holds
        // the publisher back.
        subscription.request(Long.MAX_VALUE);
    }

    @Override
    public void onNext(Object value) {
        // A value that is not a List fails here with ClassCastException.
        List<DashboardEntry> items = (List<DashboardEntry>) value;

        EmptyStateUpdater updater = new EmptyStateUpdater(this, items);
        // Each delivered list is applied through a fresh EmptyStateUpdater scheduled on
        // AndroidSchedulers.mainThread().
        Completable.fromRunnable(updater).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    @Override
    public void onError(Throwable error) {
        error.printStackTrace();
        // error.toString() supplies the exception class name and message as the toast text.
        Toast.makeText(BaseApplication.appContext, error.toString(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete() {

    }

    public ListSubscriber(DashboardActivity activity) {
        this.activity = activity;
    }
}
