// Stand-in for the ZXing embedded BarcodeResult (shrunken to b): the text of one decoded code.
package com.journeyapps.barcodescanner;

public class b {
    private final String text;

    b(String text) {
        this.text = text;
    }

    // getText()
    public String b() {
        return text;
    }
}
