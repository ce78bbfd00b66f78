/*
 * Adapts the Vungle SDK to the library's interstitial and incentivized interstitial interfaces,
 * with both kinds sharing one `VunglePub` instance. Readiness for either kind is the same
 * `isAdPlayable()` check. The show methods set the `shownIncentivized` and `giveReward` flags,
 * which the SDK event listener reads to decide which wrapper to notify. `init` hooks runtime
 * suspend and resume into the SDK and initializes it on the UI thread. The wrappers created in
 * `addWrappers` must exist before any cache, show or SDK event, since all of those dereference
 * them.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class TPNVungle extends TPNAdNetwork implements TPNInterstitialNetwork,
		TPNIncentivizedInterstitialNetwork {

	private VunglePub vunglePub;
	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;
	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;

	/**
	 * True when the last ad played was incentivized. `onAdEnd` uses it to skip the interstitial
	 * close notification.
	 */
	private boolean shownIncentivized;
	/**
	 * Set when an incentivized ad starts and cleared on the next `onVideoView`, so the reward
	 * notification fires at most once per play.
	 */
	private boolean giveReward;
	
	public TPNVungle() {
		vunglePub = VunglePub.getInstance();
		shownIncentivized = false;
		giveReward = false;
	}

	@Override
	public void cacheIncentivizedInterstitial(LuaState L) {
		// Reports the current playability right away. Caching here is just a check.
		incentivizedInterstitialWrapper.notifyLoaded(vunglePub.isAdPlayable());
	}

	@Override
	public void showIncentivizedInterstitial(LuaState L) {
		if (vunglePub.isAdPlayable()){
			AdConfig config = new AdConfig();
			config.setIncentivized(true);
			shownIncentivized = true;
			giveReward = true;
			vunglePub.playAd(config);
		}else{
			// When nothing is playable, the wrapper is told the ad closed without a reward, so the
			// Lua side still gets its callback.
			incentivizedInterstitialWrapper.notifyClosed(false);
		}
	}

	@Override
	public boolean hasIncentivizedInterstitialReady(LuaState L) {
		return vunglePub.isAdPlayable();
	}

	@Override
	public void showInterstitial(LuaState L) {
		if (vunglePub.isAdPlayable()){
			shownIncentivized = false;
			vunglePub.playAd();
		}else{
			// When no ad is playable, the close is reported immediately.
			interstitialWrapper.notifyInterstitialClosed();
		}
	}

	@Override
	public void cacheInterstitial(LuaState L) {
		interstitialWrapper.notifyInterstitialLoaded(vunglePub.isAdPlayable());
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
		return vunglePub.isAdPlayable();
	}

	@Override
	protected void init(LuaState L) {
		final String appId = L.checkString(1);

        //Add Corona Runtime Listener if it hasn't been set yet.
        if (this.coronaRuntimeEventHandler == null) {
        	this.coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
            CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
        }

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        activity.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				// Runs on the UI thread because it is posted through `runOnUiThread`.
				vunglePub.init(CoronaEnvironment.getCoronaActivity(), appId);
				vunglePub.setEventListeners(new VungleEventListener());	
			}
        	
        });
	}

	@Override
	protected void addWrappers() {
		interstitialWrapper = new InterstitialWrapper(this);
		incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this);
		wrappers.add(interstitialWrapper);
		wrappers.add(incentivizedInterstitialWrapper);
	}
	
    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        @Override
        public void onLoaded(CoronaRuntime runtime) {
			// Nothing to do here
        }

        @Override
        public void onStarted(CoronaRuntime runtime) {
			// Nothing to do here
        }

        @Override
        public void onSuspended(CoronaRuntime runtime) {
        	vunglePub.onPause();
        }

        @Override
        public void onResumed(CoronaRuntime runtime) {
        	vunglePub.onResume();
        }

        @Override
        public void onExiting(CoronaRuntime runtime) {
	        //Remove the Corona Runtime Listener
	        CoronaEnvironment.removeRuntimeListener(CoronaRuntimeEventHandler.this);

	        // Clearing the field lets a later `init` register a fresh listener.
	        coronaRuntimeEventHandler = null;
        }
    }

	@Override
	public String getModuleName() {
		return "TPNVungle";
	}
	
	private class VungleEventListener implements EventListener{

		@Override
		public void onAdEnd(boolean wasCallToActionClicked) {
			// For incentivized plays, the close is reported from `onVideoView` instead, along with
			// the completion result.
			if(!shownIncentivized){
				interstitialWrapper.notifyInterstitialClosed();
			}
			notifyVideoEnded();
		}

		@Override
		public void onAdPlayableChanged(boolean isAdPlayable) {
			// Every availability change reaches the incentivized wrapper, but only a loss of
			// availability invalidates both wrappers.
			incentivizedInterstitialWrapper.notifyAvailabilityChanged(isAdPlayable);
			if(!isAdPlayable){
				interstitialWrapper.notifyInterstitialInvalidated();
				incentivizedInterstitialWrapper.notifyInvalidated();
			}
		}

		@Override
		public void onAdStart() {
			notifyVideoStarted();
		}

		@Override
		public void onAdUnavailable(String reason) {
			// Nothing here
		}

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis,
				int videoDurationMillis) {
			// Example: an incentivized show sets `giveReward`, so `onVideoView(true, ...)` calls
			// `notifyClosed(true)` and then clears the flag. A later plain interstitial leaves the
			// flag false, so no reward callback fires.
			if(giveReward){
				incentivizedInterstitialWrapper.notifyClosed(isCompletedView);
			}
			giveReward = false;
		}
		
	}
}
