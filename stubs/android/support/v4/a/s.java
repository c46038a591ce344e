// Stand-in for the support library's FragmentTransaction (shrunken name s): hands on to the
// framework's android.app.FragmentTransaction. Committing also runs the transaction, so the
// fragment can be found by id right after.
package android.support.v4.a;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class s {
    protected final FragmentManager manager;
    protected final FragmentTransaction transaction;

    protected s(FragmentManager manager, FragmentTransaction transaction) {
        this.manager = manager;
        this.transaction = transaction;
    }

    // add(containerViewId, fragment)
    public s a(int containerViewId, i fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    // remove(fragment)
    public s a(i fragment) {
        transaction.remove(fragment);
        return this;
    }

    // commit
    public int b() {
        int id = transaction.commit();
        manager.executePendingTransactions();
        return id;
    }
}
