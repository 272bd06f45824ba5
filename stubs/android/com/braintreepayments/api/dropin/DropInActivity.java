// Stand-in for Braintree drop-in's payment screen (a BILLING service: nothing is ever charged here): it
// answers unpaid, finishing at once with RESULT_CANCELED. Only a test's own call to payNextWith(nonce)
// makes the next launch return RESULT_OK with a DropInResult carrying that nonce; nothing in the app or a
// run may call it.
package com.braintreepayments.api.dropin;

import android.content.Intent;

import com.braintreepayments.api.models.PaymentMethodNonce;

import standin.HandInActivity;

public class DropInActivity extends HandInActivity<String> {

    static final String EXTRA_CLIENT_TOKEN = "com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN";
    static final String EXTRA_AMOUNT = "com.braintreepayments.api.dropin.EXTRA_AMOUNT";
    static final String EXTRA_PAYPAL_DISABLED = "com.braintreepayments.api.dropin.EXTRA_PAYPAL_DISABLED";

    /** For tests only: the next launch returns a payment made with this nonce. */
    public static void payNextWith(String nonce) {
        handIn(DropInActivity.class, nonce);
    }

    @Override
    protected Intent resultData(String nonce) {
        return new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT,
                new DropInResult(new PaymentMethodNonce(nonce)));
    }
}
