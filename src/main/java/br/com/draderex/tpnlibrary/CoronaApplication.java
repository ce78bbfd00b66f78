/*
 * Sets up the app process for a Corona runtime and builds the list of native Lua modules it
 * exposes. onCreate hooks a runtime listener and initializes an optional plugin found by
 * reflection. When the runtime loads, the listener installs a task dispatcher in
 * TPNTaskDispatcher, reads module class names from a raw JSON resource, instantiates them and
 * registers each one on the runtime's LuaState. The listener also tracks whether the runtime is
 * running, so that exit waits for a suspend.
 */
package br.com.draderex.tpnlibrary;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.JsonReader;
import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CoronaApplication extends Application {
    /**
     * Set on start and resume, cleared on suspend; volatile because onExiting polls it in a loop
     * while runtime callbacks change it.
     */
    private volatile boolean waitForSuspend;
    private List<TPNLuaModule> luaModules;

    @Override
    public void onCreate() {
        super.onCreate();

        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());

        try {
            // The plugin is optional: a missing class is ignored, and initialize has to be a
            // static method taking a Context because it is invoked with a null receiver.
            Class<?> parse = Class.forName("plugin.parse.LuaLoader");
            Method initialize = parse.getMethod("initialize", Context.class);

            initialize.invoke(null, this);
        } catch (ClassNotFoundException ignored) {
            // plugin missing
        } catch (NoSuchMethodException e) {
            Log.d("Corona", "Method initialize(Context) not found in plugin.parse.LuaLoader: " + e);
        } catch (IllegalAccessException e) {
            Log.d("Corona", "IllegalAccessException during plugin.parse.LuaLoader.initialize: " + e);
        } catch (InvocationTargetException e) {
            Log.d("Corona", "Invocation Exception during plugin.parse.LuaLoader.initialize: " + e.getTargetException());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs after super so the base context exists, and before onCreate so classes in secondary
        // dex files can be loaded from then on.
        MultiDex.install(this);
    }

    public static void dispatchTask(CoronaRuntimeTask coronaRuntimeTask) {
        TPNTaskDispatcher.dispatchTask(coronaRuntimeTask);
    }

    public static void runOnUiThread(Runnable r) {
        TPNTaskDispatcher.runOnUiThread(r);
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener {
        @Override
        public void onLoaded(CoronaRuntime coronaRuntime) {
            // Set up the given dispatcher as the singleton for communication between TPNLibrary and Corona environment
            TPNTaskDispatcher.setCoronaRuntimeTaskDispatcher(new CoronaRuntimeTaskDispatcher(coronaRuntime));

            // Extract LuaState from coronaRuntime to register modules
            LuaState luaState = coronaRuntime.getLuaState();

            // Create and register Lua modules
            luaModules = createLuaModulesList();
            // Modules are registered in the order their class names appear in the resource, each
            // under the name it reports itself.
            for(TPNLuaModule luaModule : luaModules) {
                luaModule.registerModule(luaModule.getModuleName(), luaState);
            }
        }

        @Override
        public void onStarted(CoronaRuntime coronaRuntime) {
            waitForSuspend = true;
        }

        @Override
        public void onSuspended(CoronaRuntime coronaRuntime) {
            waitForSuspend = false;
        }

        @Override
        public void onResumed(CoronaRuntime coronaRuntime) {
            waitForSuspend = true;
        }

        @Override
        public void onExiting(CoronaRuntime coronaRuntime) {
            // Wait until the runtime has been suspended
            try {
                // Polls every 10 ms; an interrupt ends the wait early with a stack trace instead
                // of blocking exit further.
                while (waitForSuspend) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public List<TPNLuaModule> createLuaModulesList() {
        List<String> classNames = new ArrayList<>();

        // First, get the list of module classes from the native_modules raw resource
        try {
            JsonReader reader = null;
            // Expects res/raw/native_modules to hold a JSON array of fully qualified class names,
            // read as UTF-8, for example ["a.b.Module"].
            reader = new JsonReader(new InputStreamReader(this.getResources().openRawResource(this.getResources().getIdentifier("native_modules", "raw", this.getPackageName())), "UTF-8"));
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    // A number is read in its string form; any other JSON type throws
                    // IllegalStateException, which is not caught here.
                    String className = reader.nextString();

                    classNames.add(className);
                }
                reader.endArray();
            } finally {
                // Closing in finally releases the resource stream even when parsing throws.
                reader.close();
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("Corona", e.toString());
        } catch (IOException e) {
            // On a read error, the names gathered before it are kept and still instantiated below.
            Log.d("Corona", e.toString());
        }

        Log.d("Corona", "classNames: " + classNames);

        // Then, dynamically create object instances for each of the listed modules
        List<TPNLuaModule> modules = new ArrayList<TPNLuaModule>();
        for (String className : classNames) {
            try {
                // asSubclass throws ClassCastException when the class is not a TPNLuaModule, and
                // newInstance needs an accessible no-argument constructor; any such failure only
                // logs and skips that entry while the rest continue.
                @SuppressWarnings("unchecked") Class<? extends TPNLuaModule> clazz = Class.forName(className).asSubclass(TPNLuaModule.class);
                TPNLuaModule instance = clazz.newInstance();
                modules.add(instance);
            } catch (ClassNotFoundException e) {
                Log.d("Corona", "ClassNotFoundException : " + e);
            } catch (ClassCastException e) {
                Log.d("Corona", "ClassCastException : " + e);
            } catch (InstantiationException e) {
                Log.d("Corona", "InstantiationException : " + e);
            } catch (IllegalAccessException e) {
                Log.d("Corona", "IllegalAccessException : " + e);
            }
        }

        return modules;
    }
}
