package com.ralnoro.doc.servlet.compatibility;

import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.struts.SASDocStartupPlugin;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * BaseCompatibilityServlet is an abstract superclass of compatibility
 * servlets. For each compatibility servlet, the {@code doGet} method:
 * <ul>
 *   <li>Process HTTP known and supported parameters with {@code processParameters} </li>
 *   <li>Raise a {@code ServletException} if errors occurred during parameters processing </li>
 *   <li>Build the redirection URL </li>
 *   <li>Sends the HTTP redirect response to client </li>
 * </ul>
 */
public abstract class BaseCompatibilityServlet extends HttpServlet {
    private static final long serialVersionUID = 3257289140767634224L;

    /**
     * The order of steps matters. processMacroVersion reads the "selectedProduct" entry that
     * processParameters stores, and any error recorded by either step stops the request before a
     * redirect is sent.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        StringBuffer errors = new StringBuffer();
        Map parameters = new HashMap();
        processParameters(request, parameters, errors);
        // This must run after processParameters, because it only acts when "selectedProduct" is
        // already in the map.
        processMacroVersion(request, parameters, errors);
        
        // Errors from both steps are joined in one buffer, so the client gets every problem in a
        // single exception.
        if (errors.length() > 0) {
            // After we reviewed the HTTP query parameters, we have detected one ore more
            // errors in these parameters. The errors are reported in a ServletException
            throw new ServletException(errors.toString());
        }

        // Starting from the context path keeps the redirect inside this web application.
        StringBuffer redirectUrl = new StringBuffer(request.getContextPath());
        appendRedirectPath(request, redirectUrl);
        
        // Add any parameters to redirect to the new URL. 
        if (parameters.size() > 0) {
            redirectUrl.append('?');
            // HashMap gives no fixed order, so the order of parameters in the query string can
            // vary between runs.
            Iterator i = parameters.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry parameter = (Map.Entry) i.next();
                redirectUrl.append((String) parameter.getKey()).append('=');
                // Keys are appended without encoding. A value of any type other than these three
                // gives "key=" with nothing after it.
                if (parameter.getValue() instanceof String) {
                    // URLEncoder uses form encoding, where a space becomes '+'. That is valid
                    // inside a query string.
                    redirectUrl.append(URLEncoder.encode((String) parameter.getValue(), "UTF-8"));
                } else if (parameter.getValue() instanceof StringBuffer) {
                    redirectUrl.append(URLEncoder.encode(((StringBuffer) parameter.getValue()).toString(), "UTF-8"));
                } else if (parameter.getValue() instanceof Locale) {
                    // Locale.toString gives the form "zh_TW" for Locale.TAIWAN.
                    redirectUrl.append(URLEncoder.encode(((Locale) parameter.getValue()).toString(), "UTF-8"));
                }
                // '&' goes only between entries, so the query string never ends with a separator.
                if (i.hasNext()) {
                    redirectUrl.append('&');
                }                
            }
        }
                
        // Send the HTTP redirect response to client
        response.sendRedirect(response.encodeRedirectURL(redirectUrl.toString()) );
    }

    /**
     * processParameters This abstract method is responsible for retrieving parameters from HTTP
     * query parameter, check them and if correct store them in the {@code parameters} map. If an
     * error is detected when processing a parameter, it must be reported by adding a descriptive
     * text to the {@code errors} StringBuffer.
     *
     * @param request compatibility {@code HttpServletRequest}
     * @param parameters map to store HTTP query parameters necessary to build the new request URL
     * @param errors errors detected during parameters processing
     */
    protected abstract void processParameters(HttpServletRequest request, Map parameters, StringBuffer errors);

    /**
     * appendRedirectPath This abstract method is responsible for constructing the new URL to redirect the request.
     *
     * @param request compatibility {@code HttpServletRequest}
     * @param redirectUrl buffer containing the new URL for the HTTP redirect response
     */
    protected abstract void appendRedirectPath(HttpServletRequest request, StringBuffer redirectUrl);

    /**
     * processSelectedProductParameter This method extracts the product identifier from HTTP query
     * parameters {@code _pcontent} and {@code _scontent} and stores it in the {@code parameters}
     * map. If both parameters exists, preference is given to {@code _pcontent} if
     * {@code _viewContent} is "prod", else to {@code _scontent}.
     *
     * @param request compatibility {@code HttpServletRequest}
     * @param parameters map to store HTTP query parameters necessary to build the new request URL
     * @param errors contains description of parameters processing errors
     */
    protected void processSelectedProductParameter(HttpServletRequest request, Map parameters, StringBuffer errors) {
        String contentView = request.getParameter("_viewContent");
        boolean prodContentsPreffered = "prod".equalsIgnoreCase(contentView);
        String scontent = request.getParameter("_scontent");
        String pcontent = request.getParameter("_pcontent");
        String selectedProduct = null;
        
      
        // If _pcontent is chosen but does not end with the suffix, an error is recorded and
        // _scontent is not tried.
        if (prodContentsPreffered && pcontent != null && pcontent.length() != 0 && !"none".equalsIgnoreCase(pcontent)) {
            // We use _pcontent parameter only if it is not null, not empty string, not "none" string,
            // and only if _viewContent is "prod"  
            if (pcontent.endsWith(".hlp/config.txt")) {
                // 15 is the length of ".hlp/config.txt", so "base.hlp/config.txt" becomes "base".
                selectedProduct = pcontent.substring(0, pcontent.length() - 15);
            } else {
                // pcontent is not structured as expected.
                errors.append(MessageFormat.format(
                        RB.getStringResource("BaseCompatibilityServlet.must.end.with.fmt.log"), "_pcontent", pcontent));
            }
        } else if (scontent != null && scontent.length() != 0) {
            // We use _scontent if it is not null, not empty string, and:
            // - if _viewContent is not "prod"
            // - or if _pcontent parameter is null, empty string, or "none" string
            if (scontent.endsWith(".hlp/config.txt")) {
                // Same suffix rule as for _pcontent: "base.hlp/config.txt" becomes "base".
                selectedProduct = scontent.substring(0, scontent.length() - 15);
            } else {
                // scontent is not structured as expected.
                errors.append(MessageFormat.format(
                        RB.getStringResource("BaseCompatibilityServlet.must.end.with.fmt.log"), "_scontent", scontent));
            }           
        }
            
        // When neither parameter is given, no product is stored and no error is recorded.
        if (selectedProduct != null) {
            parameters.put("selectedProduct", selectedProduct);
        } 
    }
    
