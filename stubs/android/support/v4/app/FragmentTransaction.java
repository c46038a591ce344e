// Stand-in for the support library's FragmentTransaction under its real name: real-named members
// over the shrunken android.support.v4.a.s.
package android.support.v4.app;

public class FragmentTransaction extends android.support.v4.a.s {
    FragmentTransaction(android.app.FragmentManager manager, android.app.FragmentTransaction transaction) {
        super(manager, transaction);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        a(containerViewId, fragment);
        return this;
    }

    public int commit() {
        return b();
    }
}
