/*
 * Keeps radio channel player widgets in step with their stored settings. When widgets are deleted,
 * each widget's settings row is removed in one batch against the AppWidgetsSettings authority.
 * When widgets need updating, one updater task runs for all the given widget IDs together.
 */
package app.appwidgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import app.services.RadioChannelPlayerAppWidgetsUpdaterService;
import app.utils.AppWidgetsSettings;

import haibison.android.simpleprovider.Authorities;
import haibison.android.simpleprovider.services.CPOExecutor;

public class RadioChannelPlayerAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // All deletions are queued in one batch and started together; an empty ID array starts a
        // batch with no requests.
        CPOExecutor.Batch executor = CPOExecutor.Batch.newBatch(context, null, Authorities.getAuthority(context, AppWidgetsSettings.class));
        for (int id : appWidgetIds)
            executor.add(AppWidgetsSettings.buildDeleteRequest(context, id));
        executor.start();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RadioChannelPlayerAppWidgetsUpdaterService.Updater.createTask(context, appWidgetIds).start();
    }
}
