/*
 * Reads one connection preamble from a blocking SocketChannel and returns the remote endpoint it
 * announces. The preamble is either a 16-byte binary header that begins with '\r' or a
 * CRLF-terminated text line of at most 120 bytes. readResponse reads into a single ReadBuffer and
 * picks parseHeader or parseLine from the first byte. Both parsers consume only their own bytes,
 * so anything read past the preamble stays in the buffer. Callers call readResponse once, then
 * takeBuffer to receive those leftover bytes or have the buffer freed; release frees whichever
 * buffer is still held. Log messages and logger names come from decrypt, which unpacks and caches
 * entries of a static string table.
 */
package com.soldanor.n.proxy;

import com.soldanor.dispatch.events.ReadBuffer;
import com.soldanor.util.AddressResolver;
import com.soldanor.util.AsciiString;
import com.soldanor.data.Splitter;
import com.soldanor.init.Logger;
import com.soldanor.scheduling.TimerService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

public class TunnelResponseReader {
  // masks applied to the stored string table, by position in the entry
  private static final int[] STRING_MASKS = {111, 65, 94, 33, 16, 27, 3};

  // per-entry key offsets, selected by the first character of the entry
  private static final int[] CHAR_OFFSETS = {
    33, 94, 118, 179, 209, 235, 149, 219, 208, 45,
    57, 6, 187, 7, 216, 75, 0, 210, 114, 99,
    245, 218, 13, 52, 254, 155, 150, 28, 167, 193,
    190, 232, 188, 194, 113, 136, 168, 242, 183, 153,
    17, 246, 112, 91, 71, 104, 78, 34, 151, 119,
    189, 199, 205, 227, 1, 222, 173, 237, 9, 129,
    230, 37, 66, 156, 196, 72, 134, 82, 55, 131,
    102, 46, 56, 84, 186, 128, 53, 178, 88, 130,
    171, 90, 229, 255, 93, 198, 83, 162, 223, 8,
    247, 174, 115, 243, 126, 217, 231, 207, 2, 224,
    24, 228, 69, 107, 204, 124, 61, 132, 44, 215,
    213, 226, 5, 26, 221, 105, 10, 234, 20, 169,
    58, 73, 137, 238, 138, 16, 236, 203, 139, 140,
    180, 77, 175, 15, 48, 142, 200, 170, 233, 11,
    74, 40, 97, 29, 76, 109, 133, 23, 211, 197,
    240, 159, 98, 220, 164, 135, 181, 225, 50, 172,
    158, 38, 147, 202, 201, 60, 145, 214, 59, 244,
    146, 42, 86, 157, 43, 70, 252, 106, 253, 92,
    166, 87, 249, 192, 35, 100, 248, 51, 32, 19,
    110, 81, 251, 62, 65, 165, 185, 176, 79, 161,
    163, 85, 121, 182, 122, 47, 111, 116, 127, 4,
    191, 49, 117, 27, 123, 177, 144, 89, 12, 184,
    36, 152, 25, 67, 101, 22, 14, 68, 120, 39,
    80, 18, 30, 41, 64, 206, 103, 212, 148, 241,
    239, 108, 143, 21, 63, 195, 54, 154, 31, 3,
    141, 160, 95, 96, 125, 250
  };

  /**
   * Filled by the static block below. decrypt indexes this table and fills decryptedStrings
   * lazily, one slot per index, so both arrays have 40 slots.
   */
  private static final String[] encryptedStrings;
  private static final String[] decryptedStrings;

