/*
 * Keeps process-wide reflection caches of annotated methods and invokes them on a target object.
 * registerClass scans a class for Subscribe methods, and registerProducers scans an object's class
 * for Produce methods. post looks up the tag-specific Produce method plus the class's default-tag
 * producers and calls each with the message. Each scan stores the bare class name as a marker so a
 * class is scanned only once.
 */
package com.oblaria;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Dispatcher {
	private static final String TAG = "com.a.a.b";

	private static final HashMap<String, Method> subscribeMethods = new HashMap<String, Method>();

	private static final HashMap<String, Method> produceMethods = new HashMap<String, Method>();

	private static final HashMap<String, List<Method>> defaultProducers = new HashMap<String, List<Method>>();

	/**
	 * For class com.x.Foo and tag sync this yields com.x.Foo_sync; the bare class name without a
	 * suffix is kept apart as the scanned marker.
	 */
	private static String canonicalKey(String tag, Class classType) {
		return new StringBuilder().append(classType.getName()).append("_").append(tag).toString();
	}

	public static void register(final Object object) {
		registerClass(object.getClass());
	}

	public static void registerClass(Class classType) {
		// A class that has already been scanned is marked by its bare class name, so repeat
		// registration returns here without taking the lock.
		if (subscribeMethods.containsKey(classType.getName())) return;

		final Method[] methods = classType.getMethods();

		synchronized (subscribeMethods) {
			for (Method m : methods) {
				final BusMessage.Subscribe subscribe = m.getAnnotation(BusMessage.Subscribe.class);
				if (subscribe != null) {
					subscribeMethods.put(canonicalKey(subscribe.tag(), classType), m);
				}
			}
			subscribeMethods.put(classType.getName(), null);
		}
	}

	public static void registerProducers(Object object) {
		if (produceMethods.containsKey(object.getClass().getName())) return;

		final Method[] methods = object.getClass().getMethods();

		synchronized (produceMethods) {
			for (Method m : methods) {
				final BusMessage.Produce produces = m.getAnnotation(BusMessage.Produce.class);
				if (produces != null) {
					// Producers whose tag equals the default go into a per-class list and receive
					// every posted message, whatever its tag.
					if (produces.tag() == "default") {
						List<Method> methodList = defaultProducers.get(object.getClass().getName());
						if (methodList == null) {
							methodList = new ArrayList<Method>();
							defaultProducers.put(object.getClass().getName(), methodList);
						}
						methodList.add(m);
					} else {
						produceMethods.put(canonicalKey(produces.tag(), object.getClass()), m);
					}
				}
			}
			produceMethods.put(object.getClass().getName(), null);
		}
	}

	public static boolean post(final BusMessage message, final Object to) {
		final String key = canonicalKey(message.tag, to.getClass());
		final Method method = produceMethods.get(key);
		// invoke returns false when no method is found, so a missing tag-specific producer does
		// not stop the default producers below from running.
		boolean result = invoke(method, to, message);

		final List<Method> methodList = defaultProducers.get(to.getClass().getName());
		if (methodList != null) {
			for (Method m : methodList) {
				result |= invoke(m, to, message);
			}
		}
		return result;
	}

	/**
	 * Methods with no parameters are called without the message, and methods taking one BusMessage
	 * receive it. Any other signature, and any failure of the call itself, ends in a
	 * RuntimeException.
	 */
	private static boolean invoke(final Method method, final Object to, final BusMessage message) {
		if (method == null) return false;
		try {
			final Class<?>[] params = method.getParameterTypes();
			if (params.length == 0) {
				method.invoke(to);
				return true;
			} else if (params.length == 1 && BusMessage.class.equals(params[0])) {
				method.invoke(to, message);
				return true;
			} else {
				throw new RuntimeException(
						new StringBuilder().append("invalid params in object=").append(to.getClass().getName()).append(" method=")
								.append(method.getName()).toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
