/*
 * Checks the table-of-contents REST endpoints by requesting /toc URLs, reading each JSON answer as
 * a generic list or map, and comparing space-joined fields built by the ids helper. Entry ids have
 * the form product:version:n, and the root entry's id ends in TOC_ROOT_ID. The tests walk the tree
 * down by parent, ask for single entries and compute a topic's path with its previous and next
 * paths, by URL or by id. One test serializes a TocEntriesHolder directly, and another checks how
 * malformed ids and a missing parent are answered.
 */
package com.ralnoro.doc.webapp;

import static com.ralnoro.doc.webapp.RunningApplication.get;
import static org.junit.Assert.assertEquals;

import com.ralnoro.doc.model.DocumentationProvider;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.webapp.RunningApplication.Answer;
import com.ralnoro.doc.webapp.domain.CustomObjectMapper;
import com.ralnoro.doc.webapp.domain.TocEntriesHolder;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class TocControllerTest {

    /**
     * Query fragment naming a topic by URL, which the tests show to be entry BASE:9.4:5.
     */
    private static final String PRINT_TOPIC = "topicUrl=base.hlp/procs/print.htm";

    /**
     * Joins each entry's value for the field with single spaces and no leading space, so ids 1 and
     * 7 give "BASE:9.4:1 BASE:9.4:7"; an empty list gives "" and a missing field appends "null".
     */
    private static String ids(List<Map<String, Object>> entries, String field) {
        StringBuilder ids = new StringBuilder();
        for (Map<String, Object> entry : entries) {
            ids.append(ids.length() == 0 ? "" : " ").append(entry.get(field));
        }
        return ids.toString();
    }

    @Test
    public void tocIsWalkedFromTheRootDown() throws Exception {
        // Asking for the children of the product id itself answers exactly one entry, the root.
        List<Map<String, Object>> root = get("/toc?parent=BASE:9.4").json(List.class);
        assertEquals("BASE:9.4:TOC_ROOT_ID", ids(root, "id"));

        List<Map<String, Object>> top = get("/toc?parent=BASE:9.4:TOC_ROOT_ID").json(List.class);
        assertEquals("BASE:9.4:1 BASE:9.4:7", ids(top, "id"));
        // Every top-level entry names the root as its parent.
        assertEquals("BASE:9.4:TOC_ROOT_ID BASE:9.4:TOC_ROOT_ID", ids(top, "parentId"));

        List<Map<String, Object>> children = get("/toc?parent=BASE:9.4:1").json(List.class);
        assertEquals("Introduction Data Sets", ids(children, "label"));
        assertEquals("BASE:9.4:1 BASE:9.4:1", ids(children, "parentId"));
    }

    @Test
    public void entryNamesItsParentSoThatTheParentsChildrenCanBeAsked() throws Exception {
        Map<String, Object> print = get("/toc/BASE:9.4:5").json(Map.class);
        assertEquals("PRINT Procedure", print.get("label"));
        assertEquals("base.hlp/procs/print.htm", print.get("url"));

        // The parentId read from the entry is used as is to ask for its siblings, so entry 5's
        // parent has children 5 and 6.
        List<Map<String, Object>> siblings = get("/toc?parent=" + print.get("parentId")).json(List.class);
        assertEquals("BASE:9.4:5 BASE:9.4:6", ids(siblings, "id"));

        // The root is reachable by id like any other entry.
        assertEquals("BASE:9.4:TOC_ROOT_ID", get("/toc/BASE:9.4:TOC_ROOT_ID").json(Map.class).get("id"));
    }

    @Test
    public void pathsToATopicByUrlOrById() throws Exception {
        // paths=true answers a map of three lists, each from the root down: path ends at the
        // topic's entry (5), previousPath at the entry before it (3) and nextPath at the entry
        // after it (6).
        Map<String, List<Map<String, Object>>> byUrl = get("/toc?paths=true&productId=BASE:9.4&" + PRINT_TOPIC).json(Map.class);
        assertEquals("BASE:9.4:TOC_ROOT_ID BASE:9.4:1 BASE:9.4:3 BASE:9.4:4 BASE:9.4:5", ids(byUrl.get("path"), "id"));
        assertEquals("BASE:9.4:TOC_ROOT_ID BASE:9.4:1 BASE:9.4:3", ids(byUrl.get("previousPath"), "id"));
        assertEquals("BASE:9.4:TOC_ROOT_ID BASE:9.4:1 BASE:9.4:3 BASE:9.4:4 BASE:9.4:6", ids(byUrl.get("nextPath"), "id"));

        // Naming the entry by id instead of by product and URL gives an equal map.
        assertEquals(byUrl, get("/toc?paths=true&id=BASE:9.4:5").json(Map.class));

        // The nonLocalized endpoint answers just the path as a list, and with a Japanese
        // Accept-Language it still equals the English path.
        List<Map<String, Object>> english = get("/toc/nonLocalized?paths=true&id=BASE:9.4:5&" + PRINT_TOPIC, "Accept-Language", "ja").json(List.class);
        assertEquals(byUrl.get("path"), english);
    }

    @Test
    public void holderOfEntriesIsWrittenWithTheirSubtrees() throws Exception {
        // Points the documentation model at the built product directory; the documentation
        // obtained here is released in finally.
        Properties config = new Properties();
        config.setProperty("com.ralnoro.doc.model.emf.adapters1.DocumentationImpl.documentationProductRoot", "target/docproducts/WEB-INF/docproducts");
        com.ralnoro.doc.model.Documentation documentation = DocumentationProvider.getInstance().getDocumentation(config);
        try {
            Product base = documentation.getProduct("BASE", "9.4");
            // The product is set before serializing and cleared in finally, whether or not the
            // assertions pass.
            ProductHolder.set(base);
            // The custom mapper writes the holder; a plain mapper reads the text back as generic
            // lists and maps, so only the JSON shape is checked.
            String json = new CustomObjectMapper().writeValueAsString(new TocEntriesHolder(base.getToc(Locale.ENGLISH).getChildren()));
            List<Map<String, Object>> top = new ObjectMapper().readValue(json, List.class);
            assertEquals("BASE:9.4:1 BASE:9.4:7", ids(top, "id"));
            // Each written entry carries its subtree under "children".
            assertEquals("Introduction Data Sets", ids((List<Map<String, Object>>) top.get(0).get("children"), "label"));
        } finally {
            ProductHolder.clear();
            DocumentationProvider.getInstance().releaseDocumentation(documentation);
        }
    }

    @Test
    public void malformedIdsAnswerNothingAndAMissingParentIsABadRequest() throws Exception {
        // An id with only product and version is answered 200 with an empty body, not an error.
        Answer shortId = get("/toc/BASE:9.4");
        assertEquals(200, shortId.status);
        assertEquals("", shortId.body);
        assertEquals("", get("/toc?parent=BASE").body);
        assertEquals("", get("/toc?paths=true&id=BASE:9.4").body);
        // Only a request with neither parent, id nor paths is a bad request.
        assertEquals(400, get("/toc").status);
    }
}
