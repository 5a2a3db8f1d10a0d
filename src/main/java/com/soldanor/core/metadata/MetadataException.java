package com.soldanor.core.metadata;

/**
 * Signals a failure of the metadata adapter while serving a session.
 */
public class MetadataException extends Exception {
}
