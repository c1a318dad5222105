package app.security.safety;

import com.zenvodor.egambit.home.activities.GlobalSecurityActivity;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

/**
 * Updates the Play Protect status; if the result can't be read, a new client is created and the check is run again.
 */
public class SafetyCheckCallback implements OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse> {

    public final GlobalSecurityActivity.PlayProtectClickListener.CheckAction owner;

    public SafetyCheckCallback(GlobalSecurityActivity.PlayProtectClickListener.CheckAction owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
        try {
           SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
           // Only a non-null result that passes its check marks the item safe; a null result marks
           // it unsafe.
           owner.outer.activity.playProtectItem.setSafety(result != null && result.isVerifyAppsEnabled());
        } catch (RuntimeExecutionException exception) {
           GlobalSecurityActivity activity = owner.outer.activity;
           GlobalSecurityActivity context = owner.outer.captured;

           // The new client replaces the activity's one. The captured context and the activity
           // field are the same GlobalSecurityActivity.
           activity.playProtectClient = new SafetyNetClient(context);

           Task<SafetyNetApi.VerifyAppsUserResponse> workTask = activity.playProtectClient.isVerifyAppsEnabled();

           // The retry reports to GlobalSecurityCallback, which does not retry, so a second
           // failure ends the attempts.
           workTask.addOnCompleteListener(new GlobalSecurityCallback(activity));
       }
    }
}
