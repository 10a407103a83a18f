/*
 * Lets the user raise a support request by choosing a title from a server-fetched list and typing
 * a description. onCreateView runs initAds (banner, screen receiver, timer, home watcher), wires
 * the views and posts for the title list. parseSupportTitleResponse stores that list in
 * supportTitleItem, and showSupportTitle shows it through SupportTitleAdapter, whose row click
 * sets strTitle and txtTitle. The submit button checks the title, the description and the network,
 * then sendDetail posts them. On success, parseJSONResponse opens SupportAnswerActivity with the
 * returned data, clears the form and finishes the host activity.
 */
package com.telsano.support;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends Fragment {
    private EditText etDescription;
    private TextView txtTitle;
    /**
     * Starts as an empty item rather than null, so opening the dialog before the title list
     * arrives shows the no-data message; it is replaced wholesale when the reply is parsed.
     */
    private SupportTitleItem supportTitleItem = new SupportTitleItem();
    /**
     * An empty value means no title has been picked yet; the submit handler checks it with
     * TextUtils.isEmpty and the row click listener sets it.
     */
    private String strTitle = "";

    /**
     * Holds the latest title dialog so the adapter's row listener can dismiss it; each call to
     * showSupportTitle replaces it.
     */
    private Dialog titleDialog;

    /**
     * Picks a Facebook or Google banner by Utils.isFacebookAds, then sets up the screen receiver,
     * timer and home watcher in the same way as SupportAnswerActivity, using the host activity as
     * the context.
     */
    private void initAds(View rootView) {
        try {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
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

            // The Facebook banner uses the first entry of Utils.bannerIdsFacebook as its placement
            // id at the 50-pixel banner height.
            if (Utils.isFacebookAds) {
                //Facebook Banner Ads
                final com.facebook.ads.AdView fbAdView = new com.facebook.ads.AdView(getActivity(), Utils.bannerIdsFacebook.get(0).toString(), AdSize.BANNER_HEIGHT_50);
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
                layout.addView(fbAdView);

                // An error clears Utils.isClickedOnFullScreen and a click sets it; the loaded and
                // impression callbacks do nothing.
                fbAdView.setAdListener(new com.facebook.ads.AdListener() {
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

                // Request an ad
                fbAdView.loadAd();

            } else {

                //Google Banner Ads
                try {
                    // This inner try catches every exception, so a failed Google banner still lets
                    // the receiver and home watcher setup below run.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    com.google.android.gms.ads.AdView googleAdView = new com.google.android.gms.ads.AdView(getActivity());

                    googleAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                    googleAdView.setAdUnitId(Utils.bannerIds.getString(0));

                    if (googleAdView.getAdSize() != null || googleAdView.getAdUnitId() != null) {
                        googleAdView.loadAd(adRequest);
                    }
                    LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
                    layout.addView(googleAdView);

                    googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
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

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registered on the host activity rather than the fragment, and unregistered there in
            // onDestroyView.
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

        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the returned view is attached by the fragment
        // machinery.
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);

        // Runs before the other views are wired because it only needs rootView.
        initAds(rootView);

        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font);
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSupportTitle(getActivity());
            }
        });

        etDescription = (EditText) rootView.findViewById(R.id.etDescription);
        etDescription.setTypeface(Utils.font);
        // The description box is twice Utils.textBoxSize tall; for example, a size of 60 gives a
        // height of 120.
        etDescription.getLayoutParams().height = Utils.textBoxSize * 2;
        etDescription.setImeOptions(EditorInfo.IME_ACTION_DONE);

        TextView txtRequest = (TextView) rootView.findViewById(R.id.txtRequest);
        txtRequest.setTypeface(Utils.font);
        txtRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: title, then description, then network. The description test
                // is an exact empty-string match, so text of only spaces passes.
                if (TextUtils.isEmpty(strTitle)) {
                    Toast.makeText(getActivity(), "Please select the Title", Toast.LENGTH_SHORT).show();
                } else if (etDescription.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), "Please Enter the Description", Toast.LENGTH_SHORT).show();
                } else {
                    if (Utils.isNetworkAvailable(getActivity())) {
                        sendDetail(APIConstant.API_SUPPORT_REQUEST);
                    } else {
                        Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                    }
                }
            }
        });

        // Keeps the soft keyboard hidden when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The title list is fetched once per view creation and arrives asynchronously; a tap on
        // txtTitle before the reply shows the no-data state.
        getSupportTitle(APIConstant.API_GET_SUPPORT_TITLE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
    }

    /**
     * Builds a fresh dialog on every tap, so the list always reflects the current
     * supportTitleItem.
     */
    private void showSupportTitle(Context context) {
        titleDialog = new Dialog(context, R.style.DialogSlideAnim);
        titleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleDialog.setContentView(R.layout.dialog_support);

        if (titleDialog.getWindow() != null) {
            titleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        titleDialog.setCancelable(true);

        TextView txtNoItemFound = (TextView) titleDialog.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("No Data Found..!");

        TextView txtDialogTitle = (TextView) titleDialog.findViewById(R.id.txtTitle);
        txtDialogTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtDialogTitle.setText("Select the Title");
        // The dialog header stays GONE in both branches below; only its text changes.
        txtDialogTitle.setVisibility(View.GONE);

        ListView listView = (ListView) titleDialog.findViewById(R.id.listView);
        // A null item, a null list or an empty list all lead to the no-data message with the list
        // hidden.
        if (supportTitleItem == null || supportTitleItem.content == null || supportTitleItem.content.size() == 0) {
            txtDialogTitle.setText("Response from the Server");
            listView.setVisibility(View.INVISIBLE);
            txtNoItemFound.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            txtNoItemFound.setVisibility(View.GONE);
            SupportTitleAdapter helpTitleAdapter = new SupportTitleAdapter(supportTitleItem.content);
            listView.setAdapter(helpTitleAdapter);
        }
        titleDialog.show();
    }

    /**
     * Success requires the status field to equal exactly "success". Each getString throws if its
     * key is missing, and the catch then shows the generic error dialog; since every extra is read
     * before startActivity, a missing key means the answer screen is never opened.
     */
    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);

            if (responseObj.getString("status").equals("success")) {
                JSONObject dataObject = responseObj.getJSONObject("content");

                Intent intent = new Intent(getActivity(), SupportAnswerActivity.class);

                intent.putExtra("question", dataObject.getString("question"));
                intent.putExtra("ticket_no", dataObject.getString("ticket_no"));
                intent.putExtra("answer", dataObject.getString("answer"));
                intent.putExtra("status", dataObject.getString("status"));
                // The server's created field is passed on as question_date.
                intent.putExtra("question_date", dataObject.getString("created"));
                intent.putExtra("answer_date", dataObject.getString("answer_date"));

                startActivity(intent);

                // The form is reset before the host activity is finished, so a surviving fragment
                // shows an empty form.
                etDescription.setText("");
                txtTitle.setText("Select the Title");
                strTitle = "";

                if (responseObj.has("message")) {
                    Toast.makeText(getActivity(), responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
                getActivity().finish();
            } else {
                // A failed status without a message field shows nothing at all.
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Error in Request", responseObj.getString("message"));
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Replaces supportTitleItem with the Gson result. A null result or an empty list shows the
     * internet error dialog; a null list throws on size(), and the catch shows the same dialog.
     */
    private void parseSupportTitleResponse(String jsonResp) {
        try {
            Gson gson = new Gson();
            supportTitleItem = gson.fromJson(jsonResp, SupportTitleItem.class);

            if (supportTitleItem == null || supportTitleItem.content.size() == 0) {
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Binds the title list by position; getItemId returns the position itself.
     */
    private class SupportTitleAdapter extends BaseAdapter {
        /**
         * Holds the list passed in by showSupportTitle; getCount, getItem and each row click read
         * it by position.
         */
        private ArrayList<SupportTitleItem.Content> dataArrayList;

        SupportTitleAdapter(ArrayList<SupportTitleItem.Content> dataArrayList) {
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
            return position;
        }

        private class ViewHolder {
            private TextView txtName;
        }

        /**
         * Reuses convertView and its ViewHolder tag when given one; otherwise it inflates a new
         * row and tags it. Font, text, colour and click listener are set on every bind, so a
         * recycled row never keeps an old position's values.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_support, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.txtName.setTypeface(Utils.font, Typeface.BOLD);
            viewHolder.txtName.setText(dataArrayList.get(position).name);
            viewHolder.txtName.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));

            // Rows cycle by position % 4: yellow, green, red, blue, so position 5 gives 1 and is
            // green, and positions 4, 8 and so on are yellow again.
            if (position % 4 == 0) {
                viewHolder.txtName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.googleYellow));
            } else if (position % 4 == 1) {
                viewHolder.txtName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.googleGreen));
            } else if (position % 4 == 2) {
                viewHolder.txtName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.googleRed));
            } else if (position % 4 == 3) {
                viewHolder.txtName.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.googleBlue));
            }

            // A new listener is attached on each bind because a recycled row may now stand for a
            // different position.
            convertView.setOnClickListener(new OnItemClickListener(position));

            return convertView;
        }

        /**
         * Captures the row's position at bind time and reads the name from dataArrayList when
         * clicked.
         */
        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View v) {
                strTitle = dataArrayList.get(mPosition).name;
                txtTitle.setText(strTitle);
                // Dismisses whichever dialog showSupportTitle built most recently.
                titleDialog.dismiss();
            }
        }
    }

    /**
     * Posts user_id form-encoded to apiPath behind a progress dialog whose cancelability follows
     * Utils.isDialogCancelable. Both callbacks return early if the fragment is no longer attached,
     * leaving the dialog undismissed and the reply unparsed.
     */
    private void getSupportTitle(final String apiPath) {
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

        // Success goes to parseSupportTitleResponse, and any Volley error shows the generic
        // exception dialog.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                progressDialog.dismiss();
                parseSupportTitleResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progressDialog.dismiss();
                Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is created per request and handed to Utils.stopWhenFinished before the
        // request is added.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        Utils.stopWhenFinished(queue);
        queue.add(strReq);
    }

    /**
     * Submits the chosen title and description behind the same kind of progress dialog, then hands
     * the reply to parseJSONResponse. The same detached-fragment early return applies to both
     * callbacks.
     */
    private void sendDetail(final String apiPath) {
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

        StringRequest strReq = new StringRequest(Request.Method.POST,
                apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                progressDialog.dismiss();
                Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The title comes from txtTitle's text, which equals strTitle after a row pick;
                // the values are read from the views when Volley asks for the params.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                params.put("title", txtTitle.getText().toString());
                params.put("question", etDescription.getText().toString());
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Unlike getSupportTitle, the initial timeout passed here is 0; the retry count and
        // backoff stay at the Volley defaults.
        strReq.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        Utils.stopWhenFinished(queue);
        queue.add(strReq);
    }
}
