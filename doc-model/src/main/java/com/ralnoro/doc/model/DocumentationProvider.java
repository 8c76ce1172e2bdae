package com.ralnoro.doc.model;

import java.util.Properties;

import com.ralnoro.doc.model.emf.adapters1.DocumentationImpl;

/**
 * Creates and releases the documentation of a web application (one per process is the singleton).
 */
public class DocumentationProvider
{
    /** Configuration key of the folder the model may write to. */
    public static final String TMP_DIR = "com.ralnoro.doc.model.DocumentationProvider.tmpDir";

    private static final DocumentationProvider INSTANCE = new DocumentationProvider();

    protected DocumentationProvider()
    {
    }

    public static DocumentationProvider getInstance()
    {
        return INSTANCE;
    }

    /**
     * Loads every product under the folder named by
     * {@link DocumentationImpl#DOCUMENTATION_PRODUCT_ROOT}; a product that fails to load becomes an
     * {@link InvalidProduct}.
     */
    public Documentation getDocumentation(Properties configuration) throws SASDocModelException
    {
        return new DocumentationImpl(configuration);
    }

    /** Closes everything the documentation opened and deletes what it wrote. */
    public void releaseDocumentation(Documentation documentation) throws SASDocModelException
    {
        if (documentation instanceof DocumentationImpl)
            ((DocumentationImpl) documentation).release();
    }
}
