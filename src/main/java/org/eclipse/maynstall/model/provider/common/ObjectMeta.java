/*
 * Answers property lookups for one object instance by reflection: a field found by name becomes a
 * property that is never an id or a reference, typed as the field. The type is read from the
 * object each time, so it always matches the instance given.
 */
package org.eclipse.maynstall.model.provider.common;

import java.lang.reflect.Field;

import org.eclipse.maynstall.model.core.IClassMeta;
import org.eclipse.maynstall.model.core.IProperty;

// The meta of a plain object, read from its declared fields
public class ObjectMeta implements IClassMeta {

    private Object object;

    public ObjectMeta(Object object) {
        this.object = object;
    }

    public Class getType() {
        return object.getClass();
    }

    public IProperty getPropertyMeta(String name) {
        final Field field;
        try {
            // getDeclaredField sees only fields declared on the object's own class, private ones
            // included, so an inherited field gives null.
            field = object.getClass().getDeclaredField(name);
        }
        catch (NoSuchFieldException e) {
            return null;
        }
        return new IProperty() {
            public boolean isId() {
                return false;
            }

            public boolean isReference() {
                return false;
            }

            public Class getType() {
                return field.getType();
            }
        };
    }
}
