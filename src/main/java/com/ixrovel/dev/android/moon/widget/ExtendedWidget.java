package com.ixrovel.dev.android.moon.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Widget that shows advanced information (current moon phase, next moon
 * phase, moon zodiac sign) along with an image representing the current moon.
 */
public class ExtendedWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		// delegate the work to the update service
		Intent intent = WidgetUpdateService.createUpdateIntent(context, WidgetUpdateService.WidgetType.ExtendedWidget, appWidgetIds);
		// The update service does the calculation and drawing; the ids from the system are
		// forwarded so only these widgets refresh.
		context.startService(intent);
	}

}
