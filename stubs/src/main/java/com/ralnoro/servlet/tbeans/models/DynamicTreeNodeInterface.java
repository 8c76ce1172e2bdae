/*
 * Stand-in for the outside UI component library (tbeans): a tree node whose children load lazily.
 */
package com.ralnoro.servlet.tbeans.models;

public interface DynamicTreeNodeInterface extends TreeNodeInterface
{
    boolean isChildrenCreated();

    void setChildrenCreated(boolean childrenCreated);
}
