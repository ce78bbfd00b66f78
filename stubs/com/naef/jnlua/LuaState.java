/* Stand-in for JNLua's LuaState on LuaJ: a Lua state over one LuaJ Globals with JNLua's stack API.
 * The host runs code with load(source, chunkname) then call(0, 0). Each Java function call gets its own
 * stack (arguments at 1..n); code running outside any Java function uses the top-level stack.
 * REGISTRYINDEX is a pseudo-index for the registry table that ref/unref/rawGet use. */
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.Arrays;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;
	public static final int LUA_REFNIL = -1;
	public static final int MULTRET = -1;

	/**
	 * The state starts with LuaJ's full standard library loaded, whereas a new JNLua state opens
	 * no libraries until openLibs is called.
	 */
	private final Globals g = JsePlatform.standardGlobals();
	private final LuaTable registry = new LuaTable();
	private int nextRef = 1;
	private ArrayList<LuaValue> s = new ArrayList<LuaValue>();
	private String fname = "?";
	private Converter converter = DefaultConverter.getInstance();
	/** Metatable of the userdata that stand for Java objects. */
	final LuaTable objectMeta = new LuaTable();

	public LuaState() {
		g.set("print", new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs a) {
				StringBuilder b = new StringBuilder();
				for (int i = 1; i <= a.narg(); i++)
					b.append(i > 1 ? "\t" : "").append(g.get("tostring").call(a.arg(i)).tojstring());
				System.out.println(b);
				return NONE;
			}
		});
		objectMeta.set("__index", new JFn(DefaultConverter::index, "__index"));
		objectMeta.set("__tostring", new JFn(L -> { L.pushString(String.valueOf(L.value(1).touserdata())); return 1; }, "tostring"));
	}

	public void close() {
		// Only the stack is emptied and the state stays usable afterwards, unlike JNLua, where a
		// closed state rejects further calls.
		s.clear();
	}

	/** A Java function as a Lua function: runs it on a fresh stack holding the call's arguments. */
	final class JFn extends VarArgFunction {
		final JavaFunction f;
		private final String name;

		JFn(JavaFunction f, String name) {
			this.f = f;
			this.name = name;
		}

		@Override
		public Varargs invoke(Varargs args) {
			ArrayList<LuaValue> saved = s;
			String savedName = fname;
			s = new ArrayList<LuaValue>();
			fname = name;
			for (int i = 1; i <= args.narg(); i++)
				s.add(args.arg(i));
			try {
				int n = f.invoke(LuaState.this);
				return LuaValue.varargsOf(s.subList(s.size() - n, s.size()).toArray(new LuaValue[n]));
			} catch (LuaError e) {
				throw e;
			} catch (RuntimeException e) {
				throw new LuaError(message(e));
			} finally {
				s = saved;
				fname = savedName;
			}
		}
	}

	static String message(Throwable t) {
		return t.getMessage() != null ? t.getMessage() : t.toString();
	}

	// ---- stack ----

	/** The value at index, or null for none. */
	LuaValue value(int index) {
		if (index == REGISTRYINDEX)
			return registry;
		int i = index > 0 ? index : s.size() + index + 1;
		return index != 0 && i >= 1 && i <= s.size() ? s.get(i - 1) : null;
	}

	private LuaValue v(int index) {
		LuaValue x = value(index);
		return x == null ? LuaValue.NIL : x;
	}

	void push(LuaValue x) {
		s.add(x);
	}

	private LuaValue popValue() {
		return s.remove(s.size() - 1);
	}

	public int getTop() {
		return s.size();
	}

	public void setTop(int n) {
		if (n < 0)
			n = s.size() + n + 1;
		while (s.size() > n)
			popValue();
		while (s.size() < n)
			s.add(LuaValue.NIL);
	}

	public void pop(int n) {
		setTop(getTop() - n);
	}

	public void pushValue(int index) {
		push(v(index));
	}

	// ---- push ----

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushBoolean(boolean b) {
		push(LuaValue.valueOf(b));
	}

	public void pushNumber(double d) {
		push(LuaValue.valueOf(d));
	}

	public void pushInteger(int n) {
		push(LuaValue.valueOf(n));
	}

	public void pushString(String str) {
		push(str == null ? LuaValue.NIL : LuaValue.valueOf(str));
	}

	public void pushString(byte[] bytes) {
		push(LuaString.valueOf(bytes));
	}

	public void pushJavaFunction(JavaFunction f) {
		push(new JFn(f, f instanceof NamedJavaFunction ? ((NamedJavaFunction) f).getName() : "?"));
	}

	public void pushJavaObject(Object o) {
		converter.convertJavaObject(this, o);
	}

	// ---- type tests ----

	/** The type at index, or null for none. */
	public LuaType type(int index) {
		LuaValue x = value(index);
		return x == null ? null : LuaType.values()[x.type()];
	}

	public String typeName(int index) {
		LuaValue x = value(index);
		return x == null ? "no value" : x.typename();
	}

	public boolean isNone(int index) {
		return value(index) == null;
	}

	public boolean isNil(int index) {
		return value(index) != null && value(index).isnil();
	}

	public boolean isNoneOrNil(int index) {
		return v(index).isnil();
	}

	public boolean isBoolean(int index) {
		return v(index).isboolean();
	}

	public boolean isNumber(int index) {
		return v(index).isnumber();
	}

	public boolean isString(int index) {
		return v(index).isstring();
	}

	public boolean isTable(int index) {
		return v(index).istable();
	}

	public boolean isFunction(int index) {
		return v(index).isfunction();
	}

	// ---- conversions ----

	public String toString(int index) {
		LuaValue x = v(index);
		return x.isstring() ? x.tojstring() : null;
	}

	public boolean toBoolean(int index) {
		return v(index).toboolean();
	}

	public double toNumber(int index) {
		return v(index).tonumber().todouble();
	}

	public <T> T toJavaObject(int index, Class<T> type) {
		return converter.convertLuaValue(this, index, type);
	}

	static byte[] bytes(LuaValue x) {
		LuaString str = x.checkstring();
		return Arrays.copyOfRange(str.m_bytes, str.m_offset, str.m_offset + str.m_length);
	}

	public Converter getConverter() {
		return converter;
	}

	public void setConverter(Converter converter) {
		this.converter = converter;
	}

	// ---- argument checks: failures throw "bad argument #n to 'name' (...)" ----

	private LuaRuntimeException argError(int index, String expected) {
		return new LuaRuntimeException("bad argument #" + index + " to '" + fname + "' (" + expected
				+ " expected, got " + typeName(index) + ")");
	}

	public void checkType(int index, LuaType type) {
		if (type(index) != type)
			throw argError(index, type.displayText());
	}

	public String checkString(int index) {
		if (!isString(index))
			throw argError(index, "string");
		return toString(index);
	}

	public double checkNumber(int index) {
		if (!isNumber(index))
			throw argError(index, "number");
		return toNumber(index);
	}

	public int checkInteger(int index) {
		return (int) checkNumber(index);
	}

	public boolean checkBoolean(int index) {
		checkType(index, LuaType.BOOLEAN);
		return toBoolean(index);
	}

	public byte[] checkByteArray(int index) {
		checkString(index);
		return bytes(v(index));
	}

	// ---- tables ----

	public void newTable() {
		push(new LuaTable());
	}

	public void newTable(int narr, int nrec) {
		push(new LuaTable(narr, nrec));
	}

	public void getField(int index, String key) {
		push(v(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue t = v(index);
		t.set(key, popValue());
	}

	public void setTable(int index) {
		LuaValue t = v(index), x = popValue();
		t.set(popValue(), x);
	}

	public void rawGet(int index, int key) {
		push(v(index).rawget(key));
	}

	public void rawSet(int index, int key) {
		LuaValue t = v(index);
		t.rawset(key, popValue());
	}

	public boolean rawEqual(int index1, int index2) {
		return value(index1) != null && value(index2) != null && value(index1).raweq(value(index2));
	}

	public int length(int index) {
		LuaValue x = v(index);
		return x.istable() || x instanceof LuaString ? x.rawlen() : 0;
	}

	/** Pops a key and pushes the next key and value of the table at index; false (nothing pushed) at the end. */
	public boolean next(int index) {
		LuaValue t = v(index);
		Varargs n = t.next(popValue());
		if (n.arg1().isnil())
			return false;
		push(n.arg1());
		push(n.arg(2));
		return true;
	}

	public void getGlobal(String name) {
		push(g.get(name));
	}

	// ---- references ----

	/** Pops the top value into the table at index (normally REGISTRYINDEX) and returns its key; LUA_REFNIL for nil. */
	public int ref(int index) {
		LuaValue t = v(index), x = popValue();
		if (x.isnil())
			return LUA_REFNIL;
		// Keys only grow, because unref never hands a freed key back, unlike luaL_ref in Lua,
		// which reuses freed slots from a free list.
		t.rawset(nextRef, x);
		return nextRef++;
	}

	public void unref(int index, int ref) {
		if (ref >= 0)
			v(index).rawset(ref, LuaValue.NIL);
	}

	// ---- modules, loading and calls ----

	/** Lua 5.1 luaL_register: package.loaded[name] or the table at the dotted global path gets the functions; left on the stack. */
	public void register(String name, NamedJavaFunction[] functions) {
		LuaValue loaded = g.get("package").get("loaded"), t = loaded.get(name);
		if (!t.istable()) {
			t = g;
			for (String part : name.split("\\.")) {
				LuaValue n = t.rawget(part);
				if (n.isnil())
					t.rawset(part, n = new LuaTable());
				else if (!n.istable())
					throw new LuaRuntimeException("name conflict for module '" + name + "'");
				t = n;
			}
			loaded.set(name, t);
		}
		for (NamedJavaFunction f : functions)
			t.set(f.getName(), new JFn(f, f.getName()));
		push(t);
	}

	/** Pushes the compiled chunk; a syntax error throws LuaRuntimeException. */
	public void load(String source, String chunkname) {
		try {
			push(g.load(source, chunkname));
		} catch (LuaError e) {
			throw new LuaRuntimeException(message(e), e);
		}
	}

	/** Calls the function below the nargs arguments; pushes nresults results (all for MULTRET). A Lua error throws LuaRuntimeException. */
	public void call(int nargs, int nresults) {
		int base = s.size() - nargs - 1;
		LuaValue fn = s.get(base);
		LuaValue[] args = s.subList(base + 1, s.size()).toArray(new LuaValue[nargs]);
		s.subList(base, s.size()).clear();
		Varargs r;
		try {
			r = fn.invoke(LuaValue.varargsOf(args));
		} catch (LuaError e) {
			throw new LuaRuntimeException(message(e), e);
		}
		int n = nresults == MULTRET ? r.narg() : nresults;
		for (int i = 1; i <= n; i++)
			s.add(r.arg(i));
	}
}
