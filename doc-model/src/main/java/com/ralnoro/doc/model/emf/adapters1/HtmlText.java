/*
 * Extracts a page's title and visible text by running as a NekoHTML filter whose overrides do not
 * call super, so the events stop here. Title text and other text go to separate buffers, and text
 * inside script or style is dropped. read builds a fresh collector for each file and returns both
 * buffers.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.cyberneko.html.HTMLConfiguration;
import org.cyberneko.html.filters.DefaultFilter;

/**
 * The title and the text of an HTML file, read with NekoHTML; scripts and styles are left out.
 */
final class HtmlText extends DefaultFilter
{
    private final StringBuilder title = new StringBuilder();
    private final StringBuilder text = new StringBuilder();
    private boolean inTitle;
    /**
     * Nesting depth of open script and style elements; text is kept only while it is zero.
     */
    private int skipped;

    private HtmlText()
    {
    }

    /** {title, text} of the file. */
    static String[] read(File file) throws IOException
    {
        HtmlText collector = new HtmlText();
        InputStream in = new FileInputStream(file);
        try
        {
            parse(in, collector);
        }
        finally
        {
            in.close();
        }
        // Only the title is trimmed and has its whitespace runs collapsed; the text keeps its
        // spacing.
        return new String[] { collector.title.toString().trim().replaceAll("\\s+", " "), collector.text.toString() };
    }

    /** Parses the HTML with lower-case element names through the filters, decoding it as UTF-8 unless it says otherwise. */
    static void parse(InputStream in, XMLDocumentFilter... filters) throws IOException
    {
        HTMLConfiguration config = new HTMLConfiguration();
        // Element names arrive lower-cased, so the plain comparisons with "title", "script" and
        // "style" match any case used in the source.
        config.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
        config.setProperty("http://cyberneko.org/html/properties/default-encoding", "UTF-8");
        config.setProperty("http://cyberneko.org/html/properties/filters", filters);
        config.parse(new XMLInputSource(null, null, null, in, null));
    }

    public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
    {
        if ("title".equals(element.rawname))
            inTitle = true;
        else if ("script".equals(element.rawname) || "style".equals(element.rawname))
            skipped++;
        // A space at every tag keeps the words of neighbouring elements apart: <p>a</p><p>b</p>
        // gives " a  b ".
        text.append(' ');
    }

    public void endElement(QName element, Augmentations augs)
    {
        if ("title".equals(element.rawname))
            inTitle = false;
        else if ("script".equals(element.rawname) || "style".equals(element.rawname))
            skipped--;
        text.append(' ');
    }

    public void characters(XMLString s, Augmentations augs)
    {
        if (inTitle)
            title.append(s.ch, s.offset, s.length);
        else if (skipped == 0)
            text.append(s.ch, s.offset, s.length);
    }
}
