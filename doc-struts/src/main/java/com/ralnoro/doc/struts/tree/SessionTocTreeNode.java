/*
 * Adapts one table-of-contents entry, found by id in the model's toc, to a web tree widget's node
 * interfaces and to Swing's TreeNode so the toc can be drawn as a tree. A node keeps only the
 * model, its id and a last-sibling flag. Its label, URL, children and parent are read from the toc
 * again on each call, and its expanded state is stored in the model under its id. The root node
 * uses the fixed id "root" and stands for the toc's top-level entry list. Lookup failures are
 * logged and answered with fallback values such as an empty label, null, zero or -1.
 */
package com.ralnoro.doc.struts.tree;

import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.TocEntry;
import com.ralnoro.servlet.tbeans.models.DynamicTreeNodeInterface;
import com.ralnoro.servlet.tbeans.models.TreeNodeInterface;
import com.ralnoro.util.Strings;

import java.io.Serializable;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * SessionTocTreeNode represents internal state of a node in the toc.
 * </P>
 */
public class SessionTocTreeNode
    implements TreeNodeInterface, DynamicTreeNodeInterface, Serializable {
    private static final long serialVersionUID = 3257005453933359155L;
    
    /**
     * The logger is created for SessionTocTreeModel, so this node's messages appear under the
     * model's logger name.
     */
    private static Log log = LogFactory.getLog(SessionTocTreeModel.class);

    /** id of our root node. */
    private static final String ROOT_ID = "root";
    
    /** image to use for toc nodes containing pages. */
    private static final String PAGES_GIF = "sasdoc_Pages.gif";
    
    /** image to use for entry corresponding to doc set. */
    private static final String CD_GIF = "sasdoc_CD.gif";
    
    /** image to use for page entry. */
    private static final String PAGE_GIF = "sasdoc_Page.gif";
    
    /** image for page in pdf. */
    private static final String PDF_PAGE_GIF = "PDFFile.gif";
    
    /** image used for a folder entry. */
    private static final String FOLDER_CLOSED_GIF = "sasdoc_FolderClosed.gif";

    /**
     * Source of the toc, of expansion state and of the node object for each entry; every lookup in
     * this class goes through it.
     */
    private final SessionTocTreeModel model;
    
    /** id of our toc entry. */
    private final String id;
    
    /**
     * Flag indicating if we are the last sibling.
     */
    private final boolean lastNode;
    
    /**
     * Have we fetched our nested children?
     */
    private boolean childrenCreated = false;
    
    /** image to use when node is collapsed. */
    private String defaultImage;
    
    /** image to use when node is expanded. */
    private String expandedImage;
    
    /** mime type of our node. */
    private String mimeType;
    
    /**
     * Compared with the type guessed from the entry URL in the constructor; a match selects the
     * PDF page image.
     */
    private static final String PDF_MIME_TYPE = "application/pdf";

    /**
     * Create root node.
     * 
     * @param model
     */
    public SessionTocTreeNode(SessionTocTreeModel model) {
        // The model and id must be assigned before setExpanded, because expansion is stored in the
        // model under this id.
        this.model = model;
        this.id = ROOT_ID;
        this.lastNode = true;
        this.setExpanded(true);
    }

    /**
     * Create toc entry node.
     * 
     * @param model
     * @param id
     * @throws SASDocModelException
     */
    public SessionTocTreeNode(SessionTocTreeModel model, String id)
        throws SASDocModelException {
        // The stored id is the ROOT_ID constant itself, not the argument, so the identity checks
        // (id == ROOT_ID) in other methods still match when a caller passes an equal but different
        // "root" string.
        if (ROOT_ID.equals(id)) {
            this.model = model;
            this.id = ROOT_ID;
            this.lastNode = true;
            this.setExpanded(true);
        } else {
            this.model = model;
            this.id = id;
            // A failed lookup throws SASDocModelException out of the constructor, so no node is
            // built for an unknown id.
            TocEntry entry = model.getToc().getTocEntry(id);
            TocEntry parent = entry.getParent();
            // Top-level entries have no parent, so their siblings are the toc's own child list.
            List siblings = parent == null
                ? model.getToc().getChildren()
                : entry
                    .getParent()
                    .getChildren();
            int siblingCount = siblings.size();
            int index = siblings.indexOf(entry);
            // With three siblings, an entry at index 2 gets lastNode true and one at index 0 gets
            // false.
            this.lastNode = (index == (siblingCount - 1));
            boolean expanded = entry.isInitiallyExpanded();
            // Each construction writes the entry's initial expansion into the model for this id.
            this.setExpanded(expanded);
            String url = entry.getUrl();
            if (url != null) {
                // The type is guessed from the file name in the URL through the JDK file name map
                // and is null when the extension is not known.
                this.mimeType = URLConnection.getFileNameMap().getContentTypeFor(url);
            }
        }        
    }
    
    /**
     * Logs at error level with a localized message and the stack trace, only when error logging is
     * enabled.
     */
    private void logException(Exception e) {
        if (log.isErrorEnabled()) {
            log.error(RB.getStringResource("unexpected.error.log"), e);
        }
    }
    
    public String getId() {
        return id;
    }

    /**
     * Expansion is not kept in the node, so all nodes with the same id share one state in the
     * model.
     */
    public void setExpanded(final boolean expanded) {
        model.setExpanded(id, expanded);
    }

    public boolean isExpanded() {
        return model.isExpanded(id);
    }

    /**
     * Only a flag for the caller; nothing in this class sets it except its setter.
     */
    public boolean isChildrenCreated() {
        return childrenCreated;
    }

    public void setChildrenCreated(boolean childrenCreated) {
        this.childrenCreated = childrenCreated;
    }

    /**
     * The root's label is its literal id. Other labels are XML-quoted for use in markup. A failed
     * lookup leaves the empty string.
     */
    public String getText() {
        String text = "";
        if (id.equals(ROOT_ID)) {
            text = ROOT_ID;
        } else {
            try {
                TocEntry entry = model.getToc().getTocEntry(id);
                text = Strings.quoteForXML(entry.getLabel());
            } catch (SASDocModelException e) {
                logException(e);
            }
        }
        return text;
    }

    public String getNodeExpandedText() {
        return getText();
    }

    public String getNodeText() {
        return getText();
    }

    public String getName() {
        return id;
    }

    /**
     * Form-encodes the whole URL as UTF-8, so "a b/c.htm" becomes "a+b%2Fc.htm". Returns null for
     * the root, for entries without a URL and on any exception.
     */
    public String getURL() {
        String url = null;
        if (id.equals(ROOT_ID)) {
            url = null;
        } else {
            try {
                TocEntry entry =  model.getToc().getTocEntry(id);
                if (entry.getUrl() != null) {
                    url = URLEncoder.encode(entry.getUrl(),"UTF-8");
                }
            } catch(Exception e) {
                logException(e);
            } 
        }
        return url;
    }

    public boolean isLastNode() {
        return lastNode;
    }
    
    public TreeNodeInterface getSourceParent() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    public String getDescription() {
        return null;
    }

    public String getTarget() {
        return null;
    }

    public String getImageLocation() {
        return null;
    }
    
    /**
     * Checks in order: root or top-level entry gives the CD image, then PDF type gives the PDF
     * page, then a leaf gives the page image, then a folder without URL gives the closed folder,
     * else pages. For example, a nested entry with children and URL "x.htm" gets PAGES_GIF. If the
     * lookup fails, the CD image is kept.
     */
    private String getImage() {
        String image = CD_GIF;
        if (id.equals(ROOT_ID)) {
            image = CD_GIF;
        } else {
            try {
                TocEntry entry = model.getToc().getTocEntry(id);
                TocEntry parent = entry.getParent();                
                if (parent == null) {
                    image = CD_GIF;
                } else if (PDF_MIME_TYPE.equals(mimeType)) {
                    image = PDF_PAGE_GIF;
                } else if (isLeaf()) {
                    image = PAGE_GIF;
                } else {
                    String url = entry.getUrl();
                    if (url == null) {
                        image = FOLDER_CLOSED_GIF;
                    } else {
                        image = PAGES_GIF;
                    }
                }                
            } catch (SASDocModelException e) {
                logException(e);
            }
        }
        return image;
    }

    /**
     * Computed once and cached. The expanded image is worked out the same way, so both show the
     * same picture.
     */
    public String getDefaultImage() {
        if (defaultImage == null) {
            defaultImage = getImage();
        }
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
    }

    public String getDefaultImageAltText() {
        return null;
    }

    public String getExpandedImageAltText() {
        return null;
    }

    public String getExpandedImage() {
        if (expandedImage == null) {
            expandedImage = getImage();
        }
        return expandedImage;
    }

    public String getDisabledImage() {
        return null;
    }

    public String getDisabledImageAltText() {
        return null;
    }

    public int getTabIndex() {
        return -1;
    }

    public boolean isEnabled() {
        return true;
    }

    public String getAccessKey() {
        return null;
    }

    public String getNodeType() {
        return null;
    }

    public String getRendererFunctionName() {
        return null;
    }

    public String getSelectNodeFunctionName() {
        return null;
    }

    public String getDeselectNodeFunctionName() {
        return null;
    }

    public String getPreSelectNodeFunctionName() {
        return null;
    }

    public String getPostSelectNodeFunctionName() {
        return null;
    }

    /**
     * The identity test holds for the root because both constructors store the ROOT_ID constant. A
     * failed lookup reports zero children.
     */
    public int getChildCount() {
        try {
            return id == ROOT_ID 
                    ? model.getToc().getChildren().size() 
                    : model.getToc().getTocEntry(id).getChildren().size();
        } catch (SASDocModelException e) {
            logException(e);
        }
        return 0;
    }

    public boolean getAllowsChildren() {
        return true;
    }
    
    /**
     * The root is never a leaf. If the lookup fails, the node counts as a leaf.
     */
    public boolean isLeaf() {
        if (id == ROOT_ID) {
            return false;
        }
        try {
            return !model.getToc()
                .getTocEntry(id)
                .hasChildren();
        } catch (SASDocModelException e) {
            logException(e);
        }
        return true;
    }

    /**
     * The enumeration yields TocEntry objects rather than tree nodes, unlike getChildAt, which
     * maps each entry to its node through the model.
     */
    public Enumeration children() {
        try {
            return id == ROOT_ID 
                ? Collections.enumeration(model.getToc().getChildren())
                : Collections.enumeration(
                        model.getToc().getTocEntry(id).getChildren());
        } catch (SASDocModelException e) {
            logException(e);
        }
        return Collections.enumeration(Collections.EMPTY_LIST);
    }

    /**
     * For a top-level entry the model may return no node for the missing parent, and in that case
     * the root is used, so only the root itself reports no parent.
     */
    public TreeNode getParent() {        
        if (id == ROOT_ID) {
            return null;
        }
        try {
            TreeNode parent = (TreeNode) model.getTreeNode(
                    model.getToc().getTocEntry(id).getParent());
            if (parent == null) {
                parent = (TreeNode) model.getRoot();
            }
            return parent;
        } catch (SASDocModelException e) {
            logException(e);
        }
        return null;
    }
    
    /**
     * The parameter hides the field. Callers pass the field, and the same identity test as
     * getChildCount picks the toc's top-level list for the root.
     */
    private List getTocEntryChildren(String id)
        throws SASDocModelException {
        return id == ROOT_ID 
                ? model.getToc().getChildren()
                : model.getToc()
                    .getTocEntry(id)
                    .getChildren();
    }

    /**
     * An index outside the child list throws IndexOutOfBoundsException from List.get, which is not
     * caught here. Only SASDocModelException is logged.
     */
    public TreeNode getChildAt(int childIndex) {
        try {
            return (TreeNode) model
                .getTreeNode((TocEntry) getTocEntryChildren(id)
                    .get(childIndex));
        } catch (SASDocModelException e) {
            logException(e);
        }
        return null;
    }
    
    /**
     * Linear search that compares ids. With children a, b and c, a node with id b gives 1, and an
     * id that is not found gives -1. The argument must be a SessionTocTreeNode or the cast throws.
     */
    public int getIndex(TreeNode treeNode) {
        SessionTocTreeNode node = (SessionTocTreeNode) treeNode;
        try {
            int index = 0;
            Iterator iterator = getTocEntryChildren(id).iterator();
            while (iterator.hasNext()) {
                if (node.id.equals(
                        ((TocEntry) iterator.next()).getId())) {
                    return index;
                }
                index += 1;
            }
        } catch (SASDocModelException e) {
            logException(e);
        }
        return -1;
    }

    /**
     * No per-node styles; the shared immutable empty map is returned.
     */
    public Map getStyleMap() {
        return Collections.EMPTY_MAP;
    }

    public void setExpandedImage(String expandedImage) {
    }

    public void setURL(String url) {
    }

    public void setText(String text) {
    }

    public void setName(String name) {
    }

    public void setLastNode(boolean lastNode) {
    }

    public void setAccessKey(String accessKey) {
    }

    public void setTabIndex(int tabIndex) {
    }

    public void setDefaultImageAltText(String defaultImageAltText) {
    }

    public void setExpandedImageAltText(String expandedImageAltText) {
    }

    public void setTitle(String title) {
    }

    public void setDescription(String description) {
    }

    public void setTarget(String target) {
    }

    public void setSourceParent(TreeNodeInterface sourceParent) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setDisabledImage(String disabledImage) {
    }

    public void setDisabledImageAltText(String disabledImageAltText) {
    }

    public void setRendererFunctionName(String rendererFunctionName) {
    }

    public void setSelectNodeFunctionName(String selectNodeFunctionName) {
    }

    public void setDeselectNodeFunctionName(String deselectNodeFunctionName) {
    }

    public void setImageLocation(String imageLocation) {
    }

    public String getStyleClassPrefix() {
        return null;
    }

    public void setStyleClassPrefix(String styleClassPrefix) {
    }

    public void setPreSelectNodeFunctionName(String preSelectNodeFunctionName) {
    }

    public void setPostSelectNodeFunctionName(String postSelectNodeFunctionName) {
    }

    /**
     * These tree-editing methods have empty bodies, like the setters above, so the tree's
     * structure comes only from the toc.
     */
    public void removeFromParent() {
    }

    public void remove(int index) {
    }

    public void setUserObject(Object object) {        
    }

    public void remove(MutableTreeNode node) {
    }

    public void setParent(MutableTreeNode newParent) {
    }

    public void insert(MutableTreeNode child, int index) {
    }    
}
