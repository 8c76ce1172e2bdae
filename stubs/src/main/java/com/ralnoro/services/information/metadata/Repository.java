/*
 * Stand-in for the platform services' metadata server: a repository read from a plain XML file.
 *
 * The root element (any name, optional Name attribute) holds objects. An object is an element named by
 * its type whose XML attributes are its metadata attributes; Id names it for references. Each child
 * element of an object is an association named by the child's element name, holding objects: either
 * defined in place, or a reference <Type Ref="id"/> to an object defined elsewhere. An association
 * element may name an Inverse association, which each target then gets back to the owner.
 *
 *   <Repository Name="Test">
 *     <SoftwareComponent Id="sc" Name="App">
 *       <PropertySets Inverse="OwningObject">
 *         <PropertySet Name="Environment.Properties">
 *           <SetProperties Inverse="AssociatedPropertySet">
 *             <Property Name="port" PropertyName="port" DefaultValue="8080"/>
 *           </SetProperties>
 *         </PropertySet>
 *       </PropertySets>
 *     </SoftwareComponent>
 *     <DeployedComponent Name="Theme"><DescriptiveComponent><SoftwareComponent Ref="sc"/></DescriptiveComponent></DeployedComponent>
 *   </Repository>
 */
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Repository
{
    private final String name;
    private final String location;
    /** The file written back on update; null for a repository read from the class path. */
    private final File file;
    private final Document document;
    private final List objects = new ArrayList();

    /** Reads the repository from a file, or else from a class path resource of that name (read only). */
    public static Repository load(String location) throws ServiceException
    {
        File file = new File(location);
        try
        {
            InputStream in;
            if (file.isFile())
            {
                in = new FileInputStream(file);
            }
            else
            {
                file = null;
                in = Repository.class.getClassLoader().getResourceAsStream(location.startsWith("/") ? location.substring(1) : location);
                if (in == null)
                {
                    throw new ServiceException("No metadata repository file " + location + ".");
                }
            }
            Document document;
            try
            {
                document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
            finally
            {
                in.close();
            }
            return new Repository(location, file, document);
        }
        catch (ServiceException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ServiceException("Unable to read the metadata repository " + location + ": " + e.getMessage(), e);
        }
    }

    private Repository(String location, File file, Document document) throws ServiceException
    {
        this.location = location;
        this.file = file;
        this.document = document;
        Element root = document.getDocumentElement();
        this.name = root.hasAttribute("Name") ? root.getAttribute("Name") : location;
        Map ids = new HashMap();
        List references = new ArrayList();
        for (Iterator it = children(root).iterator(); it.hasNext();)
        {
            read((Element) it.next(), ids, references);
        }
        for (Iterator it = references.iterator(); it.hasNext();)
        {
            Object[] reference = (Object[]) it.next();
            Element target = (Element) reference[3];
            MetadataObject object = (MetadataObject) ids.get(target.getAttribute("Ref"));
            if (object == null || !object.getType().equals(target.getTagName()))
            {
                throw new ServiceException("No " + target.getTagName() + " with Id " + target.getAttribute("Ref") + " in " + location + ".");
            }
            link((MetadataObject) reference[0], (String) reference[1], (String) reference[2], object);
        }
    }

    private MetadataObject read(Element element, Map ids, List references) throws ServiceException
    {
        Map attributes = new LinkedHashMap();
        NamedNodeMap map = element.getAttributes();
        for (int i = 0; i < map.getLength(); i++)
        {
            Attr attribute = (Attr) map.item(i);
            attributes.put(attribute.getName(), attribute.getValue());
        }
        MetadataObject object = "Property".equals(element.getTagName())
            ? new Property(this, element, attributes) : new MetadataObject(this, element, attributes);
        objects.add(object);
        if (object.getId() != null && ids.put(object.getId(), object) != null)
        {
            throw new ServiceException("Id " + object.getId() + " is used twice in " + location + ".");
        }
        for (Iterator it = children(element).iterator(); it.hasNext();)
        {
            Element association = (Element) it.next();
            String inverse = association.getAttribute("Inverse");
            for (Iterator targets = children(association).iterator(); targets.hasNext();)
            {
                Element target = (Element) targets.next();
                if (target.hasAttribute("Ref"))
                {
                    references.add(new Object[] {object, association.getTagName(), inverse, target});
                }
                else
                {
                    link(object, association.getTagName(), inverse, read(target, ids, references));
                }
            }
        }
        return object;
    }

    private static void link(MetadataObject owner, String association, String inverse, MetadataObject target)
    {
        owner.associate(association, target);
        if (inverse.length() > 0)
        {
            target.associate(inverse, owner);
        }
    }

    /** The child elements of the element, in document order. */
    public static List children(Element element)
    {
        List children = new ArrayList();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                children.add(node);
            }
        }
        return children;
    }

    public String getName()
    {
        return name;
    }

    /** The file or class path resource the repository was read from. */
    public String getLocation()
    {
        return location;
    }

    /** Every object of the repository, in the order of the file. */
    public List getObjects()
    {
        return Collections.unmodifiableList(objects);
    }

    /** Writes the object's attributes into the document and the document back to its file. */
    synchronized void save(MetadataObject object) throws ServiceException
    {
        if (file == null)
        {
            throw new ServiceException("The metadata repository " + location + " is read from the class path and cannot be changed.");
        }
        Map attributes = object.getAttributes();
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            if (entry.getValue() == null)
            {
                object.element.removeAttribute((String) entry.getKey());
            }
            else
            {
                object.element.setAttribute((String) entry.getKey(), (String) entry.getValue());
            }
        }
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
        }
        catch (Exception e)
        {
            throw new ServiceException("Unable to write the metadata repository " + location + ": " + e.getMessage(), e);
        }
    }

    public String toString()
    {
        return "Repository[" + name + ", " + location + "]";
    }
}
