/*
 * Asks a server for a task for the user named in the launching intent, shapes the screen around
 * that task, and reports back to the caller whether it was done. onCreate reads the extras, fills
 * three banner slots, styles the views and calls getTask, whose Volley response goes to
 * parseTaskResponse. That method stores the task string and, for each task kind, starts a
 * countdown, wires a full-screen ad button or wires a rewarded-video button. Ad and timer
 * callbacks set the isClicked, isVideoWatched and isCompleteTask flags, which onBackPress reads
 * with the task string to choose RESULT_OK or RESULT_CANCELED before finishing.
 * Utils.isFacebookAds picks Facebook or Google classes for banners and interstitials, while
 * rewarded video always uses Google's.
 */
package com.telsano.task;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telsano.APIConstant;
import com.telsano.R;
import com.telsano.Utils;
import com.telsano.progressbar.CircularProgressBarMain;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewTaskActivity extends AppCompatActivity {

    private ImageView imageView1,imageView2,imageView3;
    private LinearLayout layoutTimer;
    private TextView txtName,txtBalance,txtMessage,txtFullScreen,txtTimer;
    /**
     * Countdown length in milliseconds, set from impression_time times 1000 before startTimer
     * runs; for example "30" gives 30000. It is also the divisor in onTick's percentage, so it
     * must be above zero whenever the timer runs.
     */
    private long totalTimeInMil=0;
    /**
     * Starts at impression_time in seconds and drops by one on each tick; the bar itself is driven
     * by the percentage computed in onTick.
     */
    private int progress=0;
    private CircularProgressBarMain progressBar;
    /**
     * Only the timer's onFinish sets this true, and each onTick sets it back to false; onBackPress
     * reads it for the impression task.
     */
    private boolean isCompleteTask=false;
    /**
     * Stays empty until a response carries "task", so a back press before then falls to
     * onBackPress's default branch.
     */
    private String task="";
    /**
     * Static, so its value is shared by every instance of this screen and stays visible to other
     * classes after the screen closes; banner listeners set it on load, open or click.
     */
    public static boolean isClickedOnBanner = false;
    /**
     * Set by a click or open on any banner or on the interstitial, whatever the task; onBackPress
     * turns it into RESULT_OK for the install task.
     */
    private boolean isClicked = false;

    public static boolean isClickedOnInterstitial = false;

    /**
     * Comes from the "type" extra, is sent as a form parameter, and replaces the name text once a
     * task arrives.
     */
    private String type="";
    /**
     * Static, so it keeps the last launched value; when the extras lack "type", the read below is
     * skipped and the previous name is sent and shown again.
     */
    public static String name = "";
    /**
     * Set true only in onRewarded; the close and failure callbacks reset it.
     */
    private boolean isVideoWatched = false;
    /**
     * Blocks a second video load while one is pending; onRewarded and the close callback clear it.
     */
    private boolean isClickedOnVideo = false;
    /**
     * Records "1" or "0" when the rewarded video closes, depending on whether a reward arrived
     * first.
     */
    private String video_status="";
    /**
     * Kept so onDestroy can cancel the countdown.
     */
    private CountDownTimer countDownTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_task);

         Bundle bundle=getIntent().getExtras();
         // Both extras are read only when "type" is present; otherwise type stays empty and name
         // keeps its earlier static value.
         if(bundle!=null && bundle.containsKey("type")){
             type=bundle.getString("type");
             name=bundle.getString("name");
         }

         imageView1 = findViewById(R.id.imageView1);
         LinearLayout adView1 =  findViewById(R.id.adView1);
         // Banners are requested before the task is known, so all three load for every task kind,
         // including "complete".
         showBanner1(adView1);

         imageView2 = findViewById(R.id.imageView2);
         LinearLayout adView2 =  findViewById(R.id.adView2);
         showBanner2(adView2);

         imageView3 = findViewById(R.id.imageView3);
         LinearLayout adView3 =  findViewById(R.id.adView3);
         showBanner3(adView3);


         layoutTimer=findViewById(R.id.layoutTimer);
        progressBar=findViewById(R.id.progressBar);
        // Makes the progress bar a square one third of the screen width; a width of 1080 gives 360
        // by 360. Utils.screenWidth must already be set.
        progressBar.getLayoutParams().width=Utils.screenWidth/3;
        progressBar.getLayoutParams().height=Utils.screenWidth/3;
        // A maximum of 100 matches the percentage computed in onTick.
        progressBar.setMax(100);

        txtFullScreen=findViewById(R.id.txtFullScreen);
        txtFullScreen.setTypeface(Utils.font, Typeface.BOLD);

        txtMessage=findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);

        txtTimer=findViewById(R.id.txtTimer);
        txtTimer.setTypeface(Utils.font, Typeface.NORMAL);
        txtTimer.setText("");

        txtBalance=findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // Shows the cached balance until a response with "balance" replaces it.
        txtBalance.setText(Utils.balance);
        txtName=findViewById(R.id.txtName);

        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText(name);



        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // A tap on the toolbar and a tap on its navigation icon both go to onBackPress, like the
        // system back key, so every exit sets the same result.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPress();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPress();
            }
        });

        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Started last because parseTaskResponse writes to the views bound above.
        getTask(APIConstant.API_TASK);
    }

    /**
     * Counts totalTimeInMil down in one-second ticks. When it ends, the result is RESULT_OK
     * without any user action. totalTimeInMil must be set before this runs. onDestroy cancels it.
     */
    private void startTimer(){
        countDownTimer = new CountDownTimer(totalTimeInMil, 1000) {

            public void onTick(long millisUntilFinished) {

                // Shows only the seconds part in two digits, so 75000 ms left displays "15" and
                // times over a minute wrap.
                String hms = String.format("%02d", (int) ((millisUntilFinished/1000) % 60));
                txtTimer.setText(hms);

                progress=progress-1;
                isCompleteTask=false;
                // Elapsed share of the countdown in percent, computed in long before the cast:
                // with 30000 total and 21000 left, 21000*100/30000 is 70, giving 30.
                int progressPer = (int) (100-(millisUntilFinished*100/totalTimeInMil));
                progressBar.setProgress(progressPer);

                // The first tick can report the full time still left, which gives 0.
                if(progressPer<=0){
                    progressBar.setProgress(0);
                }

            }

            public void onFinish() {
                // Clears the bar before the screen closes.
                progressBar.setProgress(0);
                isCompleteTask=true;
                // Builds the same result that onBackPress gives for a completed impression.
                Intent i=new Intent();
                i.putExtra("task",task);
                setResult(RESULT_OK, i);
                finish();
            }
        }.start();
    }

    /**
     * Any exception while parsing, including a missing key or a number that won't parse, lands in
     * the catch below, possibly after some views were already changed.
     */
    private void parseTaskResponse(final String jsonResp){
        try{
            final JSONObject jsonObject = new JSONObject(jsonResp);

            // "balance" is optional; when it is absent, the cached value is kept.
            Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;
            txtBalance.setText(Utils.balance);

            // "message" is required; without it a JSONException skips everything below, task stays
            // empty, and the error dialog is shown.
            txtMessage.setText(jsonObject.getString("message"));

            // Without "task", only the balance and message change, and a back press finishes with
            // no result set.
            if(jsonObject.has("task")){
                // Stored before the branches, so onBackPress sees even a value none of them
                // matches, which falls to its default branch.
                task=jsonObject.getString("task");
                txtName.setText(type);
                if(jsonObject.getString("task").equals("impression")){
                    imageView1.setVisibility(View.VISIBLE);
                    // Taps on the images do nothing for this task; only the countdown completes
                    // it.
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    txtFullScreen.setVisibility(View.GONE);
                    layoutTimer.setVisibility(View.VISIBLE);
                    // impression_time is read as a string and parsed, so "30" gives 30000 ms; a
                    // non-numeric value throws NumberFormatException, which the catch below
                    // handles after the images have been shown.
                    totalTimeInMil=Long.parseLong(jsonObject.getString("impression_time"))*1000;
                    progress=Integer.parseInt(jsonObject.getString("impression_time"));
                    // Runs after totalTimeInMil is set, as startTimer requires.
                    startTimer();
                }else if(jsonObject.getString("task").equals("install")){
                    layoutTimer.setVisibility(View.GONE);

                    // "clickOn" is required for install. "full" shows a button that opens an
                    // interstitial; "banner" hides it, so only a banner click can set isClicked;
                    // any other value leaves the button as the layout has it.
                    if(jsonObject.getString("clickOn").equals("full")){
                        txtFullScreen.setVisibility(View.VISIBLE);
                        imageView1.setVisibility(View.VISIBLE);
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                        imageView3.setVisibility(View.VISIBLE);
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });

                        // Each tap calls showInterstitial, which builds and loads a new ad every
                        // time.
                        txtFullScreen.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showInterstitial();
                            }
                        });

                    }else if(jsonObject.getString("clickOn").equals("banner")){
                        txtFullScreen.setVisibility(View.GONE);
                    }

                }else if(jsonObject.getString("task").equals("video")){
                    layoutTimer.setVisibility(View.GONE);
                    txtFullScreen.setVisibility(View.VISIBLE);
                    // Reuses the full-screen button as the video trigger with new text.
                    txtFullScreen.setText("Watch Video");
                    txtFullScreen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // While a load is pending, further taps only show a toast instead of
                            // starting another load.
                            if(isClickedOnVideo){
                                Toast.makeText(ViewTaskActivity.this, "Please wait, video will load soon", Toast.LENGTH_SHORT).show();
                            }else{
                                isClickedOnVideo = true;
                                showVideoAds();
                                Toast.makeText(ViewTaskActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                     imageView1.setVisibility(View.VISIBLE);
                     imageView1.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                         }
                     });
                     imageView2.setVisibility(View.VISIBLE);
                     imageView2.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                         }
                     });

                     imageView3.setVisibility(View.VISIBLE);
                     imageView3.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                         }
                     });

                }else if(jsonObject.getString("task").equals("complete")){

                    // For a finished task each image shows the server message in a dialog;
                    // jsonObject is final so these listeners can read it.
                    imageView1.setVisibility(View.VISIBLE);
                    imageView1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // The lookup succeeded at the top of the method, so reading
                                // "message" again here is not expected to reach the catch.
                                Utils.showErrorDialog(ViewTaskActivity.this,"Complete",jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    imageView2.setVisibility(View.VISIBLE);
                    imageView2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Utils.showErrorDialog(ViewTaskActivity.this,"Complete",jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    imageView3.setVisibility(View.VISIBLE);
                    imageView3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Utils.showErrorDialog(ViewTaskActivity.this,"Complete",jsonObject.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // No timer or button is needed once the task is complete.
                    txtFullScreen.setVisibility(View.GONE);
                    layoutTimer.setVisibility(View.GONE);
                }


            }

        }catch (Exception e){
            e.printStackTrace();
            // Every parsing failure shows the generic internet error dialog.
            Utils.showErrorDialog(ViewTaskActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Shows a translucent full-screen progress dialog, then posts the form. On success the dialog
     * is dismissed and the body is parsed; on a Volley error it is dismissed and an error dialog
     * is shown instead.
     */
    private void getTask(String url){

        final Dialog progressDialog = new Dialog(ViewTaskActivity.this,android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // If Utils.isDialogCancelable allows it, the user can close the dialog early, and a later
        // response is still parsed.
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if(progressDialog.getWindow()!=null){
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        progressDialog.show();
        // Looked up after show, from the content view set above.
        TextView txtPleaseWait=progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                parseTaskResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Utils.showErrorDialog(ViewTaskActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The form sends user_id, type and name; name is the static field, so it carries
                // the last launched value.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                params.put("type", type);
                params.put("name", name);

                return params;
            }

            @Override
            public String getBodyContentType()
            {
                // Tells the server the body is URL-encoded form data, matching the parameters
                // Volley builds from getParams.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };


        //Add the request to the RequestQueue.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The retry policy above passes 0 as the initial timeout in milliseconds, with Volley's
        // default retry count and backoff multiplier. A new queue is made for each call and handed
        // to Utils.stopWhenFinished before the request is added.
        RequestQueue queue = Volley.newRequestQueue(ViewTaskActivity.this);
        Utils.stopWhenFinished(queue);
        queue.add(strReq);
    }


    @Override
    public void onBackPressed() {
       // The system back key uses the same result logic as the toolbar.
       onBackPress();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks touching views and keeps onFinish from setting a result
        // and finishing after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Maps the flag that completes each task to RESULT_OK: isCompleteTask for impression,
     * isClicked for install, isVideoWatched for video. Otherwise the result is RESULT_CANCELED.
     * Any other task value, including "complete" and the empty string, falls to default and the
     * screen finishes with no result set, so the caller gets RESULT_CANCELED.
     */
    private void onBackPress(){

        // task is never null here, since it starts empty and is only assigned from getString.
        switch (task) {

            case "impression":
                if (isCompleteTask) {
                    Intent i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
                break;

            case "install":

                // isClicked is set by a click on any of the three banners as well as on the
                // interstitial, so any ad click counts for install.
                if(isClicked) {
                    Intent i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
                break;

            case "video":

                // Only onRewarded sets this, so closing the video early gives RESULT_CANCELED.
                if(isVideoWatched) {
                    Intent i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    Intent i = new Intent();
                    i.putExtra("task", task);
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
                break;

            default:
                finish();
                break;
        }
    }




    // Show Full Screen Ads
    private void showInterstitial() {

        // Any exception, such as an empty id list, is printed and no ad is shown, leaving the
        // screen as it was.
        try {

            if (Utils.isFacebookAds) {
                // Uses the first id in Utils.fullScreenIdsFacebook.
                final InterstitialAd interstitialAd = new InterstitialAd(ViewTaskActivity.this, Utils.fullScreenIdsFacebook.get(0).toString());

                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // Closing the ad finishes the screen through onBackPress; for install, the
                        // result is RESULT_OK only if onAdClicked ran first.
                        onBackPressed();
                        isClickedOnInterstitial = false;
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        isClickedOnInterstitial = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                         // The ad is shown as soon as it loads, with no further tap.
                         isClickedOnInterstitial = true;
                        interstitialAd.show();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        isClickedOnInterstitial = true;
                        // A click on the Facebook interstitial is what sets isClicked in this
                        // branch.
                        isClicked = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                interstitialAd.loadAd();
            } else {

                AdRequest adRequest = new AdRequest.Builder().build();


                // Google branch: the listener is attached before the unit id is set and the ad is
                // loaded.
                final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(ViewTaskActivity.this);

                interstitial.setAdListener(new AdListener(){

                    @Override
                    public void onAdLoaded() {
                        // Checked again before show, as the Google interstitial requires a loaded
                        // ad.
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        // onAdOpened runs when the ad covers the screen, so in this branch showing
                        // the interstitial is enough to set isClicked, while the Facebook branch
                        // waits for a click.
                        isClickedOnInterstitial = true;
                        isClicked = true;
                        super.onAdOpened();
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing the ad finishes the screen, as in the Facebook branch.
                        onBackPressed();
                        isClickedOnInterstitial = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        isClickedOnInterstitial = false;
                        super.onAdFailedToLoad(errorCode);
                    }
                });

                // Uses the first Google full-screen id; an empty id skips loading, so no callback
                // fires and the tap has no visible effect.
                interstitial.setAdUnitId(Utils.fullScreenIds.getString(0));
                if (!interstitial.getAdUnitId().equals("")) {

                    interstitial.loadAd(adRequest);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //*********************************** Show Banner Ads *****************************************//

    private void showBanner1(LinearLayout adViewLayout) {

        // Builds a banner from index 0 of the Facebook or Google banner ids and adds it to the
        // given slot; any exception, such as a short id list, is printed and leaves the slot
        // empty.
        try {

            if (Utils.isFacebookAds) {
                // Facebook banner using the first id, at the 50-dp height size.
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(ViewTaskActivity.this, Utils.bannerIdsFacebook.get(0).toString(), AdSize.BANNER_HEIGHT_50);
                adViewLayout.addView(adView);
                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A Facebook load error clears Utils.isClickedOnFullScreen, leaving
                        // isClickedOnBanner as it was.
                        Utils.isClickedOnFullScreen = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Loading alone sets isClickedOnBanner, so the flag can be true without
                        // any click.
                        isClickedOnBanner = true;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        isClickedOnBanner = true;
                        // A click sets isClicked, which gives RESULT_OK when the task is install.
                        isClicked = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            } else {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isClickedOnBanner = true;
                    }

                    @Override
                    public void onAdClosed() {
                        // Runs when the user returns from the overlay the banner opened, and
                        // finishes the screen through onBackPress.
                        onBackPressed();
                        isClickedOnBanner = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        isClickedOnBanner = false;
                    }

                    @Override
                    public void onAdOpened() {
                        // For a banner this runs after a tap opens the ad, so it sets isClicked as
                        // a click does.
                        isClickedOnBanner = true;
                        isClicked = true;
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Leaving the app through the banner sets only isClickedOnBanner.
                        isClickedOnBanner = true;
                    }
                };


                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(ViewTaskActivity.this);
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);


                // The view gets the first Google banner id before it is added; an empty id skips
                // loading, and the listener is attached after loadAd is called.
                adView.setAdUnitId(Utils.bannerIds.getString(0));
                adViewLayout.addView(adView);
                if (!adView.getAdUnitId().equals("")) {
                    adView.loadAd(adRequest);
                }
                adView.setAdListener(adListener);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //*********************************** Show Banner Ads *****************************************//

    private void showBanner2(LinearLayout adViewLayout) {

        // Same as showBanner1 but using index 1 of each banner id list.
        try {

            if (Utils.isFacebookAds) {
                // Facebook banner using the second id.
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(ViewTaskActivity.this, Utils.bannerIdsFacebook.get(1).toString(), AdSize.BANNER_HEIGHT_50);
                adViewLayout.addView(adView);
                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // As in the first banner, an error clears Utils.isClickedOnFullScreen.
                        Utils.isClickedOnFullScreen = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        isClickedOnBanner = true;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        isClickedOnBanner = true;
                        // A click on this banner also counts for the install task.
                        isClicked = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            } else {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isClickedOnBanner = true;
                    }

                    @Override
                    public void onAdClosed() {
                        // Returning from this banner's overlay finishes the screen.
                        onBackPressed();
                        isClickedOnBanner = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        isClickedOnBanner = false;
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the ad counts as a click here too.
                        isClickedOnBanner = true;
                        isClicked = true;
                    }

                    @Override
                    public void onAdLeftApplication() {
                        isClickedOnBanner = true;
                    }
                };


                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(ViewTaskActivity.this);
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);


                // Second Google banner id; an empty id leaves the slot without a loaded ad.
                adView.setAdUnitId(Utils.bannerIds.getString(1));
                adViewLayout.addView(adView);
                if (!adView.getAdUnitId().equals("")) {
                    adView.loadAd(adRequest);
                }
                adView.setAdListener(adListener);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //*********************************** Show Banner Ads *****************************************//

    private void showBanner3(LinearLayout adViewLayout) {

        // Same as showBanner1 but using index 2 of each banner id list.
        try {

            if (Utils.isFacebookAds) {
                // Facebook banner using the third id.
                com.facebook.ads.AdView adView = new com.facebook.ads.AdView(ViewTaskActivity.this, Utils.bannerIdsFacebook.get(2).toString(), AdSize.BANNER_HEIGHT_50);
                adViewLayout.addView(adView);
                adView.setAdListener(new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // As in the other banners, an error clears Utils.isClickedOnFullScreen.
                        Utils.isClickedOnFullScreen = false;
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        isClickedOnBanner = true;
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        isClickedOnBanner = true;
                        // A click on the third banner also sets isClicked.
                        isClicked = true;
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                adView.loadAd();
            } else {

                AdRequest adRequest = new AdRequest.Builder().build();
                AdListener adListener = new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isClickedOnBanner = true;
                    }

                    @Override
                    public void onAdClosed() {
                        // Returning from this banner's overlay finishes the screen.
                        onBackPressed();
                        isClickedOnBanner = false;
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        isClickedOnBanner = false;
                    }

                    @Override
                    public void onAdOpened() {
                        // Opening the ad counts as a click, as in the other banners.
                        isClickedOnBanner = true;
                        isClicked = true;
                    }

                    @Override
                    public void onAdLeftApplication() {
                        isClickedOnBanner = true;
                    }
                };


                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(ViewTaskActivity.this);
                adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);


                // Third Google banner id; listener attached after loadAd, as in the other slots.
                adView.setAdUnitId(Utils.bannerIds.getString(2));
                adViewLayout.addView(adView);
                if (!adView.getAdUnitId().equals("")) {
                    adView.loadAd(adRequest);
                }
                adView.setAdListener(adListener);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void showVideoAds(){
        try{

           // MobileAds supplies the rewarded-video instance for this context; loadAd is called
           // before the listener is set below, so the load callbacks must arrive after this method
           // returns.
           final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(ViewTaskActivity.this);
            // Uses the first id in Utils.videoIds; a JSONException from this lookup skips loading
            // and the listener.
            rewardedVideoAd.loadAd(Utils.videoIds.getString(0), new AdRequest.Builder().build());

            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if(rewardedVideoAd.isLoaded()){
                        // Shown at once when loaded, with no further tap.
                        rewardedVideoAd.show();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                   // onRewarded usually arrives first and has already finished the screen with
                   // RESULT_OK. The later onBackPress reports that again, then the flag is reset.
                   if(isVideoWatched){
                       // Records that the video was rewarded before closing.
                       video_status = "1";
                       onBackPress();
                       isVideoWatched = false;
                   } else {
                       video_status = "0";
                       onBackPress();
                   }
                    isClickedOnVideo = false;
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    // The flag is set before onBackPress so the video branch there picks
                    // RESULT_OK.
                    isVideoWatched = true;
                    isClickedOnVideo = false;
                    onBackPress();
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    // A failed load reports RESULT_CANCELED for the video task and finishes the
                    // screen.
                    isVideoWatched = false;
                    onBackPress();
                }
            });
        }catch (JSONException e){
            // Reached only when the id lookup fails; isClickedOnVideo stays true, so later taps
            // only show the waiting toast.
            e.printStackTrace();
        }
    }

}
