/*
 * Plain event types passed between components; two of them carry a carrier name plus either a
 * scanned number or a flag, stored by their constructors in public fields.
 */
package com.syrilin.rocket.recharge;

public class Events {

    public static class OnAboutFragmentClose {
    }

    public static class NoDetectedEvent {
        public String scannedno;
        public String selectedcarrier;

        public NoDetectedEvent(String scannedno, String selectedcarrier) {
            this.scannedno = scannedno;
            this.selectedcarrier = selectedcarrier;
        }

    }

    public static class WrongScanneLimitReachedEvent {
        public String selectedcarrier;
        public boolean isInfo;

        public WrongScanneLimitReachedEvent(String selectedcarrier, boolean isInfo) {
            this.selectedcarrier = selectedcarrier;
            this.isInfo = isInfo;

        }

    }
}
