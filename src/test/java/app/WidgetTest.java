/*
 * Robolectric tests for the radio channel home-screen widget and its settings activity. The
 * settings activity is opened with the widget-configure action. It walks through a region list and
 * then a channel list, saves the picked channel id under the widget id and returns that id with
 * RESULT_OK. The widget provider renders the saved channel's name, starts the player service with
 * that channel id on tap, and clears the setting when the widget is deleted. Every test starts
 * with Host.setUp() and one new widget created through the shadow AppWidgetManager, and the
 * helpers below all work on that widget id.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.TextView;

import com.freeradioGambia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.activities.RadioChannelPlayerAppWidgetSettingsActivity;
import app.appwidgets.RadioChannelPlayerAppWidgetProvider;
import app.fragments.ChannelManagerFragment;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.utils.AnalyticsUtils;
import app.utils.AppWidgetsSettings;

import haibison.android.simpleprovider.SimpleContract;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private int widgetId;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // Robolectric's shadow manager inflates this layout for the provider and runs the
        // provider's first onUpdate. Each test therefore starts from one freshly rendered widget,
        // and its id feeds configure() and widgetText().
        widgetId = shadowOf(manager).createWidget(RadioChannelPlayerAppWidgetProvider.class, R.layout.app_widget__radio_channel_player);
    }

    private Activity configure(boolean withWidgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        // Leaving the id out lets a test check that the settings activity finishes cancelled when
        // it doesn't know which widget it configures.
        if (withWidgetId)
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Host.launch(RadioChannelPlayerAppWidgetSettingsActivity.class, intent);
    }

    private String widgetText() {
        // Reads the title as last rendered by the provider's updates, from the view the shadow
        // manager keeps for this widget id.
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(R.id.text__title)).getText().toString();
    }

    @Test
    public void settingsPickARegionThenAChannelForTheWidget() {
        Activity activity = configure(true);
        assertEquals("Internet Radio widget", activity.getTitle().toString());
        // The region list comes first: picking a region turns the activity title into the region's
        // name, and the channel list then shows in the same fragment.
        Host.click(activity.findViewById(R.id.fragment__radio_channel_manager), "BANJUL");
        assertEquals("Banjul", activity.getTitle().toString());
        Host.click(activity.findViewById(R.id.fragment__radio_channel_manager), "Coast FM");
        assertTrue(activity.isFinishing());
        // A configure activity has to answer RESULT_OK with the widget id for the launcher to keep
        // the widget; the pick is also saved for that id as channel 101.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(101L, AppWidgetsSettings.getChannelId(context, widgetId));
        assertEquals("Coast FM", widgetText());
        // Opening the settings is logged as a screen view under the analytics tag, which ShadowLog
        // captures.
        assertTrue(ShadowLog.getLogsForTag(AnalyticsUtils.TAG).stream().anyMatch(log -> log.msg.equals("Screen: App Widget Settings")));
    }

    @Test
    public void settingsWithoutAWidgetIdFinishCancelled() {
        Activity activity = configure(false);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void aChannelClickWithoutAChannelIdShowsAnErrorAndFinishes() {
        Activity activity = configure(true);
        ((ChannelManagerFragment) activity.getFragmentManager().findFragmentById(R.id.fragment__radio_channel_manager))
                .sendMessage(Message.obtain(null, 2));
        Host.run();
        assertEquals(context.getString(R.string.msg__unknown_error_try_again), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void widgetShowsItsChannelPlaysItOnTapAndForgetsItWhenDeleted() {
        // Before any channel is saved, the first update shows the pick-a-channel prompt.
        assertEquals(context.getString(R.string.text__pick_a_channel), widgetText());
        ContentValues values = new ContentValues();
        values.put("channel_id", 101);
        values.put("region_id", 1);
        values.put("display_name", "Coast FM");
        // The row is inserted so the provider can look up the display name for channel id 101.
        context.getContentResolver().insert(SimpleContract.getContentUri(context, RadioChannelsProvider.class,
                RadioChannelsProvider.ChannelsTable.class), values);
        AppWidgetsSettings.saveChannelId(context, widgetId, 101);
        // onUpdate is called by hand so the widget is rendered again with the newly saved id.
        new RadioChannelPlayerAppWidgetProvider().onUpdate(context, manager, new int[]{widgetId});
        assertEquals("Coast FM", widgetText());

        // A tap on the widget starts the player service for its channel, with the id passed as a
        // long extra.
        shadowOf(manager).getViewFor(widgetId).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RadioChannelPlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals(101L, play.getLongExtra(RadioChannelPlayerService.EXTRA_CHANNEL_ID, 0));

        // Deleting the widget removes its saved channel, so getChannelId then gives -1.
        new RadioChannelPlayerAppWidgetProvider().onDeleted(context, new int[]{widgetId});
        assertEquals(-1L, AppWidgetsSettings.getChannelId(context, widgetId));
    }
}
