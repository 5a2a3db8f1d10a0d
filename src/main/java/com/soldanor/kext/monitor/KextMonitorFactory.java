package com.soldanor.kext.monitor;

import com.soldanor.dataprovider.ServerInfoPublisher;
import com.soldanor.interfaces.data.ItemEventListener;

/** Stand-in: the monitor a kernel extension would supply; not part of this build. */
public interface KextMonitorFactory {

    ServerInfoPublisher createEventsCollector(String adapterName, ItemEventListener listener, Object handle);
}
