/*
 * Stand-in for the outside tag library's base tag: a plain TagSupport, which gives the
 * subclasses pageContext and the Tag constants.
 */
package com.ralnoro.taglib;

import javax.servlet.jsp.tagext.TagSupport;

public class BaseTag extends TagSupport
{
    private static final long serialVersionUID = 1L;
}
