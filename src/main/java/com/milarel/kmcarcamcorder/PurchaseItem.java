/*
 * Activity that offers a single in-app purchase to hide ads, locked to landscape or reverse
 * landscape by the shared MyApplication flag. The button starts disabled and is enabled only when
 * the BillingHelper callback reports the item as not purchased; clicking it starts the purchase
 * through that helper. Callbacks that touch views or show UI post their work through a Handler
 * made on the main thread, so that work runs on the UI thread whatever thread calls back. A
 * successful purchase stores "buyads" in the default preferences and switches the app-wide ad flag
 * off unless debug mode is on; onDestroy releases the helper.
 */
package com.milarel.kmcarcamcorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

/**
 * Purchase Inapp item screen
 */
public class PurchaseItem extends AppCompatActivity {
    private Context mContext;
    private BillingHelper billingHelper;
    private SharedPreferences mPreference;
    private Button btn_hide_ad;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Created on the UI thread in onCreate, so runnables posted from the billing callbacks run
        // on that thread.
        handler = new Handler();

        // Install the crash handler when error saving is enabled
        if (MyApplication.isSaveError())
            Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(this));

        // Lock to landscape or reverse landscape
        if (MyApplication.getReverseLandscapeMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_purchase);

        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setTitle(R.string.hide_advertising);
        }

        mPreference = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

        btn_hide_ad = findViewById(R.id.btn_hide_ad);
        // Kept disabled until itemNotPurchase enables it, so a click cannot reach billingHelper
        // before it is assigned below and the purchase state is known.
        btn_hide_ad.setEnabled(false);

        btn_hide_ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                billingHelper.doPurchase();
            }
        });

        billingHelper = new BillingHelper(mContext, new BillingHelper.BillingInterface() {
            @Override
            public void itemPurchased() {
                Timber.d("inapp : itemPurchased");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Appends the purchased label to the current text rather than replacing
                        // it, and disables the button so an owned item cannot be bought again.
                        btn_hide_ad.setText(btn_hide_ad.getText() + " " + getString(R.string.purchased));
                        btn_hide_ad.setEnabled(false);
                    }
                });
            }

            @Override
            public void itemPurchaseSuccess() {
                SharedPreferences.Editor editor = mPreference.edit();
                editor.putBoolean("buyads", true);
                editor.apply();
                MyApplication.setShowAdMob(false);

                // Keep ads shown in debug mode
                if (MyApplication.getIsDebugMode()) {
                    // Debug mode overrides the purchase for this process only; the stored "buyads"
                    // value stays true.
                    MyApplication.setShowAdMob(true);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_hide_ad.setText(btn_hide_ad.getText() + " " + getString(R.string.purchased));
                        btn_hide_ad.setEnabled(false);

                        new DialogHelper(mContext, getString(R.string.thankyou)).show();
                    }
                });


            }

            @Override
            public void itemNotPurchase() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        btn_hide_ad.setEnabled(true);
                    }
                });
                Timber.d("inapp : itemNotPurchased");
            }

            @Override
            public void error(final String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void userCancel() {
            }
        });


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, marking each as handled, not only the home button.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing helper created in onCreate, after the superclass teardown.
        billingHelper.Destroy();
    }
}
