// Stand-in for the support library's AppCompatActivity (shrunken name c): hands on to
// android.app.Activity and its framework FragmentManager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.a.n;

public class c extends Activity {
    // getSupportFragmentManager
    public n f() {
        return new n(getFragmentManager());
    }
}
