/*
 * Pauses the radio player when the audio output is about to become noisy. init registers one
 * receiver per application context and remembers that context, so repeated calls add no second
 * receiver. onReceive then turns the matching broadcast into a pause command for
 * RadioChannelPlayerService.
 */
package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import app.services.RadioChannelPlayerService;

import haibison.android.utils.Broadcasts;

/**
 * The app's own receiver: pauses the player when the audio is about to become noisy, e.g. when
 * headphones are unplugged.
 */
public class CommonReceiver extends BroadcastReceiver {
    /**
     * The application the receiver is registered with.
     */
    private static Context registeredContext;

    /**
     * Registers the receiver with the application, once.
     */
    public static synchronized void init(Context context) {
        // Comparing application contexts makes repeated calls do nothing; only a different
        // application context registers another receiver.
        if (registeredContext == context.getApplicationContext())
            return;
        registeredContext = context.getApplicationContext();
        // Registered through the local broadcast helper, with a filter for the single action that
        // onReceive checks.
        Broadcasts.registerLocalReceiver(registeredContext, new CommonReceiver(),
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }// init()

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, so the receiver only ever sends a pause.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()))
            RadioChannelPlayerService.IntentBuilder.pause(context).start();
    }// onReceive()
}// CommonReceiver
