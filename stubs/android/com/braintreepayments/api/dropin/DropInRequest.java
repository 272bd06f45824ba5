// Stand-in for Braintree drop-in's DropInRequest (billing service, not served here): what the payment is
// (client token, amount, PayPal off); getIntent starts the stand-in DropInActivity with it.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    private String clientToken;
    private String amount;
    private boolean payPalDisabled;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public DropInRequest amount(String amount) {
        this.amount = amount;
        return this;
    }

    public DropInRequest disablePayPal() {
        payPalDisabled = true;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class)
                .putExtra(DropInActivity.EXTRA_CLIENT_TOKEN, clientToken)
                .putExtra(DropInActivity.EXTRA_AMOUNT, amount)
                .putExtra(DropInActivity.EXTRA_PAYPAL_DISABLED, payPalDisabled);
    }
}
