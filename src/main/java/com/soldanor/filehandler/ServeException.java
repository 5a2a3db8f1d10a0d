package com.soldanor.filehandler;

/**
 * A static file request that cannot be served.
 */
public class ServeException extends Exception {
}
