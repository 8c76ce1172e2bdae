package com.ralnoro.svcs.registry.client;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * RegisteredService.
 */
public class RegisteredService implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable while the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;
   
    private String name;
    private String serviceInterface;
    private String url;
    private boolean secured;
    private boolean soap;
    private boolean generated;
    /**
     * Sets, so adding the same keyword or dependent twice keeps one entry.
     */
    private Set keywords;

    private Properties properties;
    private Set dependencies;

    /**
     * Initialize with service attributes.
     *
     * @param name             the name of the service
     * @param url              the service URL
     * @param serviceInterface the base service interface
     * @param secured          the security indicator
     * @param soap             the SOAP indicator
     * @param generated        the generated indicator
     */
    public RegisteredService(String name, String url, String serviceInterface,
        boolean secured, boolean soap, boolean generated) {

        keywords = new HashSet();
        properties = new Properties();
        dependencies = new HashSet();
        this.name = name;
        this.url = url;
        this.serviceInterface = serviceInterface;
        this.secured = secured;
        this.soap = soap;
        this.generated = generated;
        // The flags are mirrored as "true"/"false" properties; addProperty can later overwrite
        // them without changing the boolean fields, so the two can differ.
        addProperty("IsGenerated", String.valueOf(generated));
        addProperty("IsSecured", String.valueOf(secured));
    }

    /**
     * Get the service name
     *
     *
     * @return String represent service name
     */
    public String getName() {
	    return name;
    }

    /**
     * Get the method interface for the service.
     *
     * @return String represent service method interface
     */
    public String getServiceInterface() {
	    return serviceInterface;
    }

    /**
     * Get the URL that defines the service's location.
     *
     * @return String represent service location
     */
    public String getUrl() {
	    return url;
    }

    /**
     * Is the service secured?
     *
     * @return boolean if secured
     */
    public boolean isSecured() {
	    return secured;
    }

    /**
     * Add the specified keyword.
     *
     * @param keyword keyword to be added
     */
    public void addKeyword(String keyword) {
	    keywords.add(keyword);
    }

    /**
     * Is the specified keyword in the list of keywords.
     *
     * @param keyword keyword to be checked
     * @return boolean if keyword is in set
     */
    public boolean hasKeyword(String keyword) {
	    return keywords.contains(keyword);
    }

    /**
     * Return all keywords for this service
     *
     * @return all the keywords
     */
    public Collection getKeywords() {
	    // Returns the internal Set itself; changes through it change this service's keywords.
	    return keywords;
    }

    /**
     * Add new property, property is a name, value pair.
     *
     * @param name the name of the property
     * @param value the value of the property
     */
    public void addProperty(String name, String value) {
	    // Properties rejects a null name or value with a NullPointerException.
	    properties.setProperty (name, value);
    }

    /**
     * Return property value for the named property.
     *
     * @param name the property name to return
     * @return String represent property value
     */
    public String getProperty(String name) {
	    return properties.getProperty (name);
    }

    public void addDependent( String entityKey ) {
        dependencies.add(entityKey);
    }

    /**
     * Return the entity keys of all dependents.
     *
     * @return the dependent entity keys (a Collection)
     */
    public Collection getDependencies( ) {
        // The internal Set is returned, so callers can alter the dependencies.
        return dependencies;
    }

    public Properties getProperties() {
        // The live Properties, including IsGenerated and IsSecured; callers can change them.
        return properties;
    }

    public boolean isSoapEnabled() {
	    return soap;
    }

    public boolean isGenerated() {
        return generated;
    }

    /**
     * Return a string representing the service.
     *
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer( );
        // The generated flag has no entry of its own here; it appears through the IsGenerated
        // property.
        sb.append("Registered Service: ").append( getName( ) );
        sb.append("[Url=").append( getUrl( ) );
        sb.append(", secured=").append( isSecured( ) );
        sb.append(", soap=").append( isSoapEnabled( ) );
        sb.append(", serviceInterface=").append( getServiceInterface( ) );
        sb.append(", ").append("keywords=[");

        // Keywords and dependencies print in HashSet order and properties in hash table order, not
        // insertion order.
        for (Iterator i = keywords.iterator(); i.hasNext();) {
            String next = (String)i.next();
            sb.append( next );
            if (i.hasNext()) sb.append(",");
        }
        sb.append("], ").append("properties=[");

        for (Iterator i = properties.keySet().iterator(); i.hasNext();) {
            // Keys are assumed to be Strings; a non-String key put through getProperties would
            // fail this cast.
            String key=(String)i.next();
            sb.append( key ).append(":").append( properties.getProperty (key) );
            if (i.hasNext()) sb.append(",");
        }
        sb.append("], ").append("dependencies=[");

        for (Iterator i = dependencies.iterator(); i.hasNext();) {
            String next = (String)i.next();
            sb.append( next );
            if (i.hasNext()) sb.append(",");
        }
    	sb.append("]]");
        return sb.toString( );
    }
}
