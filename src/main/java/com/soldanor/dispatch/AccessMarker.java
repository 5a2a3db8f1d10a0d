package com.soldanor.dispatch;

/**
 * Marks the package-wide constructor of {@link DiffAlgorithmSet}.
 */
final class AccessMarker {
}
