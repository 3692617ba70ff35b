package app.fragments;

import haibison.android.fad7.Fad7;

/**
 * Base Radio fragment.
 */
public abstract class BaseRadioFragment extends Fad7 {
    private final static String TAG = BaseRadioFragment.class.getName();

    /**
     * (int) index of the fragment.
     */
    public static final String INDEX_ARG = TAG + ".INDEX";

    private final static String STARTUP_KEY = TAG + ".INTERNAL.STARTUP";

    /**
     * Gets and consumes the startup flag. This method returns {@code true} only ONCE.
     * After that, it returns {@code false}.
     *
     * @return startup flag.
     */
    public synchronized boolean consumeStartupFlag() {
        //noinspection ConstantConditions
        try {
            // The finally block writes false after the value is read. The first call returns true,
            // the default when the key is unset, and every later call returns false. Being
            // synchronized keeps two callers from both seeing true.
            return getArguments().getBoolean(STARTUP_KEY, true);
        } finally {
            getArguments().putBoolean(STARTUP_KEY, false);
        }
    }// consumeStartupFlag()

    /**
     * Called when the index is selected. Does nothing by default.
     *
     * @param index the new index.
     */
    public void onIndexSelected(int index) {
    }

}// BaseRadioFragment
