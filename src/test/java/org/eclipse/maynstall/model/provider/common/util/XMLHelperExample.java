/*
 * Runs XMLHelper end to end: main writes a query root with a limit attr and a where element
 * holding a reference, a multi-valued and a composite id constraint, prints the XML, then reads
 * the constraints back and prints each. The reading side gets a Context holding the Town under its
 * name, an EntityMeta for Person, and a proxy factory whose constraints print as text. The test
 * class reuses these pieces, so what Printed and the factory produce fixes the strings the tests
 * compare.
 */
package org.eclipse.maynstall.model.provider.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.maynstall.common.util.MaynstallElements;
import org.eclipse.maynstall.model.core.*;
import org.eclipse.maynstall.model.provider.common.constants.RelationalEnum;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

// Plays the caller of XMLHelper: its own constraints, factory, entity meta and model context
public class XMLHelperExample {

    /**
     * Referenced entity, found in the Context by its name.
     */
    public static class Town {
        Long id;
        String name;

        public Town(String name) {
            this.name = name;
        }

        // The key that the context holds it under
        public String toString() {
            return name;
        }
    }

    /**
     * Not a simple type, so EntityMeta marks a Person id field composite.
     */
    public static class PersonId {
        String country;
        long number;

        public PersonId() {
        }

        public PersonId(String country, long number) {
            this.country = country;
            this.number = number;
        }
    }

    /**
     * home is a reference, id is composite, name and age are simple.
     */
    public static class Person {
        PersonId id;
        String name;
        int age;
        Town home;
    }

    // An entity's field "id" is its id, and a Town field is a reference
    public static class EntityMeta implements IClassMeta {
        private Class type;

        public EntityMeta(Class type) {
            this.type = type;
        }

        public Class getType() {
            return type;
        }

        /**
         * Builds a new property on each call, and every property is an IIdProperty, even for
         * fields that are not ids.
         */
        public IProperty getPropertyMeta(String name) {
            try {
                final Field field = type.getDeclaredField(name);
                return new IIdProperty() {
                    public boolean isId() {
                        // name is the name looked up, so only a field called id is an id.
                        return name.equals("id");
                    }

                    public boolean isReference() {
                        return field.getType() == Town.class;
                    }

                    public boolean isComposite() {
                        // True for any non-simple field, such as PersonId or Town.
                        return !MetaHelper.isSimpleType(field.getType());
                    }

                    public Class getType() {
                        return field.getType();
                    }
                };
            }
            catch (NoSuchFieldException e) {
                // The test expects an unknown name to end in an IllegalArgumentException naming
                // the class it was looked up in.
                return null;
            }
        }
    }

    /**
     * Serves as both model context and model meta; getClassMeta makes an EntityMeta for any type
     * asked.
     */
    public static class Context implements IModelContext, IModelMeta {
        private Map<String, Object> objects = new HashMap<String, Object>();

        public Context(Object... refs) {
            for (Object o : refs) {
                // Keys are toString values, so a Town is stored under its name, and a later object
                // with the same text replaces an earlier one.
                objects.put(o.toString(), o);
            }
        }

        public IModelMeta getMeta() {
            return this;
        }

        public IClassMeta getClassMeta(Class type) {
            return new EntityMeta(type);
        }

        public Object get(Class type, String key) {
            Object o = objects.get(key);
            // A missing key gives null, as does an object of another type; isInstance is false on
            // null.
            return type.isInstance(o) ? o : null;
        }
    }

    // Prints as op(key: values) or op(children), sorted, as the order read back is not defined
    public static class Printed implements Constraint {
        private String text;

        Printed(String op, String key, Object[] values) {
            // Example: eq with key home and values {Wellington} gives eq(home: Wellington); and
            // with no key over two children gives and(x, y), the children's texts sorted.
            text = op + "(" + (key == null ? "" : key + ": ")
                + Stream.of(values).map(String::valueOf).sorted().collect(Collectors.joining(", ")) + ")";
        }

        public String toString() {
            return text;
        }
    }

    // Each factory method makes a constraint named as the method
    public static ConstraintFactory factory() {
        // Dispatches on argument count: and and or pass only their varargs array, which becomes
        // the children, while every other method passes a key and either an array, for in and nin,
        // or one value wrapped in an array.
        return (ConstraintFactory) Proxy.newProxyInstance(ConstraintFactory.class.getClassLoader(), new Class[] {ConstraintFactory.class},
            (proxy, method, args) -> args.length == 1 ? new Printed(method.getName(), null, (Object[]) args[0])
                : new Printed(method.getName(), (String) args[0], args[1] instanceof Object[] ? (Object[]) args[1] : new Object[] {args[1]}));
    }

    public static Element newRoot(String name) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        // appendChild returns the new element, which becomes the document's root.
        return (Element) doc.appendChild(doc.createElement(name));
    }

    public static String toXml(Element elem) {
        LSSerializer out = ((DOMImplementationLS) elem.getOwnerDocument().getImplementation()).createLSSerializer();
        // Without the declaration the output starts at the element itself, as the test's expected
        // strings do.
        out.getDomConfig().setParameter("xml-declaration", false);
        return out.writeToString(elem);
    }

    public static void main(String[] args) throws Exception {
        Town wellington = new Town("Wellington");
        IClassMeta person = new EntityMeta(Person.class);

        Element query = newRoot("query");
        XMLHelper.buildAttr(query, "limit", 10);
        Element where = MaynstallElements.createElement(query, "where");
        XMLHelper.constraintToDOM(where, RelationalEnum.EQUAL, "home", wellington, person);
        // The test expects an array value for IN to be written as one value child per element.
        XMLHelper.constraintToDOM(where, RelationalEnum.IN, "name", new String[] {"Ann", "Bob"}, person);
        // The test expects a composite id to be written as an id child with one attr per field.
        XMLHelper.constraintToDOM(where, RelationalEnum.EQUAL, "id", new PersonId("NZ", 7), person);
        System.out.println(toXml(query));

        // Context holds the Town under Wellington, so a lookup of Town by that key finds it.
        for (Constraint c : XMLHelper.getConstraintsFromDOM(new Context(wellington), where, person, factory())) {
            System.out.println(c);
        }
    }
}
