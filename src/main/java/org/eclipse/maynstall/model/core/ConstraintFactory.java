/*
 * Builds constraints: and and or combine other constraints, and each other method ties a property
 * key to one value, or to an array of values for in and nin.
 */
package org.eclipse.maynstall.model.core;

public interface ConstraintFactory {

    Constraint and(Constraint... constraints);

    Constraint or(Constraint... constraints);

    Constraint eq(String key, Object value);

    Constraint neq(String key, Object value);

    Constraint like(String key, Object value);

    Constraint nlike(String key, Object value);

    Constraint gt(String key, Object value);

    Constraint lt(String key, Object value);

    Constraint gteq(String key, Object value);

    Constraint lteq(String key, Object value);

    Constraint in(String key, Object[] values);

    Constraint nin(String key, Object[] values);
}
