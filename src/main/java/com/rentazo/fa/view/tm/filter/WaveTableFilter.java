package com.rentazo.fa.view.tm.filter;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;
import com.rentazo.fa.view.tm.plugin.wave.WaveComposite;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Accepts a row when any of its components carries a tag 543 value collected from the given wave
 * composites.
 */
public class WaveTableFilter extends TableFilter {

	final Set<String> waveIDs;

	public WaveTableFilter(final List<WaveComposite> waveComposites) {
		final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
		// Duplicate tag 543 values collapse in the set. Messages without the tag add nothing.
		for (WaveComposite waveComposite : waveComposites) {
			final Set<OrderMessage> messages = waveComposite.getMessages();
			for (OrderMessage message : messages) {
				final String waveId = message.getString(543);
				if (waveId != null) {
					builder.add(waveId);
				}
			}
		}
		// If no message carried the tag, the set is empty, isEmpty is true, and apply rejects
		// every row.
		waveIDs = builder.build();
	}

	/**
	 * 
	 * @param treeTableRow
	 *            all of the order messages in the row are tested to see a) if they have a waveId and b) if thay are any of
	 *            the waveIDs specified in the constructor
	 */
	@Override
	public boolean apply(final TreeTableRow treeTableRow) {
		// Components without tag 543 are skipped. One component in the set is enough to accept the
		// row.
		return treeTableRow.getRowComposite().stream().map(c -> c.getString(543))
				.filter(Objects::nonNull).anyMatch(id -> waveIDs.contains(id));
	}
	
	@Override
	public FilterDomain getFilterDomain() {
		return FilterDomain.WAVE;
	}
	
	@Override
	public boolean isEmpty() {
		return waveIDs.isEmpty();
	}
	
	@Override
	public String toDebugString() {
		return MoreObjects.toStringHelper(this.getClass())
	         .add("filterDomain", getFilterDomain())
	         .add("waveIDs", Joiner.on(',').join(waveIDs))
	         .toString();
	}
}
