package com.rentazo.fa.data.tm.debug.log;

import com.google.common.base.CharMatcher;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.tm.debug.FormattedFields;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Keeps log lines that carry a timestamp, a direction and a message id, and rewrites each message
 * body into level-two form through FormattedFields.
 */
public class InflateLogLevelOne 
{
	/**
	 * <pre>
	 * A Regex pattern marking the direction of the log-entries we are looking for:
	 * Here is an example of the one we are looking for:
	 * <code>03/15 11:59:52 sent: 9=263;35=EC ...</code>
	 * Entries are split at <code><b>sent:</b></code> or <code><b>receive:</b></code>
	 * </pre>
	 */
	final String splitRegex = "(receive:|sent:)";
	
	/** 
	 * Pattern to find the entire message: a timestamp, whitespace, the direction and the message id.
	 */
	final String findRegex = LogPatterns.TIMESTAMP_REGEX + "\\s(receive:|sent:)\\s*\\d+:";
	
	final Pattern findPattern = Pattern.compile(findRegex);

	/** 
	 * Pattern to split the message */
	final Pattern splitPattern = Pattern.compile(splitRegex);
	
	/** Splitter needed to push the LevelOne message through the {@link FormattedFields} formatter */
	final Splitter splitter = Splitter.on(splitPattern);

	final FluentIterable<String> levelTwoFields;
	
	Predicate<CharSequence> fp= Predicates.contains(findPattern);

	public InflateLogLevelOne(Iterable<String> lines)
	{
		System.out.println("Read: #LogLines --> " + Iterables.size(lines));
		// Trim invisible characters from each line and keep only non-empty message lines
		FluentIterable<String> levelOneLines = FluentIterable.from(lines)
			.transform((String line) -> CharMatcher.invisible().trimFrom(line))
			.filter((String line) -> !Strings.isNullOrEmpty(line))
			.filter(Predicates.contains(findPattern));
		
		// The transform is lazy: trimming, matching and formatting run again on every iteration.
		// saveTo iterates twice, and getLevelTwoFields once more.
		this.levelTwoFields = levelOneLines.transform((String s) -> 
		{
			Iterable<String> parts = splitter.split(s);
			// A line must split into exactly two parts. A second "sent:" or "receive:" inside the
			// body yields three parts, and the line is dropped.
			if (Iterables.size(parts) == 2) 
			{
				String sentOrReceive = (s.contains("receive:")) ? "receive:" : "sent:";
				String timeStamp = Iterables.get(parts, 0);  
				String levelOneValue = Iterables.get(parts, 1);
				String levelTwoValue = FormattedFields.fromLevelOne(levelOneValue).toString();
				// The splitter consumes the direction marker, so it is re-inserted between the
				// timestamp and the formatted body. A row of x's separates messages in the output.
				return new StringBuilder(timeStamp).append(sentOrReceive).append(levelTwoValue).toString()
						+ "\nxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx\n"; 
					
			}
			// An empty string marks a rejected line; the filter below removes it.
			return ""; // Filter these entries
		})
		.filter(Predicates.not((String s) -> Strings.isNullOrEmpty(s)));
	}
	
	/** Return the inflated (Level-2) fields */
	public List<String> getLevelTwoFields()
	{
		return this.levelTwoFields.toList();
		
	}

	/**
	 * Save the results to a file
	 */
	public void saveTo(String filename) throws IOException
	{
		Path newPath = Paths.get(filename);
		// Each element is written followed by the platform line separator, in UTF-8, creating or
		// truncating the file.
		Files.write(newPath, this.levelTwoFields);
		System.out.println("File: Level2 --> " + filename);
		System.out.println("Write: #Level2Messages --> " + Iterables.size(this.levelTwoFields));
	}

	public static void main(String[] args)
	{
		// Read and internalize args
		if (args.length < 1) {
			return;
		}

		// Read, refine, and save File
		long startTime = System.currentTimeMillis();
		String fileName  = args[0];
		Path path = Paths.get(fileName);
		try {
			List<String> lines = Files.readAllLines(path);
			InflateLogLevelOne inflate = new InflateLogLevelOne(lines);
			
			String fName = com.google.common.io.Files.getNameWithoutExtension(fileName);
			// Same derivation as elsewhere: "logs/app.log" becomes "logs/app.inflated".
			String newPath = fileName.substring(0, 
					fileName.length() - path.getFileName().toString().length());
			inflate.saveTo(newPath +  fName + ".inflated");
		} catch (IOException ee) {
			ee.printStackTrace();
		}
		
		System.out.println("Total Time: " + (System.currentTimeMillis() - startTime) + " milliseconds.");
	}

}
