/*
 * Shows a referral screen in one of two modes chosen by the "type" intent extra. The "Invite" mode
 * shows the user's own code from Utils.myPin read-only, with copy-to-clipboard and share actions;
 * any other type shows an editable code field with a Verify button. onCreate inflates the layout
 * and calls initAds first. initAds adds a banner, registers a screen on/off receiver and starts a
 * HomeWatcher, and onDestroy must release both. The screen also writes shared flags in Utils
 * (isClickable, isClickedOnFullScreen) that other parts of the app read.
 */
package com.telsano.refferal;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telsano.HomeWatcher;
import com.telsano.R;
import com.telsano.ScreenReceiver;
import com.telsano.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;

public class ReferralActivity extends AppCompatActivity {

    private RelativeLayout relativeLayoutVerify;
    /**
     * Created with the activity so that the same instance is registered in initAds and
     * unregistered in onDestroy; unregisterReceiver only matches the exact object that was
     * registered.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Assigned only in initAds, which onCreate calls before anything else, so onDestroy can call
     * stopWatch on it.
     */
    private HomeWatcher mHomeWatcher;

    /**
     * Sets up the ad overlay image, an optional Google Mobile Ads banner, the screen-state
     * receiver, the Utils timer and home-key tracking, in that order.
     */
    private void initAds() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // INVISIBLE rather than GONE, so the overlay keeps its layout space in both states.
        if (Utils.isAdsClickable)
            imageView.setVisibility(View.INVISIBLE);
        else
            imageView.setVisibility(View.VISIBLE);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // With no banner ids the banner is skipped. Any failure inside the try, such as reading id
        // 0 from an empty list, is printed and leaves the screen without a banner, but the setup
        // below it still runs.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.adView);
                // The banner joins the container after loadAd has been called; the load runs
                // asynchronously, so the order does not delay the view.
                linearLayout.addView(adView);

                // Keeps the shared Utils.isClickedOnFullScreen flag true while the ad's
                // full-screen content is open and clears it when that content closes.
                adView.setAdListener(new AdListener() {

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

        // Screen on/off broadcasts are only delivered to receivers registered at runtime, so this
        // registration cannot be moved to the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        Utils.setTimer(ReferralActivity.this, Calendar.getInstance().getTimeInMillis());
        // Stays true while this screen is in front; either kind of home press below sets it back
        // to false.
        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(this);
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
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        initAds();

        // Defaults used when the activity starts without a "name" extra; type then stays "Verify",
        // which selects the verify mode.
        String name = "Verify and Earn";
        String type = "Verify";

        Bundle bun = getIntent().getExtras();
        // Only "name" is checked. If the extras carry "name" but not "type", type becomes null and
        // the mode check below throws.
        if (bun != null && bun.containsKey("name")) {
            name = bun.getString("name");
            type = bun.getString("type");
        }

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText(name);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap anywhere on the toolbar closes the screen, just like the navigation icon.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView txtNote = (TextView) findViewById(R.id.txtNote);
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        final EditText etCode = (EditText) findViewById(R.id.etCode);
        // Sized from the cached screen size with integer division; for example, a 1080x1920 screen
        // gives 540 by 147 pixels (1920 / 13 = 147.7, truncated).
        etCode.getLayoutParams().width = Utils.screenWidth / 2;
        etCode.getLayoutParams().height = Utils.screenHeight / 13;

        TextView txtVerify = (TextView) findViewById(R.id.txtVerify);
        txtVerify.getLayoutParams().width = Utils.screenWidth / 2;
        txtVerify.getLayoutParams().height = Utils.screenHeight / 13;

        // The match is exact and case-sensitive; any other value, including "invite", gets the
        // verify mode.
        if (type.equals("Invite")) {
            txtNote.setText("Refer your friends and get 300 credits when they reach 500 credits also you get 5% when they redeem gift card");
            txtMessage.setText("Tap here to copy");
            txtMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", Utils.myPin);
                    assert clipboard != null;
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(ReferralActivity.this, "Code Copied", Toast.LENGTH_SHORT).show();
                }
            });
            // Disabled so that the shown code matches what the copy and share actions send.
            etCode.setText(Utils.myPin);
            etCode.setEnabled(false);
            txtVerify.setText("Invite Friends");
            txtVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Plain-text share sent through a system chooser. The text embeds the app
                    // name, the user's pin and a store link built from this package name.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Via");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "Download the " + getString(R.string.app_name) + " And Enter the " + Utils.myPin + " tp get 300 Credits. Download from Below link\n\n https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });
        } else {
            txtNote.setText("Enter your friend code and earn 300 credits");
            txtMessage.setText("Enter here parent code");
            txtVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an exactly empty field is handled here; a field holding only spaces
                    // counts as entered.
                    if (etCode.getText().toString().equals("")) {
                        Utils.showErrorDialog(ReferralActivity.this, getString(R.string.app_name), "Enter code");
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in initAds before the activity is torn down.
        unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }
}
