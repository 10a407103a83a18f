/*
 * Shows a swipe-to-refresh list of questions and answers fetched from a server, with a banner ad
 * above it. onCreateView first runs initAds, which sets up the ad, a screen on/off receiver and a
 * HomeWatcher. It then calls getFAQData, which posts the user id through Volley behind a progress
 * dialog and passes the reply to parseJSONResponse. That method maps the reply with Gson into
 * FAQItem and either installs a FAQAdapter or shows the no-items text. Ad and home-button
 * callbacks write shared static flags in Utils, and onDestroyView releases what initAds started,
 * so the two must stay paired.
 */
package com.telsano.faq;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class FAQFragment extends Fragment {
    private ListView faqListView;
    private TextView txtNoItemFound;
    /**
     * One receiver instance per fragment, because unregisterReceiver in onDestroyView must get the
     * same object that initAds registered.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * Null until initAds creates and starts it; onDestroyView calls stopWatch on it.
     */
    private HomeWatcher mHomeWatcher;

    private void initAds(View rootView) {
        try {
            //ads
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
            // INVISIBLE hides the image but keeps its layout space, so the layout does not shift
            // between the two cases.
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
                // clears it; loads and impressions leave it unchanged.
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
                // Any exception in the Google branch, such as reading the first entry of
                // Utils.bannerIds, is caught here, so the screen listener and home watcher after
                // this branch are still set up.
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
            // Registered on the activity rather than the fragment, and it stays registered until
            // onDestroyView unregisters it.
            getActivity().registerReceiver(mReceiver, filter);

            // Gives Utils the current time in milliseconds as a new timer start each time this
            // view is created.
            Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());

            // Reset to true on every view creation and cleared by a normal or a long home press.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_faq, container, false);

        //ads
        initAds(rootView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // The spinner is stopped at once, and again on each pull, because the dialog in getFAQData
        // shows loading progress instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // A pull refetches only when the network is available; otherwise the internet
                // error dialog appears and the list keeps its current adapter.
                if (Utils.isNetworkAvailable(getActivity())) {
                    getFAQData(APIConstant.API_FAQ);
                } else {
                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // No Item Found
        txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font);
        // Stays hidden until parseJSONResponse decides there is nothing to show.
        txtNoItemFound.setVisibility(View.GONE);

        faqListView = (ListView) rootView.findViewById(R.id.faqListView);

        // Initial load. Both faqListView and txtNoItemFound are assigned before it, because the
        // reply handler uses both.
        if (Utils.isNetworkAvailable(getActivity())) {
            getFAQData(APIConstant.API_FAQ);
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        // The root view must be focusable and focused to receive key events in the listener below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release counts, so one back press calls onBackPressed once.
                // Returning false leaves the event unconsumed, so normal back handling still runs.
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
        // Undoes the receiver registration and the watch started in initAds.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    private void onBackPressed() {
        // Resets the static selection index held in MainActivity to 0.
        MainActivity.selectedItem = 0;
    }

    private void parseJSONResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            // Gson fills FAQItem by field name: status, plus content as a list of entries with
            // title, answer and type.
            FAQItem item = gson.fromJson(jsonResp, FAQItem.class);

            // A list is shown only when content is present and status equals exactly "success". An
            // empty content list still installs an adapter with zero rows and keeps the no-items
            // text hidden. A null status throws inside equals and ends in the catch below.
            if (item != null && item.content != null && item.status.equals("success")) {
                FAQAdapter faqAdapter = new FAQAdapter(item.content);
                faqListView.setAdapter(faqAdapter);
                txtNoItemFound.setVisibility(View.GONE);
            } else {
                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Any parse or view failure shows both the no-items text and the generic exception
            // dialog.
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void getFAQData(String url) {
        final Dialog progressDialog;
        // A translucent theme plus a transparent window background leaves only the custom progress
        // layout visible while the request runs.
        progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null)
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        // POST request whose body comes from getParams, form-encoded as declared in
        // getBodyContentType.
        StringRequest strReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment has detached, and then
                        // getActivity() is null; returning early keeps the code below from running
                        // without an activity.
                        if (getActivity() == null) return;
                        progressDialog.dismiss();
                        parseJSONResponse(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progressDialog.dismiss();
                // Failures, including timeouts after the retry, end in the generic exception
                // dialog, and the current list is left as it was.
                Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // user_id from Utils is the only parameter sent.
                params.put("user_id", Utils.userId);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

        // Passed to Volley as the request timeout in ms, so a stalled server ends in the error
        // dialog.
        int socketTimeout = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
        // One retry, so at most two attempts. A backoff of 1f doubles the timeout for the retry.
        com.android.volley.RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        strReq.setRetryPolicy(policy);
        // A new queue is built on every fetch. It is handed to Utils.stopWhenFinished before the
        // request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        Utils.stopWhenFinished(requestQueue);
        requestQueue.add(strReq);
    }

    private class ViewHolder {
        private LinearLayout linearLayout;
        private TextView txtQuestion, txtAnswer;
    }

    /**
     * Holds the Content list from one reply. A refresh builds a new adapter instead of changing
     * this one.
     */
    private class FAQAdapter extends BaseAdapter {
        private ArrayList<FAQItem.Content> dataArrayList;

        FAQAdapter(ArrayList<FAQItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so a row's id follows its place in the list and not the
            // entry itself.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated once, with its views looked up and fonts set, and the holder
            // is stored as its tag; a recycled row reuses that holder. Anything set per item below
            // must therefore be set on every call.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_faq, parent, false);

                holder = new ViewHolder();
                holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
                holder.txtQuestion.setTypeface(Utils.font, Typeface.BOLD);
                holder.txtAnswer = (TextView) convertView.findViewById(R.id.txtAnswer);
                holder.txtAnswer.setTypeface(Utils.font, Typeface.NORMAL);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            holder.txtQuestion.setText(dataArrayList.get(position).title);
            holder.txtAnswer.setText(dataArrayList.get(position).answer);

            // Only a type of exactly "link" makes a link row; a null or any other type takes the
            // else branch. On a link row the answer text is auto-linked, and a tap anywhere on the
            // row opens the answer as a URI with an ACTION_VIEW intent.
            if (dataArrayList.get(position).type != null && dataArrayList.get(position).type.equals("link")) {
                holder.txtAnswer.setAutoLinkMask(Linkify.WEB_URLS);
                holder.linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is final, so the listener reads the entry this row was bound to
                        // when the listener was set.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(dataArrayList.get(position).answer));
                        startActivity(browserIntent);
                    }
                });
            } else {
                // recycled rows must not keep a previous link row's settings
                holder.txtAnswer.setAutoLinkMask(0);
                holder.linearLayout.setOnClickListener(null);
            }
            return convertView;
        }
    }
}
