package com.ixrovel.dev.android.moon.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.activity.MainActivity_;
import com.ixrovel.dev.android.moon.astronomy.MoonPhase;
import com.ixrovel.dev.android.moon.astronomy.ZodiacSign;
import com.ixrovel.dev.android.moon.model.Span;
import com.ixrovel.dev.android.moon.model.TimeIndex;
import com.ixrovel.dev.android.moon.model.TimedCoordinate;
import com.ixrovel.dev.android.moon.service.DefaultFormatter;
import com.ixrovel.dev.android.moon.service.DefaultLunarCalculator;
import com.ixrovel.dev.android.moon.service.AppSettings;
import com.ixrovel.dev.android.moon.service.EclipseCalculator;
import com.ixrovel.dev.android.moon.service.Formatter;
import com.ixrovel.dev.android.moon.service.LocalizedText;
import com.ixrovel.dev.android.moon.service.LunarCalculator;
import com.ixrovel.dev.android.moon.service.MoonImageBuilder;
import com.ixrovel.dev.android.moon.service.PreferenceSettings;
import com.ixrovel.dev.android.moon.service.ResourceLocalizedText;
import com.ixrovel.dev.android.moon.util.DateUtils;
import com.ixrovel.dev.android.moon.util.ErrorReporter;
import com.ixrovel.dev.android.moon.util.LogUtils;

import java.util.Calendar;

/**
 * A service used to provide background updates for the various widgets.
 */
public class WidgetUpdateService extends Service {

	private static final String LOG_TAG = LogUtils.tagFor(WidgetUpdateService.class);

	/**
	 * Requests a widget update from a specific component.
	 *
	 * @param context   the context to use
	 * @param appWidgetManager the app widget manager to use
	 * @param widgetType the type of widget to update
	 */
	public static void requestUpdate(Context context, AppWidgetManager appWidgetManager, WidgetType widgetType) {
		// Takes every active instance of this widget type, so the request covers all of them
		// rather than a given subset.
		int[] appWidgetIds = getWidgetIds(context, appWidgetManager, widgetType);
		Intent intent = createUpdateIntent(context, widgetType, appWidgetIds);
		context.startService(intent);
	}

	/**
	 * Creates an intent that would trigger an update for the specified widget
	 * with the provided ids.
	 *
	 * @param context   the context to use
	 * @param widgetType the type of widget being updated
	 * @param appWidgetIds the ids of the widgets being updated
	 * @return the update intent
	 */
	public static Intent createUpdateIntent(Context context, WidgetType widgetType, int[] appWidgetIds) {
		Intent intent = new Intent(context, WidgetUpdateService.class);
		intent.setAction(ACTION_UPDATE_WIDGETS);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// The type travels as its enum name and is read back with WidgetType.valueOf in
		// handleIntent, so the two must stay in step.
		intent.putExtra(EXTRA_WIDGET_TYPE, widgetType.toString());
		return intent;
	}

	/**
	 * Returns the ids of the active widgets of the given type.
	 *
	 * @param context   the context to use
	 * @param appWidgetManager the app widget manager to use
	 * @param widgetType the type of widgets that are being queried for IDs
	 * @return the array of widget ids
	 */
	public static int[] getWidgetIds(Context context, AppWidgetManager appWidgetManager, WidgetType widgetType) {
		// Checked up front so a null type fails with this message rather than a
		// NullPointerException on getProviderClass.
		if (widgetType == null) {
			throw new RuntimeException("Widget type must not be null");
		}

		ComponentName componentName = new ComponentName(context, widgetType.getProviderClass());
		return appWidgetManager.getAppWidgetIds(componentName);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.debug(LOG_TAG, "onStartCommand(%s, %s, %s)", intent, flags, startId);
		handleIntent(intent);
		// The request is done, so the service stops unless a later one is still to come.
		stopSelf(startId);
		// START_STICKY lets the system restart the service after it is killed; such a restart may
		// deliver a null intent, which handleIntent ignores.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Started service only; binding is not supported.
		return null;
	}

	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if (TextUtils.isEmpty(action)) {
			return;
		}

