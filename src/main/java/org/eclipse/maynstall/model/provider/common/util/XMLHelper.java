/*
 * Converts query constraints between DOM elements and Constraint objects, in both directions. On
 * the read side, getConstraintsFromDOM hands each child element to processElement, which recurses
 * into and/or groups. handleRelationalAttrs resolves the dotted key against class metadata and
 * converts the element text to the property's type, and addCriteria then calls the
 * ConstraintFactory method that matches the relational operator. On the write side,
 * constraintToDOM emits one element per operator, storing the value as text, as value children, or
 * through convertIdToDom when the key names an id. Constraints are gathered in hash sets, so ones
 * that are equal by equals are kept once and the result has no fixed order.
 */
package org.eclipse.maynstall.model.provider.common.util;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.maynstall.common.util.MaynstallElements;
import org.eclipse.maynstall.model.core.Constraint;
import org.eclipse.maynstall.model.core.ConstraintFactory;
import org.eclipse.maynstall.model.core.IClassMeta;
import org.eclipse.maynstall.model.core.IIdProperty;
import org.eclipse.maynstall.model.core.IModelContext;
import org.eclipse.maynstall.model.core.IProperty;
import org.eclipse.maynstall.model.provider.common.ObjectMeta;
import org.eclipse.maynstall.model.provider.common.constants.LogicalEnum;
import org.eclipse.maynstall.model.provider.common.constants.RelationalEnum;
import org.w3c.dom.Element;

public class XMLHelper {

