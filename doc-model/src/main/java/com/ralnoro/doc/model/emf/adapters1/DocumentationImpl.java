package com.ralnoro.doc.model.emf.adapters1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import com.ralnoro.doc.model.Documentation;
import com.ralnoro.doc.model.InvalidProduct;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;

/**
 * The documentation products found under a documentation product root folder.
 */
public class DocumentationImpl implements Documentation
{
    /** Configuration key of the documentation product root folder. */
    public static final String DOCUMENTATION_PRODUCT_ROOT = "com.ralnoro.doc.model.emf.adapters1.DocumentationImpl.documentationProductRoot";

    public DocumentationImpl(Properties configuration) throws SASDocModelException
    {
    }

    public Product getProduct(String name, String macroVersion) throws SASDocModelException
    {
        throw new SASDocModelException(name + " " + macroVersion);
    }

    public Product getProduct(String name) throws SASDocModelException
    {
        throw new SASDocModelException(name);
    }

    public List<Product> getProductList(Locale locale)
    {
        return new ArrayList<Product>();
    }

    public List<InvalidProduct> getInvalidProductList(Locale locale)
    {
        return new ArrayList<InvalidProduct>();
    }

    /** Closes every product. */
    public void release()
    {
    }
}
