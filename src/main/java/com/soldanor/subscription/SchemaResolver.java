package com.soldanor.subscription;

import com.soldanor.metadata.DataItemName;
import com.soldanor.metadata.ItemIdentity;
import com.soldanor.subscription.errors.RequestException;
import com.soldanor.util.AddressResolver;

/**
 * Turns the schema name a request gives into the name of its data.
 */
class SchemaResolver implements AddressResolver<DataItemName, RequestException> {

    SchemaResolver(SubscriptionBuilder builder, ItemIdentity identity) {
    }

    @Override
    public DataItemName resolve(String name) {
        return DataItemName.ofName(name);
    }
}
