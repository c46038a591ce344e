// Stand-in for the support library's AppCompatActivity under its real name: real-named members
// over the shrunken android.support.v7.app.c.
package android.support.v7.app;

import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends c {
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