  static {
    // the string table is stored in two segments of length-prefixed, masked entries
    String[] segments = {"", ""};
    char[] firstLengths = {'\u0019', 'D'};
    int[] segmentKeys = {23, 102};
    String[] table = new String[40];
    int count = 0;
    // Each segment starts with an entry whose length comes from firstLengths. Every later entry is
    // preceded by one char holding its length, which is read at the bottom of the loop.
    for (int segment = 0; segment < segments.length; segment++) {
      String data = segments[segment];
      int key = segmentKeys[segment];
      int entryLength = firstLengths[segment];
      int pos = 0;
      while (pos < data.length()) {
        char[] chars = data.substring(pos, pos + entryLength).toCharArray();
        for (int i = 0; i < chars.length; i++) {
          // Each char is XORed with the segment key combined with a position mask that repeats
          // every 7 chars; for segment key 23 at position 0 the combined value is 23 ^ 111 = 120.
          chars[i] = (char) (chars[i] ^ (key ^ STRING_MASKS[i % STRING_MASKS.length]));
        }
        table[count++] = new String(chars).intern();
        pos += entryLength;
        // Stops when an entry ends exactly at the segment's end, so no length char is read past
        // it.
        if (pos >= data.length()) {
          break;
        }
        entryLength = data.charAt(pos);
        pos++;
      }
    }
    // This must run before factory and timer below, whose initializers call decrypt; static
    // initializers run in textual order.
    encryptedStrings = table;
    decryptedStrings = new String[40];
  }

  /**
   * Binary header layout: 12 prefix bytes, a version/command byte, a family/transport byte and a
   * two-byte big-endian payload length.
   */
  private static final int HEADER_SIZE = 16;
  /**
   * Also the buffer limit, so neither a text line nor a binary payload can exceed 120 bytes.
   */
  private static final int MAX_LINE_LENGTH = 120;
  private static final Logger factory = Logger.getLogger(decrypt(19009, 13671));

  private final SocketChannel channel;
  private final Logger logger;
  /**
   * Holds the buffer while a read is in progress. readResponse moves it to lastBuffer, which
   * takeBuffer then hands over or frees.
   */
  private volatile ReadBuffer activeBuffer;
  private ReadBuffer lastBuffer;
  private static TimerService timer = new TimerService(decrypt(19028, 7992));

  public TunnelResponseReader(SocketChannel channel, Logger logger) throws IOException {
    this.channel = channel;
    this.logger = factory.create(logger);

    // Blocking mode makes each read wait for data instead of returning at once; readInto asserts a
    // nonzero count.
    channel.configureBlocking(true);
    activeBuffer = ReadBuffer.allocate(MAX_LINE_LENGTH, 0);
    // Caps every read at MAX_LINE_LENGTH bytes.
    activeBuffer.byteBuffer().limit(MAX_LINE_LENGTH);
    lastBuffer = null;
  }

  public void close() {
    // nothing to do
  }

  /**
   * Waits for one response. First it reads at least one byte to check if it's the beginning of a
   * binary header; otherwise it reads a text line terminated by CRLF.
   *
   * @param timeoutMs the timeout for the call
   * @return the returned endpoint, or null if the header carries none
   */
  public InetSocketAddress readResponse(long timeoutMs)
      throws IOException, ProtocolException, SocketTimeoutException {
    // Only one response may be read per reader: a second call finds activeBuffer null and
    // lastBuffer set.
    assert activeBuffer != null && lastBuffer == null;

    ByteBuffer buffer = activeBuffer.byteBuffer();
    // Scheduled before the first blocking read so the handler can run while that read waits; what
    // the handler does is defined by TimeoutHandler.
    timer.schedule(new TimeoutHandler(this), timeoutMs);
    readInto(buffer);
    assert buffer.position() >= 1;

    try {
      // A leading '\r' selects the binary header; any other first byte is treated as the start of
      // a text line.
      if (buffer.get(0) == '\r') {
        return parseHeader(buffer);
      } else {
        return parseLine(buffer);
      }
    } finally {
      // Runs on success and on exception, so takeBuffer or release can always reach the buffer
      // afterwards.
      lastBuffer = activeBuffer;
      activeBuffer = null;
    }
  }

  private void readInto(ByteBuffer buffer) throws IOException, SocketTimeoutException {
    int read = channel.read(buffer);
    // End of stream before the preamble is complete is reported as an IOException.
    if (read == -1) {
      throw new IOException(decrypt(19041, -29867));
    }
    assert read != 0;
  }

