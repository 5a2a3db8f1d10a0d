package com.soldanor.buffer;

/**
 * A doubly-linked list of TreeNodes, closed into a ring by a sentinel node that stands
 * before the first node and after the last.
 */
public class NodeList
{
  private final TreeNode sentinel = new TreeNode();

  public NodeList() {
    TreeNode.assignNext(this.sentinel, this.sentinel);
    TreeNode.assignPrevious(this.sentinel, this.sentinel);
  }

  static TreeNode sentinelOf(NodeList list) {
    return list.sentinel;
  }

  /** Returns the first node, or <code>null</code> if the list is empty. */
  public TreeNode getFirst() {
    TreeNode first = TreeNode.nextOf(this.sentinel);
    return first == this.sentinel ? null : first;
  }

  /** Appends a detached node at the end of the list. */
  public void addLast(TreeNode node) {
    assert node.isDetached();
    TreeNode last = TreeNode.previousOf(this.sentinel);
    TreeNode.assignPrevious(node, last);
    TreeNode.assignNext(node, this.sentinel);
    TreeNode.assignNext(last, node);
    TreeNode.assignPrevious(this.sentinel, node);
    TreeNode.assignOwner(node, this);
  }

  /** Unlinks a node of this list, leaving it detached. */
  public void remove(TreeNode node) {
    assert TreeNode.ownerOf(node) == this;
    TreeNode.assignNext(TreeNode.previousOf(node), TreeNode.nextOf(node));
    TreeNode.assignPrevious(TreeNode.nextOf(node), TreeNode.previousOf(node));
    TreeNode.assignNext(node, null);
    TreeNode.assignPrevious(node, null);
    TreeNode.assignOwner(node, null);
  }
}
