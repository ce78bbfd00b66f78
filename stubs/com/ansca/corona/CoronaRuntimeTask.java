/* Stand-in for the Corona runtime's CoronaRuntimeTask: work that runs on the thread Lua runs on. */
package com.ansca.corona;

public interface CoronaRuntimeTask {
	void executeUsing(CoronaRuntime runtime);
}
