package com.soldanor.buffer;

import com.soldanor.data.Splitter;
import com.soldanor.data.TextSequence;
import com.soldanor.util.AsciiString;
import com.soldanor.init.Logger;

import java.util.Iterator;
import java.util.LinkedList;

/**
* A mutable <code>TextSequence</code> implementation
* especially tuned for fast appends. A <code>Rope</code> is internally implemented using an
* ordered list of <code>char[]</code> objects, its "chunks".
*/
public final class Rope
	implements TextSequence
{
	private static final int ZERO=0;
	
	/**
	* The encoded form of the constant strings used by this class.
	*/
	private static final String[] encryptedStrings;
	
	/**
	* The decoded constant strings, filled lazily by {@link #decrypt(int, int)}.
	*/
	private static final String[] decryptedStrings;
	
	static
	{
		String[] decoded=new String[12];
		int count=0;
		String data="";
		int dataLength="".length();
		char segmentLength='\u0019';
		int pos=-1;
		int key=82;
		boolean lastBlock=false;
		// the data is made of length-prefixed segments, split over two blocks with different keys
		while (dataLength > 0)
		{
			pos++;
			char[] chars=data.substring(pos, pos + segmentLength).toCharArray();
			int j=0;
			do
			{
				int mask;
				switch (j % 7)
				{
					case 0: mask=114; break;
					case 1: mask=88; break;
					case 2: mask=108; break;
					case 3: mask=54; break;
					case 4: mask=6; break;
					case 5: mask=31; break;
					default: mask=100; break;
				}
				chars[j]=(char) (chars[j] ^ (key ^ mask));
				j++;
			}
			while (j < chars.length);
			decoded[count++]=new String(chars).intern();
			if ((pos+=segmentLength) < dataLength)
			{
				segmentLength=data.charAt(pos);
				continue;
			}
			if (lastBlock)
			{
				break;
			}
			data="";
			dataLength="".length();
			segmentLength='"';
			pos=-1;
			key=114;
			lastBlock=true;
		}
		encryptedStrings=decoded;
		decryptedStrings=new String[12];
	}
	
	static final boolean checksDisabled=!Rope.class.desiredAssertionStatus();
	
	private static final Logger log=Logger.of(decrypt(-23260, 31762), decrypt(-23255, 20726), decrypt(-23263, 19567));
	
	/**
	* Does costly internal checks on the coherency of the object state.
	* Always returns <code>true</code>, or throws <code>AssertionError</code>
	* if some inconsistency of the internal state is found.
	*/
	private boolean checkInvariants()
	{
		if (Rope.checksDisabled || chunks != null)
		{
			if (Rope.checksDisabled || !chunks.isEmpty() || start == ZERO)
			{
				if (chunks.isEmpty())
				{
					if (Rope.checksDisabled || size == ZERO)
					{
						return true; //empty
					}
					else
					{
						throw new AssertionError();
					}
				}
				if (chunks.size() == 1)
				{
					char[] c=chunks.getFirst();
					if (Rope.checksDisabled || c != null && c.length != ZERO)
					{
						if (Rope.checksDisabled || start + size <= c.length)
						{
							if (Rope.checksDisabled || Rope.isNotLowSurrogate(c[start]))
							{
								return true;
							}
							else
							{
								throw new AssertionError();
							}
						}
						else
						{
							throw new AssertionError();
						}
					}
					else
					{
						throw new AssertionError();
					}
				}
				else
				{
					//chunks.size()>1
					int checksize=ZERO;
					Iterator<char[]> it=chunks.iterator();
					char[] c=it.next();
					if (Rope.checksDisabled || c != null && c.length != ZERO)
					{
						if (Rope.checksDisabled || start < c.length)
						{
							if (Rope.checksDisabled || start + size > c.length)
							{
								if (Rope.checksDisabled || Rope.isNotLowSurrogate(c[start]))
								{
									checksize=c.length - start;
								}
								else
								{
									throw new AssertionError();
								}
							}
							else
							{
								throw new AssertionError();
							}
						}
						else
						{
							throw new AssertionError();
						}
					}
					else
					{
						throw new AssertionError();
					}
					while (it.hasNext())
					{
						c=it.next();
						if (Rope.checksDisabled || c != null && c.length != ZERO)
						{
							if (Rope.checksDisabled || c.length <= (size - checksize))
							{
								checksize+=c.length;
							}
							else
							{
								throw new AssertionError();
							}
						}
						else
						{
							throw new AssertionError();
						}
					}
					if (Rope.checksDisabled || checksize == size)
					{
						return true;
					}
					else
					{
						throw new AssertionError();
					}
				}
			}
			else
			{
				throw new AssertionError();
			}
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	private static boolean isNotLowSurrogate(char c)
	{
		return !Character.isLowSurrogate(c);
	}
	
	static boolean canSplitAt(char c)
	{
		return isNotLowSurrogate(c);
	}
	
	static boolean checkInvariantsOf(Rope rope)
	{
		return rope.checkInvariants();
	}
	
	static LinkedList<char[]> getChunks(Rope rope)
	{
		return rope.chunks;
	}
	
	static int getStart(Rope rope)
	{
		return rope.start;
	}
	
	static void setStart(Rope rope, int start)
	{
		rope.start=start;
	}
	
	static int getSize(Rope rope)
	{
		return rope.size;
	}
	
	static void setSize(Rope rope, int size)
	{
		rope.size=size;
	}
	
	static void compactOf(Rope rope)
	{
		rope.compact();
	}
	
	/**
	* The <code>char[]</code> chunks in which the actual characters
	* are stored.
	*/
	private LinkedList<char[]> chunks;
	
	/**
	* The offset within the first chunk of this object.
	*/
	private int start;
	
	/**
	* The number of valid chars in this object.
	*/
	private int size;
	
	/**
	* Creates a new empty rope.
	*/
	public Rope()
	{
		super();
		chunks=new LinkedList<char[]>();
		start=ZERO;
		size=ZERO;
		if (Rope.checksDisabled || checkInvariants())
		{
			return;
		}
		else
		{
			throw new AssertionError();
		}
	}

	/**
	* Appends the chars in an array at the end of this object.
	* The caller must guarantee that the array won't be modified by no other
	* one after the call to this method.
	* @param chars The array from which the chars to be appended are taken.
	*/
	public void append(char[] chars)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
			if (chars != null && chars.length != ZERO)
			{
				compact();
				chunks.add(chars);
				size+=chars.length;
				if (Rope.checksDisabled || checkInvariants())
				{
					return;
				}
				else
				{
					throw new AssertionError();
				}
			}
			else
			{
				return;
			}
		}
		else
		{
			throw new AssertionError();
		}
	}

	
	/**
	* Appends the some chars of an array at the end of this object.
	* The caller must guarantee that the array won't be modified by no other
	* one after the call to this method.
	* @param chars The array from which the chars to be appended are taken.
	* @param off The offset of the first char to be appended.
	* @param len The number of chars to be appended.
	*/
	public void appendRange(char[] chars, int off, int len)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
			if (chars != null && len != ZERO)
			{
				if (Rope.checksDisabled || off >= ZERO && off + len <= chars.length)
				{
					compact();
					if (off > ZERO || off + len < chars.length)
					{
						if (!chunks.isEmpty())
						{
							chars=copyRange(chars, off, len);
						}
						else
						{
							start=off;
						}
					}
					chunks.add(chars);
					size+=len;
					if (Rope.checksDisabled || checkInvariants())
					{
						return;
					}
					else
					{
						throw new AssertionError();
					}
				}
				else
				{
					throw new AssertionError();
				}
			}
			else
			{
				return;
			}
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	/**
	* Appends another <code>Rope</code> object a this object.
	* @param rope The object to append. The caller must guarantee that
	* the object will not be modified by no one but the called object.
	*/
	public void appendRope(Rope rope)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
			if (Rope.checksDisabled || rope.checkInvariants())
			{
				compact();
				rope.compact();
				if (chunks.isEmpty())
				{
					start=rope.start;
				}
				else if (rope.start > ZERO)
				{
					rope.chunks.set(ZERO, copyRange(rope.chunks.getFirst(), rope.start, rope.chunks.getFirst().length - rope.start));
				}
				chunks.addAll(rope.chunks);
				size+=rope.size; 
				rope.chunks.clear();
				rope.start=ZERO;
				rope.size=ZERO;
				if (Rope.checksDisabled || rope.checkInvariants())
				{
					if (Rope.checksDisabled || checkInvariants())
					{
						return;
					}
					else
					{
						throw new AssertionError();
					}
				}
				else
				{
					throw new AssertionError();
				}
			}
			else
			{
				throw new AssertionError();
			}
		}
		else
		{
			throw new AssertionError();
		}		
	}
		
	/**
	* Gets the length of the text sequence.
	* @return The length of the text sequence.
	*/
	@Override
	public int length()
	{
		return size;
	}

	/**
	* Tells if the object is logically empty.
	* @return <code>true</code> if the length of the object is zero.
	*/
	public boolean isEmpty()
	{
		return size == ZERO;
	}

	/**
	* Returns a copy of the object.
	* @return A copy of the object.
	*/
	public Rope copy()
	{
		if (Rope.checksDisabled || checkInvariants())
		{
			Rope r=new Rope();
			r.chunks.addAll(chunks);
			r.start=start;
			r.size=size;
			if (Rope.checksDisabled || r.checkInvariants())
			{
				return r;
			}
			else
			{
				throw new AssertionError();
			}
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	/**
	* Writes the textp sequence to the specified sink.
	* @param sink The sink to which the sequence must be written.
	*/
	public void writeTo(TextSink sink)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
			if (!chunks.isEmpty())
			{
				normalize();
				Iterator<char[]> it=chunks.iterator();
				while (it.hasNext())
				{
					sink.write(it.next());
				}
			}
			if (Rope.checksDisabled || checkInvariants())
			{
				return;
			}
			else
			{
				throw new AssertionError();
			}
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	/**
	* Linearizes the object and returns an equivalent <code>AsciiString</code> value.
	* @return An equivalent <code>AsciiString</code>.
	*/
	@Override
	public AsciiString flatten()
	{
		char[] chunk;
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (chunks.isEmpty())
		{
			return AsciiString.EMPTY;
		}
		if (chunks.size() == 1)
		{
			return AsciiString.wrap(chunks.getFirst(), start, size);
		}
		char[] c=new char[size];
		int checksize;
		Iterator<char[]> it=chunks.iterator();
		if (Rope.checksDisabled || it.hasNext())
		{
		}
		else
		{
			throw new AssertionError();
		}
		chunk=it.next();
		int offset=ZERO;
		checksize=chunk.length - start;
		System.arraycopy(chunk, start, c, offset, checksize);
		offset+=checksize;
		while (it.hasNext())
		{
			chunk=it.next();
			System.arraycopy(chunk, ZERO, c, offset, chunk.length);
			checksize+=chunk.length;
			offset+=chunk.length;
		}
		if (Rope.checksDisabled || checksize == size)
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		return AsciiString.wrap(c, ZERO, size);
	}
	
	/**
	* Creates a <code>TextSequence</code> copy of the portion of this object starting from
	* the specified index.
	* @param beginAt The beginning of the substring to be returned, inclusive.
	* @return A <code>TextSequence</code> objectm not necessary a <code>Rope</code>, containing
	* a copy of the portion of this object from the <code>beginAt</code> to the end.
	*/
	@Override
	public TextSequence suffix(int beginAt)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || beginAt >= ZERO && beginAt <= size)
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (beginAt == ZERO)
		{
			return copy();
		}
		if (Rope.checksDisabled || !chunks.isEmpty())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (chunks.isEmpty())
		{
			return AsciiString.EMPTY;
		}
		if (chunks.size() == 1)
		{
			return new Slice(chunks.getFirst(), start + beginAt, size-beginAt);
		}
		Rope r=new Rope();
		ChunkCursor cur=new ChunkCursor(this);
		cur.advance(beginAt);
		cur.copyInto(size - beginAt, r);
		if (Rope.checksDisabled || cur.isExhausted())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || r.checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		return r;
	}
	
	/**
	* Creates a <code>TextSequence</code> object equivalent to the substring of this <code>Rope</code> object
	* starting at the index specified by <code>beginIndex</code> and
	* extending to the character at index <code>endIndex - 1</code>.
	* @param beginIndex The beginning index, inclusive.
	* @param endIndex The ending index, exclusive.
	* @return A <code>TextSequence</code> object equivalent to the substring in the specified range.
	*/
	@Override
	public TextSequence substring(int beginIndex, int endIndex)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || beginIndex >= ZERO && beginIndex <= endIndex && endIndex <= size)
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (beginIndex == endIndex)
		{
			return AsciiString.EMPTY;
		}
		if (Rope.checksDisabled || !chunks.isEmpty())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (chunks.isEmpty())
		{
			return AsciiString.EMPTY;
		}
		if (chunks.size() == 1 || chunks.getFirst().length >= start + endIndex)
		{
			return new Slice(chunks.getFirst(), start + beginIndex, endIndex - beginIndex);
		}
		Rope r=new Rope();
		ChunkCursor cur=new ChunkCursor(this);
		cur.advance(beginIndex);
		cur.copyInto(endIndex - beginIndex, r);
		if (Rope.checksDisabled || r.checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		return r;
	}
	
	/**
	* Creates a <code>Rope</code> containing all the data in this
	* object and leaves this object cleared.
	* Mind that this <strong>doesn't</strong> creates a copy.
	* @return A temporary <code>Rope</code> object used to transfer all the contents
	* of this object to a new <code>Rope</code>.
	*/
	public TextSequence drain()
	{
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		Rope r=new Rope();
		r.chunks=chunks;
		r.start=start;
		r.size=size;
		chunks=new LinkedList<char[]>();
		start=ZERO;
		size=ZERO;
		if (Rope.checksDisabled || r.checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		return r;
	}
	
	/**
	* Creates a <code>TextSequence</code> object containing the initial <code>len</code> chars
	* of this object and remove them from the object.
	* @param len The number of characters from the beginning to be returned.
	* @return A <code>TextSequence</code> object containing the initial <code>len</code> chars
	* of this object. The caller might keep a direct reference to this object or
	* convert it to a <code>Rope</code>.
	*/
	public TextSequence prefix(int len)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || len >= ZERO && len <= size)
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (len == ZERO)
		{
			return AsciiString.EMPTY;
		}
		if (Rope.checksDisabled || !chunks.isEmpty())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (chunks.isEmpty())
		{
			return AsciiString.EMPTY;
		}
		if (chunks.size() == 1 || chunks.getFirst().length >= start + len)
		{
			TextSequence t=new Slice(chunks.getFirst(), start, len);
			start+=len;
			size-=len;
			if (size == ZERO || start == chunks.getFirst().length)
			{
				chunks.removeFirst();
				start=ZERO;
			}
			if (Rope.checksDisabled || checkInvariants())
			{
			}
			else
			{
				throw new AssertionError();
			}
			return t;
		}
		else
		{
			Rope r=new Rope();
			ChunkCursor cur=new ChunkCursor(this);
			cur.transferInto(len, r);
			if (Rope.checksDisabled || r.checkInvariants())
			{
			}
			else
			{
				throw new AssertionError();
			}
			if (Rope.checksDisabled || checkInvariants())
			{
			}
			else
			{
				throw new AssertionError();
			}
			return r;
		}
	}

	/**
	* Removes the first <code>len</code> character of the sequence,
	* @param len The number of characters to be removed.
	*/
	public void dropFirst(int len)
	{
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || len >= ZERO && len <= size)
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (len == ZERO)
		{
		}
		else if (Rope.checksDisabled || !chunks.isEmpty())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (len != ZERO && !chunks.isEmpty())
		{
			if (chunks.size() == 1 || chunks.getFirst().length >= start + len)
			{
				start+=len;
				size-=len;
				if (size == ZERO || start == chunks.getFirst().length)
				{
					chunks.removeFirst();
					start=ZERO;
				}
			}
			else //chunks.size()>1 && chunks.getFirst().length<start+len
			{
				ChunkCursor cur=new ChunkCursor(this);
				cur.skip(len);
			}
		}
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	/**
	* Returns the index within this sequence of the first occurrence of the
	* specified substring.
	* @param str The substring to search for.
	* @return If the string argument occurs as a substring within this
	*     object, then the index of the first character of the first
	*     such substring is returned; if it does not occur as a
	*     substring, <code>-1</code> is returned.
	*/
	@Override
	public int indexOf(String str)
	{
		if (str.isEmpty())
			return 0;
		if (size < str.length())
			return -1;
		if (chunks.size() == 1)
		{
			return Slice.indexOfIn(str, chunks.getFirst(), start, size);
		}
		char[] first=chunks.getFirst();
		if (first.length - start >= str.length())
		{
			int r=Slice.indexOfIn(str, first, start, first.length - start);
			if (r != -1)
				return r;
			int offset=first.length - start - str.length() + 1;
			if (Rope.checksDisabled || offset >= 1)
			{
			}
			else
			{
				throw new AssertionError();
			}
			if (Rope.checksDisabled || start + offset <= first.length)
			{
			}
			else
			{
				throw new AssertionError();
			}
			if (start + offset < first.length)
			{
				char c=first[start + offset];
				if (Character.isLowSurrogate(c))
				{
					if (Rope.checksDisabled || c != str.charAt(0))
					{
					}
					else
					{
						throw new AssertionError();
					}
					offset++;
				}
			}
			else //start+offset==first.length
			{
				char c=first[start + offset - 1];
				if (Character.isHighSurrogate(c))
					offset--;
			}
			return indexOfFrom(str, offset);
		}
		else
			return indexOfFrom(str, 0);
	}
	
	/**
	* Returns the index within this sequence of the first occurrence of the
	* specified character, starting at the specified index. The integer
	* returned is the smallest value k such that:
	* <pre>(this.charAt(k) == ch) && (k &gt;= fromIndex)</pre>
	* is true.
	* @param ch A character that is to be compared with the elements in this sequence..
	* @param fromIndex The index to start the search from.
	* @return If a character equal to <code>ch</code>
	*	occurs, the index of the first such occurrence within this sequence
	*	at position <code>fromIndex</code> or a position greater than <code>fromIndex</code>;
	*	if the character does not occur at such a position, <code>-1</code> is returned.
	*/
	@Override
	public int indexOf(char ch, int fromIndex)
	{
		if (fromIndex < ZERO)
			throw new IllegalArgumentException(decrypt(-23264, -5766) + fromIndex);
		int len=size - fromIndex;
		if (len <= ZERO)
			return -1;
		int k=start + fromIndex;
		char[] curc;
		if (chunks.size() == 1)
		{
			curc=chunks.get(0);
			for (; len > ZERO; k++, len--)
			{
				if (ch == curc[k])
					return k - start; 
			}
			return -1;
		}
		
		int offInc=fromIndex;
		Iterator<char[]> it=chunks.iterator();
		curc=it.next();
		// skip the chunks lying entirely before fromIndex
		while (k >= curc.length && it.hasNext())
		{
			k-=curc.length;
			curc=it.next();
		}
		while (len > ZERO)
		{
			if (ch == curc[k])
				return offInc;
			k++;
			offInc++;
			len--;
			if (k == curc.length && len > ZERO)
			{
				k=ZERO;
				curc=it.next();
			}
		}
		return -1;
	}
	
	private int indexOfFrom(String str, int start)
	{
		if (start == ZERO)
		{
			return flatten().indexOf(str);
		}
		else
		{
			if (log.isEnabled())
			{
				if (str.equals(decrypt(-23254, 29812)))
				{
					log.info(decrypt(-23259, 463));
				}
				else
				{
					log.info(decrypt(-23257, 25532) + str + decrypt(-23262, 12847));
				}
			}
		}
			
		ChunkCursor cur=new ChunkCursor(this);
		cur.advance(start);
		TextSequence suffix=cur.read(size - start);
		int res=suffix.indexOf(str);
		if (res == -1)
			return -1;
		else
			return start + res;
	}

	/**
	* Tests if this string starts with the specified prefix.
	*
	* @param   prefix   the prefix.
	* @return  <code>true</code> if the character sequence represented by the
	*          argument is a prefix of the character sequence represented by
	*          this object; <code>false</code> otherwise.
	*          Note also that <code>true</code> will be returned if the
	*          argument is an empty string.
	*/
	@Override
	public boolean startsWith(String prefix)
	{
		int len=prefix.length();
		int cmp;
		if (len == ZERO)
			return true;
		if (size < len)
			return false;
		char[] first=chunks.getFirst();
		if (chunks.size() == 1 || first.length >= start + len)
		{
			for (cmp=ZERO; cmp < len; cmp++)
			{
				if (first[start + cmp] != prefix.charAt(cmp))
					return false;
			}
			return true;
		}
		ChunkCursor cur=new ChunkCursor(this);
		return cur.read(len).endsWith(prefix);
	}
	
	/**
	* Not supported by this class: warns through the logger, when enabled,
	* and always returns <code>false</code>.
	*
	* @param   suffix   the suffix.
	* @return  <code>false</code>.
	*/
	@Override
	public boolean endsWith(String suffix)
	{
		if (log.isEnabled())
			log.warn(decrypt(-23256, -21562), new Exception(decrypt(-23253, 249)));
		return false;
	}
	
	@Override
	public Splitter split(char separator)
	{
		if (chunks.isEmpty())
			return new EmptyIterator(this);
		if (chunks.size() == 1)
			return new CharSplitter(this, separator);
		else
			return new ChunkIterator(this, separator);
	}

	private void compact()
	{
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (chunks.size() == 1)
		{
			if (size == ZERO)
			{
				chunks.removeFirst();
				start=ZERO;
			}
			else 
			{
				char[] first=chunks.getFirst();
				if (start + size < first.length)
				{
					chunks.set(ZERO, copyRange(first, start, size));
					start=ZERO;
				}
			}
		}
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
	}
	
	private void normalize()
	{
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
		if (Rope.checksDisabled || !chunks.isEmpty())
		{
		}
		else
		{
			throw new AssertionError();
		}
		char[] first=chunks.getFirst();
		if (chunks.size() == 1)
		{
			if (size == ZERO)
			{
				chunks.removeFirst();
				start=ZERO;
			}
			else 
			{
				if (start > ZERO || start + size < first.length)
				{
					chunks.set(ZERO, copyRange(first, start, size));
					start=ZERO;
				}
			}
		}
		else
		{
			if (Rope.checksDisabled || size > 0)
			{
			}
			else
			{
				throw new AssertionError();
			}
			if (start > ZERO || start + size < first.length)
			{
				// only the part of the first chunk after the offset is kept
				chunks.set(ZERO, copyRange(first, start, first.length - start));
				start=ZERO;
			}
		}
		if (Rope.checksDisabled || checkInvariants())
		{
		}
		else
		{
			throw new AssertionError();
		}
	}

	/**
	* Gets the content of a <code>char[]</code> array in a subrange.
	* @param original The array.
	* @param start The index of the first element to copy.
	* @param size The number of chars to copy.
	* @return A brand new <code>char[]</code> array of length <code>size</code>
	*    containing a copy of <code>size</code> elements of the original array,
	*    starting from element at index <code>start</code>.
	*/
	private static char[] copyRange(char[] original, int start, int size)
	{
		if (Rope.checksDisabled || size > ZERO)
		{
		}
		else
		{
			throw new AssertionError();
		}
		char[] n=new char[size];
		System.arraycopy(original, start, n, ZERO, size);
		return n;
	}

	@Override
	public boolean equals(Object other)
	{
		if (log.isEnabled())
			log.warn(decrypt(-23256, -21562), new Exception(decrypt(-23253, 249)));
		if (other == this)
			return true;
		if (other == null)
			return false;
		if (!(other instanceof Rope))
			return false;
		Rope o=(Rope) other;
		return flatten().equals(o.flatten());
	}

	@Override
	public String toString()
	{
		
		if (log.isEnabled())
			log.warn(decrypt(-23258, 21420), new Exception(decrypt(-23261, 11208)));
		return flatten().asString();
	}

	@Override
	public int hashCode()
	{
		if (log.isEnabled())
			log.warn(decrypt(-23256, -21562), new Exception(decrypt(-23253, 249)));
		String fs = flatten().asString();
		return fs.hashCode();
	}
	
	/**
	* Decodes, on first use, and returns one of the constant strings of this class.
	* @param id The encoded index of the string.
	* @param seed The seed of the two running keys.
	* @return The decoded string.
	*/
	private static String decrypt(int id, int seed)
	{
		int index=(id ^ 0xffffa522) & 0xffff;
		if (encryptedStrings[index] == null)
			return "";
		if (decryptedStrings[index] == null)
		{
			char[] chars=encryptedStrings[index].toCharArray();
			int key;
			switch (chars[0] & 0xff)
			{
				case 0: key=42; break;
				case 1: key=197; break;
				case 2: key=17; break;
				case 3: key=3; break;
				case 4: key=185; break;
				case 5: key=102; break;
				case 6: key=101; break;
				case 7: key=4; break;
				case 8: key=114; break;
				case 9: key=195; break;
				case 10: key=37; break;
				case 11: key=61; break;
				case 12: key=165; break;
				case 13: key=126; break;
				case 14: key=131; break;
				case 15: key=98; break;
				case 16: key=94; break;
				case 17: key=75; break;
				case 18: key=164; break;
				case 19: key=134; break;
				case 20: key=47; break;
				case 21: key=187; break;
				case 22: key=45; break;
				case 23: key=74; break;
				case 24: key=204; break;
				case 25: key=239; break;
				case 26: key=240; break;
				case 27: key=209; break;
				case 28: key=157; break;
				case 29: key=145; break;
				case 30: key=133; break;
				case 31: key=19; break;
				case 32: key=91; break;
				case 33: key=155; break;
				case 34: key=78; break;
				case 35: key=202; break;
				case 36: key=118; break;
				case 37: key=243; break;
				case 38: key=82; break;
				case 39: key=179; break;
				case 40: key=139; break;
				case 41: key=151; break;
				case 42: key=253; break;
				case 43: key=51; break;
				case 44: key=217; break;
				case 45: key=215; break;
				case 46: key=159; break;
				case 47: key=112; break;
				case 48: key=147; break;
				case 49: key=40; break;
				case 50: key=199; break;
				case 51: key=144; break;
				case 52: key=87; break;
				case 53: key=175; break;
				case 54: key=250; break;
				case 55: key=67; break;
				case 56: key=24; break;
				case 57: key=184; break;
				case 58: key=39; break;
				case 59: key=85; break;
				case 60: key=6; break;
				case 61: key=12; break;
				case 62: key=41; break;
				case 63: key=228; break;
				case 64: key=190; break;
				case 65: key=100; break;
				case 66: key=84; break;
				case 67: key=38; break;
				case 68: key=205; break;
				case 69: key=15; break;
				case 70: key=172; break;
				case 71: key=65; break;
				case 72: key=96; break;
				case 73: key=7; break;
				case 74: key=161; break;
				case 75: key=30; break;
				case 76: key=227; break;
				case 77: key=109; break;
				case 78: key=127; break;
				case 79: key=177; break;
				case 80: key=113; break;
				case 81: key=90; break;
				case 82: key=218; break;
				case 83: key=141; break;
				case 84: key=80; break;
				case 85: key=59; break;
				case 86: key=21; break;
				case 87: key=223; break;
				case 88: key=130; break;
				case 89: key=83; break;
				case 90: key=214; break;
				case 91: key=216; break;
				case 92: key=168; break;
				case 93: key=183; break;
				case 94: key=188; break;
				case 95: key=152; break;
				case 96: key=192; break;
				case 97: key=31; break;
				case 98: key=224; break;
				case 99: key=181; break;
				case 100: key=35; break;
				case 101: key=125; break;
				case 102: key=52; break;
				case 103: key=50; break;
				case 104: key=49; break;
				case 105: key=174; break;
				case 106: key=81; break;
				case 107: key=153; break;
				case 108: key=10; break;
				case 109: key=235; break;
				case 110: key=121; break;
				case 111: key=194; break;
				case 112: key=103; break;
				case 113: key=178; break;
				case 114: key=225; break;
				case 115: key=129; break;
				case 116: key=79; break;
				case 117: key=137; break;
				case 118: key=16; break;
				case 119: key=32; break;
				case 120: key=95; break;
				case 121: key=73; break;
				case 122: key=245; break;
				case 123: key=180; break;
				case 124: key=211; break;
				case 125: key=226; break;
				case 126: key=207; break;
				case 127: key=68; break;
				case 128: key=11; break;
				case 129: key=160; break;
				case 130: key=229; break;
				case 131: key=236; break;
				case 132: key=115; break;
				case 133: key=146; break;
				case 134: key=143; break;
				case 135: key=26; break;
				case 136: key=200; break;
				case 137: key=119; break;
				case 138: key=54; break;
				case 139: key=241; break;
				case 140: key=123; break;
				case 141: key=213; break;
				case 142: key=76; break;
				case 143: key=116; break;
				case 144: key=128; break;
				case 145: key=60; break;
				case 146: key=28; break;
				case 147: key=170; break;
				case 148: key=93; break;
				case 149: key=71; break;
				case 150: key=58; break;
				case 151: key=92; break;
				case 152: key=62; break;
				case 153: key=2; break;
				case 154: key=43; break;
				case 155: key=120; break;
				case 156: key=196; break;
				case 157: key=247; break;
				case 158: key=232; break;
				case 159: key=9; break;
				case 160: key=140; break;
				case 161: key=244; break;
				case 162: key=150; break;
				case 163: key=89; break;
				case 164: key=13; break;
				case 165: key=210; break;
				case 166: key=99; break;
				case 167: key=186; break;
				case 168: key=1; break;
				case 169: key=66; break;
				case 170: key=56; break;
				case 171: key=254; break;
				case 172: key=5; break;
				case 173: key=189; break;
				case 174: key=158; break;
				case 175: key=88; break;
				case 176: key=77; break;
				case 177: key=136; break;
				case 178: key=55; break;
				case 179: key=46; break;
				case 180: key=208; break;
				case 181: key=22; break;
				case 182: key=107; break;
				case 183: key=138; break;
				case 184: key=156; break;
				case 185: key=222; break;
				case 186: key=198; break;
				case 187: key=162; break;
				case 188: key=20; break;
				case 189: key=34; break;
				case 190: key=242; break;
				case 191: key=191; break;
				case 192: key=249; break;
				case 193: key=25; break;
				case 194: key=148; break;
				case 195: key=124; break;
				case 196: key=97; break;
				case 197: key=219; break;
				case 198: key=206; break;
				case 199: key=105; break;
				case 200: key=135; break;
				case 201: key=64; break;
				case 202: key=182; break;
				case 203: key=14; break;
				case 204: key=193; break;
				case 205: key=237; break;
				case 206: key=212; break;
				case 207: key=44; break;
				case 208: key=220; break;
				case 209: key=36; break;
				case 210: key=27; break;
				case 211: key=167; break;
				case 212: key=18; break;
				case 213: key=169; break;
				case 214: key=233; break;
				case 215: key=69; break;
				case 216: key=248; break;
				case 217: key=53; break;
				case 218: key=86; break;
				case 219: key=234; break;
				case 220: key=72; break;
				case 221: key=142; break;
				case 222: key=251; break;
				case 223: key=117; break;
				case 224: key=111; break;
				case 225: key=8; break;
				case 226: key=132; break;
				case 227: key=231; break;
				case 228: key=63; break;
				case 229: key=255; break;
				case 230: key=0; break;
				case 231: key=33; break;
				case 232: key=110; break;
				case 233: key=176; break;
				case 234: key=29; break;
				case 235: key=154; break;
				case 236: key=23; break;
				case 237: key=122; break;
				case 238: key=201; break;
				case 239: key=104; break;
				case 240: key=252; break;
				case 241: key=149; break;
				case 242: key=221; break;
				case 243: key=238; break;
				case 244: key=108; break;
				case 245: key=246; break;
				case 246: key=230; break;
				case 247: key=106; break;
				case 248: key=166; break;
				case 249: key=203; break;
				case 250: key=70; break;
				case 251: key=171; break;
				case 252: key=57; break;
				case 253: key=163; break;
				case 254: key=173; break;
				default: key=48; break;
			}
			int evenKey=(seed & 0xff) - key;
			if (evenKey < 0)
			{
				evenKey+=256;
			}
			int oddKey=((seed & 0xffff) >>> 8) - key;
			if (oddKey < 0)
			{
				oddKey+=256;
			}
			for (int i=0; i < chars.length; i++)
			{
				if (i % 2 == 0)
				{
					chars[i]=(char) (chars[i] ^ evenKey);
					evenKey=((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
				}
				else
				{
					chars[i]=(char) (chars[i] ^ oddKey);
					oddKey=((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
				}
			}
			decryptedStrings[index]=new String(chars).intern();
		}
		return decryptedStrings[index];
	}
	
}
