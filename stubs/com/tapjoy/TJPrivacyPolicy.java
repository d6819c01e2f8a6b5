// Stand-in for Tapjoy's privacy settings: keeps the flags the app sets.
package com.tapjoy;

/**
 * These flags only reach Tapjoy's log lines here, not any ad request.
 */
public class TJPrivacyPolicy {
    private boolean subjectToGDPR;
    private String userConsent;
    private boolean belowConsentAge;
    private String usPrivacy;

    public void setSubjectToGDPR(boolean value) {
        subjectToGDPR = value;
    }

    public void setUserConsent(String value) {
        userConsent = value;
    }

    public void setBelowConsentAge(boolean value) {
        belowConsentAge = value;
    }

    public void setUSPrivacy(String value) {
        usPrivacy = value;
    }

    @Override
    public String toString() {
        return "gdpr=" + subjectToGDPR + ", consent=" + userConsent + ", belowConsentAge=" + belowConsentAge + ", us=" + usPrivacy;
    }
}
