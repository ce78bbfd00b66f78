/*
 * Stand-in for the Corona runtime's CoronaActivity: it creates the runtime, tells the listeners it
 * loaded, runs the game's main.lua (the intent's "lua" and "luaName" extras: source and chunk
 * name), tells them it started, and forwards pause, resume, destroy and activity results.
 */
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class CoronaActivity extends Activity {
	public interface OnActivityResultHandler {
		void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
	}

	private final Map<Integer, OnActivityResultHandler> resultHandlers = new HashMap<Integer, OnActivityResultHandler>();
	private int nextRequestCode = 1;
	private FrameLayout overlayView;
	private CoronaRuntime runtime;
	private boolean suspended;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overlayView = new FrameLayout(this);
		setContentView(overlayView);
		CoronaEnvironment.setActivity(this);

		runtime = new CoronaRuntime();
		CoronaEnvironment.setRuntime(runtime);
		CoronaEnvironment.fire(runtime, 0);
		String lua = getIntent().getStringExtra("lua");
		if (lua != null) {
			runtime.run(lua, getIntent().getStringExtra("luaName"));
		}
		runtime.started = true;
		CoronaEnvironment.fire(runtime, 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		suspended = true;
		CoronaEnvironment.fire(runtime, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (suspended) {
			suspended = false;
			CoronaEnvironment.fire(runtime, 3);
		}
	}

	@Override
	protected void onDestroy() {
		CoronaEnvironment.fire(runtime, 4);
		CoronaEnvironment.setRuntime(null);
		runtime.getLuaState().close();
		CoronaEnvironment.setActivity(null);
		super.onDestroy();
	}

	public FrameLayout getOverlayView() {
		return overlayView;
	}

	/** Returns the request code under which the handler gets its results. */
	public int registerActivityResultHandler(OnActivityResultHandler handler) {
		resultHandlers.put(nextRequestCode, handler);
		return nextRequestCode++;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every registered handler gets every result, whatever its request code, unlike the Corona
		// runtime, which calls only the handler registered under that code.
		for (OnActivityResultHandler handler : resultHandlers.values()) {
			handler.onHandleActivityResult(this, requestCode, resultCode, data);
		}
	}

	/** Content points are screen pixels here (content scale 1). */
	public Point convertCoronaPointToAndroidPoint(int x, int y) {
		return new Point(x, y);
	}
}
