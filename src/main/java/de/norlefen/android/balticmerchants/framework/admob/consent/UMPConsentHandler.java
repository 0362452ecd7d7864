/*
 * UMPConsentHandler wraps the consent information for one activity. The constructor requests a
 * status update and reports its arrival through consentStatusAvailable. After that,
 * isDialogRequired decides whether showForm is worth calling, and the form's result comes back
 * through consentFormFinished or consentFormFailed.
 */
package de.norlefen.android.balticmerchants.framework.admob.consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentInformation;

/**
 * Asks for the consent status when created and answers through the callbacks.
 */
public class UMPConsentHandler {

    private final Activity activity;
    private final DragonConsentCallbacks callbacks;
    private final ConsentInformation consentInformation;

    public UMPConsentHandler(Activity activity, Context context, DragonConsentCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
        consentInformation = ConsentInformation.getInstance(context);
        // The method reference is passed as the listener, so the new status is reported through
        // the callbacks and not returned here.
        consentInformation.requestConsentInfoUpdate(activity, callbacks::consentStatusAvailable);
    }

    /**
     * This is true only when the status is REQUIRED and a form is also available. REQUIRED with no
     * form gives false.
     */
    public boolean isDialogRequired() {
        return consentInformation.getConsentStatus() == ConsentInformation.REQUIRED
                && consentInformation.isConsentFormAvailable();
    }

    public boolean isConsentObtained() {
        return consentInformation.getConsentStatus() == ConsentInformation.OBTAINED;
    }

    public void showForm() {
        consentInformation.showConsentForm(activity, callbacks::consentFormFinished, callbacks::consentFormFailed);
    }
}
