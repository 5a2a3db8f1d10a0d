package com.soldanor.transport.text;

import com.soldanor.device.DeviceInfo;

/**
 * A response to a request in a batch that refers to a device.
 */
class DeviceResponse extends Response {

    final DeviceInfo device;

    DeviceResponse(ResponseSlot slot, DeviceInfo device, String requestDescriptor) {
        super(slot, requestDescriptor);
        this.device = device;
    }
}
