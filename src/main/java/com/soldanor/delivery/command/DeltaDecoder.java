/*
 * Rebuilds text from a base string and an encoded delta. The delta repeats a cycle of three
 * counts: copy that many chars from base, copy that many literal chars from the delta itself, then
 * skip that many chars of base. Decoding stops when a count is requested at the end of the delta.
 */
package com.soldanor.delivery.command;

class DeltaDecoder
{
    private final String encoded;
    private final String base;
    
    private int encodedPos;
    private int basePos;

    private StringBuilder output;

    public DeltaDecoder (String encoded, String base)
    {
        encodedPos = 0;
        basePos = 0;
        output = new StringBuilder ();
        
        this.encoded = encoded;
        this.base = base;
    }

    public String decode ()
    {
        try
        {
            for (;;)
            {
                copyFromBase ();
                copyFromEncoded ();
                skipBase ();
            }
        }
        catch (DecodeException e)
        {
            // the encoded input is exhausted
            assert encodedPos == encoded.length ();
            return (output.toString ());
        }
    }

    private void copyFromBase () throws DecodeException
    {
        int count = readCount ();
        if (count > 0)
        {
            // The range is taken straight from base, so a count that runs past base's end throws
            // StringIndexOutOfBoundsException rather than DecodeException.
            output.append (base, basePos, basePos + count);
            basePos += count;
        }
    }

    private void copyFromEncoded () throws DecodeException
    {
        int count = readCount ();
        if (count > 0)
        {
            output.append (encoded, encodedPos, encodedPos + count);
            encodedPos += count;
        }
    }

    private void skipBase () throws DecodeException
    {
        int count = readCount ();
        if (count > 0)
        {
            basePos += count;
        }
    }

    /**
     * Digits come most significant first: an uppercase letter continues the number and a lowercase
     * letter ends it. For example, 'Bc' gives 1*26+2 = 28, and a zero count is the single letter
     * 'a'.
     */
    private int readCount () throws DecodeException
    {
        // Running out only at a count boundary is how decode learns it is done, so the delta may
        // end after any of the three counts.
        if (encodedPos == encoded.length ())
        {
            throw new DecodeException ();
        }
        
        int result = 0;
        for (;;)
        {
            char c = encoded.charAt (encodedPos ++);
            if (c >= 'a' && c < 'a' + DeltaEncoder.RADIX)
            {
                return (result * DeltaEncoder.RADIX + (c - 'a'));
            }
            assert c >= 'A' && c < 'A' + DeltaEncoder.RADIX;
            result = result * DeltaEncoder.RADIX + (c - 'A');
        }
    }
}
