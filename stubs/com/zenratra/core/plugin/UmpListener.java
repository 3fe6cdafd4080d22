// Stand-in for the maker's SDK core: the UMP consent callbacks.
package com.zenratra.core.plugin;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public interface UmpListener {
    void onConsentFormDismissed(FormError loadAndShowError);

    void onConsentFormLoadFailure(FormError formError);

    void onConsentFormLoadSuccess(ConsentForm consentForm);

    void onConsentInfoUpdateFailure(FormError formError);

    void onConsentInfoUpdateSuccess();

    void onFormCallback(int code, String message);
}
