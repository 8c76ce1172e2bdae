package com.ralnoro.doc.model;

/**
 * The requested content does not exist in the product (answered with 404).
 */
public class ContentNotFoundException extends SASDocModelException
{
    private static final long serialVersionUID = 1L;

    public ContentNotFoundException(String message)
    {
        super(message);
    }

    public ContentNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
