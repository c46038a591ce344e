// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend: only its enabled flag.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Shrunken setEnabled. */
    public void b(boolean enabled) {
        setEnabled(enabled);
    }
}
