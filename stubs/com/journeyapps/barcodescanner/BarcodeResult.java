// Stand-in for the ZXing embedded BarcodeResult: the text of one decoded code.
package com.journeyapps.barcodescanner;

public class BarcodeResult {
    private final String text;

    BarcodeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
