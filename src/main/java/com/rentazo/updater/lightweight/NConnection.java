/*
 * Reads framed packets from a byte stream, queues them, and hands their tick records to
 * subclasses. readResponse scans for a four-byte sync marker, reads a header of byte-swapped
 * shorts and then the body, wraps them in a NeboPacket and puts it on a bounded queue.
 * processPacket tracks the average time packets spend queued, inflates type 4 bodies, and calls
 * the abstract processTick once per tick, passing each returned index into the next call. Writes
 * share the output stream under its monitor. An optional timer task watches lastReadTime and tells
 * the read thread it has timed out once reads stop.
 */
package com.rentazo.updater.lightweight;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both streams must be set through the setters before use: reads on a null input stream throw
 * NullPointerException, while writes on a null output stream are logged and dropped.
 */
public abstract class NConnection {

  Logger log = LoggerFactory.getLogger(this.getClass());

  protected static final String USE_READ_QUEUE_ID = "useReadQueue";

  protected static boolean DEBUG = false;
  protected static boolean LOGGING = false;

  /**
   * One minute, used both as the timer's delay and period and as the silence threshold; static, so
   * it is shared by every connection.
   */
  private static long failOverTimeout = 1000 * 60;
  /**
   * The average is logged when the count exceeds this, so on the 1001st packet.
   */
  private static final int queueStatMax = 1000;
  private long queueTotalTime;
  private int queueTotalPackets;

  protected Socket socket;
  protected NDataInputStream dataInputStream;
  protected NDataOutputStream dataOutputStream;
  /**
   * Volatile because the reading thread writes it and the Timer thread reads it; 0 means no read
   * has started yet, which FailOverTask ignores.
   */
  private volatile long lastReadTime = 0;
  protected ReadServerThread readThread;
  protected ReadPacketQueueThread readPacketQueueThread;

  private boolean failOnNoRead = false;
  private FailOverTask failOverTask = new FailOverTask();
  private static final int MAX_QUEUE_SIZE = 2500;

  /**
   * Bounded at 2500, so put in readResponse blocks the reader while the queue is full.
   */
  protected LinkedBlockingQueue<NeboPacket> queue =
      new LinkedBlockingQueue<NeboPacket>(MAX_QUEUE_SIZE);

  protected Timer timer = new Timer("Timer: " + this.getClass().getSimpleName());

  public NConnection() {
    super();
  }


  // Reads until the sync marker BE B0 BE BA has been consumed.
  public void findSyncPacket() throws IOException {
    boolean bFound = false;
    while (!bFound) {
      byte read1Byte = readByte();
      if (read1Byte == (byte) 0xBE) {
        byte read2Byte = readByte();

        if (read2Byte == (byte) 0xB0) {
          byte read3Byte = readByte();

          if (read3Byte == (byte) 0xBE) {
            byte read4Byte = readByte();

            if (read4Byte == (byte) 0xBA) {
              bFound = true;
            }
          }
        }
      }
    }
  }


  /**
   * Stamps lastReadTime before blocking on the stream, so the fail-over check measures time since
   * the last read began.
   */
  public void readResponse() throws Exception {
    long readTime = System.currentTimeMillis();
    setLastReadTime(readTime);
    findSyncPacket();

    int packetType;
    packetType = readBSShort();
    // readBSShort's short is sign-extended into the int, as is the cast constant, so this
    // comparison matches; such a type counts as out of sync, and one more short is skipped before
    // the type is read again.
    while (packetType == (short) 0xB0BE) {
      if (log.isDebugEnabled()) {
        log.debug("out of sync");
      }
      readShort();
      packetType = readBSShort();
    }

    int packetSize;
    int numTicks;
    int sequence;

    // Read unsigned, so sizes run 0 to 65535 and values above 32767 never make a negative array
    // length.
    packetSize = readUnsignedBSShort();
    numTicks = readBSShort();
    sequence = readBSShort();

    byte[] tickPacket;

    tickPacket = new byte[packetSize];

    // Boolean.getBoolean reads the system property on every packet, so packet logging can be
    // switched on at run time.
    if (Boolean.getBoolean("debug.packets")) {
      log.debug("Reading packet array of size " + packetSize + " #ticks: " + numTicks + " seq: 0x"
          + Integer.toHexString(sequence));
    }

    readArray(tickPacket);
    NeboPacket neboPacket =
        new NeboPacket(packetType, packetSize, numTicks, sequence, tickPacket);

    queue.put(neboPacket);

    // Early warning at debug level, 100 below the 2500 capacity.
    if (queue.size() > 2400) {

      log.debug("Queue size is " + queue.size());
    }

    findSyncPacket();
  }

