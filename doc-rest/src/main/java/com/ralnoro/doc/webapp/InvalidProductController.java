/*
 * Serves GET /invalidProduct. It takes the locale from the optional _locale parameter or, failing
 * that, from the request, and stores it in LocaleHolder. It then returns the invalid-product list
 * that Documentation builds for that locale as the response body.
 */
package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.InvalidProduct;
import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.framework.commons.holders.LocaleHolder;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class InvalidProductController {

    @Autowired
    private Documentation documentation;

    /**
     * Obtain a list of all invalid products.
     *
     * @param request the servlet request
     * @param _locale the locale string (optional)
     * @return the invalid products
     * @throws Exception if an exception occurs
     */
    @RequestMapping(value = "/invalidProduct", method = RequestMethod.GET)
    public @ResponseBody List<InvalidProduct> getInvalidProducts(HttpServletRequest request,
            @RequestParam(value = "_locale", required = false) String _locale) throws Exception {
        // Only a null _locale falls back to the request's locale, so an empty string is still
        // handed to stringToLocale.
        Locale locale = (_locale != null)
                            ? LocaleSupport.stringToLocale(_locale)
                            : request.getLocale();
        // The locale is set before the Documentation call, so anything that reads LocaleHolder
        // during that call sees this request's locale.
        LocaleHolder.set(locale);
        List<InvalidProduct> products = documentation.getInvalidProductList(locale);
        return products;
    }
}
