/*
 * Stand-in for the platform services: the information service, which searches the file-based metadata
 * repository it was deployed from (protocol "omi" only).
 *
 * A search uses the filter's XMLSelect when it has one, else its attribute, operator, value and type;
 * searchProtocols answers the live Property objects among the matches.
 * Browse results are detached copies filled as the filter's template asks: for an object whose type
 * the template names, the listed attributes and associations (an association's search attribute
 * filters its objects); every object keeps its name, description and type.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.discovery.DiscoveryService;
import com.ralnoro.services.information.metadata.MetadataObject;
import com.ralnoro.services.information.metadata.PropertyInterface;
import com.ralnoro.services.information.metadata.Repository;
import com.ralnoro.services.user.UserContextInterface;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class InformationService implements InformationServiceInterface
{
    private final Repository repository;
    private volatile boolean isolated;

    public InformationService(Repository repository)
    {
        this.repository = repository;
    }

    public List browseSearchProtocols(UserContextInterface user, List protocols, Filter filter) throws ServiceException
    {
        Map templates = templates(filter.getOMRTemplate());
        Map done = new IdentityHashMap();
        List result = new ArrayList();
        for (Iterator it = search(protocols, filter).iterator(); it.hasNext();)
        {
            result.add(browse((MetadataObject) it.next(), templates, done));
        }
        return result;
    }

    public List searchProtocols(UserContextInterface user, List protocols, Filter filter) throws ServiceException
    {
        List result = new ArrayList();
        for (Iterator it = search(protocols, filter).iterator(); it.hasNext();)
        {
            Object object = it.next();
            if (object instanceof PropertyInterface)
            {
                result.add(object);
            }
        }
        return result;
    }

    private List search(List protocols, Filter filter) throws ServiceException
    {
        boolean omi = false;
        for (Iterator it = protocols == null ? Collections.EMPTY_LIST.iterator() : protocols.iterator(); it.hasNext();)
        {
            omi |= "omi".equalsIgnoreCase(String.valueOf(it.next()));
        }
        if (!omi)
        {
            throw new ServiceException("Unsupported protocols " + protocols + ": the information service speaks omi.");
        }
        XMLSelect select;
        String xmlSelect = filter.getXMLSelectString();
        if (xmlSelect != null && xmlSelect.trim().length() > 0)
        {
            select = XMLSelect.parseElement(xmlSelect);
        }
        else
        {
            List predicates = new ArrayList();
            if (filter.getAttribute() != null)
            {
                predicates.add(XMLSelect.attribute(filter.getAttribute(), filter.getOperator(), filter.getName()));
            }
            select = XMLSelect.step(filter.getType(), predicates);
        }
        List result = new ArrayList();
        for (Iterator it = repository.getObjects().iterator(); it.hasNext();)
        {
            MetadataObject object = (MetadataObject) it.next();
            if (select.test(object))
            {
                result.add(object);
            }
        }
        return result;
    }

    /** Type name to {List of attribute names, Map of association name to XMLSelect or null}. */
    private static Map templates(String xml) throws ServiceException
    {
        Map templates = new HashMap();
        if (xml == null || xml.trim().length() == 0)
        {
            return templates;
        }
        Element root;
        try
        {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new ServiceException("Malformed template " + xml + ": " + e.getMessage(), e);
        }
        List types = "Templates".equals(root.getTagName()) ? Repository.children(root) : Collections.singletonList(root);
        for (Iterator it = types.iterator(); it.hasNext();)
        {
            Element type = (Element) it.next();
            Object[] template = (Object[]) templates.get(type.getTagName());
            if (template == null)
            {
                template = new Object[] {new ArrayList(), new LinkedHashMap()};
                templates.put(type.getTagName(), template);
            }
            NamedNodeMap attributes = type.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++)
            {
                ((List) template[0]).add(attributes.item(i).getNodeName());
            }
            for (Iterator a = Repository.children(type).iterator(); a.hasNext();)
            {
                Element association = (Element) a.next();
                String search = association.getAttribute("search");
                ((Map) template[1]).put(association.getTagName(), search.length() == 0 ? null : XMLSelect.parseExpression(search));
            }
        }
        return templates;
    }

    /** The detached copy of the object; done maps the objects already copied in this search to their copies. */
    private static BrowseMetadata browse(MetadataObject object, Map templates, Map done)
    {
        BrowseMetadata copy = (BrowseMetadata) done.get(object);
        if (copy != null)
        {
            return copy;
        }
        copy = new BrowseMetadata(object.getName(), object.getDescription(), object.getType());
        done.put(object, copy);
        Object[] template = (Object[]) templates.get(object.getType());
        if (template == null)
        {
            return copy;
        }
        for (Iterator it = ((List) template[0]).iterator(); it.hasNext();)
        {
            String name = (String) it.next();
            if (object.getAttribute(name) != null)
            {
                copy.values.put(name, object.getAttribute(name));
            }
        }
        for (Iterator it = ((Map) template[1]).entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            XMLSelect search = (XMLSelect) entry.getValue();
            List targets = new ArrayList();
            for (Iterator t = object.getAssociation((String) entry.getKey()).iterator(); t.hasNext();)
            {
                MetadataObject target = (MetadataObject) t.next();
                if (search == null || search.test(target))
                {
                    targets.add(browse(target, templates, done));
                }
            }
            copy.values.put(entry.getKey(), targets);
        }
        return copy;
    }

    /** The one repository this service searches. */
    public List getReposDefs()
    {
        return Collections.singletonList(new RepositoryDef(repository.getName(), repository.getLocation(), "localhost", "", "file", true));
    }

    /**
     * Every configuration reads its own copy of the repository file, so a service's configuration is
     * never shared with other clients; the flag only shows in toString.
     */
    public void setIsolated()
    {
        isolated = true;
    }

    public void destroy()
    {
        ((DiscoveryService) DiscoveryService.defaultInstance()).unregister(this);
    }

    public String toString()
    {
        return "InformationService[" + repository.getName() + (isolated ? ", isolated" : "") + "]";
    }
}
