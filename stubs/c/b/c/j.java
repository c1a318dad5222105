// Obfuscated name of androidx.appcompat.app.AppCompatActivity: p() its delegate (x = setSupportActionBar), q() its action bar (m = setDisplayHomeAsUpEnabled, n = setDisplayShowHomeEnabled), l() its fragment manager.
package c.b.c;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class j extends AppCompatActivity {
    public Delegate p() {
        return new Delegate();
    }

    public Bar q() {
        return new Bar();
    }

    public FragmentManager l() {
        return getSupportFragmentManager();
    }

    public class Delegate {
        public void x(Toolbar toolbar) {
            setSupportActionBar(toolbar);
        }
    }

    public class Bar {
        public void m(boolean enabled) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }

        public void n(boolean enabled) {
            getSupportActionBar().setDisplayShowHomeEnabled(enabled);
        }
    }
}
