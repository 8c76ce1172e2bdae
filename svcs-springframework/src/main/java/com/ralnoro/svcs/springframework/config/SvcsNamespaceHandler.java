package com.ralnoro.svcs.springframework.config;

import com.ralnoro.svcs.cluster.SimpleCache;
import com.ralnoro.svcs.cluster.balance.RandomPolicy;
import com.ralnoro.svcs.cluster.httpinvoker.AutoDiscoveredHttpService;
import com.ralnoro.svcs.cluster.httpinvoker.AutoDiscoveredHttpServiceExporter;
import com.ralnoro.svcs.cluster.httpinvoker.ServicePublisher;
import com.ralnoro.svcs.registry.client.ServiceRegistryInterface;
import com.ralnoro.svcs.remoting.client.SASClientHttpServiceProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.ListFactoryBean;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;
import org.springframework.remoting.httpinvoker.HttpInvokerProxyFactoryBean;
import org.springframework.remoting.support.DefaultRemoteInvocationExecutor;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.util.xml.DomUtils;
import org.w3c.dom.Element;

/**
 * <code>SvcsNamespaceHandler.java</code>
 * This class handles parsing the sas-svcs*.xsd elements:
 * <ul>
 * <li>sas-svcs:discoveredServices</li>
 * <li>sas-svcs:publishedServices</li>
 * <li>sas-svcs:clientServices</li>
 * </ul>
 * The attributes for this element are documented in the xsd. Here are
 * a few examples of their use:
 * <pre>
 * &lt;sas-svcs:discoveredServices
 *         cache-multicastAddress=&quot;230.0.0.1&quot;
 *         cache-multicastPort=&quot;4446&quot;&gt;
 *     &lt;sas-svcs:discoveredService serviceInterface=&quot;com.ralnoro.svcs.registry.client.ServiceRegistryInterface&quot; /&gt;
 *     &lt;sas-svcs:discoveredService id=&quot;idString&quot; serviceInterface=&quot;com.ralnoro.manage.interfaces.ManagedProcessFactoryInterface&quot; /&gt;
 * &lt;/sas-svcs:discoveredServices&gt;
 * &lt;sas-svcs:discoveredServices cache-ref=&quot;alreadyDefinedCacheBeanId&quot;&gt;
 *     &lt;sas-svcs:discoveredService serviceInterface=&quot;com.ralnoro.svcs.registry.client.ServiceRegistryInterface&quot; /&gt;
 *     &lt;sas-svcs:discoveredService id=&quot;idString&quot; serviceInterface=&quot;com.ralnoro.manage.interfaces.ManagedProcessFactoryInterface&quot; /&gt;
 * &lt;/sas-svcs:discoveredServices&gt;
 * &lt;sas-svcs:publishedServices
 *           cache-multicastAddress=&quot;230.0.0.1&quot;
 *           cache-multicastPort=&quot;4446&quot;
 *           publisher-port=&quot;8080&quot;&gt;
 *    &lt;sas-svcs:publishedService 
 *            serviceInterface=&quot;com.my.example.ExampleInterface&quot;
 *            service=&quot;simpleExampleBeanName&quot; /&gt;
 *    &lt;sas-svcs:publishedService
 *            id=&quot;alternateName&quot;
 *            serviceInterface=&quot;com.my.example.AlternateExampleInteface&quot;
 *            service=&quot;complexExampleBeanName&quot; /&gt;
 * &lt;/sas-svcs:publishedServices&gt;
 * &lt;sas-svcs:publishedServices
 *           cache-ref=&quot;alreadyDefinedCacheBeanId&quot;
 *           publisher-port=&quot;8080&quot;&gt;
 *    &lt;sas-svcs:publishedService 
 *            serviceInterface=&quot;com.my.example.ExampleInterface&quot;
 *            service=&quot;simpleExampleBeanName&quot; /&gt;
 *    &lt;sas-svcs:publishedService
 *            id=&quot;alternateName&quot;
 *            serviceInterface=&quot;com.my.example.AlternateExampleInteface&quot;
 *            service=&quot;complexExampleBeanName&quot; /&gt;
 * &lt;/sas-svcs:publishedServices&gt;
 * </pre>
 */
public class SvcsNamespaceHandler extends NamespaceHandlerSupport {

    /** A logger for this class */
    final static Logger logger = Logger.getLogger(SvcsNamespaceHandler.class);

