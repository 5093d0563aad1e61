package com.google.android.ump;

/**
 * Stand-in for the consent service, which is not served here: the parameters of a request.
 */
public class ConsentRequestParameters
{
    public static class Builder
    {
        /**
         * The flag is dropped here, whereas the real builder sends it with the request.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAge)
        {
            return this;
        }

        public ConsentRequestParameters build()
        {
            return new ConsentRequestParameters();
        }
    }
}
