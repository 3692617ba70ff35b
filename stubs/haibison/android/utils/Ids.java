// Stand-in for the haibison library's id helper.
package haibison.android.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class Ids {
    private static final AtomicInteger LAST_ID = new AtomicInteger();

    /** A new id, unique in this process. */
    public static int newId() {
        return LAST_ID.incrementAndGet();
    }
}
