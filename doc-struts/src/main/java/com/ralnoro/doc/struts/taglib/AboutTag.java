/*
 * Gathers the version, build date, product name, WAR description and WAR timestamp, resolves each
 * for the help session's locale, and stores them as request attributes; the tag writes no output
 * and skips its body. doStartTag calls one private getter per value. Each getter swaps in
 * resource-bundle text under the AboutTag. prefix when its source reports a placeholder such as
 * Unknown or default. Any exception is rethrown as a JspException carrying the localized
 * failed.log message.
 */
package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.SASDocStartupPlugin;
import com.ralnoro.framework.commons.util.VersionInfo;
import com.ralnoro.taglib.BaseTag;
import com.ralnoro.util.Strings;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Retrieves the basic information of SASDoc to be used by the about window.
 *
 */

public class AboutTag extends BaseTag
{
    private static final long serialVersionUID = 2486999278558866127L;
    public static final String RB_KEY = "AboutTag.";

    public int doStartTag() throws JspException
    {
        HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

       try
        {
            // All five values are computed before any attribute is set, so a failure in any getter
            // leaves none of the SASDoc_ attributes on the request.
            String version = getVersion(helpSession.getLocale());
            String buildDate = getBuildDate(helpSession.getLocale());
            String productName = Strings.quoteForXML(RB.getStringResource(RB_KEY, "default.product.name.txt",helpSession.getLocale()));
            String warDescription = getWarDescription(helpSession.getLocale());
            String warTimestamp = getWarTimestamp(helpSession.getLocale());

            request.setAttribute("SASDoc_Version", version);
            request.setAttribute("SASDoc_Build_Date", buildDate);
            request.setAttribute("SASDoc_ProductName", productName);
            request.setAttribute("SASDoc_WarDescription", warDescription);
            request.setAttribute("SASDoc_WarTimestamp", warTimestamp);
        }
        catch (Exception e)
        {
            throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
        }
        return SKIP_BODY;
    }


    /**
     * Returns the version reported by SASDocStartupPlugin, replacing Unknown (in any letter case)
     * with the localized unknown.version.txt text; either result passes through
     * Strings.quoteForXML.
     */
    private String getVersion(Locale locale)
    {
        String version = SASDocStartupPlugin.getVersionInfo();
        if (version.equalsIgnoreCase("Unknown"))
        {
            version = RB.getStringResource(RB_KEY, "unknown.version.txt", locale);
        }
        return Strings.quoteForXML(version);
    }


    private String getBuildDate(Locale locale)
    {
        String buildDate = null;
        try
        {
            // Version data is looked up by this tag's own class name and asked for a build date
            // string in the given locale; a ClassNotFoundException is swallowed, leaving null so
            // the fallback text below is used.
            buildDate = VersionInfo.getVersionInfo(this.getClass().getName()).getBuildDateString(locale);
        }
        catch (ClassNotFoundException cnfe) { /* Ignore */ }
        if (buildDate == null)
        {
            buildDate = Strings.quoteForXML(RB.getStringResource(RB_KEY, "unknown.build.date.txt", locale));
        }
        return buildDate;
    }


    private String getWarDescription(Locale locale)
    {
        String warDescription = SASDocStartupPlugin.getWarDescription();
        if (warDescription.equalsIgnoreCase("default"))
        {
            warDescription = RB.getStringResource(RB_KEY, "default.war.description.txt", locale);
        }
        return Strings.quoteForXML(warDescription);
    }


    private String getWarTimestamp(Locale locale)
    {
        String warTimestamp = SASDocStartupPlugin.getWarTimestamp();
        if (warTimestamp.equalsIgnoreCase("Unknown"))
        {
            warTimestamp = Strings.quoteForXML(RB.getStringResource(RB_KEY, "default.war.timestamp.txt", locale));
        }
        else
        {
            // Attempt to parse the warTimestamp: "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);

            try
            {
                // The stored value is parsed with a fixed English pattern that ends in
                // milliseconds and a numeric zone offset, then rewritten with the FULL date and
                // time styles of the session locale; the parser is created per call, so no
                // SimpleDateFormat instance is shared between requests.
                SimpleDateFormat simpleDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
                warTimestamp = df.format(simpleDf.parse(warTimestamp));
            }
            catch (ParseException pe) // The timestamp may not be correct. Report it unparsed in the invalid-format message.
            {
                // The raw value is the only argument handed to MessageFormat, and the resulting
                // message is quoted for XML like the other fallback texts.
                Object[] args = {warTimestamp};
                warTimestamp = Strings.quoteForXML(MessageFormat.format(RB.getStringResource(RB_KEY, "war.timestamp.invalid.fmt.txt", locale), args));
            }
        }
        return warTimestamp;
    }
}
