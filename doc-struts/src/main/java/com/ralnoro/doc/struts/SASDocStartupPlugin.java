package com.ralnoro.doc.struts;

import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.DocumentationProvider;
import com.ralnoro.doc.model.SASDocModelException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.PlugIn;
import org.apache.struts.config.ModuleConfig;

/**
 * Used to initialize the immutable data in a SASDoc WAR at startup.
 * 
 */
public class SASDocStartupPlugin implements PlugIn
{
   /**
    * The servlet container stores a File under this attribute that names a temporary directory
    * private to this web application.
    */
   private static final String JAVAX_SERVLET_CONTEXT_TEMPDIR_KEY = "javax.servlet.context.tempdir";
   /**
    * Key that hands the resolved filesystem root of the documentation products to the
    * documentation model, along with the rest of the configuration.
    */
   private static final String EMF_ADAPTERS1_DOCUMENTATION_IMPL_DOCUMENTATION_PRODUCT_ROOT_KEY = "com.ralnoro.doc.model.emf.adapters1.DocumentationImpl.documentationProductRoot";
   /**
    * The default prefix for properties in the SASDocStartupPlugin.config file
    */
   public static final String DEFAULT_STARTUP_PLUGIN_KEY = "com.ralnoro.doc.struts.SASDocStartupPlugin.";
   /**
    * The key used to retrieve the documentation object out of the servlet
    * context.
    */
   public static final String DOCUMENTATION_OBJECT = DEFAULT_STARTUP_PLUGIN_KEY + "documentation";
   /**
    * The key used to retrieve the default help session object out of the
    * servlet context.
    */
   public static final String DEFAULT_HELP_SESSION_KEY = DEFAULT_STARTUP_PLUGIN_KEY + "defaultHelpSession";
   /**
    * The property key prefix that configures the default HelpSessionData
    * objects.
    */
   public static final String HELP_SESSION_PROPERTY_KEY_PREFIX = DEFAULT_HELP_SESSION_KEY + ".";
   /**
    * The property key that configures whether idle sessions are prevented from
    * timing out.
    */
   public static final String KEEP_SESSIONS_ALIVE_KEY = DEFAULT_STARTUP_PLUGIN_KEY + "keepSessionsAlive";
   /**
    * The property key that configures where the documentation products are
    * rooted in the SASDoc WAR.
    */
   public static final String DOCUMENTATION_PRODUCT_CONTEXT_ROOT_KEY = DEFAULT_STARTUP_PLUGIN_KEY
         + "documentationProductContextRoot";
   /**
    * The property key that retrieves the SASDoc WAR's user friendly
    * description.
    */
   public static final String WAR_DESCRIPTION_KEY = DEFAULT_STARTUP_PLUGIN_KEY + "warDescription";
   /**
    * The property key that retrieves the SASDoc WAR's timestamp.
    */
   public static final String WAR_TIMESTAMP_KEY = DEFAULT_STARTUP_PLUGIN_KEY + "warTimestamp";
   /**
    * The property key that retrieves the SASDoc version information.
    */
   public static final String VERSION_INFORMATION_KEY = DEFAULT_STARTUP_PLUGIN_KEY + "versionInfo";
   /**
    * The property key that configures whether search highlighting is performed.
    */
   public static final String SHOULD_HIGHLIGHT_KEY = DEFAULT_STARTUP_PLUGIN_KEY + "shouldHighlight";
   /**
    * The property key that retrieves the webdocmd software component name.
    */
   public static final String WEBDOCMD_SOFTWARE_COMPONENT_KEY = DEFAULT_STARTUP_PLUGIN_KEY + "webdocmdSoftwareComponentName";
   /**
    * All of the required help session properties in the SASDoc WAR's
    * configuration.
    */
   public static final String[] REQUIRED_DEFAULT_HELP_SESSION_PROPERTIES = new String[] { "selectedProduct",
         "selectedTopic", "searchHighlightStyle", };

   /**
    * These are static so the static getters work without a plug-in instance. The initial values
    * hold only until init, which overwrites both even when the property is absent.
    */
   private static boolean enableKeepSessionsAlive = false;
   private static boolean shouldHighlight = true;
   
