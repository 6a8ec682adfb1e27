/*
 * Adds to the property meta a flag telling whether it is composite.
 */
package org.eclipse.maynstall.model.core;

public interface IIdProperty extends IProperty {

    boolean isComposite();
}
