package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.SearchEntry;
import com.ralnoro.doc.model.SearchResult;
import com.ralnoro.doc.model.SearchResults;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SearchController {

    @Autowired
    private Documentation documentation;

    /**
     * Reads the product from ProductHolder, so the caller must set it first. The ids keep the
     * order of the product's search entries.
     */
    private String[] getSearchEntryIds(Locale locale) throws SASDocModelException {
        Product product = ProductHolder.get();
        List<SearchEntry> entries = product.getSearchEntries(locale);
        String[] entryIds = new String[entries.size()];
        for (int i = 0; i < entryIds.length; i++) {
            entryIds[i] = entries.get(i).getId();
        }
        return entryIds;
    }

    /**
     * Uses the quick_search search entry to get the search results
     *
     * @param request the servlet request
     * @param response the servlet response
     * @param productId the id of the product
     * @param query the query string
     * @param _locale the locale, as a string
     * @param range the result range, relative to the entire set of search results
     * @return A list of search results
     * @throws SASDocModelException
     */
    @ResponseBody
    @RequestMapping(value = "/search", method = RequestMethod.GET)
    public List<SearchResult> search(
            HttpServletRequest request,
            HttpServletResponse response,
            @RequestParam(value = "product", required = true) String productId,
            @RequestParam(value = "query", required = true) String query,
            @RequestParam(value = "_locale", required = false) String _locale,
            @RequestHeader(value = "Range", required = true) String range) throws SASDocModelException {
        Product product = documentation.getProduct(productId);
        // Must be set before getSearchEntryIds, which reads the product back from the holder.
        // DocumentationFilter clears it after the request.
        ProductHolder.set(product);
        Locale locale = (_locale != null)
                    ? LocaleSupport.stringToLocale(_locale)
                    : request.getLocale();
        /*
         * Range is of the form items=<from>-<to>
         */
        String[] ranges = range.substring("items=".length()).split("-");
        // With "items=20-29", from is 20 and to is 29. A header without a '-' or with non-numeric
        // bounds fails here.
        int from = Integer.valueOf(ranges[0]);
        int to = Integer.valueOf(ranges[1]);

        // The range is turned into a 1-based page: 20-29 gives 10 results per page and page
        // 20/10+1 = 3. This lines up only when from is a multiple of the page size.
        int resultsPerPage = to - from + 1;
        int page = from / resultsPerPage + 1;

        SearchResults searchResults = product.search(locale,
                getSearchEntryIds(locale), query, "quick_search", page, resultsPerPage);
        List<SearchResult> children = searchResults.getChildren();
        // The end is computed from the rows actually returned, so a short last page reports, for
        // example, "items 20-24/25". With no rows, no Content-Range header is sent.
        if (children.size() > 0) {
            /*-
             * Content-Range is of the form
             *    Content-Range : items <from>-<end>/<total>
             */
            StringBuilder contentRange = new StringBuilder("items ")
                    .append(from)
                    .append('-')
                    .append(from + children.size() - 1)
                    .append('/')
                    .append(searchResults.getNumberOfResults());
            response.setHeader("Content-Range", contentRange.toString());
        }
        return children;
    }
}
