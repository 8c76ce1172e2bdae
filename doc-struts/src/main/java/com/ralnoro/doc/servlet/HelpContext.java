package com.ralnoro.doc.servlet;

import com.ralnoro.doc.struts.HelpSession;
import com.ralnoro.doc.struts.HelpSessionCookieSupport;
import com.ralnoro.doc.struts.HelpSessionData;
import com.ralnoro.doc.struts.HelpSessionForm;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.SASDocStartupPlugin;
import com.ralnoro.framework.config.UrlGeneratorInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HelpContext extends HttpServlet {
	private static final long serialVersionUID = 3689064028362192691L;

    private static Log log = LogFactory.getLog(HelpContext.class);

	/**
	 * The key of a <code>String</code> attribute stored on the
	 * {@link ServletRequest request} for the help context of the
	 * specified {@link ServletRequest request}.
	 */
	public static final String HELP_CONTEXT_KEY = HelpContext.class.getName();

    /**
     * The name of the key that we use to store the help session in the 
     * session. It is appended to a context specific key (e.g.
     * "/sashelp/helpSession").
     */
    public static final String HELP_SESSION_KEY = "helpSession";

    /**
     * Name of the init parameter holding the regular expression used to
     * parse the request.
	 */
	private static final String HELP_CONTEXT_PATTERN_PARAM = "helpContextPattern";
	private Pattern helpContextPattern;
    
    private static UrlGeneratorInterface urlGenerator = null;

    private static String rootUrl = null;
    
    /**
     * Specify the url generator to use in our operation
     */
    public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
        HelpContext.urlGenerator = urlGenerator;
        initRootUrl();
    }
    
	/**
	 * Initialize this servlet.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// Read the help context parsing pattern.
		String pattern = config.getInitParameter(HELP_CONTEXT_PATTERN_PARAM);
        if(pattern == null) {
			throw new ServletException(MessageFormat.format(
                RB.getStringResource(
                  "HelpContext.pattern.initialization.parameter.was.not.specified.fmt.log"
                ),
                new Object[]{HELP_CONTEXT_PATTERN_PARAM}
			));
        }
        
        try{
            helpContextPattern = Pattern.compile(pattern);
        } catch (PatternSyntaxException e) {
            throw new ServletException(MessageFormat.format(
                RB.getStringResource(
                  "HelpContext.pattern.was.invalid.fmt.log"
                ),
                new Object[]{
                  pattern,
                  HELP_CONTEXT_PATTERN_PARAM
                }),
                e
			);
        }
		// Make sure the pattern has 2 capturing groups.
		if(helpContextPattern.matcher("").groupCount() != 2) {
			throw new ServletException(MessageFormat.format(
                RB.getStringResource(
                  "HelpContext.pattern.must.specify.exactly.two.capturing.groups.fmt.log"
				  ),
                new Object[]{
                  pattern,
                  HELP_CONTEXT_PATTERN_PARAM
                }
			));
		}
	}

	/**
	 * Process a GET request from the client.
	 *
	 * @param request  the <code>HttpServletRequest</code> representing the client's
	 *                 request
	 * @param response the <code>HttpServletResponse</code> that receives this
	 *                 servlet's response
	 * @throws ServletException if a Servlet exception occurs
	 * @throws IOException      if an I/O error occurs
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
    	throws ServletException, IOException 
	{
		forwardRequest(request, response);
	}

	/**
	 * Process a POST request from the client.
	 *
	 * @param request  the <code>HttpServletRequest</code> representing the client's
	 *                 request
	 * @param response the <code>HttpServletResponse</code> that receives this
	 *                 servlet's response
	 * @throws ServletException if a Servlet exception occurs
	 * @throws IOException      if an I/O error occurs
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response) 
	throws ServletException, IOException 
	{
		forwardRequest(request, response);
	}

	/**
	 * Forward a request.
	 */
    private void forwardRequest(HttpServletRequest request, HttpServletResponse response) 
    	throws ServletException, IOException 
	{
		// Initialize the help context.
        String requestPath = new StringBuffer(request.getServletPath()).append(request.getPathInfo() == null ? "" : request.getPathInfo()).toString();
		Matcher matcher = helpContextPattern.matcher(requestPath);
		if(!matcher.matches()) {
			throw new ServletException(MessageFormat.format(
				RB.getStringResource(
                    "HelpContext.invalid.help.context.request.fmt.log"
                ),
				new Object[]{requestPath}
    		));
		}
		String helpContext = matcher.group(1);
        String forwardUrl = matcher.group(2);
		request.setAttribute(HELP_CONTEXT_KEY, helpContext);
        
        HttpHelpSession helpSession = null;
        try{
            // Did this request originate from the session timeout page?
            boolean sessionTimeoutPage = new Boolean(request.getParameter("sessionTimeoutPage")).booleanValue();
		    
            // Make the help session form kept in the session available on the request.
            moveHelpSessionFormToRequest(request);
            
            // Initialize the help session, and send the timeout script if the session expired.
            helpSession = openHelpSession(request, response, helpContext, forwardUrl, sessionTimeoutPage);
            if(helpSession.isExpired()){
                if(request.getRequestURI().contains("MethodInvocationServlet")){
                    request.getRequestDispatcher("/scripts/sasdoc_timeout.js").forward(request, response);
                }else{
                    request.getRequestDispatcher("/scripts/sasdoc_timeout_js.jsp").forward(request, response);
                }
            }else{
                // Forward the request.
                doForward(request, response, forwardUrl);
            }
        }finally{
            if (helpSession != null){
                helpSession.close();
            }
        }
	}

    private void moveHelpSessionFormToRequest(HttpServletRequest request){
        HelpSessionForm helpSessionForm = getHelpSessionForm(request);
        if (helpSessionForm != null){
            request.setAttribute("helpSessionForm", helpSessionForm);
        }
    }

	protected void doForward(
		HttpServletRequest request,
		HttpServletResponse response, 
		String forwardUrl
	)
        throws ServletException, IOException {
        request.getRequestDispatcher(forwardUrl).forward(request, response);
	}

	/**
	 * Find, create and/or restore the help session as appropriate.
	 */
	private HttpHelpSession openHelpSession(
		HttpServletRequest request,
		HttpServletResponse response,
		String helpContext,
		String forwardUrl,
        boolean sessionTimeoutPage
	){
        boolean newHelpSession = false;
        boolean restoredFromCookies = false;
		HttpHelpSession helpSession;
		HttpSession session = request.getSession(forwardUrl.startsWith("/ui/"));
		
		// Try to get the HttpHelpSession from the HttpSession  
		// or create a new one.
		if (session != null){
		  synchronized (session) {
			  String key = new StringBuffer(helpContext).
			  	append('/').append(HELP_SESSION_KEY).toString();
			  helpSession = (HttpHelpSession)session.getAttribute(key);
			  if(helpSession == null) {
			  	newHelpSession = true;
		          
				Cookie[] cookies = request.getCookies();
				helpSession = restoreHelpSession(request, helpContext, cookies, sessionTimeoutPage);
				restoredFromCookies = helpSession.isExpired(); // expired has just been calculated
	      
			  	helpSession.initComponentPropertyManager(request);
				session.setAttribute(key, helpSession);
		        
				if(log.isDebugEnabled()) {
				  log.debug(MessageFormat.format(
					  RB.getStringResource(
                          "HelpContext.new.help.session.created.fmt.log"
                      ),
					  new Object[]{
						  session.getId(), forwardUrl, helpSession}
				  ));
				}
			  } else {
			  	// Make sure to update the servlet context on existing help session
			  	// objects.
			  	helpSession.setServletContext(getServletContext());
		        
		        // An existing help session exists, so it cannot be expired.
		        helpSession.setExpired(false);
		        
				if(log.isDebugEnabled()) {
				  log.debug(MessageFormat.format(
					  RB.getStringResource(
                          "HelpContext.used.existing.help.session.fmt.log"
                      ),
					  new Object[]{session.getId(), forwardUrl, helpSession}
				  ));
				}
			  }
			  helpSession.markCurrentProduct();
		  }			  
		} else {
			newHelpSession = true;
			
			Cookie[] cookies = request.getCookies();
			helpSession = restoreHelpSession(request, helpContext, cookies, sessionTimeoutPage);
			restoredFromCookies = helpSession.isExpired(); // expired has just been calculated
		        
			if(log.isDebugEnabled()) {
			  log.debug(MessageFormat.format(
				  RB.getStringResource(
                      "HelpContext.new.help.session.created.without.http.session.fmt.log"
                  ),
				  new Object[]{forwardUrl, helpSession}
			  ));
			}
		}
	
		// The help session is stored in an attribute on the 
		// request, so that it can be found directly by the 
        // downstream application code.
        request.setAttribute(HELP_SESSION_KEY, helpSession);
		
		// Now open the session.
		helpSession.open(response, request);
        
        // A new help session, or a request from the session timeout page,
        // counts as a product change.
        if (newHelpSession || sessionTimeoutPage) {
            helpSession.productChanged();
        }

		// Rebind components from the session or store the bindings 
		// in the session as necessary.
		if(restoredFromCookies){
			// The help session was restored from cookies, so rebind
			// its components.
			helpSession.restoreComponents();    
		} else {
			// Store the component properties in the session.
			helpSession.saveDirtyComponents();
		}
		
		return helpSession;
	}
	
    /**
     * Restore the help session.
     */
    private HttpHelpSession restoreHelpSession(
        HttpServletRequest request,
        String helpContext,
        Cookie[] cookies,
        boolean sessionTimeoutPage
    ) {
        String cookiePath = request.getContextPath() + helpContext;
        HttpHelpSession helpSession = new HttpHelpSession(
            cookiePath,
            getServletContext()
        );
        
        HelpSessionData defaultHelpSession = SASDocStartupPlugin.getDefaultHelpSession(getServletContext());
        defaultHelpSession.copyTo(helpSession);

        // Set up the session using the cookies or default values.
        if(cookies != null) {
			List updatedProperties = HelpSessionCookieSupport.decodeAndSet(helpSession, cookies);
            helpSession.setExpired(!updatedProperties.isEmpty() && !sessionTimeoutPage);
            
            // When the request itself carries selectedProduct, macroVersion,
            // selectedLocale and selectedTopic, the session is not treated
            // as expired.
            String selectedProduct = request.getParameter("selectedProduct");
            String macroVersion = request.getParameter("macroVersion");
            String selectedLocale = request.getParameter("selectedLocale");
            String selectedTopic = request.getParameter("selectedTopic"); 
            
            if (selectedProduct != null && macroVersion != null && selectedLocale != null && selectedTopic != null) {
            	helpSession.setExpired(false);
            }
        } else {
            // Without cookies there is nothing to restore.
        	helpSession.setExpired(false);
        }
        
        if(!helpSession.isExpired()) {
            // Check the locale in request 
            String selectedLocale = request.getParameter("selectedLocale");
            if(selectedLocale != null) {
            	helpSession.setLocaleSetFrom(HelpSession.LOCALE_SET_FROM_URL);
                helpSession.setSelectedLocale(selectedLocale);
            }else{
	            // If the locale is still the default one, use the locale
            	// the user has set in their browser.
		        if(HelpSession.LOCALE_DEFAULTED.equals(helpSession.getLocaleSetFrom())) {
		        	helpSession.setSelectedLocale(request.getLocale().toString());
		        	helpSession.setLocaleSetFrom(HelpSession.LOCALE_SET_FROM_REQUEST);
		        }
            }
        }
        
        return helpSession;
    }

	/**
	 * @return the help context as an NMTOKEN for use as part of an XML id. 
	 */
	public static String getHelpContextAsNMTOKEN(ServletRequest servletRequest) {
		try {
			return URLEncoder
				.encode(getHelpContext(servletRequest), "UTF-8")
				        .replace('%', '_');
		} catch(UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Get the virtual root folder for the help session which the 
	 * <code>ServletRequest</code> was intended for.  This is not 
	 * defined as a virtual help root folder as this not really 
	 * intended to actually ever function as a virtual help root, 
	 * it is only intended to be part of the request path.  The 
	 * value here is the part of the servlet path plus path info
	 * matched by the first group of the help context pattern.
	 */
	public static String getHelpContext(ServletRequest request) {
		return (String)request.getAttribute(HELP_CONTEXT_KEY);
	}
	
	/**
	 * Get the key to store the helpSessionForm in the session for a given help context 
	 */
	public static String getHelpSessionFormKey(ServletRequest request){
  		String helpContext = HelpContext.getHelpContext(request);
		return new StringBuffer(helpContext).append("/helpSessionForm").toString();
	}

    /**
     * Get the help session form instance from the request or the session.
     */
    public static HelpSessionForm getHelpSessionForm(HttpServletRequest request) {
        HelpSessionForm form = (HelpSessionForm)request.getAttribute("helpSessionForm");
        if(form == null) {
  		    HttpSession session = request.getSession(false);
  		    if(session != null) {
  		    	String key = getHelpSessionFormKey(request);

			    form = (HelpSessionForm)session.getAttribute(key);
		    }
        }
	    return form;
    }    
    
    /**
     * Returns the HttpHelpSession object which should exist as a request attribute.
     */
    public static HttpHelpSession getHelpSession(HttpServletRequest request) {
    	return (HttpHelpSession) request.getAttribute(HELP_SESSION_KEY);
    }

    /**
     * Set the help session form instance in the session.
     */
    public static void setHelpSessionForm(
        HttpServletRequest request, 
        HelpSessionForm form
    ){
        HttpSession session = request.getSession(true);
	    
		String key = getHelpSessionFormKey(request);
	    session.setAttribute(key, form);
    }
    
  /****************************************************************************
     * Constructs a URL for the current help context and the provided relative
     * URL.  This can be used by taglibs, filters, servlets, and jsps.
     * 
     * @param request
     *          The current HTTP request.
     * @param helpContextRelativeUrl
     *          The URL which is relative to the current help context.
     * @return A URL for the help context.
     */
	public static final String constructUrl
	(
		HttpServletRequest request,
		String helpContextRelativeUrl
	)
		throws UnsupportedEncodingException
	{
		return constructUrl(
			request, 
			getHelpContext(request),
			helpContextRelativeUrl,
			Collections.EMPTY_MAP);
	}

    /****************************************************************************
     * Constructs a URL for the current help context and the provided relative
     * URL.  This can be used by taglibs, filters, servlets, and jsps.
     * 
     * @param request
     *          The current HTTP request.
     * @param helpContextRelativeUrl
     *          The URL which is relative to the current help context.
     * @param parameters
     *          A Map of key/value pairs to include as part of the URL.
	 *          The Map keys are Strings which must be valid xml nmtokens;
	 *          they are not encoded.
     * @return A URL for the help context.
     */
    public static final String constructUrl
	(
        HttpServletRequest request,
        String helpContextRelativeUrl,
		Map parameters	
    )
		throws UnsupportedEncodingException
    {
		return constructUrl(
			request, 
			getHelpContext(request),
			helpContextRelativeUrl,
			parameters);
    }

    /****************************************************************************
     * Constructs a URL for the current help context and the provided relative
     * URL.  This can be used by taglibs, filters, servlets, and jsps.
     * 
     * @param request
     *          The current HTTP request.
     * @param helpContext
     *          The help context which will be used as the base for the URL.
     * @param helpContextRelativeUrl
     *          The URL which is relative to the current help context.
     * @return A URL for the help context.
     */
	public static final String constructUrl
	(
        HttpServletRequest request,
        String helpContext,
        String helpContextRelativeUrl
    )
		throws UnsupportedEncodingException
    {
		return constructUrl(
			request, 
			helpContext, 
			helpContextRelativeUrl,
			Collections.EMPTY_MAP);
    }

    /****************************************************************************
     * Constructs a URL for the current help context and the provided relative
     * URL.  This can be used by taglibs, filters, servlets, and jsps.
     * 
     * @param request
     *          The current HTTP request.
     * @param helpContext
     *          The help context which will be used as the base for the URL.
     * @param helpContextRelativeUrl
     *          The URL which is relative to the current help context.
     * @param parameters
     *          A Map of key/value pairs to include as part of the URL.
	 *          The Map keys are Strings which must be valid xml nmtokens;
	 *          they are not encoded.
     * @return A URL for the help context.
     */
	public static final String constructUrl
	(
        HttpServletRequest request,
        String helpContext,
        String helpContextRelativeUrl,
		Map parameters	
    )
		throws UnsupportedEncodingException
    {
		StringBuilder link = new StringBuilder();
        
        if (rootUrl != null) {
            link.append(rootUrl);
        } else {
            String scheme = request.getScheme();
            int serverPort = request.getServerPort();
    		link.append(scheme).append("://").append(request.getServerName());
            
            if (!("http".equals(scheme) && serverPort == 80) &&
                !("https".equals(scheme) && serverPort == 443)) {
        	   link.append(":").append(serverPort);
            }

            link.append(request.getContextPath());
        }
         
		link.append(helpContext);
		
        link.append(helpContextRelativeUrl);
        
		if(parameters.size() > 0) {
			link.append('?');
			Iterator i = parameters.entrySet().iterator();
			while(i.hasNext()) {
				Map.Entry parameter = (Map.Entry)i.next();
				link.append((String)parameter.getKey())
					.append('=');
                if (parameter.getValue() instanceof String) {
					link.append(URLEncoder.encode((String) parameter.getValue(), "UTF-8"));
                } else if (parameter.getValue() instanceof StringBuffer) {
    				link.append(URLEncoder.encode(((StringBuffer)parameter.getValue()).toString(), "UTF-8"));
                } else if (parameter.getValue() instanceof Locale) {
                    link.append(URLEncoder.encode((((Locale)parameter.getValue()).toString()), "UTF-8"));
                } else if (parameter.getValue() instanceof Boolean) {
                    link.append(URLEncoder.encode((((Boolean)parameter.getValue()).toString()), "UTF-8"));
				}
				if(i.hasNext()) {
					link.append('&');
				}
			}
		}
		
		return link.toString();
    }
    
    private static void initRootUrl() {
        String webdocmdSoftwareComponent = SASDocStartupPlugin.getSoftwareComponentName();
        if ((webdocmdSoftwareComponent != null) && (webdocmdSoftwareComponent.length() > 0)
            && (urlGenerator != null)) {
            rootUrl = urlGenerator.getRootUrl(webdocmdSoftwareComponent);
        }
    }
}