    /**
     * Local element names. They must match the names in the sas-svcs XSD exactly, since the DOM
     * lookups compare them as given.
     */
    final static String CACHE_ELEMENT = "cache";
    final static String DISCOVERED_SERVICE_ELEMENT = "discoveredService";
    final static String DISCOVERED_SERVICES_ELEMENT = "discoveredServices";
    final static String EXECUTOR_ELEMENT = "executor";
    final static String PUBLISHED_SERVICE_ELEMENT = "publishedService";
    final static String PUBLISHED_SERVICES_ELEMENT = "publishedServices";
    final static String PUBLISHER_ELEMENT = "publisher";
    final static String POLICY_ELEMENT = "policy";
    final static String CLIENT_SERVICE_ELEMENT = "clientService";
    final static String CLIENT_SERVICES_ELEMENT = "clientServices";
    
    /**
     * Attribute names read from child elements. Attributes on the parent elements are read with
     * prefixed literals such as cache-multicastPort instead.
     */
    final static String CLASS_ATTRIBUTE = "class";
    final static String SERVICE_INTERFACE_ATTRIBUTE = "serviceInterface";
    final static String CACHE_MULTICAST_PORT_ATTRIBUTE = "multicastPort";
    final static String CACHE_MULTICAST_ADDRESS_ATTRIBUTE = "multicastAddress";
    final static String PUBLISHED_SERVICE_SERVICE_ATTRIBUTE = "service";
    final static String PUBLISHER_CONTEXT_ATTRIBUTE = "context";
    final static String PUBLISHER_PORT_ATTRIBUTE = "port";
    
    /**
     * Default bean names used when no id attribute is given. They are fixed, so every element that
     * relies on a default shares one name. For example, a discoveredServices and a
     * publishedServices element both register their cache as com.ralnoro.svcs.distributedCache.
     */
    final static String CACHE_BEAN_ID = "com.ralnoro.svcs.distributedCache";
    final static String PUBLISH_EXECUTOR_BEAN_ID = "com.ralnoro.svcs.remote.executor";
    final static String DISCOVER_EXECUTOR_BEAN_ID = "com.ralnoro.svcs.http.executor";
    final static String CLIENT_EXECUTOR_BEAN_ID = "com.ralnoro.svcs.http.executor.client";
    final static String POLICY_BEAN_ID = "com.ralnoro.svcs.loadBalancePolicy";
    final static String REGISTRY_BEAN_ID = "com.ralnoro.svcs.serviceRegistry";
    final static String HTTP_CLIENT_ID = "com.ralnoro.svcs.httpClient";
    final static String HTTP_CONNECTION_MANAGER_ID = "com.ralnoro.svcs.httpConnectionManager";

    final static int DEFAULT_MAX_CONNECTIONS = 20;

