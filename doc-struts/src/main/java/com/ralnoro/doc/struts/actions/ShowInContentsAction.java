package com.ralnoro.doc.struts.actions;

import com.ralnoro.doc.model.Toc;
import com.ralnoro.doc.model.TocEntry;
import com.ralnoro.doc.servlet.HelpContext;
import com.ralnoro.doc.struts.HttpHelpSession;
import com.ralnoro.doc.struts.tree.SessionTocTreeModel;
import com.ralnoro.doc.struts.tree.SessionTocTreeNode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.tree.TreePath;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action that applies when user selects "Show in Contents".
 * 
 */
public class ShowInContentsAction extends BaseAction {

	public ActionForward execute(ActionMapping mapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// manage help session
		super.execute(mapping, actionForm, request, response);
		HttpHelpSession helpSession = HelpContext.getHelpSession(request);
		// adjust help session topic tree so the currently selected topic is the
		// one in the history selected for which the user has request "Show in
		// Contents"
		String selectedTopic = helpSession.getSelectedTopic();
		Toc toc = null;
		TreePath path = null;
		// determine the closest TOC path with which we can find the TOC node
		// corresponding to the currently selected topic
		if (selectedTopic != null) {
			toc = helpSession.getToc();
			path = toc.getFirstOccurrence(selectedTopic);
		}
		if (path == null) {
			// no match...just unselect node
			helpSession.setSyncTOCTreeNodeID("null");
		} else {
			// expand the TOC tree so the TOC node will be visible if not
			// expanded by default
			SessionTocTreeModel tocModel = helpSession.getTocTreeModel();
			Object[] pathObjects = path.getPath();
			for ( int i = 0; i < pathObjects.length; i++)
				if ( pathObjects[i] instanceof TocEntry) {
					SessionTocTreeNode node = tocModel.getTreeNode(((TocEntry) pathObjects[i]));
					if ( i < pathObjects.length - 1 ) {
						node.setExpanded(true);
					} else
						helpSession.setSyncTOCTreeNodeID(node.getId());
				}
		}


		return mapping.findForward("success");
	}

        
    /**
     * execute() invokes manageHelpSession(), which requires a product.
     */
    protected boolean requiresProduct() {
        return true;
    }
}
