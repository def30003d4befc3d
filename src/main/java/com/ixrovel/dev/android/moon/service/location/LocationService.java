/*
 * Runs location refresh work on the IntentService worker thread. An intent carrying an extra keyed
 * by refreshAction runs a ClearableTaskChain holding one LocationTask against this service, and
 * any other intent is only logged.
 */
package com.ixrovel.dev.android.moon.service.location;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;

import com.ixrovel.dev.android.moon.service.startup.ClearableTaskChain;
import com.ixrovel.dev.android.moon.service.startup.task.LocationTask;
import com.ixrovel.dev.android.moon.util.LogUtils;

public class LocationService extends IntentService {

  private static final String logTag = LogUtils.tagFor(LocationService.class);
  /**
   * The package name plus ".refresh", used as an extra key and not as the intent action.
   */
  public static final String refreshAction = LocationService.class.getPackage().getName() + ".refresh";

  public LocationService() {
    super("LocationService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    LogUtils.debug(logTag, intent);

    // Only the presence of the key matters; its value is never read.
    if (intent.hasExtra(refreshAction)) {
      new ClearableTaskChain()
          .addTask(new LocationTask())
          .runTasks(this);
    }
  }

  @Override
  public ComponentName startService(Intent service) {
    return super.startService(service);
  }
}
