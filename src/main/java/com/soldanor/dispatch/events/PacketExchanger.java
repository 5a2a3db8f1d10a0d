/*
 * Moves bytes between a SocketTransport and its callers, and keeps data that cannot be passed on
 * right away. handleIncomingBytes writes incoming bytes to the transport through an acquired
 * out-buffer and stores whatever is left unwritten in pendingFragment. allocateWriteBuffer,
 * restorePendingWrite, readFromBuffer and discard form a staged write path: it puts that fragment
 * in front of a header, copies header and data into one buffer and writes it. receive,
 * pollResponse and exchange all read through readMessage. The two shared fields, pendingFragment
 * and pendingWrite, are touched only inside synchronized methods, and log text comes from a table
 * of encoded strings that decrypt decodes on first use.
 */
package com.soldanor.dispatch.events;

import com.soldanor.init.Logger;
import com.soldanor.buffer.ByteHolder;
import com.soldanor.dispatch.events.nio.TransferListener;
import com.soldanor.init.LogLevel;
import com.soldanor.dispatch.events.tls.ReadResult;
import com.soldanor.dispatch.events.tls.TransferResult;
import com.soldanor.dispatch.events.tls.Results;
import com.soldanor.dispatch.events.tls.WriteResult;

import java.io.IOException;

/**
 * Exchanges data between the transport and the application.
 * 
 * Gestisce internamente l'I/O dei dati. Se i dati non possono
 * essere trasferiti subito, li mantiene come frammento in attesa.
 */
public class PacketExchanger
{
    /**
     * Every read, write and out-buffer acquisition in this class goes through this transport.
     */
    private final SocketTransport transport;
    /**
     * Consulted only in assertions that no close is pending.
     */
    private final State session;

    //frammento di un pacchetto in attesa di completamento
    private PendingBytes pendingFragment=null;
    /**
     * Set by allocateWriteBuffer, consumed by restorePendingWrite and cleared by discard;
     * restorePendingWrite dereferences it, so an allocateWriteBuffer call must come first.
     */
    private StagedFrame pendingWrite=null;
    
    private static final Logger logger;
    /**
     * Fixed once at class load from the logger's quiet flag; each trace call is also gated on
     * transport.isSecure().
     */
    private static final boolean traceEnabled;
    
    private static final Logger debugLogger; 

    // stringhe cifrate e relativa cache delle stringhe decifrate
    private static final String[] encodedStrings;
    /**
     * Parallel to encodedStrings, each slot filled the first time decrypt is asked for that index.
     */
    private static final String[] decodedStrings;

    // valore iniziale della chiave di decifratura, indicizzato dal primo carattere
    private static final int[] SEED_TABLE = {
        232, 217, 251, 22, 25, 114, 246, 110, 177, 233,
        10, 148, 211, 160, 57, 109, 71, 29, 150, 85,
        33, 196, 151, 26, 153, 213, 6, 72, 41, 7,
        135, 225, 130, 221, 38, 125, 81, 252, 61, 2,
        247, 222, 164, 118, 192, 88, 77, 66, 147, 152,
        104, 67, 198, 174, 180, 65, 176, 168, 134, 250,
        111, 157, 37, 48, 98, 18, 139, 12, 133, 115,
        42, 60, 84, 136, 106, 13, 28, 189, 3, 34,
        46, 101, 117, 39, 56, 224, 49, 128, 63, 9,
        210, 131, 116, 11, 19, 202, 201, 64, 229, 241,
        226, 235, 188, 112, 108, 253, 129, 249, 236, 36,
        219, 243, 44, 127, 83, 141, 140, 203, 73, 14,
        208, 183, 238, 69, 220, 167, 30, 50, 234, 107,
        86, 182, 230, 62, 161, 214, 227, 209, 76, 122,
        206, 195, 179, 126, 59, 163, 138, 103, 156, 216,
        90, 1, 172, 51, 15, 169, 97, 91, 113, 96,
        158, 124, 58, 181, 242, 187, 197, 212, 190, 47,
        207, 200, 185, 193, 43, 149, 119, 21, 89, 120,
        178, 93, 199, 78, 248, 204, 186, 171, 143, 27,
        23, 55, 162, 102, 100, 20, 32, 137, 45, 4,
        31, 142, 166, 123, 17, 159, 70, 53, 35, 40,
        228, 194, 121, 54, 68, 223, 215, 175, 254, 231,
        154, 0, 8, 244, 255, 145, 79, 52, 165, 205,
        74, 99, 132, 94, 191, 5, 75, 105, 245, 239,
        155, 237, 16, 144, 80, 92, 82, 95, 146, 173,
        184, 240, 170, 218, 24, 87
    };

