/*
 * Shows one support request's question, reply, dates and status, all read from the launching
 * intent's extras, under a toolbar that shows the rupee symbol and Utils.balance. onCreate
 * inflates the layout and calls initAds first. initAds adds a Google banner when Utils.bannerIds
 * is set, registers a screen on/off receiver, starts Utils.setTimer and starts a HomeWatcher that
 * clears Utils.isClickable on home presses. onDestroy undoes the receiver and the watcher. The
 * status extra alone picks between the solved look (green, solve icon) and the pending look
 * (yellow, pending icon).
 */
package com.telsano.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsano.HomeWatcher;
import com.telsano.R;
import com.telsano.ScreenReceiver;
import com.telsano.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;

public class SupportAnswerActivity extends AppCompatActivity {
    /**
     * Kept in a field so that onDestroy unregisters the same instance that initAds registered.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Created in initAds; onDestroy calls stopWatch on it, so initAds must have run before the
     * activity is destroyed.
     */
    private HomeWatcher mHomeWatcher;
    private TextView txtBalance;

    /**
     * Builds the text as the rupee_symbol string, a space, then Utils.balance; txtBalance must
     * already be found, which onCreate does just before calling this.
     */
    private void setActionbarBalance(Context context) {
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(context.getString(R.string.rupee_symbol) + " " + Utils.balance);
    }

    /**
     * Needs the content view already set, since it looks up imageView and adView in the inflated
     * layout; the placeholder image is hidden exactly when Utils.isAdsClickable is true.
     */
    private void initAds() {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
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

        // Any exception while building or loading the banner is printed and swallowed, so the
        // receiver, timer and home watcher below are still set up.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                com.google.android.gms.ads.AdView googleAdView = new com.google.android.gms.ads.AdView(this);

                googleAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                googleAdView.setAdUnitId(Utils.bannerIds.getString(0));

                if (googleAdView.getAdSize() != null || googleAdView.getAdUnitId() != null) {
                    googleAdView.loadAd(adRequest);
                }
                LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
                layout.addView(googleAdView);

                // Utils.isClickedOnFullScreen is true only between the banner opening its overlay
                // and that overlay closing.
                googleAdView.setAdListener(new AdListener() {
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

        // Paired with unregisterReceiver in onDestroy; both screen-on and screen-off broadcasts
        // reach the same ScreenReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        // The timer is seeded with the current wall-clock time in milliseconds.
        Utils.setTimer(SupportAnswerActivity.this, Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(this);

        // Short and long home presses both reset the flag that was set to true just above.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_answer);

        // Must follow setContentView because initAds finds its views in this layout.
        initAds();

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        setActionbarBalance(this);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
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

        ImageView imageView1 = (ImageView) findViewById(R.id.imageView1);
        // Both icons are square, an eighth of Utils.screenWidth on each side; for example, a width
        // of 1080 gives 135 by 135.
        imageView1.getLayoutParams().width = Utils.screenWidth / 8;
        imageView1.getLayoutParams().height = Utils.screenWidth / 8;

        ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.getLayoutParams().width = Utils.screenWidth / 8;
        imageView2.getLayoutParams().height = Utils.screenWidth / 8;

        TextView txtQuestion = (TextView) findViewById(R.id.txtQuestion);
        TextView txtAnswer = (TextView) findViewById(R.id.txtAnswer);
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        TextView txtQuestionDate = (TextView) findViewById(R.id.txtQuestionDate);
        TextView txtAnswerDate = (TextView) findViewById(R.id.txtAnswerDate);

        txtQuestion.setTypeface(Utils.font);
        txtAnswer.setTypeface(Utils.font);
        txtQuestionDate.setTypeface(Utils.font);
        txtAnswerDate.setTypeface(Utils.font);
        txtMessage.setTypeface(Utils.font);

        ImageView imgMessage = (ImageView) findViewById(R.id.imgMessage);
        imgMessage.setVisibility(View.GONE);

        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        // Without extras, every text keeps its layout default and imgMessage stays GONE with no
        // status colour applied.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            txtName.setText(bundle.getString("ticket_no"));
            txtQuestion.setText(bundle.getString("question"));
            txtMessage.setText(bundle.getString("status"));
            txtQuestionDate.setText(bundle.getString("question_date"));

            String strAnswer = bundle.getString("answer");
            // A missing or empty answer is replaced by a fixed waiting message, so the answer area
            // is never blank.
            if (strAnswer == null || strAnswer.equals("")) {
                strAnswer = "We are working hard to solve your issue. Please be patient we will be right there soon";
            }

            txtAnswer.setText(strAnswer);
            txtAnswerDate.setText(bundle.getString("answer_date"));

            // The test lowercases the shown status, so "Solved" and "SOLVED" both match; any other
            // value, including a missing one, counts as pending. It has to run before txtMessage
            // is overwritten below.
            if (txtMessage.getText().toString().toLowerCase().equals("solved")) {
                imgMessage.setImageResource(R.drawable.ic_solve);
                layout.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                txtMessage.setText("Your Query is Solved...!!!");
            } else {
                imgMessage.setImageResource(R.drawable.ic_pending);
                layout.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                txtMessage.setText("Your Query is Pending...!!!");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Reverses initAds: the receiver is unregistered and the home watcher is stopped before
        // the superclass teardown.
        unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }
}
