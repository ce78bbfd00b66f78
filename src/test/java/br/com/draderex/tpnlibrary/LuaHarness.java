/*
 * Base class for the Robolectric tests. It boots a CoronaActivity on Lua source passed in the
 * launch intent and captures the runtime's LuaState through a runtime listener. Helpers then
 * advance time, run more Lua and read globals. start must be called first in a test, because lua
 * and global use the captured state. After each test, stopGame tears the activity down and empties
 * CoronaEnvironment's static listener list.
 */
package br.com.draderex.tpnlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from the manifest and a game on a main.lua, as the host does, for the tests and
 * for the start (RunMain). Each Robolectric test is a new process for the app, so the host's
 * process-wide listeners are dropped after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaHarness {
	/**
	 * Kept so that stopGame can take the activity through pause, stop and destroy.
	 */
	protected ActivityController<CoronaActivity> game;
	/** The game's Lua state, once started. */
	protected LuaState L;

	/** Launches the game on the given main.lua source and runs the main looper until nothing is due. */
	protected CoronaActivity start(String lua, String name) {
		// Log output goes to stdout, so runtime messages appear alongside the test output.
		ShadowLog.stream = System.out;
		// With auto-scheduling on, alarms set through AlarmManager fire when idle moves the clock
		// past them.
		ShadowAlarmManager.setAutoSchedule(true);
		Application app = RuntimeEnvironment.getApplication();
		try {
			// as an install does: the app holds the permissions its manifest asks for
			shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Added before the activity is built, so onLoaded sees the runtime as it loads and stores
		// its Lua state in L.
		CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
			public void onLoaded(CoronaRuntime runtime) { L = runtime.getLuaState(); }
			public void onStarted(CoronaRuntime runtime) { }
			public void onSuspended(CoronaRuntime runtime) { }
			public void onResumed(CoronaRuntime runtime) { }
			public void onExiting(CoronaRuntime runtime) { }
		});
		// The source and its chunk name travel to the activity as intent extras.
		Intent intent = new Intent().putExtra("lua", lua).putExtra("luaName", name);
		// Takes the activity through create, start, resume and visible, as a real launch would.
		game = Robolectric.buildActivity(CoronaActivity.class, intent).create().start().resume().visible();
		// Idling without moving the clock runs whatever start-up posted, so main.lua's effects are
		// in place when start returns.
		idle(0);
		return game.get();
	}

	protected CoronaActivity start(String lua) {
		return start(lua, "main.lua");
	}

	/** Advances the clock by the given seconds, running what falls due on the main looper (alarms too). */
	protected void idle(long seconds) {
		// idleFor moves the clock and runs tasks due by then. The second idle runs tasks that
		// those tasks posted for the current time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs more Lua in the game's state; a Lua error fails the test. */
	protected void lua(String source) {
		// The chunk name "test" labels errors from this source. call throws a LuaRuntimeException
		// on a Lua error, which fails the test.
		L.load(source, "test");
		L.call(0, 0);
		// Runs any work the Lua posted to the main looper before the caller checks the result.
		idle(0);
	}

	/** The value of a Lua global, as the converter gives it to Java. */
	protected Object global(String name) {
		L.getGlobal(name);
		// Converts with JNLua's converter: Lua numbers come back as Double and nil as null.
		Object value = L.toJavaObject(-1, Object.class);
		// Pops the value that getGlobal pushed, so the stack stays balanced between calls.
		L.pop(1);
		return value;
	}

	/** The Lua errors the runtime reported so far. */
	protected List<String> luaErrors() {
		List<String> errors = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Corona")) {
			// Only error-level entries count; other levels under the same tag are skipped.
			if (item.type == Log.ERROR) {
				errors.add(item.msg);
			}
		}
		return errors;
	}

	@After
	public void stopGame() throws ReflectiveOperationException {
		if (game != null) {
			game.pause().stop().destroy();
		}
		// The static list is cleared through reflection. Without this, listeners from earlier
		// tests, each holding its own L, would keep firing.
		java.lang.reflect.Field listeners = CoronaEnvironment.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
	}
}
