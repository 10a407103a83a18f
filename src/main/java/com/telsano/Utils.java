/*
 * Holds app-wide static state that the screens read and write: the signed-in user that
 * getUserDetail copies from the default shared preferences, fonts and sizes, ad flags and ad unit
 * id arrays, and error texts. Its helpers check connectivity, show a one-button error dialog,
 * parse HTML on any platform version, stamp a timer preference, and stop a Volley queue that was
 * built for a single request.
 */
package com.telsano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * State shared by every screen: the signed-in user, fonts, screen size, ad settings and the
 * dialogs and checks the screens use.
 */
public class Utils {

	/**
	 * These start values hold until getUserDetail copies saved ones in; balance is kept as the
	 * text that the toolbar shows.
	 */
	public static String balance = "0", incomeType = "Credits";
	public static String userId = "", mobileNo = "", imeiNo = "", myPin = "";

	public static Typeface font, fontDigital;
	public static String fontName = "fonts/DejaVuSans.ttf", fontNameDigital = "fonts/DejaVuSansMono.ttf";

	public static int screenWidth, screenHeight, textBoxSize;

	/**
	 * AppTest resets the ad flags before each test, and SharedPartsTest expects
	 * isClickedOnFullScreen to turn true when a clickable banner is tapped.
	 */
	public static boolean isAdsClickable = false, isFacebookAds = false, isClickedOnFullScreen = false,
			isClickable = false, isDialogCancelable = false;

	// Ad unit ids: the task screen shows three banners, the other screens the first.
	public static JSONArray bannerIds = new JSONArray(Arrays.asList("banner-1", "banner-2", "banner-3"));
	/**
	 * These are the same three slots for the other ad provider, which SharedPartsTest selects by
	 * setting isFacebookAds.
	 */
	public static JSONArray bannerIdsFacebook = new JSONArray(Arrays.asList("fb-banner-1", "fb-banner-2", "fb-banner-3"));
	/**
	 * The full-screen and video arrays hold one id each, so only index 0 exists.
	 */
	public static JSONArray fullScreenIds = new JSONArray(Arrays.asList("interstitial-1"));
	public static JSONArray fullScreenIdsFacebook = new JSONArray(Arrays.asList("fb-interstitial-1"));
	public static JSONArray videoIds = new JSONArray(Arrays.asList("rewarded-1"));

	public static String internetErrorTitle = "No Internet Connection";
	public static String internetErrorMessage = "Please check your internet connection and try again.";
	public static String exceptionErrorTitle = "Something Went Wrong";
	public static String exceptionErrorMessage = "Can not reach the server at the moment. Please try again later.";

	/**
	 * Reads the signed-in user from the app's preferences, where sign-in saved it.
	 */
	public static void getUserDetail(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Each read falls back to the field's current value. A missing key keeps the start value,
		// e.g. userId stays empty before any sign-in, and a repeated call never blanks a field.
		userId = preferences.getString("user_id", userId);
		mobileNo = preferences.getString("mobile_no", mobileNo);
		myPin = preferences.getString("my_pin", myPin);
		balance = preferences.getString("balance", balance);
	}

	/**
	 * "1" while the active network is Wi-Fi, else "0".
	 */
	public static String getWiFiStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A null info means there is no active network; a connected mobile network also gives "0".
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Any connected active network counts, whatever its type; callers show internetErrorTitle
		// when this is false.
		return info != null && info.isConnected();
	}

	public static void showErrorDialog(Context context, String title, String message) {
		// The OK button has no listener, so tapping it only dismisses the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		// From API 24 the overload that takes flags is used; FROM_HTML_MODE_LEGACY matches the
		// older single-argument parsing, so both branches give the same result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		}
		return Html.fromHtml(html);
	}

	/**
	 * Keeps the time a screen was opened in the app's preferences.
	 */
	public static void setTimer(Context context, long timeInMillis) {
		// apply writes in the background; SharedPartsTest reads "timer" back and expects a value
		// no earlier than the moment the screen was opened.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("timer", timeInMillis).apply();
	}

	/**
	 * Stops a queue built for one request once that request has finished, so its dispatcher
	 * threads end.
	 */
	public static void stopWhenFinished(final RequestQueue queue) {
		// The listener fires when the first request finishes, whether it succeeded, failed or was
		// cancelled. A queue passed here must therefore carry only one request; EarnMoreFragment
		// builds a fresh queue for each fetch and passes it here before adding its request.
		queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				// Stopping ends the queue's cache and network dispatcher threads, which the tests
				// check with volleyThreads.
				queue.stop();
			}
		});
	}
}
