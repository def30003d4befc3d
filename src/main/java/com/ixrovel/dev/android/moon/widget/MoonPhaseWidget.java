package com.ixrovel.dev.android.moon.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Widget that shows the moon's rise and set times along with an image representing the current
 * moon.
 */
public class MoonPhaseWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// delegate the work to the update service
		Intent intent = WidgetUpdateService.createUpdateIntent(context, WidgetUpdateService.WidgetType.MoonPhaseTimes, appWidgetIds);
		context.startService(intent);
	}

}
