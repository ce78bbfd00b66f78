/*
 * Exposes Playhaven interstitials to Lua as a module table of seven functions for setup, caching,
 * showing, enabling display and registering three callbacks. Lua calls post Runnables to the UI
 * thread that build, preload or send CustomRequest objects, and preloaded requests are kept in a
 * map keyed by placement name. RequestDelegate and CustomRequest turn SDK events into queued Lua
 * callbacks for load results, clicks and closes. The state shared across these paths is
 * lastLocation, caching and canShowInterstitial; once cacheInterstitial has run, every dismissal
 * re-caches the last shown placement.
 */
package br.com.draderex.tpnlibrary;

import android.app.Activity;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;

import java.util.HashMap;

import org.json.JSONObject;

public class TPNPlayhaven implements TPNLuaModule {
	/**
	 * Placement of the most recent showInterstitial, used to re-cache after a dismissal.
	 */
	private String lastLocation;
	/**
	 * Set by cacheInterstitial and never cleared, so after its first call every dismissal triggers
	 * a new preload.
	 */
	private boolean caching;
	/**
	 * Read in CustomRequest when a response arrives; false by default, so content is loaded and
	 * reported but not displayed until interstitialEnabled(true).
	 */
	private boolean canShowInterstitial = false;
	/**
	 * Registry references of Lua callbacks; 0 means unregistered, which the report methods test
	 * with > 0.
	 */
	private int didClickCallback = 0;
	private int didCloseCallback = 0;
	private int adsLoadedCallback = 0;
	private Activity activity;
	/**
	 * Preloaded requests by placement name; caching a placement again overwrites its entry, and
	 * entries are never removed.
	 */
	private HashMap<String, CustomRequest> requests;
	public TPNPlayhaven(){
		this(CoronaEnvironment.getCoronaActivity());
	}
	
	public TPNPlayhaven(Activity activity){
		this.activity = activity;
		requests = new HashMap<String, CustomRequest>();
	}
	
