/*
 * Robolectric tests of the main screen: its tabs, banners, options menu, rate dialog, interstitial
 * ads and the cleanup of service callbacks. Every test begins with Host.setUp, so the local API
 * and fresh services are in place. The tests drive the activity through Host, so looper work and
 * started service commands are finished before any assertion. State is read from views, dialogs,
 * the log and the content provider rather than from the activity's fields.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.freeradioGambia.R;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

import app.activities.MainActivity;
import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;
import app.utils.AnalyticsUtils;
import app.utils.AppUtils;
import app.widgets.ViewPagerEx;
import haibison.android.simpleprovider.SimpleContract;
import haibison.android.wls.IServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The expected link carried by the share text, the rate menu item and the rate dialog.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.freeradioGambia";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @Test
    public void launchShowsThreeTabsTheAppNameAndABanner() {
        MainActivity activity = Host.launch();
        // Host.texts returns the visible labels in depth-first order, so the list also checks the
        // order of the tabs.
        assertEquals(List.of("Channels", "Favorites", "Player"), Host.texts(activity.findViewById(R.id.radio_group__tabs)));
        assertEquals(context.getString(R.string.app_name), activity.getTitle().toString());
        assertTrue(((ViewGroup) activity.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void playerTabHasAMediumBanner() {
        // Tab index 2 is the third page, the player.
        MainActivity activity = Host.launch(MainActivity.class, new MainActivity.TabIntentBuilder(context).setTab(2).getIntent());
        View banner = ((ViewGroup) activity.findViewById(R.id.pager).findViewById(R.id.ad_view_container)).getChildAt(0);
        // 150 dp converted to pixels through the screen density; with density 1.5 that is 225 px.
        // The delta of 1 allows for rounding.
        assertEquals(150 * context.getResources().getDisplayMetrics().density, banner.getHeight(), 1);
    }

    @Test
    public void tabIntentOpensThatTab() {
        MainActivity activity = Host.launch(MainActivity.class, new MainActivity.TabIntentBuilder(context).setTab(1).getIntent());
        // The pager page and the checked radio button must both agree on index 1.
        assertEquals(1, ((ViewPagerEx) activity.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_button__favorites)).isChecked());
    }

    @Test
    public void tabChangesAreTrackedAsScreens() {
        MainActivity activity = Host.launch();
        Host.click(activity.findViewById(R.id.radio_group__tabs), "Player");
        Host.click(activity.findViewById(R.id.radio_group__tabs), "Channels");
        // The list holds only the two clicked tabs, so the tab shown at launch is expected to log
        // nothing under this tag.
        assertEquals(List.of("Screen: Radio Player", "Screen: Radio Channels"),
                ShadowLog.getLogsForTag(AnalyticsUtils.TAG).stream().map(log -> log.msg).toList());
    }

    /**
     * Clicks the item, settles the work it queues, and returns the next started activity, or null
     * when the item starts none.
     */
    private Intent menu(MainActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        Host.run();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuSharesRatesMailsAndRefreshes() {
        MainActivity activity = Host.launch();
        Intent share = menu(activity, R.id.action__share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Internet Radio for Android: " + STORE_PAGE, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(STORE_PAGE, menu(activity, R.id.action__rate_us).getDataString());
        assertEquals("mailto:support@example.com", menu(activity, R.id.action__contact_email).getDataString());

        // With a null selection the update renames every region, so "BANJUL" disappears until the
        // refresh reloads the data from the API.
        ContentValues values = new ContentValues();
        values.put("display_name", "Old name");
        context.getContentResolver().update(SimpleContract.getContentUri(context,
                RadioChannelsProvider.class, RadioChannelsProvider.RegionChannelsTable.class), values, null, null);
        // Lets the list react to the provider change before the absence of "BANJUL" is checked.
        Host.run();
        assertFalse(Host.texts(activity.findViewById(R.id.pager)).contains("BANJUL"));
        menu(activity, R.id.action__refresh_database);
        assertTrue(Host.texts(activity.findViewById(R.id.pager)).contains("BANJUL"));
    }

    @Test
    public void refreshIsDisabledWhileTheUpdaterWorks() {
        MainActivity activity = Host.launch();
        ((IServiceBinder.Stub) Host.service(RadioChannelsUpdaterService.class).onBind(null)).setState(-2);
        Host.run();
        // A new menu built through onCreateOptionsMenu shows the enabled state the activity
        // computes right now.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.action__refresh_database).isEnabled());
    }

    /**
     * Raises the stored count to launch - 1, so the launch that follows is the given one; for
     * example, launchNumber(4, …) brings the count to 3. The loop never lowers the count, so calls
     * must go in rising order.
     */
    private void launchNumber(int launch, boolean rated) {
        while (AppUtils.getLaunchCount(context) < launch - 1)
            AppUtils.increaseLaunchCount(context);
        AppUtils.setRated(context, rated);
        Host.launch();
    }

    @Test
    public void rateDialogOnLaunchFourAndOnLaunchTenUnlessRated() {
        launchNumber(3, false);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The rated flag is true here, yet a dialog appears, so launch four is expected to ask
        // regardless of the flag.
        launchNumber(4, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.text__rate_this_app), shadowOf(dialog).getMessage().toString());
        // Clearing the flag first makes the positive button's effect visible when it sets the flag
        // again.
        AppUtils.setRated(context, false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run();
        assertTrue(AppUtils.isRated(context));
        // The store page opens from the application context, so it is read from the application's
        // started activities.
        assertEquals(STORE_PAGE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        launchNumber(10, true);
        // getShownDialogs counts every dialog shown in this test, so a size of 1 means launch ten
        // with the rated flag set showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateDialogOnLaunchTenWhenNotRated() {
        launchNumber(10, false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void channelDownReportShowsADialog() {
        MainActivity activity = Host.launch();
        MainActivity.reportChannelDown(activity, "Coast FM");
        Host.run();
        assertEquals(context.getString(R.string.msg__channel_not_available),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /**
     * Counts the log lines that report a loaded interstitial; each load writes one.
     */
    private long interstitialLoads() {
        return ShadowLog.getLogsForTag("RUY_0C4C5275_14").stream()
                .filter(log -> log.msg.contains("interstitial ad >> onAdLoaded")).count();
    }

    @Test
    public void interstitialShowsOnlyWhileResumed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.run();
        // Launching loads one ad. Showing while the activity is resumed brings the count to 2, and
        // showing after pause and stop leaves it at 2.
        assertEquals(1, interstitialLoads());
        MainActivity.showInterstitialAd(context);
        Host.run();
        assertEquals(2, interstitialLoads());
        controller.pause().stop();
        MainActivity.showInterstitialAd(context);
        Host.run();
        assertEquals(2, interstitialLoads());
    }

    @Test
    public void playerBannerShowsAgainInARecreatedView() {
        MainActivity activity = Host.launch(MainActivity.class, new MainActivity.TabIntentBuilder(context).setTab(2).getIntent());
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 2 is the player page.
        Fragment player = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2");
        // Detaching and then attaching tears down and rebuilds the fragment's view, so the banner
        // has to be added again to the new view.
        activity.getFragmentManager().beginTransaction().detach(player).commitNow();
        activity.getFragmentManager().beginTransaction().attach(player).commitNow();
        Host.run();
        assertTrue(((ViewGroup) player.getView().findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
    }

    private static int callbacks(Class<? extends Service> service) throws Exception {
        // Reads the binder's private callbacks list through reflection; its size is the number of
        // registered listeners.
        Field field = IServiceBinder.Stub.class.getDeclaredField("callbacks");
        field.setAccessible(true);
        return ((List<?>) field.get(Host.service(service).onBind(null))).size();
    }

    @Test
    public void destroyedScreensLeaveNoCallbacksWithTheServices() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new MainActivity.TabIntentBuilder(context).setTab(2).getIntent()).setup();
        Host.run();
        assertTrue(callbacks(RadioChannelPlayerService.class) > 0);
        // Destroying the activity must unregister its callbacks from both services, not only from
        // the player service.
        controller.pause().stop().destroy();
        Host.run();
        assertEquals(0, callbacks(RadioChannelPlayerService.class));
        assertEquals(0, callbacks(RadioChannelsUpdaterService.class));
    }
}
