package com.ralnoro.doc.model;

import java.util.List;
import java.util.Locale;

/**
 * All documentation products loaded from one documentation product root.
 */
public interface Documentation
{

    /** The product with that name and macro version; never null. */
    Product getProduct(String name, String macroVersion) throws SASDocModelException;

    /** The default (highest macro version) product with that name; never null. */
    Product getProduct(String name) throws SASDocModelException;

    /** The valid products, in the order of their folder names; never null. */
    List<Product> getProductList(Locale locale) throws SASDocModelException;

    /** The products that failed to load; never null. */
    List<InvalidProduct> getInvalidProductList(Locale locale) throws SASDocModelException;
}
