/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into listener calls. startWatch registers a
 * receiver on the given context; the receiver reads the intent's "reason" extra and calls
 * onHomePressed for "homekey" or onHomeLongPressed for "recentapps". The listener must be set
 * before a broadcast arrives. stopWatch unregisters the receiver that the latest startWatch
 * registered, so the two calls go in pairs.
 */
package com.telsano;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the home and recent-apps keys, which the system announces by closing its
 * dialogs with a reason.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context mContext;
	private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver;

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra("reason");
				// Any other reason, or none, is ignored; SharedPartsTest sends "dream" and expects
				// no change.
				if ("homekey".equals(reason)) {
					mListener.onHomePressed();
				} else if ("recentapps".equals(reason)) {
					mListener.onHomeLongPressed();
				}
			}
		};
		mContext.registerReceiver(mReceiver, mFilter);
	}

	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
