/*
 * Checks paging of search results by the Range header. It also checks that DocumentationFilter
 * clears ProductHolder after a request, both when the request succeeds and when the filter chain
 * throws.
 */
package com.ralnoro.doc.webapp;

import static com.ralnoro.doc.webapp.RunningApplication.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.webapp.RunningApplication.Answer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.junit.Test;

public class SearchControllerTest {

    private static final String SEARCH = "/search?product=BASE:9.4&query=procedure";

    @Test
    public void rangeOfResultsWithContentRange() throws Exception {
        // Asking for items 0-9 of three results returns all three, with a Content-Range whose end
        // is the last item actually sent and whose total is three.
        Answer first = get(SEARCH, "Range", "items=0-9");
        assertEquals("items 0-2/3", first.header("Content-Range"));
        List<Map<String, Object>> results = first.json(List.class);
        assertEquals(3, results.size());

        Answer second = get(SEARCH, "Range", "items=1-1");
        assertEquals("items 1-1/3", second.header("Content-Range"));
        // A one-item range gives the second result alone, equal to that item of the full list.
        assertEquals(results.subList(1, 2), second.json(List.class));
    }

    @Test
    public void noResultsNoContentRangeAndNoRangeIsABadRequest() throws Exception {
        // With no results the body is an empty array and no Content-Range is sent, while a request
        // without a Range header is rejected.
        Answer none = get("/search?product=BASE:9.4&query=nosuchword", "Range", "items=0-9");
        assertEquals(200, none.status);
        assertEquals("[]", none.body);
        assertNull(none.header("Content-Range"));
        assertEquals(400, get(SEARCH).status);
    }

    @Test
    public void documentationFilterLeavesNoProductBehind() throws Exception {
        // The holder is switched to the strategy named global before the request and set back with
        // null in finally, so other tests run with the usual setting.
        ProductHolder.setStrategyName("global");
        try {
            assertEquals(200, get(SEARCH, "Range", "items=0-9").status);
            assertNull(ProductHolder.get());
        } finally {
            ProductHolder.setStrategyName(null);
        }
    }

    @Test
    public void documentationFilterLeavesNoProductBehindWhenTheChainFails() throws Exception {
        // A Product proxy whose handler answers every call with the string product; only its
        // presence in the holder matters.
        final Product product = (Product) Proxy.newProxyInstance(Product.class.getClassLoader(), new Class<?>[] { Product.class }, (p, m, a) -> "product");
        try {
            // Null request and response suffice because the chain given here ignores them; it sets
            // the product and then fails.
            new DocumentationFilter().onDoFilter(null, null, (request, response) -> {
                ProductHolder.set(product);
                throw new ServletException("failed");
            });
            // fail() throws AssertionError, which the catch below does not take, so the test fails
            // if no ServletException comes through.
            fail();
        } catch (ServletException expected) {
            assertNull(ProductHolder.get());
        }
    }
}
