package org.a.a.b;

public class a_2 {
    public static String a(char ch, int count) {
        if (count <= 0) {
            return "";
        }
        char[] chars = new char[count];
        for (int index = count - 1; index >= 0; index--) {
            chars[index] = ch;
        }
        return new String(chars);
    }

    public static String a(String str, int count) {
        if (str == null) {
            return null;
        }
        if (count <= 0) {
            return "";
        }
        int length = str.length();
        if (count == 1 || length == 0) {
            return str;
        }
        // Single characters below the pad limit use the char fast path
        if (length == 1 && count <= 8192) {
            return a(str.charAt(0), count);
        }
        // This is only reached with a string of two or more chars, or one char and a count above
        // 8192.
        int outputLength = length * count;
        switch (length) {
            // Reached only for a single char with count above 8192; it still uses the char path.
            case 1:
                return a(str.charAt(0), count);
            case 2:
                char first = str.charAt(0);
                char second = str.charAt(1);
                char[] output = new char[outputLength];
                // Pairs are filled from the end. For count 3 the indices are 4, 2, 0, so "ab"
                // gives "ababab".
                int next = (count * 2) - 2;
                while (true) {
                    int index = next;
                    if (index >= 0) {
                        output[index] = first;
                        output[index + 1] = second;
                        next = index - 2;
                    } else {
                        return new String(output);
                    }
                }
            default:
                StringBuilder sb = new StringBuilder(outputLength);
                for (int repeated = 0; repeated < count; repeated++) {
                    sb.append(str);
                }
                return sb.toString();
        }
    }

    public static String a(String str, int size, char padChar) {
        if (str == null) {
            return null;
        }
        int length = size - str.length();
        if (length <= 0) {
            return str;
        }
        // Above 8192 the work goes to the String variant. That variant skips the char path for
        // such lengths, so the two never call each other in a loop.
        if (length > 8192) {
            return a(str, size, String.valueOf(padChar));
        }
        // The padding goes on the left. For "7" with size 3 and '0' this gives "007".
        return a(padChar, length).concat(str);
    }

    public static String a(String str, int size, String padStr) {
        if (str == null) {
            return null;
        }
        // A null or empty pad string becomes a single space.
        if (a(padStr)) {
            padStr = " ";
        }
        int padLength = padStr.length();
        int pads = size - str.length();
        if (pads <= 0) {
            return str;
        }
        if (padLength == 1 && pads <= 8192) {
            return a(str, size, padStr.charAt(0));
        }
        if (pads == padLength) {
            return padStr.concat(str);
        }
        // The pad is cut to fit. For "ab" with size 4 and "xyz" the result is "xyab".
        if (pads < padLength) {
            return padStr.substring(0, pads).concat(str);
        }
        char[] padding = new char[pads];
        char[] padChars = padStr.toCharArray();
        // The pad repeats in cycles. For 5 pads of "xy" this gives "xyxyx".
        for (int index = 0; index < pads; index++) {
            padding[index] = padChars[index % padLength];
        }
        return new String(padding).concat(str);
    }

    public static boolean a(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }
}
