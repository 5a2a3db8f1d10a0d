package com.soldanor.interfaces.data;

/**
 * The algorithms by which a field value can be sent as a difference from the previous one.
 */
public enum DiffAlgorithm
{
    DIFF_MATCH_PATCH
}
