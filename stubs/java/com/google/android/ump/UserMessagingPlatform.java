package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the consent service, which is not served here: it shows no form, and every form
 * call ends at once without error.
 */
public class UserMessagingPlatform
{
    public interface FormDismissedListener
    {
        void onDismissed(FormError error);
    }

    private static final ConsentInformation information = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context)
    {
        return information;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, FormDismissedListener listener)
    {
        listener.onDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, FormDismissedListener listener)
    {
        listener.onDismissed(null);
    }
}
