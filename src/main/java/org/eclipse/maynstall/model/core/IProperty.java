/*
 * Meta of one property: id flag, reference flag and its type.
 */
package org.eclipse.maynstall.model.core;

public interface IProperty {

    boolean isId();

    boolean isReference();

    Class getType();
}
