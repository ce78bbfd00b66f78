/*
 * Exposes one Lua function, clearCachedData, that deletes the app's cache directory tree and
 * returns whether the last delete worked. registerModule puts it in a Lua table under the given
 * name, and deleteDir does the recursive delete.
 */
package br.com.draderex.tpnlibrary;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;

public class TPNFunctions implements TPNLuaModule {

    private class ClearCachedDataFunction implements NamedJavaFunction {

        @Override
        public int invoke(LuaState lua) {
            // The deletion includes the cache directory itself, so Lua gets true only if the whole
            // tree, root included, was removed.
            lua.pushBoolean(deleteDir(CoronaEnvironment.getApplicationContext().getCacheDir()));
            return 1;
        }

        @Override
        public String getName() {
            return "clearCachedData";
        }
    }

    /**
     * Deletes depth-first, removing children before their parent, because a directory can only be
     * deleted once it is empty. Child results are ignored, but a child that survives leaves the
     * parent non-empty, so the final delete then returns false. A null argument returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null when the directory can't be read, and the null check then skips
            // the loop.
            for (int i = 0; children != null && i < children.length; i++) {
                deleteDir(new File(dir, children[i]));
            }
        }
        return dir.delete();
    }

    @Override
    public void registerModule(String name, LuaState lua) {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                new ClearCachedDataFunction()
        };
        lua.register(name, luaFunctions);
        // register leaves the module table on the Lua stack, and this pop keeps the stack
        // balanced.
        lua.pop(1);
    }

    @Override
    public String getModuleName() {
        return "TPNFunctions";
    }
}
