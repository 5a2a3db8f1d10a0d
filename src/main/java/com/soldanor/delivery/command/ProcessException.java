package com.soldanor.delivery.command;

/**
 * Thrown when an update arrives with a sequence number that was already processed.
 */
public class ProcessException extends RuntimeException
{
    private final long sequence;

    public ProcessException(long sequence)
    {
        super(String.valueOf(sequence));
        this.sequence = sequence;
    }
}
