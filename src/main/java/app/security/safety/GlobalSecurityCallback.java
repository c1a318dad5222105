package app.security.safety;

import com.zenvodor.egambit.home.activities.GlobalSecurityActivity;

import d.b.a.a.f.d_2;
import d.b.a.a.h.i_2;

/**
 * Second-attempt handler: it sets the Play Protect status once and never starts another check.
 */
public class GlobalSecurityCallback implements d.b.a.a.h.a<d_2.b_2> {

    public final GlobalSecurityActivity activity;

    public GlobalSecurityCallback(GlobalSecurityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(i_2<d_2.b_2> task) {
     try {
        d_2.b_2 result = task.b();
        // A null result marks the item unsafe.
        if (result != null && result.a()) {
           activity.playProtectItem.setSafety(true);
        } else {
           activity.playProtectItem.setSafety(false);
        }
     } catch (d.b.a.a.h.b_2 result) {
         result.toString();
         // The check could not be read: the item shows unsafe.
         activity.playProtectItem.setSafety(false);
     }
   }

}
