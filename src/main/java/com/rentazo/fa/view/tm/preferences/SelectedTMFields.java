package com.rentazo.fa.view.tm.preferences;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Represents a list of selected {@link TMField}.
 */
public class SelectedTMFields extends ForwardingList<TMField> {
    /** The list of selected tm fields. */
    private final List<TMField> delegate;

    /**
     * Creates a new list of selected tm fields.
     * @param selectedFields the selected fields
     */
    public SelectedTMFields(final List<TMField> selectedFields) {
        // An immutable snapshot: later changes to the caller's list are not seen, null elements
        // throw NullPointerException, and mutators throw UnsupportedOperationException.
        delegate = ImmutableList.copyOf(selectedFields);
    }

    @Override
    protected List<TMField> delegate() {
        return delegate;
    }

    /**
     * Keeps the selection order, one header per field. The result is also immutable.
     */
    public List<TMFieldHeader> toTMFieldHeader() {
        return delegate.stream()
                .map(TMFieldHeader::new)
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }
}
