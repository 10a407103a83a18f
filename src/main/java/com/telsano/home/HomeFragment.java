/*
 * Shows four level buttons, each of which opens ViewTaskActivity for one level, and a banner ad.
 * onCreateView runs initAds first. initAds places a Facebook or Google banner depending on
 * Utils.isFacebookAds, registers a screen on/off receiver, starts the Utils timer and starts a
 * HomeWatcher whose callbacks clear Utils.isClickable. onDestroyView releases the receiver and
 * watcher, so it relies on initAds having set both up. The back key only resets
 * MainActivity.selectedItem and lets the event pass on.
 */
package com.telsano.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telsano.HomeWatcher;
import com.telsano.R;
import com.telsano.ScreenReceiver;
import com.telsano.Utils;
import com.telsano.menu.MainActivity;
import com.telsano.task.ViewTaskActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;

import org.json.JSONException;

public class HomeFragment extends Fragment {
    /**
     * One instance per fragment, so initAds and onDestroyView register and unregister the same
     * object.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Set and started in initAds, and stopped in onDestroyView.
     */
    private HomeWatcher mHomeWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Runs before the buttons are wired, and it sets the shared Utils.isClickable flag to true
        // for this screen.
        initAds(rootView);
        //easy button
        Button btnEasy = (Button) rootView.findViewById(R.id.btnEasy);
        btnEasy.setTypeface(Utils.font, Typeface.BOLD);
        btnEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first argument becomes the "type" extra. The pressed button is passed so its
                // visible label becomes the "name" extra.
                openTask("Easy", (Button) v);
            }
        });
        //medium button
        Button btnMedium = (Button) rootView.findViewById(R.id.btnMedium);
        btnMedium.setTypeface(Utils.font, Typeface.BOLD);
        btnMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTask("Medium", (Button) v);
            }
        });
        //hard  button
        Button btnHard = (Button) rootView.findViewById(R.id.btnHard);
        btnHard.setTypeface(Utils.font, Typeface.BOLD);
        btnHard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTask("Hard", (Button) v);
            }
        });
        //advance button
        Button btnAdvance = (Button) rootView.findViewById(R.id.btnAdvance);
        btnAdvance.setTypeface(Utils.font, Typeface.BOLD);
        btnAdvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTask("Advance", (Button) v);
            }
        });

        // Focus on the root view lets it receive the back key through the listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release counts, and returning false lets the back press go on to
                // normal handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerReceiver and startWatch in initAds, so both fields must have been set
        // there before the view is destroyed.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    private void initAds(View rootView) {
        try {
            //ads
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
            // INVISIBLE hides the image but keeps its layout space.
            if (Utils.isAdsClickable) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            //banner ads
            if (Utils.isFacebookAds) {
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(getActivity(), Utils.bannerIdsFacebook.get(0).toString(), AdSize.BANNER_HEIGHT_50);

                // Find the Ad Container
                LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);

                // Add the ad view to the layout
                adContainer.addView(adView);

                // A banner click sets the shared Utils.isClickedOnFullScreen flag and a load error
                // clears it.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Utils.isClickedOnFullScreen = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        Utils.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            } else {
                // Exceptions in the Google branch, such as reading the first entry of
                // Utils.bannerIds, are caught here, so the setup after this branch still runs.
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    com.google.android.gms.ads.AdView adsView = new com.google.android.gms.ads.AdView(getActivity());
                    adsView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adsView.setAdUnitId(Utils.bannerIds.getString(0));
                    if (adsView.getAdSize() != null || adsView.getAdUnitId() != null) {
                        adsView.loadAd(adRequest);
                    }
                    // Find the Ad Container
                    LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);

                    // Add the ad view to the layout
                    adContainer.addView(adsView);

                    // The shared flag is true while the ad's full-screen content is open and false
                    // once it closes.
                    adsView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Utils.isClickedOnFullScreen = true;
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Utils.isClickedOnFullScreen = false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //screen listener
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Screen on and screen off broadcasts reach mReceiver until onDestroyView unregisters
            // it.
            getActivity().registerReceiver(mReceiver, filter);

            // Restarts the Utils timer from the current time in milliseconds whenever this view is
            // created.
            Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());

            // Set true here and cleared by a normal or a long home press, so creating this view
            // again re-enables it.
            Utils.isClickable = true;
            mHomeWatcher = new HomeWatcher(getActivity());
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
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

    /**
     * Opens the task screen for a level, named by the button's text.
     */
    private void openTask(String type, Button button) {
        // ViewTaskActivity receives the level key and the button's label text as extras.
        Intent intent = new Intent(getActivity(), ViewTaskActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", button.getText().toString());
        startActivity(intent);
    }

    private void onBackPressed() {
        // Resets the static selection index held in MainActivity to 0.
        MainActivity.selectedItem = 0;
    }
}
