package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.framework.commons.holders.LocaleHolder;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class ProductController {

    @Autowired
    private Documentation documentation;

    /**
     * Obtain a list of all products.
     *
     * @param request the servlet request
     * @param _locale the locale string (optional)
     * @return the products
     * @throws Exception if an exception occurs
     */
    @RequestMapping(value = "/product", method = RequestMethod.GET)
    public @ResponseBody List<Product> getProducts(HttpServletRequest request,
            @RequestParam(value = "_locale", required = false) String _locale) throws Exception {
        // An explicit _locale parameter takes precedence over the request locale taken from
        // Accept-Language.
        Locale locale = (_locale != null)
                            ? LocaleSupport.stringToLocale(_locale)
                            : request.getLocale();
        // Set before the lookup so code reading LocaleHolder during this request agrees with the
        // locale passed in.
        LocaleHolder.set(locale);
        List<Product> products = documentation.getProductList(locale);
        return products;
    }

    /**
     * Find a product whose id matches the {id} path variable.
     *
     * @param request the servlet request
     * @param _locale the locale string (optional)
     * @param id the id as specified in the REST url
     * @return the product
     * @throws SASDocModelException if an exception occurs
     */
    @RequestMapping(value = "/product/{id}", method = RequestMethod.GET)
    public @ResponseBody Product getProduct(HttpServletRequest request,
            @RequestParam(value = "_locale", required = false) String _locale,
            @PathVariable("id") String id) throws SASDocModelException {
        // Same locale rule as getProducts: _locale first, then the request locale.
        Locale locale = (_locale != null)
                    ? LocaleSupport.stringToLocale(_locale)
                    : request.getLocale();
        LocaleHolder.set(locale);
        // getProduct takes only the id, so the locale reaches this call only through LocaleHolder,
        // which is why the holder is set first.
        return documentation.getProduct(id);
    }
}
