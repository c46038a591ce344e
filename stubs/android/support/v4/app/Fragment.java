// Stand-in for the support library's Fragment under its real name: the same class as the
// shrunken android.support.v4.a.i, which hands on to android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.support.v4.a.i {
    public Fragment() {
    }
}
