/*
 * Small DOM helpers: a wrapper copies the Element nodes of a NodeList into a list so they can be
 * walked with for-each, and static methods append elements and text or read an element's direct
 * text and its element children by tag. findChildren walks children through the wrapper, and
 * findFirstChild takes the first of findChildren.
 */
package org.eclipse.maynstall.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class MaynstallElements implements Iterable<Element> {

    /**
     * Filled once by the constructor, so later changes to the DOM do not show here.
     */
    private List<Element> elements = new ArrayList<Element>();

    public MaynstallElements(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            // Text, comment and other non-element nodes are skipped.
            if (nodes.item(i) instanceof Element) {
                elements.add((Element) nodes.item(i));
            }
        }
    }

    public Iterator<Element> iterator() {
        return elements.iterator();
    }

    public static Element createElement(Element parent, String name) {
        // appendChild returns the node it added, which is the new element made in the parent's own
        // document.
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(name));
    }

    public static void encodeText(Element elem, String text) {
        // Null appends nothing, while an empty string still appends an empty text node.
        if (text != null) {
            elem.appendChild(elem.getOwnerDocument().createTextNode(text));
        }
    }

    // The element's own text and CDATA children, without the text of child elements
    public static String extractText(Element elem) {
        // For <a>x<b>y</b>z</a> this gives xz.
        StringBuilder text = new StringBuilder();
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Text) {
                text.append(n.getNodeValue());
            }
        }
        return text.toString();
    }

    public static List<Element> findChildren(Element elem, String tag) {
        List<Element> children = new ArrayList<Element>();
        for (Element child : new MaynstallElements(elem.getChildNodes())) {
            if (child.getTagName().equals(tag)) {
                children.add(child);
            }
        }
        return children;
    }

    public static Element findFirstChild(Element elem, String tag) {
        List<Element> children = findChildren(elem, tag);
        // Null when no child has the tag; otherwise the first in document order.
        return children.isEmpty() ? null : children.get(0);
    }
}
