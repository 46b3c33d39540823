/*
 * Connects to an existing Windows named pipe through the kernel32 bindings and exchanges
 * newline-terminated UTF-8 text lines over it. open turns the name into a pipe path and stores the
 * handle that every other method checks first. readMessage polls PeekNamedPipe, then reads only up
 * to the first newline so later lines stay queued in the pipe. writeMessage strips newlines and
 * appends one, so each message is exactly one line. Both share the instance monitor, but the wait
 * in readMessage releases it, so a write can proceed while a read is polling.
 */
package com.rentazo.ipc;

import com.rentazo.ipc.util.Kernel32;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NamedPipeTransport implements IpcTransportInt {
    private static final Logger log = LoggerFactory.getLogger(NamedPipeTransport.class);
    /**
     * Null before open and after close; volatile so a close from another thread is seen by a
     * polling read, which rechecks it on each pass.
     */
    private volatile Kernel32.HANDLE pipeHandle;
    private static final int PIPE_BUFFER_SIZE = 4096;
    /**
     * Windows error codes that the peeks treat as a lost connection; any other peek failure is
     * handled as if no data were queued.
     */
    private static final int BROKEN_PIPE = 0x6D;
    private static final int PIPE_NOT_CONNECTED = 0xE9;
    
    /**
     * Scans the whole array, not only the peeked count; a fresh peek buffer is zero-filled, so a
     * match can only come from peeked bytes. Returns -1 when there is no newline.
     */
    private int findNewline(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] == '\n') {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void open(String pipeName) throws IOException {
        // A name such as "app" becomes \\.\pipe\app, in the local machine's pipe namespace.
        String pipePath = "\\\\.\\pipe\\" + pipeName;
        log.info("Opening named pipe: {}", pipePath);
        
        Kernel32.HANDLE handle = Kernel32.INSTANCE.CreateFileA(
            pipePath,
            Kernel32.GENERIC_READ | Kernel32.GENERIC_WRITE,
            0,  // No sharing
            null,  // Default security attributes
            Kernel32.OPEN_EXISTING,
            Kernel32.FILE_ATTRIBUTE_NORMAL,
            null
        );

        // A null handle, a zero native value or the invalid handle value counts as failure.
        long handleValue = (handle == null) ? 0 : Pointer.nativeValue(handle.getPointer().share(0));
        if (handleValue == 0 || handleValue == -1L || handleValue == 0xFFFFFFFFL) {
            log.error("Failed to open named pipe: {}", pipeName);
            throw new IOException("Failed to open named pipe: " + pipeName);
        }
        
        // Assigned only after the check passes, so a failed open leaves pipeHandle as it was.
        this.pipeHandle = handle;
        log.info("Named pipe opened: {}", pipeName);
    }

    @Override
    public synchronized String readMessage() throws IOException {
        if (pipeHandle == null) {
            throw new IOException("Pipe handle is null");
        }
        
        log.debug("Peeking into named pipe for line");
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean lineComplete = false;
        String result = null;

        // Counts only idle polls of 10 ms each, so about a second without data ends the loop and
        // returns whatever was collected, possibly an empty string, with no error.
        int maxLoops = 0;
		while (!lineComplete && maxLoops < 100) {
            // Rechecked because the wait below releases the monitor and close is not synchronized,
            // so the handle can be cleared mid-read.
            if (pipeHandle == null) {
                throw new IOException("Pipe handle is null");
            }
            byte[] peekBuffer = new byte[PIPE_BUFFER_SIZE];
            IntByReference bytesRead = new IntByReference();
            IntByReference totalBytesAvail = new IntByReference();
            
            // Copies up to 4096 queued bytes into peekBuffer without removing them from the pipe.
            boolean peekSuccess = Kernel32.INSTANCE.PeekNamedPipe(
                pipeHandle, 
                peekBuffer, 
                peekBuffer.length, 
                bytesRead, 
                totalBytesAvail, 
                null
            );

            if (!peekSuccess) {
                int err = Kernel32.INSTANCE.GetLastError();
                if (err == BROKEN_PIPE || err == PIPE_NOT_CONNECTED) {
                    throw new IOException("Pipe is not connected: ERROR_" +
                        (err == BROKEN_PIPE ? "BROKEN_PIPE" : "PIPE_NOT_CONNECTED"));
                }
            }
            int available = bytesRead.getValue();
            if (peekSuccess && available > 0) {
                int newlineIndex = findNewline(peekBuffer);
                // For a peek of "ab\ncd" the newline is at index 2, so 3 bytes are read and "cd"
                // stays queued for the next call; with no newline all peeked bytes are read and
                // the loop goes on.
                int bytesToRead = (newlineIndex >= 0) ? (newlineIndex + 1) : available;
                
                byte[] readBuffer = new byte[bytesToRead];
                IntByReference actualRead = new IntByReference();
                
                boolean readSuccess = Kernel32.INSTANCE.ReadFile(
                    pipeHandle, 
                    readBuffer, 
                    bytesToRead, 
                    actualRead, 
                    null
                );
                
                int actualBytesRead = actualRead.getValue();
                if (readSuccess && actualBytesRead > 0) {
					if (newlineIndex >= 0) {
						baos.write(readBuffer, 0,  bytesToRead - 1);
                        lineComplete = true;
                    } else {
                        baos.write(readBuffer, 0, bytesToRead);
                    }
                } else {
                    // A failed or zero-byte read ends the call with an error and discards the
                    // partial line.
                    throw new IOException("Failed to read from named pipe");
                }
            } else {
                // No data available, wait a bit before peeking again
                try {
                	maxLoops++;
                    this.wait(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before turning the interrupt into an
                    // IOException.
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while waiting for pipe data", e);
                }
            }
        }
        // Decoding only after all chunks are joined keeps a multibyte character split across reads
        // intact.
        result = baos.toString(StandardCharsets.UTF_8.name());
        // remove a trailing carriage return at the end of the line
        if (result.endsWith("\r")) {
        	result = result.substring(0,  result.length() -1);
        }
        log.debug("Read line from pipe ({} chars)", result.length());
        return result;
    }

    @Override
    public synchronized void writeMessage(String message) throws IOException {
        if (pipeHandle == null) {
            log.error("Attempted to write to a null pipe handle");
            throw new IOException("Pipe handle is null");
        }
        log.debug("Writing line to named pipe ({} chars)", message.length());

        // Embedded newlines would split the message into several lines for the reader; "a\nb" is
        // sent as "ab\n". A "\r" is kept.
        message = message.replace("\n", "");
        message += "\n";
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        int offset = 0;
        int remaining = bytes.length;
        IntByReference bytesWritten = new IntByReference();
        
        while (remaining > 0) {
            // A 5000-byte message goes out as 4096 bytes and then 904.
            int chunkSize = Math.min(PIPE_BUFFER_SIZE, remaining);
            byte[] chunk = new byte[chunkSize];
            System.arraycopy(bytes, offset, chunk, 0, chunkSize);
            
            boolean success = Kernel32.INSTANCE.WriteFile(
                pipeHandle, 
                chunk, 
                chunkSize, 
                bytesWritten, 
                null
            );
            
            // A short write counts as failure, so the offset always advances by the full chunk.
            if (!success || bytesWritten.getValue() != chunkSize) {
                log.error("Error writing to named pipe");
                throw new IOException("Error writing to named pipe");
            }
            
            offset += bytesWritten.getValue();
            remaining -= bytesWritten.getValue();
        }
        
        log.debug("Successfully wrote line to named pipe");
    }

    @Override
    public void close() {
        if (pipeHandle != null) {
            log.info("Closing named pipe");
            Kernel32.INSTANCE.CloseHandle(pipeHandle);
            pipeHandle = null;
            log.info("Named pipe closed");
        }
    }

	@Override
	public boolean isDataAvailable() throws IOException {
		 if (pipeHandle == null) {
	            log.debug("isDataAvailable called but pipe handle is null");
	            return false;
	        }
	        
	        IntByReference bytesAvailable = new IntByReference();
	        // A null buffer of size 0 asks only for the total queued byte count and leaves the
	        // data in the pipe.
	        boolean result = Kernel32.INSTANCE.PeekNamedPipe(
	            pipeHandle, 
	            null, 
	            0, 
	            null, 
	            bytesAvailable, 
	            null
	        );
	        
	        if (!result) {
	            int err = Kernel32.INSTANCE.GetLastError();
	            if (err == BROKEN_PIPE || err == PIPE_NOT_CONNECTED) {
	                throw new IOException("Pipe is not connected: ERROR_" + 
	                    (err == BROKEN_PIPE ? "BROKEN_PIPE" : "PIPE_NOT_CONNECTED"));
	            }
	        }
	        
	        // A peek failure with any other error code reports no data rather than throwing.
	        boolean available = result && bytesAvailable.getValue() > 0;
	        log.debug("isDataAvailable: {}", available);
	        return available;
	}
}
