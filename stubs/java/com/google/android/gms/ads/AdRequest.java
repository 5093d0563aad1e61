package com.google.android.gms.ads;

/**
 * Stand-in for the ad service, which is not served here: a request carries nothing.
 */
public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