    public PacketExchanger(SocketTransport transport, State session)
    {
        this.transport = transport;
        this.session = session;
    }
    
    
    /**
     * Hands the buffer to transport.writeBuffer and returns the transport's result as it is. When
     * debug logging is on, it compares the transport's buffered byte count before and after the
     * call so that a cut-short packet can be logged.
     */
    private TransferResult readMessage(ReadBuffer buffer, boolean noBlock,
            TransferListener listener) throws IOException
    {
        assert !session.isClosePending();
        
        // Stays 0 when debug logging is off, so the transport is only queried when the count will
        // be used.
        int n = 0;
        if (debugLogger.isDebugEnabled())
        {
            n = transport.bufferedBytes();
        }
        
        // prepara
        TransferResult response = transport.writeBuffer(buffer, noBlock, listener);
        
        // Debug dei pacchetti tagliati
        if (!response.closed && debugLogger.isDebugEnabled())
        {
            // Example: 0 bytes buffered before and 40 after gives 40, and because n was 0 the
            // message is logged. A zero or negative growth falls back to the buffer's position
            // instead.
            int remainingInOutBuffer = transport.bufferedBytes()-n;
            remainingInOutBuffer = (remainingInOutBuffer > 0) ? remainingInOutBuffer : buffer.byteBuffer().position();
            if (remainingInOutBuffer > 0 && n <= 0)
            {
                Logger.log(debugLogger, LogLevel.DEBUG, 
                        decrypt(10552, 31139), transport.getSocket());
            }
        }
        
        // An untouched buffer, with position 0, is returned at once. Otherwise the assertions
        // expect an open result on a closing transport.
        if(buffer.byteBuffer().position() <= 0)
        {
            return response;
        }
        assert !response.closed;
        assert transport.isClosing();
        
        // Rewind moves position back to 0 but keeps the limit and contents.
        buffer.byteBuffer().rewind();

        return response;
    }
    
    /**
     * Legge una risposta dal transport.
     * @return la risposta letta oppure, in caso di errore, una risposta di chiusura
     */
    private TransferResult readResponse(ReadBuffer buffer, boolean incremental)
    {
        // Wraps readMessage without a listener and turns every failure into a result instead of an
        // exception.
        assert !session.isClosePending();
        
        try
        {
            if(traceEnabled && transport.isSecure())
            {
                logger.trace(decrypt(10557, -15108));
            }
            TransferResult response;
            // legge
            response=readMessage(buffer, incremental, null);
            if(traceEnabled && transport.isSecure())
            {
                logger.trace(decrypt(10558, -8630)+response);
            }
            return response;
        }
        catch(IOException e)
        {
            // On an I/O failure the first flag of the result is set, regardless of incremental.
            debugLogger.warn(decrypt(10555, 22306), e);
            return Results.transferResult(true, false, null);
        }
        catch(RuntimeException | Error e)
        {
            Logger.log(debugLogger, LogLevel.DEBUG, 
                    decrypt(10544, -26545), transport.getSocket());
            // For runtime errors and Errors, the first flag of the result copies incremental.
            if(incremental)
            {
                return Results.transferResult(true, false, null);
            }
            return Results.transferResult(false, false, null);
        }
        finally
        {
            // Runs on every path, including the catches, so the buffer always leaves with position
            // 0 and limit at capacity.
            buffer.byteBuffer().clear();
        }
    }
    
