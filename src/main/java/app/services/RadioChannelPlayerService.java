/*
 * Plays radio streams in a started service and publishes its status through an IServiceBinder
 * stub. Commands arrive as intents from IntentBuilder, and onStartCommand routes them to play,
 * pause or setStopTime. play looks the channel up in RadioChannelsProvider, stamps last_played and
 * hands the stream URL to Radio. Radio calls back onRadioStateChanged, which copies the radio
 * state into the shared state bundle and reports it. A stop time schedules the stopper runnable on
 * the Handler; pause clears the stop time, stops Radio and stops the service.
 */
package app.services;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;

import com.mosteknoloji.radiostreams.core.radio.Radio;

import haibison.android.simpleprovider.SimpleContract;
import haibison.android.wls.IServiceBinder;

/**
 * Plays the radio channels. Its state is -2 while a channel is on, -1 otherwise; its named state
 * "PLAYER_STATE" holds {@link #EXTRA_CHANNEL_ID}, {@link #EXTRA_DISPLAY_NAME},
 * {@link #EXTRA_RADIO_STATE} and {@link #EXTRA_STOP_TIME}, and each change of these is sent as a
 * message with what 0.
 */
public class RadioChannelPlayerService extends Service implements Radio.Listener {
    private static final String CLASS_NAME = RadioChannelPlayerService.class.getName();

    /**
     * (long)
     */
    public static final String EXTRA_CHANNEL_ID = CLASS_NAME + ".CHANNEL_ID";
    /**
     * (CharSequence)
     */
    public static final String EXTRA_DISPLAY_NAME = CLASS_NAME + ".DISPLAY_NAME";
    /**
     * (Radio.RadioState)
     */
    public static final String EXTRA_RADIO_STATE = CLASS_NAME + ".RADIO_STATE";
    /**
     * (long) time to stop playing; none when missing.
     */
    public static final String EXTRA_STOP_TIME = CLASS_NAME + ".STOP_TIME";

    private static final String ACTION_PLAY = CLASS_NAME + ".PLAY";
    private static final String ACTION_PAUSE = CLASS_NAME + ".PAUSE";
    private static final String ACTION_SET_STOP_TIME = CLASS_NAME + ".SET_STOP_TIME";

    /**
     * Builder of the player commands.
     */
    public static class IntentBuilder {
        private final Context context;
        /**
         * Package-visible so the widget updater can wrap the play command in a PendingIntent
         * instead of starting it.
         */
        final Intent intent;

        private IntentBuilder(Context context, String action) {
            this.context = context;
            intent = new Intent(context, RadioChannelPlayerService.class).setAction(action);
        }

        public static IntentBuilder play(Context context, long channelId) {
            IntentBuilder builder = new IntentBuilder(context, ACTION_PLAY);
            builder.intent.putExtra(EXTRA_CHANNEL_ID, channelId);
            return builder;
        }

        public static IntentBuilder pause(Context context) {
            return new IntentBuilder(context, ACTION_PAUSE);
        }

        /**
         * @param stopTime time to stop playing, {@code 0} for none.
         */
        public static IntentBuilder setStopTime(Context context, long stopTime) {
            IntentBuilder builder = new IntentBuilder(context, ACTION_SET_STOP_TIME);
            builder.intent.putExtra(EXTRA_STOP_TIME, stopTime);
            return builder;
        }

        public void start() {
            context.startService(intent);
        }
    }// IntentBuilder

