package com.soldanor.dataprovider;

/** Kept by the monitor data adapter; nothing sets it. */
class MonitorHelper {
}