    /**
     * Legge una risposta nel buffer indicato e lo prepara alla lettura
     * @param buffer
     * @param waitDataFull
     * @return
     */
    public TransferResult receive(ReadBuffer buffer, boolean waitDataFull) 
    {
        assert !session.isClosePending();
        
        // Starts from position 0 so the transport fills the buffer from its beginning.
        buffer.byteBuffer().clear();
        TransferResult result=readResponse(buffer, waitDataFull);
        // readResponse's finally has already cleared the buffer, so this flip sets limit to 0 and
        // nothing remains, which pollResponse asserts.
        buffer.byteBuffer().flip();
        return result;
    }
    
    /**
     * Tenta di leggere una risposta
     * @param waitDataFull
     * @return
     */
    public synchronized TransferResult pollResponse(boolean waitDataFull)
    {
        assert !session.isClosePending();

        ReadBuffer buffer=null;
        try
        {
           // An IOException leaves buffer null, and the method then answers without reading.
           buffer=transport.acquireOutBuffer(100);
        }
        catch(IOException e)
        {
            // nessun buffer disponibile: si risponde senza leggere
        }
        if(buffer!=null)
        {
            TransferResult response;
            try
            {
                assert !buffer.byteBuffer().hasRemaining();
                response = receive(buffer, waitDataFull);
                assert !buffer.byteBuffer().hasRemaining();
            }
            finally
            {
                // Clear followed by flip leaves position and limit at 0 before the buffer is
                // marked as no longer in use, even if receive threw.
                assert buffer.isInUse();
                buffer.byteBuffer().clear();
                buffer.byteBuffer().flip();
                buffer.setInUse(false);
            }

            return response;
        }
        // Without a buffer, the first flag of the result copies waitDataFull.
        if(waitDataFull)
        {   //richiesto waituntil full
            return Results.transferResult(true, false, null);
        }
        return Results.transferResult(false, false, null);
        
    }
    /**
     * Legge una risposta usando un buffer temporaneo
     * @param waitDataFull
     * @param listener Listener per i dati da leggere
     * @return
     * @throws IOException
     */
    public TransferResult exchange(boolean waitDataFull, TransferListener listener) throws IOException
    {
        // Uses a private buffer and passes the listener through. Unlike readResponse, an
        // IOException propagates to the caller.
        assert !session.isClosePending();

        // prepara
        ReadBuffer buffer=ReadBuffer.allocate(100, 4);

        TransferResult response;
        try
        {
            if(traceEnabled && transport.isSecure())
            {
                logger.trace(decrypt(10551, -18664));
            }

            // legge
            response=readMessage(buffer, waitDataFull, listener);
            
            if(traceEnabled && transport.isSecure())
            {
                logger.trace(decrypt(10546, 19505)+response);
            }

            // Only reached on success; release in the finally runs on every path.
            buffer.byteBuffer().clear();
            buffer.byteBuffer().flip();
            buffer.setInUse(false);
        }
        finally
        {
            buffer.release();
        }

        return response;
    }
    
