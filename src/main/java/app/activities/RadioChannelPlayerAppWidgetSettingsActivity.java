/*
 * Runs the settings screen for a radio channel player app widget: it hosts a
 * ChannelManagerFragment, receives that fragment's region and channel clicks through
 * settingsMessenger, and keeps the action bar title in step with the fragment's inner back stack.
 * Picking a channel stores the channel ID for this widget's ID, starts an update for that one
 * widget, and returns RESULT_OK with the widget ID. The title and region subtitle are kept as
 * extras on the activity's own intent, so updateTitle() can read them at any time. Any exit before
 * a channel is picked returns RESULT_CANCELED.
 */
package app.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.MenuItem;

import app.fragments.ChannelManagerFragment;
import app.services.RadioChannelPlayerAppWidgetsUpdaterService;
import app.utils.AnalyticsUtils;
import app.utils.AppWidgetsSettings;

import com.freeradioGambia.R;

import haibison.android.fad7.Fad7;
import haibison.android.fad7.Fad7Handler;
import haibison.android.wls.ToastsService;

/**
 * This activity is shown when the app widget needs settings.
 */
public class RadioChannelPlayerAppWidgetSettingsActivity extends AdBannerActivity {
    /**
     * Also used as the prefix of the private intent extra keys below.
     */
    private final static String TAG = RadioChannelPlayerAppWidgetSettingsActivity.class.getName();

    /**
     * Extra names on this activity's own intent: the title is written in onCreate() and the
     * subtitle on each region click.
     */
    private final static String TITLE_EXTRA = TAG + ".INTERNAL.TITLE";
    private final static String SUB_TITLE_EXTRA = TAG + ".INTERNAL.SUB_TITLE";

    /**
     * Get widget ID.
     */
    private int getAppWidgetId() {
        // Returns INVALID_APPWIDGET_ID when the extra is absent, and onCreate() finishes in that
        // case.
        return getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }// getAppWidgetId()

