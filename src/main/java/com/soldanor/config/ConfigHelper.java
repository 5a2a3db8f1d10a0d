package com.soldanor.config;

import com.soldanor.init.ServerException;
import com.soldanor.interfaces.data.DataProvider;
import com.soldanor.interfaces.metadata.MetadataProvider;

/** Stand-in: the subscription adapter pair is not part of this build, so it is never enabled. */
public final class ConfigHelper {

    public static boolean isEnabled() {
        return false;
    }

    public static MetadataProvider createMetadataProvider() throws ServerException {
        return null;
    }

    public static DataProvider createDataProvider() throws ServerException {
        return null;
    }
}
