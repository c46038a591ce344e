// Stand-in for the support library's PagerAdapter (shrunken name p): supplies the pages of the
// pager stand-in android.support.v4.i.t and tells it when its data changed.
package android.support.v4.i;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class p {
    // The value a(Object) returns: the page keeps its place.
    static final int POSITION_UNCHANGED = -1;

    private final DataSetObservable observable = new DataSetObservable();

    // getCount
    public abstract int a();

    // instantiateItem: adds the page for position to container and returns its key object
    public abstract Object a(ViewGroup container, int position);

    // destroyItem
    public abstract void a(ViewGroup container, int position, Object object);

    // isViewFromObject
    public abstract boolean a(View view, Object object);

    // getItemPosition
    public int a(Object object) {
        return POSITION_UNCHANGED;
    }

    // notifyDataSetChanged
    public void c() {
        observable.notifyChanged();
    }

    void registerObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    void unregisterObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
