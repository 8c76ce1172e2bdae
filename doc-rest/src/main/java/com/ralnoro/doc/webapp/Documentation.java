/*
 * Builds the documentation model once at startup and hands out its products and war metadata to
 * the controllers. initIt builds one Properties object: the classpath Documentation.config first,
 * then /WEB-INF/SASDoc.config over it, then the container temp directory and the resolved product
 * root. It passes that object to DocumentationProvider to get the model, then reads the war
 * description, timestamp, version info and component name from the same properties. getProduct and
 * the list getters delegate to that model, so they must not be used before initIt. cleanUp
 * releases the model and deletes any product tree copied to temporary space.
 */
package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.DocumentationProvider;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.util.ServletContextCopier;
import com.ralnoro.util.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * A single Spring bean shared by all requests; the model and metadata fields are written in initIt
 * and cleanUp and only read elsewhere.
 */
@Component 
public class Documentation {

    /**
     * Passed as the prefix with every message key in this class, so "initialization.failed.log" is
     * looked up under "Documentation.".
     */
    public static final String RB_KEY = "Documentation.";
    
    private Logger logger = Logger.getLogger(Documentation.class);

    @Autowired
    private ServletContext context;

    private static final String JAVAX_SERVLET_CONTEXT_TEMPDIR_KEY = "javax.servlet.context.tempdir";
    /**
     * Property key under which the resolved product root directory is handed to the model,
     * overriding any value the config files gave it.
     */
    private static final String EMF_ADAPTERS1_DOCUMENTATION_IMPL_DOCUMENTATION_PRODUCT_ROOT_KEY = "com.ralnoro.doc.model.emf.adapters1.DocumentationImpl.documentationProductRoot";

    //
    // Configuration
    //
    public static final String CONFIGURATION_KEY = "com.ralnoro.doc.webapp.Documentation."; //$NON-NLS-1$
    /**
     * Each key is CONFIGURATION_KEY plus a suffix, for example
     * "com.ralnoro.doc.webapp.Documentation.documentationProductContextRoot".
     */
    public static final String DOCUMENTATION_PRODUCT_CONTEXT_ROOT_KEY = CONFIGURATION_KEY + "documentationProductContextRoot"; //$NON-NLS-1$
    public static final String WAR_DESCRIPTION_KEY = CONFIGURATION_KEY + "warDescription"; //$NON-NLS-1$
    public static final String WAR_TIMESTAMP_KEY = CONFIGURATION_KEY + "warTimestamp"; //$NON-NLS-1$
    public static final String VERSION_INFORMATION_KEY = CONFIGURATION_KEY + "versionInfo"; //$NON-NLS-1$
    public static final String WEBDOCMD_SOFTWARE_COMPONENT_KEY = CONFIGURATION_KEY + "webdocmdSoftwareComponentName"; //$NON-NLS-1$

    /**
     * Sentinel values: getWarDescription and getWarTimestamp match them case-insensitively and
     * show localized default text instead.
     */
    private static final String DEFAULT_WAR_DESCRIPTION = "default"; //$NON-NLS-1$
    private static final String DEFAULT_WAR_TIMESTAMP = "Unknown"; //$NON-NLS-1$

    
    /**
     * Non-null, so the override file is always loaded and a missing file stops startup with a
     * ServletException.
     */
    private String configurationPath = "/WEB-INF/SASDoc.config"; //$NON-NLS-1$
    /**
     * These initial values are replaced in initIt by the configured property, or by null when the
     * key is absent; the getters treat null the same as the default.
     */
    private String warDescription = DEFAULT_WAR_DESCRIPTION;
    private String warTimestamp = DEFAULT_WAR_TIMESTAMP;
    private String versionInfo = null;
    private String softwareComponentName = null;

    /**
     * Set only when the product root had to be copied into the temp directory; cleanUp deletes
     * this tree and clears the field.
     */
    private File documentationProductRootFile;

    /**
     * Model instance, null before initIt and again after cleanUp.
     */
    private com.ralnoro.doc.model.Documentation documentation;

    public List getInvalidProductList(Locale locale) throws SASDocModelException {
        return documentation.getInvalidProductList(locale);
    }

    public List getProductList(Locale locale) throws SASDocModelException {
        return documentation.getProductList(locale);
    }

    /**
     * Returns a product.
     * 
     * @param productName
     *            the product name, such as ODS, CAS or ETS.
     * @param macroVersion
     *            the SAS macro version for this product, such as 9.3, 12.2 or
     *            13.5.1
     * @return the product for the product name, such as ODS.
     * @throws SASDocModelException 
     */
    public Product getProduct(String productName, String macroVersion) throws SASDocModelException {
        return documentation.getProduct(productName, macroVersion);
    }
        