	@Override
	public void registerModule(String name, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new initFunction(),
				new cacheInterstitialFunction(),
				new showInterstitialFunction(),
				new interstitialEnabledFunction(),
				new registerAdsLoadedFunction(),
				new registerDidClickFunction(),
				new registerDidCloseFunction()
		};
		L.register(name, luaFunctions);
		// register leaves the module table on the stack, so it is popped here.
		L.pop(1);
	}
	
	@Override
	public String getModuleName() {
		return "TPNPlayhaven";
	}
	
	public void reportAdLoaded(final boolean success) {
		// Queued as a runtime task so the Lua state is used only from the Corona runtime; the
		// callback reference is read when the task runs.
		CoronaApplication.dispatchTask(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if (adsLoadedCallback > 0) {
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, adsLoadedCallback);
					
					L.pushBoolean(success);
					L.call(1, 0);
				}
			}
		});
	}
	
	private void reportDidClickEvent() {
		CoronaApplication.dispatchTask(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if (didClickCallback > 0) {
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, didClickCallback);
					
					// Calls the stored function with no arguments and no results.
					L.call(0, 0);
				}
			}
		});
	}
	
	private void reportDidCloseEvent() {
		CoronaApplication.dispatchTask(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				if (didCloseCallback > 0) {
					LuaState L = runtime.getLuaState();
					L.rawGet(LuaState.REGISTRYINDEX, didCloseCallback);
					
					L.call(0, 0);
				}
			}
		});
	}
	
	
	
	private class RequestDelegate implements PHPublisherContentRequest.ContentDelegate, PHPublisherContentRequest.FailureDelegate{

		@Override
		public void requestFailed(PHAPIRequest request, Exception error) {
			
		}

		@Override
		public void requestSucceeded(PHAPIRequest request, JSONObject response) {
			
		}

		@Override
		public void didDismissContent(PHPublisherContentRequest request, PHPublisherContentRequest.PHDismissType dismissType) {
			// Only these two dismiss types raise Lua events; any other type skips both but still
			// re-caches below.
			if (dismissType == PHPublisherContentRequest.PHDismissType.CloseButtonTriggered) {
				reportDidCloseEvent();
			} else if (dismissType == PHPublisherContentRequest.PHDismissType.ContentUnitTriggered) {
				reportDidClickEvent();
			}
			// preload the next interstitial for the last shown placement
			if(caching && lastLocation != null)
				activity.runOnUiThread(new CachePoster(lastLocation));
		}

		@Override
		public void didDisplayContent(PHPublisherContentRequest request, PHContent content) {
			
		}

		@Override
		public void willDisplayContent(PHPublisherContentRequest request, PHContent content) {
			
		}

		@Override
		public void willGetContent(PHPublisherContentRequest request) {
			
		}

		@Override
		public void contentDidFail(PHPublisherContentRequest request, Exception error) {
			// Both failure paths report false to the load callback; no other delegate methods
			// reach Lua.
			reportAdLoaded(false);
			
		}

		@Override
		public void didFail(PHPublisherContentRequest request, String error) {
			reportAdLoaded(false);			
		}
		
		
	}
	
	private class CustomRequest extends PHPublisherContentRequest{

		public CustomRequest(Activity ctx, String place) {
			super(ctx, place);
		}
		
		/**
		 * Read at response time, so toggling interstitialEnabled between the preload and the
		 * response decides whether content is shown.
		 */
		public boolean shouldDisplayInterstitial(){
			return canShowInterstitial;
		}
		
		// always reports the load, but only displays the content when interstitials are enabled
		@Override
		public void handleRequestSuccess(JSONObject response) {
			reportAdLoaded(true);
			if (shouldDisplayInterstitial()) {
				super.handleRequestSuccess(response);
			}
		}
		
	}
	
	private class CachePoster implements Runnable{
		private String screen;
		
		public CachePoster(String screen){
			this.screen = screen;
		}
		
		@Override
		public void run() {
			RequestDelegate rd = new RequestDelegate();
			CustomRequest request = new CustomRequest(activity, this.screen);
			request.setOnContentListener(rd);
			request.setOnFailureListener(rd);
			request.preload();
			// Stored once the preload has started so showPoster can find it by placement name.
			requests.put(screen, request);
		}
		
	}
	private class showPoster implements Runnable{
		private String screen;
		public showPoster(String screen){
			this.screen = screen;
		}
		@Override
		public void run() {
			RequestDelegate rd = new RequestDelegate();
			// Uses the cached request when present, otherwise a new one with the same delegates;
			// the map entry stays, so repeated shows for one placement send the same cached object
			// until a new cache replaces it.
			CustomRequest request = requests.get(screen);
			if(request == null){
				request = new CustomRequest(activity,this.screen);
				request.setOnContentListener(rd);
				request.setOnFailureListener(rd);
			}
			request.send();
		}
		
	}
	
	public class showInterstitialFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			try{
				if(L.isString(1)){
					String screen = L.checkString(1);
					activity.runOnUiThread(new showPoster(screen));
					// Recorded for the re-cache in didDismissContent.
					lastLocation = screen;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public String getName() {
			return "showInterstitial";
		}
		
	}
	
	public class cacheInterstitialFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			try{
				// Turned on before the argument check, so even a call without a string enables
				// re-caching on dismissal.
				caching = true;
				if(L.isString(1)){
					String screen = L.checkString(1);
					activity.runOnUiThread(new CachePoster(screen));
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public String getName() {
			return "cacheInterstitial";
		}
		
	}
	
	public class initFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			try{
				String key = null;
				String secret = null;

				if(L.isString(1))
					key = L.checkString(1);
				if(L.isString(2))
					secret = L.checkString(2);
				
				// Both strings are required; with only one, PHConfig keeps its earlier token and
				// secret.
				if(key!=null & secret!=null){
					PHConfig.token = key;
					PHConfig.secret = secret;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return 0;
		}

		@Override
		public String getName() {
			return "init";
		}
		
	}
	
	public class interstitialEnabledFunction implements NamedJavaFunction {
		@Override
		public String getName() {
			return "interstitialEnabled";
		}

		@Override
		public int invoke(LuaState L) {
			// No catch here, so a non-boolean argument surfaces as a Lua error from checkBoolean.
			canShowInterstitial = L.checkBoolean(1);
			return 0;
		}
		
	}
	
	public class registerDidClickFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			
			try{
				L.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			L.pushValue(1);	
			
			// ref pops the copied function and returns its key; a new registration replaces the
			// old key.
			didClickCallback = L.ref(LuaState.REGISTRYINDEX);
						
			return 0;
		}

		@Override
		public String getName() {
			return "registerDidClickCallback";
		}
		
	}
	
	public class registerDidCloseFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			
			try{
				L.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			L.pushValue(1);		
			
			// Same pattern as the click callback: the copy is popped and its key replaces any
			// earlier one.
			didCloseCallback = L.ref(LuaState.REGISTRYINDEX);
			
			return 0;
		}

		@Override
		public String getName() {
			return "registerDidCloseCallback";
		}
		
	}
	
	public class registerAdsLoadedFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			try{
				L.checkType(1, LuaType.FUNCTION);
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}
			L.pushValue(1);
			// Stores the load callback used by both the success path in CustomRequest and the
			// failure paths in RequestDelegate.
			adsLoadedCallback = L.ref(LuaState.REGISTRYINDEX);
			return 0;
		}
	
		@Override
		public String getName() {
			return "registerAdsLoadedCallback";
		}
	}
}
