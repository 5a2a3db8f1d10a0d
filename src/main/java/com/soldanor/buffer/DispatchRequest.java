package com.soldanor.buffer;

/**
 * Work to be done on behalf of an AsyncBase, possibly on another thread through DispatchTask.
 */
interface DispatchRequest {

	void dispatch(AsyncBase<?> owner);
}
