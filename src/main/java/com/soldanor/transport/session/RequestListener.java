package com.soldanor.transport.session;

import com.soldanor.core.StatusInfo;
import com.soldanor.device.DeviceInfo;
import com.soldanor.internal.events.ClientContext;

/**
 * Receives the outcome of a client request.
 */
public interface RequestListener {

    void onContext(ClientContext context);

    boolean needsAck();

    boolean needsReply();

    void onResponse(String requestDescriptor);

    void onNoResponse();

    void onDeviceResponse(DeviceInfo device, String requestDescriptor);

    void onMpnResponse(String mpnSubscriptionId, DeviceInfo mpnDevice, String requestDescriptor);

    void onSessionResponse(String sessionId, boolean contentionPolling);

    void onNotice(StatusInfo info, String detail);
}
