/*
 * Edits the parse events of an HTML page before handing them to the next handler of the NekoHTML
 * filter chain; only the doctype is written straight to the writer. Character data collects in a
 * buffer, and every other event flushes that buffer first, so a query match can span the pieces
 * the parser splits text into. Start and end tags update inBody and the noHighlight depth, and
 * passes() uses them to decide what is forwarded. rewrite converts a, img and script urls in
 * place, and writeCss inserts the stylesheet links once, at head end or body start.
 */
package com.ralnoro.doc.model.emf.adapters1;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.apache.xerces.util.XMLAttributesImpl;
import org.apache.xerces.util.XMLStringBuffer;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.cyberneko.html.filters.DefaultFilter;

import com.ralnoro.doc.model.CSSIncludeHandler;
import com.ralnoro.html.parsing.HTMLUrlHandler;

/**
 * The NekoHTML filter that rewrites a topic on its way to the writer: urls through the url handler,
 * stylesheet links from the CSS handler, the query's words wrapped in highlight elements, and, for
 * body only, everything outside the body left out.
 */
final class HtmlRewriter extends DefaultFilter
{
    private final Writer out;
    private final boolean bodyOnly;
    private final HTMLUrlHandler urlHandler;
    /**
     * Null when no CSS handler was given; writeCss then emits nothing but still sets cssWritten.
     */
    private final String[] cssUrls;
    private final QueryTerms highlight;
    private final String highlightElement;
    private final String highlightCSSClass;
    private final String highlightCSSStyle;

    /**
     * Character data received since the last other event; flushText passes it on and clears it.
     */
    private final XMLStringBuffer text = new XMLStringBuffer();
    /**
     * Set by the first writeCss call made while events pass, so the links appear at most once per
     * document.
     */
    private boolean cssWritten;
    private boolean inBody;
    /**
     * Depth of open script, style, title and textarea elements; text is highlighted only while it
     * is zero.
     */
    private int noHighlight;
    /**
     * Running count that gives each highlight element its own id across the document: highlight0,
     * highlight1 and so on.
     */
    private int hits;

    HtmlRewriter(Writer out, boolean bodyOnly, HTMLUrlHandler urlHandler, CSSIncludeHandler cssHandler, QueryTerms highlight,
        String highlightElement, String highlightCSSClass, String highlightCSSStyle)
    {
        this.out = out;
        this.bodyOnly = bodyOnly;
        this.urlHandler = urlHandler;
        this.cssUrls = cssHandler == null ? null : cssHandler.cssUrls();
        this.highlight = highlight;
        this.highlightElement = highlightElement;
        this.highlightCSSClass = highlightCSSClass;
        this.highlightCSSStyle = highlightCSSStyle;
    }

    private boolean passes()
    {
        // In full mode every event passes; in body-only mode only the events that come while
        // inside the body pass.
        return !bodyOnly || inBody;
    }

    public void doctypeDecl(String root, String publicId, String systemId, Augmentations augs)
    {
        if (bodyOnly)
            return;
        try
        {
            out.write("<!DOCTYPE " + root);
            // With both ids this writes <!DOCTYPE html PUBLIC "p" "s">; with only a system id it
            // writes <!DOCTYPE html SYSTEM "s">.
            if (publicId != null)
                out.write(" PUBLIC \"" + publicId + "\"");
            if (systemId != null)
                out.write((publicId == null ? " SYSTEM \"" : " \"") + systemId + "\"");
            out.write(">\n");
        }
        catch (IOException e)
        {
            throw new XNIException(e);
        }
    }

    public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
    {
        // Buffered text belongs before this tag, so it is flushed first to keep the output in
        // order.
        flushText();
        String name = element.rawname;
        if ("body".equals(name))
        {
            // passes() is tested before inBody is set, so in body-only mode the body start tag
            // itself is left out and only its content goes on.
            if (passes())
                super.startElement(element, attributes, augs);
            inBody = true;
            // In body-only mode the call at head end did nothing, so the links go here, at the
            // start of the body content; in full mode this only acts when no head end came first.
            writeCss();
            return;
        }
        if (isNoHighlight(name))
            noHighlight++;
        rewrite(name, attributes);
        if (passes())
            super.startElement(element, attributes, augs);
    }

