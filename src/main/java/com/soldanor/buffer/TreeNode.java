/*
 * A node in a doubly linked list owned by a NodeList whose ends are marked by a sentinel node. The
 * public getters hide the sentinel and return null at the list's ends or when the node is
 * detached. The static package accessors read and relink the fields directly, without checks.
 */
package com.soldanor.buffer;

public class TreeNode
{
  private TreeNode next = null;
  private TreeNode previous = null;
  private NodeList owner = null;

  public boolean isDetached()
  {
    return this.owner == null;
  }

  // the owner's sentinel node is reported as no neighbour
  public TreeNode getPrevious() {
    if (this.owner == null)
      return null;
    if (this.previous == NodeList.sentinelOf(this.owner)) {
      return null;
    }
    return this.previous;
  }

  public TreeNode getNext() {
    if (this.owner == null)
      return null;
    if (this.next == NodeList.sentinelOf(this.owner)) {
      return null;
    }
    return this.next;
  }

  /**
   * Each assign method returns the value it stored, so a relink can be written as a single chained
   * expression.
   */
  static NodeList assignOwner(TreeNode node, NodeList owner) {
    node.owner = owner;
    return owner;
  }

  static TreeNode assignNext(TreeNode node, TreeNode next) {
    node.next = next;
    return next;
  }

  static TreeNode assignPrevious(TreeNode node, TreeNode previous) {
    node.previous = previous;
    return previous;
  }

  static NodeList ownerOf(TreeNode node) {
    return node.owner;
  }

  static TreeNode nextOf(TreeNode node) {
    return node.next;
  }

  static TreeNode previousOf(TreeNode node) {
    return node.previous;
  }
}