    /**
     * Splits "productName:macroVersion", e.g. "BASE:9.4" gives "BASE" and "9.4". "BASE" or "a:b:c"
     * give one or three parts, and "BASE:" also gives one because split drops trailing empty
     * strings; each of these is logged and returns null instead of throwing.
     */
    public Product getProduct(String id) throws SASDocModelException {
        String[] productOrVersion = id.split(":"); //$NON-NLS-1$
        if (productOrVersion.length != 2) {
            // The id is expected as productName:macroVersion, so assume this isn't a valid product
            logger.error(MessageFormat.format(RB.getStringResource(RB_KEY, "invalid.product.id.fmt.log"), id));
            return null;
        }

        String productName = productOrVersion[0];
        String macroVersion = productOrVersion[1];
        return getProduct(productName, macroVersion);
    }

    /**
     * The model is created before the metadata fields are read, and all use the same merged
     * properties. Any failure is logged at debug level and rethrown as a ServletException, which
     * stops the bean from being created.
     */
    @PostConstruct
    public void initIt() throws Exception {
        try {
            Properties configuration = getConfiguration();
            initDocumentation(configuration);
            initWarDescription(configuration);
            initWarTimestamp(configuration);
            initVersionInfo(configuration);
            initSoftwareComponentName(configuration);
            initLucene();
        } catch (Exception e) {
            String message = RB.getStringResource(RB_KEY, "initialization.failed.log");
            logger.debug(message, e);
            throw new ServletException(message, e);
        }

    }

    /**
     * Properties.load keeps earlier keys unless a later file sets them, so the WEB-INF file only
     * replaces the keys it names. The temp directory and product root are set after both loads, so
     * they win over any file value.
     */
    private Properties getConfiguration() throws IOException, ServletException {

        //
        // Default configuration
        //
        logger.debug("loading default configuration");
        InputStream defaultConfigurationInputStream = getClass().getResourceAsStream("Documentation.config");
        if (defaultConfigurationInputStream == null) {
            throw new ServletException(RB.getStringResource(RB_KEY, "default.configuration.file.missing.log"));
        }
        Properties configuration = new Properties();
        try {
            configuration.load(defaultConfigurationInputStream);
        } finally {
            defaultConfigurationInputStream.close();
        }

        //
        // Override configuration
        //
        if (configurationPath != null) {

            logger.debug("loading override configuration from context path: " + configurationPath);

            InputStream configurationInputStream = context.getResourceAsStream(configurationPath);
            if (configurationInputStream == null) {
                throw new ServletException(MessageFormat.format(RB.getStringResource(RB_KEY, "configuration.file.missing.fmt.log"),
                        configurationPath));
            }

            try {
                configuration.load(configurationInputStream);
            } finally {
                configurationInputStream.close();
            }
        }

        //
        // Temporary directory to use with model
        //
        File tmpDir = (File) context.getAttribute(JAVAX_SERVLET_CONTEXT_TEMPDIR_KEY);
        // The container's temp directory is passed to the model through this key.
        configuration.setProperty("com.ralnoro.doc.model.DocumentationProvider.tmpDir", tmpDir.getPath());

        //
        // Documentation product root
        //
        String documentationProductRoot = initDocumentationProductRoot(tmpDir, configuration);
        // Null means the root is neither on disk nor copyable, so the key keeps whatever the
        // config files set, if anything.
        if (documentationProductRoot != null) {
            configuration.setProperty(EMF_ADAPTERS1_DOCUMENTATION_IMPL_DOCUMENTATION_PRODUCT_ROOT_KEY, documentationProductRoot);
        }

        //
        // Debugging
        //
        if (logger.isDebugEnabled()) {
            // Built only at debug level to avoid walking and concatenating every property on each
            // startup otherwise.
            StringBuilder configurationList = new StringBuilder();
            configurationList.append("loaded configuration is: \n");
            for (String key : configuration.stringPropertyNames()) {
                configurationList.append(key);
                configurationList.append('=');
                configurationList.append(configuration.getProperty(key));
                configurationList.append('\n');
            }
            logger.debug(configurationList.toString());
        }

        return configuration;
    }

    /**
     * Both branches quote the text for XML, whether it is the localized default or the configured
     * description.
     */
    public String getWarDescription(Locale locale) {
        if ((warDescription == null) || warDescription.equalsIgnoreCase(DEFAULT_WAR_DESCRIPTION)) {
            return Strings.quoteForXML(RB.getStringResource(RB_KEY, "default.war.description.txt", locale)); //$NON-NLS-1$
        }
        return Strings.quoteForXML(warDescription);
    }

