/* Stand-in for JNLua's default converter on LuaJ: nil, booleans, numbers, strings (and byte[]),
 * JavaFunctions and LuaValueProxys map to their Lua counterparts; any other Java object is pushed as a
 * userdata whose public methods Lua calls as obj:method(...), the overload picked by argument count and
 * the least total type distance of the current converter. */
package com.naef.jnlua;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;

import org.luaj.vm2.LuaUserdata;
import org.luaj.vm2.LuaValue;

public class DefaultConverter implements Converter {
	private static final DefaultConverter INSTANCE = new DefaultConverter();
	private static final int NO = Integer.MAX_VALUE;
	private static final List<Class<?>> NUMBERS = Arrays.<Class<?>>asList(Double.class, Float.class, Long.class,
			Integer.class, Short.class, Byte.class);

	public static DefaultConverter getInstance() {
		return INSTANCE;
	}

	private static Class<?> box(Class<?> t) {
		if (!t.isPrimitive())
			return t;
		return t == boolean.class ? Boolean.class : t == char.class ? Character.class : t == void.class ? Void.class
				: NUMBERS.get(Arrays.asList(double.class, float.class, long.class, int.class, short.class, byte.class).indexOf(t));
	}

	@Override
	public int getTypeDistance(LuaState L, int index, Class<?> formalType) {
		LuaValue v = L.value(index);
		if (v == null || v.isnil())
			return formalType.isPrimitive() ? NO : 1;
		if (formalType == LuaValueProxy.class)
			return v.istable() || v.isfunction() || v.isthread() ? 1 : 3;
		int any = formalType == Object.class ? 2 : NO;
		Class<?> b = box(formalType);
		switch (v.type()) {
		case LuaValue.TBOOLEAN:
			return b == Boolean.class ? 0 : any;
		case LuaValue.TNUMBER:
			return b == Double.class ? 0 : NUMBERS.contains(b) ? 1 : b == Number.class ? 2 : any;
		case LuaValue.TSTRING:
			return b == String.class ? 0 : b == byte[].class || b == CharSequence.class ? 1 : any;
		case LuaValue.TUSERDATA:
			Object o = v.touserdata();
			return b == o.getClass() ? 0 : b == Object.class ? 2 : b.isInstance(o) ? 1 : NO;
		case LuaValue.TFUNCTION:
			if (v instanceof LuaState.JFn && b != Object.class && b.isInstance(((LuaState.JFn) v).f))
				return 0;
		}
		return any;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T convertLuaValue(LuaState L, int index, Class<T> formalType) {
		LuaValue v = L.value(index);
		if (v == null || v.isnil())
			return null;
		if (formalType == LuaValueProxy.class)
			return (T) new Proxy(L, index);
		Class<?> b = box(formalType);
		Object r;
		switch (v.type()) {
		case LuaValue.TBOOLEAN:
			r = v.toboolean();
			break;
		case LuaValue.TNUMBER:
			r = number(v.todouble(), b);
			break;
		case LuaValue.TSTRING:
			r = b == byte[].class ? LuaState.bytes(v) : v.tojstring();
			break;
		case LuaValue.TUSERDATA:
			r = v.touserdata();
			break;
		default:
			r = v instanceof LuaState.JFn && b.isInstance(((LuaState.JFn) v).f) ? ((LuaState.JFn) v).f : new Proxy(L, index);
		}
		if (!b.isInstance(r))
			throw new LuaRuntimeException("cannot convert " + v.typename() + " to " + formalType.getName());
		return (T) r;
	}

	private static Object number(double d, Class<?> b) {
		if (b == Integer.class)
			return (int) d;
		if (b == Long.class)
			return (long) d;
		if (b == Float.class)
			return (float) d;
		if (b == Short.class)
			return (short) d;
		if (b == Byte.class)
			return (byte) d;
		return d;
	}

	@Override
	public void convertJavaObject(LuaState L, Object o) {
		if (o == null)
			L.pushNil();
		else if (o instanceof Boolean)
			L.pushBoolean((Boolean) o);
		else if (o instanceof Number)
			L.pushNumber(((Number) o).doubleValue());
		else if (o instanceof String || o instanceof Character)
			L.pushString(o.toString());
		else if (o instanceof byte[])
			L.pushString((byte[]) o);
		else if (o instanceof JavaFunction)
			L.pushJavaFunction((JavaFunction) o);
		else if (o instanceof LuaValueProxy)
			((LuaValueProxy) o).pushValue();
		else
			L.push(new LuaUserdata(o, L.objectMeta));
	}

	/** __index of Java objects: (object, name) gives a function calling the public methods of that name, or nil. */
	static int index(LuaState L) {
		Object o = L.value(1).touserdata();
		final String name = L.checkString(2);
		// Only public methods are found through this lookup, so a field or bean property name
		// gives nil, unlike JNLua, whose default Java reflector also exposes fields and
		// properties.
		for (Method m : o.getClass().getMethods())
			if (m.getName().equals(name)) {
				L.pushJavaFunction(new NamedJavaFunction() {
					public int invoke(LuaState L) {
						return call(L, name);
					}

					public String getName() {
						return name;
					}
				});
				return 1;
			}
		L.pushNil();
		return 1;
	}

	private static int call(LuaState L, String name) {
		L.checkType(1, LuaType.USERDATA);
		Object o = L.value(1).touserdata();
		Converter c = L.getConverter();
		int n = L.getTop() - 1;
		Method best = null;
		long bestDistance = Long.MAX_VALUE;
		for (Method m : o.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != n || m.isBridge())
				continue;
			long d = 0;
			Class<?>[] p = m.getParameterTypes();
			for (int i = 0; i < n && d < Long.MAX_VALUE; i++) {
				int x = c.getTypeDistance(L, i + 2, p[i]);
				d = x == NO ? Long.MAX_VALUE : d + x;
			}
			if (d < bestDistance) {
				best = m;
				bestDistance = d;
			}
		}
		if (best == null)
			throw new LuaRuntimeException("no method '" + name + "' of " + o.getClass().getName() + " matches the arguments");
		Object[] args = new Object[n];
		for (int i = 0; i < n; i++)
			args[i] = c.convertLuaValue(L, i + 2, best.getParameterTypes()[i]);
		best.trySetAccessible();
		Object r;
		try {
			r = best.invoke(Modifier.isStatic(best.getModifiers()) ? null : o, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new LuaRuntimeException(LuaState.message(t), t);
		} catch (IllegalAccessException e) {
			throw new LuaRuntimeException(LuaState.message(e), e);
		}
		if (best.getReturnType() == void.class)
			return 0;
		L.pushJavaObject(r);
		return 1;
	}

	/** A LuaValueProxy holding a registry reference to the value. */
	static class Proxy implements LuaValueProxy {
		private final LuaState L;
		private final int ref;

		Proxy(LuaState L, int index) {
			this.L = L;
			L.pushValue(index);
			ref = L.ref(LuaState.REGISTRYINDEX);
		}

		public LuaState getLuaState() {
			return L;
		}

		public void pushValue() {
			L.rawGet(LuaState.REGISTRYINDEX, ref);
		}
	}
}
