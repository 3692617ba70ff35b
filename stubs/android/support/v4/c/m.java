// Stand-in for the support library's Loader (obfuscated name); its loaders are framework loaders.
package android.support.v4.c;

public interface m<D> {
    /** The loader's id. */
    int n();
}