  /**
   * tickType, sizeOfOriginalTick and tickRecordType are always passed as 0; only index carries
   * state from one processTick call to the next.
   */
  public void processPacket(NeboPacket neboPacket) throws IOException {
    int tickType = 0;
    int index = 0;
    int sizeOfOriginalTick = 0;
    int tickRecordType = 0;

    queueTotalPackets++;
    // Queue latency is now minus the packet's received time. For example, 1001 packets totalling
    // 5005 ms log an average of 5 millis, and both totals reset.
    queueTotalTime += System.currentTimeMillis() - neboPacket.getReceivedTime();
    if (queueTotalPackets > queueStatMax) {

      long aveTime = (queueTotalTime / queueTotalPackets);

      log.debug("ave Queue Time:" + aveTime + " millis");

      queueTotalPackets = 0;
      queueTotalTime = 0;

    }

    boolean bNewInfo = false;
    // newInfo is true only for types 1 and 4.
    switch (neboPacket.getPacketType()) {
      case 0x0001:
      case 0x0004:
        bNewInfo = true;

        break;
    }

    index = 0;
    byte[] originalTickPacket = neboPacket.getPacket();
    byte[] tickPacket = originalTickPacket;

    // packet type 4 carries compressed tick data
    if (neboPacket.getPacketType() == 0x0004) {
      // If inflating yields null, the loop condition below stops before any tick is processed.
      tickPacket = Util.inflate(tickPacket);
    }

    try {

      // A header tick count of zero or less means processTick is never called.
      for (int i = 0; i < neboPacket.getNumTicks() && tickPacket != null; i++) {
        index =
            processTick(tickType, tickPacket, index, bNewInfo, sizeOfOriginalTick,
                tickRecordType);
      }

    } catch (NegativeArraySizeException nae) {
      log.error(nae.getLocalizedMessage(), nae);

    } catch (ArrayIndexOutOfBoundsException e) {

      log.error(e.getLocalizedMessage(), e);
      log.debug("tickPacket.length=" + tickPacket.length);
      log.debug("originalTickPacket.length=" + originalTickPacket.length);

    } catch (StringIndexOutOfBoundsException se) {
      log.error(se.getLocalizedMessage(), se);
    }

  }

  protected abstract void processConnectionError(String message);

  public abstract int processTick(int tickType, byte[] tickPacket, int index, boolean newInfo,
                                  int sizeOfOriginalTick, int tickRecordType) throws IOException;

  protected int readInt() throws IOException {

    return dataInputStream.readInt();

  }

  protected short readShort() throws IOException {
    return dataInputStream.readShort();
  }


  protected byte readByte() throws IOException {
    // End of stream (-1) raises EOFException.
    int value = dataInputStream.read();
    if (value < 0) {
      throw new EOFException();
    }
    return (byte) value;
  }

  protected void readArray(byte[] inArray) throws IOException {
    readArray(inArray, 0, inArray.length);
  }


  /**
   * readFully blocks until length bytes arrive, or throws EOFException if the stream ends first.
   */
  protected void readArray(byte[] inArray, int start, int length) throws IOException {
    dataInputStream.readFully(inArray, start, length);
  }

  /**
   * These byte-swapped reads delegate to NDataInputStream.
   */
  protected int readBSInt() throws IOException {
    return dataInputStream.readByteSwappedInt();
  }

  protected short readBSShort() throws IOException {

    return dataInputStream.readByteSwappedShort();
  }

  protected int readUnsignedBSShort() throws IOException {

    return dataInputStream.readUnsignedByteSwappedShort();
  }

