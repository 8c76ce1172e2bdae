package com.ralnoro.doc.struts.taglib;

import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.net.UnicodeURLEncoder;
import com.ralnoro.util.Strings;

import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * Writes the text attribute decoded and XML-quoted, with no body.
 */
public class TextDecoderTag extends SASDocBaseTag {
	// Note: If you're changing the state of this class, make sure you
	// increment the serialVersionUID.
	private static final long serialVersionUID = -4229023049150013430L;

	public static final String RB_KEY = "TextDecoderTag.";

	private String text = null;
	
	public String getText() {
		return text;
	}
	
	public void setText(String s) {
		text = s;
	}

	/**
	 * Generate the output for this tag.
	 * 
	 * @exception JspException
	 *                if a processing error occurs.
	 */
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		HttpHelpSession helpSession = HelpContext.getHelpSession((HttpServletRequest) pageContext.getRequest());
		try {
			// Order matters: percent-decoding as UTF-8 comes first, then UnicodeURLEncoder
			// decoding, then XML quoting for the page. A null text fails in URLDecoder and is
			// rethrown as a JspException.
			out.print(Strings.quoteForXML(UnicodeURLEncoder.decode(URLDecoder.decode(getText(), "UTF-8"))));
		} catch (Exception e) {
			throw new JspException(RB.getStringResource(RB_KEY, "failed.log", helpSession.getLocale()), e);
		}
		return SKIP_BODY;
	}
}
