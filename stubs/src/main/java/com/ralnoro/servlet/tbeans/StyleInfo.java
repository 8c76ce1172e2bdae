/*
 * Stand-in for the outside UI component library (tbeans): the inline CSS style of a component.
 */
package com.ralnoro.servlet.tbeans;

public class StyleInfo
{
    private String style;

    public void setStyle(String style)
    {
        this.style = style;
    }

    public String getStyle()
    {
        return style;
    }
}
