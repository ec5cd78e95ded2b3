package com.mp3.freedownload.musicdownloader.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helpers: reading a (private) field, calling a method by name.
 */
public class InvokeUtil {

    /**
     * The value of the field declared by the given class (or the target's class when null).
     */
    public static Object getFieldValue(Object target, Class<?> declaring, String field) throws Exception {
        Class<?> clazz = declaring != null ? declaring : target.getClass();
        Field f = clazz.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    /**
     * Calls the method of that name taking as many parameters as args holds, looked up from the
     * target's class up through its superclasses. An exception the method throws is rethrown.
     */
    public static Object invokeMethod(Object target, String name, Object[] args) throws Exception {
        int count = args == null ? 0 : args.length;
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == count) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target, args == null ? new Object[0] : args);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        throw cause instanceof Exception ? (Exception) cause : e;
                    }
                }
            }
        }
        throw new NoSuchMethodException(target.getClass().getName() + "." + name);
    }
}
