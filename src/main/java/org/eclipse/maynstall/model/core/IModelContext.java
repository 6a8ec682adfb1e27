package org.eclipse.maynstall.model.core;

/**
 * Looks up stored objects by type and key, and gives their meta.
 */
public interface IModelContext {

    IModelMeta getMeta();

    // The object of that type stored under that key, or null
    Object get(Class type, String key);
}