   /**
    * These stay null until init, and remain null for any property the configuration lacks.
    */
   private static String warDescription = null;
   private static String warTimestamp = null;
   private static String versionInfo = null;
   private static String softwareComponentName = null;

   /**
    * Read only during init, so it must be set before init runs. Unset, init uses the defaults alone.
    */
   private String configurationPath = null;
   private ServletContext servletContext;

   private Documentation documentation;

   /**
    * Non-null only when the documentation was copied out of a packed WAR into temporary space.
    * Only that copy is deleted by destroy.
    */
   private File documentationProductRootFile;

   /**
    * @see org.apache.struts.action.PlugIn#destroy()
    */
   public void destroy()
   {
      // A release failure is logged, not thrown, so shutdown continues.
      try
      {
         if (documentation != null)
         {
            DocumentationProvider.getInstance().releaseDocumentation(documentation);
         }
      }
      catch (SASDocModelException e)
      {
         servletContext.log(RB.getStringResource("SASDocStartupPlugin.release.documentation.failed.log"), e);
         // This early return still runs the finally block, so the reference is cleared and the
         // temporary copy is deleted either way.
         return;
      }
      finally
      {
         /*
          * Ensure that the resources have been released.
          */
         documentation = null;
         // When the docs are served from an exploded WAR this field is null, so the real files in
         // the application are never deleted.
         if (documentationProductRootFile != null)
         {
            recursivelyDelete(documentationProductRootFile);
            documentationProductRootFile = null;
         }
      }
   }

   /**
    * Children are deleted before their directory because File.delete fails on a non-empty
    * directory. A failed delete is only logged and the walk continues, so one undeletable file
    * does not keep the rest.
    */
   private void recursivelyDelete(File file)
   {
      if (file.isDirectory())
      {
         // If this is a directory recursively delete its contents
         File[] children = file.listFiles();
         for (int i = 0; i < children.length; i++)
         {
            File child = children[i];
            recursivelyDelete(child);
         }
      }
      // Now delete this file
      if (!file.delete())
      {
         servletContext.log(MessageFormat
               .format(RB
                     .getStringResource("SASDocStartupPlugin.unable.to.delete.the.file.fmt.log"), file.getPath()));
      }
   }

   /**
    * @see org.apache.struts.action.PlugIn#init(ActionServlet, ModuleConfig)
    */
   public void init(ActionServlet servlet, ModuleConfig moduleConfig) throws ServletException
   {
      // Stored first so that logging in destroy and recursivelyDelete works even if a later step
      // fails.
      servletContext = servlet.getServletContext();

      // Now override the default values with ones from the user's config
      // properties file
      try
      {
         // Initialize all of the data in a given order
         Properties configuration = getConfiguration(servlet);

         // The documentation must come first. It consumes the merged configuration, including the
         // temporary directory and the product root added in getConfiguration.
         initDocumentation(servlet, configuration);
         initKeepSessionsAlive(configuration);
         initShouldHighlight(configuration);
         initWarDescription(configuration);
         initWarTimestamp(configuration);
         initVersionInfo(configuration);
         initSoftwareComponentName(configuration);
         initDefaultHelpSession(servlet, configuration);
         // This sets a JVM-wide system property, so it affects every component in the same JVM,
         // not only this application.
         initLucene();
      }
      catch (Exception e)
      {
         // Any failure, checked or runtime, becomes a ServletException with the cause attached,
         // and the plug-in fails to start.
         throw new ServletException(RB.getStringResource("SASDocStartupPlugin.initialization.failed.log"), e);
      }
   }
   
