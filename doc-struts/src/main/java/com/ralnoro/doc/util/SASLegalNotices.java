package com.ralnoro.doc.util;

import com.ralnoro.util.Util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 *  Helper class to support programmatic retrieval of
 *   SAS copyright and legal notice text.
 **/
public class SASLegalNotices
{

    //-- Legal notice resource bundle keys:

    public static final String APACHE           = "SASLegalNotices.Acknowledgement.apache.txt";
    /**
     * These constants, together with APACHE above, are keys that callers pass as ackKey to
     * getAcknowledgement; nothing in this class reads them itself.
     */
    public static final String ANTLR            = "SASLegalNotices.Acknowledgement.antlr.txt";
    public static final String DOM4J            = "SASLegalNotices.Acknowledgement.dom4j.txt";
    public static final String PICOCONTAINER    = "SASLegalNotices.Acknowledgement.picocontainer.txt";
    public static final String LGPL             = "SASLegalNotices.Acknowledgement.lgpl.txt";
    public static final String EPL              = "SASLegalNotices.Acknowledgement.epl.txt";
    public static final String MPL              = "SASLegalNotices.Acknowledgement.mpl.txt";
    public static final String WRAPPER          = "SASLegalNotices.Acknowledgement.wrapper.txt";
    public static final String JDOM             = "SASLegalNotices.Acknowledgement.jdom.txt";
    public static final String NEKOHTML         = "SASLegalNotices.Acknowledgement.nekohtml.txt";
    public static final String ICU              = "SASLegalNotices.Acknowledgement.icu.txt";





    public static final String getLegalStatement( String copyrightFirstYear, String plainTextAckNames )
    {
        return getLegalStatement( copyrightFirstYear, null, plainTextAckNames, false );
    }

