/*
 * Turns order fields into an immutable list of one-line texts, each holding a guessed field name,
 * the display value with line breaks stripped and, for OEFields with data, a byte dump.
 * fromOrderMessage and sortedOEFields both put a field-count pseudo field and the message type
 * ahead of the remaining fields sorted by ID. fromLevelOne builds the same layout from a
 * pipe-separated list of id:value pairs. Reads are forwarded to the copied delegate, and toString
 * joins the lines with newlines.
 */
package com.rentazo.fa.data.tm.debug;

import com.google.common.base.CharMatcher;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldNumFields;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.util.Debug;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * OEFields formatted as one text line per field.
 */
public class FormattedFields extends ForwardingList<String> {

	static final String FIELD_ID_STRING = "field id :";
	static final String DATA_STRING = "data : ";
	static final String TAB_STRING = "\t";
	static final CharMatcher NEW_LINE_MATCHER = CharMatcher.anyOf(OrderMessageDebugDataProvider.NEW_LINE);
	static final Splitter PIPE_SPLIT = Splitter.on('|');
	static final Splitter COLON_SPLIT = Splitter.on(':');
	static final Joiner LINE_JOIN = Joiner.on('\n');

	private final List<String> delegate;

	/**
	 * A null display string becomes empty instead of failing; the byte dump is added only for
	 * non-empty data, so a field without data ends with the tab after its value.
	 */
	static final Function<OEField, String> OEFIELD_FORMAT =
			f -> {
				final StringBuilder builder = new StringBuilder();
				builder.append(FIELD_ID_STRING).append(OEField.guessFieldName(f.getID())).append(TAB_STRING);
				builder.append(DATA_STRING).append(NEW_LINE_MATCHER.removeFrom(Strings.nullToEmpty(f.getDisplayString())))
						.append(TAB_STRING);
				final byte[] data = f.getData();
				if (data != null && data.length > 0) {
					String bytes = Debug.calcByteString(data, 0, data.length, 32);
					bytes = NEW_LINE_MATCHER.removeFrom(bytes);
					builder.append(bytes);
				}
				return builder.toString();
			};


	/**
	 * private to force use of factory methods
	 * @param fields to preserve order and pass to super class
	 */
	private FormattedFields(final Iterable<String> fields) {
		// Copying into an ImmutableList keeps the input order and makes the forwarded list
		// unmodifiable, so mutating calls throw UnsupportedOperationException.
		this.delegate = ImmutableList.copyOf(fields);
	}

	@Override
	protected List<String> delegate() {
		return this.delegate;
	}


	public static FormattedFields fromOrderMessage(final OrderMessage orderMessage) {
		List<OEField> fields = Lists.newArrayList(orderMessage.getAllFields());
		// Counted before the two pseudo fields are inserted; the count field carries this number
		// plus one.
		int numFields = fields.size();

		// sort by ID so we have predictable order
		fields = fields.stream()
				.sorted((left, right) -> Integer.compare(left.getID(), right.getID()))
				.collect(Collectors.toList());

		// Inserting at 0 and 1 after the sort keeps the count field and message type first
		// whatever their IDs are.
		fields.add(0, new OEFieldNumFields(numFields + 1));
		fields.add(1, orderMessage.getType());

		return fields.stream()
						.map(OEFIELD_FORMAT)
						.collect(Collectors.collectingAndThen(Collectors.toList(), FormattedFields::new));
	}

	/**
	 * Guarantees stream is sorted by id, with psuedo fields first.
	 * @param orderMessage - order to get fields from
	 * @return - stream of sorted fields with psuedo fields first.
	 */
	public static Stream<OEField> sortedOEFields(final OrderMessage orderMessage) {
		final int numFields = orderMessage.size();
		final OEField numFieldsField = new OEFieldNumFields(numFields + 1);
		final OEField typeField = orderMessage.getType();
		// The comparator tests identity against the two pseudo field instances, so they stay first
		// even if a real field shares an ID; every other pair compares by ID.
		return Streams.concat(Stream.of(numFieldsField, typeField), orderMessage.stream()).sorted((left, right) -> {
			if (left == numFieldsField) {
				return -1;
			} else if (right == numFieldsField) {
				return 1;
			}
			if (left == typeField) {
				return -1;
			} else if (right == typeField) {
				return 1;
			}
			return Integer.compare(left.getID(), right.getID());
		});
	}

	/**
	 * Yields the same line format as fromOrderMessage lazily, with the count taken from size()
	 * rather than from getAllFields().
	 */
	public static Stream<String> formattedFields(final OrderMessage orderMessage) {
		return sortedOEFields(orderMessage).map(OEFIELD_FORMAT);
	}


	/**
	 * Example: "10:A|5:x|3:y" parses to (10,A), (5,x), (3,y); (10,A) is taken as the message type,
	 * the rest sort to (3,y), (5,x), and a count pair (1,"3") goes first.
	 */
	public static FormattedFields fromLevelOne(final String input) {
		final FluentIterable<String> sourceFi = FluentIterable.from(PIPE_SPLIT.split(input));

		final List<KeyValue> fields =
				sourceFi.transform(s -> {
					final Iterable<String> tokens = COLON_SPLIT.split(s);
					// Segments that do not split into exactly two colon parts, or whose first part
					// is not an integer, map to null and are filtered out; the value part is not
					// trimmed.
					if (Iterables.size(tokens) != 2) {
						return null;
					}

					Integer fieldId = null;
					try {
						 fieldId = Integer.valueOf(Iterables.get(tokens, 0));
					} catch (NumberFormatException nfe) {
						return null;
					}
					if (fieldId == null) {
						return null;
					}

					return new KeyValue(fieldId, Iterables.get(tokens, 1));
				})
				.filter(Predicates.notNull())
				.toList();


		List<KeyValue> fieldsCopy = Lists.newArrayList(fields);
		final int numFields = fieldsCopy.size();

		// Throws IndexOutOfBoundsException when no segment parsed, as for an empty input string.
		final KeyValue msgType = fieldsCopy.remove(0);

		fieldsCopy = fieldsCopy.stream()
				.sorted((left, right) -> Integer.compare(left.id, right.id))
				.collect(Collectors.toList());


		// The count uses ID 1 and includes the message-type pair, unlike the plus-one count of the
		// OEField path.
		fieldsCopy.add(0, new KeyValue(1, String.valueOf(numFields)));
		fieldsCopy.add(1, msgType);

		return fieldsCopy.stream()
						.map(k -> {
							final String fieldName = OEField.guessFieldName(k.id);
							final StringBuilder builder = new StringBuilder();
							builder.append(FIELD_ID_STRING).append(fieldName).append(TAB_STRING);
							builder.append(DATA_STRING).append(NEW_LINE_MATCHER.removeFrom(k.value)).append(TAB_STRING);

							return builder.toString();
						})
						.collect(Collectors.collectingAndThen(Collectors.toList(), FormattedFields::new));
	}



	/**
	 * One parsed id/value pair; id orders the lines and value is printed after newline removal.
	 */
	static class KeyValue {
		final int id;
		final String value;
		private KeyValue(final int id, final String value) {
			this.id = id;
			this.value = value;
		}
	}



	@Override
	public String toString() {
		// Lines are joined without a trailing newline.
		return LINE_JOIN.join(this.delegate);
	}

}
