/*
 * Parses each line of a file into a LevelOneFields. A time-stamp pattern ending at "receive:"
 * splits off the time, then each field-pattern match is split on ':' into a key and a value. The
 * constructor collects the results in line order and prints each one as it goes.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LevelOneParser {

	/**
	 * The greedy .* stretches the match to the last "receive:" on the line.
	 */
	final String timeRegex = LogPatterns.TIMESTAMP_REGEX + "(\\s.*receive:)";
	final Pattern timePattern = Pattern.compile(timeRegex);

	final String fieldsRegex = LogPatterns.LEVEL_ONE_FIELD;
	final Pattern fieldsPattern = Pattern.compile(fieldsRegex);

	final Splitter splitter = Splitter.on(':');
	
	final List<LevelOneFields> levelOneMessages;
	
	static class LevelOneField implements Iterable<String> {
		
		public final String key;
		public final String value;
		
		LevelOneField(String key, String value) {
			this.key = key;
			this.value = value;
		}
		@Override
		public Iterator<String> iterator() {
			return new Iterator<String>() {
				String next = key;
				@Override
				public String next() {
					// Note: method returns null after returning value;
					String ref = next;
					// Yields the key, then the value, then stops; LevelOneFields joins a field as
					// key=value through this order.
					if (ref == key) { // Use instance == operation, not string equality
						next = value;
					} else if (ref == value) {
						next = null;
					}
					return ref;
				}
				@Override
				public boolean hasNext() {
					return next != null;
				}
			};
		}
	}
	
	private LevelOneParser(List<String> lines) {
		System.out.println("timeRegex -- " + timeRegex);
		System.out.println("fieldsRegex -- " + fieldsRegex);
		ImmutableList.Builder<LevelOneFields> messageBuilder = ImmutableList.builder();
		for (String line : lines) {
			// First split out the time-stamp from the rest
			String timeStamp = "";
			// A line with no time match keeps an empty time stamp and is parsed whole.
			String fields = line;
			Matcher matcher = timePattern.matcher(line);
			if (matcher.find()) {
				int groupCount = matcher.groupCount();
				// With exactly two groups, the first is taken as the time stamp; otherwise the
				// whole match, including "receive:", is used.
				timeStamp = (groupCount == 2) ? matcher.group(1) : matcher.group();
				// The fields start after "receive:", so the time's colons join no field.
				fields = line.substring(matcher.end());
			}
			// Then break up the rest of the line
			LevelOneFields levelOneFields = parseLevelOneFields(timeStamp, fields);
			// Every line adds a message, even one where no field matched, which gives an empty
			// field list.
			messageBuilder.add(levelOneFields);
			System.out.println(" --> " + levelOneFields.toString());
		}
		this.levelOneMessages = messageBuilder.build();
	}
	
	private LevelOneFields parseLevelOneFields(String timeStamp, String line) {
		ImmutableList.Builder<LevelOneField> fieldBuilder= ImmutableList.builder();
		// Then break up the rest of the line
		Matcher matcher = fieldsPattern.matcher(line);
		while (matcher.find()) {
			String keyValue = matcher.group();
			List<String> keyValues = splitter.splitToList(keyValue);
			// A match with no colon, or with more than one such as a value holding a time, is
			// skipped without notice.
			if (keyValues.size() == 2) {
				String key = keyValues.get(0);
				String value = keyValues.get(1);
				fieldBuilder.add(new LevelOneField(key, value));
			}
		}
		return new LevelOneFields(timeStamp, fieldBuilder.build());
	}
	

	public static void main(String[] args) {
		// Read and internalize args
		if (args.length < 1) {
			return;
		}

		// Read and parse File
		String fileName  = args[0];
		try {
			List<String> lines = Files.asCharSource(new File(fileName), Charsets.UTF_8).readLines();
			LevelOneParser parser = new LevelOneParser(lines);
			System.out.println(parser);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
