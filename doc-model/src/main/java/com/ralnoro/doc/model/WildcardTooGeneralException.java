package com.ralnoro.doc.model;

/**
 * A wildcard in a full-text query matches too many terms to be searched.
 */
public class WildcardTooGeneralException extends SASDocModelException
{
    private static final long serialVersionUID = 1L;

    public WildcardTooGeneralException(String message)
    {
        super(message);
    }

    public WildcardTooGeneralException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