    /**
     * Adds an attr child carrying the key; a null value leaves the child without text, and a
     * conversion failure from DataTypeHandler is rethrown unchecked.
     */
    public static Element buildAttr(Element elem, String k, Object v) {

        Element attr = MaynstallElements.createElement(elem, "attr");
        attr.setAttribute("key", k);

        if (v != null) {
            try {
                MaynstallElements.encodeText(attr, DataTypeHandler.handle(v));
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return attr;
    }

    /**
     * Each direct child element of elem is read as one top-level constraint, and the array lists
     * them in no particular order.
     */
    public static Constraint[] getConstraintsFromDOM(IModelContext ctx, Element elem, IClassMeta meta, ConstraintFactory fact) throws Exception {
        Set<Constraint> ct = new HashSet<Constraint>();

        MaynstallElements elems = new MaynstallElements(elem.getChildNodes());
        for (Element e : elems) {
            processElement(e, meta, ct, fact, ctx);
        }
        return ct.toArray(new Constraint[ct.size()]);
    }

    private static void processElement(Element e, IClassMeta meta, Set<Constraint> ct, ConstraintFactory fact, IModelContext ctx) throws Exception {
        // Collects the constraints nested under an and/or element; it is used only in that branch.
        Set<Constraint> logChildren = new HashSet<Constraint>();
        if (e.getTagName().equals("and") || e.getTagName().equals("or")) {
            MaynstallElements children = new MaynstallElements(e.getChildNodes());
            for (Element child : children) {
                processElement(child, meta, logChildren, fact, ctx);
            }
            // Each group adds one combined constraint to the parent set, so nested and/or elements
            // become nested factory calls.
            switch (LogicalEnum.fromDOM(e)) {
                case AND:
                    ct.add(fact.and(logChildren.toArray(new Constraint[logChildren.size()])));
                    return;
                case OR:
                    ct.add(fact.or(logChildren.toArray(new Constraint[logChildren.size()])));
                    return;
            }
        }
        else {
            // Any tag other than and/or is read as a single relational constraint.
            handleRelationalAttrs(e, meta, ct, fact, ctx);
        }
    }

    private static void handleRelationalAttrs(Element e, IClassMeta cls, Set<Constraint> ct,
                                              ConstraintFactory fact, IModelContext ctx) throws Exception {
        String key = e.getAttribute("key");
        IProperty attr = null;
        IClassMeta tempMeta = cls;
        // For example, key "owner.name" looks up "owner" on cls; because it is an id or reference
        // and not the last segment, the class meta switches to owner's type and "name" is looked
        // up there, so attr ends as the last segment's property.
        String[] keys = key.split("\\.");
        // Follow a dotted key through id and reference properties
        for(int i = 0; i < keys.length; i++){
            attr = tempMeta.getPropertyMeta(keys[i]);
            if (attr == null) {
                break;
            }
            if((attr.isId() || attr.isReference()) && (i < keys.length - 1)){
                if(attr.isId() && ((IIdProperty)attr).isComposite()){
                    // A composite id has its metadata built from a fresh instance of the id type,
                    // which needs a no-argument constructor.
                    tempMeta = new ObjectMeta(attr.getType().newInstance());
                }else{
                    tempMeta = ctx.getMeta().getClassMeta(attr.getType());
                }
            }
        }
        // A segment that is not found stops the loop, with tempMeta the class it was looked up in.
        if (attr == null) {
            throw new IllegalArgumentException("The attribute was not found for class "+tempMeta.getType().getName()+" and field "+key);
        }
        Object value = null;
        // The value is converted to the type of the last segment's property.
        Class valueType = attr.getType();

        if (attr.isReference()) {
            // For a reference, the element text is the identifier that ctx.get uses to fetch the
            // referenced object.
            value = ctx.get(valueType, MaynstallElements.extractText(e));
        }
        else if (attr.isId() && !((IIdProperty) attr).isComposite()) {
            // A simple id is written in the constraint's id attribute, or as text under a dotted key.
            value = DataTypeHandler.handle(e.hasAttribute("id") ? e.getAttribute("id") : MaynstallElements.extractText(e), valueType);
        }
        else if (attr.isId()) {
            // The constraint element must contain an id child with attr children, as written by
            // convertIdToDom.
            ObjectMeta valueMeta = new ObjectMeta(valueType.newInstance());
            Element id = MaynstallElements.findFirstChild(e, "id");
            // For a composite id, each id attr becomes its own constraint on "key.attrKey". For example,
            // key "owner" with attrs "a" and "b" yields constraints on "owner.a" and "owner.b". No
            // constraint is added on the id itself.
            for (Element idAttr : MaynstallElements.findChildren(id, "attr")) {
                String attrKey = idAttr.getAttribute("key");
                // Each attr's text is converted to the type of the property with that key on the
                // id class.
                Object attrValue = DataTypeHandler.handle(MaynstallElements.extractText(idAttr), valueMeta.getPropertyMeta(attrKey).getType());
                // Passes the composite id property as attr; addCriteria reads its type only for IN
                // and NOT_IN.
                addCriteria(e, ct, fact, key+"."+attrKey, attr, attrValue);
            }
            return;
        }
        else {
            value = DataTypeHandler.handle(MaynstallElements.extractText(e), valueType);
        }

        addCriteria(e, ct, fact, key, attr, value);
    }

    private static void addCriteria(Element e, Set<Constraint> ct, ConstraintFactory fact, String key, IProperty attr, Object value) throws Exception {
        // A null value drops a single-valued constraint silently. IN and NOT_IN take their values
        // from the value children rather than from value.
        if (value == null && !RelationalEnum.fromDOM(e).multi()) {
            return;
        }

        // The operator is read from the element's attributes again, here to pick the factory
        // method.
        switch (RelationalEnum.fromDOM(e)) {
            case EQUAL:
                ct.add(fact.eq(key, value));
                break;
            case NOT_EQUAL:
                ct.add(fact.neq(key, value));
                break;
            case LIKE:
                ct.add(fact.like(key, value));
                break;
            case NOT_LIKE:
                ct.add(fact.nlike(key, value));
                break;
            case IN:
                // The single value is ignored; the operands come from the value children,
                // converted to the property's type.
                ct.add(fact.in(key, getValues(e, attr.getType()).toArray()));
                break;
            case NOT_IN:
                ct.add(fact.nin(key, getValues(e, attr.getType()).toArray()));
                break;
            case GRTR_THAN:
                ct.add(fact.gt(key, value));
                break;
            case LESS_THAN:
                ct.add(fact.lt(key, value));
                break;
            case GRTR_THAN_OR_EQ:
                ct.add(fact.gteq(key, value));
                break;
            case LESS_THAN_OR_EQ:
                ct.add(fact.lteq(key, value));
                break;

        }
    }

    /**
     * Returns an empty set when there are no value children, and duplicate values collapse into
     * one.
     */
    private static Set<Object> getValues(Element e, Class type) throws Exception {
        Set<Object> values = new HashSet<Object>();

        for (Element value : MaynstallElements.findChildren(e, "value")) {
            values.add(DataTypeHandler.handle(MaynstallElements.extractText(value), type));
        }

        return values;

    }

    /**
     * Writes the form that getConstraintsFromDOM reads: the tag comes from op.operation(), and the
     * type and multi attributes let the operator be recovered.
     */
    public static void constraintToDOM(Element elem, RelationalEnum op, String key, Object value, IClassMeta cls) {

        Element constraint = MaynstallElements.createElement(elem, op.operation());
        constraint.setAttribute("key", key);
        constraint.setAttribute("type", op.type());
        constraint.setAttribute("multi", String.valueOf(op.multi()));
        switch(op) {
            case EQUAL:
            case NOT_EQUAL:
            case LIKE:
            case NOT_LIKE:
            case GRTR_THAN:
            case LESS_THAN:
            case GRTR_THAN_OR_EQ:
            case LESS_THAN_OR_EQ:
                try {
                    // Only an undotted key that names an id goes through convertIdToDom, which
                    // matches the read side: a simple id goes in the id attribute and a composite
                    // id in an id child, while a dotted key is stored as text.
                    if(!key.contains(".") && cls.getPropertyMeta(key).isId()){
                        convertIdToDom(constraint,value);
                    }else{
                        MaynstallElements.encodeText(constraint, DataTypeHandler.handle(value));
                    }
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            case IN:
            case NOT_IN:
                // Value must be an array, since Array.getLength rejects anything else; each
                // element becomes its own value child.
                for (int i = 0; i < Array.getLength(value); i++) {
                    Element valueElem = MaynstallElements.createElement(constraint, "value");
                    try {
                        MaynstallElements.encodeText(valueElem, DataTypeHandler.handle(Array.get(value, i)));
                    }
                    catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
                break;
        }
    }

    public static void convertIdToDom(Element constraint,Object value) throws Exception{
        // A non-simple id is broken into its properties by MetaHelper.toMap and written as attr
        // children under an id element whose type attribute holds the class name; a simple id is
        // stored through toString in the id attribute.
        if(!MetaHelper.isSimpleType(value.getClass())){
            Map<String,Object> attrs = MetaHelper.toMap(value);
            Element id = MaynstallElements.createElement(constraint,"id");
            id.setAttribute("type",value.getClass().getName());
            for(String k : attrs.keySet()){
                XMLHelper.buildAttr(id,k,attrs.get(k));
            }
        }else{
            constraint.setAttribute("id",value.toString());
        }
    }
}
