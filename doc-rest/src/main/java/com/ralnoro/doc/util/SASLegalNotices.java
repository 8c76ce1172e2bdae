package com.ralnoro.doc.util;

import com.ralnoro.util.Util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Provides access to SAS legal notices.
 * 
 * <p>
 * The third party acknowledgement notices are available from this class as well, 
 * using the acknowledgement keys defined as constants of this class.
 * </p>
 */
public class SASLegalNotices {

	/**
	 * Key for the Apache acknowledgement notice.
	 */
	public static final String APACHE = "SASLegalNotices.Acknowledgement.apache.notrans";

	/**
	 * Key for the ANTLR acknowledgement notice.
	 */
	public static final String ANTLR = "SASLegalNotices.Acknowledgement.antlr.notrans";

	/**
	 * Key for the dom4j acknowledgement notice.
	 */
	public static final String DOM4J = "SASLegalNotices.Acknowledgement.dom4j.notrans";

	/**
	 * Key for the Pico Container acknowledgement notice.
	 */
	public static final String PICOCONTAINER = "SASLegalNotices.Acknowledgement.picocontainer.notrans";
	
	/**
	 * Key for the LGPL acknowledgement notice.
	 */
	public static final String LGPL = "SASLegalNotices.Acknowledgement.lgpl.notrans";

	/**
	 * Key for the Eclipse Public License (EPL) acknowledgement notice.
	 */
	public static final String EPL = "SASLegalNotices.Acknowledgement.epl.notrans";

	/**
	 * Key for the Mozilla Public License (MPL) acknowledgement notice.
	 */
	public static final String MPL = "SASLegalNotices.Acknowledgement.mpl.notrans";

	/**
	 * Key for the Java wrapper acknowledgement notice.
	 */
	public static final String WRAPPER = "SASLegalNotices.Acknowledgement.wrapper.notrans";

	/**
	 * Key for the jdom acknowledgement notice.
	 */
	public static final String JDOM = "SASLegalNotices.Acknowledgement.jdom.notrans";

	/**
	 * Key for the NekoHTML acknowledgement notice.
	 */
	public static final String NEKOHTML = "SASLegalNotices.Acknowledgement.nekohtml.notrans";

	/**
	 * Key for the ICU acknowledgement notice.
	 */
	public static final String ICU = "SASLegalNotices.Acknowledgement.icu.notrans";

	/**
	 * Returns the multi-line legal statement for the specified copyright year as plain text.
	 * The third party information string is included in the statement when it is not null.
	 * 
	 * <p>
	 * You may construct your own legal statement from the individual {@link #getSingleLineCopyright(String, String) copyright} 
	 * statements and {@link com.ralnoro.doc.util.RB#getStringResource(String) non-copyright} 
	 * statements.
	 * </p>
	 */
	public static final String getLegalStatement(String copyrightYear,
			String thirdPartyInfo){
		return getLegalStatement(copyrightYear, null, thirdPartyInfo, false);
	}

	/**
	 * Returns the multi-line legal statement for the specified copyright years as plain text.
	 * The third party information string is included in the statement when it is not null.
	 * 
	 * <p>
	 * You may construct your own legal statement from the individual {@link #getSingleLineCopyright(String, String) copyright} 
	 * statements and {@link com.ralnoro.doc.util.RB#getStringResource(String) non-copyright} 
	 * statements.
	 * </p>
	 */
	public static final String getLegalStatement(String copyrightYear, String copyrightLastYear,
			String thirdPartyInfo){
		// This overload always asks for plain text. Use the four-argument form to get HTML.
		return getLegalStatement(copyrightYear, copyrightLastYear, thirdPartyInfo, false);
	}