    private final IServiceBinder.Stub binder = new IServiceBinder.Stub();
    /**
     * Created while the service is constructed, so stopper runs on that same thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Live state shared by play, setStopTime and onRadioStateChanged. report hands out copies, so
     * values put here later do not change what was already sent.
     */
    private final Bundle state = new Bundle();
    /**
     * Runs when the stop time is reached and pauses exactly as a pause command would.
     */
    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            pause();
        }
    };
    private Radio radio;

    @Override
    public void onCreate() {
        super.onCreate();
        radio = new Radio(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action matches no branch and does nothing.
        String action = intent != null ? intent.getAction() : null;
        // A play intent without a channel extra plays channel -1, which matches no row, so play
        // returns early. A stop-time intent without its extra reads 0, which clears the stop time.
        if (ACTION_PLAY.equals(action))
            play(intent.getLongExtra(EXTRA_CHANNEL_ID, -1L));
        else if (ACTION_PAUSE.equals(action))
            pause();
        else if (ACTION_SET_STOP_TIME.equals(action))
            setStopTime(intent.getLongExtra(EXTRA_STOP_TIME, 0));
        // Not sticky: if the process is killed, the system does not recreate the service just to
        // deliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending stopper is removed before Radio stops, so pause cannot run on a destroyed
        // service.
        handler.removeCallbacks(stopper);
        radio.stop();
        super.onDestroy();
    }

    private void play(long channelId) {
        Uri uri = SimpleContract.getContentUri(this, RadioChannelsProvider.class, RadioChannelsProvider.ChannelsTable.class);
        String[] args = {Long.toString(channelId)};
        Cursor cursor = getContentResolver().query(uri, null, "channel_id = ?", args, null);
        String displayName, streamUrl;
        try {
            // An unknown channel leaves the current playback, the state and last_played untouched.
            if (cursor == null || !cursor.moveToFirst())
                return;
            displayName = cursor.getString(cursor.getColumnIndex("display_name"));
            streamUrl = cursor.getString(cursor.getColumnIndex("stream_url"));
        } finally {
            if (cursor != null)
                cursor.close();
        }

        ContentValues values = new ContentValues();
        // last_played gets the current wall-clock time; the recently played list puts larger
        // values first.
        values.put("last_played", System.currentTimeMillis());
        getContentResolver().update(uri, values, "channel_id = ?", args);

        // The channel and its name are stored before Radio starts, so the report from
        // onRadioStateChanged already carries them.
        state.putLong(EXTRA_CHANNEL_ID, channelId);
        state.putCharSequence(EXTRA_DISPLAY_NAME, displayName);
        radio.play(streamUrl);
    }

    private void pause() {
        // setStopTime(0) cancels the timer, drops EXTRA_STOP_TIME and reports before playback
        // stops.
        setStopTime(0);
        radio.stop();
        binder.setState(-1);
        // The service ends itself after a pause. A later play command starts it again, and
        // onCreate builds a new Radio.
        stopSelf();
    }

    private void setStopTime(long stopTime) {
        handler.removeCallbacks(stopper);
        state.remove(EXTRA_STOP_TIME);
        // Only a future time arms the timer; 0 or a past time just clears it. E.g. a stop time 30
        // minutes ahead posts stopper with a delay of 1,800,000 ms.
        if (stopTime > System.currentTimeMillis()) {
            state.putLong(EXTRA_STOP_TIME, stopTime);
            handler.postDelayed(stopper, stopTime - System.currentTimeMillis());
        }
        report();
    }

    /**
     * Publishes the state and sends it to the callbacks.
     */
    private void report() {
        // The named state keeps the latest snapshot, and the message with what 0 carries a
        // separate copy of the same values. Neither shares the live bundle.
        binder.putState("PLAYER_STATE", new Bundle(state));
        Message msg = Message.obtain(null, 0);
        msg.setData(new Bundle(state));
        binder.sendMessage(msg);
    }

    @Override
    public void onRadioStateChanged(Radio.RadioState radioState) {
        state.putSerializable(EXTRA_RADIO_STATE, radioState);
        report();
        // The state is set to -2 only when it differs, so repeated radio events do not change the
        // state again.
        if (binder.getState() != -2)
            binder.setState(-2);
        // On a radio error the main activity is told which channel is down, by the display name
        // saved in play.
        if (radioState == Radio.RadioState.RADIO_STATE_ERROR)
            MainActivity.reportChannelDown(this, state.getCharSequence(EXTRA_DISPLAY_NAME));
    }
}// RadioChannelPlayerService
