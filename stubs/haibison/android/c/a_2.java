// Stand-in for the haibison library's id helper (obfuscated name).
package haibison.android.c;

import java.util.concurrent.atomic.AtomicInteger;

public class a_2 {
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    /** A new id, unique in this process. */
    public static int c() {
        return LAST_ID.incrementAndGet();
    }
}
