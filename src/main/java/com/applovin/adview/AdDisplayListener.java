/*
 * Relays ad display events to an interstitial activity. On display it records the ad and forwards
 * the event only while the activity is not closing. On hide it forwards the event unconditionally.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class AdDisplayListener implements AppLovinAdDisplayListener
{
    final AppLovinInterstitialActivity activity;
    
    AdDisplayListener(final AppLovinInterstitialActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void adDisplayed(final AppLovinAd appLovinAd) {
        // The ad is recorded even while the activity is closing. Only the forwarding below is
        // skipped.
        this.activity.displayedAd = (AppLovinAdImpl)appLovinAd;
        if (!this.activity.closing) {
            AppLovinInterstitialActivity.access$7200(this.activity, appLovinAd);
        }
    }
    
    @Override
    public void adHidden(final AppLovinAd appLovinAd) {
        AppLovinInterstitialActivity.access$6800(this.activity, appLovinAd);
    }
}
