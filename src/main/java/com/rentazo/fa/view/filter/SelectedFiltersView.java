/*
 * Shows an editable list of selected filter names with a spinner for how many must match, and
 * turns the list back into a FilterList. The constructor runs addComponents, which builds the
 * spinner, the drag-and-drop list filled from currentSelectedFilters, and a FilterListSelector; in
 * reverse-filter mode the spinner row is left out. The view listens to the list model, so each
 * list change refreshes the count label and resets the spinner's value and maximum.
 * getSelectedFilters resolves names against the master user's filter list and keeps a saved list
 * name only when the contents match.
 */
package com.rentazo.fa.view.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NSearchableList;
import com.rentazo.fa.view.NSpinner;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used by the FilterListSelectionView to allow a user to select filters.
 * It works in conjunction with the FLSV, which is notified of filter list changes made here.
 *
 * @see com.rentazo.fa.view.filter.FilterListSelectionView
 */
public class SelectedFiltersView extends JComponent implements ListDataListener {
    private static Logger logger = LoggerFactory.getLogger(SelectedFiltersView.class);

    /**
     * Static so the three prompt strings can be read once when the class loads.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String NUMBER_OF_FILTERS_PROMPT = theStringBundle.getString("SFV_NumOfFilters_Prompt");
    protected static final String OF_STRING = theStringBundle.getString("SFV_Of_String");
    protected static final String FILTERS_STRING = theStringBundle.getString("SFV_Filters_String");

    /**
     * Only the source for filling the list, and may be null, leaving the list empty; list edits do
     * not update it, and getSelectedFilters rebuilds from the list instead.
     */
    protected FilterList currentSelectedFilters;

    protected NSpinner numberSpinner;
    protected JLabel numberFiltersLabel;
    protected SelectedStringsDNDList selectedList;
    protected FilterListSelector filterListSelector;
    protected FilterListSelectionView filterListSelectionView;

    /**
     * Derived once at class load from the default font at scaled size 11 and shared by every
     * instance.
     */
    protected static Font viewFont = FontList.getDefaultFont().deriveFont(ScaleUtil.deriveSizeFloat(11));

    /**
     * Constructor.
     *
     * @param filterListSelectionView specifies the view that this SelectedFiltersView works in conjunction with.
     * @param currentSelectedFilters If non-null then specifies the currently selected filters in the FLSV.
     * @param minNumFilters specifies the minimum number of filters that must match.
     * @param reverseFilter indicates this is a reverse filter; the number of filters panel is then not shown
     */
    public SelectedFiltersView(FilterListSelectionView filterListSelectionView, FilterList currentSelectedFilters, int minNumFilters,
            boolean reverseFilter) {
        this.filterListSelectionView = filterListSelectionView;
        this.currentSelectedFilters = currentSelectedFilters;
        addComponents(minNumFilters, reverseFilter);
    }

    public void dispose() {
        if (filterListSelector != null) {
            filterListSelector.dispose();
        }
    }

