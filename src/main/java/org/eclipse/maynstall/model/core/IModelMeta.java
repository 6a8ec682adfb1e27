/*
 * Looks up the class meta for a given Java type.
 */
package org.eclipse.maynstall.model.core;

public interface IModelMeta {

    IClassMeta getClassMeta(Class type);
}
