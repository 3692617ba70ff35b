/*
 * Gives the Robolectric tests one shared host. setUp makes background tasks run inline, starts the
 * local API server once per JVM, and creates fresh instances of the two app services, whose
 * binders answer the app's bindService calls. run alternates between draining the main looper and
 * delivering queued startService intents to those services until neither has work left. launch and
 * click call run after each action, so tests only see settled state. setUp must come first in
 * every test, because it clears and refills the service map that the other methods read.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.freeradioGambia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.activities.MainActivity;
import app.services.RadioChannelPlayerService;
import app.services.RadioChannelsUpdaterService;
import radioapi.RadioApiServer;

/**
 * The host's part under Robolectric: the API stand-in on this machine, background tasks run at
 * once, the app's services created once, bound, and handed the commands the app starts.
 */
public final class Host {
    /**
     * Static, so the server outlives a single test; setUp starts it only while this is null, and
     * stopApi resets it.
     */
    private static RadioApiServer api;
    private static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
    /**
     * Keeps counting across tests and run calls, so every delivered command gets a new, increasing
     * id.
     */
    private static int startId;

    public static void setUp() throws IOException {
        // Runs AsyncTask work on the calling thread, so its results are already posted when run
        // drains the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // On a BindException api stays null, so the next setUp tries to start the server again.
        if (api == null)
            try {
                api = RadioApiServer.start(app.getString(R.string.api__base_url), new File("stubs/radioapi"));
            } catch (BindException e) {
                // Already served by this JVM.
            }
        // As on a device, unbinding tells the connection nothing.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Drops the previous test's controllers, so each test works with newly created service
        // instances.
        services.clear();
        for (Class<? extends Service> type : List.of(RadioChannelsUpdaterService.class, RadioChannelPlayerService.class)) {
            ServiceController<? extends Service> controller = Robolectric.buildService(type).create();
            services.put(type.getName(), controller);
            // Hands the app this very instance's binder for the service's intent, so a bind
            // reaches the service stored in services instead of a new one.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                    new ComponentName(app, type), controller.get().onBind(null));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        // Looks the service up by class name, the same key run takes from an intent's component; a
        // class not created in setUp gives a NullPointerException here.
        return (T) services.get(type.getName()).get();
    }

    /** Runs the main looper and hands the started commands to the services, until both rest. */
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Looper tasks can start services and service commands can post looper tasks, so the loop
        // repeats until the looper is idle and no started intent is queued.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
                if (intent.getAction() != null) // else bound, not started
                    services.get(intent.getComponent().getClassName()).withIntent(intent).startCommand(0, ++startId);
        } while (!shadowOf(Looper.getMainLooper()).isIdle() || shadowOf(app).peekNextStartedService() != null);
    }

    public static void stopApi() {
        api.stop();
        api = null;
    }

    /** Lets the channel's stream play, after the delay. */
    public static void stream(long channelId, int preparationDelay) {
        // Registers the source base URL + "streams/" + id, for example id 101 gives
        // "…streams/101", with a one-day duration and the given preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication()
                .getString(R.string.api__base_url) + "streams/" + channelId), new ShadowMediaPlayer.MediaInfo(86400000, preparationDelay));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup drives the activity through create, start and resume before run settles the work
        // it queues.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        run();
        return activity;
    }

    public static MainActivity launch() {
        return launch(MainActivity.class, null);
    }

    /** Clicks the item that shows the text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        // Climbs from the matched text view to its nearest clickable ancestor, for example from a
        // label to the list row that holds it.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        run();
    }

    public static View find(View root, String text) {
        // Matches the whole text exactly, and only on a view that is shown; the search is
        // depth-first, the first match wins, and null means no match.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown())
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View view = find(((ViewGroup) root).getChildAt(i), text);
                if (view != null)
                    return view;
            }
        return null;
    }

    /** The texts shown under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden view hides its whole subtree; empty texts are skipped, and the texts come back
        // in depth-first order.
        if (!view.isShown())
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
