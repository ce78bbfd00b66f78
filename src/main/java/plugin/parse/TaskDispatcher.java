/*
 * Lets plugin code queue a task on the Corona runtime and get the shared Util helper.
 */
package plugin.parse;

import com.ansca.corona.CoronaRuntimeTask;

/**
 * Queues work back onto the Corona runtime, where Lua may be called.
 */
public interface TaskDispatcher {
	public void dispatchTask(CoronaRuntimeTask task);
	public Util getUtil();
}
