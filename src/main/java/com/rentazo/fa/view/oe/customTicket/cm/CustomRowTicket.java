/*
 * Holds a ticket layout as an ordered list of rows, where each row is a list of component keys
 * with its own horizontal and vertical alignment, plus a label placement (left or top) and an
 * expert-panel flag. The three row lists share one index: setRowCount grows or shrinks all three
 * together, but the single add methods append to one list each, so callers must keep them in step.
 * layoutTicket turns the rows into a one-column JGoodies FormLayout panel, with one sub-panel per
 * non-empty row. loadFrom and saveTo store the same row data in SettingsData under keys prefixed
 * by the ticket name, such as name.row.0.component.1.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CustomRowTicket extends OECustomTicket {

    /**
     * One key list per row, in display order; the keys "split" and "spacer" (any case) are layout
     * markers, not component keys.
     */
    private List<List<String>> rowKeys = new ArrayList<List<String>>();
    /**
     * Horizontal alignment per row, indexed like rowKeys; it may be shorter, and getRowAlignment
     * then answers FILL.
     */
    private List<Align> rowAlignments = new ArrayList<Align>();
    private List<Align> rowVerticalAlignments = new ArrayList<Align>();
    /**
     * Accessors keep this at LEFT or TOP only.
     */
    private Align labelPlacement = Align.TOP;
    private boolean hasExpertPanel = false;

    public CustomRowTicket() {
        super(LayoutType.ROW_LAYOUT);
        // Runs after the field initializers, so it empties the fresh lists and resets the
        // inherited state, leaving a ticket with no rows.
        clearTicket();
    }

    @Override
    public boolean containsFieldKey(final String fieldKey) {
        // Checks every row's keys first, then falls back to the keys of the button bar.
        for (int x = 0; x < rowKeys.size(); x++) {
            final List<String> keys = rowKeys.get(x);
            if (keys.contains(fieldKey)) {
                return true;
            }
        }
        return containsButtonBarKey(fieldKey);
    }

    @Override
    public Object clone() {
        // The copy is given new outer lists so that adding or removing rows on it leaves this
        // ticket's lists alone; addRowKeys also copies each inner row list.
        final CustomRowTicket copy = (CustomRowTicket)super.clone();
        if (copy != null) {
            copy.rowKeys = new ArrayList<List<String>>();
            for (int x = 0; x < rowKeys.size(); x++) {
                final List<String> keys = rowKeys.get(x);
                copy.addRowKeys(keys);
            }

            copy.rowAlignments = new ArrayList<Align>();
            copy.setRowAlignments(rowAlignments);

            copy.rowVerticalAlignments = new ArrayList<Align>();
            copy.setRowVerticalAlignments(rowVerticalAlignments);
        }
        return copy;
    }

    @Override
    public void clearTicket() {
        super.clearTicket();

        // Inner lists are emptied in place before the outer list is cleared, so lists already
        // returned by getRowKeys(), which shares these inner lists, become empty too; an
        // UnsupportedOperationException from a list is ignored.
        for (final List<String> keys : rowKeys) {
            if (keys != null) {
                try {
                    keys.clear();
                } catch (final UnsupportedOperationException e) {
                }
            }
        }
        rowKeys.clear();

        rowAlignments.clear();
        rowVerticalAlignments.clear();

        this.labelPlacement = Align.TOP;
        this.hasExpertPanel = false;
    }

    public void setRowCount(int count) {
        // A negative count becomes 1, not 0; a count of 0 is kept and removes every row.
        if (count < 0) {
            count = 1;
        }

        final int countNow = getRowCount();
        if (countNow < count) {
            // New rows start with no keys and FILL for both alignments.
            for (int x = countNow; x < count; x++) {
                addRowKeys(new ArrayList<String>());
                addRowAlignment(Align.FILL);
                addRowVerticalAlignment(Align.FILL);
            }
        } else if (countNow > count) {
            // Removes from the highest index down, so lower indexes stay valid; e.g. 3 rows with
            // count 1 removes index 2, then index 1, from all three lists.
            for (int x = countNow - 1; x >= count; x--) {
                rowKeys.remove(x);
                rowAlignments.remove(x);
                rowVerticalAlignments.remove(x);
            }
        }
    }

    public int getRowCount() {
        return rowKeys.size();
    }

    public List<List<String>> getRowKeys() {
        // Only the outer list is new; the inner row lists are the ticket's own.
        return new ArrayList<List<String>>(rowKeys);
    }

    public List<String> getRowKeys(final int row) {
        // A copy of one row, so the caller can change it freely; an index outside the rows throws.
        return new ArrayList<String>(rowKeys.get(row));
    }

    public void addRowKeys(final List<String> rowKeys) {
        // Stores a copy, so later changes to the caller's list do not reach the ticket.
        this.rowKeys.add(new ArrayList<String>(rowKeys));
    }

    public void setRowKeys(final int row, final List<String> rowKeys) {
        // The row must already exist; it is removed and a copy is put back in its place.
        this.rowKeys.remove(row);
        this.rowKeys.add(row, new ArrayList<String>(rowKeys));
    }

    public void addRowKeys(final String[] rowKeys) {
        // Wraps Arrays.asList in an ArrayList so the stored row can grow and shrink.
        final List<String> keys = new ArrayList<String>(Arrays.asList(rowKeys));
        this.rowKeys.add(keys);
    }

    public List<Align> getRowAlignments() {
        // Returns the live list, so changes made through it change the ticket.
        return rowAlignments;
    }

    public Align getRowAlignment(final int row) {
        // Rows past the end of the list answer FILL; a negative row throws.
        if (row < rowAlignments.size()) {
            return rowAlignments.get(row);
        }
        return Align.FILL;
    }

    public void addRowAlignment(final Align rowAlignment) {
        rowAlignments.add(rowAlignment);
    }

    public void addRowAlignment(final String rowAlignment) {
        // The text is mapped to an Align by Align.lookup before it is stored.
        final Align align = Align.lookup(rowAlignment);
        rowAlignments.add(align);
    }

    public void setRowAlignment(final int row, final Align rowAlignment) {
        // Pads with FILL up to the target index before replacing it; e.g. with size 1 and row 3,
        // indexes 1 to 3 are added as FILL and then index 3 is set.
        for (int r = rowAlignments.size(); r <= row; r++) {
            rowAlignments.add(Align.FILL);
        }
        rowAlignments.remove(row);
        rowAlignments.add(row, rowAlignment);
    }

    public void setRowAlignments(final List<Align> rowAlignments) {
        // Refills the existing list instead of storing the argument, so the caller's list stays
        // separate from the ticket.
        this.rowAlignments.clear();
        this.rowAlignments.addAll(rowAlignments);
    }

    public void setRowAlignments(final Align[] rowAlignments) {
        final List<Align> alignments = new ArrayList<Align>(Arrays.asList(rowAlignments));
        this.rowAlignments.clear();
        this.rowAlignments.addAll(alignments);
    }

    public void setRowAlignments(final String[] rowAlignments) {
        // Each text is looked up first, and the stored list is replaced only after all lookups
        // have finished.
        final List<Align> alignments = new ArrayList<Align>();
        for (int x = 0; x < rowAlignments.length; x++) {
            final Align align = Align.lookup(rowAlignments[x]);
            alignments.add(align);
        }
        this.rowAlignments.clear();
        this.rowAlignments.addAll(alignments);
    }

    public List<Align> getRowVerticalAlignments() {
        // Live list, as with getRowAlignments.
        return rowVerticalAlignments;
    }

    public Align getRowVerticalAlignment(final int row) {
        if (row < rowVerticalAlignments.size()) {
            return rowVerticalAlignments.get(row);
        }
        return Align.FILL;
    }

    public void addRowVerticalAlignment(final Align rowAlignment) {
        rowVerticalAlignments.add(rowAlignment);
    }

    public void addRowVerticalAlignment(final String rowAlignment) {
        final Align align = Align.lookup(rowAlignment);
        rowVerticalAlignments.add(align);
    }

    public void setRowVerticalAlignment(final int row, final Align rowAlignment) {
        // Same padding as setRowAlignment: missing rows up to the target become FILL.
        for (int r = rowVerticalAlignments.size(); r <= row; r++) {
            rowVerticalAlignments.add(Align.FILL);
        }
        rowVerticalAlignments.remove(row);
        rowVerticalAlignments.add(row, rowAlignment);
    }

    public void setRowVerticalAlignments(final List<Align> rowAlignments) {
        rowVerticalAlignments.clear();
        rowVerticalAlignments.addAll(rowAlignments);
    }

    public void setRowVerticalAlignments(final Align[] rowAlignments) {
        final List<Align> alignments = new ArrayList<Align>(Arrays.asList(rowAlignments));
        rowVerticalAlignments.clear();
        rowVerticalAlignments.addAll(alignments);
    }

    public void setRowVerticalAlignments(final String[] rowAlignments) {
        final List<Align> alignments = new ArrayList<Align>();
        for (int x = 0; x < rowAlignments.length; x++) {
            final Align align = Align.lookup(rowAlignments[x]);
            alignments.add(align);
        }
        rowVerticalAlignments.clear();
        rowVerticalAlignments.addAll(alignments);
    }

    public Align getLabelPlacement() {
        // Any value other than LEFT, null included, is stored back as TOP before it is returned.
        if (labelPlacement != Align.LEFT) {
            labelPlacement = Align.TOP;
        }
        return labelPlacement;
    }

    public void setLabelPlacement(Align labelPlacement) {
        // The same LEFT-or-TOP rule is applied on write.
        if (labelPlacement != Align.LEFT) {
            labelPlacement = Align.TOP;
        }
        this.labelPlacement = labelPlacement;
    }

    public boolean isHasExpertPanel() {
        return hasExpertPanel;
    }

    public void setHasExpertPanel(final boolean hasExpertPanel) {
        this.hasExpertPanel = hasExpertPanel;
    }

    @Override
    public List<String> getDefaultFocusOrderKeys() {
        // Focus order follows the rows in order, then the button bar keys, and the result goes
        // through removeSpacerAndSplitKeys.
        final ArrayList<String> defaultFocusOrderKeys = new ArrayList<String>();

        final int rowCount = getRowCount();
        for (int r = 0; r < rowCount; r++) {
            final List<String> keys = getRowKeys(r);
            defaultFocusOrderKeys.addAll(keys);
        }

        if (hasButtonBar()) {
            final List<String> keys = getButtonBarKeys();
            defaultFocusOrderKeys.addAll(keys);
        }

        removeSpacerAndSplitKeys(defaultFocusOrderKeys);
        return defaultFocusOrderKeys;
    }

    @Override
    public JPanel layoutTicket(final Map<String, OECustomTicketLayoutField> comps) {
        int layoutRow = 0;
        int layoutColumn = 0;
        final int rowCount = getRowCount();
        // Read once through the getter so that any value other than LEFT is treated as TOP for the
        // whole layout.
        Align labelPlacement = getLabelPlacement();
        final CellConstraints cell = new CellConstraints();

        // single-column main layout; each non-empty row gets its own panel appended below
        final FormLayout mainLayout = new FormLayout("fill:default:grow");
        final JPanel mainPanel = new JPanel(mainLayout);

        // Counts only non-empty rows; empty rows are skipped and leave no gap in the layout.
        int row = -1;
        for (int index = 0; index < rowCount; index++) {
            final List<String> keys = getRowKeys(index);
            if (keys.size() == 0) {
                continue;
            }

            row++;
            if (row != 0) {
                // A 2px spacer goes between row panels; e.g. the second non-empty row gets spacer
                // row 2 and its panel in row 3.
                mainLayout.appendRow(RowSpec.decode("2px"));
            }

            // the row that will hold this row's panel
            mainLayout.appendRow(RowSpec.decode("pref"));

            // index of the row just appended
            layoutRow = mainLayout.getRowCount();

            // First pass over the row gathers flags that decide how columns may grow.
            boolean hasLabels = false;
            boolean hasSpanField = false;
            boolean hasGrowCustomSpec = false;
            boolean hasGrowCustomSpecOnEnd = false;
            for (int x = 0; x < keys.size(); x++) {
                final String key = keys.get(x);
                final OECustomTicketLayoutField layoutComponent = comps.get(key);
                if (layoutComponent != null) {
                    final Component fieldComp = layoutComponent.getFieldComponent();
                    final Component labelComp = layoutComponent.getLabelComponent();

                    final String customColumnSpec = (String)layoutComponent.getCustomProperty("ColumnSpec");
                    if (Util.isNotEmpty(customColumnSpec)) {
                        // Overwritten by each key that has a custom spec, so it reflects the last
                        // such key in the row.
                        hasGrowCustomSpec = customColumnSpec.toLowerCase().contains("grow");
                        // Set when the last key has any non-empty custom spec, even one without
                        // grow.
                        if (x == keys.size() - 1) {
                            hasGrowCustomSpecOnEnd = true;
                        }
                    }

                    if (labelComp == fieldComp) {
                        hasSpanField = true;
                    }
                    if (labelComp != null && labelComp != fieldComp) {
                        final Dimension dim = labelComp.getPreferredSize();
                        // Counts as a label only when it is a separate component with a positive
                        // preferred height.
                        if (dim.height > 0) {
                            hasLabels = true;
                        }
                    }
                }
            }

            {
                Align rowVerticalAlignment = getRowVerticalAlignment(index);
                if (rowVerticalAlignment == null) {
                    rowVerticalAlignment = Align.FILL;
                }
                final String valign = rowVerticalAlignment.getFormLayoutAlignment();

                FormLayout rowLayout = null;
                // Row panel rows: 1 label, 2 a 1px gap, 3 the field with the row's vertical
                // alignment, 4 a 1px gap; column 1 is a 0px lead, so components start at column 2.
                rowLayout = new FormLayout("0px", "pref, 1px, " + valign + ":pref, 1px");
                final JPanel rowPanel = new JPanel(rowLayout);

                Align rowAlignment = getRowAlignment(index);

                boolean hasSplit = false;
                for (int x = 0; x < keys.size(); x++) {
                    final String key = keys.get(x);
                    if ("split".equalsIgnoreCase(key)) {
                        hasSplit = true;
                        break;
                    }
                }

                // A split turns the row into FILL and disables custom grow, so the split's own
                // growing column takes the extra width.
                if (hasSplit) {
                    rowAlignment = Align.FILL;
                    hasGrowCustomSpec = false;
                    hasGrowCustomSpecOnEnd = false;
                }

                if (rowAlignment == Align.CENTER || rowAlignment == Align.RIGHT) {
                    // A growing lead column pushes the content right; CENTER also gets a growing
                    // tail column at the end.
                    rowLayout.appendColumn(ColumnSpec.decode("0dlu:grow"));
                }

                // Custom grow specs are honoured only in FILL rows, or in LEFT rows with more than
                // one key whose last key has a custom spec.
                final boolean allowCustomGrow = hasGrowCustomSpec &&
                        !hasSplit && (rowAlignment == Align.FILL ||
                        rowAlignment == Align.LEFT && hasGrowCustomSpecOnEnd && keys.size() != 1);

                boolean isFirstComponentInRow = true;
                for (int x = 0; x < keys.size(); x++) {
                    final String key = keys.get(x);

                    if ("split".equalsIgnoreCase(key)) {
                        rowLayout.appendColumn(ColumnSpec.decode("4dlu:grow"));
                        continue;
                    } else if ("spacer".equalsIgnoreCase(key)) {
                        rowLayout.appendColumn(ColumnSpec.decode("4dlu"));
                        continue;
                    }

                    final OECustomTicketLayoutField layoutComponent = comps.get(key);
                    if (layoutComponent != null) {
                        final String customColumnSpec = (String)layoutComponent.getCustomProperty("ColumnSpec");
                        // A custom spec is used when custom grow is allowed, or when the row's
                        // last custom spec has no grow; e.g. a FILL row A, B with no custom specs
                        // gets columns 0px, fill:pref:grow, fill:pref:grow.
                        if (Util.isNotEmpty(customColumnSpec) && (allowCustomGrow || !hasGrowCustomSpec)) {
                            rowLayout.appendColumn(ColumnSpec.decode(customColumnSpec));
                        } else if (rowAlignment == Align.FILL && !hasSplit && !allowCustomGrow) {
                            rowLayout.appendColumn(ColumnSpec.decode("fill:pref:grow"));
                        } else {
                            rowLayout.appendColumn(ColumnSpec.decode("fill:pref"));
                        }
                        // The 1-based index of the column just added, where this component goes.
                        layoutColumn = rowLayout.getColumnCount();

                        Component labelComp = layoutComponent.getLabelComponent();
                        final Component fieldComp = layoutComponent.getFieldComponent();

                        if (labelPlacement == Align.LEFT) {
                            if (labelComp instanceof JLabel) {
                                final JLabel jlabel = (JLabel)labelComp;
                                String text = jlabel.getText();
                                if (text != null) {
                                    text = text.trim();
                                    // The trimmed text is written back into the label itself.
                                    jlabel.setText(text);
                                }

                                // A blank label is dropped, so only the field is placed.
                                if (text == null || text.length() == 0) {
                                    labelComp = null;
                                }
                            }

                            if (labelComp != null || fieldComp != null) {
                                JPanel labelFieldPanel = null;
                                // One component that is both label and field is placed as a field
                                // only.
                                if (fieldComp == labelComp) {
                                    labelComp = null;
                                }
                                if (labelComp != null && fieldComp != null) {
                                    // Components after the first get a 3dlu lead gap; the first
                                    // one gets none.
                                    if (isFirstComponentInRow) {
                                        labelFieldPanel = new JPanel(new FormLayout("0dlu, pref, 1dlu, fill:pref:grow", "fill:pref:grow"));
                                    } else {
                                        labelFieldPanel = new JPanel(new FormLayout("3dlu, pref, 1dlu, fill:pref:grow", "fill:pref:grow"));
                                    }
                                    labelFieldPanel.add(labelComp, cell.xy(2, 1));
                                    labelFieldPanel.add(fieldComp, cell.xy(4, 1));
                                } else if (labelComp != null) {
                                    if (isFirstComponentInRow) {
                                        labelFieldPanel = new JPanel(new FormLayout("0dlu, pref", "fill:pref:grow"));
                                    } else {
                                        labelFieldPanel = new JPanel(new FormLayout("3dlu, pref", "fill:pref:grow"));
                                    }
                                    labelFieldPanel.add(labelComp, cell.xy(2, 1));
                                } else if (fieldComp != null) {
                                    if (isFirstComponentInRow) {
                                        labelFieldPanel = new JPanel(new FormLayout("0dlu, fill:pref:grow", "fill:pref:grow"));
                                    } else {
                                        labelFieldPanel = new JPanel(new FormLayout("0dlu, fill:pref:grow", "fill:pref:grow"));
                                    }
                                    labelFieldPanel.add(fieldComp, cell.xy(2, 1));
                                }
                                // With left labels everything sits in row 3 of the row panel, and
                                // the label row stays empty.
                                rowPanel.add(labelFieldPanel, cell.xy(layoutColumn, 3));
                            }
                        } else {
                            boolean fieldHandled = false;
                            if (labelComp != null) {
                                if (fieldComp == labelComp) {
                                    // A component that is both label and field spans rows 1 to 3
                                    // only when the row has real labels; otherwise it drops
                                    // through to row 3 as a field.
                                    if (hasLabels) {
                                        rowPanel.add(labelComp, cell.xywh(layoutColumn, 1, 1, 3, "F,F"));
                                        fieldHandled = true;
                                    }
                                } else {
                                    final Align align = getCustomLabelAlignment(key);
                                    if (align == null) {
                                        if (labelComp instanceof JLabel) {
                                            final JLabel jlabel = (JLabel)labelComp;
                                            String text = jlabel.getText();
                                            if (text != null && text.length() > 0) {
                                                // Without a custom alignment, two spaces are added
                                                // to the label text on every layout call, and the
                                                // label fills its cell horizontally.
                                                text = text + "  ";
                                                jlabel.setText(text);
                                            }
                                        }
                                        rowPanel.add(labelComp, cell.xy(layoutColumn, 1, "F,C"));
                                    } else {
                                        // Panels always fill their cell; other labels use the
                                        // custom alignment key, centred vertically.
                                        if (labelComp instanceof JPanel) {
                                            rowPanel.add(labelComp, cell.xy(layoutColumn, 1, "F,C"));
                                        } else {
                                            rowPanel.add(labelComp, cell.xy(layoutColumn, 1, align.getAlignKey() + ",C"));
                                        }
                                    }
                                }
                            }
                            if (fieldComp != null && !fieldHandled) {
                                rowPanel.add(fieldComp, cell.xy(layoutColumn, 3));
                            }
                        }

                        // Cleared only after a found component, so markers and keys missing from
                        // comps do not count as the first.
                        isFirstComponentInRow = false;
                    }
                }

                // LEFT rows get a growing tail column that keeps the content left, unless the last
                // key has its own custom spec.
                if (rowAlignment == Align.CENTER || rowAlignment == Align.LEFT && !hasGrowCustomSpecOnEnd) {
                    rowLayout.appendColumn(ColumnSpec.decode("0dlu:grow"));
                }

                mainPanel.add(rowPanel, cell.xy(1, layoutRow));
            }
        }

        return mainPanel;
    }

    /**
     * load name-Ed custom ticket from Settings Object
     * @param name
     * @param settings
     */
    @Override
    public boolean loadFrom(final String name, final SettingsData settings) {
        if (settings == null) {
            return false;
        }

        if (super.loadFrom(name, settings) == false) {
            return false;
        }

        // A missing count reads as -1 and loads no rows; loaded rows are added after any rows the
        // ticket already holds.
        final int rowCount = settings.getInt(new StringBuilder(name).append(".rowCount").toString(), -1);
        if (rowCount > 0) {
            for (int r = 0; r < rowCount; r++) {
                // row keys
                final List<String> keys = new ArrayList<String>();
                int keyNotFoundCount = 0;
                // Stops after three misses in total, not three in a row; e.g. with components 0
                // and 2 stored, indexes 1, 3 and 4 miss and the row becomes [c0, c2].
                for (int x = 0; keyNotFoundCount < 3; x++) {
                    final String key = settings.get(new StringBuilder(name).append(".row.").append(r).append(".component.").append(x).toString(), null);
                    if (key == null) {
                        keyNotFoundCount++;
                        continue;
                    }
                    keys.add(key);
                }
                // add row keys
                addRowKeys(keys);

                // row alignment
                final String alignment = settings.get(new StringBuilder(name).append(".row.").append(r).append(".alignment").toString(), Align.LEFT.getAlignKey());
                addRowAlignment(Align.lookup(alignment));

                // row vertical alignment
                final String valignment = settings.get(new StringBuilder(name).append(".row.").append(r).append(".verticalAlignment").toString(), Align.FILL.getAlignKey());
                addRowVerticalAlignment(Align.lookup(valignment));
            }
        }

        final String labelPlacement = settings.get(new StringBuilder(name).append(".labelPlacement").toString(), Align.TOP.getAlignKey());
        // Goes through setLabelPlacement, so any value other than LEFT becomes TOP.
        setLabelPlacement(Align.lookup(labelPlacement));

        return true;
    }

    /**
     * save name-Ed custom ticket to Settings Object
     * @param name
     * @param settings
     */
    @Override
    public void saveTo(final String name, final SettingsData settings) {
        super.saveTo(name, settings);

        final int rowCount = getRowCount();
        // The row count is written first, and loadFrom uses it to decide how many rows to read.
        settings.putInt(new StringBuilder(name).append(".rowCount").toString(), rowCount);
        for (int r = 0; r < rowCount; r++) {
            // row keys
            final List<String> keys = getRowKeys(r);
            for (int x = 0; x < keys.size(); x++) {
                final String componentKey = keys.get(x);
                // Keys are written under consecutive indexes, so a reload finds them without any
                // misses.
                settings.put(new StringBuilder(name).append(".row.").append(r).append(".component.").append(x).toString(), componentKey);
            }

            // row alignment
            final Align alignment = getRowAlignment(r);
            settings.put(new StringBuilder(name).append(".row.").append(r).append(".alignment").toString(), alignment.getAlignKey());

            // row vertical alignment
            final Align valignment = getRowVerticalAlignment(r);
            settings.put(new StringBuilder(name).append(".row.").append(r).append(".verticalAlignment").toString(), valignment.getAlignKey());
        }

        // label placement
        final Align labelPlacement = getLabelPlacement();
        settings.put(new StringBuilder(name).append(".labelPlacement").toString(), labelPlacement.getAlignKey());
    }

}
