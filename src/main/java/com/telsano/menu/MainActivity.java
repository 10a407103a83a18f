/*
 * Hosts a toolbar and one fragment container. onCreate adds HomeFragment on a fresh start. The
 * options menu is built from MENU_ITEMS with each entry's index as its id, and displayView maps
 * that id to a fragment or to ReferralActivity. The static txtBalance lets setActionBarBalance
 * refresh the toolbar from outside the activity, and the static selectedItem records which entry
 * is showing.
 */
package com.telsano.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.telsano.AboutFragment;
import com.telsano.ApplicationInstallBroadcastReceiver;
import com.telsano.R;
import com.telsano.Utils;
import com.telsano.earnmore.EarnMoreFragment;
import com.telsano.faq.FAQFragment;
import com.telsano.home.HomeFragment;
import com.telsano.refferal.ReferralActivity;
import com.telsano.status.TeamStatusFragment;
import com.telsano.support.SupportFragment;
import com.telsano.wallet.WalletFragment;

/**
 * The launcher: a toolbar with the balance, and a container that shows Home first and the screen
 * picked from the menu. Back from any other screen returns to Home.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Array order is both the menu order and the item id, and displayView's cases depend on it, so
     * any reordering must change both.
     */
    private static final String[] MENU_ITEMS = {"Home", "Wallet", "Team Status", "Earn More", "Support", "FAQ",
            "About", "Invite Friends", "Verify and Earn"};

    /**
     * The menu entry shown, 0 for Home.
     */
    public static int selectedItem = 0;

    public static boolean isDownloadCompleted = false;

    /**
     * This is static so that setActionBarBalance can reach the text of the most recently created
     * toolbar; it stays set after that activity is gone until a new onCreate replaces it.
     */
    private static TextView txtBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ApplicationInstallBroadcastReceiver.Init(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtBalance = (TextView) findViewById(R.id.txtBalance);

        // On recreation the fragment manager restores the fragment that was shown, so Home is
        // added, and selectedItem reset, only on a fresh start.
        if (savedInstanceState == null) {
            selectedItem = 0;
            getSupportFragmentManager().beginTransaction().add(R.id.container, new HomeFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the toolbar each time the screen returns, e.g. after Utils.balance changed
        // while the user was away.
        setActionBarBalance(this);
    }

    /**
     * Shows Utils.balance in the toolbar. Also runs from a receiver's context, with or without the
     * screen open.
     */
    public static void setActionBarBalance(Context context) {
        // This is null before any MainActivity has been created, and then the call does nothing.
        if (txtBalance != null) {
            txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
            // For example, a balance of "120" shows the rupee_symbol string, a space, and 120.
            txtBalance.setText(context.getString(R.string.rupee_symbol) + " " + Utils.balance);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            // Item id and order are both i, and onOptionsItemSelected passes the id to
            // displayView.
            menu.add(Menu.NONE, i, i, MENU_ITEMS[i]);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed here, including Home with id 0.
        displayView(item.getItemId());
        return true;
    }

    private void displayView(int position) {
        Fragment fragment = null;
        // Id 0 and unknown ids fall through with fragment null. The back stack is then cleared and
        // Home, which sits beneath it, shows again.
        switch (position) {
            case 1:
                fragment = new WalletFragment();
                break;
            case 2:
                fragment = new TeamStatusFragment();
                break;
            case 3:
                fragment = new EarnMoreFragment();
                break;
            case 4:
                fragment = new SupportFragment();
                break;
            case 5:
                fragment = new FAQFragment();
                break;
            case 6:
                fragment = new AboutFragment();
                break;
            // Entries 7 and 8 open ReferralActivity and return early, leaving selectedItem and the
            // back stack unchanged; only 7 passes a name and an "Invite" type.
            case 7:
                Intent intent = new Intent(this, ReferralActivity.class);
                intent.putExtra("name", MENU_ITEMS[position]);
                intent.putExtra("type", "Invite");
                startActivity(intent);
                return;
            case 8:
                startActivity(new Intent(this, ReferralActivity.class));
                return;
        }
        selectedItem = position;
        // Only Home stays under the shown screen, so back always leads there.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Each screen goes on the back stack, so the back key pops it and reveals Home.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Entries exist only while a screen other than Home is showing; with none, the default
        // handling leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            selectedItem = 0;
        }
        super.onBackPressed();
    }
}
