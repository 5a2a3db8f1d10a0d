/*
 * Records the outcome of one request of a RequestBatch in the batch's slot array, at this
 * listener's index. Each response callback builds a result object (Response, NoResponse,
 * DeviceResponse or SessionResponse) and stores it while holding the batch's lock, so a later
 * callback for the same slot replaces the earlier one. Context and notice callbacks are ignored,
 * and the listener asks for neither ack nor reply.
 */
package com.soldanor.transport.text;

import com.soldanor.core.StatusInfo;
import com.soldanor.device.DeviceInfo;
import com.soldanor.internal.events.ClientContext;
import com.soldanor.transport.session.RequestListener;

class ResponseSlot implements RequestListener {

    final int index;

    final RequestBatch owner;

    /**
     * index must lie within the batch's slot array, or any response callback throws
     * ArrayIndexOutOfBoundsException.
     */
    ResponseSlot(RequestBatch owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onContext(ClientContext context) {
        // nop
    }

    @Override
    public boolean needsAck() {
        return false;
    }

    @Override
    public boolean needsReply() {
        return false;
    }

    @Override
    public void onResponse(String requestDescriptor) {
        synchronized (owner) {
            RequestBatch.getSlots(owner)[index] = new Response(this, requestDescriptor);
        }
    }

    @Override
    public void onNoResponse() {
        synchronized (owner) {
            RequestBatch.getSlots(owner)[index] = new NoResponse(this);
        }
    }

    @Override
    public void onDeviceResponse(DeviceInfo device, String requestDescriptor) {
        synchronized (owner) {
            RequestBatch.getSlots(owner)[index] = new DeviceResponse(this, device, requestDescriptor);
        }
    }

    @Override
    public void onMpnResponse(String mpnSubscriptionId, DeviceInfo mpnDevice, String requestDescriptor) {

        // The subscription id is dropped, and the result is stored as a plain device response.
        this.onDeviceResponse(mpnDevice, requestDescriptor);
    }

    @Override
    public void onSessionResponse(String sessionId, boolean contentionPolling) {
        synchronized (owner) {
            RequestBatch.getSlots(owner)[index] = new SessionResponse(this, sessionId, contentionPolling);
        }
    }

    @Override
    public void onNotice(StatusInfo info, String detail) {
        // nop
    }
}
