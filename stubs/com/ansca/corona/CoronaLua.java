/* Stand-in for the Corona runtime's CoronaLua helpers: events, listeners and registry references. */
package com.ansca.corona;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;

public final class CoronaLua {
	private CoronaLua() {
	}

	/** Pushes a new event table with the given name. */
	public static void newEvent(LuaState L, String eventName) {
		L.newTable();
		L.pushString(eventName);
		L.setField(-2, "name");
	}

	/** A listener is a function, or a table with a function under the event's name. */
	public static boolean isListener(LuaState L, int index, String eventName) {
		if (L.isFunction(index)) {
			return true;
		}
		if (!L.isTable(index)) {
			return false;
		}
		L.getField(index, eventName);
		boolean isFunction = L.isFunction(-1);
		L.pop(1);
		return isFunction;
	}

	public static int newRef(LuaState L, int index) {
		L.pushValue(index);
		return L.ref(LuaState.REGISTRYINDEX);
	}

	public static void deleteRef(LuaState L, int ref) {
		L.unref(LuaState.REGISTRYINDEX, ref);
	}

	/** Pops the event on top and calls the listener kept under ref with it (a table listener as event.name's method). */
	public static void dispatchEvent(LuaState L, int listenerRef, int nresults) {
		L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
		if (L.type(-1) == LuaType.TABLE) {
			L.getField(-2, "name");
			L.getField(-2, L.toString(-1));
			L.pushValue(-3);
			L.pushValue(-5);
			L.call(2, nresults);
			L.pop(3);
			return;
		}
		L.pushValue(-2);
		L.call(1, nresults);
		L.pop(1);
	}
}
