package org.a.a.b;

public class b {
    public static void a(boolean expression, String message, Object... values) {
        // The message is only formatted when the check fails.
        if (!expression) {
            throw new IllegalArgumentException(String.format(message, values));
        }
    }
}
