/*
 * Shows team statistics: two circular bars for the active and blocked percentages, plus counts of
 * active, blocked and total users. onCreateView builds the views with the last known percentages
 * and calls initAds, which adds a Facebook or Google banner, registers a screen receiver and
 * starts a HomeWatcher. If the network is available, it then calls getStatus; a swipe-to-refresh
 * repeats that call. getStatus shows a modal wait dialog and POSTs the user id with Volley.
 * parseJSONResponse then updates the bars, the labels and the shared Utils.balance. onDestroyView
 * unregisters the receiver and stops the watcher.
 */
package com.telsano.status;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telsano.APIConstant;
import com.telsano.HomeWatcher;
import com.telsano.R;
import com.telsano.ScreenReceiver;
import com.telsano.Utils;
import com.telsano.menu.MainActivity;
import com.telsano.progressbar.CircularProgressBarMain;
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

public class TeamStatusFragment extends Fragment {

    /**
     * Kept as fields because parseJSONResponse updates these views after the request returns,
     * outside onCreateView.
     */
    private CircularProgressBarMain progressBarActive, progressBarBlock;
    private TextView txtTotalUser, txtActive, lblActive;

    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    /**
     * The last parsed values. They start at 0, so the bars draw empty until the first response,
     * and they outlive a view rebuild, so a new view starts from the previous result.
     */
    private int activePercentage = 0;
    private int blockPercentage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_team_status, container, false);

        initAds(rootView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is turned off at once, both here and on refresh; the progress dialog
        // from getStatus is the only busy indicator.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // Network availability is checked again on each refresh, not just once at
                // creation.
                if (Utils.isNetworkAvailable(getActivity())) {
                    getStatus(APIConstant.API_TEAM_STATUS);
                } else {
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        progressBarActive = (CircularProgressBarMain) rootView.findViewById(R.id.progressBarActive);
        // Both bars are square, a third of the screen width, with title and subtitle text at 1/20
        // and 1/25 of that width. For a 1080-pixel-wide screen, that gives 360-pixel squares, a
        // title size of 54 and a subtitle size of 43 (43.2 truncated).
        progressBarActive.getLayoutParams().width = Utils.screenWidth / 3;
        progressBarActive.getLayoutParams().height = Utils.screenWidth / 3;
        progressBarActive.setMax(100);
        progressBarActive.setProgress(activePercentage);
        progressBarActive.setTitle(activePercentage + "% Active");
        progressBarActive.setTitleColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));
        progressBarActive.setSubTitleColor(ContextCompat.getColor(getActivity(), R.color.colorGreen));
        progressBarActive.setTitleSize(Utils.screenWidth / 20);
        progressBarActive.setSubTitleSize(Utils.screenWidth / 25);

        progressBarBlock = (CircularProgressBarMain) rootView.findViewById(R.id.progressBarBlock);
        progressBarBlock.getLayoutParams().width = Utils.screenWidth / 3;
        progressBarBlock.getLayoutParams().height = Utils.screenWidth / 3;
        progressBarBlock.setMax(100);
        progressBarBlock.setProgress(blockPercentage);
        progressBarBlock.setTitle(blockPercentage + "% Block");
        progressBarBlock.setTitleColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        progressBarBlock.setSubTitleColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
        progressBarBlock.setTitleSize(Utils.screenWidth / 20);
        progressBarBlock.setSubTitleSize(Utils.screenWidth / 25);

        txtTotalUser = (TextView) rootView.findViewById(R.id.txtTotalUser);
        txtTotalUser.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtNote = (TextView) rootView.findViewById(R.id.txtNote);
        txtNote.setTypeface(Utils.font, Typeface.BOLD);
        // A legend of filled square glyphs, each colored with an inline hex color, and converted
        // to styled text by Utils.fromHtml.
        String note = "<font color='" + "#438f1e" + "'>" +
                "\u25A0</font> Active <font color='" + "#d94343" + "'>"
                + "\u25A0</font> Block";
        txtNote.setText(Utils.fromHtml(note));

        txtActive = (TextView) rootView.findViewById(R.id.txtActive);
        txtActive.setTypeface(Utils.font, Typeface.BOLD);

        TextView txtBlock = (TextView) rootView.findViewById(R.id.txtBlock);
        txtBlock.setTypeface(Utils.font, Typeface.BOLD);

        lblActive = (TextView) rootView.findViewById(R.id.lblActive);
        lblActive.setTypeface(Utils.font);

        TextView lblBlock = (TextView) rootView.findViewById(R.id.lblBlock);
        lblBlock.setTypeface(Utils.font);

        // The root view must be focusable in touch mode and hold focus, or it receives no key
        // events and the back key listener never fires.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release, so one back press is handled once. Returning false
                // leaves the event unconsumed, so the activity still performs its own back
                // handling.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    onBackPressed();
                }
                return false;
            }
        });

        if (Utils.isNetworkAvailable(getActivity())) {
            getStatus(APIConstant.API_TEAM_STATUS);
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run on the same activity that registered the receiver in initAds; unregistering a
        // receiver that was never registered throws.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Adds the banner from the SDK that Utils.isFacebookAds selects, then registers the screen
     * receiver, starts the Utils timer, marks the screen clickable and begins watching home
     * presses.
     */
    private void initAds(View rootView) {
        try {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
            if (Utils.isAdsClickable)
                imageView.setVisibility(View.INVISIBLE);
            else
                imageView.setVisibility(View.VISIBLE);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            if (Utils.isFacebookAds) {
                // Reads the first Facebook banner id. A JSONException from this read skips the
                // rest of this method, including the receiver registration and HomeWatcher setup
                // below.
                final AdView adView = new AdView(getActivity(), Utils.bannerIdsFacebook.get(0).toString(), AdSize.BANNER_HEIGHT_50);
                LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
                linearLayout.addView(adView);

                // The Facebook listener sets the shared flag on a click and clears it on a load
                // error; it has no close callback.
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
                // The Google branch has its own catch-all, so a failure here does not skip the
                // registration steps after this block.
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(getActivity());
                    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    adView.setAdUnitId(Utils.bannerIds.getString(0));

                    if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                        adView.loadAd(adRequest);
                    }

                    LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.adView);
                    linearLayout.addView(adView);

                    adView.setAdListener(new com.google.android.gms.ads.AdListener() {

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

            // Screen on/off broadcasts reach only receivers registered at runtime, so the receiver
            // is registered on the host activity here.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            getActivity().registerReceiver(mReceiver, filter);

            Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());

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

    private void onBackPressed() {
        // Only resets MainActivity.selectedItem to the first entry; the back event itself is still
        // handled by the activity.
        MainActivity.selectedItem = 0;
    }

    /**
     * Reads the balance and both percentages before looking at "status", so they update even on a
     * failed status. A response without "status" throws JSONException and shows the exception
     * dialog, after any earlier fields have already been applied.
     */
    private void parseJSONResponse(String response) {
        try {
            JSONObject jsonObject_response = new JSONObject(response);
            if (jsonObject_response.has("balance")) {
                // Stored globally, then pushed to the host activity's action bar through
                // MainActivity.setActionBarBalance.
                Utils.balance = jsonObject_response.getString("balance");
                MainActivity.setActionBarBalance(getActivity());
            }

            if (jsonObject_response.has("active_percentage")) {
                // Percentages may arrive as decimal strings and are truncated toward zero, so
                // "72.6" becomes 72. A non-numeric value throws NumberFormatException, which ends
                // in the exception dialog.
                activePercentage = (int) Float.parseFloat(jsonObject_response.getString("active_percentage"));
                progressBarActive.setProgress(activePercentage);
                progressBarActive.setTitle(activePercentage + "% Active");
            }

            if (jsonObject_response.has("block_percentage")) {
                blockPercentage = (int) Float.parseFloat(jsonObject_response.getString("block_percentage"));
                progressBarBlock.setProgress(blockPercentage);
                progressBarBlock.setTitle(blockPercentage + "% Block");
            }

            // The comparison is exact. "fail" and any other status value behave the same way: a
            // server message, if present, is shown in an error dialog.
            if ((jsonObject_response.getString("status")).equals("success")) {
                // On success, "content" must be a JSON object; otherwise JSONException leads to
                // the exception dialog.
                JSONObject jsonObject_data = jsonObject_response.getJSONObject("content");

                if (jsonObject_data.has("activeUsers")) {
                    // The color resource is inserted as the decimal form of its ARGB int, not as a
                    // hex string.
                    String active =
                            "<font color='" + ContextCompat.getColor(getActivity(), R.color.colorGreen) + "'>" +
                                    jsonObject_data.getString("activeUsers") + "</font> Active";
                    txtActive.setText(Utils.fromHtml(active));
                }

                if (jsonObject_data.has("blockUsers")) {
                    String block =
                            "<font color='" + ContextCompat.getColor(getActivity(), R.color.colorRed) + "'>" +
                                    jsonObject_data.getString("blockUsers") + "</font> Block";
                    // The blocked count is written into lblActive, not into txtBlock, which keeps
                    // its layout text.
                    lblActive.setText(Utils.fromHtml(block));
                }

                if (jsonObject_data.has("totalUserCount")) {
                    String totalUser =
                            "Total <font color='" + ContextCompat.getColor(getActivity(), R.color.colorPrimary) + "'>" +
                                    jsonObject_data.getString("totalUserCount") + "</font> User(s)";
                    txtTotalUser.setText(Utils.fromHtml(totalUser));
                }

                // On success, a server message appears as a short toast instead of a dialog.
                if (jsonObject_response.has("message")) {
                    Toast.makeText(getActivity(), jsonObject_response.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if ((jsonObject_response.getString("status")).equals("fail")) {
                if (jsonObject_response.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Response From Server", jsonObject_response.getString("message"));
                }
            } else {
                if (jsonObject_response.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Response From Server", jsonObject_response.getString("message"));
                }
            }
        } catch (JSONException | NumberFormatException je) {
            je.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void getStatus(String apiPath) {
        // A full-screen translucent dialog with no title and a transparent background acts as the
        // wait indicator; whether the user can cancel it depends on Utils.isDialogCancelable.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley callbacks can arrive after the fragment has detached. getActivity
                        // then returns null, and the response is dropped before anything uses the
                        // activity.
                        if (getActivity() == null) return;
                        progressDialog.dismiss();
                        parseJSONResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same detach guard applies here; otherwise, any network or HTTP error shows
                // the generic exception dialog.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The form-encoded body carries only the user id; the endpoint gets no other
                // parameters.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Sets Volley's default timeout, retry count and backoff explicitly on this request.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // Each call builds a new queue and hands it to Utils.stopWhenFinished before the request
        // is added.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        Utils.stopWhenFinished(queue);
        queue.add(strReq);
    }
}