    /**
     * Riceve dei byte in ingresso e li scrive sul transport
     * @param incomingBuffer frame that is received
     * @return null se i dati sono stati messi in attesa
     */
    public synchronized WriteResult handleIncomingBytes(byte[] incomingBuffer, int amount)
    {   
        // While the transport still has outgoing data, incoming bytes are only copied into
        // pendingFragment and null is returned, so they stay behind earlier data in order.
        if(transport.hasOutData())
        {   //Ho ancora dati in uscita. Mi salvo il traffico
            if(pendingFragment!=null)
            {
                //Mi salvo incomming frame con pending 
                pendingFragment.append(incomingBuffer, amount);
                return null;
            }
            pendingFragment = new PendingBytes(incomingBuffer, amount);

            return null;
        }

        byte[] buffer;
        
        // New bytes are appended after the waiting fragment and the joined array is written.
        // Example: a 30-byte fragment plus 20 incoming bytes gives a 50-byte buffer, amount
        // becomes 50 and the fragment is cleared.
        if(pendingFragment!=null) //gia' sono su un fragment
        {
            //Mi salvo incomming frame con pending 
            pendingFragment.append(incomingBuffer, amount);

            buffer=pendingFragment.toByteArray();
 
            amount = buffer.length;
            pendingFragment=null;
        }
        else
        {
            //Non ho nulla in attesa di completamento
            buffer=incomingBuffer;
        }

        ReadBuffer wrapBuffer;

        try
        {
            // If no out-buffer of that size can be had, the whole data becomes the fragment again.
            wrapBuffer=transport.acquireOutBuffer(amount);
        }
        catch(IOException e)
        {       
            //Alloco un pending buffer, poichè non sono riuscito ad allocare il socket buffer
            pendingFragment = new PendingBytes(buffer, amount);
            return null;
        }

        WriteResult result;

        // Tells the finally whether writeDirect came back normally; if it did not, the out-buffer
        // is reset and released before the catch's null or any other exception leaves.
        boolean returned=false;
        
        try
        {
            assert !wrapBuffer.byteBuffer().hasRemaining();
                         
            wrapBuffer.byteBuffer().clear();

            // Copies amount bytes from index 0; the flip that follows makes writeDirect read
            // exactly positions 0 to amount.
            wrapBuffer.byteBuffer().put(buffer, 0, amount);
            
            //Preparo buffer in lettura
            wrapBuffer.byteBuffer().flip();
            result = transport.writeDirect(wrapBuffer.byteBuffer(), null);
            returned=true;

        }
        catch(IOException e)
        {
            if(debugLogger.isTraceEnabled())
            {
                debugLogger.trace(decrypt(10556, 25966) + e.toString());
            }
            //Salvo tutto nel frammento poichè non riesco a scrivere
            pendingFragment = new PendingBytes(buffer, amount); 
            return null;
        }
        finally
        {
            if(!returned)
            {   //La writeDirect mi ha rimandato un'eccezione
                transport.resetOutBuffer();
                wrapBuffer.setInUse(false);
            }
        }

        assert returned;

        // Bytes left unwritten are copied to the start of buffer and kept as the fragment.
        // Example: amount 50 with 35 written leaves 15 in buffer[0..15]. Since remaining never
        // exceeds amount, buffer has room; when there was no earlier fragment, buffer is the
        // caller's incomingBuffer, whose first bytes are overwritten.
        if(!result.complete)
        {
            /*
             * Non tutto e' stato scritto: salvo il resto come frammento in attesa
             */
            int remaining = wrapBuffer.byteBuffer().remaining();
            wrapBuffer.byteBuffer().get(buffer, 0, remaining);
            pendingFragment = new PendingBytes(buffer, remaining); //Wrapped
        }

        // Released whether or not the write completed; null is returned only on the deferred paths
        // above.
        wrapBuffer.setInUse(false);
        return result;
    }
    
    /**
     * Prepara una scrittura composta da intestazione e dati,
     * accodando all'intestazione l'eventuale frammento in attesa,
     * e restituisce un buffer grande abbastanza per contenerla.
     */
    public synchronized ReadBuffer allocateWriteBuffer(byte[] headerFragment, int headerSize,
            byte[] msgbuffer, int dataSize) throws IOException
    {
        // The waiting fragment goes in front of the header. Example: a 15-byte fragment and a
        // 5-byte header make a 20-byte header, and the buffer requested is 20 plus dataSize.
        if(pendingFragment!=null)
        {
            byte[] buffer;

            pendingFragment.append(headerFragment, headerSize);

            buffer=pendingFragment.toByteArray();
            headerFragment=buffer;
            headerSize = buffer.length;
            pendingFragment=null;
        }
        
        // Staged before the acquire, so if acquireOutBuffer throws, the fragment already lives
        // only in pendingWrite.
        pendingWrite=new StagedFrame(headerFragment, headerSize, msgbuffer, dataSize);

        ReadBuffer wrapBuffer=transport.acquireOutBuffer(headerSize + dataSize);

        assert wrapBuffer.byteBuffer().capacity() >= pendingWrite.headerSize+pendingWrite.dataSize;
        
        return wrapBuffer;
    }
    
