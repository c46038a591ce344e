// Stand-in for the support library's FragmentManager (shrunken name n): hands on to the
// framework's android.app.FragmentManager.
package android.support.v4.a;

import android.app.Fragment;
import android.app.FragmentManager;

public class n {
    protected final FragmentManager manager;

    public n(FragmentManager manager) {
        this.manager = manager;
    }

    // beginTransaction
    public s a() {
        return new s(manager, manager.beginTransaction());
    }

    // findFragmentById
    public i a(int id) {
        Fragment fragment = manager.findFragmentById(id);
        return fragment instanceof i ? (i) fragment : null;
    }
}
