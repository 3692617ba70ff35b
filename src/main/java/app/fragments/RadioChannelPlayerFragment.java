/*
 * Shows one radio channel read from a content provider, controls playback through
 * RadioChannelPlayerService, and keeps a volume seek bar in step with the music stream. In
 * onActivityCreated the channel loader starts if an id was given, the service is bound, and volume
 * polling begins. A finished channel load restarts the region loader for that channel's region.
 * Service callbacks update playerState and post the service's state bundle to the UI thread, where
 * it may switch the shown channel and then refresh the status and stop-time views. playerState
 * decides which buttons act and how updateStopTimeUi draws, and the views from onCreateView must
 * exist before any loader or service callback runs.
 */
package app.fragments;

import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.providers.RadioChannelsProvider;
import app.services.RadioChannelPlayerService;
import app.utils.DateTimeUtils;

import com.freeradioGambia.R;
import com.mosteknoloji.radiostreams.core.radio.Radio;

import haibison.android.fad7.Fad7;
import haibison.android.fad7.Fad7Handler;
import haibison.android.fad7.MessengerProvider;
import haibison.android.fad7.utils.Views;
import haibison.android.simpleprovider.SimpleContract;
import haibison.android.simpleprovider.SimpleProvider;
import haibison.android.simpleprovider.services.CPOExecutor;
import haibison.android.utils.Ids;
import haibison.android.wls.IServiceBinder;
import haibison.android.wls.IServiceCallback;
import haibison.android.wls.ToastsService;

import java.io.File;

