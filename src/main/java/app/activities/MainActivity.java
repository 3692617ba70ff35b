/*
 * Hosts a three-page swipeable screen (channel browser, favorites list, player) that is kept in
 * step with a radio-button tab bar, and binds to an updater service and a player service. The
 * static block builds FRAGMENT_DEFS, which FragmentAdapter uses to create the pages; the adapter
 * wires pages 0 and 1 to report clicks through the shared messenger under request codes 99 and
 * 100. The messenger's handler stores the chosen channel ID in the activity's own intent and
 * starts playback, so that intent works as shared state: EXTRA_RADIO_CHANNEL_ID and
 * EXTRA_SUB_TITLE are written by callbacks and later read when the player page or the title is
 * built. Service callbacks keep updaterState and playerState current; these decide whether the
 * refresh menu item is enabled and whether choosing the same channel again restarts playback.
 * Static helpers send local broadcasts that this activity turns into an interstitial ad or a
 * channel-down dialog.
 */
package app.activities;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import app.fragments.BaseRadioFragment;
import app.fragments.ChannelManagerFragment;
import app.fragments.RadioChannelPlayerFragment;
import app.fragments.RadioChannelsFragment;
import app.receivers.CommonReceiver;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;
import app.utils.AnalyticsUtils;
import app.utils.AppUtils;
import app.widgets.ViewPagerEx;

import com.facebook.appevents.AppEventsLogger;
import com.freeradioGambia.R;

import haibison.android.fad7.ActivityWithFragments;
import haibison.android.fad7.Fad7;
import haibison.android.fad7.Fad7Handler;
import haibison.android.fad7.utils.Views;
import haibison.android.utils.Broadcasts;
import haibison.android.utils.Emails;
import haibison.android.wls.IServiceBinder;
import haibison.android.wls.IServiceCallback;
import haibison.android.wls.ToastsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own ServiceConnection for both bound services and tells them apart by component
 * class name in onServiceConnected and onServiceDisconnected.
 */
public class MainActivity extends AdBannerActivity implements ServiceConnection {
	/*********************************************************** CONSTANTS *****************************************************************/

	private static final String CLASS_NAME = MainActivity.class.getName();

	/**
	 * Public extra holding a tab index. TabIntentBuilder also uses it as the query parameter name
	 * in its data URI. onCreate reads it only as an int extra and ignores values outside the
	 * adapter's count.
	 */
	public static final String EXTRA_SHOW_TAB = CLASS_NAME + ".SHOW_TAB";

	/**
	 * Holds the current channel ID inside this activity's own intent, with -1 meaning none. The
	 * player callback and onChannelSelected write it, and FragmentAdapter reads it when it creates
	 * the player page.
	 */
	private static final String EXTRA_RADIO_CHANNEL_ID = CLASS_NAME + ".INTERNAL.RADIO_CHANNEL_ID";

	private static final String ACTION_SHOW_INTERSTITIAL_AD = CLASS_NAME + ".INTERNAL.SHOW_INTERSTITIAL_AD";

	private static final String ACTION_REPORT_RADIO_CHANNEL_DOWN = CLASS_NAME + ".INTERNAL.REPORT_RADIO_CHANNEL_DOWN";

	/**
	 * Holds the region name stored in the activity's intent when a region is clicked on page 0.
	 * updateTitle shows it only while the channel manager's child back stack has entries.
	 */
	private static final String EXTRA_SUB_TITLE = CLASS_NAME + ".INTERNAL.SUB_TITLE";

	private static final String EXTRA_RADIO_CHANNEL_DISPLAY_NAME = CLASS_NAME + ".INTERNAL.RADIO_CHANNEL_DISPLAY_NAME";

	/**
	 * Argument key under which the static block stores each page's string resource ID.
	 */
	private static final String EXTRA_FRAGMENT_DISPLAY_NAME = CLASS_NAME + ".RES_FRAGMENT_DISPLAY_NAME";

	/*********************************************************** DEFINITIONS ***************************************************************/

