/*
 * Shows whether the purchase is recorded and lets the user buy the removeads product through
 * BillingProcessor. A completed purchase stores its developer payload as the prime key in
 * Preferences, which showStatus checks. The purchase result returns through onActivityResult,
 * which must pass it to the processor first. The processor is released in onDestroy.
 */
package com.valbedor.instasaver;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

// Offers the "removeads" purchase
public class RemoveAdsActivity extends AppCompatActivity
{
    private BillingProcessor billingProcessor;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        statusText = (TextView) findViewById(R.id.txt_status);
        // Shows the stored state straight away, before the billing connection is set up.
        showStatus();
        billingProcessor = new BillingProcessor(getApplicationContext(), AllStaticData.getBillingKey(), new BillingProcessor.IBillingHandler()
        {
            @Override
            public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details)
            {
                if (details != null)
                {
                    // Only the developer payload is kept; when details are null nothing is stored
                    // and the status stays as it was.
                    Preferences.setPrimeKey(getApplicationContext(), details.purchaseInfo.purchaseData.developerPayload);
                }
                showStatus();
            }

            @Override
            public void onPurchaseHistoryRestored()
            {
            }

            @Override
            public void onBillingError(int errorCode, @Nullable Throwable error)
            {
                Toast.makeText(getApplicationContext(), "Billing error " + errorCode, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBillingInitialized()
            {
            }
        });
        Button purchaseButton = (Button) findViewById(R.id.btn_purchase);
        purchaseButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A false return means the purchase screen was not launched.
                if (!billingProcessor.purchase(RemoveAdsActivity.this, "removeads"))
                {
                    Toast.makeText(getApplicationContext(), "The purchase could not start", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showStatus()
    {
        if (Preferences.getPrimeKey(getApplicationContext()) == null)
        {
            statusText.setText("Not purchased: ads are shown");
        } else
        {
            statusText.setText("Prime: ads are removed");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // handleActivityResult returns true when it consumed the result; only other results reach
        // the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Guarded because the processor is assigned partway through onCreate.
        if (billingProcessor != null)
        {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
