/*
 * Adapts the StartApp SDK to the ad-network base class and serves interstitials only; a banner
 * show request always reports a failed load. init reads developer and app IDs from Lua,
 * initialises the SDK, creates the interstitial, and then runs on the UI thread any work queued
 * before init. cacheInterstitial goes through runAfterInit, so a cache request made before init is
 * deferred. Show and readiness checks test the interstitial directly. Load and close outcomes
 * reach Lua through the two wrappers created in addWrappers.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.ArrayList;

public class TPNStartApp extends TPNAdNetwork implements
        TPNBannerNetwork, TPNInterstitialNetwork {
    @Override
    protected void init(LuaState L) {
        String devId = L.checkString(1);
        String appId = L.checkString(2);
        StartAppSDK.init(CoronaEnvironment.getCoronaActivity(), devId, appId, false);
        interstitial = new StartAppAd(CoronaEnvironment.getCoronaActivity());
        TPNTaskDispatcher.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Runs the work queued by runAfterInit on the UI thread, then clears the list so
                // each queued runnable runs once.
                for (Runnable r : queuedRunnables) r.run();
                queuedRunnables.clear();
            }
        });
    }

    private void runAfterInit(Runnable runnable) {
        // A non-null interstitial marks init as done; before that, runnables wait in
        // queuedRunnables for the flush in init.
        if (interstitial != null)
            TPNTaskDispatcher.runOnUiThread(runnable);
        else queuedRunnables.add(runnable);
    }

    private ArrayList<Runnable> queuedRunnables = new ArrayList<Runnable>();

    @Override
    public void showInterstitial(LuaState L) {
        TPNTaskDispatcher.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // If init has not run or the ad is not READY, a close is reported at once instead
                // of a display.
                if (interstitial != null &&
                        interstitial.getState() == Ad.AdState.READY) {
                    interstitial.showAd(new AdDisplayListener() {

                        @Override
                        public void adNotDisplayed(Ad ad) {
                            // An ad that fails to display is reported the same way as one that was
                            // dismissed.
                            interstitialWrapper.notifyInterstitialClosed();
                        }

                        @Override
                        public void adHidden(Ad ad) {
                            interstitialWrapper.notifyInterstitialClosed();
                        }

                        @Override
                        public void adDisplayed(Ad ad) {
                        }

                        @Override
                        public void adClicked(Ad ad) {
                        }
                    });
                } else interstitialWrapper.notifyInterstitialClosed();

            }
        });
    }

    @Override
    public void cacheInterstitial(LuaState L) {
        runAfterInit(new Runnable() {

            @Override
            public void run() {
                interstitial.loadAd(new AdEventListener() {

                    @Override
                    public void onReceiveAd(Ad ad) {
                        interstitialWrapper.notifyInterstitialLoaded(true);
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        interstitialWrapper.notifyInterstitialLoaded(false);
                    }
                });
            }
        });
    }

    @Override
    public boolean hasInterstitialReady(LuaState L) {
        // True only after init and a load that left the ad in the READY state.
        return interstitial != null && interstitial.getState() == Ad.AdState.READY;
    }

    @Override
    protected void addWrappers() {
        wrappers.add(bannerWrapper = new BannerWrapper(this));
        wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
    }

    private BannerWrapper bannerWrapper;
    private StartAppAd interstitial;
    private InterstitialWrapper interstitialWrapper;

    @Override
    public void setAutorefresh(boolean autorefresh) {
    }

    @Override
    public void showBanner(LuaState L) {
        // Banners are reported as not loaded on every show request.
        bannerWrapper.notifyBannerLoaded(false);
    }

    @Override
    public void hideBanner() {
        // banners are never shown by this network
    }

    @Override
    public String getModuleName() {
        return "TPNStartApp";
    }
}