  private InetSocketAddress parseHeader(ByteBuffer buffer)
      throws IOException, ProtocolException, SocketTimeoutException {

    // code in this method can read the body in the buffer while waiting for the header to be
    // complete

    boolean ipv4 = false, ipv6 = false;
    int payloadSize;

    // The buffer is still in write mode, so position counts bytes received. This loops until the
    // full 16-byte header has arrived, possibly followed by payload bytes.
    while (buffer.position() < HEADER_SIZE) {
      readInto(buffer);
    }
    buffer.flip();
    // Gives the header's index in arr: array offset plus position for heap buffers, or 0 when
    // readBytes copies into a fresh array. It must be taken before readBytes advances the
    // position.
    int base = currentOffset(buffer);
    {
      byte[] arr = readBytes(buffer, HEADER_SIZE);
      assert expectedPrefix.length <= 12;

      // prefix
      for (int i = 0; i < expectedPrefix.length; i++) {
        if (arr[base + i] != expectedPrefix[i]) {
          throw new ProtocolException(decrypt(19014, 11768));
        }
      }
      // validated the prefix

      // version
      if ((arr[base + 12] & 0xF0) != 0x20) {
        throw new ProtocolException(decrypt(19046, -19179));
      }
      int command = (arr[base + 12] & 0xF);
      if (command > 0x1) {
        throw new ProtocolException(decrypt(19011, 14041));
      }

      // address family
      if ((arr[base + 13] & 0xF0) > 0x30) {
        throw new ProtocolException(decrypt(19036, -13363));
      }

      // transport protocol
      if (((arr[base + 13] & 0xF) > 0x2)) {
        throw new ProtocolException(decrypt(19036, -13363));
      }

      // Counts the bytes after the 16-byte header, including the address block.
      payloadSize = readUnsignedShort(arr, base + 14);

      // Command 0 leaves ipv4 and ipv6 false, so the payload is skipped below and null is
      // returned.
      if ((arr[base + 12] & 0xF) == 0) {
        // local, ignore the header and any further content
        logger.debug(decrypt(19034, 19104));
      } else if (arr[base + 13] == 0x11) {
        // AF_INET
        ipv4 = true;
        // since it is stream, payload size includes the address blocks
        if (payloadSize < 12) {
          // Byte 13 value 0x11 is family 1 with transport 1. Its block holds two 4-byte addresses
          // and two 2-byte ports, 12 bytes in all.
          throw new ProtocolException(decrypt(19026, 7804));
        }
      } else if (arr[base + 13] == 0x21) {
        // AF_INET6
        ipv6 = true;
        // Byte 13 value 0x21 is family 2 with transport 1. Its block holds two 16-byte addresses
        // and two ports, 36 bytes in all.
        if (payloadSize < 36) {
          throw new ProtocolException(decrypt(19044, -5933));
        }
      } else if (arr[base + 13] == 0) {
        // unspecified family and protocol
        logger.error(decrypt(19043, -5323));
      } else {
        // unsupported family or protocol
        logger.warn(decrypt(19016, -32590));
      }

      if (!ipv4 && !ipv6) {
        // skip further content not forwardable with this endpoint class
        while (payloadSize > 0) {
          // Discards payloadSize bytes, refilling as needed. With payloadSize 200 and 40 bytes
          // already after the header, those 40 are dropped, the buffer is cleared and read again,
          // and 160 remain to skip.
          if (payloadSize > buffer.remaining()) {
            payloadSize -= buffer.remaining();
            buffer.clear();
            readInto(buffer);
            buffer.flip();
          } else {
            buffer.position(buffer.position() + payloadSize);
            // Bytes beyond the skipped payload stay unread in the buffer for takeBuffer.
            return null;
          }
        }
        return null;
      }

      // header with no local content can be ignored up to this point, below it's required the
      // header variant with content with the addresses

      if (payloadSize > buffer.capacity()) {
        // The whole payload must fit in the buffer at once because it is parsed from one
        // contiguous array.
        throw new ProtocolException("Header payload size " + payloadSize
            + " exceeds the buffer capacity " + buffer.capacity());
      }

      if (buffer.remaining() < payloadSize) {
        // compact moves the unread payload bytes to the front and returns to write mode, so
        // position again counts buffered payload bytes while the rest is read.
        buffer.compact();

        while (buffer.position() < payloadSize) {
          readInto(buffer);
        }
        buffer.flip();
      }
    }

    // Recomputed because compact and flip may have moved the payload to the start of the buffer.
    base = currentOffset(buffer);
    {
      // Consumes the whole payload, so any bytes after the address block are skipped rather than
      // left in the buffer.
      byte[] arr = readBytes(buffer, payloadSize);

      InetAddress remoteAddr;
      int remotePort;
      InetAddress localAddr;
      int localPort;

      // The first address and port belong to the remote side and form the result; the second pair
      // is only logged.
      if (ipv4) {
        // The payload starts after the fixed header
        byte[] addr = new byte[4];
        System.arraycopy(arr, base, addr, 0, 4);
        remoteAddr = toInetAddress(addr, ipv4, ipv6);

        System.arraycopy(arr, base + 4, addr, 0, 4);
        localAddr = toInetAddress(addr, ipv4, ipv6);
        remotePort = readUnsignedShort(arr, base + 8);
        localPort = readUnsignedShort(arr, base + 10);
      } else {
        assert ipv6;
        byte[] addr = new byte[16];
        System.arraycopy(arr, base, addr, 0, 16);
        remoteAddr = toInetAddress(addr, ipv4, ipv6);

        System.arraycopy(arr, base + 16, addr, 0, 16);
        localAddr = toInetAddress(addr, ipv4, ipv6);
        remotePort = readUnsignedShort(arr, base + 32);
        localPort = readUnsignedShort(arr, base + 34);
      }

      if (logger.isDebugEnabled()) {
        String endpoints = remoteAddr.getHostAddress() + "" + remotePort + decrypt(19047, 4717)
            + localAddr.getHostAddress() + "" + localPort;
        logger.debug(decrypt(19045, 21108) + endpoints);
      }

      return new InetSocketAddress(remoteAddr, remotePort);
    }
  }

