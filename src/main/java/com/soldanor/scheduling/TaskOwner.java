package com.soldanor.scheduling;

/**
 * The owner of the tasks run by a thread.
 */
public class TaskOwner
{
}
