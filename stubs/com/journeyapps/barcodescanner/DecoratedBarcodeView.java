// Stand-in for the ZXing embedded DecoratedBarcodeView. The camera is a device, so this view shows
// a plain dark placeholder; the host run plays the camera and hands it decoded text via decoded().
package com.journeyapps.barcodescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DecoratedBarcodeView extends FrameLayout {
    private boolean resumed;
    private BarcodeCallback callback;

    public DecoratedBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    // Every decoded code goes to callback while the camera runs (the app pauses the view while its
    // dialog shows and resumes it afterwards).
    public void decodeContinuous(BarcodeCallback callback) {
        this.callback = callback;
    }

    // The camera runs.
    public void resume() {
        resumed = true;
    }

    // The camera stops.
    public void pause() {
        resumed = false;
    }

    /**
     * Called by the host run in place of the camera: the camera decoded a code carrying text.
     * Reaches the callback only while the view is resumed and decoding was started.
     * Returns whether it was delivered.
     */
    public boolean decoded(String text) {
        if (!resumed || callback == null) {
            return false;
        }
        callback.barcodeResult(new BarcodeResult(text));
        return true;
    }
}