  /**
   * Each write locks the output stream so concurrent writers cannot interleave within one call; a
   * null stream makes the synchronized statement throw NullPointerException, which is caught here,
   * while IOException propagates.
   */
  protected void writeShort(int inShort) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.writeShort(inShort);
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }

  protected void writeBSShort(int inShort) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.writeByteSwappedShort(inShort);
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }


  protected void writeBytes(String inString) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.writeBytes(inString);
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }

  protected void writeByte(int inByte) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.writeByte(inByte);
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }

  protected void writeInt(int inInt) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.writeInt(inInt);
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }

  protected void writeBSInt(int inInt) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.writeByteSwappedInt(inInt);
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }

  protected void write(byte[] data) throws IOException {
    write(data, 0, data.length);
  }


  protected void write(byte[] data, int start, int length) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.write(data, start, length);
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }

  /**
   * Also swallows IOException, so callers never learn that a flush failed.
   */
  public void flush() {

    try {
      synchronized (dataOutputStream) {

        try {

          dataOutputStream.flush();
        } catch (IOException e) {
          log.error(e.getLocalizedMessage(), e);
        }

      }

    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }

  /**
   * flush takes the same monitor again, which is allowed because monitors are reentrant, so the
   * write and flush happen together with respect to other writers.
   */
  protected void write(byte[] inArray, boolean doFlush) throws IOException {
    try {
      synchronized (dataOutputStream) {
        dataOutputStream.write(inArray);
        if (doFlush) {
          flush();
        }
      }
    } catch (NullPointerException e) {
      log.error("dataOutputStream is null");
    }
  }


  public void writeInfo(byte[] inArray) throws IOException {
    write(inArray, true);
  }

  public NDataInputStream getDataInputStream() {
    return dataInputStream;
  }

  public NDataOutputStream getDataOutputStream() {
    return dataOutputStream;
  }

  public void setDataInputStream(NDataInputStream dataInputStream) {
    this.dataInputStream = dataInputStream;
  }

  public void setDataOutputStream(NDataOutputStream dataOutputStream) {
    this.dataOutputStream = dataOutputStream;
  }


  public Socket getSocket() {
    return socket;
  }

  public void setSocket(Socket socket) {
    this.socket = socket;
  }

  public int getReadQueueSize() {
    return queue.size();
  }

  public ReadPacketQueueThread getReadPacketQueueThread() {
    return readPacketQueueThread;
  }

  public void setReadPacketQueueThread(ReadPacketQueueThread readPacketQueueThread) {
    this.readPacketQueueThread = readPacketQueueThread;
  }

  public long getLastReadTime() {
    return lastReadTime;
  }


  public void setLastReadTime(long inLastReadTime) {
    this.lastReadTime = inLastReadTime;
  }


  /**
   * Runs on the timer thread. It acts only when a read thread exists, a read has been recorded,
   * more than a minute has passed and the thread is not stopped. For example, a last read 61000 ms
   * ago gives 61000 > 60000 and triggers it; it fires again each period while reads stay silent.
   */
  class FailOverTask extends TimerTask {
    @Override
    public void run() {

      long nowTime;
      long theLastReadTime;
      long diff;

      if (readThread != null) {

        nowTime = System.currentTimeMillis();
        theLastReadTime = getLastReadTime();
        diff = nowTime - theLastReadTime;
        if ((theLastReadTime != 0) && (diff > failOverTimeout)) {
          if (!readThread.getStopped()) {
            readThread.failedToReadTimeout();
          }
        }

      }

    }
  }

  /**
   * When enabled, the first check runs one minute after scheduling and then every minute after
   * that.
   */
  private void initializeFailOverTimer() {
    if (failOnNoRead) {
      timer.scheduleAtFixedRate(failOverTask, failOverTimeout, failOverTimeout);
    }
  }

  public boolean isFailOnNoRead() {
    return failOnNoRead;
  }

  /**
   * Call with true at most once: a second call schedules the same task again, which Timer rejects
   * with IllegalStateException. Passing false does not cancel a schedule that has already started.
   */
  public void setFailOnNoRead(boolean failOnNoRead) {
    this.failOnNoRead = failOnNoRead;

    initializeFailOverTimer();

  }

}
