package com.soldanor.session.support;

/**
 * What a user accepts for a bound session.
 */
public class AcceptFlags {
}
