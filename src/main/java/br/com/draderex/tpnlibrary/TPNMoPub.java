/*
 * Connects MoPub banners, interstitials and rewarded videos to Lua through the TPNAdNetwork base.
 * init stores the interstitial token and an optional rewarded token, and registers a runtime
 * listener once. On the UI thread, init then builds the MoPubInterstitial and, only when a
 * rewarded token was given, installs the rewarded-video listener. Ad callbacks report results
 * through the three wrappers that addWrappers assigns to fields. Banner, interstitial and reward
 * state are shared fields that are updated both by UI-thread runnables and by the runtime
 * listener. onExiting destroys the interstitial and the banner view and forwards stop and destroy
 * to MoPub.
 */
package br.com.draderex.tpnlibrary;

import android.support.annotation.NonNull;
import android.util.Log;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubConversionTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubView;
import com.naef.jnlua.LuaState;

import java.util.Set;

public class TPNMoPub extends TPNAdNetwork implements TPNBannerNetwork, TPNInterstitialNetwork, TPNIncentivizedInterstitialNetwork {
    private RelativeLayout banner_layout;
    private MoPubView banner_view;
    private BannerWrapper bannerWrapper;
    /**
     * Read only when a banner is built, so setAutorefresh affects the next showBanner and not a
     * banner already on screen.
     */
    private boolean autoRefreshEnabled;
    private MoPubInterstitial interstitial;
    private InterstitialWrapper interstitialWrapper;
    private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
    private String interstitialToken;
    /**
     * Becomes true only after the rewarded listener is installed on the UI thread; until then,
     * rewarded cache and show do nothing and the readiness check returns false.
     */
    private boolean incentivizedInterstitialInitialized;
    private String incentivizedInterstitialToken;
    /**
     * Carries the outcome of onRewardedVideoCompleted to onRewardedVideoClosed. It is reset on
     * start, on playback error and after close, so each close reports at most the latest
     * completion.
     */
    private boolean giveReward = false;
    private MoPubRewardedVideoListener rewardedVideoListener;
    private CoronaRuntimeEventHandler coronaRuntimeEventHandler;

    @Override
    public void cacheIncentivizedInterstitial(LuaState L) {
        // If either condition fails, no load is requested and no loaded notification is sent,
        // unlike cacheInterstitial.
        if (incentivizedInterstitialInitialized && incentivizedInterstitialToken != null) {
            MoPub.loadRewardedVideo(incentivizedInterstitialToken);
        }
    }

    @Override
    public void showIncentivizedInterstitial(LuaState L) {
        if (incentivizedInterstitialInitialized && incentivizedInterstitialToken != null)
            MoPub.showRewardedVideo(incentivizedInterstitialToken);
    }

    @Override
    public boolean hasIncentivizedInterstitialReady(LuaState L) {
        return incentivizedInterstitialInitialized && incentivizedInterstitialToken != null
                && MoPub.hasRewardedVideo(incentivizedInterstitialToken);
    }