  private static final byte[] expectedPrefix = new byte[] {};

  /**
   * Converts lookup failures, including unchecked ones, to ProtocolException so callers see a
   * single failure type.
   */
  private static InetAddress toInetAddress(byte[] addr, boolean ipv4, boolean ipv6)
      throws ProtocolException {
    InetAddress address;
    try {
      address = InetAddress.getByAddress(addr);
    } catch (UnknownHostException e) {
      throw new ProtocolException(decrypt(19037, 28569), e);
    } catch (RuntimeException | Error e) {
      throw new ProtocolException(decrypt(19010, -26910), e);
    }
    checkAddress(address, ipv4, ipv6);
    return address;
  }

  private static void checkAddress(InetAddress addr, boolean ipv4, boolean ipv6)
      throws ProtocolException {
    // no further restrictions on the address
  }

  private int readUnsignedShort(byte[] arr, int i) {
    // Big-endian: bytes 0x01 and 0xBB give 256 + 187 = 443, and 0xFF 0xFF gives 65535.
    int highByte = (arr[i++] << 8) & 0xFF00; // enough to clear sign
    int lowByte = arr[i] & 0xFF; // enough to clear sign
    return highByte | lowByte;
  }

  /**
   * Must be paired with readBytes on the same buffer state. For a heap buffer readBytes returns
   * the whole backing array, and this offset locates the data within it.
   */
  private final int currentOffset(ByteBuffer buffer) {
    if (buffer.hasArray()) {
      return buffer.arrayOffset() + buffer.position();
    } else {
      return 0;
    }
  }

  // the completeness of the array is promised by the caller
  private final byte[] readBytes(ByteBuffer buffer, int payloadSize) {
    // Heap buffers return the shared backing array without copying and only advance position.
    // Direct buffers copy payloadSize bytes into a new array starting at index 0.
    byte[] arr;
    if (buffer.hasArray()) {
      arr = buffer.array();
      assert payloadSize <= buffer.remaining();
      buffer.position(buffer.position() + payloadSize);
    } else {
      arr = new byte[payloadSize];
      buffer.get(arr);
    }
    return arr;
  }