   /**
    * The configuration consisting of the default configuration for the
    * plug-in. If the configuration path is non-null, then the resource at that path
    * is merged over the default plugin configuration. A later configuration
    * element overrides anything specified earlier in the aggregation.
    * <P>
    * See the configuration path setter property for more information.
    * 
    * @return the configuration providing key/value pairs for the
    * configuration of the plug-in.
    * @throws IOException if the configuration could not be loaded.
    * @throws ServletException if the configPath did not provide a resource 
    */
   private Properties getConfiguration(ActionServlet servlet) throws IOException, ServletException
   {
      // First load the default configuration for the plug-in
      InputStream defaultConfigurationInputStream = getClass().getResourceAsStream(
            "SASDocStartupPlugin.config");
      // The defaults are a classpath resource beside this class. Without them start-up stops.
      if (defaultConfigurationInputStream == null)
      {
         throw new ServletException(
               RB.getStringResource("SASDocStartupPlugin.default.configuration.file.missing.log"));
      }
      Properties configuration = new Properties();
      // Each later load replaces keys of the same name and keeps the others, so the user file
      // overrides the defaults key by key.
      try
      {
         configuration.load(defaultConfigurationInputStream);
      }
      finally
      {
         defaultConfigurationInputStream.close();
      }

      // If a configuration path was configured, merge this over the
      // default configuration.
      if (this.configurationPath != null)
      {
         InputStream configurationInputStream = servlet.getServletContext()
               .getResourceAsStream(configurationPath);
         if (configurationInputStream == null)
         {
            throw new ServletException(MessageFormat.format(
                  RB.getStringResource("SASDocStartupPlugin.configuration.file.missing.fmt.log"),
                  configurationPath));
         }
         try
         {
            configuration.load(configurationInputStream);
         }
         finally
         {
            configurationInputStream.close();
         }
      }

      // Add the temp directory information from the servlet context and
      // then dump all of this out onto the DocumentationProvider.
      File tmpDir = (File) servlet.getServletContext().getAttribute(JAVAX_SERVLET_CONTEXT_TEMPDIR_KEY);
      // Set after both loads, so the container's temporary directory always replaces any
      // configured value for this key.
      configuration.setProperty("com.ralnoro.doc.model.DocumentationProvider.tmpDir", tmpDir.getPath());

      // Determine where documentation products are rooted in the context
      String documentationProductRoot = initDocumentationProductRoot(servlet.getServletContext(), tmpDir, configuration);
      // When no documentation root was found, the key keeps whatever the configuration files gave,
      // possibly nothing.
      if (documentationProductRoot != null)
      {
         // If the docRoot property was specified, add to the configuration
         configuration
               .setProperty(EMF_ADAPTERS1_DOCUMENTATION_IMPL_DOCUMENTATION_PRODUCT_ROOT_KEY, documentationProductRoot);
      }

      return configuration;
   }

   /**
    * Returns the exploded directory when the container has one, otherwise a copy under tmpDir, or
    * null when the WAR has no such resource. Only the copy path sets documentationProductRootFile.
    */
   private String initDocumentationProductRoot(ServletContext servletContext, File tmpDir, Properties configuration)
         throws IOException, ServletException
   {
      // Determine where the root of the docs is in the WAR for the default
      // configuration
      String documentationProductContextRoot = configuration.getProperty(DOCUMENTATION_PRODUCT_CONTEXT_ROOT_KEY,
            "/WEB-INF/docproducts");

      // getRealPath returns null when the application runs from an unexpanded WAR.
      String documentationProductRoot = servletContext.getRealPath(documentationProductContextRoot);
      if (documentationProductRoot == null)
      {
         // For example, "/WEB-INF/docproducts" with a tmpDir of /tmp/ctx gives
         // /tmp/ctx/WEB-INF/docproducts.
         documentationProductRootFile = new File(tmpDir, documentationProductContextRoot);
         // The web application is running from WAR so copy from the
         // context to the temporary directory
         try
         {
            servletContext.log(MessageFormat.format(RB
                  .getStringResource("SASDocStartupPlugin.copying.documentation.to.temporary.space.fmt.log"),
                  documentationProductRootFile.getPath()));
            ServletContextCopier.copy(servletContext, documentationProductContextRoot,
                  documentationProductRootFile);
            // A FileNotFoundException means absent documentation and yields null. Any other
            // IOException stops start-up.
            documentationProductRoot = documentationProductRootFile.getPath();
         }
         catch (FileNotFoundException e)
         {
            // The documentation did not exist so use a null documentation
            // product root
            documentationProductRoot = null;
         }
         catch (IOException e)
         {
            throw new ServletException(MessageFormat
                  .format(RB
                        .getStringResource("SASDocStartupPlugin.unable.to.copy.documentation.to.temporary.space.fmt.log"),
                        documentationProductRootFile.getPath()), e);
         }
      }
      return documentationProductRoot;
   }

