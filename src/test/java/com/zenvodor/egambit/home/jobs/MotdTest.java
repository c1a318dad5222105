/*
 * Signs in and enqueues TimerUpdateWorker as unique work under its own ID, awaits its success,
 * then opens the main screen and checks the text of the motd view.
 */
package com.zenvodor.egambit.home.jobs;

import android.widget.TextView;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zenvodor.egambit.home.JobTest;
import com.zenvodor.egambit.home.R;
import com.zenvodor.egambit.home.activities.MainActivity;

import app.scan.service.TimerUpdateWorker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The work that follows a scan fetches the message of the day, which the main screen shows. */
public class MotdTest extends JobTest {

    @Test
    public void messageOfTheDayReachesMainScreen() throws Exception {
        signIn();
        // Under KEEP, any work already enqueued under that ID stays in place, which is why the
        // await reads the first entry's state.
        WorkManager.getInstance(app).enqueueUniqueWork(TimerUpdateWorker.getWorkId(), ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(TimerUpdateWorker.getWorkerClass()).build());
        await(() -> work(TimerUpdateWorker.getWorkId()).get(0).getState() == WorkInfo.State.SUCCEEDED);

        MainActivity main = startMainScreen();
        assertEquals("Scan new apps before you open them.", ((TextView) main.findViewById(R.id.motd)).getText().toString());
    }
}