  private InetSocketAddress parseLine(ByteBuffer buffer)
      throws IOException, ProtocolException, SocketTimeoutException {
    // scan for the line feed, reading more data as needed
    int i = 0;
    // The buffer stays in write mode during the scan, so position marks how many bytes have
    // arrived. i resumes where the last scan stopped, so bytes are not scanned twice.
    while (true) {
      int limit = buffer.position();
      while (i < limit && buffer.get(i) != '\n') {
        // The longest accepted line is 120 bytes including its newline; if no newline is found by
        // index 119, the line is rejected.
        if (i >= MAX_LINE_LENGTH - 1) {
          throw new ProtocolException(decrypt(19021, -4736));
        }
        i++;
      }
      if (i < limit) {
        break;
      }
      readInto(buffer);
    }

    // Includes the newline: for "AB" followed by CR LF, i is 3 and lineSize is 4.
    int lineSize = i + 1;
    // Switches to read mode so readBytes consumes exactly the line and leaves later bytes for
    // takeBuffer.
    buffer.flip();
    int base = currentOffset(buffer);
    byte[] arr = readBytes(buffer, lineSize);

    /*
     * lineSize is the number of bytes; there is at least one character, the '\n'.
     */

    if (lineSize < 2 || arr[base + lineSize - 2] != '\r') {
      // Rejects lines that end with a bare newline or consist only of it.
      throw new ProtocolException(decrypt(19024, -29897));
    }
    AsciiString line =
        AsciiString.of(arr, base, lineSize - 2, StandardCharsets.US_ASCII); // without CRLF
    // The line is rejected if it contains a fixed substring taken from the string table.
    if (line.indexOf(decrypt(19032, -7302)) != -1) {
      throw new ProtocolException(decrypt(19035, -24049));
    }

    // split the string at blanks
    Splitter tokenizer = line.split(' ');

    if (!tokenizer.hasNext()) {
      throw new ProtocolException(decrypt(19031, 7955));
    }

    // validate the protocol line
    if (!tokenizer.next().flatten().matches(decrypt(19012, 11968))) {
      // The first token must match a fixed pattern before the protocol id is read.
      throw new ProtocolException(decrypt(19019, 24042));
    }

    if (!tokenizer.hasNext()) {
      throw new ProtocolException(decrypt(19019, 24042));
    }

    AsciiString protocolId = tokenizer.next().flatten();
    boolean ipv4, ipv6;

    // The second token selects the address family. A third recognized id allows no addresses; a
    // line that ends after it yields null.
    if (protocolId.matches(decrypt(19039, 19946))) {
      ipv4 = true;
      ipv6 = false;
    } else if (protocolId.matches(decrypt(19008, -4727))) {
      ipv4 = false;
      ipv6 = true;
    } else if (protocolId.matches(decrypt(19015, 8859))) {
      ipv4 = false;
      ipv6 = false;
      if (!tokenizer.hasNext()) {
        logger.error(decrypt(19033, 7470));
        return null;
      }
    } else {
      throw new ProtocolException(decrypt(19022, 11086));
    }

    if (!tokenizer.hasNext()) {
      throw new ProtocolException(decrypt(19029, -4893));
    }
    // The remote address comes first; the local one is parsed only to validate it and for the
    // debug log.
    AsciiString remoteAddrName = tokenizer.next().flatten();
    InetAddress remoteAddr = parseAddress(remoteAddrName, ipv4, ipv6);

    if (!tokenizer.hasNext()) {
      throw new ProtocolException(decrypt(19027, -27477));
    }
    AsciiString localAddrName = tokenizer.next().flatten();
    InetAddress localAddr = parseAddress(localAddrName, ipv4, ipv6);

    if (!tokenizer.hasNext()) {
      throw new ProtocolException(decrypt(19027, -27477));
    }
    int remotePort = parsePort(tokenizer.next().flatten());
    if (!tokenizer.hasNext()) {
      throw new ProtocolException(decrypt(19027, -27477));
    }
    int localPort = parsePort(tokenizer.next().flatten());

    // Reached with the third protocol id: addresses and ports were parsed and validated, but no
    // endpoint is returned.
    if (!ipv4 && !ipv6) {
      logger.error(decrypt(19043, -5323));
      return null;
    }

    if (logger.isDebugEnabled()) {
      String endpoints = remoteAddr.getHostAddress() + "" + remotePort + decrypt(19018, 18918)
          + localAddr.getHostAddress() + "" + localPort;
      logger.debug(decrypt(19038, -17199) + endpoints);
    }

    return new InetSocketAddress(remoteAddr, remotePort);
  }

