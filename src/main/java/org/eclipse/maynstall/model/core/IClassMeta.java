package org.eclipse.maynstall.model.core;

/**
 * Looks up the properties of one class by name.
 */
public interface IClassMeta {

    Class getType();

    // null when the class has no property of that name
    IProperty getPropertyMeta(String name);
}
