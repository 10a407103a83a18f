/*
 * Reacts to a package broadcast whose data URI looks like "package:<name>" by deciding which
 * reward requests to post to the server. It strips the scheme to get the package name and
 * refreshes shared Utils state through Init. It then checks three independent conditions set
 * elsewhere: a pending earn-more install matching the clicked package, a banner or interstitial
 * click from ViewTaskActivity, and a full-screen ad click flagged by the fragments. Each matching
 * case sends a form-encoded POST through a fresh Volley queue; the responses update Utils.balance
 * and show a toast. mContext and packageName keep onReceive's values for these asynchronous
 * callbacks.
 */
package com.telsano;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telsano.earnmore.EarnMoreFragment;
import com.telsano.menu.MainActivity;
import com.telsano.task.ViewTaskActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInstallBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Set to true only in parseCreditInfoResponse, after the response parses as JSON; nothing in
	 * this class resets it.
	 */
	public static boolean isSuccessfulInstall = false;

	/**
	 * Kept so the Volley callbacks, which run after onReceive returns, can show toasts and read
	 * the WiFi status.
	 */
	private Context mContext;

	private String packageName;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			mContext = context;
			Uri data = intent.getData();
			// For example, "package:com.example.app" becomes "com.example.app". The value is
			// written to EarnMoreFragment so the check below and sendAppInstallInfo see this
			// package. replace removes every occurrence of the text, not just the leading one.
			EarnMoreFragment.downloadPackageName = data.toString().replace("package:", "");
			packageName = data.toString().replace("package:", "");
			Init(context);

			// All three must hold: the name is non-empty, an earn-more install is pending, and the
			// installed package is the one the user clicked.
			if (!EarnMoreFragment.downloadPackageName.equals("") && EarnMoreFragment.NewAppInstall && EarnMoreFragment.downloadPackageName.equals(EarnMoreFragment.clickedPackageName)) {
				sendAppInstallInfo(APIConstant.API_INSTALL_APP);
			}

			if (ViewTaskActivity.isClickedOnBanner || ViewTaskActivity.isClickedOnInterstitial) {
				// Both flags are cleared before sending, so a second package event does not credit
				// the same click again.
				ViewTaskActivity.isClickedOnBanner = false;
				ViewTaskActivity.isClickedOnInterstitial = false;
				sendCreditInfo(APIConstant.API_ADs_APP);
			}

			if (Utils.isClickedOnFullScreen) {
				// The flag is cleared before sending, for the same reason as the banner flags
				// above; this path uses sendCredit, which does not send a name.
				Utils.isClickedOnFullScreen = false;
				sendCredit(APIConstant.API_ADs_APP);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Static, so it can be called without a receiver instance. It fills Utils with user details,
	 * fonts and screen metrics, and with the device id when READ_PHONE_STATE is granted.
	 * textBoxSize is a twelfth of the height; for example, 1920 px gives 160.
	 */
	public static void Init(Context context) {
		Utils.getUserDetail(context);

		Utils.font = Typeface.createFromAsset(context.getAssets(), Utils.fontName);
		Utils.fontDigital = Typeface.createFromAsset(context.getAssets(), Utils.fontNameDigital);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Utils.screenWidth = metrics.widthPixels;
		Utils.screenHeight = metrics.heightPixels;
		Utils.textBoxSize = metrics.heightPixels / 12;

		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			int permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
			// Without the permission, imeiNo keeps whatever value it already had, and
			// sendAppInstallInfo posts that value.
			if (permission == PackageManager.PERMISSION_GRANTED) {
				Utils.imeiNo = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the old balance when the response has no "balance" key, and shows the server's message
	 * only if one is present.
	 */
	private void parseCreditInfoResponse(String responseString) {
		try {
			JSONObject responseObj = new JSONObject(responseString);
			Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
			if (responseObj.has("message"))
				Toast.makeText(mContext, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
			// Set on any parseable response, whether or not a message was present.
			isSuccessfulInstall =  true;
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Something went wrong can not credit " + Utils.incomeType + " in your account at the moment.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same parsing as parseCreditInfoResponse, but it does not touch isSuccessfulInstall.
	 */
	private void parseCreditResponse(String responseString) {
		try {
			JSONObject responseObj = new JSONObject(responseString);
			Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
			if (responseObj.has("message"))
				Toast.makeText(mContext, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "Something went wrong can not credit " + Utils.incomeType + " in your account at the moment.",
					Toast.LENGTH_SHORT).show();
		}
	}

	private void sendCreditInfo(String apiPath) {
		StringRequest strReq = new StringRequest(Method.POST,
				apiPath, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parseCreditInfoResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "Something went wrong can not credit " + Utils.incomeType + " in your account at the moment.",
						Toast.LENGTH_SHORT).show();
			}
		}) {

			// Volley calls getParams when it builds the body, so Utils.userId, packageName and
			// ViewTaskActivity.name are read at send time, not when sendCreditInfo was called.
			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<>();
				params.put("user_id", Utils.userId);
				params.put("click_status", "1");
				params.put("package_name", packageName);
				params.put("name", ViewTaskActivity.name);
				params.put("wifi_status", Utils.getWiFiStatus(mContext));
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		};

		// Timeout of 0 ms, at most one retry and a backoff multiplier of 1.0.
		strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
		// Each request gets its own queue; Utils.stopWhenFinished is attached before the request
		// is added.
		RequestQueue queue = Volley.newRequestQueue(mContext);
		Utils.stopWhenFinished(queue);
		queue.add(strReq);
	}

	private void sendCredit(String apiPath) {
		StringRequest strReq = new StringRequest(Method.POST,
				apiPath, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parseCreditResponse(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Unlike the other two senders, a network error here shows a generic server-error
				// toast instead of the credit-failure text.
				Toast.makeText(mContext, "Internal Server Error", Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<>();
				params.put("user_id", Utils.userId);
				params.put("click_status", "1");
				params.put("package_name", packageName);
				params.put("wifi_status", Utils.getWiFiStatus(mContext));
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
		RequestQueue queue = Volley.newRequestQueue(mContext);
		Utils.stopWhenFinished(queue);
		queue.add(strReq);
	}

	private void sendAppInstallInfo(String apiPath) {
		// Copies the shared values into finals at call time, so later changes do not alter the
		// body sent; for example, parseAppInstallResponse clears downloadPackageName on success.
		final String user_id = Utils.userId, imei_no = Utils.imeiNo, package_name = EarnMoreFragment.downloadPackageName,
				mobile_no = Utils.mobileNo, amount = EarnMoreFragment.earnMoreAmount, app_id = EarnMoreFragment.earnMoreId;
		StringRequest strReq = new StringRequest(Method.POST,
				apiPath, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				parseAppInstallResponse(response, amount);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(mContext, "Something went wrong can not credit " + Utils.incomeType + " in your account at the moment.",
						Toast.LENGTH_SHORT).show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() {

				Map<String, String> params = new HashMap<>();
				params.put("user_id", user_id);
				params.put("imei_no", imei_no);
				params.put("package_name", package_name);
				params.put("mobile_no", mobile_no);
				params.put("amount", amount);
				params.put("app_id", app_id);
				return params;
			}

			@Override
			public String getBodyContentType() {
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		};

		strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
		RequestQueue queue = Volley.newRequestQueue(mContext);
		Utils.stopWhenFinished(queue);
		queue.add(strReq);
	}

	private void parseAppInstallResponse(String responseString, String amount) {
		try {
			JSONObject responseObj = new JSONObject(responseString);

			Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
			// The action-bar balance is refreshed before the status check, so it updates even when
			// the status is not success.
			MainActivity.setActionBarBalance(mContext);
			// The status comparison ignores case, so "SUCCESS" also counts. A missing "status" key
			// throws, and the catch below reports it as a failure.
			if (responseObj.getString("status").toLowerCase().equals("success")) {
				// The "message" key only decides whether a toast appears; the text shown is built
				// locally from amount and incomeType.
				if (responseObj.has("message"))
					Toast.makeText(mContext, "Your Account Credited With " + amount + " " + Utils.incomeType + " Thank You.",
							Toast.LENGTH_SHORT).show();
				// Clears the earn-more state, so the same install cannot match the condition in
				// onReceive again.
				MainActivity.isDownloadCompleted = true;
				EarnMoreFragment.NewAppInstall = false;
				EarnMoreFragment.clickedPackageName = "";
				EarnMoreFragment.downloadPackageName = "";
			} else {
				Toast.makeText(mContext, "Something went wrong. Can't credit " + Utils.incomeType + " to your account",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "Something went wrong. Can't credit " + Utils.incomeType + " to your account",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
