package com.soldanor.jmx;

import java.util.Date;

/**
 * Standard MBean interface describing the running server.
 */
public interface ServerMBean {

    public String getLSEdition();
    public String getLSVersion();
    public String getLSLicenseType();
    public String getLSClientId();
    public String getLocalHostIP();
    public String getLocalHostname();
    public Date getStartupTime();
}
