// Stand-in for a period formatting helper (shrunken to org.a.a.b.a.a); hands on to commons-lang3's
// DurationFormatUtils.
package org.a.a.b.a;

import org.apache.commons.lang3.time.DurationFormatUtils;

public final class a {
    private a() {
    }

    // formatPeriod(startMillis, endMillis, format)
    public static String a(long startMillis, long endMillis, String format) {
        return DurationFormatUtils.formatPeriod(startMillis, endMillis, format);
    }
}
