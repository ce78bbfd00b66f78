package plugin.supersonic;

import android.util.Log;

import br.com.draderex.tpnlibrary.IncentivizedInterstitialWrapper;
import br.com.draderex.tpnlibrary.InterstitialWrapper;
import br.com.draderex.tpnlibrary.TPNAdNetwork;
import br.com.draderex.tpnlibrary.TPNIncentivizedInterstitialNetwork;
import br.com.draderex.tpnlibrary.TPNInterstitialNetwork;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;
import com.supersonic.mediationsdk.integration.IntegrationHelper;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

/**
 * Forwards interstitial and rewarded-video events from the Supersonic SDK to the two wrappers
 * created in addWrappers.
 */
public class TPNSupersonic extends TPNAdNetwork implements TPNInterstitialNetwork,
		TPNIncentivizedInterstitialNetwork {

	private InterstitialWrapper interstitialWrapper;
	private IncentivizedInterstitialWrapper incentivizedInterstitialWrapper;
	private CoronaRuntimeEventHandler coronaRuntimeEventHandler;
	private String mUserId;
	private String mAppKey;
	private Supersonic mMediationAgent;

	/**
	 * Becomes true only when a reward callback fires. It is reset in showIncentivizedInterstitial
	 * so an earlier reward does not carry into the next close.
	 */
	private boolean hasReward = false;

	RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

		/**
		 * Invoked when the RewardedVideo ad view has opened. Your Activity
		 * will lose focus. Please avoid performing heavy tasks till the video
		 * ad will be closed.
		 */
		@Override
		public void onRewardedVideoAdOpened() {
			Log.d("TPSupersonic", "onRewardedVideoAdOpened");

		}

		/**
		 * Invoked when the RewardedVideo ad view is about to be closed. Your
		 * activity will now regain its focus.
		 */

		@Override
		public void onRewardedVideoAdClosed() {
			Log.d("TPSupersonic", "onRewardedVideoAdClosed: hasReward? " + hasReward);
			// Reports whether the reward callback fired since the last show.
			incentivizedInterstitialWrapper.notifyClosed(hasReward);
		}

		/**
		 * Invoked when there is a change in the ad availability status.
		 * 
		 * @param - available - value will change to true when rewarded videos
		 *        are available. You can then show the video by calling
		 *        showRewardedVideo(). Value will change to false when no
		 *        videos are available.
		 */

		@Override
		public void onVideoAvailabilityChanged(boolean available) {
			// Change the in-app 'Traffic Driver' state according to availability.
			Log.d("TPSupersonic", "onVideoAvailabilityChanged : " + available);
			incentivizedInterstitialWrapper.notifyAvailabilityChanged(available);

		}

		/**
		 * Invoked when the video ad starts playing.
		 */
		@Override
		public void onVideoStart() {
			Log.d("TPSupersonic", "onVideoStart");
			notifyVideoStarted();
		}

		/**
		 * Invoked when the video ad finishes playing.
		 */

		@Override
		public void onVideoEnd() {
			Log.d("TPSupersonic", "onVideoEnd");
			notifyVideoEnded();
		}

		/**
		 * Invoked when the user completed the video and should be rewarded.
		 * 
		 * @param placement - the Placement the user completed a video from.
		 *        
		 */

		@Override
		public void onRewardedVideoAdRewarded(Placement placement) {
			// here you can reward the user according to the reward name and amount
			String rewardName= placement.getRewardName();
			int rewardAmount = placement.getRewardAmount();
			Log.d("TPSupersonic", "onRewardedVideoAdRewarded: rewardName=" + rewardName + ", rewardAmount=" + rewardAmount);
			// Reported once, by the close callback that follows.
			hasReward = true;
		}

		/**
		 * Invoked when RewardedVideo initialization process has succeeded.
		 */
		@Override
		public void onRewardedVideoInitSuccess() {
			Log.d("TPSupersonic", "onRewardedVideoInitSuccess");
		}
		
		/** Invoked when RewardedVideo initialization process has ended with failure. 
		 * 
		 * @param error - SupersonicError contains the reason for the failure.  
		 */	  
		@Override
		public void onRewardedVideoInitFail(SupersonicError error) {
			Log.d("TPSupersonic", "onRewardedVideoInitFail : " + error.toString());
			int errorCode = error.getErrorCode();
			String errorMessage = error.getErrorMessage();
			if (errorCode == 510){
				Log.d("TPSupersonic", "onRewardedVideoInitFail - errorMessage: " + errorMessage);
			}
		}

		/**
		 * Invoked when Rewarded Video show fails
		 * 
		 * @param error - SupersonicError contains the reason for the failure.
		 */


		@Override
		public void onRewardedVideoShowFail(SupersonicError error) {
			Log.d("TPSupersonic", "onRewardedVideoShowFail" + error.toString());
		}

	};

	
	InterstitialListener mInterstitialListener = new InterstitialListener () {

		/**
		 * Invoked when Interstitial initialization process has succeeded.
		 * You can now load Interstitial.
		 */ 	
		@Override
		public void onInterstitialInitSuccess() {
			Log.d("TPSupersonic", "onInterstitialInitSuccess");
		}

		/** Invoked when Interstitial initialization process has ended with failure. 
		 * 
		 * @param error - SupersonicError contains the reason for the failure.  
		 */
		@Override
		public void onInterstitialInitFailed(SupersonicError error) {
			Log.d("TPSupersonic", "onInterstitialInitFail : " + error.toString());
		}

		/**
		 * Invoked when Interstitial Ad is ready to be shown.
		 */
		@Override
		public void onInterstitialReady() {
			// The result of cacheInterstitial reaches the wrapper here as true, or in
			// onInterstitialLoadFailed as false.
			interstitialWrapper.notifyInterstitialLoaded(true);
		}
		/**
		 * Invoked when Interstitial Ad failed to load. 
		 */

		@Override
		public void onInterstitialLoadFailed(SupersonicError error){
			interstitialWrapper.notifyInterstitialLoaded(false);
		}
		/**
		 * Invoked when the ad is opened
		 */
		
		@Override
		public void onInterstitialOpen(){
		}
		
		/**
		 * Invoked when the ad is closed.
		 */
		@Override
		public void onInterstitialClose() {
			Log.d("TPSupersonic", "onInterstitialAdClosed");
			interstitialWrapper.notifyInterstitialClosed();		
		}	

		@Override
		public void onInterstitialShowSuccess() {
			Log.d("TPSupersonic", "onInterstitialShowSuccess");
		}

		/**
		 * Invoked when Interstitial Ad failed to be shown. 
		 * @param error - SupersonicError contains the reason for the failure.
		 */
		@Override
		public void onInterstitialShowFailed(SupersonicError error) {
			Log.d("TPSupersonic", "onInterstitialShowFail : " + error.toString());
		}
		/**
		 * Invoked when Interstitial Ad has been clicked.
		 */
		@Override
		public void onInterstitialClick() {
			Log.d("TPSupersonic", "onInterstitialAdClicked");
			
		}
		
	};
	
	private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
		@Override
		public void onLoaded(CoronaRuntime runtime) {
		}

		@Override
		public void onStarted(CoronaRuntime runtime) {
		}

		@Override
		public void onResumed(CoronaRuntime runtime) {
			// Posted to the activity's UI thread. The null check covers runtime events that arrive
			// before init has created the agent.
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMediationAgent != null) {						
						mMediationAgent.onResume(CoronaEnvironment.getCoronaActivity());
					}
				}
			});
		}

		@Override
		public void onSuspended(CoronaRuntime runtime) {
			CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mMediationAgent != null) {
						mMediationAgent.onPause(CoronaEnvironment.getCoronaActivity());
					}
				}
			});
		}

		@Override
		public void onExiting(CoronaRuntime runtime) {
			// Unregistering and clearing the field lets a later init register a fresh handler
			// instead of being skipped by its null check.
			CoronaEnvironment.removeRuntimeListener(this);
			coronaRuntimeEventHandler = null;
		}
	}

	/**
	 * Lua argument 1 is the user id and argument 2 is the app key. checkString raises a Lua error
	 * if either is not a string, before any SDK call.
	 */
	@Override
	protected void init(LuaState L) {
		mUserId = L.checkString(1);
		mAppKey = L.checkString(2);

		Log.d("TPSupersonic", "userid: " + mUserId);

		// Create an event handler for this plugin to bind to the onResume and
		// onSuspend events.
		if (coronaRuntimeEventHandler == null) {
			// The null check keeps repeated init calls from registering more than one runtime
			// listener.
			coronaRuntimeEventHandler = new CoronaRuntimeEventHandler();
			// Set up this plugin to listen for Corona runtime events to be
			// received by methods onLoaded(), onStarted(), onSuspended(),
			// onResumed(), and onExiting().
			CoronaEnvironment.addRuntimeListener(coronaRuntimeEventHandler);
		}

		// init mediation service
		mMediationAgent = SupersonicFactory.getInstance();
		// Each listener is set before its init call, so callbacks raised during init have a
		// receiver.
		mMediationAgent.setInterstitialListener(mInterstitialListener);
		mMediationAgent.initInterstitial(CoronaEnvironment.getCoronaActivity(), mAppKey, mUserId);
		
		// Set an IncentivizedInterstitial Listener to get the RV Ad callbacks.
		mMediationAgent.setRewardedVideoListener(mRewardedVideoListener);
		
		// Init the RewardedVideo
		mMediationAgent.initRewardedVideo(CoronaEnvironment.getCoronaActivity(), mAppKey, mUserId);
		
		IntegrationHelper.validateIntegration(CoronaEnvironment.getCoronaActivity());

	}

	@Override
	protected void addWrappers() {
		// The listener callbacks dereference these fields, so the wrappers must exist before any
		// SDK event arrives.
		wrappers.add(interstitialWrapper = new InterstitialWrapper(this));
		wrappers.add(incentivizedInterstitialWrapper = new IncentivizedInterstitialWrapper(this));
	}

	/**
	 * Left empty; rewarded-video availability is reported through onVideoAvailabilityChanged
	 * instead.
	 */
	@Override
	public void cacheIncentivizedInterstitial(LuaState L) {
	}

	@Override
	public void showIncentivizedInterstitial(LuaState L) {
		// Does nothing when no video is available, and no callback reaches the wrapper in that
		// case.
		if (mMediationAgent.isRewardedVideoAvailable()) {
			Log.d("TPSupersonic", "showIncentivizedInterstitial");
			// Cleared before showing, so only a reward from this video counts at close.
			hasReward = false;
			mMediationAgent.showRewardedVideo();
		}
		
	}

	@Override
	public boolean hasIncentivizedInterstitialReady(LuaState L) {
		Log.d("TPSupersonic", "hasIncentivizedInterstitialReady - " + mMediationAgent.isRewardedVideoAvailable());
		return mMediationAgent.isRewardedVideoAvailable();
	}

	@Override
	public void showInterstitial(LuaState L) {
		// Skipped without any callback when nothing is loaded, so cacheInterstitial has to succeed
		// first.
		if (mMediationAgent.isInterstitialReady()) {
			Log.d("TPSupersonic", "showInterstitial");
			mMediationAgent.showInterstitial();
		}
	}

	@Override
	public void cacheInterstitial(LuaState L) {
		mMediationAgent.loadInterstitial();
	}

	@Override
	public boolean hasInterstitialReady(LuaState L) {
		Log.d("TPSupersonic", "hasInterstitialReady - " + mMediationAgent.isInterstitialReady());
		return mMediationAgent.isInterstitialReady();
	}

	@Override
	public String getModuleName() {
		return "TPNSupersonic";
	}

}
