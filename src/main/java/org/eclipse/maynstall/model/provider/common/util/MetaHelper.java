/*
 * Reflection helpers: one decides whether a type holds a single plain value, the other copies an
 * object's instance fields into a map.
 */
package org.eclipse.maynstall.model.provider.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class MetaHelper {

    public static boolean isSimpleType(Class type) {
        // The boxes other than Boolean and Character are caught by the Number check, and any Date
        // subclass counts as simple.
        return type.isPrimitive() || type == String.class || type == Boolean.class || type == Character.class || type.isEnum()
            || Number.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type);
    }

    public static Map<String, Object> toMap(Object o) throws Exception {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Only fields declared on the object's own class are read, kept in the order
        // getDeclaredFields returns them.
        for (Field f : o.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                // Lets private fields be read.
                f.setAccessible(true);
                map.put(f.getName(), f.get(o));
            }
        }
        return map;
    }
}