    /**
     * Copia nel buffer la scrittura preparata da allocateWriteBuffer
     */
    public synchronized void restorePendingWrite(ReadBuffer buffer)
    {
        // Writes header then data from index 0 and flips, so the buffer holds exactly headerSize
        // plus dataSize bytes. pendingWrite is cleared here, so each call needs its own
        // allocateWriteBuffer.
        assert buffer.byteBuffer().capacity() >= pendingWrite.headerSize+pendingWrite.dataSize;
        buffer.byteBuffer().clear();
        if (pendingWrite.headerSize>0)
        {
            buffer.byteBuffer().put(pendingWrite.header, 0, pendingWrite.headerSize);
        }
        buffer.byteBuffer().put(pendingWrite.data, 0, pendingWrite.dataSize);
        buffer.byteBuffer().flip();
        pendingWrite=null;
    }

    /**
     * Writes the buffer's remaining bytes to the transport. If writeDirect throws, discard drops
     * the staged write and releases the buffer, and the exception still propagates.
     */
    public synchronized WriteResult readFromBuffer(ReadBuffer wrapBuffer, TransferListener listener) throws IOException
    {
        boolean returned=false;
        WriteResult response;
        try
        {
            response=transport.writeDirect(wrapBuffer.byteBuffer(), listener);
            returned=true;
        }
        finally
        {
            if(!returned)
            {
                discard(wrapBuffer);
            }
        }
        
        assert returned;
        // An incomplete write returns with the buffer still in use and its unwritten bytes in
        // place.
        if(!response.complete)
        {
            return response;
        }

        byte[] buffer;
        // After a complete write, a fragment stored in the meantime is loaded into the same
        // buffer, enlarged if needed. The result then reports incomplete with the old byte counts,
        // so the caller writes again.
        if(pendingFragment!=null)
        {   //A volta riesco a recuperare il fragment che ancora non è stato trasferito con questa write
            if(traceEnabled && transport.isSecure())
            {
                logger.trace(decrypt(10554, -23039));
            }
            buffer=pendingFragment.toByteArray();
            pendingFragment=null;
            // An empty fragment falls through to the normal release.
            if(buffer.length!=0)
            {
                assert !wrapBuffer.byteBuffer().hasRemaining();
                
                wrapBuffer.ensureCapacity(buffer.length, 1);
                
                wrapBuffer.byteBuffer().clear();
                wrapBuffer.byteBuffer().put(buffer);
                wrapBuffer.byteBuffer().flip();
                return Results.writeResult(false, response.bytesConsumed(), response.bytesProduced(), false);
            }
        }
        //libero il buffer dell'engine
        wrapBuffer.setInUse(false);
        
        return response;            
    }

    /**
     * Annulla la scrittura in attesa e libera il buffer,
     * ad esempio dopo una readFromBuffer fallita
     * @param msgbuffer
     */
    public synchronized void discard(ReadBuffer msgbuffer)
    {
        // Drops the staged write, resets the transport's out-buffer and marks msgbuffer free.
        pendingWrite=null;
        transport.resetOutBuffer();
        msgbuffer.setInUse(false);
    }
    
    /**
     * Delega al transport con un buffer di 100 byte
     * @return 
     */
    public ReadResult requestInfo(TransferListener writeListener) throws IOException
    {
        return transport.exchange(writeListener, 100);
    }
    
    /**
     * Null in gives null out. Remaining bytes are wrapped in a ByteHolder, whose construction the
     * assertion expects to consume them. The buffer is released in every non-null case, and null
     * is returned when nothing remained.
     */
    public ByteHolder wrapBuffer(ReadBuffer byteBuffer)
    {
        ByteHolder outputByteBuffer=null;
        if (byteBuffer==null)
        {
            return outputByteBuffer;
        }
        if (byteBuffer.byteBuffer().hasRemaining())
        {
            outputByteBuffer=new ByteHolder(byteBuffer.byteBuffer());
            assert !byteBuffer.byteBuffer().hasRemaining();
        }
        byteBuffer.setInUse(false);
        return outputByteBuffer;
    }

