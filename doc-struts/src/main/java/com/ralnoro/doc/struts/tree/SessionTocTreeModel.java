/*
 * Presents a product's table of contents through the Swing TreeModel interface for the contents
 * tab, and records which entries are expanded as a set of entry ids. Tree nodes are created lazily
 * and cached by entry id in nodeMap, so repeated lookups of one entry return the same node.
 * getState writes the expanded state out as a semicolon-separated string, and the string
 * constructor rebuilds it by reloading the TOC from the session's documentation. dirty records
 * whether that string has changed. Errors from the TOC model are logged and turned into zero
 * counts, -1 indices or the BAD_TOC_ENTRY marker instead of being thrown.
 */
package com.ralnoro.doc.struts.tree;

import com.ralnoro.doc.model.LocaleSupport;
import com.ralnoro.doc.model.SASDocModelException;
import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.model.TocEntry;
import com.ralnoro.doc.struts.HttpHelpSession;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Model for contents tab.
 */
public class SessionTocTreeModel implements TreeModel, Serializable {
	// Note: If you're changing the state of this class, make sure you
	// increment the serialVersionUID.
	private static final long serialVersionUID = 3257847671216877618L;

	private static Log log = LogFactory.getLog(SessionTocTreeModel.class);

	/**
	 * getChild returns this in place of a node when the TOC cannot be read. It is compared by
	 * identity, so only this exact instance is recognised.
	 */
	private static final String BAD_TOC_ENTRY = "BAD_TOC_ENTRY";
	private static final char ENCODED_SEPARATOR_CHARACTER = ';';
	private static final String ENCODED_SEPARATOR_PATTERN = new String(new char[] { ENCODED_SEPARATOR_CHARACTER });
	
	/**
	 * The TOC, the root and the node cache are transient; only the expanded ids, product, version,
	 * locale and dirty flag are serialized.
	 */
	private transient Toc toc;

	private transient SessionTocTreeNode root;

	// Maps TOC entry id to tree node.
	private transient Map nodeMap = new HashMap();

	/**
	 * As a synchronized set, single add, remove and contains calls are atomic, but iteration still
	 * needs the lock that getState takes.
	 */
	private Set expandedNodeIds = Collections.synchronizedSet(new HashSet());

	private String tocProduct;

	private String tocMacroVersion;

	private Locale tocLocale;

	// Indicates if the encoded state has changed and needs to be written.
	private boolean dirty = false;

	/**
	 * The format is product;version;locale followed by one ;id for each expanded entry, in the
	 * set's iteration order. For example, product base, version 9.2, locale en_US and expanded ids
	 * a and b give "base;9.2;en_US;a;b", with a and b in either order.
	 */
	public String getState() {
		StringBuffer encoded = new StringBuffer(tocProduct);
		encoded.append(ENCODED_SEPARATOR_CHARACTER);
		encoded.append(tocMacroVersion);
		encoded.append(ENCODED_SEPARATOR_CHARACTER);
		encoded.append(tocLocale.toString());
		// The set is locked while it is read, as a synchronized set requires.
		synchronized (expandedNodeIds) {
			Iterator i = expandedNodeIds.iterator();
			while (i.hasNext()) {
				encoded.append(ENCODED_SEPARATOR_CHARACTER);
				encoded.append(i.next());
			}
		}
		return encoded.toString();
	}

	public SessionTocTreeModel(HttpHelpSession helpSession, String state) throws SASDocModelException {
		// product, macro version, locale and the remaining expanded node ids
		String[] stateStrings = state.split(ENCODED_SEPARATOR_PATTERN, 4);
		
		tocProduct = stateStrings[0];
		tocMacroVersion = stateStrings[1];
		tocLocale = LocaleSupport.stringToLocale(stateStrings[2]);
		toc = helpSession.getDocumentation().getProduct(tocProduct, tocMacroVersion).getToc(tocLocale);
		
		// With no expanded ids, getState writes only three fields, so the fourth element exists
		// only when something was expanded.
		if (stateStrings.length > 3) {
			String[] expanded = stateStrings[3].split(ENCODED_SEPARATOR_PATTERN);
			for (int i = 0; i < expanded.length; i++) {
				// Each restored id gets its node created and marked expanded on the node itself.
				addToNodeMap(expanded[i]).setExpanded(true);
			}
		}
		// Rebuilding from a state string is not a change, so the model starts clean.
		dirty = false;
	}

	/**
	 * Builds the model from the session's currently selected TOC with nothing expanded; dirty
	 * keeps its default of false.
	 */
	public SessionTocTreeModel(HttpHelpSession helpSession) throws SASDocModelException {
		toc = helpSession.getToc();
		tocProduct = helpSession.getSelectedProduct();
		tocMacroVersion = helpSession.getMacroVersion();
		tocLocale = toc.getLocale();
	}
	
	private void logException(Exception e) {
		if (log.isErrorEnabled()) {
			log.error(RB.getStringResource("unexpected.error.log"), e);
		}
	}

