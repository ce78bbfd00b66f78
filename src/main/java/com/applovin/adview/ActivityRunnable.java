/*
 * A `Runnable` that captures an activity, an index and a UUID, and passes all three to a static
 * method of `AppLovinInterstitialActivity` when run.
 */
package com.applovin.adview;

import java.util.UUID;

class ActivityRunnable implements Runnable
{
    final AppLovinInterstitialActivity activity;
    final int index;
    final UUID uuid;
    
    ActivityRunnable(final AppLovinInterstitialActivity activity, final int index, final UUID uuid) {
        this.activity = activity;
        this.index = index;
        this.uuid = uuid;
    }
    
    @Override
    public void run() {
        AppLovinInterstitialActivity.access$6700(this.activity, this.index, this.uuid);
    }
}
