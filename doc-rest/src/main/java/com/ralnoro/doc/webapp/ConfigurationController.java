package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.LocaleSupport;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves configuration details as a response body built from three other controllers.
 */
@Controller
public class ConfigurationController {

    @Autowired
    private Documentation documentation;

    @Autowired
    private ProductController productController;

    @Autowired
    private InvalidProductController invalidProductController;

    /**
     * Returns configuration information, including the set of products that
     * have been loaded.
     * 
     * @param request
     *            The HttpServletRequest that initiated the request.
     * @param _locale
     *            the locale to use
     * @return a Map with the "description", "timeStamp", "products" and
     *         "invalidProducts" entries.
     * 
     * @throws Exception
     *             if there is some sort of error
     */
    @RequestMapping(value = "/configurationInfo", method = RequestMethod.GET)
    public @ResponseBody
    Map<String, Object> getConfigurationInfo(HttpServletRequest request,
            @RequestParam(value = "_locale", required = false) String _locale) throws Exception {
        // Spring serializes this map as the response body, so consumers depend on these four key
        // names.
        Map<String, Object> configurationInfo = new HashMap<String, Object>();
        // An explicit _locale overrides the request locale. Without one, request.getLocale() is
        // used, and that falls back to the server default when the request names no locale.
        Locale locale = (_locale != null) ? LocaleSupport.stringToLocale(_locale) : request.getLocale();
        configurationInfo.put("description", documentation.getWarDescription(locale));
        configurationInfo.put("timeStamp", documentation.getWarTimestamp(locale));
        // The raw _locale string is passed on, null when absent, not the Locale resolved above.
        configurationInfo.put("products", productController.getProducts(request, _locale));
        configurationInfo.put("invalidProducts", invalidProductController.getInvalidProducts(request, _locale));
        return configurationInfo;
    }

}
