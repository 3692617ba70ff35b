/*
 * Robolectric tests of playback on the player tab: connecting and playing, pause and play, a
 * failing stream, favorites, the sleep timer, volume control and pausing on noisy audio. Each test
 * registers the streams it expects to play with Host.stream. It then opens a channel by clicking
 * its region and its name in the pager, and reads status texts and icons from the activity's
 * views. The activity field is set by play or by a launch inside the test, and the helper methods
 * read from it, so they must run after one of those.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.freeradioGambia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.widgets.ViewPagerEx;
import haibison.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /**
     * The region click opens that region's channel list, and the channel click starts playback and
     * switches to the player tab.
     */
    private void play(String region, String channel) {
        activity = Host.launch();
        Host.click(activity.findViewById(R.id.pager), region);
        Host.click(activity.findViewById(R.id.pager), channel);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Returns the resource id the drawable was created from, so icons are compared by
        // resource.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds the full status line around the given state word, the way the player shows it.
     */
    private String status(int resId) {
        return context.getString(R.string.pmsg__status, context.getString(resId));
    }

    @Test
    public void tappedChannelConnectsThenPlaysOnThePlayerTab() {
        // A 1000 ms preparation delay keeps the status at connecting until the looper is advanced
        // by one second.
        Host.stream(101, 1000);
        play("BANJUL", "Coast FM");
        assertEquals(2, ((ViewPagerEx) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(status(R.string.text__connecting), text(R.id.text__status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(status(R.string.text__playing), text(R.id.text__status));
        assertEquals("Coast FM", text(R.id.text__radio_channel__display_name));
        assertEquals("Banjul", text(R.id.text__radio_channel__region_name));
        // Exactly one row with last_played > 0 means only the played channel was stamped.
        Cursor cursor = context.getContentResolver().query(SimpleContract.getContentUri(context, RadioChannelsProvider.class,
                RadioChannelsProvider.ChannelsTable.class), null, "last_played > 0", null, null);
        assertEquals(1, cursor.getCount());
    }

    @Test
    public void pauseAndPlayButtons() {
        Host.stream(101, 0);
        play("BANJUL", "Coast FM");
        activity.findViewById(R.id.image__media_pause).performClick();
        Host.run();
        // After a pause the status is empty and the stop-time button is disabled.
        assertEquals("", text(R.id.text__status));
        assertFalse(activity.findViewById(R.id.image__stop_time).isEnabled());
        activity.findViewById(R.id.image__media_play).performClick();
        Host.run();
        assertEquals(status(R.string.text__playing), text(R.id.text__status));
    }

    @Test
    public void failingStreamShowsErrorAndChannelDownDialog() {
        // No stream is registered in this test, so playing River Radio ends in the error status
        // and the channel-down dialog.
        play("BANJUL", "River Radio");
        assertEquals(status(R.string.error), text(R.id.text__status));
        assertEquals(context.getString(R.string.msg__channel_not_available),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void starTogglesFavoriteAndFavoritesTabPlaysIt() {
        Host.stream(101, 0);
        Host.stream(102, 0);
        play("BANJUL", "Coast FM");
        activity.findViewById(R.id.image__favorite).performClick();
        Host.run();
        // After the star is clicked, the icon switches to the favorite drawable.
        assertEquals(R.drawable.ic__color_action__favorite__white, image(R.id.image__favorite));
        Host.click(activity.findViewById(R.id.radio_group__tabs), "Channels");
        // Plays another channel, so the later click on Coast FM in Favorites has to switch
        // playback back to it.
        Host.click(activity.findViewById(R.id.pager), "River Radio");
        Host.click(activity.findViewById(R.id.radio_group__tabs), "Favorites");
        assertTrue(Host.texts(activity.findViewById(R.id.pager)).contains("Coast FM"));
        Host.click(activity.findViewById(R.id.pager), "Coast FM");
        assertEquals("Coast FM", text(R.id.text__radio_channel__display_name));
        activity.findViewById(R.id.image__favorite).performClick();
        Host.run();
        Host.click(activity.findViewById(R.id.radio_group__tabs), "Favorites");
        // Removing the only favorite leaves the Favorites tab showing its empty message.
        assertTrue(Host.texts(activity.findViewById(R.id.pager)).contains(context.getString(R.string.msg__no_favorite_radios)));
    }

    private void pickStopTime(int hour) {
        activity.findViewById(R.id.image__stop_time).performClick();
        Host.run();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is found by its type, searching the dialog's window from its decor view.
        TimePicker picker = (TimePicker) find(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setHour(hour);
        picker.setMinute(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
    }

    /**
     * Searches depth-first and returns the first view of the given type, or null when there is
     * none.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view))
            return view;
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            found = find(((ViewGroup) view).getChildAt(i), type);
        return found;
    }

    @Test
    public void sleepTimerStopsPlaybackAtTheStopTime() {
        // Local time about noon, so that the hours before and after it fall on the same day.
        TimeZone.setDefault(new SimpleTimeZone((12 - Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                .get(Calendar.HOUR_OF_DAY)) * 3600000, "noon"));
        Host.stream(101, 0);
        play("BANJUL", "Coast FM");

        pickStopTime(11);
        // 11:00 has already passed, so it is rejected with a toast and no stop time is set.
        assertEquals(context.getString(R.string.msg__pick_a_time_in_future), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.text__stop_time));

        pickStopTime(14);
        // "2:00" rather than "14:00" expects a 12-hour format; the actual text is the failure
        // message.
        assertTrue(text(R.id.text__stop_time), text(R.id.text__stop_time).startsWith("Stop at 2:00"));
        assertEquals(R.drawable.ic__color_action__alarm_off__white, image(R.id.image__stop_time));
        // Clicking the icon again while a stop time is set cancels it and brings back the alarm-on
        // icon.
        activity.findViewById(R.id.image__stop_time).performClick();
        Host.run();
        assertEquals("", text(R.id.text__stop_time));
        assertEquals(R.drawable.ic__color_action__alarm_on__white, image(R.id.image__stop_time));

        pickStopTime(14);
        Calendar stopTime = Calendar.getInstance();
        stopTime.set(Calendar.HOUR_OF_DAY, 14);
        stopTime.set(Calendar.MINUTE, 0);
        stopTime.set(Calendar.SECOND, 0);
        stopTime.set(Calendar.MILLISECOND, 0);
        // Milliseconds until 14:00 today. The looper stops 2 s short, when playback must still be
        // on, and then goes 4 s further, past the stop time.
        long left = stopTime.getTimeInMillis() - System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left - 2000));
        assertEquals(status(R.string.text__playing), text(R.id.text__status));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        Host.run();
        assertEquals("", text(R.id.text__status));
    }

    @Test
    public void volumeBarAndKeysFollowAndSetTheMusicStream() {
        activity = Host.launch(MainActivity.class, new MainActivity.TabIntentBuilder(context).setTab(2).getIntent());
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The bar follows the stream volume once the main looper has advanced; here 300 ms is
        // enough for it to show 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        SeekBar bar = activity.findViewById(R.id.seekbar__volume);
        assertEquals(3, bar.getProgress());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // Calling the listener directly with fromUser true makes the activity write 5 to the music
        // stream.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 5, true);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // On the player tab the volume key is consumed and raises the volume by one step, from 5
        // to 6.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ((ViewPagerEx) activity.findViewById(R.id.pager)).setCurrentItem(0);
        // On the channels tab the key is not handled, so onKeyDown returns false and the volume
        // stays at 6.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void noisyAudioPausesThePlayer() {
        Host.stream(101, 0);
        play("BANJUL", "Coast FM");
        // A becoming-noisy broadcast pauses playback, which leaves the status empty, as a pause
        // does.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.run();
        assertEquals("", text(R.id.text__status));
    }
}