    /**
     * processMacroVersion Looks up the macro version of the selected product, if any, and stores it
     * in the {@code parameters} map.
     */
    private void processMacroVersion(HttpServletRequest request, Map parameters, StringBuffer errors) {
    	String selectedProduct = (String) parameters.get("selectedProduct");
    	if (selectedProduct != null) {
    		String macroVersion = null;
    		try {
				// A lookup failure is recorded as an error. A null macro version just leaves the
				// key out.
				macroVersion = SASDocStartupPlugin.getDocumentation(request.getSession().getServletContext()).getProduct(selectedProduct).getMacroVersion();
			} catch (SASDocModelException e) {
				errors.append(MessageFormat.format(RB.getStringResource("BaseCompatibilityServlet.no.macro.version.fmt.log"), selectedProduct));
			}		
			if (macroVersion != null) {
	            parameters.put("macroVersion", macroVersion);
	        } 
    	}
    }
    
    /**
     * processLocaleParameter This method converts the SAS Document locale passed as {@code _lang}
     * HTTP query parameter to a Java {@code Locale}. The converted locale is stored in the {@code
     * parameters} map. If the {@code _lang} cannot be converted this is reported as an error.
     *
     * @see com.ralnoro.doc.model.LocaleSupport#stringToLocale(String)
     * @param request compatibility {@code HttpServletRequest}
     * @param parameters map to store HTTP query parameters necessary to build the new request URL
     * @param errors contains description of parameters processing errors
     */
    protected void processLocaleParameter(HttpServletRequest request, Map parameters, StringBuffer errors) {
        String lang = request.getParameter("_lang");
        Locale locale;
        
        // A missing or empty _lang is not an error. No locale is passed on.
        if (lang == null || lang.length() == 0) {
            locale = null;

        // zt maps to Taiwan, zh maps to English
        } else if (lang.equalsIgnoreCase("zt")) {
            // These two codes are matched case-insensitively before the general conversion is
            // tried.
            locale = Locale.TAIWAN;
        } else if (lang.equalsIgnoreCase("zh")) {
            locale = Locale.ENGLISH;
        } else {
            locale = LocaleSupport.stringToLocale(lang);
            // A null result from stringToLocale means the code could not be converted.
            if (locale == null) {
                errors.append(MessageFormat.format(RB
                        .getStringResource("BaseCompatibilityServlet.parameter.could.not.be.converted.to.locale.fmt.log"),
                        "_lang", lang));
            }
        }
        
        if (locale != null) {    
            parameters.put("selectedLocale", locale);
        }
    }

    /**
     * processThemeParameter This method stores the compatibility HTTP query parameter {@code _theme}
     * in the {@code parameters} map with key "theme".
     *
     * @param request compatibility {@code HttpServletRequest}
     * @param parameters map to store HTTP query parameters necessary to build the new request URL
     * @param errors contains description of parameters processing errors
     */
    protected void processThemeParameter(HttpServletRequest request, Map parameters, StringBuffer errors) {
        String theme = request.getParameter("_theme");
        // Only a missing _theme is skipped. An empty value is still passed on.
        if (theme != null) {
            parameters.put("theme", theme);
        }
    }

    /**
     * computePathFromStartTabParameter This method computes the new request target path based on the
     * compatibility HTTP query parameter {@code _startTab}.
     *
     * @param request  compatibility {@code HttpServletRequest}
     * @param helpContext path of help context
     * @param defaultPath default path to use if the request must be redirected to initial aspect
     */
    protected String computePathFromStartTabParameter(HttpServletRequest request, String helpContext, String defaultPath) {
        // The tab name is matched case-insensitively, and a missing or unknown tab keeps the
        // default path. For example, helpContext "/help" with "index" gives "/help/ui/index".
        String path = defaultPath;
        String startTab = request.getParameter("_startTab");
        if ("index".equalsIgnoreCase(startTab)) {
            path = helpContext + "/ui/index";
        } else if ("search".equalsIgnoreCase(startTab)) {
            path = helpContext + "/ui/search";
        } else if ("contents".equalsIgnoreCase(startTab)) {
            path = helpContext + "/ui/contents";
        }
        // This can only happen when the caller passes a null default path.
        if (path == null) {
            // No default path and no recognized start tab.
            throw new IllegalStateException(RB.getStringResource("BaseCompatibilityServlet.no.path.log"));
        }
        return path;
    }
}
