/*
 * Generic tree node holding a value, an optional parent and an ordered child list. addChild links
 * both directions, and the parent stays empty until addChild or setParent runs.
 */
package com.ibm.smarts.ontology.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TNode<T> {

    private T m_data;
    private Optional<TNode<T>> m_parent = Optional.empty();
    private List<TNode<T>> m_children;

    public TNode(T data) {
        m_data = data;
        m_children = new ArrayList<TNode<T>>();
    }

    public T getData() {
        return m_data;
    }

    public Optional<TNode<T>> getParent() {
        return m_parent;
    }

    public void setParent(TNode<T> parent) {
        // Optional.of throws on null, so a parent cannot be cleared this way.
        m_parent = Optional.of(parent);
    }

    public void addChild(TNode<T> child) {
        child.setParent(this);
        m_children.add(child);
    }

    public List<TNode<T>> getChildren() {
        // Returns the live list; adding to it directly skips setting the child's parent.
        return m_children;
    }

}