    public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs)
    {
        flushText();
        rewrite(element.rawname, attributes);
        if (passes())
            super.emptyElement(element, attributes, augs);
    }

    public void endElement(QName element, Augmentations augs)
    {
        flushText();
        String name = element.rawname;
        if ("head".equals(name))
            writeCss();
        // inBody is cleared before passes() is tested, so in body-only mode the body end tag is
        // dropped, matching the start tag; body never changes noHighlight.
        if ("body".equals(name))
            inBody = false;
        else if (isNoHighlight(name))
            noHighlight--;
        if (passes())
            super.endElement(element, augs);
    }

    public void characters(XMLString s, Augmentations augs)
    {
        // Nothing is forwarded here, because the parser may split one run of text over several
        // calls and highlighting needs the whole run.
        text.append(s);
    }

    public void comment(XMLString s, Augmentations augs)
    {
        flushText();
        if (passes())
            super.comment(s, augs);
    }

    public void processingInstruction(String target, XMLString data, Augmentations augs)
    {
        flushText();
        if (passes())
            super.processingInstruction(target, data, augs);
    }

    public void endDocument(Augmentations augs)
    {
        flushText();
        // The end of the document goes on whatever passes() says.
        super.endDocument(augs);
    }

    private static boolean isNoHighlight(String name)
    {
        return "script".equals(name) || "style".equals(name) || "title".equals(name) || "textarea".equals(name);
    }

    private void rewrite(String name, XMLAttributes attributes)
    {
        if (urlHandler == null)
            return;
        if ("a".equals(name))
        {
            String href = attributes.getValue("href");
            if (href == null)
                return;
            String converted = urlHandler.convertAHref(href);
            set(attributes, "href", converted);
            // The handler decides from both the original and the converted href whether an onclick
            // is added.
            if (urlHandler.applyOnclickAHref(href, converted))
                set(attributes, "onclick", urlHandler.onclickAHref(converted));
        }
        else if ("img".equals(name) && attributes.getValue("src") != null)
            set(attributes, "src", urlHandler.convertImgSrc(attributes.getValue("src")));
        else if ("script".equals(name) && attributes.getValue("src") != null)
            set(attributes, "src", urlHandler.convertScriptSrc(attributes.getValue("src")));
    }

    private static void set(XMLAttributes attributes, String name, String value)
    {
        int index = attributes.getIndex(name);
        if (index >= 0)
            attributes.setValue(index, value);
        else
            attributes.addAttribute(new QName(null, name, name, null), "CDATA", value);
    }

    /** Links the stylesheets once: at the end of the head, or at the start of the body when there is none. */
    private void writeCss()
    {
        // cssWritten is only set once events pass, so in body-only mode the call at head end
        // leaves it unset for the call at body start.
        if (cssWritten || !passes())
            return;
        cssWritten = true;
        if (cssUrls == null)
            return;
        for (String url : cssUrls)
        {
            XMLAttributes attributes = new XMLAttributesImpl();
            set(attributes, "rel", "stylesheet");
            set(attributes, "type", "text/css");
            set(attributes, "href", url);
            // Goes to super directly, so the generated links are not rewritten and do not flush
            // text.
            super.emptyElement(new QName(null, "link", "link", null), attributes, null);
        }
    }

    /** Passes the collected text on, with the query's words wrapped in highlight elements. */
    private void flushText()
    {
        if (text.length == 0)
            return;
        XMLString s = new XMLString(text.ch, text.offset, text.length);
        if (passes())
        {
            // Text goes on unhighlighted when there is no query, outside the body, or inside
            // script, style, title or textarea.
            if (highlight == null || !inBody || noHighlight > 0)
                super.characters(s, null);
            else
                highlight(s.toString());
        }
        text.clear();
    }

    private void highlight(String s)
    {
        // Each range is a start and end offset into s; the loop needs the ranges ascending and not
        // overlapping, since each piece starts where the last one ended.
        List<int[]> found;
        try
        {
            found = highlight.find(s);
        }
        catch (IOException e)
        {
            throw new XNIException(e);
        }
        QName element = new QName(null, highlightElement, highlightElement, null);
        int done = 0;
        // For s = "see the cat" and one range {8, 11}, the loop writes "see the ", then a
        // highlight element with id highlight0 around "cat", then nothing, because the tail is
        // empty.
        for (int[] range : found)
        {
            characters(s.substring(done, range[0]));
            XMLAttributes attributes = new XMLAttributesImpl();
            set(attributes, "id", "highlight" + hits++);
            if (highlightCSSClass != null)
                set(attributes, "class", highlightCSSClass);
            if (highlightCSSStyle != null)
                set(attributes, "style", highlightCSSStyle);
            // The super calls keep the highlight element out of this filter's own element
            // handling, so it neither flushes text nor changes the counters.
            super.startElement(element, attributes, null);
            characters(s.substring(range[0], range[1]));
            super.endElement(element, null);
            done = range[1];
        }
        characters(s.substring(done));
    }

    private void characters(String s)
    {
        // Empty pieces, such as the text before a match at offset 0 or after one at the end, are
        // not sent.
        if (s.length() > 0)
            super.characters(new XMLString(s.toCharArray(), 0, s.length()), null);
    }
}
