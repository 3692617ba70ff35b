// Stand-in for the haibison fad7 library's fragment that also shows as a dialog.
package haibison.android.fad7;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import haibison.android.utils.Broadcasts;

/**
 * A fragment that sends its results as messages to its targets' messengers. Added without a
 * container, it shows as an alert dialog with its title, message, view and buttons.
 */
public class Fad7 extends DialogFragment {
    private static final String CLASS_NAME = Fad7.class.getName();

    /** (int) title resource. */
    public static final String EXTRA_TITLE = CLASS_NAME + ".TITLE";

    private static final String EXTRA_MESSAGE = CLASS_NAME + ".MESSAGE";
    private static final String EXTRA_REQUEST_CODE = CLASS_NAME + ".REQUEST_CODE";
    private static final String EXTRA_ACTIVITY_TARGET = CLASS_NAME + ".ACTIVITY_TARGET";
    private static final String EXTRA_CREATED_MESSAGE = CLASS_NAME + ".CREATED_MESSAGE";
    private static final String EXTRA_DESTROYED_MESSAGE = CLASS_NAME + ".DESTROYED_MESSAGE";
    private static final String EXTRA_BUTTON = CLASS_NAME + ".BUTTON.";
    private static final int[] BUTTONS = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL};

    private MessengerProvider<?>[] targets = new MessengerProvider<?>[0];
    private BroadcastReceiver receiver;

    /** The arguments are there from the start, so the setters can write into them. */
    public Fad7() {
        setArguments(new Bundle());
    }

    /** A dialog whose results go to the activity, under the request code. */
    public Fad7(int requestCode, Context context) {
        this();
        setRequestCode(requestCode);
        addActivityTarget();
    }

    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setRequestCode(int requestCode) {
        getArguments().putInt(EXTRA_REQUEST_CODE, requestCode);
        return (T) this;
    }

    /** The request code. */
    public int getRequestCode() {
        return getArguments().getInt(EXTRA_REQUEST_CODE);
    }

    /** Sends the results to these targets. */
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setTargets(MessengerProvider<?>[] targets) {
        this.targets = targets;
        return (T) this;
    }

    /** Sends the results to the hosting activity too. */
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T addActivityTarget() {
        getArguments().putBoolean(EXTRA_ACTIVITY_TARGET, true);
        return (T) this;
    }

    /** Message sent to the targets when this fragment is created. */
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setCreatedMessage(Message msg) {
        getArguments().putParcelable(EXTRA_CREATED_MESSAGE, msg);
        return (T) this;
    }

    /** Message sent to the targets when this fragment is destroyed. */
    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setDestroyedMessage(Message msg) {
        getArguments().putParcelable(EXTRA_DESTROYED_MESSAGE, msg);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setTitle(int resId) {
        getArguments().putInt(EXTRA_TITLE, resId);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Fad7> T setDialogMessage(int resId) {
        getArguments().putInt(EXTRA_MESSAGE, resId);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fad7> T setButton(int which, int labelResId, Message msg) {
        getArguments().putInt(EXTRA_BUTTON + which, labelResId);
        getArguments().putParcelable(EXTRA_BUTTON + which + ".MESSAGE", msg);
        return (T) this;
    }

    public <T extends Fad7> T setPositiveButton(int labelResId, Message msg) {
        return setButton(DialogInterface.BUTTON_POSITIVE, labelResId, msg);
    }

    public <T extends Fad7> T setNegativeButton(int labelResId, Message msg) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, labelResId, msg);
    }

    /** Positive button, sending what -3. */
    public <T extends Fad7> T setPositiveButton(int labelResId) {
        return setPositiveButton(labelResId, Message.obtain(null, -3));
    }

    /** Negative button, sending what -1. */
    public <T extends Fad7> T setNegativeButton(int labelResId) {
        return setNegativeButton(labelResId, Message.obtain(null, -1));
    }

    /** Neutral button, sending what -2. */
    public <T extends Fad7> T setNeutralButton(int labelResId) {
        return setButton(DialogInterface.BUTTON_NEUTRAL, labelResId, Message.obtain(null, -2));
    }

    /** Shows this fragment as a dialog. */
    public void show(FragmentManager fm) {
        show(fm, null);
    }

    public Message getMessageArgument(String key) {
        return getArguments().getParcelable(key);
    }

    /** Sends a copy of the message, from this fragment, to each target's messenger. */
    @SuppressWarnings("unchecked")
    public void sendMessage(Message msg) {
        List<MessengerProvider<?>> all = new ArrayList<MessengerProvider<?>>(Arrays.asList(targets));
        if (getArguments().getBoolean(EXTRA_ACTIVITY_TARGET) && getActivity() instanceof MessengerProvider)
            all.add((MessengerProvider<?>) getActivity());
        for (MessengerProvider<?> target : all) {
            Messenger messenger = ((MessengerProvider<Fad7>) target).getMessenger(this);
            if (messenger == null)
                continue;
            Message copy = Message.obtain(msg);
            copy.obj = this;
            try {
                messenger.send(copy);
            } catch (RemoteException e) {
                Log.e(CLASS_NAME, e.getMessage(), e);
            }
        }
    }

    /** A time that this fragment holds; none by default. */
    public long getTimeMillis(int which) {
        return 0;
    }

    /** Back key; {@code true} if handled. */
    public boolean onBackPressed() {
        return false;
    }

    /** Filter of the broadcasts that reach {@link #onReceive} while this fragment lives. */
    protected IntentFilter createIntentFilter() {
        return null;
    }

    protected void onReceive(BroadcastReceiver receiver, Intent intent, String action, Uri data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = createIntentFilter();
        if (filter != null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Fad7.this.onReceive(this, intent, intent.getAction(), intent.getData());
                }
            };
            Broadcasts.registerLocalReceiver(getActivity(), receiver, filter);
        }
        Message created = getMessageArgument(EXTRA_CREATED_MESSAGE);
        if (created != null)
            sendMessage(created);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            getActivity().unregisterReceiver(receiver);
        Message destroyed = getMessageArgument(EXTRA_DESTROYED_MESSAGE);
        if (destroyed != null)
            sendMessage(destroyed);
    }

    /** The fragment's view, if it has one, goes into the alert dialog. */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        if (getArguments().containsKey(EXTRA_TITLE))
            dialog.setTitle(getArguments().getInt(EXTRA_TITLE));
        if (getArguments().containsKey(EXTRA_MESSAGE))
            dialog.setMessage(getString(getArguments().getInt(EXTRA_MESSAGE)));
        for (int which : BUTTONS) {
            final Message msg = getMessageArgument(EXTRA_BUTTON + which + ".MESSAGE");
            if (msg != null)
                dialog.setButton(which, getString(getArguments().getInt(EXTRA_BUTTON + which)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        sendMessage(msg);
                    }
                });
        }
        View view = onCreateView(getActivity().getLayoutInflater(), null, savedInstanceState);
        if (view != null)
            dialog.setView(view);
        return dialog;
    }
}