    public static final String getLegalStatement( String copyrightFirstYear, String copyrightLastYear, String plainTextAckNames )
    {
        return getLegalStatement( copyrightFirstYear, copyrightLastYear, plainTextAckNames, false );
    }
    /**
     * Example: years "2001" and "2005" select the range format, which receives first year, last
     * year and the all-rights-reserved text as arguments 0, 1 and 2; "2001" with null receives
     * only the year and that text.
     */
    public static final String getLegalStatement( String copyrightFirstYear, String copyrightLastYear, String plainTextAckNames, boolean formatForHTML )
    {
        String  copyright;
        // Equal years such as "2003" and "2003" collapse to the single-year form, so the range
        // format never shows the same year twice.
        if ( copyrightLastYear == null || Util.equal( copyrightFirstYear, copyrightLastYear ))
        {
            String msgFormat  = RB.getStringResource( "SASLegalNotices.Copyright.SingleLine.SingleYear.fmt.txt" );
            // The years are passed as Strings, so MessageFormat inserts them verbatim; a number
            // here could be rendered with grouping, as in "2,003".
            Object[] arguments = new String[] { copyrightFirstYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.txt" ) };
            copyright = MessageFormat.format( msgFormat, arguments );
        }
        else
        {
            String msgFormat  = RB.getStringResource( "SASLegalNotices.Copyright.SingleLine.RangeOfYears.fmt.txt" );
            Object[] arguments = new String[] { copyrightFirstYear, copyrightLastYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.txt" ) };
            copyright = MessageFormat.format( msgFormat, arguments );
        }

        String statement = null;
        // Only null selects the no-third-party format with four arguments; any non-null value,
        // even an empty string, selects the third-party format, which gets the names as argument
        // 4.
        if ( plainTextAckNames == null )
        {
            String msgFormat  = RB.getStringResource( "SASLegalNotices.LegalStatement.NoThirdParty.fmt.txt" );
            Object[] arguments = new String[] {  copyright, RB.getStringResource("SASLegalNotices.GeneralProtection.txt" ),
                                                           RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Title.txt" ),
                                                           RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Desc.txt" ) };
            statement = MessageFormat.format( msgFormat, arguments );
        }
        else
        {
            String msgFormat  = RB.getStringResource( "SASLegalNotices.LegalStatement.ThirdParty.fmt.txt" );
            Object[] arguments = new String[] {  copyright, RB.getStringResource("SASLegalNotices.GeneralProtection.txt" ),
                                                            RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Title.txt" ),
                                                            RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Desc.txt" ),
                                                            plainTextAckNames };
            statement = MessageFormat.format( msgFormat, arguments );
        }
        // HTML conversion runs on the finished statement, so text taken from the resources is
        // escaped as well as the caller's years and names.
        if ( formatForHTML )
            return formatForHTML(statement);
        else
            return statement;
    }

    public static final String getSingleLineCopyright( String copyrightFirstYear, String copyrightLastYear )
    {
        // Defaults to plain text.
        return getSingleLineCopyright( copyrightFirstYear, copyrightLastYear, false );
    }
    /**
     * Repeats the year rule of getLegalStatement; a change to when the range form applies must be
     * made in both places to keep the outputs consistent.
     */
    public static final String getSingleLineCopyright( String copyrightFirstYear, String copyrightLastYear, boolean formatForHTML )
    {
        String  copyright;
        if ( copyrightLastYear == null || Util.equal( copyrightFirstYear, copyrightLastYear ))
        {
            String msgFormat   = RB.getStringResource( "SASLegalNotices.Copyright.SingleLine.SingleYear.fmt.txt" );
            String[] arguments = new String[] { copyrightFirstYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.txt" )  };
            copyright = MessageFormat.format( msgFormat, arguments );
        }
        else
        {
            String msgFormat   = RB.getStringResource( "SASLegalNotices.Copyright.SingleLine.RangeOfYears.fmt.txt" );
            String[] arguments = new String[] { copyrightFirstYear, copyrightLastYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.txt" )  };
            copyright = MessageFormat.format( msgFormat, arguments );
        }
        if ( formatForHTML )
            return formatForHTML( copyright );
        else
            return copyright;

    }

    public static final String getAcknowledgement(String ackKey )
    {
        // A null locale makes the fullest overload use the lookup without a locale.
        return getAcknowledgement( ackKey, null, false );
    }
    public static final String getAcknowledgement(String ackKey, boolean formatForHTML )
    {
        return getAcknowledgement( ackKey, null, formatForHTML );
    }

    public static final String getAcknowledgement( String ackKey, Locale locale )
    {
        return getAcknowledgement( ackKey, locale, false );
    }


    /**
     * A missing key does not throw: the exception is printed to standard error and null is
     * returned.
     */
    public static final String getAcknowledgement( String ackKey, Locale locale, boolean formatForHTML )
    {
        String notice = null;
        try
        {
            if ( locale == null )
                notice = RB.getStringResource( ackKey );
            else
                notice = RB.getStringResource( ackKey, locale );
        }
        catch (MissingResourceException mre)
        {
            System.err.println(mre);
        }
        // The null check keeps formatForHTML from being called on a missing notice, which would
        // fail on the first replaceAll.
        if ( formatForHTML && notice != null )
            return formatForHTML( notice);
        else
            return notice;
    }

    // Escapes HTML special characters, turns (c)/(C) into the copyright entity and newlines into <br/>.
    private static final String formatForHTML( String legalstr )
    {
        // Ampersands must be escaped first; every later replacement inserts an entity that starts
        // with '&', and escaping afterwards would turn "&copy;" into "&amp;copy;".
        legalstr = legalstr.replaceAll("\\&", "&amp;");
        // Runs after the ampersand pass so the inserted "&copy;" survives; "(c)" and "(C)" both
        // become the entity.
        legalstr = legalstr.replaceAll("\\(c\\)", "&copy;");
        legalstr = legalstr.replaceAll("\\(C\\)", "&copy;");
        // Angle brackets are escaped after the ampersand pass, so the "&lt;" and "&gt;" inserted
        // here are not turned into "&amp;lt;".
        legalstr = legalstr.replaceAll("\\<", "&lt;");
        legalstr = legalstr.replaceAll("\\>", "&gt;");
        // Double quotes become "&quot;", so the text is also usable inside a quoted attribute
        // value.
        legalstr = legalstr.replaceAll("\\\"", "&quot;");
        // Newlines become "<br/>" only after '<' and '>' are escaped; done earlier, the tag itself
        // would be escaped into "&lt;br/&gt;".
        legalstr = legalstr.replaceAll("\n", "<br/>");
        // Example: "(C) A & B" followed by a newline becomes "&copy; A &amp; B<br/>".
        return legalstr;
    }

}
