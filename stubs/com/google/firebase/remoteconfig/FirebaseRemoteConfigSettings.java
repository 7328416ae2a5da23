package com.google.firebase.remoteconfig;

/**
 * STAND-IN for Firebase Remote Config's settings (see FirebaseRemoteConfig here). The stand-in
 * fetches only when asked, so the fetch interval is not kept.
 */
public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
