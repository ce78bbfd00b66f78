/*
 * Runs plugin.leadbolt's session, module and tracking calls from one Lua script, then checks the
 * listener's events and the AppTracker tag. An init with no options table is only logged under
 * Corona, so the listener from the second init receives every event.
 */
package plugin.leadbolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.draderex.tpnlibrary.LuaHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class LeadboltTest extends LuaHarness {
	/**
	 * Collects the messages logged under one tag, in the order they were logged.
	 */
	private static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
		return lines;
	}

	@Test
	public void jobsReachLuaAndAppTracker() {
		start("local lib = require 'plugin.leadbolt'\n"
				+ "events = {}\n"
				+ "lib.init()\n"
				+ "lib.init({listener = function(e) events[#events + 1] = e.type .. ':' .. e.phase end})\n"
				+ "lib.startSession('APP')\n"
				+ "lib.loadModule('inapp') lib.loadModuleToCache('video') lib.loadModule('')\n"
				+ "lib.trackEvent({eventName = 'buy', value = 2.5, currencyCode = 'USD', ref = 'r1'})\n"
				+ "lib.trackEvent({eventName = 'lvl', value = 3}) lib.trackEvent({eventName = 'none'})\n"
				+ "lib.pauseSession() lib.resumeSession() lib.destroyModule() lib.closeSession()\n"
				+ "function got() log = table.concat(events, ',') end");
		lua("got()");
		// loadModule('') is expected to fail, giving onModuleFailed after the loaded, closed and
		// cached events.
		assertEquals("init:success,appFireWorks:onModuleLoaded,appFireWorks:onModuleClosed,appFireWorks:onModuleCached,"
				+ "appFireWorks:onModuleFailed", global("log"));
		assertTrue(logs("Corona").contains("leadbolt.init( options ) options table expected, got no value"));
		// A trackEvent with currencyCode goes out as a transaction. Without it, the event goes out
		// with value as a double and ref null. The event with no value is not sent.
		assertEquals(List.of("startSession APP", "transaction name=buy value=2.5 currency=USD ref=r1", "event name=lvl value=3.0 ref=null",
				"pause APP", "resume APP", "destroyModule", "closeSession APP closeAds=true"), logs("AppTracker"));
	}
}
