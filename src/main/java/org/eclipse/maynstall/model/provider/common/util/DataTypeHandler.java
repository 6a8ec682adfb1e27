package org.eclipse.maynstall.model.provider.common.util;

import java.lang.invoke.MethodType;
import java.util.Date;

public class DataTypeHandler {

    // A Date is written as its milliseconds
    public static String handle(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return value.toString();
    }

    public static Object handle(String text, Class type) throws Exception {
        // Blank text reads as null, just as null does, so an empty element gives no value.
        if (text == null || text.isBlank()) {
            return null;
        }
        // A primitive type is read as its box
        type = MethodType.methodType(type).wrap().returnType();
        if (type == Character.class) {
            // Only the first character is kept, so "xy" reads as 'x'.
            return text.charAt(0);
        }
        if (type.isEnum()) {
            // The text must match the constant's name exactly.
            return Enum.valueOf(type, text);
        }
        if (Date.class.isAssignableFrom(type)) {
            // A Date type needs a constructor taking milliseconds, so "5" gives new Date(5).
            return type.getConstructor(long.class).newInstance(Long.parseLong(text));
        }
        // String, the boxes and the other numbers take their text in a constructor
        return type.getConstructor(String.class).newInstance(text);
    }
}
