package app.security.safety;

import com.zenvodor.egambit.home.activities.GlobalSecurityActivity;

import d.b.a.a.f.d_2;
import d.b.a.a.f.e_2;
import d.b.a.a.h.i_2;

/**
 * Updates the Play Protect status; if the result can't be read, a new client is created and the check is run again.
 */
public class SafetyCheckCallback implements d.b.a.a.h.a<d_2.b_2> {

    public final GlobalSecurityActivity.PlayProtectClickListener.CheckAction owner;

    public SafetyCheckCallback(GlobalSecurityActivity.PlayProtectClickListener.CheckAction owner) {
        this.owner = owner;
    }

    @Override
    public void a(i_2<d_2.b_2> task) {
        try {
           d_2.b_2 result = task.b();
           // Only a non-null result that passes its check marks the item safe; a null result marks
           // it unsafe.
           if (result != null && result.a()) {
              owner.outer.activity.playProtectItem.setSafety(true);
           } else {
              owner.outer.activity.playProtectItem.setSafety(false);
           }
        } catch (d.b.a.a.h.b_2 exception) {
           GlobalSecurityActivity activity = owner.outer.activity;
           GlobalSecurityActivity context = owner.outer.captured;

           // The new client replaces the activity's one and is built from the captured context,
           // not from the activity field.
           activity.playProtectClient = new e_2(context);

           i_2 workTask = activity.playProtectClient.c();

           // The retry reports to GlobalSecurityCallback, which does not retry, so a second
           // failure ends the attempts.
           workTask.a(new GlobalSecurityCallback(activity));
       }
    }
}
