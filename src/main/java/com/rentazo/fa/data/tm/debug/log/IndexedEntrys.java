/*
 * Immutable set of indexed log lines kept sorted by index. It is built from raw lines, from other
 * entries, or by filtering, slicing or appending existing sets, and each of these gives a new
 * instance. stream switches to a parallel stream above 1000 entries. main cleans a text file's
 * lines and writes them beside it with an .entrys extension.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.Charsets;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ForwardingSortedSet;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.io.CharSink;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class IndexedEntrys extends ForwardingSortedSet<IndexedEntry> {

	final SortedSet<IndexedEntry> entrys;
	
	public IndexedEntrys() {
		this(ImmutableSortedSet.of());
	}
	
	public IndexedEntrys(List<String> entrys) {
		
		Pattern pattern = Pattern.compile(LogPatterns.INVALID_CHARS_REGEX);
		ImmutableSortedSet.Builder<IndexedEntry> builder = ImmutableSortedSet.naturalOrder();
		String entry;
		Matcher matcher;
		for (int i=0; i<entrys.size(); ++i) {
			entry = entrys.get(i);
			matcher = pattern.matcher(entry);
			// Removes characters that match the invalid-chars pattern; the entry keeps its line
			// position even if it ends up empty.
			entry = matcher.replaceAll("");
			// The zero-based loop counter becomes a one-based index, so the first line gets index
			// 1.
			builder.add(IndexedEntry.fromZeroBase(i, entry));
		}
		this.entrys = builder.build();
		System.out.println("Entrys Read: " + this.entrys.size());
	}
	
	public IndexedEntrys(Iterable<IndexedEntry> entrys) {
		this.entrys =  ImmutableSortedSet.copyOf(entrys);
	}
	
	private void saveTo(String fileName) throws IOException {
		CharSink sink =  Files.asCharSink(new File(fileName), Charsets.UTF_8);
		Writer outputStream = sink.openBufferedStream();
		for (IndexedEntry iEntry : this.entrys) {
			// Writes only the text, not the index, one entry per line in index order.
			outputStream.write(iEntry.toString());
			outputStream.write("\n");
		}
		outputStream.close();
		System.out.println("Entrys Written: " + entrys.size());
	}
	
	@Override
	public Stream<IndexedEntry> stream() {
		return (entrys.size() > 1000) ? entrys.parallelStream() : entrys.stream();
	}
	
	public FluentIterable<IndexedEntry> fluentIterable() {
		return FluentIterable.from(entrys);
	}
	
	@Override
	protected SortedSet<IndexedEntry> delegate() {
		return this.entrys;
	}
	 
	public Map<Integer, String> toMap() {
		// Keys are the entries' own one-based indexes, which are unique because the set holds one
		// entry per index.
		return this.stream().collect(Collectors.toMap(e -> e.getIndex(), e->e.toString()));
	}

	/**
	 * Keys are zero-based positions in sorted order, not the stored indexes: after a slice, index
	 * 5 may sit at key 0.
	 */
	public Map<Integer, IndexedEntry> toListMap() {
		int i = 0;
		ImmutableMap.Builder<Integer, IndexedEntry> builder = ImmutableMap.builder();
		for (IndexedEntry entry : this.entrys) {
			builder.put(i++, entry);
		}
		return builder.build();
	}

	public List<IndexedEntry> toList() {
		return this.entrys.stream().collect(Collectors.toList());
	}
	
	public IndexedEntrys apply(LogPredicate entryFilter) {

		List<IndexedEntry> results = this.stream().filter(entryFilter).collect(Collectors.toList());
		if (!entryFilter.isCounting()) {
			return new IndexedEntrys(results);
		}
		return new IndexedEntrys(results);
	}
	
	public IndexedEntrys slice(int index, int count) {

		// Skips and limits by sorted position, not by index value; the ordered source keeps this
		// true for the parallel stream too.
		List<IndexedEntry> results = this.stream().skip(index).limit(count).collect(Collectors.toList());
		return new IndexedEntrys(results);
	}
	
	public IndexedEntrys append(IndexedEntrys appendEntrys) {
		
		// When both sets hold the same index, the builder keeps the one added first, so this set's
		// entry wins.
		ImmutableSortedSet.Builder<IndexedEntry> builder = ImmutableSortedSet.naturalOrder();
		builder.addAll(this.entrys);
		builder.addAll(appendEntrys.entrys);
		return new IndexedEntrys(builder.build());
	}
	
	public static void main(String[] args)
	{
		// Read and internalize args
		if (args.length < 1) {
			return;
		}

		// Read, refine, and save File
		String fileName  = args[0];
		try {
			List<String> lines = Files.asCharSource(new File(fileName), Charsets.UTF_8).readLines();
			IndexedEntrys indexedEntrys = new IndexedEntrys(lines);
			
			String fName = Files.getNameWithoutExtension(fileName);
			// Keeps the directory prefix: for logs/run.txt the output is logs/run.entrys.
			String path = fileName.substring(0, 
					fileName.lastIndexOf(new File(fileName).getName()));
			indexedEntrys.saveTo(path +  fName + ".entrys");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
