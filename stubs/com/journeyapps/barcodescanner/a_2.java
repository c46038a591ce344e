// Stand-in for the ZXing embedded BarcodeCallback (shrunken to a_2).
package com.journeyapps.barcodescanner;

import com.google.a.p;

import java.util.List;

public interface a_2 {
    // barcodeResult(BarcodeResult)
    void a(b result);

    // possibleResultPoints(List<ResultPoint>)
    void a(List<p> resultPoints);
}
