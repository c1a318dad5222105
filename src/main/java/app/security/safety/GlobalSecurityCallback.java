/*
 * Sets the activity's Play Protect item from a finished verify-apps task: safe only when the
 * response is present and reports verify-apps enabled, unsafe when it is null, disabled, or
 * getResult throws RuntimeExecutionException.
 */
package app.security.safety;

import com.zenvodor.egambit.home.activities.GlobalSecurityActivity;

import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

public class GlobalSecurityCallback implements OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse> {

    /**
     * Activity whose playProtectItem each completion writes; SafetyCheckCallback passes it when it
     * retries with a new client.
     */
    public final GlobalSecurityActivity activity;

    public GlobalSecurityCallback(GlobalSecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
     try {
        SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
        activity.playProtectItem.setSafety(result != null && result.isVerifyAppsEnabled());
     } catch (RuntimeExecutionException result) {
         // The check could not be read: the item shows unsafe.
         activity.playProtectItem.setSafety(false);
     }
   }

}