    protected void addComponents(int minNumFilters, boolean reverseFilter) {
        JLabel numberLabel1 = new JLabel(NUMBER_OF_FILTERS_PROMPT);
        numberFiltersLabel = new JLabel();

        // Minimum is 1 when a positive count is requested, else 0: minNumFilters 2 gives range 1
        // upward, 0 gives range 0 upward.
        int min = 0;
        if (minNumFilters > 0) {
            min = 1;
        }
        numberSpinner = new NSpinner(new SpinnerNumberModel(minNumFilters, min, Integer.MAX_VALUE, 1));
        NSwingUtils.setSpinnerEditorColumns(numberSpinner, 3);

        selectedList = new SelectedStringsDNDList(false, filterListSelectionView);
        // Attached after numberFiltersLabel and numberSpinner exist, since contentsChanged updates
        // both.
        selectedList.getModel().addListDataListener(this);
        fillSelectedList();
        NSearchableList searchableList = new NSearchableList(selectedList, null, BorderLayout.SOUTH);

        // Sets the label and spinner once with the requested minimum, after the list has been
        // filled.
        updateNumFiltersPrompt(minNumFilters);
        String filterListName = null;
        if (currentSelectedFilters != null) {
            filterListName = currentSelectedFilters.getName();
        }
        // The selector starts on the given list's name, or null when no list was given.
        filterListSelector = new FilterListSelector(this, filterListName);

        CellConstraints cell = new CellConstraints();

        JPanel numberOfFiltersPanel = null;

        // In reverse-filter mode the spinner is still built but not shown, so
        // getMinNumFiltersToMatch keeps working.
        if (!reverseFilter) {
            numberOfFiltersPanel = new JPanel(new FormLayout("default, 3px, default, 3px, default", "default, 5px"));
            numberOfFiltersPanel.add(numberLabel1, cell.xy(1, 1));
            numberOfFiltersPanel.add(numberSpinner, cell.xy(3, 1));
            numberOfFiltersPanel.add(numberFiltersLabel, cell.xy(5, 1));
            View.changeFontStatic(numberOfFiltersPanel, viewFont);
        }

        View.changeFontStatic(filterListSelector, viewFont);

        // Three rows: the optional count row, the growing searchable list, then the selector.
        JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "default, fill:default:grow, default"));
        if (numberOfFiltersPanel != null) {
            mainPanel.add(numberOfFiltersPanel, cell.xy(1, 1));
        }
        mainPanel.add(searchableList, cell.xy(1, 2));
        mainPanel.add(filterListSelector, cell.xy(1, 3));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
    }

    public void setCurrentFilters(FilterList currentFilters) {
        currentSelectedFilters = currentFilters;
        fillSelectedList();

        // The list is refilled first; the spinner changes only for a positive stored minimum, so 0
        // keeps its current value. currentFilters must not be null.
        int numFilters = currentFilters.getMinNumberFilters();
        if (numFilters > 0) {
            logger.debug("Setting value to " + numFilters);
            numberSpinner.setValue(numFilters);
        }
    }

    protected void fillSelectedList() {
        // Cleared first so refilling never appends to old names.
        selectedList.clear();
        if (currentSelectedFilters != null) {
            String[] filterNames = currentSelectedFilters.getFilterNames();
            addValues(filterNames);
        }
    }

    public void addValues(Object newElements[]) {
        // Each value is added by its toString, in array order.
        for (Object value : newElements) {
            selectedList.addElement(value.toString());
        }
    }

    public void removeSelectedValues() {
        selectedList.removeSelectedValues();
    }

    public void removeAllValues() {
        selectedList.removeAllValues();
    }

    public void clear() {
        selectedList.clear();
    }

    public int elementCount() {
        return selectedList.elementCount();
    }

    public FilterList getSelectedFilters() {
        FilterList returnFilterList;

        Object[] filterNames = selectedList.getAllValues();
        // Builds a new list from the names shown, then sets its minimum from the spinner.
        returnFilterList = findFilters(filterNames);

        String filterListName = filterListSelector.getGroupName();
        returnFilterList.setMinNumberFilters(getMinNumFiltersToMatch());
        // With a group name, the saved list of that name in settings collection 5 is fetched, and
        // the new list takes the name only if equals reports them equal; otherwise no name is set.
        if (filterListName != null && filterListName.length() > 0) {
            DataSource userData = UserData.getMasterUser();
            SettingsCollection settingsCollection = userData.getSettingsCollection(5);
            FilterList filterList = (FilterList) settingsCollection.get(filterListName);
            if (returnFilterList.equals(filterList)) {
                returnFilterList.setName(filterListName);
            }
        }

        return returnFilterList;
    }

    protected FilterList findFilters(Object filterNames[]) {
        // Names with no matching filter in the master user's "FilterList" subscriber are skipped,
        // so the result can hold fewer filters than names given. Each name must be a String
        // because of the cast.
        FilterList returnList = new FilterList();
        returnList.setUserData(UserData.getMasterUser());
        for (int i = 0; i < filterNames.length; i++) {
            String filterName = (String) filterNames[i];
            FilterList filterList = (FilterList) UserData.getMasterUser().getSubscriber("FilterList");
            Filter filter = filterList.getFilter(filterName);
            if (filter != null) {
                returnList.addFilter(filter);
            }
        }

        return returnList;
    }

    public int getMinNumFiltersToMatch() {
        // Read through Number so any numeric model value converts to an int.
        return ((Number) numberSpinner.getValue()).intValue();
    }

    protected void updateNumFiltersPrompt() {
        // Passes the current count as the spinner value, so after adding a third name the spinner
        // shows 3 and its maximum becomes 3.
        int numFilters = selectedList.elementCount();
        updateNumFiltersPrompt(numFilters);
    }

    protected void updateNumFiltersPrompt(int minNumFilters) {
        int numFilters = selectedList.elementCount();
        // Label text is OF_STRING + count + FILTERS_STRING; the spinner value is set before its
        // maximum is moved to the count.
        String prompt = OF_STRING + numFilters + FILTERS_STRING;
        numberFiltersLabel.setText(prompt);
        numberSpinner.setValue(minNumFilters);
        ((SpinnerNumberModel) numberSpinner.getModel()).setMaximum(numFilters);
    }

    @Override
    public Dimension getMinimumSize() {
        // Minimum, maximum and preferred size are all the fixed 250 by 200, so layouts keep this
        // view at that size.
        return getPreferredSize();
    }

    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(250, 200);
    }

    public void addListDataListener(ListDataListener l) {
        // Lets another object observe the same model this view listens to.
        selectedList.getModel().addListDataListener(l);
    }

    public JList getList() {
        return selectedList;
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        // Additions, removals and content changes all lead to the same prompt refresh.
        contentsChanged(e);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
        updateNumFiltersPrompt();
    }

    public void filterListChanged() {
        // Relays a filter list change to the FilterListSelectionView given at construction.
        filterListSelectionView.filterListChanged();
    }
}
