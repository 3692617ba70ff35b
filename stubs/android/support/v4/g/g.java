// Stand-in for the support library's LruCache (obfuscated name).
package android.support.v4.g;

import android.util.LruCache;

public class g<K, V> extends LruCache<K, V> {
    public g(int maxSize) {
        super(maxSize);
    }

    public V a(K key) {
        return get(key);
    }

    public V a(K key, V value) {
        return put(key, value);
    }

    public void a() {
        evictAll();
    }

    public void a(int maxSize) {
        trimToSize(maxSize);
    }

    public int b() {
        return size();
    }

    /** Size of an entry. */
    protected int b(K key, V value) {
        return 1;
    }

    @Override
    protected int sizeOf(K key, V value) {
        return b(key, value);
    }
}
