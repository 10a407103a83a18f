/*
 * Shows the user's wallet: it sizes the badge images from Utils.screenWidth, starts a banner ad,
 * then POSTs the user id to the wallet API and fills the text fields, round text badges and pie
 * chart from the JSON reply. onCreateView runs initAds, which also registers a screen on/off
 * receiver and starts a HomeWatcher, and onDestroyView unregisters and stops both, so those two
 * methods must stay paired. The fragment shares state with the rest of the app through static
 * fields on Utils and MainActivity, such as the balance, the click flags and the selected menu
 * item. The first view creation and each pull to refresh both reload through getWallet, which
 * hands the reply to parseJSONResponse.
 */
package com.telsano.wallet;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telsano.HomeWatcher;
import com.telsano.R;
import com.telsano.ScreenReceiver;
import com.telsano.Utils;
import com.telsano.menu.MainActivity;
import com.telsano.utils.TextDrawable;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment {
    /**
     * Receives five of the credit values after a successful load and is sized to a third of the
     * screen width in onCreateView.
     */
    private PieChartView chartView;
    /**
     * Value fields filled by parseJSONResponse from the matching keys of the reply; each one is
     * set only when its key is present.
     */
    private TextView txtRefPoints;
    private TextView txtPendingPoints;
    private TextView txtBankPoints;
    private TextView txtAppPoints;
    private TextView txtWelcomePoints;
    private TextView txtYourPoints;
    private TextView txtFriendsPoints;
    /**
     * Badge images that show the same values as round or rounded-rect text drawables.
     */
    private ImageView imageViewWelcome;
    private ImageView imageViewYour;
    private ImageView imageViewRef;
    private ImageView imageViewFriend;
    private ImageView imageViewApp;
    private ImageView imageViewPending;
    private ImageView imageViewBank;

    /**
     * Created along with the fragment, but registered only in initAds and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Assigned in initAds; onDestroyView calls stopWatch on it.
     */
    private HomeWatcher mHomeWatcher;
    /**
     * Sets up the banner and the app-wide click tracking. Utils.isFacebookAds decides which ad
     * library is used, and both branches update Utils.isClickedOnFullScreen from ad callbacks.
     */
    private void initAds(View rootView) {
        try{
            ImageView imageView=(ImageView)rootView.findViewById(R.id.imageView);
            // The overlay image is hidden when ads are clickable and shown otherwise.
            if(Utils.isAdsClickable){
                imageView.setVisibility(View.INVISIBLE);
            }else{
                imageView.setVisibility(View.VISIBLE);
            }
            // Any click listener, even an empty one, makes the view clickable, so taps on the
            // overlay stop there.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            if(Utils.isFacebookAds){
                // Uses the first Facebook banner id at the fixed 50 dp banner height.
                AdView adView = new AdView(getActivity(), Utils.bannerIdsFacebook.get(0).toString(), AdSize.BANNER_HEIGHT_50);
                LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
                adContainer.addView(adView);
                // A click sets Utils.isClickedOnFullScreen to true and an error sets it to false;
                // load and impression events are ignored.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Utils.isClickedOnFullScreen=false;
                    }
                    @Override
                    public void onAdLoaded(Ad ad) {
                    }
                    @Override
                    public void onAdClicked(Ad ad) {
                        Utils.isClickedOnFullScreen=true;
                    }
                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                adView.loadAd();
            }else{
                try{
                    // Google Mobile Ads banner using the first id in Utils.bannerIds. Any failure
                    // here, such as a missing id, is printed and the banner is never added to the
                    // container.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    com.google.android.gms.ads.AdView adView=new com.google.android.gms.ads.AdView(getActivity());
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView.setAdUnitId(Utils.bannerIds.getString(0));
                    if(adView.getAdSize()!=null||adView.getAdUnitId()!=null){
                        adView.loadAd(adRequest);
                    }
                    LinearLayout adContainer = (LinearLayout) rootView.findViewById(R.id.adView);
                    adContainer.addView(adView);
                    // Opening the ad sets Utils.isClickedOnFullScreen and closing it clears the
                    // flag.
                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Utils.isClickedOnFullScreen=true;
                        }
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            Utils.isClickedOnFullScreen=false;

                        }
                    });

                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            // Screen on and off broadcasts reach only receivers registered at runtime, so the
            // registration has to happen in code rather than in the manifest.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            getActivity().registerReceiver(mReceiver, filter);
            // Records the current time through Utils.setTimer and marks the app clickable; the
            // HomeWatcher below clears Utils.isClickable on either a short or a long home press.
            Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
            Utils.isClickable=true;
            mHomeWatcher = new HomeWatcher(getActivity());
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    Utils.isClickable=false;
                }
                @Override
                public void onHomeLongPressed() {
                    Utils.isClickable=false;
                }
            });
            mHomeWatcher.startWatch();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inflates the layout and starts the ads first, then sizes the views, styles the labels, wires
     * back and refresh handling, and triggers the first load. Every view must be looked up before
     * getWallet runs, because its reply writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        initAds(rootView);
        imageViewWelcome = (ImageView)rootView.findViewById(R.id.imageViewWelcome);
        // Sizes are fractions of Utils.screenWidth and are set before the first layout; on a 1080
        // px wide screen the welcome badge is 540, the four small badges 216, pending and bank
        // 270, and the chart 360 px square.
        imageViewWelcome.getLayoutParams().width = Utils.screenWidth/2;
        imageViewWelcome.getLayoutParams().height = Utils.screenWidth/2;
        imageViewYour = (ImageView)rootView.findViewById(R.id.imageViewYour);
        imageViewYour.getLayoutParams().width = Utils.screenWidth/5;
        imageViewYour.getLayoutParams().height = Utils.screenWidth/5;
        imageViewRef = (ImageView)rootView.findViewById(R.id.imageViewRef);
        imageViewRef.getLayoutParams().width = Utils.screenWidth/5;
        imageViewRef.getLayoutParams().height = Utils.screenWidth/5;
        imageViewFriend = (ImageView)rootView.findViewById(R.id.imageViewFriend);
        imageViewFriend.getLayoutParams().width = Utils.screenWidth/5;
        imageViewFriend.getLayoutParams().height = Utils.screenWidth/5;
        imageViewApp = (ImageView)rootView.findViewById(R.id.imageViewApp);
        imageViewApp.getLayoutParams().width = Utils.screenWidth/5;
        imageViewApp.getLayoutParams().height = Utils.screenWidth/5;
        imageViewPending = (ImageView)rootView.findViewById(R.id.imageViewPending);
        imageViewPending.getLayoutParams().width = Utils.screenWidth /4;
        imageViewPending.getLayoutParams().height = Utils.screenWidth /4;
        imageViewBank = (ImageView)rootView.findViewById(R.id.imageViewBank);
        imageViewBank.getLayoutParams().width = Utils.screenWidth /4;
        imageViewBank.getLayoutParams().height = Utils.screenWidth /4;
        chartView = (PieChartView)rootView.findViewById(R.id.chartView);
        chartView.getLayoutParams().width = Utils.screenWidth/3;
        chartView.getLayoutParams().height = Utils.screenWidth/3;
        txtRefPoints = (TextView)rootView.findViewById(R.id.txtRefPoints);
        txtRefPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtPendingPoints = (TextView)rootView.findViewById(R.id.txtPendingPoints);
        txtPendingPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtBankPoints = (TextView)rootView.findViewById(R.id.txtBankPoints);
        txtBankPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtAppPoints = (TextView)rootView.findViewById(R.id.txtAppPoints);
        txtAppPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtWelcomePoints = (TextView)rootView.findViewById(R.id.txtWelcomePoints);
        txtWelcomePoints.setTypeface(Utils.font, Typeface.BOLD);
        txtYourPoints = (TextView)rootView.findViewById(R.id.txtYourPoints);
        txtYourPoints.setTypeface(Utils.font, Typeface.BOLD);
        txtFriendsPoints = (TextView)rootView.findViewById(R.id.txtFriendsPoints);
        txtFriendsPoints.setTypeface(Utils.font, Typeface.BOLD);
        // Each label is a prefix word such as Welcome, Pending or Referral followed by
        // Utils.incomeType.
        TextView lblWelcomePoints = (TextView)rootView.findViewById(R.id.lblWelcomePoints);
        lblWelcomePoints.setTypeface(Utils.font, Typeface.BOLD);
        lblWelcomePoints.setText("Welcome "+Utils.incomeType);
        TextView lblPendingPoints = (TextView)rootView.findViewById(R.id.lblPendingPoints);
        lblPendingPoints.setTypeface(Utils.font, Typeface.BOLD);
        lblPendingPoints.setText("Pending "+Utils.incomeType);
        TextView lblYourPoints = (TextView)rootView.findViewById(R.id.lblYourPoints);
        lblYourPoints.setTypeface(Utils.font, Typeface.BOLD);
        lblYourPoints.setText("Self "+Utils.incomeType);
        TextView lblFriendsPoints = (TextView)rootView.findViewById(R.id.lblFriendsPoints);
        lblFriendsPoints.setTypeface(Utils.font, Typeface.BOLD);
        lblFriendsPoints.setText("Team "+Utils.incomeType);
        TextView lblBankPoints = (TextView)rootView.findViewById(R.id.lblBankPoints);
        lblBankPoints.setTypeface(Utils.font, Typeface.BOLD);
        lblBankPoints.setText("Total Withdrawal "+Utils.incomeType);
        TextView lblAppPoints = (TextView)rootView.findViewById(R.id.lblAppPoints);
        lblAppPoints.setTypeface(Utils.font, Typeface.BOLD);
        lblAppPoints.setText("Extra Self Earn "+Utils.incomeType);
        TextView lblRefPoints = (TextView)rootView.findViewById(R.id.lblRefPoints);
        lblRefPoints.setTypeface(Utils.font, Typeface.BOLD);
        lblRefPoints.setText("Referral "+Utils.incomeType);
        // The root view must be focusable in touch mode and hold focus to get key events at all;
        // otherwise the back key listener never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of the back key is handled, so one press runs onBackPressed
                // once; returning false still lets the activity do its own back handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });
        final SwipeRefreshLayout swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        // The spinner is hidden at once, here and on every pull, because getWallet shows its own
        // progress dialog instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Without a network no request is sent and an error dialog appears; the
                        // same check guards the initial load below.
                        if(Utils.isNetworkAvailable(getActivity())){
                            getWallet(APIConstant.API_WALLET);
                        }else{
                            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                        }
                    }
                }
        );
        if(Utils.isNetworkAvailable(getActivity())){
            getWallet(APIConstant.API_WALLET);
        }else{
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
        return rootView;
    }

    /**
     * Undoes what initAds set up; the fragment is still attached at this point, so getActivity
     * returns the host activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }
    /**
     * Only resets MainActivity.selectedItem to 0; navigation itself is left to the activity,
     * because the key listener returns false.
     */
    private void onBackPressed() {
        MainActivity.selectedItem=0;
    }
    /**
     * Applies a wallet reply. On status success with total_credit, all seven amounts are parsed
     * and the chart gets five of them, and separately each key that is present updates its text
     * field and badge. Any other status only shows the server message, if there is one.
     */
    private void parseJSONResponse(String strResult){
        try {
            JSONObject jobj=new JSONObject(strResult);
            if (jobj.getString("status").equals("success")) {
                // Inside this block getString throws JSONException for any missing amount key, so
                // the chart is updated only when all seven keys are present. Utils.balance and the
                // action bar are already updated by then and keep those values if a later parse
                // fails.
                if (jobj.has("total_credit")) {
                    Utils.balance=jobj.getString("total_credit");
                    MainActivity.setActionBarBalance(getActivity());
                    // Commas are stripped so "1,250" parses as 1250. The dropped results still
                    // throw NumberFormatException on non-integer text, which ends in the exception
                    // dialog.
                    Integer.parseInt(Utils.balance.replace(",",""));
                    int welcome_coin=Integer.parseInt(jobj.getString("welcome_coin").replace(",",""));
                    int my_credit=Integer.parseInt(jobj.getString("my_credit").replace(",",""));
                    int referral_credit=Integer.parseInt(jobj.getString("referral_credit").replace(",",""));
                    int friend_credit=Integer.parseInt(jobj.getString("friend_credit").replace(",",""));
                    int install_credit=Integer.parseInt(jobj.getString("install_credit").replace(",",""));
                    Integer.parseInt(jobj.getString("total_withdrawal").replace(",",""));
                    Integer.parseInt(jobj.getString("pending_withdrawal").replace(",",""));
                    // This order sets the slice colors in PieChartView: welcome, self, referral,
                    // team and extra earn map to indices 0 to 4. For 100, 50, 50, 0, 0 the wedges
                    // are 180, 90, 90, 0 and 0 degrees.
                    float[] dataPoints = {welcome_coin,my_credit,referral_credit,friend_credit,install_credit};
                    chartView.setDataPoints(dataPoints);

                }
                // Badges show the raw string with commas kept. welcome_coin is drawn in
                // googleBlue; my_credit, referral_credit and install_credit are colorBlackAA
                // circles; friend_credit is a colorBlackAA rect with corner radius 50; and the two
                // withdrawal values are rects with radius 100.
                if(jobj.has("welcome_coin")){
                    txtWelcomePoints.setText(jobj.getString("welcome_coin"));
                    TextDrawable textDrawable = TextDrawable.builder().buildRound(jobj.getString("welcome_coin"), ContextCompat.getColor(getActivity(),R.color.googleBlue));
                    imageViewWelcome.setImageDrawable(textDrawable);
                }
                if(jobj.has("my_credit")){
                    txtYourPoints.setText(jobj.getString("my_credit"));
                    TextDrawable textDrawable = TextDrawable.builder().buildRound(jobj.getString("my_credit"), ContextCompat.getColor(getActivity(),R.color.colorBlackAA));
                    imageViewYour.setImageDrawable(textDrawable);
                }
                if(jobj.has("referral_credit")){
                    txtRefPoints.setText(jobj.getString("referral_credit"));
                    TextDrawable textDrawable = TextDrawable.builder().buildRound(jobj.getString("referral_credit"), ContextCompat.getColor(getActivity(),R.color.colorBlackAA));
                    imageViewRef.setImageDrawable(textDrawable);
                }
                if(jobj.has("friend_credit")){
                    txtFriendsPoints.setText(jobj.getString("friend_credit"));
                    TextDrawable textDrawable = TextDrawable.builder().buildRoundRect(jobj.getString("friend_credit"), ContextCompat.getColor(getActivity(),R.color.colorBlackAA),50);
                    imageViewFriend.setImageDrawable(textDrawable);
                }
                if(jobj.has("install_credit")){
                    txtAppPoints.setText(jobj.getString("install_credit"));
                    TextDrawable textDrawable = TextDrawable.builder().buildRound(jobj.getString("install_credit"), ContextCompat.getColor(getActivity(),R.color.colorBlackAA));
                    imageViewApp.setImageDrawable(textDrawable);
                }
                if(jobj.has("total_withdrawal")){
                    txtBankPoints.setText(jobj.getString("total_withdrawal"));
                    TextDrawable textDrawable = TextDrawable.builder().buildRoundRect(jobj.getString("total_withdrawal"),ContextCompat.getColor(getActivity(),R.color.googleYellow),100);
                    imageViewBank.setImageDrawable(textDrawable);
                }
                if(jobj.has("pending_withdrawal")) {
                    txtPendingPoints.setText(jobj.getString("pending_withdrawal"));
                    TextDrawable textDrawable = TextDrawable.builder().buildRoundRect(jobj.getString("pending_withdrawal"),ContextCompat.getColor(getActivity(),R.color.googleRed), 100);
                    imageViewPending.setImageDrawable(textDrawable);
                }
                // A success message appears as a short toast, while fail and any other status show
                // it in an error dialog.
                if(jobj.has("message"))
                    Toast.makeText(getActivity(),jobj.getString("message"),Toast.LENGTH_SHORT).show();
            } else if (jobj.getString("status").equals("fail")) {
                if (jobj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Response From Server", jobj.getString("message"));
            } else {
                if (jobj.has("message"))
                    Utils.showErrorDialog(getActivity(), "Response From Server", jobj.getString("message"));
            }

        } catch (JSONException | NumberFormatException e) {
            // Malformed JSON or a non-numeric amount ends here with the generic exception dialog;
            // fields already set by then keep their new values.
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(),Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }
    /**
     * Shows a progress dialog, then POSTs user_id as a form to apiPath on a new Volley queue and
     * passes the reply body to parseJSONResponse. The dialog is dismissed in both the success and
     * the error callback.
     */
    private void getWallet(String apiPath){
        // A translucent theme with a transparent window background leaves only the custom progress
        // layout visible.
        final Dialog progressDialog =new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // Utils.isDialogCancelable decides whether the back key can close the dialog while the
        // request runs.
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait=(TextView)progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        StringRequest strReq = new StringRequest(Request.Method.POST,apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String strResult) {
                // A reply that arrives after the fragment is detached is dropped, since
                // getActivity is null and the parse needs it for dialogs and colors.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                parseJSONResponse(strResult);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach check as the success path, so no error dialog is shown without an
                // activity.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                Utils.showErrorDialog(getActivity(),Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map as the POST body, and Utils.userId is its only
                // parameter.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout, one retry, backoff multiplier 1, so the POST may be sent twice.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1));
        // A new queue is built for every call.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        Utils.stopWhenFinished(queue);
        queue.add(strReq);
    }
}
