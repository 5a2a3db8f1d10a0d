/*
 * Empty marker type passed to the package-level DeltaFieldUpdater constructor, which ignores it.
 */
package com.soldanor.delivery.command;

class UpdaterTag
{
}
