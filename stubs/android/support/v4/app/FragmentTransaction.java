// Stand-in for the support library's FragmentTransaction: hands on to the framework's
// android.app.FragmentTransaction. Committing also runs the transaction, so the fragment can be
// found by id right after.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentManager manager;
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentManager manager, android.app.FragmentTransaction transaction) {
        this.manager = manager;
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment);
        return this;
    }

    public int commit() {
        int id = transaction.commit();
        manager.executePendingTransactions();
        return id;
    }
}
