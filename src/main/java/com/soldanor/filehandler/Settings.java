package com.soldanor.filehandler;

import com.soldanor.dispatch2.ServiceBase;
import com.soldanor.dispatch2.ServiceException;

/**
 * The settings of static content.
 */
public class Settings extends ServiceBase {

    /** Whether static content is served: the start configuration names a static-content folder. */
    public final boolean enabled;

    public Settings() throws ServiceException {
        super(Settings.class.getName());
        enabled = FileUtils.root != null;
    }
}