    /**
     * A configured value must match yyyy-MM-dd'T'HH:mm:ss.SSSZ, parsed with English rules, and is
     * then shown as a FULL date and time for the caller's locale. A value that does not parse
     * yields a localized message that includes the raw string.
     */
    public String getWarTimestamp(Locale locale) {
        String formattedWarTimestamp;
        if (warTimestamp == null || warTimestamp.equalsIgnoreCase(DEFAULT_WAR_TIMESTAMP)) {
            formattedWarTimestamp = Strings.quoteForXML(RB.getStringResource(RB_KEY, "default.war.timestamp.txt", locale)); //$NON-NLS-1$
        } else {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
            try {
                // parse the configured string assuming the English locale
                SimpleDateFormat simpleDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",Locale.ENGLISH);
                formattedWarTimestamp = df.format(simpleDf.parse(warTimestamp));
            } catch (ParseException e) {
                formattedWarTimestamp = Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "war.timestamp.invalid.fmt.txt", locale),
                                                                                 warTimestamp));
            }
        }

        return formattedWarTimestamp;
    }

    /**
     * getRealPath returns null when the context path has no file-system location, as in an
     * unexpanded war. The resources are then copied to tmpDir plus the same context path, e.g.
     * tmpDir/WEB-INF/docproducts. Nothing to copy gives null; any other copy failure stops
     * startup.
     */
    private String initDocumentationProductRoot(File tmpDir, Properties configuration) throws IOException, ServletException {

        // Find configured value. Note the default value (second parameter to getProperty) needs to match that in
        // com.ralnoro.doc.webapp package in the Documentation.config file
        String documentationProductContextRoot = configuration.getProperty(DOCUMENTATION_PRODUCT_CONTEXT_ROOT_KEY, "/WEB-INF/docproducts"); //$NON-NLS-1$

        String documentationProductRoot = context.getRealPath(documentationProductContextRoot);
        if (documentationProductRoot == null) {

            // documentationProductRoot is not accessible through the file
            // system, so copy it out into the temporary directory

            documentationProductRootFile = new File(tmpDir, documentationProductContextRoot);

            try {
                context.log(MessageFormat.format(RB.getStringResource(RB_KEY, "copying.documentation.to.temporary.space.fmt.log"),
                        documentationProductRootFile.getPath()));
                ServletContextCopier.copy(context, documentationProductContextRoot, documentationProductRootFile);
                documentationProductRoot = documentationProductRootFile.getPath();
            } catch (FileNotFoundException e) {
                // nothing there to copy
                documentationProductRoot = null;
            } catch (IOException e) {
                throw new ServletException(MessageFormat.format(RB.getStringResource(RB_KEY, "unable.to.copy.documentation.to.temporary.space.fmt.log"),
                        documentationProductRootFile.getPath()), e);
            }
        }

        return documentationProductRoot;
    }

    /**
     * The provider hands out the model for this configuration; cleanUp returns it through
     * releaseDocumentation.
     */
    private void initDocumentation(Properties configuration) throws SASDocModelException {
        documentation = DocumentationProvider.getInstance().getDocumentation(configuration);
    }

    /**
     * Null when the key is absent; the getters handle null.
     */
    private void initWarDescription(Properties configuration) {
        warDescription = configuration.getProperty(WAR_DESCRIPTION_KEY);
    }

    private void initWarTimestamp(Properties configuration) {
        warTimestamp = configuration.getProperty(WAR_TIMESTAMP_KEY);
    }

    private void initVersionInfo(Properties configuration) {
        versionInfo = configuration.getProperty(VERSION_INFORMATION_KEY);
    }

    private void initSoftwareComponentName(Properties configuration) {
        softwareComponentName = configuration.getProperty(WEBDOCMD_SOFTWARE_COMPONENT_KEY);
    }

    /**
     * Sets a JVM-wide system property, so it affects every component in the same JVM.
     */
    private void initLucene() {
        // Don't use locks in Lucene, we just want read access
        System.setProperty("disableLuceneLocks", "true");
    }

    /**
     * A release failure is only logged, and the finally block still clears the model and deletes
     * the copied product tree, so shutdown continues.
     */
    @PreDestroy
    public void cleanUp() throws Exception {

        try {
            if (documentation != null) {
                DocumentationProvider.getInstance().releaseDocumentation(documentation);
            }
        } catch (SASDocModelException e) {
            logger.error(RB.getStringResource(RB_KEY, "release.documentation.failed.log"), e);
        } finally {
            documentation = null;
            if (documentationProductRootFile != null) {
                recursivelyDelete(documentationProductRootFile);
                documentationProductRootFile = null;
            }
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete only removes
     * an empty directory. A failed delete is logged and the walk goes on.
     */
    private void recursivelyDelete(File file) {

        if (file.isDirectory()) {

            File[] children = file.listFiles();

            for (int i = 0; i < children.length; i++) {
                File child = children[i];
                recursivelyDelete(child);
            }
        }

        if (!file.delete()) {
            logger.error(MessageFormat.format(RB.getStringResource(RB_KEY, "unable.to.delete.the.file.fmt.log"), file.getPath()));
        }
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public String getSoftwareComponentName() {
        return softwareComponentName;
    }

}