	/*** TreeModel API ***************************************************************************** */

	public Object getRoot() {
		// The root node is made on the first request and reused after that.
		if (root == null) {
			root = new SessionTocTreeNode(this);
		}
		return root;
	}

	public int getChildCount(Object parent) {
		// The TOC object itself is treated as the top-level parent, whose children come straight
		// from the TOC entry list; any other parent must be a SessionTocTreeNode.
		if (parent == toc) {
			try {
				return toc.getChildren().size();
			} catch (SASDocModelException e) {
				logException(e);
				// A failure to read the TOC shows up as a parent with no children.
				return 0;
			}
		}
		return ((SessionTocTreeNode) parent).getChildCount();
	}

	public boolean isLeaf(Object node) {
		if (node == toc) {
			return false;
		}
		// The error marker reports itself as a leaf, so it has no children to look up.
		if (node == BAD_TOC_ENTRY) {
			return true;
		}
		return ((SessionTocTreeNode) node).isLeaf();
	}

	public Object getChild(Object parent, int index) {
		if (parent == toc) {
			try {
				return getTreeNode(toc.getChildren().get(index));
			} catch (SASDocModelException e) {
				logException(e);
				return BAD_TOC_ENTRY;
			}
		}
		return ((SessionTocTreeNode) parent).getChildAt(index);
	}

	public int getIndexOfChild(Object parent, Object child) {
		if (child == BAD_TOC_ENTRY) {
			return -1;
		}
		if (parent == toc) {
			try {
				int index = 0;
				// The child is matched by entry id while counting positions in the TOC's child
				// list; if nothing matches, the result is -1.
				String id = ((SessionTocTreeNode) child).getId();
				Iterator i = toc.getChildren().iterator();
				while (i.hasNext()) {
					if (id.equals(((TocEntry) i.next()).getId())) {
						return index;
					}
					index++;
				}
				return -1;
			} catch (SASDocModelException e) {
				logException(e);
				return -1;
			}
		}
		return ((SessionTocTreeNode) parent).getIndex((SessionTocTreeNode) child);
	}

	/**
	 * Listeners are not kept, so this model sends no change events.
	 */
	public void addTreeModelListener(TreeModelListener l) {
	}

	public void removeTreeModelListener(TreeModelListener l) {
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public SessionTocTreeNode getTreeNode(TocEntry entry) throws SASDocModelException {
		if (entry == null) {
			return null;
		}
		String id = entry.getId();
		// This read is not locked; only creation goes through the synchronized addToNodeMap, which
		// checks the map again before adding.
		SessionTocTreeNode node = (SessionTocTreeNode) nodeMap.get(id);
		if (node == null) {
			node = addToNodeMap(id);
		}
		return node;
	}

	private synchronized SessionTocTreeNode addToNodeMap(String id) throws SASDocModelException {
		SessionTocTreeNode node = (SessionTocTreeNode) nodeMap.get(id);
		if (node == null) {
			node = new SessionTocTreeNode(this, id);
			Object replacedNode = nodeMap.put(id, node);
			if (replacedNode != null) {
				// A put that displaces an existing node with the same id is reported as a
				// duplicate-id error.
				throw new SASDocModelException(MessageFormat.format(RB.getStringResource("SessionTocTreeModel.duplicate.id.fmt.log"), id));
			}
		}
		return node;
	}

	public Toc getToc() {
		return toc;
	}

	/*
	 * Sets the expanded state of the specified Toc entry.
	 */
	public void setExpanded(String id, boolean expanded) {
		if (expanded) {
			addExpandedNodeId(id);
		} else {
			removeExpandedNodeId(id);
		}
	}

	/*
	 * Returns <CODE>true</CODE> if the Toc entry is expanded; <CODE>false</CODE> otherwise.
	 */
	public boolean isExpanded(String id) {
		return expandedNodeIds.contains(id);
	}

	public void addExpandedNodeId(String id) {
		// dirty is set only when the set actually changes, so expanding an entry that is already
		// expanded leaves the state clean.
		if (expandedNodeIds.add(id)) {
			dirty = true;
		}
	}

	public void removeExpandedNodeId(String id) {
		// Collapsing an entry also collapses its descendants by recursing through the children of
		// its cached node. The recursion stops at any id that was not expanded.
		if (expandedNodeIds.remove(id)) {
			dirty = true;
			SessionTocTreeNode node = (SessionTocTreeNode) nodeMap.get(id);
			if (node != null) {
				Enumeration children = node.children();
				while (children.hasMoreElements()) {
					TocEntry child = (TocEntry) children.nextElement();
					try {
						removeExpandedNodeId(child.getId());
					} catch (SASDocModelException e) {
						// A child whose id cannot be read is logged and skipped, and the remaining
						// children are still processed.
						logException(e);
					}
				}
			}
		}
	}

	/**
	 * This is true after an add or remove has changed the expanded set, and stays true until
	 * setDirty(false) is called.
	 */
	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean isDirty) {
		dirty = isDirty;
	}
}
