package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.common.TextFieldDocumentListener;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * This is a {@code List<>Model} used for storing and sharing {@link TMFieldItem}. It's a complicated model.
 * <p>
 * The model is composed of two collections of {@link TMFieldItem}; {@link #allFields} which represents all {@link TMFieldItem} that
 * can ever be {@link #selectItems(List) selected} and most important, {@link #insertedFields}, {@link TMFieldItem} that are selected
 * and may be shared between several {@code JList} / Model pairs. Take note that the {@code JList} / Model
 * pair does not necessarily represent the current contents of {@link #insertedFields}, as filtering
 * and sorting is applied to produce the visible items.
 */
public class TMFieldsListModel implements ListModel<TMFieldItem>, TextFieldDocumentListener.TextFieldChangedListener {

    /**
     * All {@link TMFieldItem}s that can be made visible through this model.
     */
    private final List<TMFieldItem> allFields; // alpha order

    /**
     * This is the list of {@link TMFieldItem} that actually represents the current header fields or current {@link RollupField}s.
     */
    private final List<TMFieldItem> insertedFields; // user defined order

    /**
     * This {@link Predicate} is defined at creation time and is specific to the {@code ModelType}.
     */
    private final Predicate<TMFieldItem> isVisiblePredicate;
    /**
     * This {@link Comparator} is defined at creation time and is specific to the {@code ModelType}.
     */
    private final Comparator<TMFieldItem> itemComparator;
    /**
     * The only type of {@link ListDataEvent} we support will {@link ListDataEvent#CONTENTS_CHANGED}, we'll blast the event to every {@link ListDataListener} when an update occurs.
     */
    private final Set<ListDataListener> listeners = Sets.newHashSet();
    /**
     * When we update the filter string, we'll place the filter here and prompt a {@link ListDataEvent#CONTENTS_CHANGED} event.
     */
    private Predicate<TMFieldItem> filterPredicate = x -> true;
    /**
     * Supports filtering based on non-string criteria... like {@link TMFieldType}
     */
    private Predicate<TMFieldItem> displayPredicate = x -> true;

    /**
     * This List represents the contents of any {@code JList} that is sharing this model.
     */
    private List<TMFieldItem> visibleFields = ImmutableList.of();


    /**
     * Creates a {@code TMFieldModel} based on all Unselected and Selected {@link TMFieldItem}s
     *
     * @param allFields              {@link TMFieldItem} that can ever be available for selection
     * @param selectedFields         {@link TMFieldItem} that are currently selected
     * @param additionalFilters      a list of supplemental {@link Predicate}s that will filter the visible items in any {@code JList} sharing this model
     * @param listComparisonFunction an enum that controls the modelItemComparator & isVisiblePredicate
     */
    private TMFieldsListModel(Collection<TMFieldItem> allFields, Collection<TMFieldItem> selectedFields
            , Collection<Predicate<TMFieldItem>> additionalFilters
            , TMFieldsListModel.ItemVisibility listComparisonFunction) {
        this.allFields = allFields.stream().sorted(TMFieldItem.DISPLAY_NAME_COMPARATOR).collect(Collectors.toList());
        this.insertedFields = Lists.newArrayList(selectedFields);

        switch (listComparisonFunction) {
            case INSERTED:
                // In INSERTED mode, only items in insertedFields are shown, in their
                // insertedFields order. Items are still drawn from allFields, so an inserted item
                // missing from allFields is never visible.
                isVisiblePredicate = ImmutableList.<Predicate<TMFieldItem>>builder().add(new IsVisiblePredicate()).addAll(additionalFilters)
                        .build().stream().reduce(Predicate::and).orElse(x -> true);
                itemComparator = new RankComparator();
                break;
            case AVAILABLE:
            default:
                // In AVAILABLE mode, every item in allFields that passes the filters is shown,
                // whether inserted or not, in display-name order.
                isVisiblePredicate = additionalFilters.stream().reduce(Predicate::and).orElse(x -> true);
                itemComparator = TMFieldItem.DISPLAY_NAME_COMPARATOR;
                break;
        }
        // visibleFields starts empty, so it must be computed here for getSize to be right before
        // any change is made.
        updateVisibleFields(); // set visible items and force it to initialize
    }

    public static TMFieldsListModel createHeaderModel(Collection<TMFieldHeader> availableFields
            , Collection<TMFieldHeader> selectedFieldHeaders, TMFieldsListModel.ItemVisibility listComparisonFunction) {
        return new TMFieldsListModel(availableFields.stream()
                .map(TMFieldItem::new)
                .collect(Collectors.toList())
                , selectedFieldHeaders.stream()
                .map(TMFieldItem::new)
                .collect(Collectors.toList())
                , ImmutableList.of(TMFieldItem.IS_VISIBLE_TO_USER)
                , listComparisonFunction);
    }

    public static TMFieldsListModel createRollupModel(Collection<TMField> availableFields
            , Collection<RollupField> selectedRollupFields, TMFieldsListModel.ItemVisibility listComparisonFunction) {
        return new TMFieldsListModel(availableFields.stream()
                .map(TMFieldItem::new)
                .collect(Collectors.toList())
                , selectedRollupFields.stream()
                .map(ROLLUP_TO_ITEM)
                .collect(Collectors.toList())
                , ImmutableList.of(TMFieldItem.IS_VISIBLE_TO_USER, TMFieldItem.IS_RANGE)
                , listComparisonFunction);
    }

    private static final Function<RollupField, TMFieldItem> ROLLUP_TO_ITEM = r -> new TMFieldItem(r.getField(), r.getInterval());

    /**
     * The only type of event we support is a CONTENTS_CHANGED
     *
     * @return the size of any List that is sharing this model
     */
    @Override
    public int getSize() {
        return visibleFields.size();
    }

    /**
     * @param index the rank of a {@link TMFieldItem} in the internal list
     * @return the current {@link TMFieldItem} in the internal attribute {@link #visibleFields}
     */
    @Override
    public TMFieldItem getElementAt(int index) {
        return visibleFields.get(index);
    }

    /**
     * Any {@code JList} or other GUI element sharing this model can respond to content changed events.
     *
     * @param l any {@link ListDataListener}
     */
    @Override
    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    /**
     * Allow any {@link ListDataListener}s to be untracked.
     *
     * @param l any {@link ListDataListener}
     */
    @Override
    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    /**
     * Get all {@link TMFieldItem}s that are currently visible through this model
     *
     * @return {@link #visibleFields}
     */
    public Iterable<TMFieldItem> getVisibleItems() {
        return visibleFields;
    }

    /**
     * Get a copy of all {@link TMFieldItem}s in {@link #insertedFields}
     *
     * @return {@link #insertedFields}
     */
    public Iterable<TMFieldItem> getInsertedFieldItems() {
        // The set copy drops duplicates and keeps first-seen order, so callers cannot modify
        // insertedFields through it.
        return ImmutableSet.copyOf(insertedFields);
    }

    /**
     * Remove {@code insertedItems} from the inserted item list
     *
     * @param insertedItems {@code TMFieldItem}s to stop sharing with GUI elements
     */
    public void unselectItems(List<TMFieldItem> insertedItems) {
        insertedFields.removeAll(insertedItems);
        fireContentsChanged();
    }

    /**
     * Add selectedItems to the inserted fields and update
     *
     * @param selectedItems {@code TMFieldItem}s to share with the {@code JList}s
     */
    public void selectItems(List<TMFieldItem> selectedItems) {
        insertedFields.addAll(selectedItems);
        fireContentsChanged();
    }

    /**
     * This method is used to allow the user to insert an item into the list or move it within the right list.
     *
     * @param index        the target drop location, may need adjusting
     * @param selectedItem to share with the {@code JList}s
     */
    public void insertItem(int index, TMFieldItem selectedItem) {
        // The drop index is clamped to 0..size, where size means "append at the end"; out-of-range
        // drops land at the nearest end instead of throwing.
        if (index > insertedFields.size()) {      // clamp the drop location to the list bounds
            index = insertedFields.size();
        } else if (index < 0) {
            index = 0;
        }
        int oldIndex = insertedFields.indexOf(selectedItem);
        // Dropping an item on its own position changes nothing, so no event is fired.
        if (oldIndex == index) {
            return;
        }
        // The item is added before its old copy is removed, so for a moved item the list briefly
        // holds it twice. For example, moving C in [A,B,C] to 0 gives [C,A,B,C], and then the old
        // copy is removed.
        insertedFields.add(index, selectedItem);
        if (oldIndex > -1) {
            // An insert in front of the old position shifts the old copy down by one: in the
            // example above oldIndex 2 becomes 3, which leaves [C,A,B]. When moving down, the
            // index is taken before removal, so moving A in [A,B,C] to 2 gives [B,A,C].
            if (index < oldIndex) {
                oldIndex++;
            }
            insertedFields.remove(oldIndex); // index changes if insertion is before old index
        }
        fireContentsChanged();
    }

    /**
     * @param unselectedItem to remove from the insertedFields list
     */
    public void removeItem(TMFieldItem unselectedItem) {
        // Only the first occurrence is removed, and an event is fired only if something was
        // removed.
        boolean removed = insertedFields.remove(unselectedItem);
        if (removed) {
            fireContentsChanged();
        }
    }

    /**
     * Removes the item from both the available and the inserted fields and updates the UI elements
     *
     * @param deletedItem to remove from the allFields and insertedFields lists
     */
    public void deleteItem(TMFieldItem deletedItem) {
        allFields.remove(deletedItem);
        insertedFields.remove(deletedItem);
        fireContentsChanged();
    }

    public void addItem(TMFieldItem addItem) {
        // The item is appended without re-sorting allFields; the visible order still comes from
        // itemComparator.
        allFields.add(addItem);
        fireContentsChanged();
    }

    /**
     * This method is used to modify the order of the rows in the inserted field list, moving each hilited item one row up.
     *
     * @param hilitedItems to demote
     * @return the new indices of the hilited items in the inserted field list
     */
    public List<Integer> demoteItems(List<TMFieldItem> hilitedItems) {
        // Moves are applied to a copy and written back in one step, so listeners get a single
        // CONTENTS_CHANGED after all moves.
        List<TMFieldItem> selectedFieldsCopy = Lists.newArrayList(insertedFields);
        FluentIterable<TMFieldItem> hilitedFields = FluentIterable.from(hilitedItems);
        // Items are moved in the order given, so that order matters. With [A,B,C] and hilited B
        // then C, the result is [B,C,A]. With C then B, it is [A,B,C] again.
        for (TMFieldItem hilitedField : hilitedFields) {
            int rank = selectedFieldsCopy.indexOf(hilitedField);
            // Items already on the top row (0) or not inserted (-1) are skipped.
            if (rank <= 0) {
                continue;
            }
            selectedFieldsCopy.remove(rank);
            selectedFieldsCopy.add(rank - 1, hilitedField);
        }
        insertedFields.clear();
        insertedFields.addAll(selectedFieldsCopy);
        fireContentsChanged();

        return getUpdatedHilitedIndices(hilitedFields);
    }

    /**
     * This method is used to modify the order of the rows in the inserted field list, moving each hilited item one row down.
     *
     * @param hilightedItems to promote
     * @return the new indices of the hilited items in the inserted field list
     */
    public List<Integer> promoteItems(List<TMFieldItem> hilightedItems) {
        List<TMFieldItem> selectedFieldsCopy = Lists.newArrayList(insertedFields);
        // Walking the hilited items from last to first moves the lower ones first, so an ordered
        // block of adjacent items shifts down together without swapping among themselves.
        for (int index = hilightedItems.size() - 1; index >= 0; index--) {
            TMFieldItem hilitedField = hilightedItems.get(index);
            int rank = selectedFieldsCopy.indexOf(hilitedField);
            // An item on the last row stays where it is.
            if (rank >= 0 && rank < selectedFieldsCopy.size() - 1) {
                selectedFieldsCopy.remove(rank);
                selectedFieldsCopy.add(rank + 1, hilitedField);
            }
        }
        insertedFields.clear();
        insertedFields.addAll(selectedFieldsCopy);
        fireContentsChanged();

        return getUpdatedHilitedIndices(hilightedItems);
    }

    /**
     * @param fieldItems to be queried
     * @return the rank or index of {@code fieldItems} in {@link #insertedFields}
     */
    public List<Integer> getItemIndices(List<TMFieldItem> fieldItems) {
        ImmutableList.Builder<Integer> builder = ImmutableList.builder();
        for (TMFieldItem fieldItem : fieldItems) {
            int index = insertedFields.indexOf(fieldItem);
            // Items that are not inserted are skipped, so the result can be shorter than
            // fieldItems.
            if (index > -1) {
                builder.add(index);
            }
        }
        return builder.build();
    }

    /**
     * Called when the filter text changes
     *
     * @param text Filter text that should be applied to the allFields {@link #allFields} list
     */
    @Override
    public void updateText(String text) {
        // Null, empty and whitespace-only text all clear the text filter.
        String filterText = Strings.nullToEmpty(text).trim();
        if (filterText.isEmpty()) {
            filterPredicate = (x -> true);
        } else {
            filterPredicate = new TextFilterPredicate(filterText);
        }
        fireContentsChanged();
    }

    /**
     * Removes the current display filter
     */
    public void clearDisplayFilter() {
        displayPredicate = (x -> true);
        fireContentsChanged();
    }

    /**
     * Sets the display filter applied to the visible items
     */
    public void setDisplayFilter(Predicate<TMFieldItem> filter) {
        displayPredicate = filter;
        fireContentsChanged();
    }

    /**
     * @param hilitedFields Any {@link Iterable} of hilited {@link TMFieldItem}
     * @return the indices of the {@code hilitedFields} found in {@link #insertedFields}
     */
    private List<Integer> getUpdatedHilitedIndices(Iterable<TMFieldItem> hilitedFields) {
        // An empty input returns at once without scanning insertedFields.
        if (Iterables.isEmpty(hilitedFields)) {
            return ImmutableList.of();
        }
        ImmutableList.Builder<Integer> builder = ImmutableList.builder();
        for (TMFieldItem fid : hilitedFields) {
            int index = insertedFields.indexOf(fid);
            if (index >= 0) {
                builder.add(index);
            }
        }
        return builder.build();
    }

    /**
     * Recomputes {@link #visibleFields} from {@link #allFields} using the current predicates and comparator.
     */
    private void updateVisibleFields() {
        visibleFields = allFields.stream()
                .filter(isVisiblePredicate)
                .filter(filterPredicate)
                .filter(displayPredicate)
                .sorted(itemComparator)
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    private void fireContentsChanged() {
        // The visible list is recomputed even with no listeners, so getSize and getVisibleItems
        // stay current.
        updateVisibleFields();
        if (listeners.isEmpty()) {
            return;
        }

        // visibleFields is always a subset of allFields, so 0..allFields.size() covers every row a
        // sharing list can show.
        ListDataEvent listDataEvent = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, allFields.size());
        for (ListDataListener listener : listeners) {
            listener.contentsChanged(listDataEvent);
        }

    }

    /**
     * This item {@code Predicate} will filter out all fieldItems that have not been inserted into the sharing list.
     */
    private class IsVisiblePredicate implements Predicate<TMFieldItem> {
        @Override
        public boolean test(TMFieldItem input) {
            return insertedFields.contains(input);
        }
    }

    /**
     * A {@code Predicate} matching items whose name contains the filter text, ignoring case.
     */
    static class TextFilterPredicate implements Predicate<TMFieldItem> {
        final String textFilter;

        TextFilterPredicate(String textFilter) {
            // Both the filter text and the item name are lower-cased, so matching ignores case.
            this.textFilter = textFilter.toLowerCase();
        }

        @Override
        public boolean test(final TMFieldItem fieldId) {
            return fieldId.getName().toLowerCase().contains(textFilter);
        }
    }

    public boolean isFieldItemInserted(TMFieldItem rowItem) {
        return insertedFields.contains(rowItem);
    }

    public List<TMField> clearFieldType(TMFieldType fieldType) {
        InvokeSwing.checkAccessThread();
        // Matches are collected before anything is removed, so neither list is modified while it
        // is being streamed.
        List<TMFieldItem> oldAllFields = allFields.stream().filter(fi -> fieldType.test(fi.getFid())).collect(Collectors.toList());
        List<TMFieldItem> oldInsertedFields = insertedFields.stream().filter(fi -> fieldType.test(fi.getFid())).collect(Collectors.toList());
        allFields.removeAll(oldAllFields);
        insertedFields.removeAll(oldInsertedFields);

        fireContentsChanged();

        // Only the fids of removed inserted items are returned; items removed only from allFields
        // are not reported.
        return oldInsertedFields.stream().map(fi -> fi.getFid())
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    public void addFieldItems(List<TMFieldItem> addFieldItems) {
        allFields.addAll(addFieldItems);
        // allFields is re-sorted here so it keeps display-name order after the bulk add.
        allFields.sort(TMFieldItem.DISPLAY_NAME_COMPARATOR);
        fireContentsChanged();
    }

    public void insertFieldItems(List<TMFieldItem> insertFieldItems) {
        insertedFields.addAll(insertFieldItems);
        // Sorting by display name replaces the user-defined order of insertedFields with
        // alphabetical order.
        insertedFields.sort(TMFieldItem.DISPLAY_NAME_COMPARATOR);
        fireContentsChanged();
    }

    /**
     * A comparator ordering items by their position in {@link #insertedFields}
     */
    private class RankComparator implements Comparator<TMFieldItem> {

        /**
         *
         * @param o1 some {@code TMFieldItem}
         * @param o2 some other {@code TMFieldItem}
         * @return ordering based on the order of the source {@link #insertedFields}
         */
        @Override
        public int compare(TMFieldItem o1, TMFieldItem o2) {
            // An item absent from insertedFields ranks -1 and sorts first. In INSERTED mode,
            // IsVisiblePredicate filters those out before sorting.
            int o1rank = insertedFields.indexOf(o1);
            int o2rank = insertedFields.indexOf(o2);

            return Integer.compare(o1rank, o2rank);
        }
    }

    enum ItemVisibility {
        AVAILABLE, INSERTED
    }
}
