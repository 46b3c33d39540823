/*
 * Turns one SuperData into debug text with one row per SuperField and exposes the record's single
 * order message. The rows are built once in the constructor, ordered by field id, and joined into
 * debugString. getText returns either that whole text or only the rows that match a filter.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.context.fields.SuperField;
import com.rentazo.fa.data.tm.debug.DebugDataProvider;
import com.rentazo.fa.view.tm.supervisor.SuperData;

import java.util.stream.Stream;

public class SuperDebugDataProvider implements DebugDataProvider {

	private final Iterable<OrderMessage> orderMessages;
	private final String debugString;
	private final Iterable<String> rows;

	public SuperDebugDataProvider(SuperData data){

        orderMessages = ImmutableList.of(data.getOrderMessage());
        ImmutableSortedMap.Builder<Integer, String> rowBuilder =
		        ImmutableSortedMap.naturalOrder();

		for (SuperField sf : SuperField.values()) {
			StringBuilder stringBuilder = new StringBuilder(sf.toString());
            // Each row is the field name followed by its value, left-padded with '_' to at least
            // 30 characters: "42" gets 28 underscores, and longer values are kept whole.
            stringBuilder.append(Strings.padStart(data.getColumnValue(sf).toString(), 30, '_'));
			String rowString = stringBuilder.toString();
			// Keyed by field id so the rows come out in id order; two fields sharing an id make
			// build() throw IllegalArgumentException.
			rowBuilder.put(sf.getId(), rowString);
		}
		rows = rowBuilder.build().values();

		StringBuilder debugBuilder = new StringBuilder();
		for (String row: rows) {
			debugBuilder.append(row);
			debugBuilder.append("\n");
		}
		debugString = debugBuilder.toString();
	}

	@Override public String getText(String filter) {
		if (filter == null || filter.isEmpty()) {
			return debugString;
		} else {
			// Both the filter and each row are lowercased, so matching ignores case; each matching
			// row ends with a newline, and no match gives an empty string.
			filter = filter.toLowerCase();
			StringBuilder builder = new StringBuilder();
			for (String row : rows) {
				if (row.toLowerCase().contains(filter)) {
					builder.append(row);
					builder.append("\n");
				}
			}
			return builder.toString();
		}
	}

	@Override public String toString() {
		return debugString;
	}

	@Override public String getFileName() {
		return "super_data.txt";

	}

    @Override
    public Stream<OrderMessage> getMessages(ProviderDomain domain) {
        // The domain is ignored; the stream always holds the single order message taken from the
        // SuperData.
        return Streams.stream(orderMessages);
    }
}
