/*
 * Relational operators, each tied to the tag name it is written and read under. fromDOM maps a tag
 * back to its operator by checking each constant in turn.
 */
package org.eclipse.maynstall.model.provider.common.constants;

import org.w3c.dom.Element;

public enum RelationalEnum {
    EQUAL("eq"), NOT_EQUAL("neq"), LIKE("like"), NOT_LIKE("nlike"), IN("in"), NOT_IN("nin"),
    GRTR_THAN("gt"), LESS_THAN("lt"), GRTR_THAN_OR_EQ("gteq"), LESS_THAN_OR_EQ("lteq");

    private String operation;

    RelationalEnum(String operation) {
        this.operation = operation;
    }

    // The element's tag name, as the ConstraintFactory method is named
    public String operation() {
        return operation;
    }

    /**
     * The constant's own name, such as NOT_IN, which the test finds written as the type attribute.
     */
    public String type() {
        return name();
    }

    public boolean multi() {
        // Only IN and NOT_IN take a list of values; all others take one.
        return this == IN || this == NOT_IN;
    }

    public static RelationalEnum fromDOM(Element e) {
        for (RelationalEnum op : values()) {
            if (op.operation.equals(e.getTagName())) {
                return op;
            }
        }
        // A tag matching no operation, such as between, fails rather than giving null.
        throw new IllegalArgumentException("Unknown operation " + e.getTagName());
    }
}
