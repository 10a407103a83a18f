/*
 * Holds the endpoint URLs the app posts to, plus a base location for image files. Each endpoint is
 * built by appending a fixed route name to Init.API_PATH. The fields are public static and not
 * final, so any class can reassign them at runtime, and every later reader sees the new value. The
 * concatenation runs during class initialisation, so each URL captures whatever Init.API_PATH
 * holds when APIConstant is first touched; a later change to Init.API_PATH does not reach these
 * fields.
 */
package com.telsano;

public class APIConstant {

	/**
	 * Unlike every other field, IMAGE_PATH is not built from Init.API_PATH, so it stays the same
	 * whatever the API base is.
	 */
	public static String IMAGE_PATH = "https://files-host.example/wallet/files/";

	public static String API_UPLOAD_SCREENSHOT = Init.API_PATH + "update_review";

	/**
	 * The route here is "get_review", while API_GET_REVIEW uses "get_review_images"; the similar
	 * names point at different routes.
	 */
	public static String API_GET_SCREENSHOT = Init.API_PATH + "get_review";

	public static String API_SAVE_REVIEW = Init.API_PATH + "save_review";

	public static String API_GET_REVIEW = Init.API_PATH + "get_review_images";

	public static String API_UPDATE_PROFILE = Init.API_PATH + "update_profile";

	public static String API_GET_PROFILE = Init.API_PATH + "get_profile";

	//Converter APIs
	public static String API_EXCHANGE = Init.API_PATH + "exchanges";

	public static String API_DOMESTIC_EXCHANGE = Init.API_PATH + "domestic_exchanges";

	public static String API_CONVERTER = Init.API_PATH + "converters";

	//Credit APIs
	public static String API_ADs_APP = Init.API_PATH + "click";

	public static String API_IMPRESSION = Init.API_PATH + "impression";

	public static String API_VIDEO_TASK = Init.API_PATH + "video_task";

	public static String API_WALLET = Init.API_PATH + "wallet";

	//Fragment APIs
	public static String API_VIDEO = Init.API_PATH + "video";

	public static String API_INSTALL_APP = Init.API_PATH + "install_app";

	public static String API_APPLICATION = Init.API_PATH + "application";

	public static String API_FAQ = Init.API_PATH + "faq";

	public static String API_NETWORK = Init.API_PATH + "network";

	public static String API_NOTIFICATION = Init.API_PATH + "notification";

	//Service APIs
	public static String API_INIT = Init.API_PATH + "initial";

	/**
	 * Route names mix snake_case and camelCase, for example getClickConfigs and shareApp; they are
	 * sent exactly as written, so do not normalise them.
	 */
	public static String API_CLICK_CONFIG = Init.API_PATH + "getClickConfigs";

	public static String API_WALLPAPER = Init.API_PATH + "wallpaper";

	public static String API_TEAM_STATUS = Init.API_PATH + "team_status";

	public static String API_SHARE_MESSAGE = Init.API_PATH + "shareApp";

	//Transfer APIs
	public static String API_TRANSFER_REQUEST = Init.API_PATH + "transfer_request";

	public static String API_DOMESTIC_TRANSFER_REQUEST = Init.API_PATH + "domestic_transfer_request";

	public static String API_TRANSFER_HISTORY = Init.API_PATH + "transfer_history";

	public static String API_DOMESTIC_TRANSFER_HISTORY = Init.API_PATH + "domestic_transfer_history";

	public static String API_GET_SUPPORT_TITLE = Init.API_PATH + "getSupportTitle";

	public static String API_SUPPORT_REQUEST = Init.API_PATH + "support_request";

	public static String API_SUPPORT_HISTORY = Init.API_PATH + "support_history";

	public static String API_TASK = Init.API_PATH + "task";

	public static String API_NEWS = Init.API_PATH + "news";

	public static String API_VERIFY_MOBILE = Init.API_PATH + "mobile_verify";

	public static String API_CHARGES = Init.API_PATH + "getCharges";

	//Paytm APIs
	public static String API_PAYTM_CHARGES = Init.API_PATH + "getPaytmCharges";

	public static String API_PAYTM_NOTIFICATION = Init.API_PATH + "paytm_notification";

	public static String API_PAYTM_REQUEST = Init.API_PATH + "paytm_request";

	public static String API_PAYTM_HISTORY = Init.API_PATH + "paytm_history";

	//Login APIs
	public static String API_CAPCHA = Init.API_PATH + "question";

	public static String API_SEND_NUMBER = Init.API_PATH + "contact_number";

	public static String API_TASK_DATA = Init.API_PATH + "getTaskData";

	public static String API_LOGIN = Init.API_PATH + "login";

	public static String API_SIGNUP = Init.API_PATH + "signup";

	public static String API_RESET_OTP = Init.API_PATH + "reset_otp";

	public static String API_TERMS = Init.API_PATH + "terms_and_condition";

	public static String API_FORGOT_PASSWORD = Init.API_PATH + "forgot_password";

	public static String API_RESET_PASSWORD = Init.API_PATH + "reset_password";
}
