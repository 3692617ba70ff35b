/*
 * Hosts a two-step picker: a region list shown first in the child container, then a channel list
 * for the chosen region pushed onto the child back stack. Both children report clicks back through
 * this fragment's messenger, using request codes 0 and 1. Region clicks save the region ID, open
 * the channel list and forward the ID and name to the parent. Channel clicks forward only the
 * channel ID. Parent listeners are Message objects stored in the fragment arguments, and a back
 * press clears the saved region and pops the channel list when one is shown.
 */
package app.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.utils.AppUtils;

import com.freeradioGambia.R;

import haibison.android.fad7.Fad7;
import haibison.android.fad7.Fad7Handler;
import haibison.android.fad7.MessengerProvider;

/**
 * Contains {@link RadioRegionsFragment} and {@link RadioChannelsFragment}.
 */
public class ChannelManagerFragment extends AdBannerFragment
        implements MessengerProvider<Fad7> {
    /**
     * Prefix for every argument and data key declared below.
     */
    private final static String TAG = ChannelManagerFragment.class.getName();

    /**
     * (long)
     */
    public final static String RADIO_CHANNEL_ID_KEY = TAG + ".RADIO_CHANNEL_ID";
    /**
     * (parcelable) message sent to the parent when a channel is clicked.
     */
    private final static String CHANNEL_CLICK_LISTENER_KEY = TAG + ".ON_RADIO_CHANNEL_CLICKED_LISTENER";

    /**
     * (long)
     */
    public final static String RADIO_REGION_ID_KEY = TAG + ".RADIO_REGION_ID";
    /**
     * (text)
     */
    public final static String RADIO_REGION_NAME_KEY = TAG + ".RADIO_REGION_NAME";

    /**
     * (parcelable) message sent to the parent when a region is clicked.
     */
    private final static String REGION_CLICK_LISTENER_KEY = TAG + ".ON_RADIO_REGION_CLICK_LISTENER";

    /**
     * Shared by both child fragments, since getMessenger() returns it for every caller; the
     * request code tells them apart.
     */
    private final Messenger messenger = new Messenger(new Fad7Handler() {
        @Override
        public void handleMessage(Fad7 caller, int requestCode, Message msg) {
            super.handleMessage(caller, requestCode, msg);

            // Request code 0 is the region list and 1 is the channel list, matching the
            // setRequestCode(0) and setRequestCode(1) given when each child is built.
            switch (requestCode) {
                case 0:
                    //RadioRegionsFragment
                    switch (msg.what) {
                        case 0: {
                            // Bundle.getLong() yields 0 when the region ID key is absent.
                            long regionId = msg.getData().getLong(RadioRegionsFragment.EXTRA_REGION_ID);
                            CharSequence regionName = msg.getData().getCharSequence(RadioRegionsFragment.EXTRA_REGION_NAME);
                            // Request code 1 and this fragment as target send channel clicks back
                            // into this handler's case 1.
                            RadioChannelsFragment fragment = new RadioChannelsFragment()
                                    .setRegionId(regionId)
                                    .setRegionName(regionName)
                                    .setOnRadioChannelClickedListener(Message.obtain(null, 0))
                                    .setRequestCode(1)
                                    .setTargets(new MessengerProvider[]{ChannelManagerFragment.this});
                            // Passes this fragment's index on to the sub-fragment.
                            fragment.getArguments().putInt(BaseRadioFragment.INDEX_ARG,
                                    ChannelManagerFragment.this.getArguments().getInt(BaseRadioFragment.INDEX_ARG, -1));

                            //noinspection ConstantConditions
                            ChannelManagerFragment.this.getChildFragmentManager()
                                    .beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.fragment__radio_channel_manager__sub_fragment, fragment)
                                    .commit();

                            //...save region:
                            AppUtils.saveRegionId(ChannelManagerFragment.this.getContext(), regionId);

                            //...notify the parent:
                            Message parentMsg = ChannelManagerFragment.this.getMessageArgument(REGION_CLICK_LISTENER_KEY);
                            // With no region listener set, the parent is simply not told; the
                            // stored message gets fresh data on each click.
                            if (parentMsg != null) {
                                Bundle data = new Bundle();
                                data.putLong(RADIO_REGION_ID_KEY, regionId);
                                data.putCharSequence(RADIO_REGION_NAME_KEY, regionName);
                                parentMsg.setData(data);
                                ChannelManagerFragment.this.sendMessage(parentMsg);
                            }

                            break;
                        }

                    }// switch to RadioRegionsFragment
                    break;

                case 1:
                    //RadioChannelsFragment
                    switch (msg.what) {
                        // Only the channel ID is forwarded, under RADIO_CHANNEL_ID_KEY; an absent
                        // ID is read as 0.
                        case 0: {
                            Message parentMsg = ChannelManagerFragment.this.getMessageArgument(CHANNEL_CLICK_LISTENER_KEY);
                            if (parentMsg != null) {
                                Bundle data = new Bundle();
                                data.putLong(RADIO_CHANNEL_ID_KEY, msg.getData().getLong(RadioChannelsFragment.EXTRA_CHANNEL_ID));
                                parentMsg.setData(data);
                                ChannelManagerFragment.this.sendMessage(parentMsg);
                            }

                            break;
                        }

                    }// switch to RadioChannelsFragment
                    break;

            }// switch (requestCode)

        }// handleMessage()
    });// messenger

    /**
     * Same messenger for every caller, so routing relies only on the request code in
     * handleMessage().
     */
    @Override
    public Messenger getMessenger(Fad7 caller) {
        return messenger;
    }// getMessenger()

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment__radio_channel_manager, container, false);
    }// onCreateView()

    /**
     * @param msg to send to the parent when a channel is clicked. Argument available is {@link #RADIO_CHANNEL_ID_KEY}.
     */
    @SuppressWarnings("unchecked")
    public <T extends ChannelManagerFragment> T setOnRadioChannelClickedListener(Message msg) {
        // A null message removes the key, so getMessageArgument() finds nothing and no channel
        // click reaches the parent; returning this lets calls chain.
        if (msg != null)
            //noinspection ConstantConditions
            getArguments().putParcelable(CHANNEL_CLICK_LISTENER_KEY, msg);
        else
            getArguments().remove(CHANNEL_CLICK_LISTENER_KEY);
        return (T) this;
    }// setOnRadioChannelClickedListener()

    /**
     * The saved region ID is reset to -1 on every back press, even when the press is passed on.
     * Example: with the channel list shown the stack count is 1, so it pops and returns true; with
     * only the region list the count is 0, so the base class decides.
     */
    @Override
    public boolean onBackPressed() {
        //...clear region ID:
        AppUtils.saveRegionId(getContext(), -1L);

        //...handle back pressed of children:
        boolean ret = false;
        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
                ret = true;
            }
        }
        if (!ret)
            ret = super.onBackPressed();

        return ret;
    }// onBackPressed()

    /**
     * @param msg for listener. Arguments available are {@link #RADIO_REGION_ID_KEY},{@link #RADIO_REGION_NAME_KEY}.
     */
    @SuppressWarnings("unchecked")
    public <T extends ChannelManagerFragment> T setOnRadioRegionClickListener(Message msg) {
        // A null message removes the key, so region clicks still open the channel list but the
        // parent is not told.
        if (msg != null)
            //noinspection ConstantConditions
            getArguments().putParcelable(REGION_CLICK_LISTENER_KEY, msg);
        else
            getArguments().remove(REGION_CLICK_LISTENER_KEY);
        return (T) this;
    }// setOnRadioRegionClickListener()

    /**
     * The region list is added only on first creation, because a restored child fragment manager
     * already holds it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //...starts with region list:
        if (savedInstanceState == null) {
            RadioRegionsFragment fragment = new RadioRegionsFragment()
                    .setOnRegionClickListener(Message.obtain(null, 0))
                    .setRequestCode(0)
                    .setTargets(new MessengerProvider[]{this});
            //noinspection ConstantConditions
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment__radio_channel_manager__sub_fragment,
                            fragment)
                    .commit();
        }
    }// onActivityCreated()

}// ChannelManagerFragment
