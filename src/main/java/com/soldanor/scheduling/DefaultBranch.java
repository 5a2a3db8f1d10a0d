/*
 * Concrete BranchNode whose private constructors forward a sync flag, or only null, to BranchNode.
 */
package com.soldanor.scheduling;

/**
 * Concrete {@link BranchNode}.
 */
public class DefaultBranch extends BranchNode {

	private DefaultBranch(boolean sync) {
		super(sync, null);
	}

	private DefaultBranch() {
		super(null);
	}

}