    /**
     * Receives messages from the ChannelManagerFragment built in onCreate() with request code 0;
     * the msg.what values 0 to 3 match the created, region, channel and destroyed messages given
     * to it there.
     */
    private final Messenger settingsMessenger = new Messenger(new Fad7Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Fad7 caller, int requestCode, Message msg) {
            super.handleMessage(caller, requestCode, msg);

            switch (requestCode) {
                case 0:
                    switch (msg.what) {
                        // Once the fragment exists, its child back stack changes refresh the
                        // title; case 3 removes this listener when the fragment is destroyed.
                        case 0:
                            //noinspection ConstantConditions
                            caller.getChildFragmentManager().addOnBackStackChangedListener(backStackListener);
                            break;

                        // The region name becomes the subtitle, which updateTitle() shows only
                        // while the channel list is on the child back stack.
                        case 1:
                            // A region was clicked.
                            getIntent().putExtra(SUB_TITLE_EXTRA,
                                    msg.getData().getCharSequence(ChannelManagerFragment.RADIO_REGION_NAME_KEY));
                            updateTitle();
                            break;

                        case 2: {
                            // A channel was clicked.
                            long channelId = msg.getData().getLong(ChannelManagerFragment.RADIO_CHANNEL_ID_KEY, -1L);
                            // -1 is the fallback when the channel ID is missing; the activity then
                            // closes with the RESULT_CANCELED set in onCreate().
                            if (channelId == -1) {
                                ToastsService.d(RadioChannelPlayerAppWidgetSettingsActivity.this.getActivityContext(),
                                        R.string.msg__unknown_error_try_again);
                                finish();

                            } else {
                                // Saves the channel for this widget, runs the updater for just
                                // this widget ID, then reports success with the widget ID in the
                                // result intent.
                                int appWidgetId = getAppWidgetId();
                                AppWidgetsSettings.saveChannelId(RadioChannelPlayerAppWidgetSettingsActivity.this.getActivityContext(),
                                        appWidgetId, channelId);
                                //...update right now:
                                RadioChannelPlayerAppWidgetsUpdaterService.Updater.createTask(
                                        RadioChannelPlayerAppWidgetSettingsActivity.this.getActivityContext(), new int[]{appWidgetId}).start();
                                setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
                                finish();
                            }
                            break;
                        }

                        case 3:
                            //noinspection ConstantConditions
                            caller.getChildFragmentManager().removeOnBackStackChangedListener(backStackListener);
                            break;
                    }
                    break;
            }
        }// handleMessage()
    });

    /**
     * Shows the region name with an up arrow while the channel manager has a child on its back
     * stack, otherwise the widget title with no arrow. Example: after a region click the count is
     * 1, so the subtitle is shown; after going back the count is 0, so the title returns.
     */
    private void updateTitle() {
        final ActionBar ab;
        if ((ab = getActionBar()) != null) {
            CharSequence subTitle = null;
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment__radio_channel_manager);
            boolean inChildren = (
                    fragment instanceof ChannelManagerFragment
                            //noinspection ConstantConditions
                            && fragment.getChildFragmentManager() != null
                            && fragment.getChildFragmentManager().getBackStackEntryCount() > 0
            );

            if (inChildren)
                subTitle = getIntent().getCharSequenceExtra(SUB_TITLE_EXTRA);

            // An empty or missing region name falls back to the main title.
            if (inChildren && !TextUtils.isEmpty(subTitle))
                setTitle(subTitle);
            else
                setTitle(getIntent().getCharSequenceExtra(TITLE_EXTRA));
            // The up arrow maps to android.R.id.home, which onOptionsItemSelected() turns into a
            // back press that pops the child stack.
            ab.setDisplayHomeAsUpEnabled(inChildren);
        }
    }// updateTitle()

    /**
     * Registered and removed by the created and destroyed messages, so it only acts while the
     * fragment exists.
     */
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            updateTitle();
        }// onBackStackChanged()
    };//backStackListener

    /**
     * Request code 0 belongs to the channel manager fragment; other callers get the base
     * messenger.
     */
    @Override
    public Messenger getMessenger(Fad7 caller) {
        Messenger ret;
        switch (caller.getRequestCode()) {
            case 0:
                ret = settingsMessenger;
                break;
            default:
                ret = super.getMessenger(caller);
                break;
        }
        return ret;
    }// getMessenger()

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getOptions().edit().setLayoutResId(R.layout.activity__app_widget__radio_channel_player__settings);

        super.onCreate(savedInstanceState);

        // Set first so that finishing for a bad intent, a failed channel lookup or a back press
        // all report a cancel.
        setResult(RESULT_CANCELED);

        // Only a configure intent carrying a valid widget ID is handled; anything else closes at
        // once.
        if (!AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(getIntent().getAction())
                || getAppWidgetId() == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // The cast picks the CharSequence overload of putExtra(), which getCharSequenceExtra() in
        // updateTitle() reads back.
        getIntent().putExtra(TITLE_EXTRA, (CharSequence) getString(R.string.ptext__s_widget, getString(R.string.app_name)));
        updateTitle();

        // On recreation the fragment manager restores the fragment, so adding it again would make
        // a duplicate.
        if (savedInstanceState == null) {
            // The what values 1, 2, 0 and 3 here are the cases handled by settingsMessenger, which
            // is reached through request code 0.
            ChannelManagerFragment fragment = new ChannelManagerFragment()
                    .setOnRadioRegionClickListener(Message.obtain(null, 1))
                    .setOnRadioChannelClickedListener(Message.obtain(null, 2))
                    .setRequestCode(0)
                    .addActivityTarget()
                    .setCreatedMessage(Message.obtain(null, 0))
                    .setDestroyedMessage(Message.obtain(null, 3));
            //noinspection ConstantConditions
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment__radio_channel_manager, fragment)
                    .commit();
        }// if (savedInstanceState == null)

        AnalyticsUtils.trackScreen(getActivityContext(), "App Widget Settings");
    }// onCreate()

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The home button acts as a back press, so it pops the channel list first, or closes
            // the screen when no list is pushed.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }// onOptionsItemSelected()

}// RadioChannelPlayerAppWidgetSettingsActivity