    @Override
    protected void init(final LuaState L) {
        // Without a string first argument nothing is set up: no listener, no interstitial and no
        // rewarded video. The second argument is not read here.
        if (L.isString(1)) {
            interstitialToken = L.checkString(1);
            // The third argument is optional; without it the rewarded-video setup below is skipped
            // entirely.
            if (L.isString(3)) {
                incentivizedInterstitialToken = L.checkString(3);
            }
            if (coronaRuntimeEventHandler == null) {
                coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
                CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
            }
            // The SDK objects are built inside this runnable, so interstitial and the rewarded
            // flag stay unset until it has run.
            TPNTaskDispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity ac = CoronaEnvironment.getCoronaActivity();
                    interstitial = new MoPubInterstitial(ac, interstitialToken);
                    interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                        @Override
                        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                            // Load success and failure both go to the same wrapper call with a
                            // flag; a failure is also logged with its error code.
                            interstitialWrapper.notifyInterstitialLoaded(true);
                        }
                        @Override
                        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                            interstitialWrapper.notifyInterstitialLoaded(false);
                            Log.d("draderex", "onInterstitialFailed -- MoPubInterstitial: " + interstitial.toString() + " MoPubErrorCode: " + errorCode.toString());
                        }
                        @Override
                        public void onInterstitialShown(MoPubInterstitial interstitial) {

                        }
                        @Override
                        public void onInterstitialClicked(MoPubInterstitial interstitial) {

                        }
                        @Override
                        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                            // Dismissal is reported as a close, the same notification
                            // showInterstitial sends when nothing is ready, so Lua sees a close
                            // either way.
                            interstitialWrapper.notifyInterstitialClosed();
                        }
                    });

                    if(incentivizedInterstitialToken != null){
                        // The rewarded SDK is initialized and given onCreate before the listener
                        // is attached.
                        MoPub.initializeRewardedVideo(ac);
                        MoPub.onCreate(ac);
                        rewardedVideoListener = new MoPubRewardedVideoListener() {
                            @Override
                            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                                Log.d("Corona", "TPNMoPub - onRewardedVideoStarted");
                                // Cleared at start so a flag left from an earlier video cannot
                                // reward this one.
                                giveReward = false;
                                notifyVideoStarted();
                            }

                            @Override
                            public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                                     @NonNull MoPubErrorCode errorCode) {
                                Log.d("Corona", "TPNMoPub - onRewardedVideoPlaybackError " + errorCode);
                                giveReward = false;
                            }

                            @Override
                            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                                Log.d("Corona", "TPNMoPub - onRewardedVideoLoadSuccess");
                                incentivizedInterstitialWrapper.notifyLoaded(true);
                            }

                            @Override
                            public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                                                   @NonNull MoPubErrorCode errorCode) {
                                Log.d("Corona", "TPNMoPub - onRewardedVideoLoadFailure " + errorCode);
                                incentivizedInterstitialWrapper.notifyLoaded(false);
                            }

                            @Override
                            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                                Log.d("Corona", "TPNMoPub - onRewardedVideoClosed");
                                // Reports video end and then the close with the reward flag. For
                                // example, a video that played to a successful completion closes
                                // with true, while one dismissed early closes with false because
                                // the flag was cleared at start.
                                notifyVideoEnded();
                                incentivizedInterstitialWrapper.notifyClosed(giveReward);
                                giveReward = false;
                            }

                            @Override
                            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds,
                                                                 @NonNull MoPubReward reward) {
                                Log.d("Corona", "TPNMoPub - onRewardedVideoCompleted " + reward);
                                giveReward = reward.isSuccessful();
                            }
                        };

                        MoPub.setRewardedVideoListener(rewardedVideoListener);
                        incentivizedInterstitialInitialized = true;
                    }

                    // Reported each time init with a string token runs its UI-thread setup.
                    new MoPubConversionTracker().reportAppOpen(ac);
                }
            });
        }
    }

    @Override
    public void showInterstitial(LuaState L) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked on the UI thread at show time; when nothing is ready, a
                // close is reported at once so the Lua flow continues.
                if (interstitial != null && interstitial.isReady()){
                    interstitial.show();
                } else {
                    interstitialWrapper.notifyInterstitialClosed();
                }
            }
        });
    }

    @Override
    public void cacheInterstitial(LuaState L) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without an interstitial (init got no token, or the runtime exited), a failed
                // load is reported.
                if (interstitial != null) {
                    interstitial.load();
                } else {
                    interstitialWrapper.notifyInterstitialLoaded(false);
                }
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(LuaState L) {
        // Evaluated on the calling thread, unlike show and cache, which post to the UI thread.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void setAutorefresh(boolean autorefresh) {
        autoRefreshEnabled = autorefresh;
    }

    @Override
    public void showBanner(LuaState L) {
        // Any exception while reading the four arguments (missing or wrong type) is printed and
        // swallowed, so no banner is posted.
        try {
            int x = L.checkInteger(1);
            int y = L.checkInteger(2);
            String id = L.checkString(3);
            boolean onPhone = L.checkBoolean(4);
            TPNTaskDispatcher.runOnUiThread(new ShowBannerPoster(x, y, id, onPhone));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private class ShowBannerPoster implements Runnable {
        private int x, y;
        private String id;
        FrameLayout coronaView;
        int width, height;

        /**
         * Runs on the calling thread and converts the chosen dp size to pixels, picking the phone
         * or tablet constants by onPhone. applyDimension multiplies by screen density, so 50 dp at
         * density 2.0 becomes 100 px, and the cast drops any fraction.
         */
        private ShowBannerPoster(int x, int y, String id, boolean onPhone) {
            this.x = x;
            this.y = y;
            this.id = id;
            // The overlay is captured now and reused by run for both removal and insertion.
            coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
            int heightDp = BANNER_AD_HEIGHT;
            int widthDp = BANNER_AD_WIDTH;
            if (!onPhone) {
                heightDp = LARGE_TABLET_BANNER_HEIGHT;
                widthDp = LARGE_TABLET_BANNER_WIDTH;
            }
            CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, activity.getResources().getDisplayMetrics());
            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, activity.getResources().getDisplayMetrics());
        }

        @Override
        public void run() {
            // An earlier banner is removed first, as hideBanner does.
            if (banner_layout != null) {
                banner_view.destroy();
                coronaView.removeView(banner_layout);
            }
            banner_view = new MoPubView(coronaView.getContext());
            banner_layout = new RelativeLayout(coronaView.getContext());
            banner_view.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    bannerWrapper.notifyBannerLoaded(true);
                }
                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    bannerWrapper.notifyBannerLoaded(false);
                    Log.d("draderex", "onBannerFailed -- MoPubView: " + banner.toString() + " MoPubErrorCode: " + errorCode.toString());
                }
                @Override
                public void onBannerClicked(MoPubView banner) {

                }
                @Override
                public void onBannerExpanded(MoPubView banner) {
                    // An expanded banner triggers notifyBlockInterface; collapse sends nothing.
                    notifyBlockInterface();
                }
                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            // Fixed pixel size from the constructor, with margins placing the banner x and y
            // pixels from the layout's top-left corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.leftMargin = x;
            params.topMargin = y;
            banner_layout.addView(banner_view, params);
            banner_layout.setBackgroundResource(android.R.color.transparent);
            coronaView.addView(banner_layout);
            // Ad unit and refresh setting are applied after the view is attached, then the load
            // starts; its result arrives through the listener above.
            banner_view.setAdUnitId(id);
            banner_view.setAutorefreshEnabled(autoRefreshEnabled);
            banner_view.loadAd();
        }
    }

    @Override
    public void hideBanner() {
        // The layout is checked here, but the fields are cleared later on the UI thread, so two
        // quick calls can both post a removal; the later one finds nothing left to remove.
        if (banner_layout != null)
            TPNTaskDispatcher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (banner_layout == null) return;
                    FrameLayout coronaView = CoronaEnvironment.getCoronaActivity().getOverlayView();
                    banner_view.destroy();
                    coronaView.removeView(banner_layout);
                    banner_layout = null;
                    banner_view = null;
                }
            });
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {

        @Override
        public void onLoaded(CoronaRuntime runtime) {

        }

        @Override
        public void onStarted(CoronaRuntime runtime) {
            // These handlers forward each runtime lifecycle event to MoPub with the current
            // activity.
            MoPub.onStart(CoronaEnvironment.getCoronaActivity());
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {
            MoPub.onPause(CoronaEnvironment.getCoronaActivity());
        }
    
        @Override
        public void onResumed(CoronaRuntime runtime) {
            MoPub.onResume(CoronaEnvironment.getCoronaActivity());
        }

    
        @Override
        public void onExiting(CoronaRuntime runtime) {
            // Clearing interstitial makes a later showInterstitial report a close and a later
            // cacheInterstitial report a failed load.
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
            if(banner_view != null) {
                banner_view.destroy();
                banner_view = null;
            }
            // Unregistering and clearing the field lets a later init register a fresh listener.
            CoronaEnvironment.removeRuntimeListener(this);
            coronaRuntimeEventHandler = null;

            CoronaActivity ac = CoronaEnvironment.getCoronaActivity();
            MoPub.onStop(ac);
            MoPub.onDestroy(ac);
        }
    }
    

    @Override
    protected void addWrappers() {
        // Each assignment inside add makes the field and the base list refer to the same wrapper,
        // which the listeners use for notifications.
        wrappers.add(bannerWrapper = new BannerWrapper(this));
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
        wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
    }

    @Override
    public String getModuleName() {
        return "TPNMoPub";
    }

}
