package com.soldanor.jmx;

/**
 * Standard MBean interface describing a server socket.
 */
public interface ServerSocketMBean {

    public String getServerName();
    public Integer getLocalPort();
    public String getLocalInterface();
    public Boolean getIsSSL();
}
