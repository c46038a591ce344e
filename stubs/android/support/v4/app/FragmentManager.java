// Stand-in for the support library's FragmentManager under its real name (what
// getSupportFragmentManager returns): real-named members over the shrunken android.support.v4.a.n.
package android.support.v4.app;

public class FragmentManager extends android.support.v4.a.n {
    public FragmentManager(android.app.FragmentManager manager) {
        super(manager);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager, manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        android.app.Fragment fragment = manager.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