	/**
	 * Returns the multi-line legal statement for the specified copyright years, using the 
	 * requested format.  The third party information string is included in the statement 
	 * when it is not null.  The <em>formatForHTML</em> parameter indicates if the string 
	 * should be formatted for HTML or plain text.
	 * 
	 * <p>
	 * You may construct your own legal statement from the individual {@link #getSingleLineCopyright(String, String) copyright} 
	 * statements and {@link com.ralnoro.doc.util.RB#getStringResource(String) non-copyright} 
	 * statements.
	 * </p>
	 */
	public static final String getLegalStatement(String copyrightFirstYear, String copyrightLastYear, String thirdPartyInfo, boolean formatForHTML){

		//use resource bundle to replace elements
		String copyright;
		// The range form is used only when a last year is given and it differs from the first year
		// by Util.equal. Both ("2004", null) and ("2004", "2004") produce the single-year line.
		if(copyrightLastYear != null && !Util.equal(copyrightFirstYear,copyrightLastYear)) {
			//list all years
			String fmt = RB.getStringResource("SASLegalNotices.Copyright.SingleLine.RangeOfYears.fmt.notrans");
			// The argument order must match the resource pattern: {0} first year, {1} last year,
			// {2} rights-reserved text. MessageFormat treats a single quote in the pattern as a
			// quoting character, so the resource must double any apostrophe.
			Object[] args = { copyrightFirstYear, copyrightLastYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.notrans") };
			copyright = MessageFormat.format(fmt, args);
		} else {
			//list only first year 
			String fmt = RB.getStringResource("SASLegalNotices.Copyright.SingleLine.SingleYear.fmt.notrans");
			// In the single-year pattern, {0} is the year and {1} is the rights-reserved text.
			Object[] args = { copyrightFirstYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.notrans") };
			copyright = MessageFormat.format(fmt, args);
		}

		String statement = null;
		// Only null selects the pattern without third-party text. An empty string still selects
		// the ThirdParty pattern and fills {4} with nothing.
		if (thirdPartyInfo == null) {
			String fmt = RB.getStringResource("SASLegalNotices.LegalStatement.NoThirdParty.fmt.notrans");
			Object[] args = { copyright,
					RB.getStringResource("SASLegalNotices.GeneralProtection.notrans"),
					RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Title.notrans"),
					RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Desc.notrans")
			};
			statement = MessageFormat.format(fmt, args);
		} else {
			// This pattern uses the same {0} to {3} as the one above, and adds {4} for
			// thirdPartyInfo.
			String fmt = RB.getStringResource("SASLegalNotices.LegalStatement.ThirdParty.fmt.notrans");
			Object[] args = { copyright,
					RB.getStringResource("SASLegalNotices.GeneralProtection.notrans"),
					RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Title.notrans"),
					RB.getStringResource("SASLegalNotices.GovtRestrictedRights.Desc.notrans"),
					thirdPartyInfo
			};
			statement = MessageFormat.format(fmt, args);
		}

		// Escaping runs over the assembled statement, so markup inside thirdPartyInfo is escaped
		// too. Callers should pass plain text.
		if (formatForHTML) {
			return formatForHTML(statement);
		} else {
			return statement;
		}
	}

	/**
	 * Returns a single-line copyright for the specified copyright range.  For example, 
	 * if a product is copyright &quot;1996 - 2004&quot;, you would pass in 1996 as the 
	 * <em>copyrightFirstYear</em> and 2004 as the <em>copyrightLastYear</em> parameter.  
	 * If a product is only copyrighted for a single year (for example 1992), pass that 
	 * year as the <em>copyrightFirstYear</em> and null as the <em>copyrightLastYear</em>.
	 * 
	 * <p>
	 * You may construct your own copyright statement with separate {@link com.ralnoro.doc.util.RB#getStringResource(String) pieces}.
	 * </p>
	 */
	public static final String getSingleLineCopyright(String copyrightFirstYear, String copyrightLastYear){
		return getSingleLineCopyright(copyrightFirstYear, copyrightLastYear, false);
	}

	/**
	 * Returns a single-line copyright for the specified copyright range.  For example, 
	 * if a product is copyright &quot;1996 - 2004&quot;, you would pass in 1996 as the 
	 * <em>copyrightFirstYear</em> and 2004 as the <em>copyrightLastYear</em> parameter.  
	 * If a product is only copyrighted for a single year (for example 1992), pass that 
	 * year as the <em>copyrightFirstYear</em> and null as the <em>copyrightLastYear</em>.
	 * 
	 * <p>
	 * You may construct your own copyright statement with separate {@link com.ralnoro.doc.util.RB#getStringResource(String) pieces}.
	 * </p>
	 */
	public static final String getSingleLineCopyright(String copyrightFirstYear, String copyrightLastYear, boolean formatForHTML){
		String copyright;
		if(copyrightLastYear != null && !Util.equal(copyrightFirstYear,copyrightLastYear)) {
			Object[] args = { copyrightFirstYear, copyrightLastYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.notrans") };
			copyright = MessageFormat.format(RB.getStringResource("SASLegalNotices.Copyright.SingleLine.RangeOfYears.fmt.notrans"), args);
		} else {
			Object[] args = { copyrightFirstYear, RB.getStringResource("SASLegalNotices.AllRightsReserved.notrans") };
			copyright = MessageFormat.format(RB.getStringResource("SASLegalNotices.Copyright.SingleLine.SingleYear.fmt.notrans"), args);
		}
		
		if (formatForHTML) {
			return formatForHTML(copyright);
		} else {
			return copyright;
		}
	}


	/**
	 * Returns the specified acknowledgement notice for the default locale;
	 * null if no notice is found.
	 */
	public static final String getAcknowledgement(String ackKey) {
		// A null locale picks the default-locale lookup in the four-argument overload.
		return getAcknowledgement(ackKey, null, false);
	}

	/**
	 * Returns the specified acknowledgement notice for the default locale; null if 
	 * no notice is found.  If <em>formatForHTML</em> is true, the string will be HTML escaped, and line breaks 
	 * replaced with &lt;br/&gt; entities.
	 */
	public static final String getAcknowledgement(String ackKey, boolean formatForHTML) {
		return getAcknowledgement(ackKey, null, formatForHTML);
	}

	/**
	 * Returns the specified acknowledgement notice for the specified locale;
	 * null if no notice for the specified locale could be found.
	 */
	public static final String getAcknowledgement(String ackKey, Locale locale) {
		return getAcknowledgement(ackKey, locale, false);
	}

	/**
	 * Returns the specified acknowledgement notice for the specified locale;
	 * null if no notice for the specified locale could be found.
	 */
	public static final String getAcknowledgement(String ackKey, Locale locale, boolean formatForHTML) {
		// The value stays null when the lookup throws MissingResourceException, so callers get
		// null rather than an exception.
		String notice = null;
		try {
			// A null locale makes the lookup use the bundle's default locale instead of one chosen
			// by the caller.
			if (locale == null) {
				notice = RB.getStringResource(ackKey);
			} else {
				notice = RB.getStringResource(ackKey, locale);
			}
		} catch (MissingResourceException mre) {
			//just eat this if we can't find the requested locale
			System.err.println(mre);
		} 
		
		// The null check is needed because formatForHTML calls replaceAll on its argument and
		// would throw on a missing notice.
		if (formatForHTML && notice != null) {
			return formatForHTML(notice);
		} else {
			return notice;
		}
	}

	/** 
	 * Helper that formats all of the strings from this class for HTML.  The &amp;, &lt;, &gt;, and 
	 * &quot; characters are replaced by their HTML entities, an ASCII copyright symbol is replaced with the 
	 * HTML copyright entity, and line breaks are replaced with &lt;br/&gt; entities.
	 * 
	 * @param legalstr legal string to be formatted for HTML
	 * @return the string formatted for HTML
	 */
	private static final String formatForHTML(String legalstr) {
		//HTML encode initial string
		legalstr = legalstr.replaceAll("\\&","&amp;");

		//replace ASCII copyright symbols with the HTML entity
		legalstr = legalstr.replaceAll("\\(c\\)","&copy;");
		// Uppercase gets its own pass because replaceAll is case-sensitive. For example, "(C)
		// 2004" becomes "&copy; 2004".
		legalstr = legalstr.replaceAll("\\(C\\)","&copy;");

		//escape < and >
		legalstr = legalstr.replaceAll("\\<","&lt;");
		// '&' is escaped before these replacements. Escaping it later would turn "&lt;" into
		// "&amp;lt;" and break "&copy;".
		legalstr = legalstr.replaceAll("\\>","&gt;");

		//escape the " character
		legalstr = legalstr.replaceAll("\\\"","&quot;");

		//replace newlines
		legalstr = legalstr.replaceAll("\n","<br/>");
		// Only '\n' becomes "<br/>". A '\r' that comes before it stays in the output.
		return legalstr;
	}

}
