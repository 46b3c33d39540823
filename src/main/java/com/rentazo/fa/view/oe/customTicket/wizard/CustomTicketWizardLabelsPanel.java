/*
 * Lets the user of a custom-ticket wizard replace the default label of each ticket field, with an
 * optional ALT-key marker, and switch between default and custom labels. The constructor builds
 * the widgets first and then loads the ticket. Loading gathers the field keys from the ticket's
 * rows or columns and button bar and fills the shared labelInfoList, which the table model,
 * renderer and validation all read by row index. The table is a two-column view over that list,
 * and editing the custom column flips the radio buttons automatically. checkValid rejects repeated
 * mnemonic characters, and saveToCustomTicket writes the non-empty custom labels back as a fresh
 * map.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTablePlus;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.util.StringComparator;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomTicketWizardLabelsPanel extends CustomTicketWizardPanel {
    //
    // CLASS DATA
    //
    public static final String TITLE = "Labels";

    private static final String USE_DEFAULT_LABELS = "Use Default Labels";
    private static final String USE_CUSTOM_LABELS = "Use Custom Labels";

    private static final String DEFAULT_LABELS = "Default Labels";
    private static final String CUSTOM_LABELS = "Custom Labels";

    private static final String EMPTY = "";
    private static final String NA = "n/a";
    private static final String DUPLICATE_ERROR = "Duplicate ALT key for custom labels  [ {0} ]  and  [ {1} ]";
    private static final String INSTRUCTIONS = "You can set a keyboard shortcut (ALT key) to quickly access a " +
            "field in the ticket.  To set a keyboard shortcut, type an ampersand (&) before the character in " +
            "the label that you want to use for the shortcut.  For example, to configure ALT-L as the shortcut " +
            "for the Limit Price field, type \"&Limit Price\" for the label. Any letter in the label can be used " +
            "but be careful to only use the letter once within a ticket. ";

    //
    // INSTANCE DATA
    //
    private HashMap<String, LabelInfo> labelMap = new HashMap<String, LabelInfo>();
    // list in order by default label (ticket field could be in multiple places: row/column/buttonbar)
    private List<LabelInfo> labelInfoList = new ArrayList<LabelInfo>();
    private List<String> ticketFields;
    private MyTableModel tableModel = null;
    private NTablePlus table = null;

    private com.rentazo.fa.view.common.ui.NLabel headerLabel = new NLabel(TITLE);
    private JRadioButton defaultRadio = new JRadioButton(USE_DEFAULT_LABELS, true);
    private JRadioButton customRadio = new JRadioButton(USE_CUSTOM_LABELS, false);
    private NWrappingLabel instruction = new NWrappingLabel(INSTRUCTIONS);

    private NLabel errorLabel = new NLabel(EMPTY);

    private CellConstraints cell = new CellConstraints();

    //
    // INSTANCE CODE
    //
    public CustomTicketWizardLabelsPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);

        // Must run before loading, because loadFromCustomTicket fires events on tableModel and
        // sizes the table, and both are created here.
        initComponents();
        loadFromCustomTicket();
    }

    /**
     * Returns false when two custom labels resolve to the same mnemonic marker character, and
     * shows the error above the table; labels without a marker or without text are ignored.
     */
    public boolean checkValid() {
        // save changes from a table that is open for editing and concurrently clicking "Finish"
        // In this case the table's cell editor component may contain data that has not been "approved"
        // by the CellEditorListener...
        if (table.isEditing()) {
            // Without this commit, text still in the editor would escape the collision check
            // below.
            table.saveAndCloseEditor();
        }

        boolean valid = true;

        errorLabel.setText(EMPTY);
        errorLabel.setVisible(false);
        //
        // ensure there are no mnemonic marker character collisions
        //
        HashMap<Character, LabelInfo> used = new HashMap<Character, LabelInfo>();
        for (LabelInfo info : labelInfoList) {
            String customLabel = info.getCustomLabel();
            if (Util.isNotEmpty(customLabel)) {
                Character mnemonic = NSwingUtils.getMnemonicMarkerCharacter(customLabel);
                if (mnemonic != null) {
                    if (used.containsKey(mnemonic)) {
                        valid = false;
                        LabelInfo info2 = used.get(mnemonic);
                        String error = MessageFormat.format(DUPLICATE_ERROR, info2.getCustomLabel(), info.getCustomLabel());
                        errorLabel.setText(error);
                        errorLabel.setVisible(true);
                        continue;
                    } else {
                        used.put(mnemonic, info);
                    }
                }
            }
        }

        return valid;
    }

    /**
     * Rebuilds the label rows from the ticket's current layout and saved overrides. The radio
     * choice is set from the ticket first but is forced back to default when no field has a label.
     */
    public void loadFromCustomTicket() {
        if (customTicket.isUseDefaultLabels()) {
            defaultRadio.setSelected(true);
        }
        else {
            customRadio.setSelected(true);
        }

        labelInfoList.clear();
        labelMap.clear();

        // gather list of ticket fields  [no individual spacers or split keys]
        ticketFields = new ArrayList<String>();
        // A row ticket and a column ticket expose their keys differently. Any other ticket type
        // contributes only its button bar keys.
        if (customTicket instanceof CustomRowTicket) {
            CustomRowTicket ticket = (CustomRowTicket)customTicket;
            int rowCount = ticket.getRowCount();
            for (int index = 0; index < rowCount; index++) {
                List<String> keys = ticket.getRowKeys(index);
                ticketFields.addAll(keys);
            }
        }
        else if (customTicket instanceof CustomColumnTicket) {
            CustomColumnTicket ticket = (CustomColumnTicket)customTicket;
            int columnCount = ticket.getColumnCount();
            for (int index = 0; index < columnCount; index++) {
                List<String> keys = ticket.getColumnKeys(index);
                ticketFields.addAll(keys);
            }
        }
        if (customTicket.hasButtonBar()) {
            List<String> keys = customTicket.getButtonBarKeys();
            ticketFields.addAll(keys);
        }
        // Spacer and split keys are placeholders rather than fields, so they must not become label
        // rows.
        OECustomTicket.removeSpacerAndSplitKeys(ticketFields);

        // get any label overrides
        HashMap<String, String> labelOverrideMap = customTicket.getCustomLabelMap();

        // gather info about each ticket field
        for (String fieldKey : ticketFields) {
            // Keys with no entry in the inherited field definition map are skipped silently.
            OECustomTicketLayoutField field = fieldDefMap.get(fieldKey);
            if (field != null) {
                String defaultLabel = field.getDefaultLabelText();
                // only label fields that have default labels (don't include fields that don't already have their own label)
                // [this eliminates multi-field entities that are also split entities i.e. RiskCheck]
                if (Util.isNotEmpty(defaultLabel) && !labelMap.containsKey(fieldKey)) {
                    LabelInfo info = new LabelInfo(fieldKey, defaultLabel);

                    labelMap.put(fieldKey, info);
                    labelInfoList.add(info);

                    // check if a custom label was saved for this field
                    String override = labelOverrideMap.get(fieldKey);
                    if (Util.isNotEmpty(override)) {
                        info.setCustomLabel(override);
                    }
                }
            }
        }

        // sort fields based on default labels
        Collections.sort(labelInfoList, new MyComparator());

        // With no labelled fields there is nothing to customize, so the custom option is disabled.
        if (labelInfoList.size() == 0) {
            customRadio.setEnabled(false);
            defaultRadio.setSelected(true);
        }
        else {
            customRadio.setEnabled(true);
        }

        tableModel.fireTableDataChanged();

        // Row height is recomputed after every reload, and only once the rows exist.
        NSwingUtils.initPreferredRowHeight(table, 1);  // label + space at bottom (for selection border)
    }

    /**
     * The custom flag is taken from the radio button, but custom labels are saved whichever option
     * is selected. Empty or null labels are left out, and the new map replaces the ticket's
     * previous one.
     */
    public void saveToCustomTicket() {
        customTicket.setUseCustomLabels(customRadio.isSelected());

        if (table.isEditing()) {
            // save changes from a table that is open for editing
            table.saveAndCloseEditor();
        }

        // copy labels to labelOverrideMap in customTicket
        HashMap<String, String> labelOverrideMap = new HashMap<String, String>();
        for (LabelInfo info : labelInfoList) {
            String customLabel = info.getCustomLabel();
            if (Util.isNotEmpty(customLabel)) {
                labelOverrideMap.put(info.getKey(), customLabel);
            }
        }
        customTicket.setCustomLabelMap(labelOverrideMap);
    }

    //
    // PRIVATE METHODS
    //
    private void initComponents() {
        headerLabel.setFontStyle(Font.BOLD, 4);
        errorLabel.setFontBold();
        errorLabel.setForeground(new Color(220, 0, 0));

        JLabel defaultLabel = new JLabel();
        Font defaultFont = defaultLabel.getFont();
        // The instructions are one point smaller than a plain JLabel's default font, so they read
        // as secondary text.
        instruction.setFont(defaultFont.deriveFont(defaultFont.getSize2D() - 1));

        // put radio buttons in group
        ButtonGroup group = new ButtonGroup();
        group.add(defaultRadio);
        group.add(customRadio);
        // make radio fonts match rest of panel
        NLabel tmp = new NLabel();
        tmp.setFontBold();
        defaultRadio.setFont(tmp.getFont());
        customRadio.setFont(tmp.getFont());

        // The growing spacer columns on both sides center each radio button within its half of the
        // row.
        JPanel radioPanel = new JPanel(new FormLayout("5dlu:grow, default, 5dlu:grow, 5dlu:grow, default, 5dlu:grow", "pref"));
        radioPanel.add(defaultRadio, cell.xy(2, 1));
        radioPanel.add(customRadio, cell.xy(5, 1));

        // table of default and custom labels
        tableModel = new MyTableModel();
        table = new NTablePlus(tableModel);
        // The editor opens when a cell is reached, and traversal skips non-editable cells.
        // Keyboard movement therefore stays in the custom-label column.
        table.setAutoInvokeEditor(true);
        table.setCellTraversalMode(NTablePlus.CellTraversal.EDITABLE_ONLY);
        // Both columns use this renderer, because the model's values are plain Objects.
        table.setDefaultRenderer(Object.class, new MyLabelCellRenderer());
        table.setColumnSelectionAllowed(false);
        NSwingUtils.showGrid(table, true);
        NSwingUtils.setPreferredViewRows(table, 10);
        table.setGridColor(Color.GRAY);
        JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.getViewport().setBackground(LAFSettings.getTextBgColor());
        table.setDefaultEditor(Object.class, new MyLabelCellEditor());

        // Rows from top to bottom: header, radio buttons, error message, table and instructions.
        // Only the table row grows.
        setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
                                 "2dlu, default, 2dlu, default, 1dlu, default, 1dlu, fill:default:grow, 3dlu, pref, 1dlu"));
        add(headerLabel, cell.xy(2, 2, "C,C"));
        add(radioPanel, cell.xy(2, 4));
        add(errorLabel, cell.xy(2, 6, "C,C"));
        add(tableScrollPane, cell.xy(2, 8));
        add(instruction, cell.xy(2, 10));
    }

   /**
    * Single-click text editor for the custom column, styled like the renderer's selected cell so
    * text stays in place when editing starts.
    */
   private class MyLabelCellEditor extends DefaultCellEditor {
        Font boldFont = null;
        Border border = null;

        public MyLabelCellEditor() {
            super(new JTextField());

            JTextField field = (JTextField)super.getComponent();
            // Zero margins keep the editor's text aligned with the rendered text.
            NSwingUtils.setMargin(field, new Insets(0, 0, 0, 0));

            setClickCountToStart(1);
        }

       private void initField(JComponent field, JTable table) {
           field.setForeground(Color.BLACK);
           field.setBackground(Color.WHITE);

           Font font = table.getFont();
           // The bold font is cached and rebuilt only when the table's font size changes, so a
           // user's change of font size is followed.
           if (boldFont==null || boldFont.getSize()!=font.getSize()) {
               boldFont = font.deriveFont(Font.BOLD);
           }
           field.setFont(boldFont);

           if (border == null) {
               // A 1-pixel top and bottom border matches the renderer's 1-pixel empty border, so
               // the text does not move vertically when editing starts.
               border = BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getSelectedTextBgColor());  // add border so cell doesn't shift around
           }
           field.setBorder(border);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            Component comp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
            if (comp instanceof JComponent) {
                initField((JComponent)comp, table);
            }
            return comp;
        }
    }
    /**
     * Column 0 shows the read-only default label on a tinted background. Column 1 shows the custom
     * label, or the default label in a muted color when none is set.
     */
    private class MyLabelCellRenderer extends DefaultTableCellRenderer {
        boolean colorsInitialized = false;
        /**
         * These starting values apply only until initColors replaces them on the first paint;
         * fgColumn1Default and fgColumn1Custom are never replaced.
         */
        Color fgColumn0 = Color.BLACK;
        Color fgColumn1Default = new Color(129, 144, 191);
        Color fgColumn1Custom = Color.BLACK;
        Color bgColumn0 = new Color(220, 224, 244);
        Color bgColumn1 = Color.WHITE;
        Font boldFont = null;
        Border selectedBorder = null;
        Border normalBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0);  // add border so cell doesn't shift around

        /**
         * Runs once per renderer instance. The backgrounds are blended with the current text
         * background using LAFTheme.blendColor and the given weights, so a customized background
         * still shows through.
         */
        private void initColors() {
            if (!colorsInitialized) {
                fgColumn0 = LAFSettings.getTextFgColor();
                Color bgOrig = LAFSettings.getTextBgColor();  // blend colors based on background ( to allow for background customization)
                bgColumn0 = LAFTheme.blendColor(new Color(138, 151, 218), bgOrig, 0.20, 0.80);
                bgColumn1 = LAFTheme.blendColor(Color.WHITE, bgOrig, 0.75, 0.25);

                selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getSelectedTextBgColor());
                colorsInitialized = true;
            }
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            initColors();

            Component comp = null;
            if (column == 0) {
                // use default renderer for label field  [and then make sure the default colors get applied below]
                comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                comp.setForeground(fgColumn0);
                comp.setBackground(bgColumn0);
            }
            else {
                // always set background color (so selection color doesn't apply)
                boolean showDefault = false;
                // Reads the row's LabelInfo directly, which relies on the model's rows being
                // indexed the same way as labelInfoList.
                LabelInfo info = labelInfoList.get(row);
                String tmp = null;
                if (value instanceof String) {
                    tmp = (String)value;
                }
                // An empty or non-string custom value displays the default label, and the muted
                // foreground set below marks it as a placeholder.
                if (Util.isEmpty(tmp)) {
                    showDefault = true;  // no custom field value yet...
                    value = info.getDefaultLabel();  // show default value
                }
                comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // The fixed background replaces the renderer's selection background, so selection
                // in this column is shown only by the border.
                comp.setBackground(bgColumn1);
                if (showDefault) {
                    comp.setForeground(fgColumn1Default);
                }
                else {
                    comp.setForeground(fgColumn1Custom);
                }
            }
            // Selection colors are applied to the default-label column only.
            if (isSelected && column == 0) {
                comp.setForeground(LAFSettings.getSelectedTextFgColor());
                comp.setBackground(LAFSettings.getSelectedTextBgColor());
            }

            // make sure font size matches table  (in case user has changed it)
            Font font = table.getFont();
            if (boldFont == null || boldFont.getSize() != font.getSize()) {
                boldFont = font.deriveFont(Font.BOLD);
            }
            comp.setFont(boldFont);

            if (comp instanceof JComponent) {
                JComponent jcomp = (JComponent)comp;
                if (isSelected) {
                    jcomp.setBorder(selectedBorder);
                }
                else {
                    jcomp.setBorder(normalBorder);  // add border so cell doesn't shift around
                }
            }

            return comp;
        }
    }

    //
    // TABLE ITEMS
    //
    private class MyTableModel extends AbstractTableModel {
        /**
         * Columns are fixed: 0 holds the default label and 1 the custom label. Any other index
         * returns "?" or null.
         */
        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0) {
                return DEFAULT_LABELS;
            }
            else if (columnIndex == 1) {
                return CUSTOM_LABELS;
            }
            else {
                return "?";
            }
        }

        public int getColumnCount() {
            return 2;
        }

        public int getRowCount() {
            return labelInfoList.size();
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex != 1) {
                return false;  // only custom column is editable
            }
            LabelInfo info = labelInfoList.get(rowIndex);
            String defaultLabel = info.getDefaultLabel();
            if (Util.isEmpty(defaultLabel)) {
                return false;  // only fields with a default label are editable
            }
            return true;
        }

        /**
         * Column 0 falls back to "n/a" when the default label is empty. Column 1 returns the
         * custom label as stored, which may be null.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            LabelInfo info = labelInfoList.get(rowIndex);
            if (columnIndex == 0) {
                String defaultLabel = info.getDefaultLabel();
                if (Util.isEmpty(defaultLabel)) {
                    defaultLabel = NA;
                }
                return defaultLabel;
            }
            else if (columnIndex == 1) {
                return info.getCustomLabel();
            }
            else {
                return null;
            }
        }

        /**
         * Edits to any column other than 1 are ignored. A non-string or empty value is stored as
         * null, so clearing a cell removes the override.
         */
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            LabelInfo info = labelInfoList.get(rowIndex);
            if (columnIndex == 1) {
                String label = null;
                if (value instanceof String) {
                    label = (String)value;
                }
                if (Util.isEmpty(label)) {
                    label = null;
                }

                String prevLabel = info.getCustomLabel();
                // The previous value is normalized the same way, so clearing an already empty cell
                // counts as no change and leaves the radio buttons alone.
                if (Util.isEmpty(prevLabel)) {
                    prevLabel = null;
                }
                info.setCustomLabel(label);

                if (Util.notEqual(prevLabel, label)) {
                    checkSelectCustom();
                }
            }
        }

        /**
         * Selects "Use Custom Labels" when any row has a non-empty custom label and "Use Default
         * Labels" when none do. It runs only on a real change, so a manual radio choice survives
         * edits that leave the value the same.
         */
        private void checkSelectCustom() {
            boolean hasCustom = false;
            for (LabelInfo info : labelInfoList) {
                String label = info.getCustomLabel();
                if (Util.isNotEmpty(label)) {
                    // found at least one custom label
                    hasCustom = true;
                    break;
                }
            }

            if (hasCustom) {
                // at least one custom label has been specified - select "Custom labels" radio button
                customRadio.setSelected(true);
            }
            else {
                defaultRadio.setSelected(true);
            }
        }

    }

    /**
     * Per-field row state. The key and default label come from the ticket layout, and the custom
     * label is null or non-empty once set through the table.
     */
    private class LabelInfo {
        private String key = null;
        private String defaultLabel = null;
        private String customLabel = null;

        public LabelInfo(String key) {
            this.key = key;
        }

        public LabelInfo(String key, String defaultLabel) {
            this.key = key;
            this.defaultLabel = defaultLabel;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getDefaultLabel() {
            return defaultLabel;
        }

        public void setDefaultLabel(String defaultLabel) {
            this.defaultLabel = defaultLabel;
        }

        public String getCustomLabel() {
            return customLabel;
        }

        public void setCustomLabel(String customLabel) {
            this.customLabel = customLabel;
        }
    }

    /**
     * Sorts rows by default label using the StringComparator string comparison. Null entries sort
     * first and two nulls count as equal.
     */
    private class MyComparator extends StringComparator {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 == null) {
                return (o2 == null) ? 0 : -1;
            }
            else if (o2 == null) {
                return 1;
            }
            else {
                String s1 = ((LabelInfo)o1).getDefaultLabel();
                String s2 = ((LabelInfo)o2).getDefaultLabel();
                return super.compare(s1, s2);
            }
        }
    }
}