public class RadioChannelPlayerFragment extends AdBannerFragment implements ServiceConnection,
		LoaderManager.LoaderCallbacks<Cursor>, MessengerProvider<Fad7> {

	/**
	 * Used as the prefix for the bundle keys below.
	 */
	private static final String CLASSNAME = RadioChannelPlayerFragment.class.getName();

	/**
	 * Key for a long channel id in the fragment arguments; -1 means no channel, and service
	 * callbacks overwrite it when the service reports a different channel.
	 */
	public static final String EXTRA_CHANNEL_ID = CLASSNAME + ".CHANNEL_ID";

	/**
	 * Only ever put into the loader arguments built by showChannel, never into the fragment
	 * arguments.
	 */
	private static final String EXTRA_REGION_ID = CLASSNAME + ".REGION_ID";

	/**
	 * Set in onServiceConnected; null before that and again after onServiceDisconnected.
	 */
	private IServiceBinder playerService;
	/**
	 * Created in onActivityCreated because it needs volumeSeekBar, so the lifecycle methods guard
	 * against null.
	 */
	private VolumeSyncHandler volumeSync;

	private View infoGroup, infoText;
	private ImageView playButton, pauseButton, favoriteButton, stopTimeButton, thumbnailView;
	private TextView displayNameText, regionNameText, statusText, stopTimeText;
	private SeekBar volumeSeekBar;

	/**
	 * Owned by this fragment: showChannel and showRegion close the cursor they replace.
	 */
	private Cursor channelCursor, regionCursor;
	/**
	 * Bound to the looper of the thread that builds the fragment; service callbacks post their UI
	 * work through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * {@link #channelCursor}'s ID.
	 */
	private final int channelLoaderId = Ids.newId();
	/**
	 * {@link #regionCursor}'s ID.
	 */
	private final int regionLoaderId = Ids.newId();

	/**
	 * Only -1 and -2 are acted on: -1 lets play start and blanks the status, -2 lets pause act and
	 * shows status and stop time; any other value leaves the buttons inert and the views
	 * unchanged.
	 */
	private int playerState = -1;

	/**
	 * Receives the time picker's result through getMessenger; code 0 matches the request code set
	 * when the stop-time button opens the picker.
	 */
	private final Messenger callbackMessenger = new Messenger(new Fad7Handler() {

		@Override
		public void handleMessage(Fad7 sender, int code, Message msg) {
			super.handleMessage(sender, code, msg);

			switch (code) {
			case 0:
				switch (msg.what) {
				case -3:
					final long stopTime = sender.getTimeMillis(0);
					// A picked time must lie in the future; a past or current time is refused with
					// a toast instead of being sent to the service.
					if (stopTime > System.currentTimeMillis())
						RadioChannelPlayerService.IntentBuilder.setStopTime(getContext(), stopTime).start();
					else
						ToastsService.c(getContext(), R.string.msg__pick_a_time_in_future);
					break;
				}
				break;
			}
		}
	});

	/**
	 * Called by the service, possibly off the UI thread, so view changes go through uiHandler.
	 */
	private final IServiceCallback serviceCallback = new IServiceCallback.Stub() {

		private void postPlayerState(final Bundle state) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					// A null bundle counts as channel -1, which skips the channel switch but still
					// refreshes the status views.
					final long channelId = state != null ? state.getLong(RadioChannelPlayerService.EXTRA_CHANNEL_ID)
							: -1;
					// When the service plays a channel other than the one shown, the argument is
					// rewritten and the loader restarted; onCreateLoader reads the new id from the
					// arguments.
					if (channelId != -1 && getArguments().getLong(EXTRA_CHANNEL_ID, -1) != channelId) {
						getArguments().putLong(EXTRA_CHANNEL_ID, channelId);
						getLoaderManager().restartLoader(channelLoaderId, null, RadioChannelPlayerFragment.this);
					}
					updateStopTimeUi(state);
				}
			});
		}

		@Override
		public void onStateChanged(int state) throws RemoteException {
			// Callbacks are dropped unless the fragment is resumed and attached, so playerState
			// only changes while the fragment is on screen.
			if (isAdded() && !isRemoving() && isResumed() && !isDetached()) {
				playerState = state;
				// The state is fetched back from the service synchronously inside the callback.
				postPlayerState(playerService.getState("PLAYER_STATE"));
			}
		}

		@Override
		public void onMessage(Message msg) {
			if (isAdded() && !isRemoving() && isResumed() && !isDetached()) {
				switch (msg.what) {
				case 0:
					// Message 0 carries the state bundle in its data, so no extra service call is
					// needed.
					postPlayerState(msg.getData());
					break;
				}
			}
		}
	};

	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final long channelId = getArguments().getLong(EXTRA_CHANNEL_ID, -1);

			switch (v.getId()) {
			case R.id.image__media_play:
				// Play acts only in state -1 and pause only in state -2, so a tap in any other
				// state is ignored.
				switch (playerState) {
				case -1:
					RadioChannelPlayerService.IntentBuilder.play(getContext(), channelId).start();
					break;
				}
				return;
			case R.id.image__media_pause:
				switch (playerState) {
				case -2:
					RadioChannelPlayerService.IntentBuilder.pause(getContext()).start();
					break;
				}
				return;
			case R.id.image__favorite:

				// The new value is the opposite of the stored one; with no loaded row the channel
				// is marked as favorite.
				int favorite = 1;// default.
				if (channelCursor != null && channelCursor.moveToFirst())
					if (channelCursor.getInt(channelCursor.getColumnIndex("favorite")) == 1)
						favorite = 0;

				final Uri channelsUri = SimpleContract.getContentUri(getContext(), RadioChannelsProvider.class,
						RadioChannelsProvider.ChannelsTable.class);
				// Updates the row whose channel_id matches and runs it as a batch against the
				// provider's authority.
				final ContentProviderOperation operation = SimpleProvider.Operations.newUpdate(
						channelsUri,
						SimpleProvider.Sql.join(new Object[] { "channel_id", '=', channelId }))
						.withValue("favorite", favorite)
						.build();
				CPOExecutor.Batch.newBatch(getContext(), null, channelsUri.getAuthority()).add(operation).start();
				return;
			case R.id.image__stop_time:
				// Any failure reading the state, or no connection yet, is treated as having no
				// stop time.
				Bundle state = null;
				try {
					if (playerService != null)
						state = playerService.getState("PLAYER_STATE");
				} catch (Throwable t) {
					Log.e("RUY_0C4C5275_14", t.getMessage(), t);
					state = null;
				}

				final long stopTime = state != null ? state.getLong(
						RadioChannelPlayerService.EXTRA_STOP_TIME,
						0) : 0;
				// A pending future stop time is cleared by sending 0; otherwise the picker opens
				// with request code 0, which callbackMessenger handles.
				if (stopTime > System.currentTimeMillis()) {
					RadioChannelPlayerService.IntentBuilder.setStopTime(getContext(), 0).start();
				} else {
					new TimePickerFragment().setTitle(R.string.text__set_stop_time).setRequestCode(0)
							.setTargets(new MessengerProvider[] { RadioChannelPlayerFragment.this }).show(getFragmentManager());
				}
				return;
			}
		}
	};

	private final SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {

		private AudioManager audioManager;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only user drags change the volume; setProgress calls from VolumeSyncHandler arrive
			// with fromUser false, so polling does not feed back into the stream.
			if (fromUser) {
				if (audioManager == null)
					audioManager =
							(AudioManager) seekBar.getContext().getSystemService(Context.AUDIO_SERVICE);
				// progress is already in stream volume steps because the sync handler sets the
				// bar's max to the stream maximum.
				audioManager.setStreamVolume(
						AudioManager.STREAM_MUSIC,
						progress,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	};

	@Override
	public boolean useMediumBanner() {
		return true;
	}

	@Override
	public Messenger getMessenger(Fad7 dialog) {
		return callbackMessenger;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		final View root = inflater.inflate(
				R.layout.fragment__radio_channel_player,
				container,
				false);

		infoGroup = Views.findView(root, R.id.view_group__info);
		infoText = root.findViewById(R.id.text__info);
		playButton = Views.findView(root, R.id.image__media_play);
		pauseButton = Views.findView(root, R.id.image__media_pause);
		favoriteButton = Views.findView(root, R.id.image__favorite);
		stopTimeButton = Views.findView(root, R.id.image__stop_time);
		thumbnailView = Views.findView(root, R.id.image__radio_channel_thumbnail);
		displayNameText = Views.findView(root, R.id.text__radio_channel__display_name);
		regionNameText = Views.findView(root, R.id.text__radio_channel__region_name);
		statusText = Views.findView(root, R.id.text__status);
		stopTimeText = Views.findView(root, R.id.text__stop_time);
		volumeSeekBar = Views.findView(root, R.id.seekbar__volume);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);

		/*
		 * Applies the SeekBar's styles manually on pre-Honeycomb devices.
		 */
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			volumeSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.seekbar__horizontal));
			volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.selector__seekbar__thumb));
			volumeSeekBar.setThumbOffset(getResources().getDimensionPixelSize(
					R.dimen.seekbar__thumb_offset));
		}

		for (final int id : new int[] { R.id.image__media_play, R.id.image__media_pause,
				R.id.image__favorite }) {
			view.findViewById(id).setOnClickListener(clickListener);
		}
		stopTimeButton.setOnClickListener(clickListener);

		// With playerState still -1 this blanks the status and disables the stop-time button until
		// the service reports a state.
		updateStopTimeUi(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting twice is harmless because startVolumeSync does nothing while already polling.
		if (volumeSync != null) volumeSync.startVolumeSync();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (volumeSync != null) volumeSync.startVolumeSync();
	}

	@Override
	public void onDestroy() {
		if (volumeSync != null) volumeSync.stopVolumeSync();
		// The callback is removed first, as the service may keep running. Unbinding errors are
		// logged instead of thrown, for example when binding never succeeded.
		onServiceDisconnected(new ComponentName(getContext(), RadioChannelPlayerService.class));
		try {
			getContext().unbindService(this);
		} catch (Throwable t) {
			Log.e("RUY_0C4C5275_14", t.getMessage(), t);
		}
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The channel query filters by the channel_id in the arguments; the region query builds
		// its URI from the region id in args, which is -1 when the channel had no row.
		if (id == channelLoaderId) return new CursorLoader(
				getContext(),
				SimpleContract.getContentUri(
						getContext(),
						RadioChannelsProvider.class,
						RadioChannelsProvider.ChannelsTable.class),
				null,
				SimpleProvider.Sql.join(new Object[] {
						"channel_id",
						'=',
						getArguments().getLong(EXTRA_CHANNEL_ID, -1) }),
				null,
				null);

		else if (id == regionLoaderId) return new CursorLoader(
				getContext(),
				SimpleContract.getContentUri(
						getContext(),
						RadioChannelsProvider.class,
						RadioChannelsProvider.RegionChannelsTable.class,
						args.getLong(EXTRA_REGION_ID)),
				null,
				null,
				null,
				null);

		// Unknown loader ids get no loader.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		final int loaderId = loader.getId();
		// Both loaders share this callback, so the loader id picks the view to update.
		if (loaderId == channelLoaderId) showChannel(cursor);
		else if (loaderId == regionLoaderId) showRegion(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		final int loaderId = loader.getId();
		// Passing null blanks the views for that loader.
		if (loaderId == channelLoaderId) showChannel(null);
		else if (loaderId == regionLoaderId) showRegion(null);
	}

	/**
	 * Shows channel, and updates UI for it's data.
	 * 
	 * @param cursor
	 */
	synchronized private void showChannel(Cursor cursor) {
		// The previous cursor is closed before the new one is kept, so at most one channel cursor
		// stays open.
		if (channelCursor != null) channelCursor.close();
		channelCursor = cursor;

		final long regionId;
		// No row means the info text replaces the info group and region -1 is used for the region
		// query.
		if (cursor == null || !cursor.moveToFirst()) {
			regionId = -1;
			infoGroup.setVisibility(View.GONE);
			infoText.setVisibility(View.VISIBLE);

			thumbnailView.setImageBitmap(null);
			regionNameText.setText(null);
			displayNameText.setText(null);
		} else {
			infoText.setVisibility(View.GONE);
			infoGroup.setVisibility(View.VISIBLE);
			final String displayName =
					cursor.getString(cursor.getColumnIndex("display_name"));
			regionId = cursor.getLong(cursor.getColumnIndex("region_id"));
			final int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
			final String localImageFile =
					cursor.getString(cursor.getColumnIndex("local_image_file"));

			Uri imageUri = null;
			// An empty path gives a null URI, which clears the thumbnail.
			if (!TextUtils.isEmpty(localImageFile)) imageUri = Uri.fromFile(new File(localImageFile));
			thumbnailView.setImageURI(imageUri);
			displayNameText.setText(displayName);
			favoriteButton.setImageResource(favorite == 1
					? R.drawable.ic__color_action__favorite__white
					: R.drawable.ic__color_action__favorite__border__white);
		}

		// The region loader is restarted on every channel change, even with -1, so the region name
		// always follows the shown channel.
		final Bundle args = new Bundle();
		args.putLong(EXTRA_REGION_ID, regionId);
		getLoaderManager().restartLoader(regionLoaderId, args, this);
	}

	/**
	 * Shows channel's region, and updates UI for it's data.
	 * 
	 * @param cursor
	 */
	synchronized private void showRegion(Cursor cursor) {
		// Same ownership rule as showChannel: the replaced cursor is closed.
		if (regionCursor != null) regionCursor.close();
		regionCursor = cursor;

		if (cursor == null || !cursor.moveToFirst()) {
			regionNameText.setText(null);
		} else {
			final String displayName =
					cursor.getString(cursor.getColumnIndex("display_name"));
			regionNameText.setText(displayName);
		}
	}

	/************************************************************************
	 * ServiceConnection interface
	 */

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		playerService = IServiceBinder.Stub.asInterface(service);
		try {
			// If registration fails the user is told and the fragment is dismissed, since it would
			// get no state updates.
			playerService.registerCallback(serviceCallback);
		} catch (RemoteException e) {
			Log.e("RUY_0C4C5275_14", e.getMessage(), e);
			ToastsService.a(getContext(), R.string.msg__unknown_error_try_again);
			dismiss();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// The null check makes repeated calls do nothing after the first, which matters because
		// onDestroy calls this directly.
		if (playerService != null) {
			try {
				playerService.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
				Log.e("RUY_0C4C5275_14", e.getMessage(), e);
			}
			playerService = null;
		}
	}

	/************************************************************************
	 * end of ServiceConnection interface
	 */

	@Override
	public void onStop() {
		super.onStop();
		// Polling stops while the fragment is not visible; onStart resumes it.
		if (volumeSync != null) volumeSync.stopVolumeSync();
	}

	/**
	 * Updates {@link #statusText}, {@link #stopTimeText} and
	 * {@link #stopTimeButton} for the current states in the Service.
	 * 
	 * @param state
	 */
	private void updateStopTimeUi(Bundle state) {
		switch (playerState) {
		// State -1 blanks both texts, hides the stop time and disables its button.
		case -1:
			statusText.setText(null);
			stopTimeText.setText(null);
			stopTimeText.setVisibility(View.GONE);
			stopTimeButton.setImageResource(R.drawable.ic__color_action__alarm_on__white);
			stopTimeButton.setEnabled(false);
			break;
		case -2:
			// stopTime stays 0 unless the radio is playing, buffering or connecting, so an error
			// or stop hides any stop time.
			long stopTime = 0;
			if (state != null) {
				// This local shadows the playerState field and holds the radio's own state from
				// the bundle.
				final Radio.RadioState playerState =
						(Radio.RadioState) state.getSerializable(RadioChannelPlayerService.EXTRA_RADIO_STATE);

				if (playerState == null) statusText.setText(null);
				else switch (playerState) {
				case RADIO_STATE_ERROR:
					statusText.setText(getString(
							R.string.pmsg__status,
							getString(R.string.error)));
					break;
				case RADIO_STATE_PLAYING:
					statusText.setText(getString(
							R.string.pmsg__status,
							getString(R.string.text__playing)));
					stopTime = state.getLong(RadioChannelPlayerService.EXTRA_STOP_TIME, 0);
					break;
				case RADIO_STATE_BUFFERING:
					statusText.setText(getString(
							R.string.pmsg__status,
							getString(R.string.text__buffering)));
					stopTime = state.getLong(RadioChannelPlayerService.EXTRA_STOP_TIME, 0);
					break;
				case RADIO_STATE_CONNECTING:
					statusText.setText(getString(
							R.string.pmsg__status,
							getString(R.string.text__connecting)));
					stopTime = state.getLong(RadioChannelPlayerService.EXTRA_STOP_TIME, 0);
					break;
				case RADIO_STATE_STOPPED:
					statusText.setText(getString(
							R.string.pmsg__status,
							getString(R.string.stopped)));
					break;
				}
			} else {
				// With no bundle the status text is blanked.
				for (final TextView t : new TextView[] { statusText }) {
					t.setText(null);
				}
			}

			// For example, stopTime 0 takes the else branch with the alarm-on icon; a future time
			// shows it formatted with the alarm-off icon, and a tap then clears it.
			if (stopTime > System.currentTimeMillis()) {
				stopTimeText.setText(getString(
						R.string.pmsg__stop_at,
						DateTimeUtils.formatTime(stopTime)));
				stopTimeButton.setImageResource(R.drawable.ic__color_action__alarm_off__white);
			} else {
				stopTimeText.setText(null);
				stopTimeButton.setImageResource(R.drawable.ic__color_action__alarm_on__white);
			}// if (stopTime > currentTime)

			stopTimeText.setVisibility(View.VISIBLE);
			stopTimeButton.setEnabled(true);
			break;
		}// switch (playerState)
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without a channel id nothing loads until the service reports a channel, whose callback
		// then starts the loader.
		if (getArguments().getLong(EXTRA_CHANNEL_ID, -1) != -1)
			getLoaderManager().initLoader(channelLoaderId, null, this);

		// BIND_AUTO_CREATE creates the service if it is not running; onDestroy unbinds it.
		getContext().bindService(
				new Intent(getContext(), RadioChannelPlayerService.class),
				this,
				Context.BIND_AUTO_CREATE);

		/* Start volume-sync. */
		if (volumeSync != null) volumeSync.stopVolumeSync();
		// Any earlier handler is stopped before it is replaced, so only one polling chain runs.
		volumeSync = new VolumeSyncHandler(volumeSeekBar);
		volumeSync.startVolumeSync();
	}

	/**
	 * Periodically synchronizes volume's progress on SeekBar & actual volume.
	 */
	private class VolumeSyncHandler extends Handler {

		/**
		 * Fetched on the first tick and reused afterwards.
		 */
		private AudioManager audioManager;
		/**
		 * handleMessage only reschedules while this is true, so clearing it ends the loop.
		 */
		private boolean polling = false;
		private final SeekBar seekBar;

		public VolumeSyncHandler(SeekBar seekBar) {
			this.seekBar = seekBar;
		}

		public void startVolumeSync() {
			if (!polling) {
				polling = true;
				// The hasMessages check prevents a second message chain when a tick is already
				// queued.
				if (!hasMessages(0)) sendEmptyMessage(0);
			}
		}

		public void stopVolumeSync() {
			if (polling) {
				polling = false;
				// Dropping the queued tick stops polling at once instead of after one more update.
				removeMessages(0);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (polling) {
					if (audioManager == null)
						audioManager =
								(AudioManager) seekBar.getContext().getSystemService(Context.AUDIO_SERVICE);

					// The max is reset on each tick so the bar's range matches the stream; with
					// max 15 and volume 7 the bar shows 7 of 15.
					final int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					final int progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

					seekBar.setMax(max);
					seekBar.setProgress(progress);

					// Reposting every 250 ms makes volume changes made elsewhere appear within
					// about a quarter second.
					sendEmptyMessageDelayed(0, 250);
				}
				break;
			}
		}
	}
}
