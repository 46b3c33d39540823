/*
 * Decompresses zlib-format data using one Inflater kept per thread, resetting it before each use
 * so no call sees state left by an earlier one. The sized variant reads from a start index into an
 * array of the caller's expected length. The unsized variant collects output in a fixed 4096-byte
 * buffer and returns a trimmed copy. The public entry points log failures and return null instead
 * of throwing.
 */
package com.rentazo.updater.lightweight;

import java.text.NumberFormat;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util
{
    private static Logger log = LoggerFactory.getLogger(Util.class);

    /**
     * Exclusive upper bound on originalSize; a size at or above it, or at or below zero, makes the
     * sized inflate return null without decompressing.
     */
    public static final int MAX_ORIGINAL_SIZE = 9000000;

    /**
     * Wraps the throwing variant and turns any exception, such as corrupt data, into a logged
     * error and a null result.
     */
    public static byte[] inflate(byte[] input, int index, int originalSize)
    {
        byte[] returnBytes = null;
        try
        {
            returnBytes = inflate(input, index, originalSize, false);

        } catch (Exception ge)
        {
            log.error(ge.getLocalizedMessage(), ge);
        }
        return returnBytes;
    }

    /**
     * Each thread lazily gets its own Inflater expecting a zlib header (nowrap false), since one
     * Inflater cannot be shared between threads.
     */
    private static ThreadLocal<Inflater> inflaterPerThread = new ThreadLocal<Inflater>()
    {
        @Override
        public Inflater initialValue()
        {
            return new Inflater(false);
        }
    };

    protected static final int DECOMPRESS_BUFFER_SIZE = 4096;

    /**
     * Fills an array of exactly originalSize from input starting at index. The loop ends when the
     * stream finishes, the array is full, input runs out or a pass yields nothing. A short result
     * is logged but still returned with its tail left as zeros; for example originalSize 100 with
     * a stream holding 60 bytes returns 100 bytes, the last 40 zero. The ignore flag is not read.
     */
    protected static byte[] inflate(byte[] input, int index, int originalSize, boolean ignore) throws DataFormatException
    {
        byte[] decompressedData = null;
        if (originalSize > 0 && originalSize < MAX_ORIGINAL_SIZE)
        {
            Inflater inflater = inflaterPerThread.get();
            // the Inflater is reused per thread, so it has to be reset before every use
            inflater.reset();
            inflater.setInput(input, index, input.length - index);

            decompressedData = new byte[originalSize];

            // Decompress until finished
            int deflatedSize = 0;
            while (!inflater.finished() && deflatedSize < originalSize)
            {
                if (inflater.needsInput())
                {
                    break;
                }
                int offset = inflater.inflate(decompressedData, deflatedSize, decompressedData.length - deflatedSize);
                deflatedSize += offset;
                if (offset == 0)
                {
                    break;
                }
            }
            if (deflatedSize != originalSize)
            {
                log.error("error inflating settings.  originalSize:" + originalSize + " deflatedSize:" + deflatedSize);
            }
        } else
        {
            return decompressedData;
        }
        return decompressedData;
    }

    /**
     * Output is limited to DECOMPRESS_BUFFER_SIZE bytes: once the buffer is full the remaining
     * length is zero, inflate returns 0 and the loop breaks, so the copy holds at most 4096 bytes.
     * On DataFormatException the result is null.
     */
    public static byte[] inflate(byte[] input)
    {
        byte[] decompressedData = null;
        try
        {
            Inflater inflater = inflaterPerThread.get();
            inflater.reset();
            inflater.setInput(input, 0, input.length);
            byte[] decompressedBuffer = new byte[DECOMPRESS_BUFFER_SIZE];

            // Decompress until finished
            int deflatedSize = 0;
            while (!inflater.finished())
            {
                if (inflater.needsInput())
                {
                    break;
                }
                int offset = inflater.inflate(decompressedBuffer, deflatedSize, decompressedBuffer.length - deflatedSize);
                deflatedSize += offset;
                if (offset == 0)
                {
                    break;
                }
            }
            decompressedData = new byte[deflatedSize];
            System.arraycopy(decompressedBuffer, 0, decompressedData, 0, deflatedSize);
        } catch (DataFormatException e)
        {
            log.error(e.getLocalizedMessage(), e);
        }
        return decompressedData;

    }

    protected static NumberFormat numberFormat = NumberFormat.getInstance();
}
