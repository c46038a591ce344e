// Stand-in for the support library's Fragment: hands on to android.app.Fragment, whose lifecycle
// callbacks and getters (getActivity, getArguments, getContext, getString ...) it keeps.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
    public Fragment() {
    }
}
