/*
 * Parses one console line with a cursor (s, p) and runs it by reflection while reading it, so
 * parsing and evaluation happen in a single pass. run accepts either an expression or an
 * assignment to a $variable; the "proxy" form builds a dynamic proxy that prints each call and
 * returns null, false, '\0' or zero. primary reads literals, @special and $variable lookups, or
 * new with constructor arguments. Otherwise it takes the longest dotted prefix that loads as a
 * class, then its static fields. expr then chains .field and .method(args). choose picks among
 * overloads by summing per-argument costs and keeping the lowest: an exact box costs 0, numeric
 * widening costs its rank distance, and Object costs 3. A non-public candidate also adds 1 per
 * argument. convert then casts numeric arguments to the parameter types, and void results come
 * back as VOID, which is stored as null in variables.
 */
package host;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The console's call syntax, standing in for the calls the Unity engine makes: reads one
 * expression (static calls, new, $variables, chained calls, fields, literals) and runs it by reflection.
 */
final class Calls {
	/** The result of a void method. */
	static final Object VOID = new Object();
	final Map<String, Object> vars = new HashMap<>();
	private final Map<String, Object> specials;
	private final ClassLoader loader = Calls.class.getClassLoader();
	private String s;
	private int p;

	Calls(Map<String, Object> specials) {
		this.specials = specials;
	}

	/** Runs "expr" or "$x = expr" or "$x = proxy INTERFACE". */
	Object run(String line) throws Throwable {
		s = line;
		p = 0;
		String var = null;
		if (line.matches("\\$\\w+\\s*=.*")) {
			var = line.substring(0, line.indexOf('=')).trim();
			p = line.indexOf('=') + 1;
		}
		Object value;
		String rest = s.substring(p).trim();
		if (var != null && rest.startsWith("proxy ")) {
			value = proxy(var, load(rest.substring(6).trim()));
		} else {
			value = expr();
			ws();
			if (p < s.length()) {
				throw new IllegalArgumentException("unexpected text: " + s.substring(p));
			}
		}
		if (var != null) {
			vars.put(var, value == VOID ? null : value);
		}
		return value;
	}

	private Object proxy(String var, Class<?> type) {
		return Proxy.newProxyInstance(loader, new Class<?>[] {type}, (self, m, args) -> {
			switch (m.getName()) {
				case "toString": if (args == null) return "proxy " + var; break;
				case "hashCode": if (args == null) return System.identityHashCode(self); break;
				case "equals": if (args != null && args.length == 1) return self == args[0]; break;
				default:
			}
			List<String> shown = new ArrayList<>();
			for (Object a : args == null ? new Object[0] : args) {
				shown.add(show(a));
			}
			Console.print("proxy " + var + "." + m.getName() + "(" + String.join(", ", shown) + ")");
			Class<?> r = m.getReturnType();
			return !r.isPrimitive() || r == void.class ? null : r == boolean.class ? false : r == char.class ? '\0' : convert(r, 0);
		});
	}

	private Object expr() throws Throwable {
		Object value = primary();
		while (peek('.')) {
			p++;
			value = member(value, ident());
		}
		return value instanceof ClassRef ? ((ClassRef) value).type : value;
	}

