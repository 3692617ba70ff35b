/*
 * Shows a TimePicker in 12-hour mode as the content of a BaseRadioFragment, with OK and Cancel
 * buttons. For which 0, getTimeMillis() returns today's date at the picked hour and minute, and
 * any other value is handed to the base class.
 */
package app.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.freeradioGambia.R;

import java.util.Calendar;

/**
 * Shows a time picker to choose a time.
 */
public class TimePickerFragment extends BaseRadioFragment {
    //-- Private properties --//
    private TimePicker timePicker;

    //-- Constructors --//
    public TimePickerFragment() {
        // The default title is set only when the arguments do not already hold one.
        if (!getArguments().containsKey(EXTRA_TITLE))
            setTitle(R.string.text__set_time);

        // Each button is given its own Message, with a distinct what value.
        setPositiveButton(android.R.string.ok, Message.obtain(null, -3));
        setNegativeButton(android.R.string.cancel, Message.obtain(null, -1));
    }

    //-- Public methods --//

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The picker is created on the first call only; later calls return null and add no view.
        if (timePicker == null) {
            timePicker = new TimePicker(inflater.getContext());
            timePicker.setIs24HourView(false);

            return timePicker;
        }

        return null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public long getTimeMillis(int which) {
        long result = 0L;

        switch (which) {
            // For which 0 without a picker, the result stays 0.
            case 0:
                if (timePicker != null) {
                    Calendar c = Calendar.getInstance();
                    // Seconds and milliseconds are zeroed so only the picked hour and minute
                    // differ from the current time.
                    for (int field : new int[]{Calendar.MILLISECOND, Calendar.SECOND}) {
                        c.set(field, 0);
                    }
                    // From API 23 getMinute() and getHour() are used, and on older versions
                    // getCurrentMinute() and getCurrentHour().
                    c.set(Calendar.MINUTE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                    ? timePicker.getMinute()
                                    : timePicker.getCurrentMinute());
                    c.set(Calendar.HOUR_OF_DAY, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? timePicker.getHour()
                            : timePicker.getCurrentHour());

                    // Picking 2:30 PM gives today's date at 14:30:00.000 in the default time zone.
                    result = c.getTimeInMillis();
                }
                break;

            default:
                // Every value other than 0 is left to the base class.
                result = super.getTimeMillis(which);
                break;
        }

        return result;
    }
}
