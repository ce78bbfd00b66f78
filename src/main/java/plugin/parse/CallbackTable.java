/*
 * Holds a registry reference to a Lua table of success and error functions so asynchronous Parse
 * results can reach Lua later. The create methods pin a table taken from the stack, a field or a
 * proxy; the call methods dispatch a task to the runtime thread that releases the reference and
 * invokes the matching field.
 */
package plugin.parse;

import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaValueProxy;
import com.parse.ParseException;

public class CallbackTable implements CustomLuaValue {

	/**
	 * Lua registry reference to the callbacks table, with 0 meaning no table is held; isValid and
	 * the call methods test for this.
	 */
	private int tableReference;

	public CallbackTable(int tableReference) {
		this.tableReference = tableReference;
	}

	static CallbackTable createFromStack(LuaState L, int index) {
		CallbackTable table;
		if (L.isTable(index)) {
			// The copy is what ref pops, so the original argument stays in place on the stack.
			L.pushValue(index);
			table = new CallbackTable(L.ref(LuaState.REGISTRYINDEX));
		} else {
			table = new CallbackTable(0);
		}
		return table;
	}

	static CallbackTable createFromField(LuaState L, int index, String field) {
		L.getField(index, field);
		CallbackTable table = createFromStack(L, -1);
		L.pop(1);
		return table;
	}

	static CallbackTable createFromProxy(LuaValueProxy proxy) {
		CallbackTable table = null;
		if (proxy != null) {
			proxy.pushValue();
			table = createFromStack(proxy.getLuaState(), -1);
			proxy.getLuaState().pop(1);
		}
		if (table == null)
			table = new CallbackTable(0);
		return table;
	}

	@Override
	public void pushTo(LuaState L) {
		if (isValid())
			L.rawGet(LuaState.REGISTRYINDEX, tableReference);
		else
			L.pushNil();
	}

	private void callFunction(LuaState L, java.lang.Object[] arguments) {
		for (java.lang.Object arg : arguments)
			L.pushJavaObject(arg);
		L.call(arguments.length, 0);
	}

	// Releases the table reference, then calls the named field of the table, if present, on the runtime thread.
	private void callField(final String field, TaskDispatcher taskDispatcher, final java.lang.Object... arguments) {
		taskDispatcher.dispatchTask(new CoronaRuntimeTask() {
			@Override
			public void executeUsing(CoronaRuntime runtime) {
				LuaState L = runtime.getLuaState();
				L.rawGet(LuaState.REGISTRYINDEX, tableReference);
				// The reference is freed and zeroed here, so call requests made after this task
				// has run see isValid false and do nothing.
				L.unref(LuaState.REGISTRYINDEX, tableReference);
				tableReference = 0;
				// The stack now holds the table and then the field; call pops the function and its
				// arguments, and the final pop removes the table.
				L.getField(-1, field);
				if (!L.isNil(-1))
					callFunction(L, arguments);
				else
					L.pop(1);
				L.pop(1);
			}
		});
	}

	public void callSuccessCallback(TaskDispatcher taskDispatcher, java.lang.Object... arguments) {
		if (isValid()) {
			callField("success", taskDispatcher, arguments);
		}
	}

	public void callErrorCallback(TaskDispatcher taskDispatcher, java.lang.Object... arguments) {
		if (isValid())
			callField("error", taskDispatcher, arguments);
	}

	public void callCallback(TaskDispatcher taskDispatcher, ParseException e, java.lang.Object... arguments) {
		if (e == null) {
			callSuccessCallback(taskDispatcher, arguments);
		} else {
			callErrorCallback(taskDispatcher, e, arguments);
		}
	}

	public boolean isValid() {
		return tableReference != 0;
	}
}