   private void initDocumentation(ActionServlet servlet, Properties configuration) throws SASDocModelException
   {
      // Published in the servlet context for getDocumentation. The same provider releases it in
      // destroy.
      documentation = DocumentationProvider.getInstance().getDocumentation(configuration);
      servlet.getServletContext().setAttribute(DOCUMENTATION_OBJECT, documentation);
   }

   /**
    * Retrieves the Documentation object pre-loaded with information from the installed
    * series of SAS&reg; products.
    * @param context the application's servlet context
    * 
    * @return a fully initialized Documentation object.
    */
   public static Documentation getDocumentation(ServletContext context)
   {
      // Returns null before init has run or if init failed.
      return (Documentation) context.getAttribute(DOCUMENTATION_OBJECT);
   }

   private void initKeepSessionsAlive(Properties configuration)
   {
      // Boolean.valueOf is true only for "true" in any letter case. An absent or other value gives
      // false.
      enableKeepSessionsAlive = Boolean.valueOf(configuration.getProperty(KEEP_SESSIONS_ALIVE_KEY)).booleanValue();
   }

   private void initShouldHighlight(Properties configuration)
   {
      // A missing key therefore turns highlighting off, despite the field's initial true.
      shouldHighlight = Boolean.valueOf(configuration.getProperty(SHOULD_HIGHLIGHT_KEY)).booleanValue();
   }

   private void initWarDescription(Properties configuration)
   {
      warDescription = configuration.getProperty(WAR_DESCRIPTION_KEY);
   }

   private void initWarTimestamp(Properties configuration)
   {
      warTimestamp = configuration.getProperty(WAR_TIMESTAMP_KEY);
   }

   private void initVersionInfo(Properties configuration)
   {
      versionInfo = configuration.getProperty(VERSION_INFORMATION_KEY);
   }
   
   private void initSoftwareComponentName(Properties configuration)
   {
      softwareComponentName = configuration.getProperty(WEBDOCMD_SOFTWARE_COMPONENT_KEY);
   }

   private void initDefaultHelpSession(ActionServlet servlet, Properties configuration)
   {
      // Built once and shared by all requests through the servlet context. Its keys carry the
      // help-session prefix, for example DEFAULT_HELP_SESSION_KEY + ".selectedProduct".
      HelpSessionData defaultHelpSession = new HelpSessionData(HELP_SESSION_PROPERTY_KEY_PREFIX, configuration);
      servlet.getServletContext().setAttribute(DEFAULT_HELP_SESSION_KEY, defaultHelpSession);
   }

   private void initLucene()
   {
      // Tell Lucene to stop locking its files.
      System.setProperty("disableLuceneLocks", "true");
   }

   /**
    * Retrieves the default HelpSessionData object initialized from the
    * configuration provided by the webdocs.
    * @param context the application's servlet context
    * 
    * @return the default HelpSessionData object.
    */
   public static HelpSessionData getDefaultHelpSession(ServletContext context)
   {
      // Returns null before init has run or if init failed.
      return (HelpSessionData) context.getAttribute(DEFAULT_HELP_SESSION_KEY);
   }

   /**
    * The path to the configuration file used to configure the set up behavior.
    * @param configPath
    */
   public void setConfigurationPath(String configPath)
   {
      // Takes effect only at the next init.
      configurationPath = configPath;
   }

   /**
    * Returns the configuration path.
    * @return configPath
    */
   public String getConfigurationPath()
   {
      return configurationPath;
   }

   /**
    * Returns the configured setting for keeping sessions alive.
    * @return true if sessions should never time out, false
    * otherwise.
    */
   public static boolean getEnableKeepSessionsAlive()
   {
      return enableKeepSessionsAlive;
   }

   /**
    * Returns the configured setting for search highlighting.
    * @return true if search highlighting should be performed on webdocs,
    * false otherwise.
    */
   public static boolean getShouldHighlight()
   {
      return shouldHighlight;
   }

   /**
    * @return the warDescription
    */
   public static String getWarDescription()
   {
      return warDescription;
   }

   /**
    * @return the warTimestamp
    */
   public static String getWarTimestamp()
   {
      return warTimestamp;
   }

   /**
    * @return the versionInformation
    */
   public static String getVersionInfo()
   {
      return versionInfo;
   }

   /**
    * @return the software component name
    */
   public static String getSoftwareComponentName()
   {
      return softwareComponentName;
   }

}
