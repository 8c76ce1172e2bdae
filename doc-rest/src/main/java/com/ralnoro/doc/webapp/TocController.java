package com.ralnoro.doc.webapp;

import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.Product;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.model.TocEntry;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class TocController {

    /**
     * A reserved third id segment meaning the synthetic root built by getRootTocEntry, not a real
     * TocEntry.
     */
    private static final String TOC_ROOT_ID = "TOC_ROOT_ID";

    /**
     * The trailing dot is required because RB joins classKey and subKey with no separator.
     */
    private static final String RB_KEY = "TocController.";

    @Autowired
    private Documentation documentation;

    private Logger logger = Logger.getLogger(TocController.class);

    /**
     * Constructs the requested {@code TocEntry} id by concatenating the contents
     * of the current product with the given {@code modelId}.
     *
     * @param modelId the specific id to create an id from
     * @return the full id
     */
    public static String getTocEntryId(String modelId) throws SASDocModelException {
        // Needs ProductHolder to have been set earlier in this request. Product "p", version "1"
        // and modelId "7" give "p:1:7".
        Product product = ProductHolder.get();
        // The syntax of the id is: <productName>:<macroVersion>:<integer value>
        return product.getName() + ":" + product.getMacroVersion() + ":" + modelId;
    }

    /**
     * Constructs the root id by concatenating the contents
     * of the current product with the predetermined string "TOC_ROOT_ID".
     *
     * @return the full root id
     */
    public static String getRootTocEntryId() throws SASDocModelException {
        // Example: "p:1:TOC_ROOT_ID", which getTocEntries and getTocEntry recognise as a request
        // for the root.
        return getTocEntryId(TOC_ROOT_ID);
    }

    /**
     * A Toc is a special TocEntry with no direct corresponding source markup.
     * This method returns a Map that represents the Toc in tree form.
     *
     * @return a map that represents the Toc as a TocEntry
     */
    private Map<String, String> getRootTocEntry(Toc toc) throws SASDocModelException {
        Map<String, String>root = new HashMap<String, String>();
        // The id comes from ProductHolder, so every caller sets the holder before building the
        // root.
        root.put("id", getRootTocEntryId());
        root.put("label", "");
        // Stored as the string "true" or "false", because the map holds only strings.
        root.put("hasChildren", Boolean.toString(toc.getChildren().size() > 0));
        return root;
    }

    /**
     * Retrieve the product-specific child {@code TocEntry}s for the entry whose id is specified
     * in the {@code parent} request parameter.  The syntax of the id is:
     * <ul>
     * <li>&lt;productName&gt;:&lt;macroVersion&gt;, or
     * <li>&lt;productName&gt;:&lt;macroVersion&gt;:&lt;integer value&gt;
     * </ul>
     * If &lt;productName&gt;:&lt;macroVersion&gt; is specified, return a single-entry
     * list containing a map that represents the full TOC.
     * If &lt;productName&gt;:&lt;macroVersion&gt;:&lt;integer value&gt; is specified and
     * &lt;integer value&gt; equals {@code TOC_ROOT_ID}, return the top-level entries in
     * the TOC.  Otherwise, find the toc entry whose id is specified and return its children.
     *
     * @param request the servlet request
     * @param _locale the locale string (optional)
     * @param parentId the parent id specified in the request
     * @return the child entries
     * @throws SASDocModelException if the model id is not valid
     */
    @RequestMapping(value = "/toc", method = RequestMethod.GET)
    public @ResponseBody List getTocEntries(HttpServletRequest request,
            @RequestParam(value = "_locale", required = false) String _locale,
            @RequestParam(value = "parent", required = true) String parentId) throws SASDocModelException {
        // String.split drops trailing empty strings, so "p:1:" yields two parts and is handled as
        // the two-part form.
        String[] idParts = parentId.split(":");
        if ((idParts.length < 2) || (idParts.length > 3)) {
            logger.error(MessageFormat.format(RB.getStringResource(RB_KEY, "invalid.parent.id.fmt.log"), parentId));
            // A malformed id is logged and answered with null rather than an exception.
            return null;
        }

        String productName = idParts[0];
        String macroVersion = idParts[1];
        // Two parts ask for the root itself; three parts ask for the children of an entry.
        String tocEntryId = (idParts.length == 3) ? idParts[2] : null;

        Product product = documentation.getProduct(productName, macroVersion);
        // Must come before getRootTocEntry, which reads the product from the holder.
        ProductHolder.set(product);

        Locale locale = (_locale != null)
                    ? LocaleSupport.stringToLocale(_locale)
                    : request.getLocale();
        Toc toc = product.getToc(locale);

        if (tocEntryId == null) {
            // A one-element list holding the synthetic root. Its id is the three-part root id that
            // the client sends back to fetch the top-level entries.
            return Collections.singletonList(getRootTocEntry(toc));
        }

        List<TocEntry> entries;
        if (TOC_ROOT_ID.equals(tocEntryId)) {
            // A tocEntryId of TOC_ROOT_ID indicates that the root TocEntry was requested
            entries = toc.getChildren();
        } else {
            // Find the TocEntry whose id is specified - and return its children
            TocEntry parent = toc.getTocEntry(tocEntryId);
            // An unknown entry id is logged and answered with null.
            if (parent == null) {
                logger.error(MessageFormat.format(RB.getStringResource(RB_KEY, "invalid.toc.entry.id.fmt.log"), tocEntryId));
                return null;
            }
            entries = parent.getChildren();
        }
        return entries;
    }

    /**
     * Find the {@code TocEntry} whose id matches the {id} path variable.
     * The syntax of the tocEntryId is:
     * <ul>
     * <li>&lt;productName&gt;:&lt;macroVersion&gt;:&lt;integer value&gt;
     * </ul>
     * If &lt;productName&gt;:&lt;macroVersion&gt;:&lt;integer value&gt; is specified and
     * &lt;integer value&gt; equals {@code TOC_ROOT_ID}, return a map that represents the full TOC.
     * Otherwise, find the toc entry whose id is specified and return it.
     *
     * @param request the servlet request
     * @param _locale the locale string (optional)
     * @param id the id as specified in the REST url
     * @return the toc entry with the given id
     * @throws SASDocModelException if the model id is not valid
     */
    @RequestMapping(value = "/toc/{id}", method = RequestMethod.GET)
    public @ResponseBody Object getTocEntry(HttpServletRequest request,
            @RequestParam(value = "_locale", required = false) String _locale,
            @PathVariable("id") String id) throws SASDocModelException {
        String[] idParts = id.split(":");
        // Only the three-part form is accepted here, unlike getTocEntries.
        if (idParts.length != 3) {
            logger.error(MessageFormat.format(RB.getStringResource(RB_KEY, "invalid.toc.entry.format.fmt.log"), id));
            return null;
        }

        String productName = idParts[0];
        String macroVersion = idParts[1];
        String tocEntryId = idParts[2];

        Product product = documentation.getProduct(productName, macroVersion);
        ProductHolder.set(product);

        Locale locale = (_locale != null)
                    ? LocaleSupport.stringToLocale(_locale)
                    : request.getLocale();
        Toc toc = product.getToc(locale);

        if (TOC_ROOT_ID.equals(tocEntryId)) {
            return getRootTocEntry(toc);
        }
        // An unknown id returns null here without logging.
        return toc.getTocEntry(tocEntryId);
    }

    /**
     * On any TOC, return the set of 'tocPaths', or zero or more ordered tree
     * elements leading up to the topic associated with a specified
     * Product/URI combination, for the previous-topic, next-topic,
     * and current topic.  The previous/next pointers are the topics which
     * occur prior / next in the enclosing TocTree.
     *
     * Inputs
     * ======
     *    Parameter _locale: Desired language.
     *    Parameter productId: The desired product id
     *    Parameter topicUrl: The desired topic, represented as a URI fragment
     *
     * Outputs
     * =======
     *      previousPath (zero or more TocEntries / Toc)
     *      nextPath (zero or more TocEntries / Toc)
     *      path (zero or more TocEntries / Toc)
     */
    @ResponseBody
    @RequestMapping(value = "/toc", method = RequestMethod.GET, params = { "paths=true", "productId", "topicUrl" })
    public Map<String, List<Object>> getTocPathsByProductAndTopicURL(
                HttpServletRequest request,
                @RequestParam(value = "_locale", required = false) String _locale,
                @RequestParam("productId") String productId,
                @RequestParam("topicUrl") String topicUrl
                ) throws SASDocModelException {
        // This handler shares "/toc" with getTocEntries; Spring picks it only when paths=true,
        // productId and topicUrl are all present.
        Product product = documentation.getProduct(productId);
        ProductHolder.set(product);
        Locale locale = (_locale != null)
                        ? LocaleSupport.stringToLocale(_locale)
                        : request.getLocale();
        Toc toc = product.getToc(locale);
        // Any of the three lookups may return null; formatTocPath turns null into an empty list.
        return formatTocPaths(toc,
                        toc.getEntryBefore(topicUrl, true),
                        toc.getEntryAfter(topicUrl, true),
                        toc.getFirstOccurrence(topicUrl));
    }

    /**
     * On any TOC, return the set of 'tocPaths', or zero or more ordered tree
     * elements leading up to a topic.  The previous/next pointers are the
     * topics which occur prior / next in the enclosing TocTree.
     *
     * Inputs
     * ======
     *    Parameter _locale: Desired language.
     *    Parameter id: The desired TocEntry id
     *      &lt;productName&gt;:&lt;macroVersion&gt;:&lt;tocEntryId&gt;
     *
     * Outputs
     * =======
     *      previousPath (zero or more TocEntries / Toc)
     *      nextPath (zero or more TocEntries / Toc)
     *      path (zero or more TocEntries / Toc)
     */
    @ResponseBody
    @RequestMapping(value = "/toc", method = RequestMethod.GET, params = { "paths=true", "id" })
    public Map<String, List<Object>> getTocPathsById(
                HttpServletRequest request,
                @RequestParam(value = "_locale", required = false) String _locale,
                @RequestParam("id") String id
                ) throws SASDocModelException {
        // Same three-part id rule as getTocEntry; a malformed id is logged and answered with null.
        String[] idParts = id.split(":");
        if (idParts.length != 3) {
            logger.error(MessageFormat.format(RB.getStringResource(RB_KEY, "invalid.toc.entry.format.fmt.log"), id));
            return null;
        }
        String productName = idParts[0];
        String macroVersion = idParts[1];
        String tocEntryId = idParts[2];
        Product product = documentation.getProduct(productName, macroVersion);
        ProductHolder.set(product);
        Locale locale = (_locale != null)
                        ? LocaleSupport.stringToLocale(_locale)
                        : request.getLocale();
        Toc toc = product.getToc(locale);
        // Unlike the topic-URL variant, the current path here is the occurrence of this exact
        // entry id.
        return formatTocPaths(toc,
                        toc.getEntryBeforeId(tocEntryId, true),
                        toc.getEntryAfterId(tocEntryId, true),
                        toc.getOccurrence(tocEntryId));
    }

    /**
     * On the English TOC, return the 'tocPath', or zero or more ordered tree
     * elements leading up to the first occurrence of a topic.
     *
     * Inputs
     * ======
     *    Parameter id: The desired TocEntry id
     *      &lt;productName&gt;:&lt;macroVersion&gt;:&lt;tocEntryId&gt;
     *    Parameter topicUrl: The URI fragment for a resolved topic
     *
     * Outputs
     * =======
     *      path (zero or more TocEntries / Toc)
     */
    @ResponseBody
    @RequestMapping(value = "/toc/nonLocalized", method = RequestMethod.GET, params = { "paths=true", "id" })
    public List<Object> getNonLocalizedTocPathByIdAndTopicURL(
                @RequestParam("id") String id,
                @RequestParam("topicUrl") String topicUrl
                ) throws SASDocModelException {
        String[] idParts = id.split(":");
        // All three id parts must be present even though only the product name and version are
        // used; the path is found by topicUrl.
        if (idParts.length != 3) {
            logger.error(MessageFormat.format(RB.getStringResource(RB_KEY, "invalid.toc.entry.format.fmt.log"), id));
            return null;
        }
        String productName = idParts[0];
        String macroVersion = idParts[1];
        Product product = documentation.getProduct(productName, macroVersion);
        ProductHolder.set(product);
        // The English TOC is always used; this handler takes no _locale parameter.
        Locale locale = Locale.ENGLISH;
        Toc toc = product.getToc(locale);
        return formatTocPath(toc, toc.getFirstOccurrence(topicUrl));
    }

    /**
     * Helper method to convert three TreePaths representing tree elements,
     * into corresponding lists of TocEntry elements.
     *
     * @param toc the TOC the paths belong to
     * @param previousPathPair tree-pair for the previous sibling of the topic of interest
     * @param nextPathPair tree-pair for the next sibling of the topic of interest
     * @param treePathPair tree-pair for the topic of interest
     * @return A Map which has as keys "previousPath", "nextPath" and "path", with values
     *      corresponding to the argument TreePaths list.
     * @throws SASDocModelException
     */
    private Map<String, List<Object>> formatTocPaths(
                Toc toc,
                TreePath previousPathPair,
                TreePath nextPathPair,
                TreePath treePathPair
                ) throws SASDocModelException {
        // All three keys are always present; a missing path appears as an empty list, never as
        // null.
        Map<String, List<Object>> formattedPaths = new HashMap<String, List<Object>>();
        formattedPaths.put("previousPath", formatTocPath(toc, previousPathPair));
        formattedPaths.put("nextPath", formatTocPath(toc, nextPathPair));
        formattedPaths.put("path", formatTocPath(toc, treePathPair));
        return formattedPaths;
    }

    /**
     * Helper method to convert an existing TreePath to a List of TocEntry.
     * @param toc The parsed TableOfContents tree for the desired product and locale
     * @param tocPath A treePath tuple.
     * @return The corresponding list of TocEntries / Toc instances.
     * @throws SASDocModelException
     */
    private List<Object> formatTocPath(Toc toc, TreePath tocPath) throws SASDocModelException {
        List<Object> formattedPath = new ArrayList<Object>();
        // A null path gives an empty list.
        if (tocPath != null) {
            // TreePath.getPath runs from the root to the topic. Any element that is not a
            // TocEntry, such as the Toc at the root, is replaced by the same map getRootTocEntry
            // returns, so the client sees the root like any other entry.
            Object path[] = tocPath.getPath();
            for (int i = 0; i < path.length; i++) {
                if (path[i] instanceof TocEntry)
                    formattedPath.add(path[i]);
                else
                    formattedPath.add(getRootTocEntry(toc));
            }
        }
        return formattedPath;
    }
}
