package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.AdvancedQuery;
import com.ralnoro.doc.model.SASDocModelException;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.HandlerMapping;

/**
 * Provides old-style compatibility functionality for the Spring controller
 * implementation.
 * 
 */
@Controller
public class CompatibilityController {
	/**
	 * The quickHelpController.
	 */
	@Autowired
	private QuickHelpController quickHelpController;

	/**
	 * A mapping from directives to view names.
	 */
	private static final Map<String, String> directiveToView = new TreeMap<String, String>();

	/**
	 * Initializes the directive to view mappings.
	 */
	static {
		// Keys are matched exactly and are case-sensitive. "contents", "index" and
		// "showInContents" all open the same topic container view.
		directiveToView.put("contents", "topicContainer");
		directiveToView.put("index", "topicContainer");
		directiveToView.put("search", "searchResults");
		directiveToView.put("showInContents", "topicContainer");
	}

	/**
	 * Command handler that handles the old-style "ui" type request and converts
	 * them to the new-style requests by redirecting.
	 * 
	 * @param request
	 *            The HttpServletRequest.
	 * @param response
	 *            The HttpServletResponse.
	 * @param directive
	 *            The directive related to the request.
	 * @param selectedProduct
	 *            The productId of the selected product.
	 * @param macroVersion
	 *            The macroVersion of the selected product.
	 * @param selectedTopic
	 *            The relative path of the selected topic.
	 * @param selectedLocale
	 *            The selected locale.
	 * @param searchAllWordsClause
	 *            The search clause for search terms that should all
	 *            appear in the matched text.
	 * @param searchAnyWordsClause
	 *            The search clause for search terms that should appear
	 *            in the matched text.
	 * @param searchExactPhraseClause
	 *            The search clause for a search term that should appear
	 *            exactly in the matched text.
	 * @param searchWithoutWordsClause
	 *            The search clause for search terms that should not
	 *            appear in the matched text.
	 * @param theme
	 *            The theme the HTML should be rendered under.
	 * @param searchHighlightStyle
	 *            The search highlight style.
	 * @param navigationWidth
	 *            The width of the navigation tree area.
	 * @param indexFilterText
	 *            The index filter text to apply to the index.
	 * @param selectedIndexFilter
	 *            The index filter to apply to the index.
	 * @param selectedIndex
	 *            The selected index.
	 * @throws IOException
	 *             Thrown if there is some form of I/O problem.
	 * @throws SASDocModelException
	 *             Thrown if there is some form of model problem.
	 */
	@RequestMapping(value = "/help/ui/{directive}", method = RequestMethod.GET)
	public void handleCompatibilityContents(HttpServletRequest request,
			HttpServletResponse response, @PathVariable("directive") String directive,
			@RequestParam(value = "selectedProduct", required = true) String selectedProduct,
			@RequestParam(value = "macroVersion", required = true) String macroVersion,
			@RequestParam(value = "selectedTopic", required = true) String selectedTopic,
			@RequestParam(value = "selectedLocale", required = true) String selectedLocale,
			@RequestParam(value = "searchAllWordsClause", required = false, defaultValue = "") String searchAllWordsClause,
			@RequestParam(value = "searchAnyWordsClause", required = false, defaultValue = "") String searchAnyWordsClause,
			@RequestParam(value = "searchExactPhraseClause", required = false, defaultValue = "") String searchExactPhraseClause,
			@RequestParam(value = "searchWithoutWordsClause", required = false, defaultValue = "") String searchWithoutWordsClause,
			@RequestParam(value = "theme", required = false) String theme,
			@RequestParam(value = "searchHighlightStyle", required = false) String searchHighlightStyle,
			@RequestParam(value = "navigationWidth", required = false) String navigationWidth,
			@RequestParam(value = "indexFilterText", required = false) String indexFilterText,
			@RequestParam(value = "selectedIndex", required = false) String selectedIndex,
			@RequestParam(value = "selectedIndexFilter", required = false) String selectedIndexFilter)
			throws IOException, SASDocModelException {

		// The directive comes from the path, as in "/help/ui/search".
		String view = directiveToView.get(directive);

		// Any directive that is not in the map is answered with 404 and no redirect.
		if (view != null) {

			// The search clauses default to "" rather than null, so AdvancedQuery always gets four
			// non-null strings.
			String query = new AdvancedQuery(searchAllWordsClause, searchAnyWordsClause, searchExactPhraseClause,
					searchWithoutWordsClause).getQuery();
			// "%%3A" is a literal "%3A", which is an encoded ':'. This joins product and version
			// into one productId. For example, product "base" with version "9.4" gives
			// "productId=base%3A9.4". Each value is UTF-8 URL-encoded, so '&' or '=' in a value
			// cannot split the query string.
			response.sendRedirect(String.format("%s/?show=%s&productId=%s%%3A%s&topicUrl=%s&query=%s&_locale=%s",
					request.getContextPath(), view, URLEncoder.encode(selectedProduct, "utf-8"),
					URLEncoder.encode(macroVersion, "utf-8"), URLEncoder.encode(selectedTopic, "utf-8"),
					URLEncoder.encode(query, "utf-8"), URLEncoder.encode(selectedLocale, "utf-8")));
		} else {
			// 404 is sent through sendError, which lets the container's error page handle the
			// response.
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	/**
	 * Handles the "quickhelp" command exposing it in its original "query
	 * string"-style form.
	 * 
	 * @param request
	 *            The HttpServletRequest.
	 * @param response
	 *            The HttpServletResponse.
	 * @param selectedProduct
	 *            The productId of the selected product.
	 * @param macroVersion
	 *            The macroVersion of the selected product.
	 * @param selectedTopic
	 *            The relative path of the selected topic.
	 * @param selectedLocale
	 *            The selected locale.
	 * @param bodyOnly
	 *            if body only should be done.
	 * @param hrefJavascriptWrapper
	 *            if hrefJavascriptWrapper should be done.
	 * @throws IOException
	 *             Thrown if there is some form of I/O problem.
	 * @throws SASDocModelException
	 *             Thrown if there is some form of model problem.
	 */
	@RequestMapping(value = "/help/quickhelp", method = RequestMethod.GET)
	public void handleCompatibilityQuickHelp(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "selectedProduct", required = true) String selectedProduct,
			@RequestParam(value = "macroVersion", required = true) String macroVersion,
			@RequestParam(value = "selectedTopic", required = true) String selectedTopic,
			@RequestParam(value = "selectedLocale", required = true) String selectedLocale,
			@RequestParam(value = "bodyOnly", required = false) String bodyOnly,
			@RequestParam(value = "hrefJavascriptWrapper", required = false) String hrefJavascriptWrapper) throws IOException,
			SASDocModelException {

		// build the "pretty URL" for the quick help request
		StringBuilder url = new StringBuilder(request.getContextPath());
		// Product, version and locale are each encoded as single path segments.
		url.append("/quickhelp/");
		url.append(URLEncoder.encode(selectedProduct, "UTF-8"));
		url.append('/');
		url.append(URLEncoder.encode(macroVersion, "UTF-8"));
		url.append('/');
		url.append(URLEncoder.encode(selectedLocale, "UTF-8"));
		url.append('/');
		// The topic is appended without encoding because it is a relative path that can contain
		// '/' separators.
		url.append(selectedTopic);
		// The first optional parameter gets '?' and every later one gets '&'.
		char querySeparator = '?';
		// append the optional properties to the query string
		if (bodyOnly != null) {
			url.append(querySeparator);
			querySeparator = '&';
			url.append("bodyOnly=");
			url.append(URLEncoder.encode(bodyOnly, "utf-8"));
		}
		if (hrefJavascriptWrapper != null) {
			url.append(querySeparator);
			querySeparator = '&';
			url.append("hrefJavascriptWrapper=");
			url.append(URLEncoder.encode(hrefJavascriptWrapper, "utf-8"));
		}
		// The quick help controller reads the topic from the request path, so send the client there.
		response.sendRedirect(url.toString());
	}

	/**
	 * Handles the requests for a "quickhelp" command exposing it in its
	 * "pretty URL" form. The selectedTopic value is extracted directly from the
	 * request and incorporated into the method call, because it can contain
	 * "/" characters and cannot be referenced with a @PathVariable expression.
	 * 
	 * @param request
	 *            The HttpServletRequest.
	 * @param response
	 *            The HttpServletResponse.
	 * @param selectedProduct
	 *            The productId of the selected product.
	 * @param macroVersion
	 *            The macroVersion of the selected product.
	 * @param selectedLocale
	 *            The selected locale.
	 * @param bodyOnly
	 *            if body only should be done.
	 * @param hrefJavascriptWrapper
	 *            if hrefJavascriptWrapper should be done.
	 * @throws IOException
	 *             Thrown if there is some form of I/O problem.
	 * @throws SASDocModelException
	 *             Thrown if there is some form of model problem.
	 */
	@RequestMapping(value = "/help/quickhelp/{selectedProduct}/{macroVersion}/{selectedLocale}/**", method = RequestMethod.GET)
	public void handleCompatibilityQuickHelpPath(HttpServletRequest request, HttpServletResponse response,
			@PathVariable("selectedProduct") String selectedProduct,
			@PathVariable("macroVersion") String macroVersion,
			@PathVariable("selectedLocale") String selectedLocale,
			@RequestParam(value = "bodyOnly", required = false) String bodyOnly,
			@RequestParam(value = "hrefJavascriptWrapper", required = false) String hrefJavascriptWrapper)
			throws IOException, SASDocModelException {

		// Extract the selectedTopic value for the wildcard match
		String path = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
		// skip the product, macroVersion and locale segments
		int selectedTopicStart = "/help/quickhelp/".length();
		// The three slashes that end product, version and locale are skipped. The offset assumes
		// the path starts with "/help/quickhelp/". For example,
		// "/help/quickhelp/base/9.4/en/dir/page.htm" gives "dir/page.htm".
		for (int i = 0; i < 3; i++) {
			selectedTopicStart = path.indexOf('/', selectedTopicStart) + 1;
		}
		// everything to the end of the path
		String selectedTopic = path.substring(selectedTopicStart);

		// defer to the equivalent quickhelp request with a query string
		handleCompatibilityQuickHelp(request, response, selectedProduct, macroVersion, selectedTopic, selectedLocale,
				bodyOnly, hrefJavascriptWrapper);
	}

}
