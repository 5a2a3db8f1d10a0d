package com.soldanor.device;

/**
 * A device a request can refer to.
 */
public interface DeviceInfo {
}
