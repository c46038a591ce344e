// Stand-in for ZXing's ResultPoint (shrunken to com.google.a.p): a point the scanner saw while
// looking for a code. Only named as a list element type by the app.
package com.google.a;

public class p {
}
