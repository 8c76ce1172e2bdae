package com.ralnoro.doc.model.emf.adapters1;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reading the XML files of a product.
 */
final class XmlFiles
{
    private XmlFiles()
    {
    }

    /** The root element of the file. */
    static Element read(File file) throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(file).getDocumentElement();
    }

    /** The child elements with that name. */
    static List<Element> children(Element parent, String name)
    {
        List<Element> children = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(((Element) n).getTagName()))
                children.add((Element) n);
        return children;
    }

    /** The attribute's value, or null when it is absent or empty. */
    static String attribute(Element element, String name)
    {
        String value = element.getAttribute(name).trim();
        return value.length() == 0 ? null : value;
    }
}
