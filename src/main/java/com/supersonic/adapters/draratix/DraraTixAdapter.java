/*
 * Bridges the DraraTix SDK into the mediation framework as a rewarded-video-only provider.
 * initRewardedVideo validates the DraraTixConfig settings, starts the load timer and, on the UI
 * thread, creates the SDK helper and prepares a presentation with the adapter as its offers
 * listener. The offer callbacks cancel the timer and update availability in the shared
 * RewardedVideoHelper, telling the manager when the helper flags a change. showRewardedVideo
 * launches MediationHMXActivity, which reaches this object through the static getInstance() and
 * the package-private getters. initRewardedVideo must run before a show, and release clears the
 * presentation, manager and activity.
 */
package com.supersonic.adapters.draratix;

import android.app.Activity;
import android.content.Intent;

import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixPresentation;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.OfferHolder;
import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.config.ConfigValidationResult;
import com.supersonic.mediationsdk.logger.SupersonicLogger;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoManagerListener;
import com.supersonic.mediationsdk.utils.ErrorBuilder;
import com.supersonic.mediationsdk.utils.RewardedVideoHelper;

import java.util.HashMap;

/**
 * Implements the deprecated listener so that HTTP errors arrive through onError, alongside the
 * offers-available and no-offers callbacks.
 */
public class DraraTixAdapter extends AbstractAdapter implements OfferHolder.OnOffersAvailableResponseReceivedListener { 
    // Network configurations 
    private final String VERSION = "2.0.1";
    private final String CORE_SDK_VERSION = "4.0.1";

    // static adapter instance
    private static DraraTixAdapter mInstance;
    /**
     * Activity used to launch MediationHMXActivity; onResume replaces it and release sets it to
     * null.
     */
    private Activity mActivity;

    // helpers
    private RewardedVideoHelper mRewardedVideoHelper;

    /**
     * Created and prepared on the UI thread during init; showRewardedVideo does nothing while it
     * is null, which holds before init completes and after release.
     */
    private DraraTixPresentation mxPresentation;
    private RewardedVideoManagerListener mRewardedVideoManager;

    /**
     * Returns the singleton without creating it, so it is null until getInstance(providerName,
     * providerUrl) has run; MediationHMXActivity checks for that null.
     */
    static DraraTixAdapter getInstance() {
        return mInstance;
    }

    RewardedVideoManagerListener getRewardedVideoManager() {
        return mRewardedVideoManager;
    }

    DraraTixPresentation getMxPresentation() {
        return mxPresentation;
    }

    /**
     * Resolves the placement from the name stored by showRewardedVideo, so the result depends on a
     * show having begun; the activity calls this when an offer completes.
     */
    Placement getPlacement() {
        String placementName = mRewardedVideoHelper.getPlacementName();
        return mRewardedVideoConfig.getRewardedVideoPlacement(placementName);
    }

    RewardedVideoHelper getRewardedVideoHelper() {
        return mRewardedVideoHelper;
    }

    /**
     * Creates the single adapter on the first call; later calls return that instance and ignore
     * their arguments.
     */
    public static DraraTixAdapter getInstance(String providerName, String providerUrl) {
        if (mInstance == null) {
            mInstance = new DraraTixAdapter(providerName, providerUrl);
        }
        return mInstance;
    }

