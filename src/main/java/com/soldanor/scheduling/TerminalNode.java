package com.soldanor.scheduling;

/**
 * Context node that is never shared and takes its root from its parent.
 */
class TerminalNode extends ContextNode {

	TerminalNode(String name, TaskHandle type, boolean shared, boolean async,
			ContextNode parent) {
		super(name, type, shared, async, parent);
	}
	
	@Override
	public boolean isShared() {
		// Always false, whatever was passed as shared to the constructor.
		return false;
	}
	
	/**
	 * A node without a parent has a null root.
	 */
	@Override
	public TaskContext getRoot() {
		// Delegates to the parent, if any
		return parent != null ? parent.getRoot() : null;
	}
}