		// Stays null for plain update requests, which fall back to the ids carried in the intent.
		int[] appWidgetIds = null;
		if (!intent.hasExtra(EXTRA_WIDGET_TYPE)) {
			return;
		}

		WidgetType widgetType = WidgetType.valueOf(intent.getStringExtra(EXTRA_WIDGET_TYPE));
		// Every request that names a type re-arms the midnight alarm, even before the action is
		// checked, so any update keeps the daily schedule going.
		scheduleDailyUpdate(widgetType);

		// Alarm intents carry an empty id array, so the live ids are looked up here; widgets added
		// since scheduling are included.
		if (ACTION_SCHEDULE_UPDATE.equals(action)) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
			appWidgetIds = getWidgetIds(this, appWidgetManager, widgetType);
		} else if (!ACTION_UPDATE_WIDGETS.equals(action)) {
			return;
		}

		if (appWidgetIds == null) {
			appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		}
		// Nothing to draw when no ids were sent or the type has no active instances.
		if (appWidgetIds == null || appWidgetIds.length == 0) {
			return;
		}

		// retrieve an instance of the app widget manager and update the
		// widgets as requested
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
		try {
			// One updater per request: initialize computes the moon data and bitmap once, then
			// each id only gets new views. newInstance needs an accessible no-argument constructor
			// on the updater class.
			WidgetUpdater widgetUpdater = widgetType.updaterClass.newInstance();
			widgetUpdater.initialize(this);
			for (int appWidgetId : appWidgetIds) {
				widgetUpdater.updateWidget(appWidgetId, this, appWidgetManager);
			}
		} catch (Exception e) {
			// Any failure is reported and the remaining ids of this request are skipped; the
			// service itself does not crash.
			ErrorReporter.report(e);
		}
	}

	/**
	 * Schedule this service to perform an update on the daily moon data at
	 * 00:00 for the time zone from the settings, repeating every day.
	 *
	 * <p>
	 * Only one scheduled intent can exist per widget type at any time.
	 * </p>
	 *
	 * @param widgetType the type of widget to schedule updates for
	 */
	private void scheduleDailyUpdate(WidgetType widgetType) {
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// schedule the next update for midnight
		Calendar midnight = Calendar.getInstance(PreferenceSettings.create(this).getTimeZone());
		midnight.setTimeInMillis(System.currentTimeMillis());
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MINUTE, 0);
		// HOUR is the 12-hour field, so AM_PM is set as well; together they give hour 0 on the
		// 24-hour clock. Example: 14:30 today becomes 00:00 today, then adding a day gives 00:00
		// tomorrow.
		midnight.set(Calendar.HOUR, 0);
		midnight.set(Calendar.AM_PM, Calendar.AM);
		midnight.add(Calendar.DATE, 1);

		// An empty id array makes handleIntent look up the live ids when the alarm fires.
		Intent intent = createUpdateIntent(this, widgetType, new int[0]);
		intent.setAction(ACTION_SCHEDULE_UPDATE);

		// The request code is the type id, so each type owns one pending intent;
		// FLAG_CANCEL_CURRENT replaces any earlier one, keeping a single daily alarm per type.
		PendingIntent pi = PendingIntent.getService(this, widgetType.getId(), intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC_WAKEUP uses wall-clock time and wakes the device; the alarm then repeats every day.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, midnight.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * Requests all of the app widgets to update themselves.
	 *
	 * @param context the context to use
	 */
	public static void updateAllWidgets(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		for (WidgetType widgetType : WidgetType.values()) {
			requestUpdate(context, appWidgetManager, widgetType);
		}
	}

	/**
	 * Updater that refreshes the rise / set times for the moon phases widget.
	 */
	public static final class MoonPhaseTimesUpdater extends BaseUpdater {
		private String riseText;
		private String setText;

		@Override
		public void initialize(Context context) {
			super.initialize(context);

			Span targetSpan = calculator.getMoonRiseSet(calendar, settings.getLatitude(), settings.getLongitude());
			// A null start or end is shown as "--:--" instead of a formatted time.
			String rise = targetSpan.getStart() != null ? formatter.formatTime(targetSpan.getStart()) : "--:--";
			riseText = context.getString(R.string.rise_format, rise);

			String set = targetSpan.getEnd() != null ? formatter.formatTime(targetSpan.getEnd()) : "--:--";
			setText = context.getString(R.string.set_format, set);
		}

		@Override
		int getIconSize() {
			// Icon edge in dp; BaseUpdater.initialize converts it to pixels.
			return 42;
		}

		@Override
		public void updateWidget(int appWidgetId, Context context, AppWidgetManager appWidgetManager) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.moon_phase_widget);
			remoteViews.setTextViewText(R.id.widgetTextViewRise, riseText);
			remoteViews.setTextViewText(R.id.widgetTextViewSet, setText);
			remoteViews.setImageViewBitmap(R.id.widgetMoonView, moonBitmap);
			pushViews(context, appWidgetManager, appWidgetId, remoteViews);
		}
	}

	/**
	 * Updater that refreshes the extended information widget.
	 */
	public static final class ExtendedUpdater extends BaseUpdater {
		private String currentPhaseText;
		private String nextPhaseText;
		private String zodiacText;

		@Override
		public void initialize(Context context) {
			super.initialize(context);

			// set the text that describes the current moon phase
			currentPhaseText = localizedText.getString(localizedText.getMoonPhaseResId(moonPosition.getType()));

			// get the text that describes the next moon phase
			TimeIndex phases = calculator.getMoonPhases(calendar);
			// Without phase data or a next phase, nextPhaseText stays null and the unknown text
			// below is used.
			if (phases != null) {
				MoonPhase nextPosition = phases.findNextPosition(calendar);
				if (nextPosition != null) {
					nextPhaseText = localizedText.getString(localizedText.getMoonPhaseResId(nextPosition));
				}
			}
			if (TextUtils.isEmpty(nextPhaseText)) {
				nextPhaseText = localizedText.getString(R.string.unknown);
			}

			// get the text that depicts the zodiac sign, the moon is currently in
			ZodiacSign sign = calculator.getZodiacSign(calendar);
			zodiacText = localizedText.getString(localizedText.getZodiacResId(sign));
		}

		@Override
		public void updateWidget(int appWidgetId, Context context, AppWidgetManager appWidgetManager) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_extended);
			remoteViews.setTextViewText(R.id.widgetCurrentMoonPhase, currentPhaseText);
			remoteViews.setTextViewText(R.id.widgetNextMoonPhase, nextPhaseText);
			remoteViews.setTextViewText(R.id.widgetCurrentMoonZodiac, zodiacText);
			remoteViews.setImageViewBitmap(R.id.widgetMoonView, moonBitmap);
			pushViews(context, appWidgetManager, appWidgetId, remoteViews);
		}

		@Override
		int getIconSize() {
			return 50;
		}
	}

	/**
	 * Generic widget updater that provides a base implementation of
	 * different widgets that display a moon icon widget.
	 */
	private static abstract class BaseUpdater implements WidgetUpdater {
		protected AppSettings settings;
		protected LunarCalculator calculator;
		protected Formatter formatter;
		protected EclipseCalculator eclipseCalculator;
		protected Calendar calendar;
		protected TimedCoordinate moonPosition;
		protected LocalizedText localizedText;
		protected Bitmap moonBitmap;

		@Override
		public void initialize(Context context) {
			// Order matters: the calculator and formatters read settings, and the moon position
			// depends on the calendar.
			settings = PreferenceSettings.create(context);
			calculator = new DefaultLunarCalculator(settings);
			formatter = new DefaultFormatter(null, settings);
			localizedText = new ResourceLocalizedText(context, settings);
			eclipseCalculator = new EclipseCalculator();
			// This calendar, in the configured time zone, is the reference time for every value
			// computed below.
			calendar = DateUtils.noon(Calendar.getInstance(settings.getTimeZone()));
			moonPosition = calculator.getMoonInfo(calendar);
			// A negative azimuth is clamped to 0 before it feeds the eclipse percentage.
			double azimuth = moonPosition.getAzimuth() < 0 ? 0 : moonPosition.getAzimuth();

			// create a bitmap of the moon phase
			Resources resources = context.getResources();
			// Example: 50 dp at density 2.0 gives a 100 by 100 pixel bitmap.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getIconSize(), resources.getDisplayMetrics());
			moonBitmap = new MoonImageBuilder(context, settings)
					.setHeight(size)
					.setWidth(size)
					.setImageHidden(settings.getBoolean("use-performance-moon-drawing", false))
					.setEclipseSide(eclipseCalculator.getEclipseSide(moonPosition.getAltitude()))
					.setEclipsePercentage(eclipseCalculator.getEclipsePercentage(azimuth))
					.build();
		}

		abstract int getIconSize();

		protected void pushViews(Context context, AppWidgetManager appWidgetManager,
								 int appWidgetId,
								 RemoteViews remoteViews) {
			// set up pending intent, making sure that it opens MainActivity when
			// part of the widget is clicked
			Intent activityIntent = new Intent(context, MainActivity_.class);
			// Request code 0 and flags 0 give every widget the same pending intent, each opening
			// MainActivity_.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.intent_target, pendingIntent);

			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
	}

	/**
	 * A class that can update the information provided by a single widget
	 * using information from the environment and calculated data.
	 */
	interface WidgetUpdater {

		/**
		 * Updates the UI for a single widget.
		 *
		 * @param appWidgetId      the id of the widget being updated
		 * @param context          the context to use
		 * @param appWidgetManager the app widget manager to use
		 */
		void updateWidget(int appWidgetId, Context context, AppWidgetManager appWidgetManager);

		/**
		 * Initializes this updater.
		 *
		 * @param context the current context
		 */
		void initialize(Context context);
	}

	/**
	 * Enumeration that connects a widget type to the class that needs to be
	 * invoked to update it.
	 */
	public enum WidgetType {
		/**
		 * The ids double as alarm request codes, so they must stay unique across types.
		 */
		MoonPhaseTimes(1, MoonPhaseTimesUpdater.class, MoonPhaseWidget.class),
		ExtendedWidget(2, ExtendedUpdater.class, com.ixrovel.dev.android.moon.widget.ExtendedWidget.class);

		private final int id;
		private final Class<? extends WidgetUpdater> updaterClass;
		private final Class<? extends AppWidgetProvider> providerClass;

		/**
		 * Creates the enumeration value.
		 *
		 * @param id           a unique identifier for the enumeration element
		 * @param updaterClass the class used to update the widget
		 * @param providerClass the class that provides a widget
		 */
		private WidgetType(int id,
						   Class<? extends WidgetUpdater> updaterClass,
						   Class<? extends AppWidgetProvider> providerClass) {
			this.id = id;
			this.updaterClass = updaterClass;
			this.providerClass = providerClass;
		}

		public Class<? extends AppWidgetProvider> getProviderClass() {
			return providerClass;
		}

		public int getId() {
			return id;
		}
	}

	private static final String ACTION_UPDATE_WIDGETS = "UpdateWidgetList";
	private static final String ACTION_SCHEDULE_UPDATE = "ScheduledWidgetUpdate";
	private static final String EXTRA_WIDGET_TYPE = "WidgetType";
}
