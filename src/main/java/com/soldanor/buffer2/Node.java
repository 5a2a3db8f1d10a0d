package com.soldanor.buffer2;

/**
 * A node of the circular doubly linked list of a {@link ChunkedByteBuffer}.
 */
final class Node {

	private Chunk chunk;
	private Node successor;
	private Node predecessor;

	Node(Chunk chunk, Node successor) {
		this.chunk = chunk;
		this.successor = successor;
	}

	static Chunk getChunk(Node n) {
		return n.chunk;
	}

	static void setChunk(Node n, Chunk chunk) {
		n.chunk = chunk;
	}

	static Node getSuccessor(Node n) {
		return n.successor;
	}

	static void setSuccessor(Node n, Node successor) {
		n.successor = successor;
	}

	static Node getPredecessor(Node n) {
		return n.predecessor;
	}

	static void setPredecessor(Node n, Node predecessor) {
		n.predecessor = predecessor;
	}
}
