/*
 * Builds the preferences tab that picks which fields a rollup view groups by, with Swing list
 * models for available and inserted fields, a rollup/grouping radio pair, an "all" checkbox, a
 * quick-expand combo and a spinner for each field's range. The constructor seeds these controls
 * from the panel's row format, in which the ALL and FLAT marker fields are shown as the checkbox
 * and the grouping radio rather than as list entries. getSelectedRollupFields turns the controls
 * back into a row format. The spinner follows the inserted list's selection and writes each edit
 * straight into the selected item.
 */
package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.tm.field.RollupField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.container.qe.QuickExpandLevel;
import com.rentazo.fa.view.tm.preferences.RollupTMPanel;
import com.rentazo.util.StringOut;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class RollupTMFieldsPanel extends TMFieldsPanel {
  private static final String ALL_ROLLUP_TITLE = STRINGS.getResourceString("tm.rollup.title.all");
  private static final String ROLLUP_TITLE = STRINGS.getResourceString("tm.rollup.title");
  private static final String RANGE_TITLE = STRINGS.getResourceString("tm.range.title");
  private static final String TYPE_TITLE = STRINGS.getResourceString("tm.prefs.rollup.type.title");
  private static final String ROLLUP_RADIO_TITLE = STRINGS.getResourceString("tm.prefs.rollup.title");
  private static final String GROUPING_RADIO_TITLE = STRINGS.getResourceString("tm.prefs.rollup.grouping.title");
  private static TMField ALL_FIELD = TMFields.getSummaryAllField();
  private static TMField FLAT_FIELD = TMFields.getSummaryFlatField();
  private JCheckBox allRollup;
  private JRadioButton rollup;
  private JRadioButton grouping;
  private JComboBox<QuickExpandLevel> quickExpandSelection;

  /**
   * allRollup, rollup, grouping and quickExpandSelection are created in layoutContentPanel, which
   * must have run by the time these lines use them.
   */
  public RollupTMFieldsPanel(RollupTMPanel rollupTMPanel) {
    super(createRollupListModel(rollupTMPanel, TMFieldsListModel.ItemVisibility.AVAILABLE),
          createRollupListModel(rollupTMPanel, TMFieldsListModel.ItemVisibility.INSERTED));
    setName(rollupTMPanel.getRollupTabName());
    boolean isAllInserted = rollupTMPanel.getRowFormat().stream().anyMatch(ALL_PREDICATE);
    // The checkbox is set before the radios on purpose: if the row format holds both ALL and FLAT,
    // selecting grouping below fires its listener, which clears and disables the checkbox, so
    // grouping wins.
    allRollup.setSelected(isAllInserted);
    allRollup.setName("checkbox.all.rollup");
    boolean isFlatViewInserted = rollupTMPanel.getRowFormat().stream().anyMatch(FLAT_VIEW_PREDICATE);
    if (isFlatViewInserted) {
      grouping.setSelected(true);
    } else {
      rollup.setSelected(true);
    }
    grouping.setName("radio.grouping");
    rollup.setName("radio.rollup");

    // One filter menu item per field type except EDITABLE, with the display name as both the label
    // and the action command, sorted by label text.
    List<JCheckBoxMenuItem> menuItems =
      Arrays.stream(TMFieldType.values())
        .filter(t -> t != TMFieldType.EDITABLE)
        .map(t -> t.getDisplayName())
        .map(n -> {
          JCheckBoxMenuItem menuItem= new JCheckBoxMenuItem(n);
          menuItem.setActionCommand(n);
          return menuItem;
        })
        .sorted((s1, s2) -> s1.getText().compareTo(s2.getText()))
        .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    search.setFilterMenuItems(menuItems);
    search.

      addDisplayFilterActionListener(new RollupDisplayFilterActionListener());
    search.

      addClearActionListener(new DefaultClearFilterActionListener());

    // Runs after the radio buttons are set. When grouping is selected, the DISABLE that the grouping
    // listener picked is kept and the combo stays disabled.
    if (!isFlatViewInserted) {
      quickExpandSelection.setSelectedItem(rollupTMPanel.getQuickExpandLevel());
    }
  }

  /**
   * The grouping listener reads quickExpandSelection, which is created further down, so it is safe
   * only because item events fire after this method returns.
   */
  @Override JPanel layoutContentPanel() {
    allRollup = new JCheckBox(ALL_ROLLUP_TITLE);
    rollup = new JRadioButton(ROLLUP_RADIO_TITLE);
    grouping = new JRadioButton(GROUPING_RADIO_TITLE);
    grouping.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          allRollup.setSelected(false);
          allRollup.setEnabled(false);
          quickExpandSelection.setSelectedItem(QuickExpandLevel.DISABLE);
          quickExpandSelection.setEnabled(false);
        } else {
          allRollup.setEnabled(true);
          quickExpandSelection.setEnabled(true);
        }
      }
    });
    rollup.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          allRollup.setEnabled(true);
        }
      }
    });
    ButtonGroup rollupGroup = new ButtonGroup();
    rollupGroup.add(rollup);
    rollupGroup.add(grouping);

    JLabel rangeLabel = new JLabel(RANGE_TITLE);

    RangedSpinner rangeSpinner = new RangedSpinner();
    // Stays disabled until the inserted list selects an item whose range is enabled (see
    // valueChanged).
    rangeSpinner.setEnabled(false);
    rangeSpinner.setName("spinner.range");
    JPanel rangePanel = new JPanel(new MigLayout("ins 0"));
    rangePanel.add(rangeLabel);
    rangePanel.add(rangeSpinner, "pushx, growx");
    rangePanel.add(allRollup);

    insertedList.addListSelectionListener(rangeSpinner);

    quickExpandSelection = new JComboBox(QuickExpandLevel.values());

    JPanel groupingPanel = new JPanel(new MigLayout("ins 0"));
    groupingPanel.setBorder(ViewDefaults.getTitleBorder(TYPE_TITLE));
    groupingPanel.add(rollup);
    groupingPanel.add(grouping, "pushx");
    groupingPanel.add(new JLabel("Quick Expand"), "ax label");
    groupingPanel.add(quickExpandSelection, "growx, pushx");

    // With flowy, components stack down a column and each wrap starts the next column, so the
    // available and inserted lists sit side by side with their buttons below.
    JPanel content = new JPanel(new MigLayout("flowy"));
    content.add(groupingPanel, "spanx 4, growx");
    content.add(new DividerTitle(AVAILABLE_TITLE, 0), "grow, hmin pref");
    content.add(availableScroll, "sg list, grow, push");
    content.add(search.getComponent(), "pushx, growx, sgy rowid, wrap");
    content.add(setSelected, "skip 2, split 2, pushy");
    content.add(setUnselected, "pushy, wrap");

    content.add(new DividerTitle(ROLLUP_TITLE, 0), "grow, hmin pref");
    content.add(insertedScroll, "sg list, grow, push");
    content.add(rangePanel, "pushx, growx, sgy rowid, wrap");
    content.add(moveUp, "skip 2, split 2, pushy");
    content.add(moveDown, "pushy, wrap");

    return content;
  }

  @Override protected void initButton(JButton button, boolean isVertical) {
    super.initButton(button, isVertical);
    if (LAFSettings.isNimbusLookAndFeel()) {
      NSwingUtils.setMargin(button, new Insets(3, 6, 3, 6));
    } else {
      NSwingUtils.setMargin(button, new Insets(3, 7, 2, 6));
    }
  }

  @Override public void dispose() {
    super.dispose();
  }

  /**
   * At most one marker leads the list, and ALL takes precedence over FLAT. For example, with the
   * checkbox ticked and two visible inserted items the result is [ALL, item1, item2]. With
   * grouping selected and the checkbox clear it is [FLAT, item1, item2].
   */
  public List<RollupField> getSelectedRollupFields() {
    List<RollupField> rollups = Lists.newArrayList();
    if (allRollup.isSelected()) {
      rollups.add(new RollupField(ALL_FIELD));
    } else if (grouping.isSelected()) {
      rollups.add(new RollupField(FLAT_FIELD));
    }
    for (TMFieldItem item : insertedListModel.getVisibleItems()) {
      rollups.add(new RollupField(item.getFid(), item.getUserRange()));
    }
    return rollups;
  }

  public QuickExpandLevel getNumExpandLevels() {
    // getSelectedIndex returns -1 when nothing is selected, and that case maps to DISABLE instead
    // of returning null.
    int selectedIndex = quickExpandSelection.getSelectedIndex();
    if (selectedIndex < 0) {
      return QuickExpandLevel.DISABLE;
    }
    return quickExpandSelection.getItemAt(selectedIndex);
  }

  /////////////////////
  // rangedSpinner
  ////////////////////
  class RangedSpinner extends JSpinner implements FocusListener, ListSelectionListener {
    private final SpinnerNumberModel model;
    private TMFieldItem selectedFieldsItem = null;

    public RangedSpinner() {
      model = new SpinnerNumberModel();
      setModel(model);
    }

    @Override public Object getNextValue() {
      // The arrows call this to compute the next value, and the result is stored on the item at
      // that moment.
      Object nextValue = super.getNextValue();
      if (selectedFieldsItem != null) {
        Number newRange = (Number) nextValue;
        selectedFieldsItem.setRange(newRange);
      }
      return nextValue;
    }

    @Override public Object getPreviousValue() {
      Object prevValue = super.getPreviousValue();
      if (selectedFieldsItem != null) {
        Number newRange = (Number) prevValue;
        selectedFieldsItem.setRange(newRange);
      }
      return prevValue;
    }

    public void clearSelectedItem() {
      selectedFieldsItem = null;
    }


    @Override public void setValue(Object value) {
      // A TMFieldItem argument rebinds the spinner, while a Number argument is a plain value
      // update for the bound item.
      if (value instanceof TMFieldItem) {
        selectedFieldsItem = (TMFieldItem) value;
        JSpinner.DefaultEditor oldEditor = (JSpinner.DefaultEditor) getEditor();
        Number defaultRange = selectedFieldsItem.getFid().getDefaultRange().orElse(null);
        // The focus listener is moved from the old editor's text field to the new one, so
        // focusLost keeps committing typed text.
        oldEditor.getTextField().removeFocusListener(this);
        model.setMinimum(null);
        model.setMaximum(null);
        // The editor format, bounds and step follow the type of the default range. For example, an
        // Integer default of 5 gives format "0", bounds 0 to Integer.MAX_VALUE and step 5. A
        // Double default gives format "0.0" with a step equal to that double.
        if (defaultRange instanceof Double) {
          model.setValue(0d);
          JSpinner.NumberEditor editor = new JSpinner.NumberEditor(this, "0.0");
          setEditor(editor);
          editor.getTextField().addFocusListener(this);
          model.setMinimum(0d);
          model.setMaximum(Double.MAX_VALUE);
          model.setStepSize(defaultRange.doubleValue());
        } else if (defaultRange instanceof Integer) {
          model.setValue(0);
          JSpinner.NumberEditor editor = new JSpinner.NumberEditor(this, "0");
          setEditor(editor);
          editor.getTextField().addFocusListener(this);
          model.setMinimum(0);
          model.setMaximum(Integer.MAX_VALUE);
          model.setStepSize(defaultRange.intValue());
        }
        // An item with no user range shows 0.0.
        model.setValue(selectedFieldsItem.getUserRange().orElse(0d));
      } else if (selectedFieldsItem == null) {
        return;
      }
      else if (selectedFieldsItem.getFid().getDefaultRange().isPresent() &&
               selectedFieldsItem.getFid().getDefaultRange().get().getClass().equals(value.getClass())) {
        model.setValue(value);
      } else {
        StringOut.println("RangedSpinner unknown value type: " + value.getClass().getSimpleName());
      }

    }

    @Override public void commitEdit() {
      // A disabled spinner means no range-enabled item is selected, so nothing is parsed or
      // stored.
      if (!isEnabled()) {
        return;
      }
      try {
        // super.commitEdit parses the editor text into the model first, so model.getValue already
        // holds the typed number here. On ParseException the item's range is left as it was.
        super.commitEdit();
        if (selectedFieldsItem != null) {
          Number newRange = (Number) model.getValue();
          selectedFieldsItem.setRange(newRange);
        }
      } catch (ParseException pe) {
        StringOut.println("Parse Exception in RFieldsPanel.commitEdit()");
      }

    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
      // Commits on focus loss so a typed range is kept even if the user never presses Enter.
      commitEdit();
    }

    public void valueChanged(ListSelectionEvent e) {
      // Intermediate events during a drag are skipped, and only the settled selection rebinds the
      // spinner.
      if (e.getValueIsAdjusting()) {
        return;
      }
      boolean enableRangeSpinner = false;
      int index = insertedList.getSelectedIndex();
      if (index >= 0) {
        if (index < insertedListModel.getSize()) {
          TMFieldItem item = insertedListModel.getElementAt(index);
          if (item.isRangeEnabled()) {
            setValue(item);
            enableRangeSpinner = true;
          }
        }
      } else {
        // With no selection the binding is dropped. If the selected item simply has no range, the
        // binding is kept but the spinner is disabled, which blocks commits.
        clearSelectedItem();
      }
      if (enableRangeSpinner) {
        setEnabled(true);
      } else {
        setEnabled(false);
      }
    }
  }

  private static TMFieldsListModel createRollupListModel(final RollupTMPanel fieldsProvider,
                                                         final TMFieldsListModel.ItemVisibility itemVisibility) {
    // Both list models are built from the same inputs and differ only in visibility. The ALL and
    // FLAT markers are filtered out because the checkbox and grouping radio represent them.
    ImmutableList<TMField> availableFields = ImmutableList.copyOf(fieldsProvider.getAvailableRollupFields());
    ImmutableList<RollupField> selectedFields = fieldsProvider.getRowFormat().stream()
      .filter(ALL_PREDICATE.negate())
      .filter(FLAT_VIEW_PREDICATE.negate())
      .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    return TMFieldsListModel.createRollupModel(availableFields, selectedFields, itemVisibility);
  }

  /**
   * Matching uses equals against the shared marker fields. Each lambda reads its field when it
   * runs, not when it is created.
   */
  static final Predicate<RollupField> ALL_PREDICATE = input -> input.getField().equals(ALL_FIELD);
  static final Predicate<RollupField> FLAT_VIEW_PREDICATE = input -> input.getField().equals(FLAT_FIELD);

  class RollupDisplayFilterActionListener extends DefaultDisplayFilterActionListener {
    RollupDisplayFilterActionListener() {
      super();
    }

    void setDisplayFilter(TMFieldType fieldType) {
      // The RANGE choice is mapped to items whose range is enabled, and every other type uses
      // TMFieldItem's filter. Only the available list is filtered.
      Predicate<TMFieldItem> filter =
        (fieldType == TMFieldType.RANGE) ? item -> item.isRangeEnabled() : TMFieldItem.getFilterFor(fieldType);
      availableListModel.setDisplayFilter(filter);
    }
  }
}
