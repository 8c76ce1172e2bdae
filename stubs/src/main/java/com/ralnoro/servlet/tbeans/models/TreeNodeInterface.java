/*
 * Stand-in for the outside UI component library (tbeans): a node of a tree component's model.
 * The text is already quoted for XML; the URL is what selecting the node opens.
 */
package com.ralnoro.servlet.tbeans.models;

import javax.swing.tree.MutableTreeNode;

public interface TreeNodeInterface extends MutableTreeNode
{
    String getId();

    String getText();

    String getURL();

    String getDefaultImage();

    String getExpandedImage();

    String getSelectNodeFunctionName();

    boolean isExpanded();

    void setExpanded(boolean expanded);
}
