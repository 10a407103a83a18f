/*
 * Shows credit-earning app offers fetched from the backend and records the one the user taps.
 * onCreateView checks the network and calls getApplications, which shows a translucent progress
 * dialog and POSTs the user id on its own Volley queue. The reply goes to parseJSONResponse, which
 * fills a simple list with rows of name and amount and keeps the parsed offer array for the click
 * listener. A tap copies that offer's package name, amount and id into static fields, sets
 * NewAppInstall, and opens the store page for the package.
 */
package com.telsano.earnmore;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import com.telsano.R;
import com.telsano.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the apps whose install earns credits. A tap remembers the offer for
 * ApplicationInstallBroadcastReceiver and opens the app's store page.
 */
public class EarnMoreFragment extends Fragment {

    public static String downloadPackageName = "";
    /**
     * A tap sets this to true after filling the three fields below; AppTest clears it and
     * clickedPackageName before each test.
     */
    public static boolean NewAppInstall = false;
    public static String clickedPackageName = "";
    public static String earnMoreAmount = "";
    public static String earnMoreId = "";

    private ListView earnMoreListView;
    private TextView txtNoItemFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_earn_more, container, false);

        // The empty-list label starts hidden and shows only after a reply that has no offers or
        // has a status other than success.
        txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font);
        txtNoItemFound.setVisibility(View.GONE);
        earnMoreListView = (ListView) rootView.findViewById(R.id.earnMoreListView);

        // Without a network no request is made, so the list stays empty and the label stays
        // hidden.
        if (Utils.isNetworkAvailable(getActivity())) {
            // The tests answer this request on the "application" path.
            getApplications(APIConstant.API_APPLICATION);
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
        return rootView;
    }

    private void parseJSONResponse(String jsonResp) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            // Any status other than "success" counts as failure. If "status" is missing, getString
            // throws, which leads to the catch below and the generic error.
            if (!jsonObject.getString("status").equals("success")) {
                txtNoItemFound.setVisibility(View.VISIBLE);
                // The server's message is shown only when one is present; in either case the list
                // is left as it was.
                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Response From Server", jsonObject.getString("message"));
                }
                return;
            }
            // The array is final because the click listener reads it later. Rows and array entries
            // share index order, so a clicked position maps straight to its offer.
            final JSONArray offers = jsonObject.getJSONArray("content");
            ArrayList<String> rows = new ArrayList<>();
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                // For example, name "Game" and amount "5" give the row "Game\n5 Credits" with the
                // default incomeType.
                rows.add(offer.getString("name") + "\n" + offer.getString("amount") + " " + Utils.incomeType);
            }
            // An empty content array shows the label over an empty list.
            txtNoItemFound.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
            earnMoreListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            earnMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The fields are copied in order, and NewAppInstall is set only after all
                        // three are read. If one is missing, the catch logs it and no store page
                        // opens.
                        JSONObject offer = offers.getJSONObject(position);
                        clickedPackageName = offer.getString("package_name");
                        earnMoreAmount = offer.getString("amount");
                        earnMoreId = offer.getString("id");
                        NewAppInstall = true;
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + clickedPackageName)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            // Parse errors end here. Rows built before the error are never shown, because the
            // adapter is set only after the loop completes.
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void getApplications(String apiPath) {
        // Theme_Translucent together with a transparent window background leaves only the custom
        // layout visible over the screen.
        final Dialog progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_dialog);
        // The back key can dismiss the dialog only while Utils.isDialogCancelable is true, and it
        // starts false.
        progressDialog.setCancelable(Utils.isDialogCancelable);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        progressDialog.show();
        TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

        StringRequest strReq = new StringRequest(Request.Method.POST, apiPath, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment has left its activity is dropped before
                // it touches views or the dialog; SharedPartsTest destroys the screen mid-request
                // to check this.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                parseJSONResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null) return;
                // Timeouts, HTTP errors, and the 500 that AppTest's server sends for a path with
                // no reply all land here.
                progressDialog.dismiss();
                Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The body is user_id=<Utils.userId>, form-encoded in UTF-8 as the content type
                // below declares; an empty id is still sent.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", Utils.userId);
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // Volley's default timeout, retry count and backoff multiplier apply, so a lost reply is
        // retried before the error listener runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each fetch gets a new queue. stopWhenFinished is attached before the request is added,
        // so the request's finish stops the queue and its threads.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        Utils.stopWhenFinished(queue);
        queue.add(strReq);
    }
}
