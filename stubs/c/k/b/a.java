// Obfuscated name of androidx.fragment.app.FragmentTransaction (BackStackRecord): c = add, d = replace, g = commit.
package c.k.b;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class a {
    private final FragmentTransaction transaction;

    public a(FragmentManager manager) {
        transaction = manager.beginTransaction();
    }

    public void c(int containerViewId, Fragment fragment, String tag, int opcmd) {
        transaction.add(containerViewId, fragment, tag);
    }

    public void d(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
    }

    public void g() {
        transaction.commit();
    }
}
