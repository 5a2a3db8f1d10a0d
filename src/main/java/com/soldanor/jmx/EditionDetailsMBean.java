/*
 * Read-only JMX view of edition limits, declared as a Standard MBean interface whose getters JMX
 * maps to attributes. For each client library it pairs a maximum version string with a flag
 * telling whether configuration disables it, and it adds global limits on users, message rate and
 * optional features.
 */
package com.soldanor.jmx;

import java.util.List;
import java.util.Map;

public interface EditionDetailsMBean {

    /**
     * Under the Standard MBean rules each getX method with no parameters becomes a read-only
     * attribute X, so this one is exposed as MaxVersionsAllowed.
     */
    public Map<String,String> getMaxVersionsAllowed();
    public List<String> getClientLibs();
    public Map<String,String> getExtendedNames();
    public List<String> getFeaturesDisablebByConf();
    public String getJavaScriptMaxVersionAllowed();
    /**
     * JMX treats an isX method as an attribute getter only when it returns primitive boolean, so
     * this Boolean method and the other isX methods here are exposed as operations.
     */
    public Boolean isJavaScriptDisabledByConf();
    public String getNodeJSMaxVersionAllowed();
    public Boolean isNodeJSDisabledByConf();
    public String getAndroidMaxVersionAllowed();
    public Boolean isAndroidDisabledByConf();
    public String getiOSMaxVersionAllowed();
    public Boolean isiOSDisabledByConf();
    public String getFlashMaxVersionAllowed();
    public Boolean isFlashDisabledByConf();
    public String getFlexMaxVersionAllowed();
    public Boolean isFlexDisabledByConf();
    public String getSilverLightMaxVersionAllowed();
    public Boolean isSilverLightDisabledByConf();
    public String getJavaSEMaxVersionAllowed();
    public Boolean isJavaSEDisabledByConf();
    public String getPythonMaxVersionAllowed();
    public Boolean isPythonDisabledByConf();
    public String getCPPMaxVersionAllowed();
    public Boolean isCPPDisabledByConf();
    public String getPCLMaxVersionAllowed();
    public Boolean isPCLDisabledByConf();
    public String getDotNetStandardMaxVersionAllowed();
    public Boolean isDotNetStandardDisabledByConf();
    public String getUnityMaxVersionAllowed();
    public Boolean isUnityDisabledByConf();
    public String getOSXMaxVersionAllowed();
    public Boolean isOSXDisabledByConf();
    public String gettvOSMaxVersionAllowed();
    public Boolean istvOSDisabledByConf();
    public String getwatchOSMaxVersionAllowed();
    public Boolean iswatchOSDisabledByConf();
    public String getvisionOSMaxVersionAllowed();
    public Boolean isvisionOSDisabledByConf();
    public String getBlackBerryMaxVersionAllowed();
    public Boolean isBBDisabledByConf();
    public String getJavaMEMaxVersionAllowed();
    public Boolean isJavaMEDisabledByConf();
    public String getGenericMaxVersionAllowed();
    public Boolean isGenericDisabledByConf();
    public Integer getMaxUsersAllowed();
    public Boolean isMPNAllowed();
    public Boolean isMPNDisabledByConf();
    public String getExpiryDate();
    public Double getMaxMsgRate();
    public Boolean isMaxMsgRateReducedByConf();
    public Boolean isTLSAllowed();
    public Boolean isTLSDisabledByConf();
    public Boolean isJMXAllowed();
    public Boolean isJMXDisabledByConf();
    public Boolean isBandwidthControlAllowed();
    public Boolean isBandwidthControlDisabledByConf();
    /**
     * Expiry date and validation type are exposed as plain strings, so callers must parse them
     * themselves.
     */
    public String getLicenseValidationType();
  
}
