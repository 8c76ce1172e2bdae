package com.ralnoro.doc.model;

/**
 * Failure of the documentation model: an unknown product, a product or file that cannot be read, a query that cannot be used.
 */
public class SASDocModelException extends Exception
{
    private static final long serialVersionUID = 1L;

    public SASDocModelException(String message)
    {
        super(message);
    }

    public SASDocModelException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
