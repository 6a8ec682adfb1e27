/*
 * Checks XMLHelper in both directions: writing tests append constraints to a where root and
 * compare the serialized XML, and reading tests parse XML or reuse written elements, read
 * constraints through the example's Context and proxy factory, and compare their printed text.
 * Read results are sorted before comparing, since the order constraints come back in is not fixed.
 * Errors from unknown tags and unknown key segments are checked by their messages.
 */
package org.eclipse.maynstall.model.provider.common.util;

import static org.eclipse.maynstall.model.provider.common.util.XMLHelperExample.toXml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.maynstall.common.util.MaynstallElements;
import org.eclipse.maynstall.model.core.IClassMeta;
import org.eclipse.maynstall.model.provider.common.constants.RelationalEnum;
import org.eclipse.maynstall.model.provider.common.util.XMLHelperExample.*;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XMLHelperTest {

    private IClassMeta person = new EntityMeta(Person.class);
    private Element where;

    /**
     * JUnit makes a new instance for each test by default, so each test starts from an empty where
     * root.
     */
    XMLHelperTest() throws Exception {
        where = XMLHelperExample.newRoot("where");
    }

    private String read(Element elem, IClassMeta meta) throws Exception {
        // The context holds only a Town named Wellington, and the results are sorted as strings
        // and joined with semicolons.
        return Stream.of(XMLHelper.getConstraintsFromDOM(new Context(new Town("Wellington")), elem, meta, XMLHelperExample.factory()))
            .map(String::valueOf).sorted().collect(Collectors.joining("; "));
    }

    private Element parse(String xml) throws Exception {
        // Returns the parsed root element.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    @Test
    void buildAttrWritesKeyAndText() throws Exception {
        // Date(5) is 5 ms, so its text is 5, and null leaves an attr with only its key.
        XMLHelper.buildAttr(where, "born", new Date(5));
        XMLHelper.buildAttr(where, "none", null);
        assertEquals("<where><attr key=\"born\">5</attr><attr key=\"none\"/></where>", toXml(where));
    }

    @Test
    void constraintToDOMWritesTextOrValues() throws Exception {
        // A single value becomes text; the int[] for NOT_IN becomes one value child per element,
        // and multi and type come from the operator.
        XMLHelper.constraintToDOM(where, RelationalEnum.LIKE, "id.country", "N%", person);
        XMLHelper.constraintToDOM(where, RelationalEnum.NOT_IN, "age", new int[] {3, 4}, person);
        assertEquals("<where><like key=\"id.country\" multi=\"false\" type=\"LIKE\">N%</like>"
            + "<nin key=\"age\" multi=\"true\" type=\"NOT_IN\"><value>3</value><value>4</value></nin></where>", toXml(where));
    }

    @Test
    void convertIdToDomWritesSimpleIdAsAttributeAndCompositeAsChild() throws Exception {
        XMLHelper.constraintToDOM(where, RelationalEnum.EQUAL, "id", new PersonId("NZ", 7), person);
        // A plain Long id goes into an id attribute, while the PersonId above becomes an id child
        // typed by class name.
        XMLHelper.convertIdToDom(MaynstallElements.createElement(where, "eq"), 7L);
        assertEquals("<where><eq key=\"id\" multi=\"false\" type=\"EQUAL\"><id type=\"" + PersonId.class.getName() + "\">"
            + "<attr key=\"country\">NZ</attr><attr key=\"number\">7</attr></id></eq><eq id=\"7\"/></where>", toXml(where));
    }

    @Test
    void getConstraintsFromDOMReadsNestedReferencedAndCompositeIds() throws Exception {
        // Covers an or holding an and, dotted keys through the home reference and the composite
        // id, a whole composite id, and like text made of text plus CDATA.
        Element query = parse("<where><or><gteq key='age'>30</gteq><and><eq key='home'>Wellington</eq><neq key='home.name'>Porirua</neq></and></or>"
            + "<gt key='home.id'>5</gt><lt key='id.number'>9</lt><eq key='id'><id><attr key='country'>NZ</attr><attr key='number'>7</attr></id></eq>"
            + "<like key='name'>A<![CDATA[<b>]]><value>x</value></like></where>");
        // The whole id splits into one eq per attr, like keeps A and <b> but leaves out the value
        // child's x, and sorting puts the or last.
        assertEquals("eq(id.country: NZ); eq(id.number: 7); gt(home.id: 5); like(name: A<b>); lt(id.number: 9); "
            + "or(and(eq(home: Wellington), neq(home.name: Porirua)), gteq(age: 30))", read(query, person));
        // between matches no operator tag.
        Exception e = assertThrows(IllegalArgumentException.class, () -> read(parse("<w><between key='age'>3</between></w>"), person));
        assertEquals("Unknown operation between", e.getMessage());
    }

    @Test
    void unknownKeySegmentNamesTheClassItWasLookedUpIn() throws Exception {
        // Misspelled first segment: the message names Person.
        Exception e = assertThrows(IllegalArgumentException.class, () -> read(parse("<w><eq key='nmae'>Ann</eq></w>"), person));
        assertEquals("The attribute was not found for class " + Person.class.getName() + " and field nmae", e.getMessage());
        // home resolves to Town, so the failing town segment is reported against Town, with the
        // full key in the message.
        e = assertThrows(IllegalArgumentException.class, () -> read(parse("<w><eq key='home.town'>x</eq></w>"), person));
        assertEquals("The attribute was not found for class " + Town.class.getName() + " and field home.town", e.getMessage());
    }

    @Test
    void multiValuedAndSimpleIdConstraintsAreReadBackAsWritten() throws Exception {
        IClassMeta town = new EntityMeta(Town.class);
        // Bob and Ann come back sorted as Ann, Bob.
        XMLHelper.constraintToDOM(where, RelationalEnum.IN, "name", new String[] {"Bob", "Ann"}, town);
        XMLHelper.constraintToDOM(where, RelationalEnum.NOT_IN, "id", new long[] {3, 4}, town);
        // Town's id is a Long, a simple type, so it is read back as a single value.
        XMLHelper.constraintToDOM(where, RelationalEnum.LESS_THAN, "id", 3L, town);
        // An eq with a key but no text; the expected string shows no constraint for it.
        MaynstallElements.createElement(where, "eq").setAttribute("key", "name");
        assertEquals("in(name: Ann, Bob); lt(id: 3); nin(id: 3, 4)", read(where, town));
    }

    @Test
    void textIsReadAsTheTypeAsked() throws Exception {
        // Character takes the first char, an enum takes its constant name, and a Date takes
        // milliseconds.
        assertEquals('x', DataTypeHandler.handle("x", Character.class));
        assertEquals(RelationalEnum.IN, DataTypeHandler.handle("IN", RelationalEnum.class));
        assertEquals(new Date(5), DataTypeHandler.handle("5", Date.class));
    }
}
