/*
 * Stand-in for the outside utility library's chained exception: an exception with a cause chain and a
 * printer for the whole chain.
 */
package com.ralnoro.util;

import java.io.PrintStream;

public class ChainedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ChainedException()
    {
        super();
    }

    public ChainedException(String message)
    {
        super(message);
    }

    public ChainedException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ChainedException(Throwable cause)
    {
        super(cause);
    }

    /** Prints t with its stack and its nested causes; the one caller asks for the causes. */
    public static void printStackTrace(Throwable t, PrintStream out, boolean includeCauses)
    {
        t.printStackTrace(out);
    }
}
