/*
 * Computes a lossless edit delta between two texts with the diff-match-patch algorithm, then
 * re-encodes the library's equal, insert and delete runs as copy, add and delete calls on a
 * DeltaEncoder. canDiff screens each pair by configured length limits and rejects texts that hold
 * surrogate pairs, and isUsable decides afterwards whether a delta is worth keeping. computeDiff
 * runs diffMain, hands the runs to mergeDiffs and, when the error-logging flag is set, replays the
 * delta with applyDelta to confirm it rebuilds the second text. Configuration, the shared differ
 * and the single instance are fixed once in static initializers, which read their keys through
 * decodeString from a string table built by the first initializer.
 */
package com.soldanor.delivery.command;

import com.soldanor.buffer.CharClass;
import com.soldanor.buffer.Text;
import com.soldanor.dispatch.DispatchContext;
import com.soldanor.init.Logger;
import com.soldanor.init.ConfigReader;
import com.soldanor.interfaces.data.DiffAlgorithm;

import java.util.LinkedList;
import java.util.List;

import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch.Diff;

/**
 * Singleton strategy: all settings and the DiffMatchPatch instance are static and read once when
 * the class initialises, so later configuration changes have no effect within the same JVM.
 */
public class TextDiff extends BaseDiff
{
    /**
     * When true, minLength is forced to 0 and isUsable accepts every delta whatever its size;
     * isDeltaEnabled reports this value.
     */
    private static final boolean deltaEnabled;
    
    /**
     * Smallest text length canDiff accepts for either input. Not final because it is assigned in
     * one of two branches of the static block; it is 0 whenever deltaEnabled is set.
     */
    private static int minLength;

    /**
     * Largest text length canDiff accepts for either input, which bounds the work handed to
     * diffMain.
     */
    private static final int maxLength;

    /**
     * Constant passed to the BaseDiff constructor.
     */
    private static final int level = 2;

    /**
     * Diff time budget in milliseconds, converted to seconds for DiffMatchPatch.diffTimeout; for
     * example 10 becomes 0.01f.
     */
    private static final int timeoutMillis;

    /**
     * One DiffMatchPatch shared by every call; its timeout is set once in the static initializer
     * and never changed afterwards.
     */
    private static final DiffMatchPatch differ;

    /**
     * Raises failure logging from warn to error level and also turns on the round-trip check at
     * the end of computeDiff, which costs one extra applyDelta per diff.
     */
    private static final boolean logErrors;
    
    /**
     * Assigned last in the second static block, after every field that the constructor and the
     * methods read has been set.
     */
    private static final TextDiff instance;

    /**
     * Table of 21 entries filled by the first static block; decodeString applies a second keyed
     * pass to an entry before it is used.
     */
    private static final String[] strings;

    /**
     * Per-slot cache of fully decoded strings, the same size as strings; a null slot means that
     * entry has not been decoded yet.
     */
    private static final String[] stringCache;

    /**
     * Must stay above the configuration block: Java runs static initializers in textual order, and
     * decodeString there reads strings and stringCache, which would otherwise still be null.
     */
    static
    {
        // Builds the encoded string table from two packed blobs of length-prefixed chunks
        final String[] decoded = new String[21];
        // Number of entries filled so far, which is also the next slot to write.
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // Length of the first chunk of the first blob; every later chunk length comes from the
        // character stored just before that chunk.
        int chunkLength = 21;
        // Starts at -1 because the loop pre-increments it, so the first chunk begins at offset 0;
        // for later chunks the same increment steps over the length character.
        int pos = -1;
        // Per-blob seed mixed into every mask, so the two blobs are processed with different XOR
        // values.
        int seed = 18;
        boolean lastBlob = false;
        while (blobLength > 0)
        {
            pos++;
            final char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do
            {
                int mask;
                // The mask cycles with period 7 over the position inside the chunk, and the
                // applied value is seed ^ mask, so the same stored character maps differently per
                // blob and per position.
                switch (n % 7)
                {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 52;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 24;
                        break;
                }
                // XOR in place; applying the same value twice restores the input, so this pass is
                // its own inverse.
                chars[n] = (char) (chars[n] ^ (seed ^ mask));
                n++;
            }
            while (n < chars.length);
            // Interned so equal entries share one String instance.
            decoded[count++] = new String(chars).intern();
            // Moves pos to the character right after the chunk, which holds the next chunk's
            // length when the blob has more data.
            pos += chunkLength;
            if (pos < blobLength)
            {
                // A char widens to int, so a chunk length can be any value from 0 to 65535.
                chunkLength = blob.charAt(pos);
                continue;
            }
            // Second blob finished, so the table is complete.
            if (lastBlob)
            {
                break;
            }
            // Resets the walk for the second blob with its own first-chunk length and seed, and
            // marks it as the last one.
            blob = "";
            blobLength = "".length();
            chunkLength = 9;
            pos = -1;
            seed = 108;
            lastBlob = true;
        }
        strings = decoded;
        // The cache starts empty and decodeString fills slots on first use.
        stringCache = new String[21];
    }
    
