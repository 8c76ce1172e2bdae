/*
 * Stand-in for the outside UI component library (tbeans): an image, written as <img> or, as a
 * form element, <input type="image">. Alternate text and title arrive already quoted for XML.
 */
package com.ralnoro.servlet.tbeans.form.html;

import com.ralnoro.servlet.tbeans.StyleInfo;

import java.io.IOException;
import java.io.Writer;

public class Image
{
    private String name;
    private String id;
    private boolean useAsFormElement;
    private StyleInfo styleInfo;
    private String image;
    private String alternateText;
    private String title;
    private String alignment;
    private int borderWidth = -1;

    public void setName(String name) { this.name = name; }
    public void setId(String id) { this.id = id; }
    public void setUseAsFormElement(boolean useAsFormElement) { this.useAsFormElement = useAsFormElement; }
    public void setStyleInfo(StyleInfo styleInfo) { this.styleInfo = styleInfo; }
    public void setImage(String image) { this.image = image; }
    public void setAlternateText(String alternateText) { this.alternateText = alternateText; }
    public void setTitle(String title) { this.title = title; }
    public void setAlignment(String alignment) { this.alignment = alignment; }
    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }

    public void write(Writer out) throws IOException
    {
        out.write(useAsFormElement ? "<input type=\"image\"" : "<img");
        attribute(out, "name", name);
        attribute(out, "id", id);
        attribute(out, "src", image);
        attribute(out, "alt", alternateText);
        attribute(out, "title", title);
        attribute(out, "align", alignment);
        if (borderWidth >= 0)
            attribute(out, "border", String.valueOf(borderWidth));
        if (styleInfo != null)
            attribute(out, "style", styleInfo.getStyle());
        out.write("/>");
    }

    private static void attribute(Writer out, String name, String value) throws IOException
    {
        if (value != null)
            out.write(" " + name + "=\"" + value + "\"");
    }
}
