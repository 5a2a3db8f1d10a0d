package com.soldanor.adapters.loader;

import com.soldanor.dispatch2.BindState;
import com.soldanor.init.InitException;
import com.soldanor.init.Logger;
import com.soldanor.interfaces.data.DataProviderException;
import com.soldanor.interfaces.metadata.MetadataProviderException;
import com.soldanor.metadata.AdapterGroup;
import com.soldanor.metadata.ConfigException;
import com.soldanor.metadata.LoadFailureException;
import com.soldanor.metadata.ProviderPair;
import com.soldanor.runtime.ServerRuntime;
import com.soldanor.scheduling.TaskContext;

import java.io.IOException;
import java.util.Map;

/**
 * Loads the adapter groups and the stand-alone provider pairs; the data
 * providers' item tables run their updates on the task context.
 */
public abstract class AbstractLoader {

    protected final BindState loaderState;
    protected final TaskContext taskContext;
    protected final Logger logger;
    /** The class loader over the adapters folder. */
    protected final FileWatcher adapterWatcher = new FileWatcher("", ServerRuntime.getRuntimeLoader());
    /** The names of the subscription adapter pair: hidden strings, read as "". */
    protected final String subscriptionAdapterName = "";
    protected final String remoteAdapterName = "";

    protected AbstractLoader(BindState loaderState, TaskContext taskContext, Logger logger) {
        this.loaderState = loaderState;
        this.taskContext = taskContext;
        this.logger = logger;
    }

    public abstract Map<String, AdapterGroup> getDataAdapters();

    public abstract Map<String, ProviderPair> getDataProviders();

    public abstract void load() throws LoadException, MetadataProviderException, DataProviderException,
            InitException, IOException, ConfigException, LoadFailureException;
}