    /* (Javadoc)
     * @see org.springframework.beans.factory.xml.NamespaceHandlerSupport#init()
     */
    @Override
    public void init() {

        // Only the three container elements get parsers. Their children (discoveredService,
        // publisher, cache and so on) are read inside these parsers.
        registerBeanDefinitionParser(DISCOVERED_SERVICES_ELEMENT,
            new DiscoveredServicesBeanDefinitionParser());
        registerBeanDefinitionParser(PUBLISHED_SERVICES_ELEMENT,
            new PublishedServicesBeanDefinitionParser());
        registerBeanDefinitionParser(CLIENT_SERVICES_ELEMENT,
            new ClientServicesBeanDefinitionParser());
    }
    
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    
    /**
     * <code>ClientServicesBeanDefinitionParser.java</code>
     * This class parses sas-svcs:clientServices elements.
     */
    class ClientServicesBeanDefinitionParser
        extends AbstractBeanDefinitionParser {

        /**
         * Constructor
         */
        ClientServicesBeanDefinitionParser() {}

        /* (Javadoc)
         * @see org.springframework.beans.factory.xml.AbstractBeanDefinitionParser#parseInternal(org.w3c.dom.Element, org.springframework.beans.factory.xml.ParserContext)
         */
        @Override
        protected AbstractBeanDefinition parseInternal(Element element,
            ParserContext context) {

            // The registry and executor ids are resolved before the loop because every proxy built
            // in the loop references them. The returned list definition is what the base parser
            // registers for this element.
            BeanDefinitionRegistry registry = context.getRegistry();
            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(ListFactoryBean.class);
            // Receives each serviceInterface name in element order, duplicates included. The list
            // factory exposes these names as this element's bean.
            ArrayList interfaceList = new ArrayList();
            builder.addPropertyValue("sourceList", interfaceList);

            // this parses the service registry information
            String registryId = parseRegistryInformation(element, registry);

            // this parses the executor if exists
            String executorId = parseExecutorInformation(element, registry);

            List servicesList =
                DomUtils.getChildElementsByTagName(element,
                    CLIENT_SERVICE_ELEMENT);
            Iterator servicesIter = servicesList.iterator();
            while (servicesIter.hasNext()) {
                Element serviceElement = (Element) servicesIter.next();
                String serviceInterface =
                    serviceElement.getAttribute(SERVICE_INTERFACE_ATTRIBUTE);
                // Without an id attribute, the name comes from the interface. For example,
                // com.ralnoro.svcs.registry.client.ServiceRegistryInterface gives serviceRegistry.
                String id =
                    parseId(serviceElement.getAttribute(AbstractBeanDefinitionParser.ID_ATTRIBUTE),
                        serviceInterface);
                BeanDefinitionBuilder clientServiceBuilder =
                    BeanDefinitionBuilder.rootBeanDefinition(
                        SASClientHttpServiceProxy.class);
                // This is a reference by bean name, so registryId may be a registry-ref defined
                // anywhere in the context. It is not checked here.
                clientServiceBuilder.addPropertyReference("serviceRegistry",
                    registryId);
                clientServiceBuilder.addPropertyValue(SERVICE_INTERFACE_ATTRIBUTE,
                    serviceInterface);
                if (null != executorId) {
                    clientServiceBuilder.addPropertyReference(
                        "httpInvokerRequestExecutor", executorId);
                }
                // Two services that resolve to the same id register under one name. Whether the
                // later one replaces the earlier or is rejected depends on the registry.
                registry.registerBeanDefinition(id,
                    clientServiceBuilder.getBeanDefinition());
                interfaceList.add(serviceInterface);
            }

            return builder.getBeanDefinition();
        }

        /**
         * <code>parseExecutorInformation</code>
         * This method reads the executor attributes of the parent element and
         * registers an HTTP invoker request executor bean definition, unless
         * one with the resulting id already exists. Without an executor class
         * a CommonsHttpInvokerRequestExecutor backed by a pooled HttpClient
         * is defined.
         * @param parentElement The parent element which may contain the
         *        executor attributes.
         * @param registry The bean definition registry used to look for pre-
         *        existing bean definitions and likely to also register the
         *        resulting bean definition.
         * @return String the bean id of the executor.
         */
        private String parseExecutorInformation(Element parentElement,
            BeanDefinitionRegistry registry) {

            // Uses executor-id if given, otherwise the clientServices default id.
            String id = parentElement.getAttribute("executor-id");
            String className = parentElement.getAttribute("executor-class");
            String maxConnections = parentElement.getAttribute("executor-max-connections");
            if (!StringUtils.hasText(id)) {
                id = CLIENT_EXECUTOR_BEAN_ID;
            }

            // An existing definition with this id is reused as is. Everything below is then
            // skipped, including executor-class, executor-max-connections and the pooled
            // HttpClient beans.
            if (registry.containsBeanDefinition(id)) {
                return id;
            }

            BeanDefinitionBuilder builder = null;
            
            // No executor class specified, so use a default one
            if (!StringUtils.hasText(className)) {

                logger.debug("No specific executor specified, using a default one.");
                Class executorClass = CommonsHttpInvokerRequestExecutor.class;
                Class managerClass = MultiThreadedHttpConnectionManager.class;
                Class clientClass = HttpClient.class;

                // The connection limit comes from the attribute, then the
                // sas.svcs.http.max.connections system property, then 2. Unparsable text gives 2,
                // and values below 2 are raised to 2. For example, "10" gives 10, "abc" gives 2,
                // "0" gives 2 and "-5" gives 2.
                int connections = 2;
                
                // Fall back to the system property if the config element value is not set
                if (!StringUtils.hasText(maxConnections)) {
                    maxConnections = System.getProperty("sas.svcs.http.max.connections");
                }
                if(StringUtils.hasText(maxConnections)){
                    try {
                        connections = Integer.parseInt(maxConnections);
                    } catch (NumberFormatException e) {
                        connections = 2;
                    }
                }
                
                // Enforce a minimum of two connections per host
                connections = connections >= 2 ? connections : 2;
                
                builder =
                    BeanDefinitionBuilder.rootBeanDefinition(managerClass);
                builder.addPropertyValue("maxConnectionsPerHost", connections);
                // The manager and HttpClient use fixed names whatever the executor id is. Both the
                // clientServices and discoveredServices parsers write these same two names.
                registry.registerBeanDefinition(HTTP_CONNECTION_MANAGER_ID,
                    builder.getBeanDefinition());

                builder =
                    BeanDefinitionBuilder.rootBeanDefinition(clientClass);
                // The HttpClient takes the manager as its constructor argument, and the executor
                // takes the HttpClient. The three beans form one pooled chain.
                builder.addConstructorArgReference(HTTP_CONNECTION_MANAGER_ID);
                registry.registerBeanDefinition(HTTP_CLIENT_ID,
                    builder.getBeanDefinition());

                // store them in the beanDef
                builder =
                    BeanDefinitionBuilder.rootBeanDefinition(executorClass);
                builder.addConstructorArgReference(HTTP_CLIENT_ID);

            }
            // The executorClass was specified so use it
            else {
                // A class name that cannot be loaded makes resolveClassName throw
                // IllegalArgumentException while the XML is parsed. A custom class gets no
                // constructor arguments and no pooled client.
                Class klazz = ClassUtils.resolveClassName(className, null);
                builder = BeanDefinitionBuilder.rootBeanDefinition(klazz);
            }
            
            registry.registerBeanDefinition(id,
                builder.getBeanDefinition());
            return id;
        }

        /**
         * <code>parseRegistryInformation</code>
         * This method finds a service registry reference or generates a new
         * service registry proxy bean pointing at the registry url.
         * @param attSourceElement The parent element which may contain information
         *        for parsing or creating a new bean definition. This is likely the 
         * 		  sas-svcs:clientServices element.
         * @param registry The bean definition registry which may be used to add
         *        a new bean definition.
         * @return String the bean id of the service registry defined.
         */
        private String parseRegistryInformation(Element attSourceElement,
            BeanDefinitionRegistry registry) {

            // check for a ref first.. 
            String ref = attSourceElement.getAttribute("registry-ref");
            // A registry-ref is returned without checking that it exists. registry-id and
            // registry-url are then not read.
            if (StringUtils.hasText(ref)) {
                return ref;
            }

            // Didn't find a ref, so check for id
            String id = 
            	attSourceElement.getAttribute("registry-id");    
            if (!StringUtils.hasText(id)) {
                id = REGISTRY_BEAN_ID;
            } 
            
            String serviceUrl =
                attSourceElement.getAttribute("registry-url");
            // Without a ref, registry-url is mandatory, and this exception aborts parsing of the
            // whole element.
            if (!StringUtils.hasText(serviceUrl)) {
                throw new IllegalStateException("The clientServices element must contain either a " +
                        "registry-ref or registry-url element.");
            }
            
            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(HttpInvokerProxyFactoryBean.class);
            builder.addPropertyValue("serviceUrl", serviceUrl);
            // The interface is given as a class name string.
            builder.addPropertyValue("serviceInterface", ServiceRegistryInterface.class.getName());
            
            // The definition is registered without checking for an existing one, so two
            // clientServices elements that use the default id write the same name.
            registry.registerBeanDefinition(id, builder.getBeanDefinition());

            // return the id...
            return id;
        }
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    /**
     * <code>PublishedServicesBeanDefinitionParser.java</code>
     * This class parses sas-svcs:publishedServices elements...
     */
    class PublishedServicesBeanDefinitionParser
        extends AbstractBeanDefinitionParser {

        /**
         * Constructor
         */
        PublishedServicesBeanDefinitionParser() {}

        /* (Javadoc)
         * @see org.springframework.beans.factory.xml.AbstractBeanDefinitionParser#parseInternal(org.w3c.dom.Element, org.springframework.beans.factory.xml.ParserContext)
         */
        @Override
        protected AbstractBeanDefinition parseInternal(Element element,
            ParserContext context) {

            // The cache is resolved first because its id is passed into the publisher definition.
            BeanDefinitionRegistry registry = context.getRegistry();
            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(ListFactoryBean.class);
            // Receives each serviceInterface name in element order, duplicates included.
            ArrayList interfaceList = new ArrayList();
            builder.addPropertyValue("sourceList", interfaceList);

            // this parses a cache registry if exists
            String cacheId = parseCacheInformation(element, registry);

            // this parses the executor if exists
            String executorId = parseExecutorInformation(element, registry);

            // this parses the publisher information
            parsePublisherInformation(element, registry, cacheId);

            List servicesList =
                DomUtils.getChildElementsByTagName(element,
                    PUBLISHED_SERVICE_ELEMENT);
            Iterator servicesIter = servicesList.iterator();
            while (servicesIter.hasNext()) {
                Element serviceElement = (Element) servicesIter.next();
                String serviceInterface =
                    serviceElement.getAttribute(SERVICE_INTERFACE_ATTRIBUTE);
                String id =
                    parseId(serviceElement.getAttribute(AbstractBeanDefinitionParser.ID_ATTRIBUTE),
                        serviceInterface);
                String serviceName =
                    serviceElement.getAttribute(PUBLISHED_SERVICE_SERVICE_ATTRIBUTE);
                if (!StringUtils.hasText(serviceName)) {
                    // The default bean to export is the id with its first letter lowercased.
                    // parseId has already lowercased it, so this equals the id; for example, id
                    // example exports the bean example.
                    serviceName =
                        id.substring(0, 1).toLowerCase() + id.substring(1);
                }
                BeanDefinitionBuilder exporterBuilder =
                    BeanDefinitionBuilder.rootBeanDefinition(AutoDiscoveredHttpServiceExporter.class);
                exporterBuilder.addPropertyReference("service", serviceName);
                exporterBuilder.addPropertyValue(SERVICE_INTERFACE_ATTRIBUTE,
                    serviceInterface);
                if (null != executorId) {
                    exporterBuilder.addPropertyReference(
                        "remoteInvocationExecutor", executorId);
                }
                // The exporter's bean name carries a leading slash, for example /example, so it is
                // distinct from the exported bean named example.
                registry.registerBeanDefinition("/"+id,
                    exporterBuilder.getBeanDefinition());
                interfaceList.add(serviceInterface);
            }

            return builder.getBeanDefinition();
        }

        /**
         * <code>parsePublisherInformation</code>
         * This method generates a new servicePublisher definition and
         * configures it with the publishing port, context and cache.
         * @param publishElement The parent element which may contain the publish
         *        information.
         * @param registry The bean definition registry which may be used to add
         *        a new bean definition.
         * @param cacheId The bean id of the cache used by the publisher
         */
        private void parsePublisherInformation(Element publishElement,
            BeanDefinitionRegistry registry, String cacheId) {

            // publisher-context on the parent decides where settings come from. Without it, both
            // port and context are read from a sas-svcs:publisher child, if there is one, and any
            // publisher-port attribute is discarded; without the child too, publisher-port stands.
            String port =
                publishElement.getAttribute("publisher-port");
            String context =
                publishElement.getAttribute("publisher-context");
            Element publisherElement =
                DomUtils.getChildElementByTagName(publishElement,
                    PUBLISHER_ELEMENT);
            if (!StringUtils.hasText(context) && publisherElement != null) {
                port =
                    publisherElement.getAttribute(PUBLISHER_PORT_ATTRIBUTE);
                context =
                    publisherElement.getAttribute(PUBLISHER_CONTEXT_ATTRIBUTE);
            }

            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(ServicePublisher.class);
            // The port is set only when given, leaving ServicePublisher's own value otherwise. The
            // context is always set, possibly to an empty string.
            if (StringUtils.hasText(port)) {
                builder.addPropertyValue("port", port);
            }
            builder.addPropertyValue("context", context);
            builder.addPropertyReference("cache", cacheId);
            // This bean name is fixed, so each publishedServices element registers under the same
            // name, servicePublisher.
            registry.registerBeanDefinition("servicePublisher",
                builder.getBeanDefinition());

        }

        /**
         * <code>parseExecutorInformation</code>
         * This method reads the executor attributes of the parent element (or
         * the deprecated executor element) and registers a remote invocation
         * executor bean definition, defaulting to
         * DefaultRemoteInvocationExecutor.
         * @param parentElement The parent element which may contain the
         *        executor information.
         * @param registry The bean definition registry used to register the
         *        resulting bean definition.
         * @return String the bean id of the executor.
         */
        private String parseExecutorInformation(Element parentElement,
            BeanDefinitionRegistry registry) {

            // Unlike the HTTP executor parsers, this one never checks for an existing definition;
            // it always registers under the resolved id.
            String id = parentElement.getAttribute("executor-id");
            String className = parentElement.getAttribute("executor-class");
            
            Element executorElement = null;
            // The deprecated executor child is read only when executor-class is absent. If the
            // child is present, its id and class replace executor-id, even when that attribute was
            // set.
            if (!StringUtils.hasText(className)) {
                executorElement =
                    DomUtils.getChildElementByTagName(parentElement,
                        EXECUTOR_ELEMENT);
                if (null == executorElement) {
                    logger.debug("No specific executor specified, using a default one.");
                }
                else {
                    logger.warn("The <sas-svcs:executor ...> element is deprecated. Please " +
                            "switch to using executor-class and executor-id [optional] on the " +
                            "parent sas-svcs:*Services element.");
                    id = executorElement.getAttribute(AbstractBeanDefinitionParser.ID_ATTRIBUTE);
                    className =
                        executorElement.getAttribute(CLASS_ATTRIBUTE);
                }
            } 
            if (!StringUtils.hasText(id)) {
                id = PUBLISH_EXECUTOR_BEAN_ID;
            }
    
            // Defaults to DefaultRemoteInvocationExecutor, so an executor is always defined and
            // the returned id is never null.
            if (!StringUtils.hasText(className)) {
                className = DefaultRemoteInvocationExecutor.class.getName();
            }

            // A class name that cannot be loaded makes resolveClassName throw
            // IllegalArgumentException during parsing.
            Class klazz = ClassUtils.resolveClassName(className, null);
            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(klazz);

            registry.registerBeanDefinition(id, builder.getBeanDefinition());
            return id;
        }

    }
    
    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/

    /**
     * <code>DiscoveredServicesBeanDefinitionParser.java</code>
     * This class parses sas-svcs:discoveredServices elements...
     */
    class DiscoveredServicesBeanDefinitionParser
        extends AbstractBeanDefinitionParser {

        /**
         * Constructor
         */
        DiscoveredServicesBeanDefinitionParser() {}

        /* (Javadoc)
         * @see org.springframework.beans.factory.xml.AbstractBeanDefinitionParser#parseInternal(org.w3c.dom.Element, org.springframework.beans.factory.xml.ParserContext)
         */
        @Override
        protected AbstractBeanDefinition parseInternal(Element element,
            ParserContext context) {

            // Order matters here: the cache id feeds the policy, and both are resolved before the
            // loop so every service shares the same policy and executor.
            BeanDefinitionRegistry registry = context.getRegistry();
            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(ListFactoryBean.class);
            ArrayList interfaceList = new ArrayList();
            builder.addPropertyValue("sourceList", interfaceList);

            // this parses a cache registry if exists
            String cacheId = parseCacheInformation(element, registry);

            // this parses the load balance policy if exists
            String policyId = parseLoadBalancePolicyElement(element, registry, cacheId);

            // this parses the executor if exists
            String executorId = parseExecutorInformation(element, registry);

            List servicesList =
                DomUtils.getChildElementsByTagName(element,
                    DISCOVERED_SERVICE_ELEMENT);
            Iterator servicesIter = servicesList.iterator();
            while (servicesIter.hasNext()) {
                Element serviceElement = (Element) servicesIter.next();
                String serviceInterface =
                    serviceElement.getAttribute(SERVICE_INTERFACE_ATTRIBUTE);
                // Ids follow the same derivation as in clientServices. For example, an explicit
                // idString stays idString because its first letter is already lowercase.
                String id =
                    parseId(serviceElement.getAttribute(AbstractBeanDefinitionParser.ID_ATTRIBUTE),
                        serviceInterface);
                BeanDefinitionBuilder discoverBuilder =
                    BeanDefinitionBuilder.rootBeanDefinition(
                        AutoDiscoveredHttpService.class);
                discoverBuilder.addPropertyValue(SERVICE_INTERFACE_ATTRIBUTE,
                    serviceInterface);
                // Every discovered service references one policy bean, and through it one cache.
                discoverBuilder.addPropertyReference("loadBalancePolicy",
                    policyId);
                if (null != executorId) {
                    discoverBuilder.addPropertyReference(
                        "httpInvokerRequestExecutor", executorId);
                }
                registry.registerBeanDefinition(id,
                    discoverBuilder.getBeanDefinition());
                interfaceList.add(serviceInterface);
            }

            return builder.getBeanDefinition();
        }

        /**
         * <code>parseExecutorInformation</code>
         * This method reads the executor attributes of the parent element and
         * registers an HTTP invoker request executor bean definition, unless
         * one with the resulting id already exists. Without an executor class
         * a CommonsHttpInvokerRequestExecutor backed by a pooled HttpClient
         * is defined.
         * @param parentElement The parent element which may contain the
         *        executor attributes.
         * @param registry The bean definition registry used to look for pre-
         *        existing bean definitions and likely to also register the
         *        resulting bean definition.
         * @return String the bean id of the executor.
         */
        private String parseExecutorInformation(Element parentElement,
            BeanDefinitionRegistry registry) {

            // Follows the same rules as the clientServices executor, but the default id is
            // com.ralnoro.svcs.http.executor. The pooled manager and HttpClient keep their shared
            // fixed names.
            String id = parentElement.getAttribute("executor-id");
            String className = parentElement.getAttribute("executor-class");
            String maxConnections = parentElement.getAttribute("executor-max-connections");
            if (!StringUtils.hasText(id)) {
                id = DISCOVER_EXECUTOR_BEAN_ID;
            }

            // An existing definition with this id is reused unchanged, and executor-class and
            // executor-max-connections are then ignored.
            if (registry.containsBeanDefinition(id)) {
                return id;
            }

            BeanDefinitionBuilder builder = null;
            
            // No executor class specified, so use a default one
            if (!StringUtils.hasText(className)) {

                logger.debug("No specific executor specified, using a default one.");
                Class executorClass = CommonsHttpInvokerRequestExecutor.class;
                Class managerClass = MultiThreadedHttpConnectionManager.class;
                Class clientClass = HttpClient.class;

                // The limit comes from the attribute, then the system property, then 2. For
                // example, "abc" gives 2 and "1" is raised to 2.
                int connections = 2;
                
                // Fall back to the system property if the config element value is not set
                if (!StringUtils.hasText(maxConnections)) {
                    maxConnections = System.getProperty("sas.svcs.http.max.connections");
                }
                if(StringUtils.hasText(maxConnections)){
                    try {
                        connections = Integer.parseInt(maxConnections);
                    } catch (NumberFormatException e) {
                        connections = 2;
                    }
                }
                
                // Enforce a minimum of two connections per host
                connections = connections >= 2 ? connections : 2;
                
                builder =
                    BeanDefinitionBuilder.rootBeanDefinition(managerClass);
                builder.addPropertyValue("maxConnectionsPerHost", connections);
                registry.registerBeanDefinition(HTTP_CONNECTION_MANAGER_ID,
                    builder.getBeanDefinition());

                builder =
                    BeanDefinitionBuilder.rootBeanDefinition(clientClass);
                builder.addConstructorArgReference(HTTP_CONNECTION_MANAGER_ID);
                registry.registerBeanDefinition(HTTP_CLIENT_ID,
                    builder.getBeanDefinition());

                // store them in the beanDef
                builder =
                    BeanDefinitionBuilder.rootBeanDefinition(executorClass);
                builder.addConstructorArgReference(HTTP_CLIENT_ID);

            }
            // The executorClass was specified so use it
            else {
                Class klazz = ClassUtils.resolveClassName(className, null);
                builder = BeanDefinitionBuilder.rootBeanDefinition(klazz);
            }
            
            registry.registerBeanDefinition(id,
                builder.getBeanDefinition());
            return id;
        }

        /**
         * <code>parseLoadBalancePolicyElement</code>
         * This method finds or generates a load balance policy bean
         * definition, defaulting to RandomPolicy.
         * @param parentElement The parent element which may contain information
         *        for parsing or creating a new bean definition. This is likely 
         * 		  the sas-svcs:discoveredServices element.
         * @param registry The bean definition registry used to look for pre-
         *        existing bean definitions and likely to also register the
         *        resulting bean definition.
         * @param cacheId The bean id of the cache referenced by the policy
         * @return String the bean's id for the policy defined (or found)
         */
        private String parseLoadBalancePolicyElement(Element parentElement,
            BeanDefinitionRegistry registry, String cacheId) {

            // policy-class on the parent takes precedence. Only without it is the deprecated
            // policy child read; the child's id and class then replace policy-id.
            String id = parentElement.getAttribute("policy-id");
            String className = parentElement.getAttribute("policy-class");

            Element policyElement = null;
            if (!StringUtils.hasText(className)) {
                policyElement =
                    DomUtils.getChildElementByTagName(parentElement, POLICY_ELEMENT);
                if (null == policyElement) {
                    logger.debug("No specific policy specified, using a default one.");
                }
                else {
                    logger.warn("The <sas-svcs:policy ...> element is deprecated. Please " +
                            "switch to using policy-class and policy-id [optional] on the " +
                            "parent sas-svcs:*Services element.");
                    id = policyElement.getAttribute(AbstractBeanDefinitionParser.ID_ATTRIBUTE);
                    className = policyElement.getAttribute(CLASS_ATTRIBUTE);
                }
            } 
            
            if (!StringUtils.hasText(id)) {
                id = POLICY_BEAN_ID;
            }

            // An existing definition is reused only for the default RandomPolicy. An explicit
            // class always registers, even over an existing id.
            if (!StringUtils.hasText(className)) {
                className = RandomPolicy.class.getName();
                if (registry.containsBeanDefinition(id)) {
                    return id;
                }
            }
            
            Class klazz = ClassUtils.resolveClassName(className, null);
            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(klazz);
            // Every policy, custom or default, gets the cache reference.
            builder.addPropertyReference("cache", cacheId);
            registry.registerBeanDefinition(id, builder.getBeanDefinition());
            return id;
        }
    }

    /*************************************************************************************/
    /*************************************************************************************/
    /*************************************************************************************/
    
    /**
     * <code>parseCacheInformation</code>
     * This method finds or generates a new SimpleCache definition and sets 
     * it up with the appropriate multicast address and port!
     * @param parentElement The parent element which may contain information
     *        for parsing or creating a new bean definition. This is likely 
     * 		the sas-svcs:discoveredServices element.
     * @param registry The bean definition registry which may be used to add
     *        a new bean definition.
     * @return String the bean id of the cache defined.
     */
    String parseCacheInformation(Element parentElement,
        BeanDefinitionRegistry registry) {

        // check for a cache-ref first.. 
        String ref = 
        	parentElement.getAttribute("cache-ref");
        // cache-ref takes precedence and is returned unchecked. cache-id and the multicast
        // attributes are then not read.
        if (StringUtils.hasText(ref)) {
            return ref;
        }

        // Didn't find a ref, so look for id, multcast address
        // and multicast port...
        String id =
        	parentElement.getAttribute("cache-id");
        String multicastAddress =
        	parentElement.getAttribute("cache-multicastAddress");
        String multicastPort =
        	parentElement.getAttribute("cache-multicastPort");

        // check if we have a multicastAddress and port
        if (StringUtils.hasText(multicastAddress) && 
        	StringUtils.hasText(multicastPort) ) {
            
            // This path needs both multicast attributes. If only one is given, it is ignored and
            // the cache child is used instead.
            if (!StringUtils.hasText(id)) {
                id = CACHE_BEAN_ID;
            }
            
            BeanDefinitionBuilder builder =
                BeanDefinitionBuilder.rootBeanDefinition(SimpleCache.class);
            // Address and port are passed as constructor arguments in this order.
            builder.addConstructorArg(multicastAddress);
            builder.addConstructorArg(multicastPort);
            // start runs after construction and stop runs when the container destroys the bean, so
            // the cache lives as long as the context.
            builder.setInitMethodName("start");
            builder.setDestroyMethodName("stop");
            registry.registerBeanDefinition(id, builder.getBeanDefinition());
            
            // return the id...
            return id;
        }
        else {
            // This warning is logged whenever the multicast pair is incomplete, even when no cache
            // child exists.
            logger.warn("The <sas-svcs:cache ...> element is deprecated. Please " +
                    "switch to using cache-ref (preferred) or cache-multicastAddress " +
                    "/ cache-multicastPort on the parent sas-svcs:discoveredServices "+
                    "element.");
        }

        // handle deprecated elements!
        
        Element cacheElement = 
            DomUtils.getChildElementByTagName(parentElement, CACHE_ELEMENT);
        
        // getChildElementByTagName returns null when no cache child exists. One of cache-ref, both
        // multicast attributes, or a cache child must therefore be present. A whitespace-only ref
        // falls through to building a new cache.
        ref = cacheElement.getAttribute("ref");
        if(null != ref && ref.trim().length() > 0){
            return ref;
        }
        
        // The child's id replaces any cache-id attribute. A missing id falls back to the shared
        // default name.
        id = cacheElement.getAttribute(AbstractBeanDefinitionParser.ID_ATTRIBUTE);
        if(!StringUtils.hasText(id)){
            id = CACHE_BEAN_ID;
        }
        
        BeanDefinitionBuilder builder = 
        	BeanDefinitionBuilder.rootBeanDefinition(SimpleCache.class);
        multicastAddress = 
        	cacheElement.getAttribute(CACHE_MULTICAST_ADDRESS_ATTRIBUTE);
        multicastPort = 
        	cacheElement.getAttribute(CACHE_MULTICAST_PORT_ATTRIBUTE);
        
        // Attributes absent from the child are passed as empty strings, since DOM getAttribute
        // returns an empty string for them.
        builder.addConstructorArg(multicastAddress);
        builder.addConstructorArg(multicastPort);

        builder.setInitMethodName("start");
        builder.setDestroyMethodName("stop");
        
        registry.registerBeanDefinition(id, builder.getBeanDefinition());

        // return the id...
        return id;
    }
    
    /**
     * <code>parseId</code>
     * This method parses a serviceInterface value to derive a valid id.
     * It also ensures that the id is camel case so it looks consistent.
     * @param id The current id
     * @param serviceInterface The serviceInterface used to derive an id if 
     * 			none exists.
     * @return String containing a valid id for the bean
     */
    String parseId(String id, String serviceInterface) {
        // use the supplied ID, or use the service interface 
        // name in place of the supplied id
        
        if (!StringUtils.hasText(id)) {
            // Takes the text after the last dot and before a trailing "Interface", matching case.
            // For example, com.ralnoro.manage.interfaces.ManagedProcessFactoryInterface gives
            // ManagedProcessFactory, then managedProcessFactory; com.my.example.Foo gives Foo,
            // then foo.
            int dotPos = serviceInterface.lastIndexOf(".");
            int itfPos = serviceInterface.lastIndexOf("Interface");
            if (itfPos > dotPos + 1 && serviceInterface.endsWith("Interface")) {
                id =
                        serviceInterface.substring(dotPos + 1, itfPos);
            }
            else {
                id = serviceInterface.substring(dotPos + 1);
            }
        }
        // make the id camel case just so it looks consistent.
        id = 
            id.substring(0, 1).toLowerCase() + id.substring(1);
        
        // The result always starts with a lowercase letter, explicit ids included; for example,
        // MyService becomes myService. An empty name, such as one derived from a missing
        // serviceInterface, makes substring(0, 1) throw StringIndexOutOfBoundsException.
        return id;
    }

}
