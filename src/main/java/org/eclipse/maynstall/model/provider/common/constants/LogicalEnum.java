/*
 * Logical connectives, chosen from an and or or element's tag name.
 */
package org.eclipse.maynstall.model.provider.common.constants;

import org.w3c.dom.Element;

public enum LogicalEnum {
    AND, OR;

    public static LogicalEnum fromDOM(Element e) {
        return valueOf(e.getTagName().toUpperCase());
    }
}
