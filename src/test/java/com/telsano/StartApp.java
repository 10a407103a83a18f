/*
 * Runs once under Robolectric with native graphics so the real layouts are measured and drawn. The
 * order of steps matters. The wallet call to the running backend must succeed first, because its
 * total_credit becomes the stored balance. Every preference is then committed before MainActivity
 * is built. After that the named entry is selected and pending replies are awaited, so the printed
 * texts and the saved picture show the loaded screen. Finally the visible view tree, then any
 * showing dialog, is printed before the decor view is drawn to a bitmap.
 */
package com.telsano;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telsano.menu.MainActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the host's part of starting the app in Robolectric (start.sh runs it against
 * stubs/backend.py). It stands in for sign-in by saving the first user of backend-data.json, with
 * the balance the backend gives, where Utils.getUserDetail reads it; starts MainActivity, opens the
 * menu entry named by -Dscreen (Home when none), prints the texts on the screen and saves
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only the first entry of the users array is used; an empty array makes getJSONObject(0)
        // throw, and the run fails before anything starts.
        JSONObject user = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")),
                StandardCharsets.UTF_8)).getJSONArray("users").getJSONObject(0);
        // setDoOutput turns the request into a POST carrying the form body written next;
        // getInputStream then sends it and reads the reply, throwing an IOException on an error
        // status.
        HttpURLConnection connection = (HttpURLConnection) new URL(Init.API_PATH + "wallet").openConnection();
        connection.setDoOutput(true);
        // The body is a single form field, user_id, with the id written as it stands in the JSON.
        connection.getOutputStream().write(("user_id=" + user.getString("id")).getBytes(StandardCharsets.UTF_8));
        // getString throws if the reply has no total_credit, so a backend without that field stops
        // the run here; the value is kept as the string returned.
        String balance = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getString("total_credit");
        // commit writes synchronously and returns once the values are saved, so they are in place
        // before MainActivity is built below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", user.getString("id")).putString("mobile_no", user.getString("mobile_no"))
                .putString("my_pin", user.getString("pin")).putString("balance", balance).commit();

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Matching is case-insensitive, so -Dscreen=faq selects index 5. A name that matches no
        // entry leaves the activity on the screen it starts with, while the heading below still
        // prints the given name.
        String screen = System.getProperty("screen", "Home");
        String[] entries = {"Home", "Wallet", "Team Status", "Earn More", "Support", "FAQ", "About"};
        // The array index is passed as the menu item id, so the order must match the ids
        // onOptionsItemSelected handles; MainActivityTest uses the same numbering, with 5 opening
        // FAQ.
        for (int item = 0; item < entries.length; item++) {
            if (entries[item].equalsIgnoreCase(screen)) {
                activity.onOptionsItemSelected(new RoboMenuItem(item));
            }
        }
        // Called before any view is read, so replies that fill the screen are applied first.
        AppTest.awaitReply();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen + " ==");
        print(root);
        // getLatestDialog can return a dialog that has already been dismissed, so isShowing
        // decides whether it is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first in child order and prints every non-empty TextView, including
     * buttons and edit fields, which are TextView subclasses. An invisible or gone view returns
     * before its children, so its whole subtree is skipped.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