  private InetAddress parseAddress(AsciiString addrName, boolean ipv4, boolean ipv6)
      throws ProtocolException {
    if (addrName.length() == 0) {
      throw new ProtocolException(decrypt(19040, -9504));
    }
    if (Character.digit(addrName.charAt(0), 16) == -1 && addrName.charAt(0) != ':') {
      throw new ProtocolException(decrypt(19030, -8410));
    }

    InetAddress result;
    try {
      result = addrName.resolve(resolver);
    } catch (UnknownHostException e) {
      throw new ProtocolException(decrypt(19013, 3673), e);
    } catch (RuntimeException | Error e) {
      throw new ProtocolException(decrypt(19017, -6194), e);
    }
    checkAddress(result, ipv4, ipv6);
    return result;
  }

  private int parsePort(AsciiString port) throws ProtocolException {
    if (port.length() == 0) {
      throw new ProtocolException(decrypt(19042, 27735));
    }
    if (!Character.isDigit(port.charAt(0))) {
      throw new ProtocolException(decrypt(19023, -18370));
    }
    // Leading zeros are rejected: "0" is accepted, "08" is not.
    if (port.charAt(0) == '0' && port.length() > 1) {
      throw new ProtocolException(decrypt(19023, -18370));
    }
    int out;
    try {
      out = port.toInt();
    } catch (ParseException e) {
      throw new ProtocolException(decrypt(19020, -31451));
    }
    // 65535 is accepted and 65536 is rejected.
    if (out > 65535) {
      throw new ProtocolException(decrypt(19025, -15048));
    }
    return out;
  }

  /**
   * Resolves each textual address through InetAddress.getByName; parseAddress converts its
   * failures to ProtocolException.
   */
  private static final AddressResolver<InetAddress, UnknownHostException> resolver =
      InetAddress::getByName;

  /**
   * Called once after readResponse. If bytes past the preamble remain, the buffer passes to the
   * caller; otherwise it is reset and released here and null is returned.
   */
  public ReadBuffer takeBuffer() {
    assert activeBuffer == null && lastBuffer != null;

    if (lastBuffer.byteBuffer().hasRemaining()) {
      // leftover bytes are handed over to the caller
      ReadBuffer out = lastBuffer;
      lastBuffer = null;
      return out;
    } else {
      lastBuffer.reset();
      lastBuffer.release();
      lastBuffer = null;
      return null;
    }
  }

  /**
   * Frees whichever buffer this reader still owns, so it can be called before, after or instead of
   * takeBuffer. A buffer already returned by takeBuffer is not touched.
   */
  public void release() {
    if (activeBuffer != null) {
      activeBuffer.release();
      activeBuffer = null;
    }
    if (lastBuffer != null) {
      lastBuffer.release();
      lastBuffer = null;
    }
  }

  /**
   * Package-level access to the in-progress buffer and, below, to the channel.
   */
  static ReadBuffer getActiveBuffer(TunnelResponseReader reader) {
    return reader.activeBuffer;
  }

  static SocketChannel getChannel(TunnelResponseReader reader) {
    return reader.channel;
  }

  private static String decrypt(int id, int seed) {
    // id is XORed with a fixed constant and cut to 16 bits to select the table slot. Results are
    // cached in decryptedStrings, so each slot is unpacked once.
    int index = (id ^ 0x4a45) & 0xffff;
    if (decryptedStrings[index] == null) {
      if (encryptedStrings[index] == null) {
        return "";
      }
      char[] chars = encryptedStrings[index].toCharArray();
      // The offset is chosen by the low byte of the entry's first char.
      int offset = CHAR_OFFSETS[chars[0] & 0xff];
      // Even positions start from the seed's low byte minus the offset and odd positions from its
      // second byte minus the offset, both wrapped into 0..255. For example, a low byte of 16 with
      // offset 33 gives 16 - 33 + 256 = 239.
      int evenKey = (seed & 0xff) - offset;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((seed & 0xffff) >>> 8) - offset;
      if (oddKey < 0) {
        oddKey += 256;
      }
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          // After each char the key is rotated right by 3 within 8 bits and XORed with the char
          // just produced, so each key depends on all earlier chars of its parity; for example,
          // key 1 rotates to 32.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }
}
