/*
 * Shows one screen whose buy button asks StoreBilling to purchase the VIP item, then writes into
 * the status text whether the item now counts as purchased.
 */
package com.quarolio.changednspro.billing;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quarolio.changednspro.R;
import com.quarolio.changednspro.utils.Utils;

import store.StoreBilling;

/** Asks the app store to buy VIP and shows its answer. */
public class BillingAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        final TextView status = findViewById(R.id.vip_status);
        findViewById(R.id.buy_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value returned by purchase is not used; the status line is decided only by
                // the isPurchased check in Utils.getVIPStatus that follows.
                StoreBilling.purchase(Utils.VIP_SKU);
                status.setText(Utils.getVIPStatus() ? "VIP bought" : "Not paid: no VIP");
            }
        });
    }
}
