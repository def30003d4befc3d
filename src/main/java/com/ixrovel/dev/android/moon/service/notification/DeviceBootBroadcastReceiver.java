/*
 * After a boot-completed broadcast, starts NotificationExecutorIntentService with its LoopStart
 * intent so the daily alarm loop is armed again.
 */
package com.ixrovel.dev.android.moon.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrovel.dev.android.moon.util.LogUtils;

public class DeviceBootBroadcastReceiver extends BroadcastReceiver {

  private static final String logTag = LogUtils.tagFor(DeviceBootBroadcastReceiver.class);

  @Override
  public void onReceive(Context context, Intent intent) {
    LogUtils.debug(logTag, "> onReceive(%s)", intent);

    // Alarms do not survive a reboot, so the loop must be re-armed here; other actions are logged
    // and ignored.
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      context.startService(NotificationExecutorIntentService.createStartIntent(context));
    }
  }
}