    static
    {
        // The delta flag is read before minLength because the branch below depends on it.
        deltaEnabled = ConfigReader.readBoolean(decodeString(1863, 841), decodeString(1859, 3284), false);
        maxLength = ConfigReader.readInt(decodeString(1880, -18492), 10000);
        timeoutMillis = ConfigReader.readInt(decodeString(1861, -9517), 10);
        logErrors = ConfigReader.readBoolean(decodeString(1882, 3945), "", false);
        // With delta mode on there is no lower length limit, so even empty texts can pass canDiff
        // and reach computeDiff.
        if (deltaEnabled)
        {
            minLength = 0;
        }
        else
        {
            minLength = ConfigReader.readInt(decodeString(1866, -4510), 10);
        }
        differ = new DiffMatchPatch();
        // diffTimeout is in seconds, hence the float division; integer division would turn any
        // budget below 1000 ms into 0.
        differ.diffTimeout = timeoutMillis / 1000f;
        // Created last so the constructor's decodeString call and every static field it relies on
        // are already set.
        instance = new TextDiff();
    }
    
    /**
     * Returns the one instance built in the static initializer; the constructor is private, so
     * code outside this class cannot create another.
     */
    public static TextDiff getInstance()
    {
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain this strategy; hands BaseDiff a
     * string-table entry, the algorithm tag and level.
     */
    private TextDiff()
    {
        super("", decodeString(1870, -20482), DiffAlgorithm.DIFF_MATCH_PATCH, level);
    }
    
    /**
     * Unconditional, unlike isDeltaEnabled, which follows configuration.
     */
    @Override
    public boolean isLossless()
    {
        return true;
    }
    
    /**
     * Exposes the configured delta flag, fixed when the class initialised.
     */
    @Override
    public boolean isDeltaEnabled()
    {
        return deltaEnabled;
    }

    /**
     * Accepts a pair only when both lengths lie within minLength and maxLength inclusive and
     * neither text holds a surrogate pair; for example, with minLength 10 and maxLength 10000, a
     * 5-character text fails unless delta mode is on, and a 12000-character text always fails.
     */
    @Override
    protected boolean canDiff(final Text one, final Text two, final DispatchContext context)
    {
        final String s1 = one.getText();
        final String s2 = two.getText();
        
        if (s1.length() < minLength || s2.length() < minLength)
        {
            return false;
        }
        if (s1.length() > maxLength || s2.length() > maxLength)
        {
            return false;
        }
        
        // length counts UTF-16 units and codePointCount counts code points, so they differ only
        // when a surrogate pair is present; "a" followed by one emoji has length 3 but 2 code
        // points and is rejected.
        if (s1.length() != codePointLength(s1) || s2.length() != codePointLength(s2))
        {
            // Only texts without surrogate pairs are handled
            return false;
        }
        
        return true;
    }

    /**
     * Returns the encoded delta that turns one into two, or null when diffing, encoding or the
     * optional round-trip check fails; exceptions are caught here, so null is the only failure
     * signal callers see.
     */
    @Override
    protected String computeDiff(final Text one, final Text two, final DispatchContext context, final Logger log)
    {
        final String s1 = one.getText();
        final String s2 = two.getText();
        
        final LinkedList<Diff> diffs;
        try
        {
            // checklines false makes diffMain compare character by character rather than first
            // pairing whole lines; when differ.diffTimeout runs out the library returns a coarser
            // but still valid diff.
            diffs = differ.diffMain(s1, s2, false);
        }
        catch (final RuntimeException | Error e)
        {
            // logErrors selects error level; otherwise a warning is written only when the logger
            // is enabled.
            if (logErrors)
            {
                log.error(decodeString(1862, 13447) + s1 + decodeString(1858, 12641) + s2, e);
            }
            else if (log.isEnabled())
            {
                log.warn(decodeString(1856, -8844) + s1 + decodeString(1865, 22136) + s2, e);
            }
            return null;
        }
        String diff;
        try
        {
            // Encoding can fail with the IllegalStateException for an unknown operation, or with
            // an AssertionError when assertions are on; both end in null below.
            diff = mergeDiffs(diffs);
        }
        catch (final RuntimeException | Error e)
        {
            if (logErrors)
            {
                log.error(decodeString(1856, -8844) + s1 + decodeString(1865, 22136) + s2 + decodeString(1884, 13491) + diffs, e);
            }
            else if (log.isEnabled())
            {
                log.warn(decodeString(1856, -8844) + s1 + decodeString(1865, 22136) + s2 + decodeString(1871, -32512) + diffs, e);
            }
            return null;
        }
        
        // The debug line carries both texts, the raw run list and the delta; the guard skips that
        // concatenation when the logger is off.
        if (log.isEnabled())
        {
            log.debug(decodeString(1864, 16339) + s1 + decodeString(1865, 22136) + s2 + decodeString(1871, -32512) + diffs + decodeString(1883, 7785) + diff);
        }
        // Round-trip check: replaying the delta on the first text must give exactly the second
        // text, otherwise the delta is discarded.
        if (logErrors)
        {
            try
            {
                final String test = applyDelta(diff, s1);
                if (test.equals(s2))
                {
                    return diff;
                }
                else
                {
                    // A mismatch is logged at info with the delta, the first text, the replayed
                    // result and the expected text, then null is returned.
                    log.info(decodeString(1860, -9414) + diff + decodeString(1881, -18400) + s1 + decodeString(1867, -763) + test + decodeString(1868, 5554) + s2);
                    return null;
                }
            }
            catch (final RuntimeException | Error e)
            {
                // A delta that cannot even be replayed is discarded too.
                log.error(decodeString(1857, -24648) + diff + decodeString(1869, 10869) + s1, e);
                return null;
            }
        }
        else
        {
            // Without logErrors the delta is returned unverified.
            return diff;
        }
    }

    /**
     * With delta mode off, keeps a delta only when it is strictly shorter than the other text; a
     * 12-character delta for a 40-character text is kept, a 40-character one is not.
     */
    @Override
    protected boolean isUsable(final String diff, final Text other)
    {
        return deltaEnabled || diff.length() < other.getText().length();
    }
    
    /**
     * Number of Unicode code points; it equals length() exactly when the string holds no surrogate
     * pair.
     */
    private static int codePointLength(final String str)
    {
        return str.codePointCount(0, str.length());
    }
    
    /**
     * Folds diffMain's runs into DeltaWriter calls, holding at most a pending copy length, a
     * pending literal and a pending delete length, each written only once a run of another kind
     * makes it final. For a run list such as EQUAL "the ", DELETE "c", INSERT "b", EQUAL "at sat"
     * the writer receives copy(4), add("b"), delete(1), copy(6).
     */
    private String mergeDiffs(final List<Diff> diffs)
    {
        final DeltaWriter w = new DeltaEncoder(null);
        int copyCount = 0;
        int delCount = 0;
        String add = "";
        for (final Diff diff : diffs)
        {
            // An empty run carries nothing, so it is skipped when assertions are off.
            if (diff.text == null || diff.text.length() == 0)
            {
                // empty diffs are not expected
                assert false;
                continue;
            }
            
            try
            {
                switch (diff.operation)
                {
                    case INSERT:
                        // Consecutive inserts, or an insert after a folded short equality, extend
                        // the pending literal; no copy can be pending at the same time.
                        if (!add.isEmpty())
                        {
                            assert copyCount == 0;
                            add += diff.text;
                        }
                        else if (copyCount > 0)
                        {
                            w.copy(copyCount);
                            copyCount = 0;
                            add = diff.text;
                        }
                        else
                        {
                            // Any pending delete count stays pending, so the literal and the
                            // deletion are written together at the next long equality.
                            add = diff.text;
                        }
                        break;
                    case EQUAL:
                        // Adjacent equalities merge into one copy length.
                        if (copyCount > 0)
                        {
                            assert add.isEmpty();
                            assert delCount == 0;
                            copyCount += diff.text.length();
                        }
                        else if (isShortToken(diff.text) && (!add.isEmpty() || delCount > 0))
                        {
                            // A very short equality in the middle of a change is folded
                            // into the change, as both a deletion and an insertion
                            add += diff.text;
                            // Trace: DELETE "x", EQUAL "a", INSERT "y" leaves add "ay" and
                            // delCount 2, later written as add("ay") then delete(2), so the one
                            // kept character travels as literal text instead of as a separate
                            // one-character copy.
                            delCount += diff.text.length();
                        }
                        else
                        {
                            // A long equality closes the change; the literal is written before the
                            // delete count, so the writer always sees add then delete for one
                            // change.
                            if (!add.isEmpty())
                            {
                                w.add(add);
                                add = "";
                            }
                            if (delCount > 0)
                            {
                                w.delete(delCount);
                                delCount = 0;
                            }
                            // Opens a new pending copy that stays open until an insert or delete
                            // arrives.
                            copyCount = diff.text.length();
                        }
                        break;
                    case DELETE:
                        // A deletion ends any pending copy; delete lengths then accumulate across
                        // consecutive DELETE runs and folded equalities.
                        if (copyCount > 0)
                        {
                            assert add.isEmpty();
                            w.copy(copyCount);
                            copyCount = 0;
                        }
                        delCount += diff.text.length();
                        break;
                    default:
                        // Unknown operation; computeDiff catches this and returns null.
                        throw new IllegalStateException();
                }
            }
            finally
            {
                // Invariants after every run: a literal and a copy are never pending together, nor
                // a copy and a delete count.
                assert add.isEmpty() || copyCount == 0;
                assert copyCount == 0 || delCount == 0;
            }
        }
        // Flushes the final equality.
        if (copyCount > 0)
        {
            w.copy(copyCount);
            assert add.isEmpty();
        }
        // Flushes a literal left by trailing inserts.
        if (!add.isEmpty())
        {
            w.add(add);
            assert copyCount == 0;
        }
        final String delta = w.build();
        // An empty delta arises when nothing was written, for instance two empty texts, possible
        // when deltaEnabled sets minLength to 0, for which diffMain returns no runs.
        if (!delta.isEmpty())
        {
            return delta;
        }
        else
        {
            // no difference: generate a delta with a single copy
            w.copy(0);
            return w.build();
        }
    }
    
    /**
     * True for texts of at most two characters none of which matches CharClass; "at" counts as
     * short unless 'a' or 't' is in the class, while any three-character text never does.
     */
    private final boolean isShortToken(final String text)
    {
        return !(text.length() > 2 || text.chars().anyMatch(c -> CharClass.matches(c)));
    }

    /**
     * Rebuilds the second text from a delta and the first text; computeDiff uses it for the
     * round-trip check. Both inputs are asserted to be free of surrogate pairs, which matches what
     * canDiff admits.
     */
    public String applyDelta(final String delta, final String s1)
    {
        assert delta.length() == codePointLength(delta);
        assert s1.length() == codePointLength(s1);
        
        final DeltaDecoder reader = new DeltaDecoder(delta, s1);
        return reader.decode();
    }

    // Decodes an entry of the string table, caching the result
    private static String decodeString(int id, int key)
    {
        // The XOR with 0x748 maps each caller id to a slot of the 21-entry table; for example 1863
        // ^ 0x748 = 15 and 1884 ^ 0x748 = 20.
        int index = (id ^ 0x748) & 0xffff;
        // An entry left unfilled by the static block yields an empty string instead of an
        // exception.
        if (strings[index] == null)
        {
            return "";
        }
        // The keyed pass runs once per slot; later calls return the cached, interned result.
        if (stringCache[index] == null)
        {
            char[] chars = strings[index].toCharArray();
            int strBase;
            // The low byte of the first character selects a base from this fixed table, one case
            // for each byte value; the base offsets both key bytes below.
            switch (chars[0] & 0xff)
            {
                case 0:
                    strBase = 44;
                    break;
                case 1:
                    strBase = 183;
                    break;
                case 2:
                    strBase = 9;
                    break;
                case 3:
                    strBase = 29;
                    break;
                case 4:
                    strBase = 161;
                    break;
                case 5:
                    strBase = 205;
                    break;
                case 6:
                    strBase = 145;
                    break;
                case 7:
                    strBase = 189;
                    break;
                case 8:
                    strBase = 216;
                    break;
                case 9:
                    strBase = 196;
                    break;
                case 10:
                    strBase = 146;
                    break;
                case 11:
                    strBase = 199;
                    break;
                case 12:
                    strBase = 156;
                    break;
                case 13:
                    strBase = 221;
                    break;
                case 14:
                    strBase = 120;
                    break;
                case 15:
                    strBase = 168;
                    break;
                case 16:
                    strBase = 227;
                    break;
                case 17:
                    strBase = 106;
                    break;
                case 18:
                    strBase = 144;
                    break;
                case 19:
                    strBase = 92;
                    break;
                case 20:
                    strBase = 186;
                    break;
                case 21:
                    strBase = 141;
                    break;
                case 22:
                    strBase = 24;
                    break;
                case 23:
                    strBase = 19;
                    break;
                case 24:
                    strBase = 89;
                    break;
                case 25:
                    strBase = 84;
                    break;
                case 26:
                    strBase = 241;
                    break;
                case 27:
                    strBase = 91;
                    break;
                case 28:
                    strBase = 159;
                    break;
                case 29:
                    strBase = 78;
                    break;
                case 30:
                    strBase = 46;
                    break;
                case 31:
                    strBase = 204;
                    break;
                case 32:
                    strBase = 85;
                    break;
                case 33:
                    strBase = 5;
                    break;
                case 34:
                    strBase = 158;
                    break;
                case 35:
                    strBase = 53;
                    break;
                case 36:
                    strBase = 51;
                    break;
                case 37:
                    strBase = 97;
                    break;
                case 38:
                    strBase = 74;
                    break;
                case 39:
                    strBase = 238;
                    break;
                case 40:
                    strBase = 131;
                    break;
                case 41:
                    strBase = 220;
                    break;
                case 42:
                    strBase = 126;
                    break;
                case 43:
                    strBase = 162;
                    break;
                case 44:
                    strBase = 171;
                    break;
                case 45:
                    strBase = 151;
                    break;
                case 46:
                    strBase = 129;
                    break;
                case 47:
                    strBase = 25;
                    break;
                case 48:
                    strBase = 112;
                    break;
                case 49:
                    strBase = 190;
                    break;
                case 50:
                    strBase = 236;
                    break;
                case 51:
                    strBase = 10;
                    break;
                case 52:
                    strBase = 94;
                    break;
                case 53:
                    strBase = 81;
                    break;
                case 54:
                    strBase = 143;
                    break;
                case 55:
                    strBase = 63;
                    break;
                case 56:
                    strBase = 99;
                    break;
                case 57:
                    strBase = 45;
                    break;
                case 58:
                    strBase = 135;
                    break;
                case 59:
                    strBase = 61;
                    break;
                case 60:
                    strBase = 167;
                    break;
                case 61:
                    strBase = 116;
                    break;
                case 62:
                    strBase = 194;
                    break;
                case 63:
                    strBase = 212;
                    break;
                case 64:
                    strBase = 23;
                    break;
                case 65:
                    strBase = 153;
                    break;
                case 66:
                    strBase = 160;
                    break;
                case 67:
                    strBase = 188;
                    break;
                case 68:
                    strBase = 72;
                    break;
                case 69:
                    strBase = 13;
                    break;
                case 70:
                    strBase = 254;
                    break;
                case 71:
                    strBase = 180;
                    break;
                case 72:
                    strBase = 17;
                    break;
                case 73:
                    strBase = 202;
                    break;
                case 74:
                    strBase = 176;
                    break;
                case 75:
                    strBase = 70;
                    break;
                case 76:
                    strBase = 2;
                    break;
                case 77:
                    strBase = 240;
                    break;
                case 78:
                    strBase = 169;
                    break;
                case 79:
                    strBase = 125;
                    break;
                case 80:
                    strBase = 239;
                    break;
                case 81:
                    strBase = 12;
                    break;
                case 82:
                    strBase = 48;
                    break;
                case 83:
                    strBase = 148;
                    break;
                case 84:
                    strBase = 107;
                    break;
                case 85:
                    strBase = 65;
                    break;
                case 86:
                    strBase = 86;
                    break;
                case 87:
                    strBase = 55;
                    break;
                case 88:
                    strBase = 177;
                    break;
                case 89:
                    strBase = 90;
                    break;
                case 90:
                    strBase = 121;
                    break;
                case 91:
                    strBase = 27;
                    break;
                case 92:
                    strBase = 231;
                    break;
                case 93:
                    strBase = 34;
                    break;
                case 94:
                    strBase = 14;
                    break;
                case 95:
                    strBase = 41;
                    break;
                case 96:
                    strBase = 195;
                    break;
                case 97:
                    strBase = 147;
                    break;
                case 98:
                    strBase = 98;
                    break;
                case 99:
                    strBase = 36;
                    break;
                case 100:
                    strBase = 253;
                    break;
                case 101:
                    strBase = 113;
                    break;
                case 102:
                    strBase = 18;
                    break;
                case 103:
                    strBase = 21;
                    break;
                case 104:
                    strBase = 40;
                    break;
                case 105:
                    strBase = 47;
                    break;
                case 106:
                    strBase = 128;
                    break;
                case 107:
                    strBase = 244;
                    break;
                case 108:
                    strBase = 223;
                    break;
                case 109:
                    strBase = 77;
                    break;
                case 110:
                    strBase = 49;
                    break;
                case 111:
                    strBase = 30;
                    break;
                case 112:
                    strBase = 173;
                    break;
                case 113:
                    strBase = 248;
                    break;
                case 114:
                    strBase = 66;
                    break;
                case 115:
                    strBase = 108;
                    break;
                case 116:
                    strBase = 88;
                    break;
                case 117:
                    strBase = 235;
                    break;
                case 118:
                    strBase = 96;
                    break;
                case 119:
                    strBase = 201;
                    break;
                case 120:
                    strBase = 136;
                    break;
                case 121:
                    strBase = 6;
                    break;
                case 122:
                    strBase = 140;
                    break;
                case 123:
                    strBase = 26;
                    break;
                case 124:
                    strBase = 87;
                    break;
                case 125:
                    strBase = 164;
                    break;
                case 126:
                    strBase = 58;
                    break;
                case 127:
                    strBase = 142;
                    break;
                case 128:
                    strBase = 208;
                    break;
                case 129:
                    strBase = 52;
                    break;
                case 130:
                    strBase = 15;
                    break;
                case 131:
                    strBase = 245;
                    break;
                case 132:
                    strBase = 165;
                    break;
                case 133:
                    strBase = 250;
                    break;
                case 134:
                    strBase = 210;
                    break;
                case 135:
                    strBase = 229;
                    break;
                case 136:
                    strBase = 225;
                    break;
                case 137:
                    strBase = 130;
                    break;
                case 138:
                    strBase = 117;
                    break;
                case 139:
                    strBase = 56;
                    break;
                case 140:
                    strBase = 64;
                    break;
                case 141:
                    strBase = 35;
                    break;
                case 142:
                    strBase = 228;
                    break;
                case 143:
                    strBase = 43;
                    break;
                case 144:
                    strBase = 138;
                    break;
                case 145:
                    strBase = 75;
                    break;
                case 146:
                    strBase = 20;
                    break;
                case 147:
                    strBase = 7;
                    break;
                case 148:
                    strBase = 71;
                    break;
                case 149:
                    strBase = 42;
                    break;
                case 150:
                    strBase = 133;
                    break;
                case 151:
                    strBase = 179;
                    break;
                case 152:
                    strBase = 214;
                    break;
                case 153:
                    strBase = 206;
                    break;
                case 154:
                    strBase = 100;
                    break;
                case 155:
                    strBase = 150;
                    break;
                case 156:
                    strBase = 93;
                    break;
                case 157:
                    strBase = 28;
                    break;
                case 158:
                    strBase = 76;
                    break;
                case 159:
                    strBase = 137;
                    break;
                case 160:
                    strBase = 252;
                    break;
                case 161:
                    strBase = 172;
                    break;
                case 162:
                    strBase = 154;
                    break;
                case 163:
                    strBase = 197;
                    break;
                case 164:
                    strBase = 255;
                    break;
                case 165:
                    strBase = 80;
                    break;
                case 166:
                    strBase = 149;
                    break;
                case 167:
                    strBase = 105;
                    break;
                case 168:
                    strBase = 218;
                    break;
                case 169:
                    strBase = 174;
                    break;
                case 170:
                    strBase = 50;
                    break;
                case 171:
                    strBase = 207;
                    break;
                case 172:
                    strBase = 37;
                    break;
                case 173:
                    strBase = 0;
                    break;
                case 174:
                    strBase = 95;
                    break;
                case 175:
                    strBase = 198;
                    break;
                case 176:
                    strBase = 232;
                    break;
                case 177:
                    strBase = 73;
                    break;
                case 178:
                    strBase = 175;
                    break;
                case 179:
                    strBase = 16;
                    break;
                case 180:
                    strBase = 213;
                    break;
                case 181:
                    strBase = 247;
                    break;
                case 182:
                    strBase = 246;
                    break;
                case 183:
                    strBase = 11;
                    break;
                case 184:
                    strBase = 200;
                    break;
                case 185:
                    strBase = 251;
                    break;
                case 186:
                    strBase = 217;
                    break;
                case 187:
                    strBase = 33;
                    break;
                case 188:
                    strBase = 3;
                    break;
                case 189:
                    strBase = 185;
                    break;
                case 190:
                    strBase = 119;
                    break;
                case 191:
                    strBase = 139;
                    break;
                case 192:
                    strBase = 68;
                    break;
                case 193:
                    strBase = 22;
                    break;
                case 194:
                    strBase = 60;
                    break;
                case 195:
                    strBase = 82;
                    break;
                case 196:
                    strBase = 242;
                    break;
                case 197:
                    strBase = 211;
                    break;
                case 198:
                    strBase = 109;
                    break;
                case 199:
                    strBase = 222;
                    break;
                case 200:
                    strBase = 8;
                    break;
                case 201:
                    strBase = 224;
                    break;
                case 202:
                    strBase = 184;
                    break;
                case 203:
                    strBase = 127;
                    break;
                case 204:
                    strBase = 243;
                    break;
                case 205:
                    strBase = 69;
                    break;
                case 206:
                    strBase = 226;
                    break;
                case 207:
                    strBase = 182;
                    break;
                case 208:
                    strBase = 79;
                    break;
                case 209:
                    strBase = 83;
                    break;
                case 210:
                    strBase = 192;
                    break;
                case 211:
                    strBase = 203;
                    break;
                case 212:
                    strBase = 155;
                    break;
                case 213:
                    strBase = 1;
                    break;
                case 214:
                    strBase = 134;
                    break;
                case 215:
                    strBase = 118;
                    break;
                case 216:
                    strBase = 157;
                    break;
                case 217:
                    strBase = 193;
                    break;
                case 218:
                    strBase = 163;
                    break;
                case 219:
                    strBase = 234;
                    break;
                case 220:
                    strBase = 62;
                    break;
                case 221:
                    strBase = 132;
                    break;
                case 222:
                    strBase = 237;
                    break;
                case 223:
                    strBase = 104;
                    break;
                case 224:
                    strBase = 124;
                    break;
                case 225:
                    strBase = 67;
                    break;
                case 226:
                    strBase = 103;
                    break;
                case 227:
                    strBase = 115;
                    break;
                case 228:
                    strBase = 101;
                    break;
                case 229:
                    strBase = 249;
                    break;
                case 230:
                    strBase = 39;
                    break;
                case 231:
                    strBase = 57;
                    break;
                case 232:
                    strBase = 38;
                    break;
                case 233:
                    strBase = 152;
                    break;
                case 234:
                    strBase = 233;
                    break;
                case 235:
                    strBase = 166;
                    break;
                case 236:
                    strBase = 114;
                    break;
                case 237:
                    strBase = 170;
                    break;
                case 238:
                    strBase = 102;
                    break;
                case 239:
                    strBase = 123;
                    break;
                case 240:
                    strBase = 110;
                    break;
                case 241:
                    strBase = 191;
                    break;
                case 242:
                    strBase = 31;
                    break;
                case 243:
                    strBase = 181;
                    break;
                case 244:
                    strBase = 178;
                    break;
                case 245:
                    strBase = 219;
                    break;
                case 246:
                    strBase = 209;
                    break;
                case 247:
                    strBase = 111;
                    break;
                case 248:
                    strBase = 122;
                    break;
                case 249:
                    strBase = 59;
                    break;
                case 250:
                    strBase = 187;
                    break;
                case 251:
                    strBase = 215;
                    break;
                case 252:
                    strBase = 230;
                    break;
                case 253:
                    strBase = 32;
                    break;
                case 254:
                    strBase = 54;
                    break;
                default:
                    strBase = 4;
                    break;
            }

            // Subtracts the base from the key's low byte and wraps into 0..255; a low byte of 30
            // with a base of 200 gives -170, plus 256, which is 86.
            int lowKey = (key & 0xff) - strBase;
            if (lowKey < 0)
            {
                lowKey += 256;
            }
            // Same for the key's second byte; bits above 16 are masked off, so a negative key
            // works through its low 16 bits.
            int highKey = ((key & 0xffff) >>> 8) - strBase;
            if (highKey < 0)
            {
                highKey += 256;
            }

            // Even positions use the low-byte key and odd ones the high-byte key; after each
            // character the key is rotated right by 3 within 8 bits and XORed with the character
            // just produced, so for example a key of 1 rotates to 32, and every output depends on
            // all earlier outputs of the same parity.
            for (int n = 0; n < chars.length; n++)
            {
                if (n % 2 == 0)
                {
                    chars[n] = (char) (chars[n] ^ lowKey);
                    lowKey = ((lowKey >>> 3 | lowKey << 5) ^ chars[n]) & 0xff;
                }
                else
                {
                    chars[n] = (char) (chars[n] ^ highKey);
                    highKey = ((highKey >>> 3 | highKey << 5) ^ chars[n]) & 0xff;
                }
            }
            // Interned and cached so every later lookup of this slot skips the loop.
            stringCache[index] = new String(chars).intern();
        }
        return stringCache[index];
    }
}
