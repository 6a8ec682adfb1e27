/*
 * Marker type for conditions; it declares no methods of its own.
 */
package org.eclipse.maynstall.model.core;

public interface Constraint {
}
