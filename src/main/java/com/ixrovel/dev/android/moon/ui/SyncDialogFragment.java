/*
 * Shows a progress dialog during synchronization. While the fragment is resumed, a receiver
 * listens for the synchronization broadcast action and reads a SyncStep from its extras. Each step
 * goes to onSynchronizationStatusChange, which updates the status text, notifies the optional
 * listener and closes the dialog on COMPLETED. Registering the receiver in onResume and
 * unregistering it in onPause keep the two calls paired.
 */
package com.ixrovel.dev.android.moon.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixrovel.dev.android.moon.R;
import com.ixrovel.dev.android.moon.sync.SyncStep;
import com.ixrovel.dev.android.moon.util.LogUtils;
import com.ixrovel.dev.android.moon.util.TintBuilder;

public class SyncDialogFragment extends DialogFragment {
    private static final String TAG = LogUtils.tagFor(SyncDialogFragment.class);

    /**
     * The listener is optional and stays null until setListener is called.
     */
    private StatusListener listener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sync icon is tinted with the primary color before the dialog is built.
        Drawable icon = TintBuilder.of(getContext())
                .withColor(R.color.colorPrimary)
                .withDrawable(R.drawable.ic_cloud_sync_white_24)
                .tint()
                .getDrawable();

        // The view comes from dialog_synchronization, which must contain the tvStatus text view
        // that each status change looks up.
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setIcon(icon)
                .setTitle(R.string.synchronizing)
                .setView(R.layout.dialog_synchronization)
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it, so only a COMPLETED step dismisses it from
        // this class.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Steps broadcast while the fragment is paused are not received.
        IntentFilter filter = new IntentFilter("com.ixrovel.dev.android.moon.synchronization");
        getActivity().registerReceiver(progressReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The same receiver object must be unregistered as was registered; unregistering one that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(progressReceiver);
    }

    /**
     * This receiver is a field, so registration and unregistration act on one instance.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.debug(TAG, "> onReceive(?)");

            Bundle extras = intent.getExtras();
            // The instanceof test also rejects a missing extra, which comes back as null, and
            // values of any other type, so only a SyncStep gets through.
            if (extras != null && extras.getSerializable("com.ixrovel.dev.android.moon.synchronization-progress") instanceof SyncStep) {
                SyncStep phase =(SyncStep) extras.getSerializable("com.ixrovel.dev.android.moon.synchronization-progress");
                SyncDialogFragment.this.onSynchronizationStatusChange(phase);
            }

        }
    };

    private void onSynchronizationStatusChange(SyncStep status) {
        LogUtils.debug(TAG, "> onSynchronizationStatusChange(%s)", status);
        // The text view is looked up on each change, from the dialog's own view.
        TextView statusTextView = (TextView) getDialog().findViewById(R.id.tvStatus);
        // setText receives a string resource id; getStatusText returns 0 for any step not listed.
        statusTextView.setText(getStatusText(status));

        // The listener sees every step, including ERROR and COMPLETED, before any dismissal.
        if(listener != null)
            listener.onStatusChanged(status);

        // Only COMPLETED closes the dialog; after ERROR it stays open, showing the error text.
        if(SyncStep.COMPLETED.equals(status))
            this.dismiss();
    }


    /**
     * Maps each known step to a string resource id, for example OP_REMOTE_EVENT_SYNC to
     * synchronizing_events.
     */
    private int getStatusText(SyncStep phase) {
        switch (phase) {
            case PREPARING:
                return R.string.waiting_for_internet_connection;
            case OP_REMOTE_EVENT_SYNC:
                return R.string.synchronizing_events;
            case OP_REMOTE_EVENT_TYPE_SYNC:
                return R.string.synchronizing_event_types;
            case OP_REMOTE_CONFIGURATION_SYNC:
                return R.string.fetching_meta_data;
            case COMPLETED:
                return R.string.completed;
            case ERROR:
                return R.string.error;
            default:
                return 0;
        }
    }

    /**
     * Set this before steps arrive; earlier steps are not replayed.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Слушатель событий, происходящих во время процесса синхронизации.
     */
    public interface StatusListener {
        /**
         * Called once for each SyncStep received while the dialog is resumed.
         */
        void onStatusChanged(SyncStep status);
    }
}
