package com.rentazo.fa.data.tm.debug.log;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.actor.PathId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Loads the lines of a log as {@link IndexedEntrys}, numbered from 1 as in the file, keeping only
 * those the request's {@link LogPredicate}s let through (all lines without predicates). The lines
 * are cut into slices that its {@link LogWorker}s filter side by side; once every slice is back,
 * the requester of the {@link LoadLog} gets the entries. A log that cannot be read gives no
 * entries.
 */
public class LogLoader extends UntypedAbstractActor {

    static final int SLICE_SIZE = 10_000;
    static final int NUM_WORKERS = Math.max(1, Runtime.getRuntime().availableProcessors());

    private final List<ActorRef> workers = new ArrayList<>();
    private ActorRef requester = ActorRef.noSender();
    private IndexedEntrys loadedEntrys = new IndexedEntrys();
    private int pendingSlices = 0;
    private final Map<ActorRef, Integer> owedSlices = new HashMap<>();
    private final Map<ActorRef, Integer> staleSlices = new HashMap<>();

    @Override
    public void preStart() throws Exception {
        super.preStart();
        for (int i = 0; i < NUM_WORKERS; i++) {
            workers.add(getContext().actorOf(Props.create(LogWorker.class),
                    PathId.fromClass(LogWorker.class).with(i).toAkkaId()));
        }
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof LoadLog) {
            load((LoadLog) message);
        } else if (message instanceof LogWorker.LogWorkResult) {
            workDone((LogWorker.LogWorkResult) message);
        } else {
            unhandled(message);
        }
    }

    /**
     * A new load replaces one still running; the old one's slices are then ignored.
     */
    private void load(LoadLog loadLog) {
        requester = getSender();
        loadedEntrys = new IndexedEntrys();
        pendingSlices = 0;
        staleSlices.putAll(owedSlices);

        List<String> lines;
        try {
            lines = readLines(loadLog.logPath);
        } catch (IOException e) {
            lines = ImmutableList.of();
        }
        if (lines.isEmpty()) {
            requester.tell(loadedEntrys, getSelf());
            return;
        }
        int workerIndex = 0;
        for (int offset = 0; offset < lines.size(); offset += SLICE_SIZE) {
            List<String> slice = lines.subList(offset, Math.min(lines.size(), offset + SLICE_SIZE));
            LogWork logWork = new LogWork(new SlicedEntrys(offset, slice), loadLog.logPredicates);
            workers.get(workerIndex).tell(logWork, getSelf());
            owedSlices.merge(workers.get(workerIndex), 1, Integer::sum);
            workerIndex = (workerIndex + 1) % workers.size();
            pendingSlices++;
        }
    }

    private void workDone(LogWorker.LogWorkResult result) {
        // Workers reply in their parent's name, so the worker is found from the slice's offset:
        // slice k of a load goes to worker k modulo the worker count.
        ActorRef worker = workers.get(result.getBlockOffset() / SLICE_SIZE % workers.size());
        owedSlices.merge(worker, -1, Integer::sum);
        if (staleSlices.getOrDefault(worker, 0) > 0) {
            staleSlices.merge(worker, -1, Integer::sum);
            return;
        }
        if (pendingSlices <= 0) {
            return;
        }
        loadedEntrys = loadedEntrys.append(result.getIndexedEntrys());
        pendingSlices--;
        if (pendingSlices == 0) {
            requester.tell(loadedEntrys, getSelf());
        }
    }

    private static List<String> readLines(Path logPath) throws IOException {
        CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(logPath), decoder))) {
            return reader.lines().collect(Collectors.toList());
        }
    }

    /**
     * Asks the loader for the lines of a log that the predicates let through.
     */
    public static final class LoadLog {
        final Path logPath;
        final List<LogPredicate> logPredicates;

        public LoadLog(Path logPath, List<LogPredicate> logPredicates) {
            this.logPath = Objects.requireNonNull(logPath);
            this.logPredicates = ImmutableList.copyOf(logPredicates);
        }
    }

    /**
     * One slice of a log for a worker to filter.
     */
    public static final class LogWork {
        final SlicedEntrys slicedEntrys;
        final List<LogPredicate> logPredicates;

        LogWork(SlicedEntrys slicedEntrys, List<LogPredicate> logPredicates) {
            this.slicedEntrys = slicedEntrys;
            this.logPredicates = logPredicates;
        }
    }

    /**
     * Consecutive lines of a log, and where in the log they start (0 for its first line).
     */
    public static final class SlicedEntrys extends ForwardingList<String> {
        final int offset;
        private final List<String> lines;

        SlicedEntrys(int offset, List<String> lines) {
            this.offset = offset;
            this.lines = ImmutableList.copyOf(lines);
        }

        public int getOffset() {
            return offset;
        }

        @Override
        protected List<String> delegate() {
            return lines;
        }
    }
}
