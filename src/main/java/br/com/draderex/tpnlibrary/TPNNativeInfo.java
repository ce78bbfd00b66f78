/*
 * Exposes device facts to Lua as a module of six functions: user agent, advertising ID,
 * limit-ad-tracking flag, device ID, conversion of a Corona point to screen coordinates, and
 * whether a package is installed. registerModule builds one instance of each nested function
 * class, registers them under the given module name and pops the module table that register leaves
 * on the stack. The two advertising functions share getAdvertisingIdClientInfo, which yields null
 * on failure, so each of them handles a missing result.
 */
package br.com.draderex.tpnlibrary;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.provider.Settings;

import com.ansca.corona.CoronaEnvironment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.IOException;

public class TPNNativeInfo implements TPNLuaModule {

	/**
	 * Asks Google Play services for the advertising info; any of the four caught exceptions is
	 * swallowed and the method returns null.
	 */
	private AdvertisingIdClient.Info getAdvertisingIdClientInfo(){
		AdvertisingIdClient.Info advertisingIdClientInfo = null;
		try {			
			advertisingIdClientInfo = AdvertisingIdClient.getAdvertisingIdInfo(CoronaEnvironment.getApplicationContext());			
		} catch (IllegalStateException | IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {			
		}
		return advertisingIdClientInfo;		
	}
	
	private class getUserAgentFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			int nRet = 1;
			// When the http.agent system property is unset, an empty string is pushed instead, so
			// Lua always receives a string.
			String userAgent = System.getProperty("http.agent");

			if (userAgent != null)
				L.pushString( userAgent );
			else
				L.pushString("");

			return nRet;
		}

		@Override
		public String getName() { return "getUserAgent"; }
	}
	private class getAdvertisingIdFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// Starts at zero results: if the info is unavailable, nothing is pushed and Lua sees
			// no return value; with limit ad tracking on, nil is returned in place of the ID.
			int nRet = 0;
			AdvertisingIdClient.Info advertisingIdClientInfo = getAdvertisingIdClientInfo();
			if(advertisingIdClientInfo !=null){
				nRet = 1;
				if(advertisingIdClientInfo.isLimitAdTrackingEnabled()){
					L.pushNil();
				}else{
					L.pushString(advertisingIdClientInfo.getId());
				}
			}
			return nRet;
		}

		@Override
		public String getName() { return "getAdvertisingId"; }
	}
	
	private class isLimitAdTrackingEnabledFunction implements NamedJavaFunction {

		@Override
		public int invoke(LuaState L) {
			// Always one result: the tracking flag, or nil when the advertising info could not be
			// fetched.
			int nRet = 1;
			AdvertisingIdClient.Info advertisingIdClientInfo = getAdvertisingIdClientInfo();			
			if(advertisingIdClientInfo !=null){
				L.pushBoolean(advertisingIdClientInfo.isLimitAdTrackingEnabled());
			}else{
				L.pushNil();
			}
			return nRet;			
		}

		@Override
		public String getName() {
			return "isLimitAdTrackingEnabled";		
		}

	}

	private class convertCoronaPointToNativeFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// Both arguments must be integers, or checkInteger raises a Lua error; the converted x
			// and y come back as two results.
			int coronaX = L.checkInteger(1);
			int coronaY = L.checkInteger(2);
			Point realPoint = CoronaEnvironment.getCoronaActivity().convertCoronaPointToAndroidPoint(coronaX, coronaY);
			L.pushInteger(realPoint.x);
			L.pushInteger(realPoint.y);
			return 2;
		}

		@Override
		public String getName() {
			return "convertCoronaPointToNative";
		}
	}

	private class hasAppInstalledFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			// Installation is probed by fetching the package info: NameNotFoundException maps to
			// false. A non-string argument fails in checkString, which this catch does not handle.
			try{
				String appId = L.checkString(1);
				CoronaEnvironment.getCoronaActivity().getPackageManager().getPackageInfo(appId,PackageManager.GET_ACTIVITIES);
				L.pushBoolean(true);
			}catch (PackageManager.NameNotFoundException e){
				L.pushBoolean(false);
			}
			return 1;
		}

		@Override
		public String getName() { return "hasAppInstalled"; }
	}

	private class getDeviceIdFunction implements NamedJavaFunction {
		@Override
		public int invoke(LuaState L) {
			Context context = CoronaEnvironment.getApplicationContext();
			// ANDROID_ID may come back null, and then nil is pushed rather than an empty string.
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(android_id != null) {
				L.pushString(android_id);
			}else {
				L.pushNil();
			}
			return 1;
		}

		@Override
		public String getName() { return "getDeviceId"; }
	}

	@Override
	public void registerModule(String moduleName, LuaState L) {
		NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
				new getUserAgentFunction(),
				new getAdvertisingIdFunction(),
				new getDeviceIdFunction(),
				new isLimitAdTrackingEnabledFunction(),
				new convertCoronaPointToNativeFunction(),
				new hasAppInstalledFunction()
		};
		L.register(moduleName, luaFunctions);
		L.pop(1);		
	}

	@Override
	public String getModuleName() {
		return "TPNNativeInfo";
	}

}
