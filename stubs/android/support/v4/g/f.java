// Stand-in for the support library's LongSparseArray (obfuscated name).
package android.support.v4.g;

import android.util.LongSparseArray;

public class f<V> extends LongSparseArray<V> {
    public V a(long key) {
        return get(key);
    }

    public void b(long key, V value) {
        put(key, value);
    }

    public void c(long key) {
        remove(key);
    }

    public int b() {
        return size();
    }

    public V c(int index) {
        return valueAt(index);
    }
}
