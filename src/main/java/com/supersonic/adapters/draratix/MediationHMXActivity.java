/*
 * Hosts a rewarded show: onCreate fetches the adapter singleton, shows the prepared presentation
 * in this activity and reports the open. The DraraTixListener callbacks then turn each outcome
 * into manager calls. Every outcome callback ends with finish, and exceptions from manager calls
 * are caught so they never keep the activity open.
 */
package com.supersonic.adapters.draratix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.api.data.Offer;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.logger.SupersonicLoggerManager;
import com.supersonic.mediationsdk.model.Placement;

/**
 * Activity that shows the DraraTix presentation and reports its results to the adapter.
 */

public class MediationHMXActivity extends Activity implements DraraTixHelper.DraraTixListener {  
    /**
     * Set in onCreate; the callbacks use it on the basis that onCreate found a non-null adapter.
     */
    private DraraTixAdapter adapter;
    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = DraraTixAdapter.getInstance();
        // Launched without an initialized adapter, the activity closes at once and reports nothing
        // to the manager.
        if (adapter == null) { // if adapter is not initialized
            SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.NATIVE, TAG + ":onCreate():Please initialize DraraTixAdapter first", 3);
            this.finish();
            return;
        }

        // The presentation is shown in this activity before the manager hears that the ad opened.
        adapter.getMxPresentation().show(this);
        adapter.getRewardedVideoManager().onRewardedVideoAdOpened(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the helper, which calls back one of the DraraTixListener methods
        // below.
        DraraTixHelper.processActivityResult(this, requestCode, resultCode, data, MediationHMXActivity.this);
    }

    @Override
    public void onOfferCompleted(Offer offer) {
        try {
            // The reward is reported before the close, using the placement stored by
            // showRewardedVideo; an exception in either is logged, and the activity still
            // finishes.
            Placement placement = adapter.getPlacement();
            adapter.getRewardedVideoManager().onRewardedVideoAdRewarded(placement, adapter);
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
        } catch (Exception e) {
            SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.NATIVE, TAG + ":onOfferCompleted():" + e, 3);
        }
        finish();
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        try {
            // A cancel reports a close without a reward.
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
        } catch (Exception e) {}
        
        finish();
    }

    @Override
    public void onNoContentAvailable() {
        try {
            // Marks the adapter's video unavailable and reports the close, then reports a change
            // to false only when the helper flags one.
            boolean shouldNotify = adapter.getRewardedVideoHelper().setVideoAvailability(false); // set video as not available
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
            if (shouldNotify == true) { // availability was changed
                adapter.getRewardedVideoManager().onVideoAvailabilityChanged(false, adapter);
            }
        } catch (Exception e) {}
        
        finish();
    }

    @Override
    public void onUserOptedOut() {
        SupersonicLoggerManager.getLogger().log(SupersonicLogger.SupersonicTag.NATIVE, TAG + ":onUserOptedOut()", 2);
        // Opting out reports a close, but no reward, to the manager.
        try {
            adapter.getRewardedVideoManager().onRewardedVideoAdClosed(adapter);
        } catch (Exception e) {}
        
        finish();
    }
}
