/*
 * Receives the three outcomes of the consent flow: the status is known, the form finished, or the
 * form failed.
 */
package de.norlefen.android.balticmerchants.framework.admob.consent;

public interface DragonConsentCallbacks {
    void consentStatusAvailable();

    void consentFormFinished();

    void consentFormFailed();
}
