/*
 * Exposes Crashlytics reporting to Lua. invoke registers ten named functions as a library named by
 * the first Lua argument. Each function reads its arguments from the Lua stack with check calls,
 * forwards them to the matching static Crashlytics call and returns no Lua values. init builds and
 * starts Fabric with a Crashlytics kit on the Corona activity.
 */
package plugin.crashlytics;

import android.util.Log;

import com.ansca.corona.CoronaEnvironment;
import com.crashlytics.android.Crashlytics;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import io.fabric.sdk.android.Fabric;

public class LuaLoader implements JavaFunction {
    public int invoke(LuaState L) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[]{new initFunction(), new logFunction(), new setStringFunction(),
                new setBoolFunction(), new setFloatFunction(), new setIntFunction(), new setUserIdentifierFunction(),
                new setUserNameFunction(), new setUserEmailFunction(), new logLuaExceptionFunction()};
        // The library name comes from argument 1, and returning 1 hands one value, the table
        // register leaves on the stack, back to Lua.
        String libName = L.toString(1);
        L.register(libName, luaFunctions);
        return 1;
    }

    private class logLuaExceptionFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "logLuaException";
        }

        @Override
        public int invoke(LuaState L) {
            // Both arguments must be strings. The second is a JSON array of frames that LuaError
            // turns into the reported stack trace, so a malformed one still reports the message,
            // with an empty trace.
            String message = L.checkString(1);
            String luaCallStackJSONString = L.checkString(2);
            Crashlytics.logException(new LuaError(message, luaCallStackJSONString));

            return 0;
        }
    }


    private class setUserEmailFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserEmail";
        }

        @Override
        public int invoke(LuaState L) {
            String email = L.checkString(1);
            Crashlytics.setUserEmail(email);
            return 0;
        }
    }

    private class setUserNameFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserName";
        }

        @Override
        public int invoke(LuaState L) {
            String name = L.checkString(1);
            Crashlytics.setUserName(name);
            return 0;
        }
    }

    private class setUserIdentifierFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setUserIdentifier";
        }

        @Override
        public int invoke(LuaState L) {
            String id = L.checkString(1);
            Crashlytics.setUserIdentifier(id);
            return 0;
        }
    }

    private class setIntFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setInt";
        }

        @Override
        public int invoke(LuaState L) {
            String key = L.checkString(1);
            int value = L.checkInteger(2);
            Crashlytics.setInt(key, value);
            return 0;
        }
    }

    private class setFloatFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setFloat";
        }

        @Override
        public int invoke(LuaState L) {
            String key = L.checkString(1);
            // The Lua number arrives as a double and is narrowed to float, so digits beyond about
            // seven significant places are lost; for example, 0.1234567891 is stored as roughly
            // 0.12345679.
            double value = L.checkNumber(2);
            Crashlytics.setFloat(key, (float) value);
            return 0;
        }
    }

    private class setBoolFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setBool";
        }

        @Override
        public int invoke(LuaState L) {
            String key = L.checkString(1);
            boolean value = L.checkBoolean(2);
            Crashlytics.setBool(key, value);
            return 0;
        }
    }

    private class setStringFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "setString";
        }

        @Override
        public int invoke(LuaState L) {
            String key = L.checkString(1);
            String value = L.checkString(2);
            Crashlytics.setString(key, value);
            return 0;
        }
    }

    private class logFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "log";
        }

        @Override
        public int invoke(LuaState L) {
            String message = L.checkString(1);
            // Every message is logged at DEBUG priority with the fixed tag Corona, so the Lua side
            // controls only the text.
            Crashlytics.log(Log.DEBUG, "Corona", message);
            return 0;
        }
    }

    private class initFunction implements NamedJavaFunction {
        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            // Builds Fabric on the current Corona activity with a single Crashlytics kit and
            // starts it via Fabric.with; calling init again builds and passes a new instance.
            Fabric fabric = new Fabric.Builder(CoronaEnvironment.getCoronaActivity())
                    .kits(new Crashlytics())
                    .build();
            Fabric.with(fabric);

            return 0;
        }
    }

}
