/*
 * Turns a list of timed counts into six numbers on screen. Each recognized kind and value pair
 * selects one of six counters, and all six counters are then written to the TextViews given at
 * construction.
 */
package app.dashboard.ui;

import android.annotation.SuppressLint;
import android.widget.TextView;

import app.database.query.PackageEntity.TimedCountItem;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Receives a list of TimedCountItem and writes six counters into six TextViews; entries with any
 * other kind/value pair are ignored.
 */
public class StatsTextUpdater implements Consumer {

    public final TextView firstCountView;

    public final TextView secondCountView;

    public final TextView thirdCountView;

    public final TextView fourthCountView;

    public final TextView fifthCountView;

    public final TextView sixthCountView;

    @SuppressLint("DefaultLocale")
    @Override
    public void accept(Object counts) {

        // Counters start at 0, so a pair missing from the list shows as 0.
        int firstCount = 0;
        int secondCount = 0;
        int thirdCount = 0;
        int fourthCount = 0;
        int fifthCount = 0;
        int sixthCount = 0;

        // A later entry for the same pair overwrites an earlier one instead of adding to it; for
        // example, kind 1 value 2 with counts 4 then 7 shows 7. An argument that is not a List
        // fails with ClassCastException.
        for (TimedCountItem timedCount : (List<TimedCountItem>) counts) {
            switch (timedCount.kind) {
                case 1:
                    switch (timedCount.value) {
                        case 1:
                            firstCount = timedCount.count;
                            break;
                        case 2:
                            secondCount = timedCount.count;
                            break;
                        case 3:
                            thirdCount = timedCount.count;
                            break;
                    }
                    break;
                case 2:
                    switch (timedCount.value) {
                        case 5:
                            fourthCount = timedCount.count;
                            break;
                        case 6:
                            fifthCount = timedCount.count;
                            break;
                    }
                    break;
                case 3:
                    // Kind 3 takes the count whatever its value.
                    sixthCount = timedCount.count;
                default:
                    break;
            }
        }

        // String.format uses the default locale, so the digits follow that locale; the
        // DefaultLocale lint warning is suppressed on the method for these calls.
        firstCountView.setText(String.format("%d", firstCount));
        secondCountView.setText(String.format("%d", secondCount));
        thirdCountView.setText(String.format("%d", thirdCount));
        fourthCountView.setText(String.format("%d", fourthCount));
        fifthCountView.setText(String.format("%d", fifthCount));
        sixthCountView.setText(String.format("%d", sixthCount));
    }

    public StatsTextUpdater(ScanActivity activity, TextView firstCountView, TextView secondCountView, TextView thirdCountView, TextView fourthCountView, TextView fifthCountView, TextView sixthCountView) {
        this.firstCountView = firstCountView;
        this.secondCountView = secondCountView;
        this.thirdCountView = thirdCountView;
        this.fourthCountView = fourthCountView;
        this.fifthCountView = fifthCountView;
        this.sixthCountView = sixthCountView;
    }
}