	private static final ActivityWithFragments.FragmentDefinition[] FRAGMENT_DEFS;  // Define of fragments were shown in this activity

	/**
	 * Builder to create Intent for this activity.
	 */
	public static class TabIntentBuilder extends ActivityWithFragments.IntentBuilder {

		/**
		 * Intent.filterEquals ignores extras, so setTab also puts the tab into this URI's query;
		 * intents for different tabs then compare as different.
		 */
		private static final Uri BASE_URI = new Uri.Builder().authority("com.freeradioGambia").appendPath(CLASS_NAME).build();

		/**
		 * Creates a builder to create {@link Intent} for {@link MainActivity}.
		 *
		 * @param context
		 *            the context.
		 */
		public TabIntentBuilder(Context context) {
			super(context, MainActivity.class);
		}

		/**
		 * Specifies which tab (fragment) will be shown when launching this activity.
		 *
		 * @param index
		 *            the index of tab: {@code 0} (channels), {@code 1} (favorites) or {@code 2} (player). Other values are ignored.
		 * @param <T>
		 *            the sub-class type of {@link MainActivity.TabIntentBuilder}.
		 * @return this builder.
		 */
		@SuppressWarnings("unchecked")
		public <T extends TabIntentBuilder> T setTab(int index) {
			// Only 0, 1 and 2 change the intent. Any other index leaves it untouched, so onCreate
			// keeps the pager's default page.
			switch (index) {
				case 0:
				case 1:
				case 2:
					// The index goes into both the data URI query and the int extra; for index 2,
					// the query parameter and the extra both hold 2.
					getIntent().setData(BASE_URI.buildUpon().appendQueryParameter(EXTRA_SHOW_TAB, Integer.toString(index)).build()).putExtra
							(EXTRA_SHOW_TAB, index);
					break;
			}
			// The unchecked cast returns this builder as the caller's subclass type, so chained
			// calls keep the subclass's methods.
			return (T) this;
		}

	}// TabIntentBuilder

	/*********************************************************** SUB-CLASSES ***************************************************************/

	/**
	 * Fragment adapter.
	 */
	private class FragmentAdapter extends FragmentPagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/** {@inheritDoc} */
		@Override
		public int getCount() {
			// The page count follows FRAGMENT_DEFS, which the static block fills with three
			// definitions.
			return FRAGMENT_DEFS.length;
		}

