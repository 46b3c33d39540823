/*
 * Actor that filters one slice of log lines. Each LogWork message carries a slice and a predicate
 * list. Every line is stripped of the characters DELETE_PATTERN matches, tagged with its index in
 * the whole log and filtered. The surviving entries go back to the sender as one sorted
 * LogWorkResult, and any other message is passed to unhandled.
 */
package com.rentazo.fa.data.tm.debug.log;

import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ImmutableSortedSet;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogWorker extends UntypedAbstractActor {

  /**
   * Compiled once and shared by all workers; each sanitize call creates its own Matcher.
   */
  static final Pattern DELETE_PATTERN = Pattern.compile(LogPatterns.INVALID_CHARS_REGEX);
  static final Pattern TIMESTAMP_PATTERN = Pattern.compile(LogPatterns.TIMESTAMP_REGEX);

  @Override
  public void onReceive(Object message) throws Exception {
    if (message instanceof LogLoader.LogWork) {
      processEntrys(((LogLoader.LogWork) message));
    } else {
      unhandled(message);
    }
  }

  private void processEntrys(LogLoader.LogWork logWork) {
    final LogLoader.SlicedEntrys slicedEntrys = logWork.slicedEntrys;
    final List<LogPredicate> logPredicates = logWork.logPredicates;

    final int offset = slicedEntrys.getOffset();
    // Entries are collected in IndexedEntry's natural order, and entries that compare equal are
    // kept once.
    final ImmutableSortedSet.Builder<IndexedEntry> builder = ImmutableSortedSet.naturalOrder();

    for (int i = 0; i < slicedEntrys.size(); i++) {
      final String logString = sanitizeString(slicedEntrys.get(i));
      // Adding the slice offset turns the slice-local index into the line's position in the whole
      // log; for example, offset 1000 and i = 3 give 1003.
      final IndexedEntry indexedEntry = IndexedEntry.fromZeroBase(i + offset, logString);

      if (logPredicates.isEmpty()) {
        builder.add(indexedEntry);
      } else {
        // apply filter
        filterLoop:
        for (LogPredicate logPredicate : logPredicates) {
          if (logPredicate.test(indexedEntry)) {
            if (logPredicate.getMode() == LogPredicate.Mode.INCLUDE) {
              builder.add(indexedEntry);
            }
            break filterLoop; // only test next entry if one predicate is satisfied or not
          }
        }
      }
    }

    final IndexedEntrys indexedEntrys = new IndexedEntrys(builder.build());
    // Offset and length describe the whole slice, not just the kept entries, so the result
    // identifies which block of the log it covers.
    final LogWorkResult logWorkResult = new LogWorkResult(slicedEntrys.offset, slicedEntrys.size(), indexedEntrys);

    // The reply names the parent as its sender, so replies to it go to the parent rather than to
    // this worker.
    getSender().tell(logWorkResult, context().parent());
  }


  /**
   * remove invalid unicode chars, can be invalidated further by other issues.
   */
  private String sanitizeString(String string) {
    final Matcher matcher = DELETE_PATTERN.matcher(string);
    return matcher.replaceAll("");

  }


  public static class LogWorkResult {
    final int blockOffset;
    final int blockLength;
    final IndexedEntrys indexedEntrys;

    private LogWorkResult(int offset, int length, IndexedEntrys indexedEntrys) {
      this.blockOffset = offset;
      this.blockLength = length;
      this.indexedEntrys = indexedEntrys;
    }

    public int getBlockOffset() {
      return blockOffset;
    }

    public int getBlockLength() {
      return blockLength;
    }

    public IndexedEntrys getIndexedEntrys() {
      return indexedEntrys;
    }
  }

}