    // chiave per posizione usata nella decodifica delle stringhe cifrate
    private static int chunkKey(int position)
    {
        // Key repeats every 7 positions; for example, position 9 gives 9 % 7 = 2 and returns 74.
        switch (position % 7)
        {
            case 0:
                return 72;
            case 1:
                return 39;
            case 2:
                return 74;
            case 3:
                return 107;
            case 4:
                return 44;
            case 5:
                return 79;
            default:
                return 49;
        }
    }

    /**
     * Maps id to a slot with (id ^ 0x2936) & 0xffff, so 10552 becomes 14, and returns an empty
     * string when the slot is null. A slot is decoded once, interned and cached, so later calls
     * ignore key.
     */
    private static String decrypt(int id, int key)
    {
        int index = (id ^ 0x2936) & 0xffff;
        if (encodedStrings[index] == null)
        {
            return "";
        }
        if (decodedStrings[index] == null)
        {
            char[] chars = encodedStrings[index].toCharArray();
            // The seed is picked by the low byte of the first char. The even and odd keys are the
            // low and high bytes of key minus that seed, modulo 256. Example: key 0x1234 with seed
            // 0x40 gives 0x34-0x40 = -12, so 244, and 0x12-0x40 = -46, so 210.
            int seed = SEED_TABLE[chars[0] & 0xff];
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0)
            {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0)
            {
                oddKey += 256;
            }
            for (int position = 0; position < chars.length; position++)
            {
                if (position % 2 == 0)
                {
                    chars[position] = (char) (chars[position] ^ evenKey);
                    // Rotates the 8-bit key right by 3 and mixes in the just-decoded char, so each
                    // char depends on the earlier ones at the same parity.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
                }
                else
                {
                    chars[position] = (char) (chars[position] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
                }
            }
            decodedStrings[index] = new String(chars).intern();
        }
        return decodedStrings[index];
    }
    
    /**
     * Splits packed text into chunks, each preceded by a length char except the first, whose
     * length is preset. Each char is XORed with mask ^ chunkKey(position), with position
     * restarting at 0 in every chunk, and a second block follows with mask 97. The arrays are
     * assigned before the loggers are created because decrypt reads encodedStrings.
     */
    static 
    {
        // At most 15 strings fit, matching the cache size below.
        String[] strings = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0013';
        int offset = -1;
        int mask = 16;
        boolean lastBlock = false;
        while (packedLength > 0)
        {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int position = 0;
            do
            {
                chars[position] = (char) (chars[position] ^ (mask ^ chunkKey(position)));
                position++;
            }
            while (position < chars.length);
            strings[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength)
            {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock)
            {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '3';
            offset = -1;
            mask = 97;
            lastBlock = true;
        }
        encodedStrings = strings;
        decodedStrings = new String[15];

        logger=Logger.getLogger(decrypt(10559, 24638), decrypt(10548, -31050), decrypt(10549, 261));
        traceEnabled=!logger.isQuiet();
    
    	debugLogger=Logger.getLogger(decrypt(10550, -5396), decrypt(10545, -1750), decrypt(10547, -723));
    	                       
    }

    // byte in attesa di essere trasferiti, copiati dai buffer ricevuti
    private static class PendingBytes extends java.io.ByteArrayOutputStream
    {
        /**
         * Copies the bytes into its own growable storage, so the caller's array may be reused
         * afterwards.
         */
        PendingBytes(byte[] bytes, int amount)
        {
            append(bytes, amount);
        }

        void append(byte[] bytes, int amount)
        {
            write(bytes, 0, amount);
        }
    }

    // scrittura preparata da allocateWriteBuffer: intestazione e dati
    private static class StagedFrame
    {
        /**
         * Stores references only: the header may be pendingFragment's joined array, and the data
         * array is not copied, so later changes to it show up in restorePendingWrite.
         */
        final byte[] header;
        final int headerSize;
        final byte[] data;
        final int dataSize;

        StagedFrame(byte[] header, int headerSize, byte[] data, int dataSize)
        {
            this.header = header;
            this.headerSize = headerSize;
            this.data = data;
            this.dataSize = dataSize;
        }
    }
}
