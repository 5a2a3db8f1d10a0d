package com.soldanor.jmx;

import com.soldanor.monitoring.BasicMBean;

/**
 * Session MBean placeholder, reporting that session MBeans are disabled.
 */
public class FakeSession extends BasicMBean implements FakeSessionMBean {

    /**
     * Private, so instances come only from create().
     */
    private FakeSession() {

    }

    /**
     * Creates a new session-related MBean.
     *
     * @return the session-related MBean
     */
    public static FakeSession create() {
        return new FakeSession();

    }

    // ---
    // --- MBean interface with external access
    // ---
    @Override
    public Boolean getSessionMBeansEnabled() {
        // Always FALSE; this placeholder never reports session MBeans as enabled.
        return Boolean.FALSE;
    }

}
