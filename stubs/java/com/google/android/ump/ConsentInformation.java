package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the consent service, which is not served here. A request answers later on the main
 * thread, as the real service does; no consent is given and no privacy option is required unless a
 * test sets its answers.
 */
public class ConsentInformation
{
    public enum PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    public interface SuccessListener
    {
        void onSuccess();
    }

    public interface FailureListener
    {
        void onFailure(FormError error);
    }

    static boolean canRequestAds = false;
    static PrivacyOptionsRequirementStatus privacyStatus = PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    static FormError requestError = null;

    /** For tests: the answers the next requests get. */
    public static void setAnswers(boolean adsAllowed, PrivacyOptionsRequirementStatus status, FormError error)
    {
        canRequestAds = adsAllowed;
        privacyStatus = status;
        requestError = error;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         SuccessListener success, FailureListener failure)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestError != null)
                failure.onFailure(requestError);
            else
                success.onSuccess();
        });
    }

    public boolean canRequestAds()
    {
        return canRequestAds;
    }

    /**
     * Gives the set status even before any request, unlike the real service, which gives UNKNOWN
     * until an update succeeds.
     */
    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus()
    {
        return privacyStatus;
    }
}
