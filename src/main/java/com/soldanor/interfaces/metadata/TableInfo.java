package com.soldanor.interfaces.metadata;

/**
 * The description of a subscribed table given to the metadata.
 */
public class TableInfo {
}