		/** {@inheritDoc} */
		@Override
		public Fragment getItem(int position) {
			// Makes a new fragment from its definition. The casts below rely on the static block's
			// order: channel manager at 0, favorites list at 1, player at 2.
			final Fragment fragment = FRAGMENT_DEFS[position].newInstance();

			switch (position) {
				// Under request code 99 the channel manager reports region clicks as what 2,
				// channel clicks as what 3, and its own creation and destruction as 0 and 1. The
				// handler uses 0 and 1 to attach and detach the back-stack listener.
				case 0:
					((ChannelManagerFragment) fragment).setOnRadioRegionClickListener(Message.obtain(null, 2))
							.setOnRadioChannelClickedListener(Message.obtain(null, 3)).setRequestCode(99)
							.addActivityTarget().setCreatedMessage(Message.obtain(null, 0)).setDestroyedMessage(Message.obtain(null,
							1));
					break;
				// The favorites list reports channel clicks as what 0 under request code 100.
				case 1:
					((RadioChannelsFragment) fragment).setOnRadioChannelClickedListener(Message.obtain(null, 0)).setRequestCode(100)
							.addActivityTarget();
					break;
				case 2:
					// Seeds the player page with the channel ID last stored in this activity's
					// intent, or -1 if no channel has been chosen yet.
					fragment.getArguments().putLong(RadioChannelPlayerFragment.EXTRA_CHANNEL_ID, getIntent().getLongExtra(EXTRA_RADIO_CHANNEL_ID, -1));
					break;
			}

			return fragment;
		}

	}//FragmentAdapter

	/*********************************************************** FIELDS ********************************************************************/

	private boolean firstLoad = true;

	/**
	 * Fetched lazily by getAudioManager.
	 */
	private AudioManager audioManager;
	private ViewPagerEx pager;
	private RadioGroup tabsGroup;
	private FragmentAdapter pagerAdapter;

	/*********************************************************** BINDING FIELDS ************************************************************/

	private IServiceBinder updaterService,  //
			playerService;

	/**
	 * Both start at -1. The refresh item is enabled only while updaterState is -1, and an
	 * unchanged channel restarts playback only while playerState is -1.
	 */
	private int updaterState = -1, playerState = -1;

	/**
	 * This may be called off the UI thread, so the menu refresh is handed to runOnUiThread.
	 */
	private final IServiceCallback updaterCallback = new IServiceCallback.Stub() {

		@Override
		public void onStateChanged(int state) {
			updaterState = state;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Refreshes the options menu, whose refresh item depends on the updater state.
					MainActivity.this.invalidateOptionsMenu();
				}

			});
		}

		@Override
		public void onMessage(Message msg) {
		}
	};

	/**
	 * Tracks the player service's state and copies its channel ID into the activity's intent, so
	 * the player page and onChannelSelected see the same channel.
	 */
	private final IServiceCallback playerCallback = new IServiceCallback.Stub() {

		// Last display name reported by the player. It is set on state -2 or message 0 and cleared
		// on state -1.
		private CharSequence displayName;

		@Override
		public void onStateChanged(int state) throws RemoteException {
			// Ignores callbacks once the activity is finishing, because they can still arrive
			// before onDestroy unregisters this callback.
			if (isFinishing())
				return;

			playerState = state;

			long channelID;
			// A null state Bundle yields channel ID -1, which leaves the stored ID unchanged.
			Bundle extras = playerService.getState("PLAYER_STATE");
			if (extras != null)
				channelID = extras.getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID, -1L);
			else
				channelID = -1L;
			// Writes only a real ID that differs from the stored one. For example, with 5 stored,
			// a report of 7 stores 7, while a report of -1 keeps 5.
			if (channelID != -1L && channelID != getIntent().getLongExtra(EXTRA_RADIO_CHANNEL_ID, -1L))
				getIntent().putExtra(EXTRA_RADIO_CHANNEL_ID, channelID);

			switch (state) {
				case -2:
					displayName = extras != null ? extras.getCharSequence(RadioChannelPlayerService.EXTRA_DISPLAY_NAME) : null;
					// consumeFirstLoad clears firstLoad, so only the first state -2 in this
					// activity's life moves the pager to the player page. The move goes through
					// runOnUiThread because pager is a view.
					if (consumeFirstLoad())
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								pager.setCurrentItem(2, true);
							}

						});
					break;
				case -1:
					displayName = null;
					break;
			}
		}

		@Override
		public void onMessage(Message msg) {
			// Message 0 carries an updated display name.
			switch (msg.what) {
				case 0:
					displayName = msg.getData().getCharSequence(RadioChannelPlayerService.EXTRA_DISPLAY_NAME);
					break;
			}// switch
		}

	};

	/**
	 * This is a {@link Messenger} will be passed to the tab fragments and the rate dialog.
	 */
	private final Messenger messenger = new Messenger(new Fad7Handler() {

		// Shared by pages 0 and 1. An ID of -1 means the message carried no channel, and it is
		// ignored.
		private void onChannelSelected(long channelID) {
			if (channelID == -1L)
				return;

			final long oldChannelID = getIntent().getLongExtra(EXTRA_RADIO_CHANNEL_ID, -1L);
			if (channelID != oldChannelID)
				getIntent().putExtra(EXTRA_RADIO_CHANNEL_ID, channelID);

			// Playback starts when the channel changed or when playerState is -1. For example,
			// with 5 stored, choosing 5 while playerState is -2 starts nothing and only switches
			// the page.
			if (channelID != oldChannelID || playerState == -1)
				RadioChannelPlayerService.IntentBuilder.play(getActivityContext(), channelID).start();

			pager.post(new Runnable() {

				@Override
				public void run() {
					pager.setCurrentItem(2, true);
				}

			});
		}

		/** {@inheritDoc} */
		@Override
		public void handleMessage(Fad7 request, int requestCode, Message msg) {
			// Base handling runs first for every request code. requestCode then names the source:
			// 99 is the channel manager, 100 the favorites list, 101 the rate dialog.
			super.handleMessage(request, requestCode, msg);

			switch (requestCode) {
				// Channels tab
				case 99: {
					FragmentManager fm;
					try {
						// If getting the child manager throws IllegalStateException or returns
						// null, the whole message is dropped, including region and channel clicks.
						fm = request.getChildFragmentManager();
						if (fm == null)
							break;
					} catch (IllegalStateException e) {
						Log.e("RUY_0C4C5275_14", e.getMessage(), e);
						break;
					}

					switch (msg.what) {
						case 0:
							// The created and destroyed messages attach and detach
							// fragmentCallbacks, so the title follows the child back stack only
							// while that fragment exists.
							fm.addOnBackStackChangedListener(fragmentCallbacks);
							break;
						case 1:
							fm.removeOnBackStackChangedListener(fragmentCallbacks);
							break;
						case 2:
							// The region name is stored in the intent before updateTitle runs,
							// because updateTitle reads it from there.
							getIntent().putExtra(EXTRA_SUB_TITLE, msg.getData().getCharSequence(ChannelManagerFragment.RADIO_REGION_NAME_KEY));
							updateTitle();
							break;
						case 3:
							onChannelSelected(msg.getData().getLong(ChannelManagerFragment.RADIO_CHANNEL_ID_KEY, -1L));
							break;
					}
					break;
				}
				// Favorites tab
				case 100:
					switch (msg.what) {
						case 0:
							onChannelSelected(msg.getData().getLong(RadioChannelsFragment.EXTRA_CHANNEL_ID, -1L));
							break;
					}
					break;
				// Rate dialog
				case 101:
					switch (msg.what) {
						// Only what -3 is acted on. It marks the app as rated, which stops the
						// tenth-launch prompt in onCreate, and then opens the store page.
						case -3:
							AppUtils.setRated(getActivityContext(), true);
							openPlayStore();
							break;
					}
					break;
			}
		}
	});

	/**
	 * Refreshes the title whenever the channel manager's child back stack changes.
	 */
	private final FragmentManager.OnBackStackChangedListener fragmentCallbacks = new FragmentManager.OnBackStackChangedListener() {

		/** {@inheritDoc} */
		@Override
		public void onBackStackChanged() {
			updateTitle();
		}
	};

	/**
	 * Callback for ViewPager page changed.
	 */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			super.onPageSelected(position);

			updateTitle();

			// Detaches the checked-change listener while the matching button is checked, so that
			// check does not call tabsCheckedChangeListener and set the page a second time.
			tabsGroup.setOnCheckedChangeListener(null);

			switch (position) {
				case 0:
					tabsGroup.check(R.id.radio_button__channels);
					AnalyticsUtils.trackScreen(getActivityContext(), "Radio Channels");
					break;
				case 1:
					tabsGroup.check(R.id.radio_button__favorites);
					AnalyticsUtils.trackScreen(getActivityContext(), "Favorite Radio Channels");
					break;
				case 2:
					tabsGroup.check(R.id.radio_button__player);
					AnalyticsUtils.trackScreen(getActivityContext(), "Radio Player");
					break;
			}

			tabsGroup.setOnCheckedChangeListener(tabsCheckedChangeListener);

			// Posted so it runs after this callback returns. The channels button keeps its click
			// listener only while page 0 is showing.
			tabsGroup.post(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.radio_button__channels).setOnClickListener(position == 0 ?  //
							channelsClickListener : null);
				}
			});
		}

	};

	/**
	 * Callback for {@link R.id#radio_group__tabs}
	 */
	private RadioGroup.OnCheckedChangeListener tabsCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, final int checkedId) {
			// Maps the checked button to a page. setCurrentItem then fires onPageSelected, which
			// checks the same button again with this listener detached.
			switch (checkedId) {
				case R.id.radio_button__channels:
					pager.setCurrentItem(0);
					break;
				case R.id.radio_button__favorites:
					pager.setCurrentItem(1);
					break;
				case R.id.radio_button__player:
					pager.setCurrentItem(2);
					break;
			}

			group.post(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.radio_button__channels).setOnClickListener(checkedId == R.id.radio_button__channels ?  //
							channelsClickListener : null);
				}
			});
		}
	};

	/**
	 * For {@link R.id#radio_button__channels}, when it's currently checked, touch to back.
	 */
	private final View.OnClickListener channelsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The click listener is attached only while page 0 is shown, so this handles a click
			// on an already-checked channels button by sending a back click to the channel list.
			switch (tabsGroup.getCheckedRadioButtonId()) {
				case R.id.radio_button__channels:
					RadioChannelsFragment.sendBackButtonClick(getActivityContext());
					break;
			}
		}
	};

	/*********************************************************** METHODS *******************************************************************/

	/**
	 * Consumes first load.
	 * 
	 * @return {@code true} if this is the first load. Otherwise return {@code false}.
	 */
	private boolean consumeFirstLoad() {
		// Returns the old value while the finally block clears it, so the first call returns true
		// and every later call returns false.
		try {
			return firstLoad;
		} finally {
			firstLoad = false;
		}
	}// consumeFirstLoad()

	/**
	 * Gets an instance of {@link AudioManager}.
	 * 
	 * @return an instance of {@link AudioManager}.
	 */
	private AudioManager getAudioManager() {
		// Cached after the first lookup. Only the volume-key handling calls this method.
		if (audioManager == null)
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		return audioManager;
	}// getAudioManager()

	/**
	 * Sets the title and the Up arrow from the current page. It does nothing while pager or the
	 * action bar is null, as it is before onCreate sets pager.
	 */
	private void updateTitle() {
		if (pager == null)
			return;

		ActionBar actionBar = getActionBar();
		if (actionBar == null)
			return;

		boolean doEnable = false;

		switch (pager.getCurrentItem()) {
			case 0:
				FragmentManager fm = getFragmentManager();
				if (fm == null)
					break;
				// Scans the activity's top-level fragments, where the pager's pages live, for the
				// channel manager.
				List<Fragment> fragments = fm.getFragments();
				if (fragments == null)
					break;

				CharSequence title = null;
				for (Fragment fragment : fragments) {
					if (fragment instanceof ChannelManagerFragment) {
						FragmentManager childFm = fragment.getChildFragmentManager();
						// Up is enabled only on tab 0 and only when a ChannelManagerFragment's
						// child fm has a back stack. The loop stops at the first one that
						// qualifies.
						if (childFm != null && childFm.getBackStackEntryCount() > 0)
							doEnable = true;
						if (doEnable) {
							title = getIntent().getCharSequenceExtra(EXTRA_SUB_TITLE);
							break;
						}
					}
				}

				// Example: with a region name stored and one child back-stack entry, the region
				// name is shown with Up. Back at the region list, the app name returns and Up is
				// turned off.
				if (doEnable && !TextUtils.isEmpty(title))
					setTitle(title);
				else
					setTitle(R.string.app_name);

				break;
			default:
				setTitle(R.string.app_name);
				break;
		}

		// doEnable can only be set on page 0, so pages 1 and 2 never show Up. Pressing Up reaches
		// onBackPressed through onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(doEnable);
	}// updateTitle()

	/**
	 * Shows Rate This App dialog.
	 */
	private void showRateDialog() {
		// Request code 101 routes this dialog's button clicks through getMessenger to case 101 of
		// the messenger's handler.
		new Fad7(101, this).setDialogMessage(R.string.text__rate_this_app).setPositiveButton(R.string.rate).setNegativeButton(android.R.string.cancel)
				.setNeutralButton(R.string.later).show(getFragmentManager());
	}

	/**
	 * Opens Google Play Store.
	 */
	private void openPlayStore() {
		// If no activity can handle the view intent, the error is only logged.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.freeradioGambia")));
		} catch (ActivityNotFoundException e) {
			Log.e("RUY_0C4C5275_14", e.getMessage(), e);
		}
	}// openPlayStore()

	/**
	 * Delivered as a local broadcast with ACTION_SHOW_INTERSTITIAL_AD, which onReceiveAction turns
	 * into showInterstitialAd.
	 */
	public static void showInterstitialAd(Context context) {
		Broadcasts.sendLocalBroadcast(context, new Intent(ACTION_SHOW_INTERSTITIAL_AD));
	}

	/**
	 * Reports to users that current radio channel is down.
	 *
	 * @param context
	 *            the context.
	 * @param displayName
	 *            display name of the channel.
	 */
	public static void reportChannelDown(Context context, CharSequence displayName) {
		// Received by onReceiveAction, which shows a fixed channel-not-available dialog.
		Broadcasts.sendLocalBroadcast(context, new Intent(ACTION_REPORT_RADIO_CHANNEL_DOWN).putExtra
				(EXTRA_RADIO_CHANNEL_DISPLAY_NAME, displayName));
	}

	/*********************************************************** OVERRIDDEN METHODS ********************************************************/

	/** {@inheritDoc} */
	@Override
	public Messenger getMessenger(Fad7 request) {
		Messenger messenger;

		// Only request codes 99 and 100 (from FragmentAdapter) and 101 (from showRateDialog) get
		// this activity's messenger; all others fall back to the base class.
		switch (request.getRequestCode()) {
			case 99:
			case 100:
			case 101:
				messenger = this.messenger;
				break;
			default:
				messenger = super.getMessenger(request);
		}

		return messenger;
	}// getMessenger()

	/** {@inheritDoc} */
	@Override
	protected void onReceiveAction(BroadcastReceiver receiver, Intent intent, String action, Uri data) {
		super.onReceiveAction(receiver, intent, action, data);

		if (ACTION_SHOW_INTERSTITIAL_AD.equals(action)) {
			showInterstitialAd();
		} else if (ACTION_REPORT_RADIO_CHANNEL_DOWN.equals(action)) {
			// Shows a fixed message with a single OK button and no request code, so its clicks
			// never reach this activity's messenger.
			new Fad7().setDialogMessage(R.string.msg__channel_not_available).setPositiveButton(android.R.string.ok).show(getFragmentManager());
		}
	}

	/** {@inheritDoc} */
	@Override
	protected IntentFilter createIntentFilter() {
		// Limits received broadcasts to the two actions sent by the static helpers.
		return Broadcasts.newIntentFilter(null, ACTION_SHOW_INTERSTITIAL_AD, ACTION_REPORT_RADIO_CHANNEL_DOWN);
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		// Back on page 1 or 2 returns to page 0. Only on page 0 does Back go to the base class.
		switch (pager.getCurrentItem()) {
			case 0:
				super.onBackPressed();
				break;
			default:
				pager.setCurrentItem(0);
				break;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The options are edited before super.onCreate so the base class sees this layout; the
		// view lookups below expect it.
		getOptions().edit().setLayoutResId(R.layout.activity__main);

		super.onCreate(savedInstanceState);

		CommonReceiver.init(this);

		// Hardware volume keys adjust the music stream on every page.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		pager = Views.findView(this, R.id.pager);
		tabsGroup = Views.findView(this, R.id.radio_group__tabs);
		pagerAdapter = new FragmentAdapter(getFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(pageChangeListener);
		tabsGroup.setOnCheckedChangeListener(tabsCheckedChangeListener);
		// Attached at start because the pager begins on page 0; page changes then add or remove
		// it.
		findViewById(R.id.radio_button__channels).setOnClickListener(channelsClickListener);

		// Select the required tab.
		if (getIntent().hasExtra(EXTRA_SHOW_TAB)) {
			// Out-of-range values are ignored. For example, 5 with three pages leaves the pager on
			// its current page.
			final int tab = getIntent().getIntExtra(EXTRA_SHOW_TAB, 0);
			if (tab >= 0 && tab < pagerAdapter.getCount())
				pager.setCurrentItem(tab);
		}

		// Bind Services.
		for (Class<?> clazz : new Class<?>[] { RadioChannelsUpdaterService.class,  //
				RadioChannelPlayerService.class }) {
			// Both bindings use this activity as the connection, and BIND_AUTO_CREATE creates each
			// service if needed. Callbacks are registered later, in onServiceConnected.
			bindService(new Intent(this, clazz), this, BIND_AUTO_CREATE);
		}

		AppUtils.increaseLaunchCount(this);

		// The count is increased before this check, so the prompt appears on the fourth launch
		// every time and on the tenth only if the app is not marked rated.
		switch (AppUtils.getLaunchCount(this)) {
			case 4:
				showRateDialog();
				break;
			case 10:
				if (!AppUtils.isRated(this))
					showRateDialog();
				break;
		}// switch

		AppUtils.saveUsageState(this);
	}// onCreate()

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity__main, menu);

		// Refresh is enabled only while updaterState is -1. updaterCallback invalidates the menu
		// on each state change, so this line runs again.
		menu.findItem(R.id.action__refresh_database).setEnabled(updaterState == -1);

		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected void onDestroy() {
		// The callbacks are removed and the fields cleared before unbinding, as the player service
		// may keep running. Unbinding also runs when no service has connected yet. Errors from
		// unbindService are logged so saveUsageState and super.onDestroy() still run.
		onServiceDisconnected(new ComponentName(this, RadioChannelsUpdaterService.class));
		onServiceDisconnected(new ComponentName(this, RadioChannelPlayerService.class));
		try {
			unbindService(this);
		} catch (Throwable t) {
			Log.e("RUY_0C4C5275_14", t.getMessage(), t);
		}

		AppUtils.saveUsageState(this);

		super.onDestroy();
	}// onDestroy()

	/** {@inheritDoc} */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here only on the player page. On other pages they go to the
		// base class.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (pager.getCurrentItem() == 2) {
					getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (pager.getCurrentItem() == 2) {
					getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					return true;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}// onKeyDown()

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				// Up reuses the Back handling in onBackPressed.
				onBackPressed();
				break;
			case R.id.action__share:
				try {
					// The shared text is the formatted app title followed by the store page
					// address.
					final String message = String.format("%s: %s", getString(R.string.ptext__s_for_android, getString(R.string.app_name)),
							"https://play.google.com/store/apps/details?id=com.freeradioGambia");
					startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message));
				} catch (ActivityNotFoundException e) {
					Log.e("RUY_0C4C5275_14", e.getMessage(), e);
				}
				break;
			case R.id.action__rate_us:
				openPlayStore();
				break;
			case R.id.action__refresh_database:
				// Starts a refresh of all regions on any available network. The menu item stays
				// disabled until updaterState is -1 again.
				RadioChannelsUpdaterService.IntentBuilder.newAllRegionsUpdater
						(this).setUpdateOnAllAvailableNetworks(true).start();
				break;
			case R.id.action__contact_email:
				new Emails.Composer(getActivityContext()).setRecipient(getString(R.string.s__support_email)).start();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}// switch

		return result;
	}// onOptionsItemSelected()

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		// Facebook app events follow pause and resume, and run only when the resource flag enables
		// them and the API level is at least 15.
		if (getResources().getBoolean(R.bool.facebook_sdk__enabled) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			AppEventsLogger.deactivateApp(this);
	}// onPause()

	/** {@inheritDoc} */
	@Override
	protected void onResume() {
		super.onResume();
		if (getResources().getBoolean(R.bool.facebook_sdk__enabled) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			AppEventsLogger.activateApp(this);
	}// onResume()

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Services are told apart by component class name. Any other name is ignored.
		final String className = name.getClassName();

		if (RadioChannelsUpdaterService.class.getName().equals(className)) {
			// If the callback cannot be registered, the activity shows an error toast and
			// finishes.
			updaterService = IServiceBinder.Stub.asInterface(service);
			try {
				updaterService.registerCallback(updaterCallback);
			} catch (RemoteException e) {
				Log.e("RUY_0C4C5275_14", e.getMessage(), e);
				ToastsService.b(this, R.string.msg__unknown_error_try_again);
				finish();
			}
		} else if (RadioChannelPlayerService.class.getName().equals(className)) {
			playerService = IServiceBinder.Stub.asInterface(service);
			try {
				playerService.registerCallback(playerCallback);
			} catch (RemoteException e) {
				Log.e("RUY_0C4C5275_14", e.getMessage(), e);
				ToastsService.b(this, R.string.msg__unknown_error_try_again);
				finish();
			}
		}
	}// onServiceConnected()

	@Override
	public void onServiceDisconnected(ComponentName name) {
		final String className = name.getClassName();

		if (RadioChannelsUpdaterService.class.getName().equals(className)) {
			// The null check makes a second call for the same service do nothing, which matters
			// because onDestroy calls this method directly.
			if (updaterService != null) {
				try {
					updaterService.unregisterCallback(updaterCallback);
				} catch (RemoteException e) {
					Log.e("RUY_0C4C5275_14", e.getMessage(), e);
				}
				updaterService = null;
			}
		} else if (RadioChannelPlayerService.class.getName().equals(className)) {
			if (playerService != null) {
				try {
					playerService.unregisterCallback(playerCallback);
				} catch (RemoteException e) {
					Log.e("RUY_0C4C5275_14", e.getMessage(), e);
				}
				playerService = null;
			}
		}
	}// onServiceDisconnected()

	/** {@inheritDoc} */
	@Override
	public void onTrimMemory(int level) {
		// Passes the trim level to onIndexSelected of each BaseRadioFragment among the activity's
		// fragments.
		super.onTrimMemory(level);

		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			List<Fragment> fragments = fm.getFragments();
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof BaseRadioFragment)
						((BaseRadioFragment) fragment).onIndexSelected(level);
				}
			}
		}
	}

	/*********************************************************** STATIC ********************************************************************/

	static {
		// Sets the page order that the adapter's casts depend on. Each definition's INDEX_ARG
		// equals its position.
		List<ActivityWithFragments.FragmentDefinition> defs = new ArrayList<ActivityWithFragments.FragmentDefinition>();
		Bundle fragmentArgs;

		fragmentArgs = new Bundle();
		fragmentArgs.putInt(EXTRA_FRAGMENT_DISPLAY_NAME, R.string.channels);
		fragmentArgs.putInt(BaseRadioFragment.INDEX_ARG, 0);
		defs.add(new ActivityWithFragments.FragmentDefinition(ChannelManagerFragment.class, 0, fragmentArgs));

		fragmentArgs = new Bundle();
		fragmentArgs.putInt(EXTRA_FRAGMENT_DISPLAY_NAME, R.string.favorites);
		fragmentArgs.putInt(BaseRadioFragment.INDEX_ARG, 1);
		// This flag makes the list on page 1 show only favorites.
		fragmentArgs.putBoolean(RadioChannelsFragment.EXTRA_SHOW_FAVORITES_ONLY, true);
		defs.add(new ActivityWithFragments.FragmentDefinition(RadioChannelsFragment.class, 0, fragmentArgs));

		fragmentArgs = new Bundle();
		fragmentArgs.putInt(EXTRA_FRAGMENT_DISPLAY_NAME, R.string.player);
		fragmentArgs.putInt(BaseRadioFragment.INDEX_ARG, 2);
		defs.add(new ActivityWithFragments.FragmentDefinition(RadioChannelPlayerFragment.class, 0, fragmentArgs));

		// Fixed once, when the class loads, and shared by every adapter instance.
		FRAGMENT_DEFS = defs.toArray(new ActivityWithFragments.FragmentDefinition[defs.size()]);
	}

}