	private Object primary() throws Throwable {
		ws();
		char c = p < s.length() ? s.charAt(p) : ' ';
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (p++; p < s.length() && s.charAt(p) != '"'; p++) {
				b.append(s.charAt(p) == '\\' ? escape(s.charAt(++p)) : s.charAt(p));
			}
			expect('"');
			return b.toString();
		}
		if (Character.isDigit(c) || c == '-') {
			int start = p++;
			while (p < s.length() && (Character.isLetterOrDigit(s.charAt(p)) || s.charAt(p) == '.')) {
				p++;
			}
			String n = s.substring(start, p);
			char last = Character.toLowerCase(n.charAt(n.length() - 1));
			String digits = Character.isLetter(last) ? n.substring(0, n.length() - 1) : n;
			if (last == 'l') return Long.parseLong(digits);
			if (last == 'f') return Float.parseFloat(digits);
			if (last == 'd' || n.contains(".")) return Double.parseDouble(digits);
			long l = Long.parseLong(n);
			return l == (int) l ? (Object) (int) l : (Object) l;
		}
		if (c == '@' || c == '$') {
			p++;
			String name = (c == '$' ? "$" : "") + ident();
			if (c == '@' ? !specials.containsKey(name) : !vars.containsKey(name)) {
				throw new IllegalArgumentException("unknown " + c + name.replace("$", ""));
			}
			return c == '@' ? specials.get(name) : vars.get(name);
		}
		List<String> names = new ArrayList<>();
		names.add(ident());
		switch (names.get(0)) {
			case "true": return true;
			case "false": return false;
			case "null": return null;
			default:
		}
		boolean isNew = names.get(0).equals("new");
		if (isNew) {
			names.set(0, ident());
		}
		while (peek('.') && (isNew || !peekCall())) {
			p++;
			names.add(ident());
		}
		if (isNew) {
			Class<?> type = load(String.join(".", names));
			Object[] args = args();
			Constructor<?> ctor = (Constructor<?>) choose(type.getDeclaredConstructors(), args, "new " + type.getName());
			return ctor.newInstance(convert(ctor, args));
		}
		// the longest leading name that is a class, then its fields
		for (int i = names.size(); i > 0; i--) {
			Class<?> type = find(String.join(".", names.subList(0, i)));
			if (type != null) {
				Object value = new ClassRef(type);
				for (String name : names.subList(i, names.size())) {
					value = member(value, name);
				}
				return value;
			}
		}
		throw new ClassNotFoundException(String.join(".", names));
	}

	/** A class name in an expression, before its static member is taken. */
	private static final class ClassRef {
		final Class<?> type;

		ClassRef(Class<?> type) {
			this.type = type;
		}
	}

	/** A field of, or (when "(" follows) a method call on, the object or the class. */
	private Object member(Object value, String name) throws Throwable {
		if (value == null || value == VOID) {
			throw new NullPointerException("." + name + " on " + (value == null ? "null" : "void"));
		}
		Object target = value instanceof ClassRef ? null : value;
		Class<?> type = target == null ? ((ClassRef) value).type : value.getClass();
		if (!peek('(')) {
			Field f = field(type, name);
			return f.get(target);
		}
		Object[] args = args();
		List<Method> found = new ArrayList<>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			found.addAll(Arrays.asList(c.getDeclaredMethods()));
		}
		found.addAll(Arrays.asList(type.getMethods()));
		found.removeIf(m -> !m.getName().equals(name) || (target == null && !Modifier.isStatic(m.getModifiers())));
		Method m = reachable((Method) choose(found.toArray(new Executable[0]), args, type.getName() + "." + name), type);
		Object result = m.invoke(target, convert(m, args));
		return m.getReturnType() == void.class ? VOID : result;
	}

	private Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.trySetAccessible();
					return f;
				}
			}
		}
		return type.getField(name);
	}

	/** A public method of a non-public class is called through the public type that declares it. */
	private static Method reachable(Method m, Class<?> type) {
		if (m.trySetAccessible()) {
			return m;
		}
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Class<?> t : c.getInterfaces()) {
				try {
					return reachable(t.getMethod(m.getName(), m.getParameterTypes()), t);
				} catch (NoSuchMethodException ignored) {
				}
			}
			try {
				if (c != type && Modifier.isPublic(c.getModifiers())) {
					return c.getMethod(m.getName(), m.getParameterTypes());
				}
			} catch (NoSuchMethodException ignored) {
			}
		}
		return m;
	}

	private Executable choose(Executable[] candidates, Object[] args, String what) {
		Executable best = null;
		int bestCost = Integer.MAX_VALUE;
		for (Executable e : candidates) {
			Class<?>[] types = e.getParameterTypes();
			if (types.length != args.length) {
				continue;
			}
			int cost = 0;
			for (int i = 0; i < types.length && cost >= 0; i++) {
				int c = cost(types[i], args[i]);
				cost = c < 0 ? -1 : cost + c + (Modifier.isPublic(e.getModifiers()) ? 0 : 1);
			}
			if (cost >= 0 && cost < bestCost) {
				best = e;
				bestCost = cost;
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("no " + what + " for " + args.length + " argument(s) of these types");
		}
		best.trySetAccessible();
		return best;
	}

	private static final List<Class<?>> NUMBERS = Arrays.asList(byte.class, short.class, int.class, long.class, float.class, double.class);

	private static int cost(Class<?> type, Object arg) {
		if (arg == null) {
			return type.isPrimitive() ? -1 : 1;
		}
		Class<?> boxed = type.isPrimitive() ? box(type) : type;
		if (boxed == arg.getClass()) {
			return 0;
		}
		if (arg instanceof Number && (NUMBERS.contains(type) || NUMBERS.contains(unbox(type)))) {
			int from = NUMBERS.indexOf(unbox(arg.getClass()));
			int to = NUMBERS.indexOf(type.isPrimitive() ? type : unbox(type));
			return to > from ? to - from : -1;
		}
		return boxed.isInstance(arg) ? (type == Object.class ? 3 : 1) : -1;
	}

	private static Object[] convert(Executable e, Object[] args) {
		Object[] out = args.clone();
		for (int i = 0; i < out.length; i++) {
			out[i] = convert(e.getParameterTypes()[i], out[i]);
		}
		return out;
	}

	private static Object convert(Class<?> type, Object arg) {
		Class<?> t = type.isPrimitive() ? type : unbox(type);
		if (!(arg instanceof Number) || !NUMBERS.contains(t)) {
			return arg;
		}
		Number n = (Number) arg;
		return t == long.class ? n.longValue() : t == float.class ? n.floatValue() : t == double.class ? n.doubleValue()
				: t == short.class ? n.shortValue() : t == byte.class ? n.byteValue() : (Object) n.intValue();
	}

	private static Class<?> box(Class<?> primitive) {
		return Array.get(Array.newInstance(primitive, 1), 0).getClass();
	}

	private static Class<?> unbox(Class<?> type) {
		for (Class<?> n : NUMBERS) {
			if (box(n) == type) {
				return n;
			}
		}
		return type;
	}

	private Object[] args() throws Throwable {
		expect('(');
		List<Object> list = new ArrayList<>();
		ws();
		if (!peek(')')) {
			list.add(expr());
			while (peek(',')) {
				p++;
				list.add(expr());
			}
		}
		expect(')');
		return list.toArray();
	}

	Class<?> load(String name) throws ClassNotFoundException {
		Class<?> type = find(name);
		if (type == null) {
			throw new ClassNotFoundException(name);
		}
		return type;
	}

	/** The class by its name, a nested class by dots too ("a.B.C" is a.B$C), java.lang by its simple name. */
	private Class<?> find(String name) {
		for (String n = name; ; ) {
			for (String candidate : new String[] {n, "java.lang." + n}) {
				try {
					return Class.forName(candidate, true, loader);
				} catch (ClassNotFoundException | NoClassDefFoundError ignored) {
				}
			}
			int dot = n.lastIndexOf('.');
			if (dot < 0) {
				return null;
			}
			n = n.substring(0, dot) + "$" + n.substring(dot + 1);
		}
	}

	private String ident() {
		ws();
		int start = p;
		while (p < s.length() && Character.isJavaIdentifierPart(s.charAt(p))) {
			p++;
		}
		if (start == p) {
			throw new IllegalArgumentException("name expected at: " + s.substring(p));
		}
		return s.substring(start, p);
	}

	private boolean peekCall() {
		int q = p;
		if (q < s.length() && s.charAt(q) == '.') {
			q++;
		}
		while (q < s.length() && Character.isJavaIdentifierPart(s.charAt(q))) {
			q++;
		}
		while (q < s.length() && s.charAt(q) == ' ') {
			q++;
		}
		return q < s.length() && s.charAt(q) == '(';
	}

	private boolean peek(char c) {
		ws();
		return p < s.length() && s.charAt(p) == c;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw new IllegalArgumentException("'" + c + "' expected at: " + s.substring(Math.min(p, s.length())));
		}
		p++;
	}

	private void ws() {
		while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
			p++;
		}
	}

	private static char escape(char c) {
		return c == 'n' ? '\n' : c == 't' ? '\t' : c;
	}

	/** A value as the console prints it. */
	static String show(Object value) {
		if (value instanceof CharSequence) {
			return "\"" + value + "\"";
		}
		if (value != null && value.getClass().isArray()) {
			List<String> items = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(show(Array.get(value, i)));
			}
			return "[" + String.join(", ", items) + "]";
		}
		return String.valueOf(value);
	}

	static Throwable unwrap(Throwable t) {
		return t instanceof InvocationTargetException && t.getCause() != null ? unwrap(t.getCause()) : t;
	}
}
