package com.telsano;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsano.HomeWatcher.OnHomePressedListener;
import com.telsano.menu.MainActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;

import org.json.JSONException;

public class AboutFragment extends Fragment {

	/**
	 * One receiver instance per fragment; it is registered on the activity in initAds and
	 * unregistered from the same activity in onDestroyView.
	 */
	private BroadcastReceiver mReceiver = new ScreenReceiver();
	/**
	 * A new watcher is created on every initAds call, and onDestroyView stops the current one.
	 */
	private HomeWatcher mHomeWatcher;

	private void initAds(View view) {
		try {
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
			// The placeholder image is hidden while ads are clickable and shown otherwise; its
			// click listener is empty, so it takes taps without doing anything.
			if (Utils.isAdsClickable) {
				imageView.setVisibility(View.INVISIBLE);
			} else {
				imageView.setVisibility(View.VISIBLE);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			//FacebookAds
			if (Utils.isFacebookAds) {
				AdView adView = new AdView(getActivity(),
						Utils.bannerIdsFacebook.get(0).toString(),
						AdSize.BANNER_HEIGHT_50);
				LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
				adContainer.addView(adView);
				adView.setAdListener(new AdListener() {

					@Override
					public void onError(Ad ad, AdError adError) {
						// A failed load clears the click flag, so an error does not leave a click
						// credit pending.
						Utils.isClickedOnFullScreen = false;
					}

					@Override
					public void onAdLoaded(Ad ad) {
					}

					@Override
					public void onAdClicked(Ad ad) {
						// A click sets the shared flag, and the next package broadcast turns it
						// into a credit request and clears it.
						Utils.isClickedOnFullScreen = true;
					}

					@Override
					public void onLoggingImpression(Ad ad) {
					}
				});
				adView.loadAd();
			} else {
				//AdmobAds
				try {
					AdRequest adRequest = new AdRequest.Builder().build();
					com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getActivity());
					adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
					adView.setAdUnitId(Utils.bannerIds.getString(0));
					if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
						adView.loadAd(adRequest);
					}
					LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adView);
					adContainer.addView(adView);
					adView.setAdListener(new com.google.android.gms.ads.AdListener() {
						// On this path the flag is true from opening the ad until closing it, so a
						// package event has to arrive in that window to be credited.
						public void onAdOpened() {
							super.onAdOpened();
							Utils.isClickedOnFullScreen = true;
						}

						public void onAdClosed() {
							super.onAdClosed();
							Utils.isClickedOnFullScreen = false;
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Register broadcast receivers for screen on/off state
			final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// The screen on/off receiver is registered on the activity, so onDestroyView must
			// unregister it from that same activity.
			getActivity().registerReceiver(mReceiver, filter);

			// Handle the press of the home buttons
			Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
			Utils.isClickable = true;
			mHomeWatcher = new HomeWatcher(getActivity());
			mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
				@Override
				public void onHomePressed() {
					Utils.isClickable = false;
				}

				@Override
				public void onHomeLongPressed() {
					Utils.isClickable = false;
				}
			});
			mHomeWatcher.startWatch();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container, false);
		initAds(view);

		TextView txtName = (TextView) view.findViewById(R.id.txtName);
		txtName.setTypeface(Utils.font, Typeface.BOLD);
		txtName.setText(getString(R.string.app_name));

		TextView txtWebsite = (TextView) view.findViewById(R.id.txtWebsite);
		txtWebsite.setTypeface(Utils.font, Typeface.NORMAL);
		txtWebsite.setVisibility(View.GONE);

		TextView txtVersion = (TextView) view.findViewById(R.id.txtVersion);
		txtVersion.setTypeface(Utils.font, Typeface.NORMAL);
		try {
			PackageManager manager = getActivity().getPackageManager();
			// Reads versionName from the installed package; if the lookup fails, the fixed text
			// "Version 1.0.0" is shown instead.
			PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			txtVersion.setText("Version " + info.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			txtVersion.setText("Version 1.0.0");
		}

		TextView txtCompanyName = (TextView) view.findViewById(R.id.txtCompanyName);
		txtCompanyName.setTypeface(Utils.font, Typeface.NORMAL);
		txtCompanyName.setText("\u00a92016-2017 " + getString(R.string.app_name));

		TextView txtRights = (TextView) view.findViewById(R.id.txtRights);
		txtRights.setTypeface(Utils.font, Typeface.NORMAL);
		txtRights.setText("All Rights Reserved.");

		ImageView imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		// The logo is a square a quarter of the screen height on each side; for example, a height
		// of 1920 px gives a 480 × 480 image.
		imageView1.getLayoutParams().height = Utils.screenHeight / 4;
		imageView1.getLayoutParams().width = Utils.screenHeight / 4;

		// The root view takes focus so its key listener receives key events. The listener acts on
		// key-up of BACK only and returns false, so the activity still handles the back press
		// itself.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						onBackPressed();
					}
				}

				return false;
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registrations from initAds in the same pairing: the receiver comes off the
		// activity and the home watcher stops.
		getActivity().unregisterReceiver(mReceiver);
		mHomeWatcher.stopWatch();
	}

	/**
	 * Only resets the menu selection index; the navigation itself is left to the activity, because
	 * the key listener does not consume the event.
	 */
	private void onBackPressed() {
		MainActivity.selectedItem = 0;
	}
}