    private DraraTixAdapter(String providerName, String providerUrl) {
        super(providerName, providerUrl);
        mRewardedVideoHelper = new RewardedVideoHelper();
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    /**
     * The rewarded cap is read from the shared config each time it is asked for.
     */
    @Override
    public int getMaxRVAdsPerIteration() {
        return DraraTixConfig.getConfigObj().getMaxAdsPerIteration();
    }
    
    /**
     * Fixed at 0 because every interstitial method here is empty and isInterstitialReady always
     * returns false.
     */
    @Override
    public int getMaxISAdsPerIteration() {
        return 0;
    }
    
    @Override
    public void setRewardedVideoListener(RewardedVideoManagerListener manager) {
        mRewardedVideoManager = manager;
    }

    @Override
    public void setInterstitialListener(InterstitialManagerListener manager) {
    }

    @Override
    public void initRewardedVideo(final Activity activity, String appKey, final String userId) {
        // The helper is reset and its cap set from the config before validation, so a repeated
        // init starts from a reset helper whatever the validation result.
        mRewardedVideoHelper.reset();
        mRewardedVideoHelper.setMaxVideo(DraraTixConfig.getConfigObj().getMaxVideos());
        mActivity = activity;
        ConfigValidationResult validationResult = validateConfigBeforeInitAndCallInitFailForInvalid(DraraTixConfig.getConfigObj(), mRewardedVideoManager);

        // Only a valid result starts the timer and the SDK setup; otherwise this method returns
        // without reporting anything itself.
        if (validationResult.isValid()) {
            // The timer runs until onOffersAvailable or onNoOffersAvailable cancels it.
            startRVTimer(mRewardedVideoManager);

            final String distributorId = DraraTixConfig.getConfigObj().getDistributorId();
            final String propertyId = DraraTixConfig.getConfigObj().getPropertyId();
            log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":init(Activity:" + activity.getClass().getSimpleName() + ", distributorId:" + distributorId + ", propertyId:" + propertyId + ")", 1);
            // The SDK helper and presentation are built on the UI thread, and init success is
            // reported there only after prepare has received this adapter as the offers listener.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DraraTixHelper.getInstance(mActivity.getApplicationContext(), distributorId, propertyId, userId);

                    mxPresentation = new DraraTixPresentation();
                    mxPresentation.prepare(DraraTixAdapter.this);
                    if(mRewardedVideoManager != null) {
                        mRewardedVideoManager.onRewardedVideoInitSuccess(DraraTixAdapter.this);
                    }
                }
            });
        }
    }

    @Override
    public void showInterstitial() {
        
    }

    @Override
    public void loadInterstitial() {
        
    }

    @Override
    public void initInterstitial(Activity activity, String appKey, String userId) {
        
    }

    @Override
    public void showInterstitial(String placementName) {
        
    }

    @Override
    public boolean isInterstitialReady() {
        return false;
    }

    @Override
    public void showRewardedVideo() {}

    @Override
    public void showRewardedVideo(String placementName) {
        // Before init finishes or after release there is no presentation, so the call is ignored
        // without any callback.
        if (mxPresentation != null) {
            boolean isAdAvailable = mRewardedVideoHelper.isVideoAvailable();
            boolean shouldNotify = false;

            if (isAdAvailable) {
                // Counts this show against the cap set in init; the returned flag decides whether
                // availability is reported below.
                shouldNotify = mRewardedVideoHelper.increaseCurrentVideo();
                // Stored so that getPlacement can resolve the placement when the activity reports
                // a reward.
                mRewardedVideoHelper.setPlacementName(placementName);
                Intent intent = new Intent(mActivity, MediationHMXActivity.class);
                mActivity.startActivity(intent);
            } else {
                // With no ad, availability is forced off and a show failure is reported; because
                // isAdAvailable is false, the check below then always reports availability.
                shouldNotify = mRewardedVideoHelper.setVideoAvailability(false); // set video as not available
                mRewardedVideoManager.onRewardedVideoShowFail(ErrorBuilder.buildNoAdsToShowError("Rewarded Video"), this);
            }
            
            // report availability when no ad was available or the availability was changed
            if ((!isAdAvailable || shouldNotify) && mRewardedVideoManager != null) {
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        }
    }

    @Override
    public boolean isRewardedVideoAvailable() {
        boolean isAvailable = false;

        // Any exception from the helper is swallowed and read as not available.
        try {
            isAvailable = mRewardedVideoHelper.isVideoAvailable();
        } catch (Exception e) {}

        return isAvailable;
    }

    @Override
    public void release(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":release(Activity:" + activity.getClass().getSimpleName() + ")", 1);
        // Dropping these references makes later shows no-ops and keeps the offer callbacks from
        // notifying a manager; the helper and its availability state are kept.
        mxPresentation = null;
        mRewardedVideoManager = null;
        mActivity = null;
    }

    @Override
    public void onResume(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onResume(Activity:" + activity.getClass().getSimpleName() + ")", 1);
        // Keeps the newest foreground activity for launching the show screen.
        mActivity = activity;
    }

    @Override
    public void onPause(Activity activity) {
        log(SupersonicLogger.SupersonicTag.ADAPTER_API, getProviderName() + ":onPause(Activity:" + activity.getClass().getSimpleName() + ")", 1);
    }

    @Override
    public void setAge(int age) {
        // Age is sent as a decimal string under the key age; any exception is ignored.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("age", String.valueOf(age));
            DraraTixHelper.getInstance().setRequiredInformation(map);
        } catch (Exception e) {}
    }

    @Override
    public void setGender(String gender) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            // Matching is exact and case-sensitive: male maps to m and female to f, while Male or
            // any other value leaves the map empty, so nothing is sent.
            if ("male".equals(gender)) {
                map.put("gender", "m");
            }
            else if ("female".equals(gender)) {
                map.put("gender", "f");
            }
            if (map.size() > 0) {
                DraraTixHelper.getInstance().setRequiredInformation(map);
            }
        } catch (Exception e) {}
    }

    @Override
    public void setMediationSegment(String segment) {}

    @Override
    public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        try {
            // Offers end the load, so the timer is cancelled first; availability is then set to
            // true, and the manager is told only when the returned flag reports a change.
            cancelRVTimer();

            boolean shouldNotify = mRewardedVideoHelper.setVideoAvailability(true);
            if (shouldNotify && mRewardedVideoManager != null) { // availability was changed
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onError(int httpStatusCode) {
        // HTTP errors are handled exactly as no offers; the null response is never read on that
        // path.
        onNoOffersAvailable(null);

        log(SupersonicLogger.SupersonicTag.NATIVE, getProviderName() + ":onError(httpStatusCode:" + httpStatusCode + ")", 2);
    }

    @Override
    public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        try {
            // Mirrors onOffersAvailable with availability set to false; exceptions are swallowed
            // in the same way.
            cancelRVTimer();

            boolean shouldNotify = mRewardedVideoHelper.setVideoAvailability(false);
            if (shouldNotify && mRewardedVideoManager != null) { // availability was changed
                mRewardedVideoManager.onVideoAvailabilityChanged(mRewardedVideoHelper.isVideoAvailable(), this);
            }
        } catch (Exception e) {}
    }
}
