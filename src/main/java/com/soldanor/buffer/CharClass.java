package com.soldanor.buffer;

/**
 * The class of characters that separate words in a text.
 */
public final class CharClass
{
    private CharClass()
    {
    }

    public static boolean matches(int c)
    {
        return !Character.isLetterOrDigit(c);
    }
}
