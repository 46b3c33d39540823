/*
 * Wizard page where the user assigns keyboard hotkeys to the fields of a custom order ticket and
 * chooses whether ENTER sends an order. The constructor builds the layout, and
 * loadFromCustomTicket then gathers the ticket's field keys and fills a list of per-field entries
 * that the two-column table displays. Selecting a row pushes that entry's sequence into the edit
 * panel. The panel calls back keySequenceUpdated or keySequenceRemoved, which reject duplicates,
 * change the selected entry and re-pick the enable/disable radio from whether any hotkey remains.
 * saveToCustomTicket writes the radio state, a freshly built map of assigned sequences and the
 * ENTER checkbox back to the ticket.
 */
package com.rentazo.fa.view.oe.customTicket.wizard;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTablePlus;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.fa.view.layout.HotKeyEditListener;
import com.rentazo.fa.view.layout.HotKeyEditPanel;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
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
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Acts as the edit panel's listener, so every key change the user makes arrives through the two
 * callbacks near the end of the class.
 */
public class CustomTicketWizardHotKeyPanel extends CustomTicketWizardPanel implements HotKeyEditListener {

    public static final String TITLE = "Hotkeys";

    /**
     * Holds the same HotKeyInfo objects as hotKeyList, keyed by field key, so a change made
     * through either one is seen by both.
     */
    private HashMap<String, HotKeyInfo> hotKeyMap = new HashMap<String, HotKeyInfo>();
    /**
     * The table's selected row index is used directly as an index into this list, so the list
     * order is the row order.
     */
    private List<HotKeyInfo> hotKeyList = new ArrayList<HotKeyInfo>();
    private MyTableModel tableModel = new MyTableModel();
    private NTablePlus table = new NTablePlus(tableModel);

    private NLabel headerLabel = new NLabel(TITLE);
    private JRadioButton disableRadio = new JRadioButton("Disable Hotkeys", true);
    private JRadioButton enableRadio = new JRadioButton("Enable Hotkeys", false);
    private HotKeyEditPanel hotKeyEditPanel = new HotKeyEditPanel(this);

    /**
     * Both enter-order widgets stay null until initComponents runs.
     */
    private JPanel enterSendsOrderPanel = null;
    private JCheckBox enterSendsOrderCheckbox = null;
    private boolean enterSendsOrderSupported = false;

    private CellConstraints cell = new CellConstraints();

    /**
     * initComponents must run before loadFromCustomTicket, because loading calls into
     * enterSendsOrderPanel and enterSendsOrderCheckbox, which would still be null otherwise.
     */
    public CustomTicketWizardHotKeyPanel(WizardDialog parentWizard, OECustomTicket customTicket) {
        super(parentWizard, customTicket);
        initComponents();
        loadFromCustomTicket();
    }

    /**
     * Returns true when all is well.  Returns false when there is trouble and closing should not take 
     * place.
     */
    @Override
    public boolean checkValid() {
        return true;
    }

    @Override
    public void loadFromCustomTicket() {
        // The radios share a ButtonGroup, so selecting one clears the other.
        if (customTicket.isUseCustomHotKeys()) {
            enableRadio.setSelected(true);
        }
        else {
            disableRadio.setSelected(true);
        }

        // Both collections are cleared first so that loading again rebuilds the rows instead of
        // appending duplicates.
        hotKeyList.clear();
        hotKeyMap.clear();
        List<String> ticketFieldKeys = new ArrayList<String>();
        // Row tickets contribute their keys row by row and column tickets column by column. Any
        // other ticket kind contributes only its button bar keys.
        if (customTicket instanceof CustomRowTicket) {
            CustomRowTicket ticket = (CustomRowTicket)customTicket;
            int rowCount = ticket.getRowCount();
            for (int index=0; index<rowCount; index++) {
                List<String> keys = ticket.getRowKeys(index);
                ticketFieldKeys.addAll(keys);
            }
        }
        else if (customTicket instanceof CustomColumnTicket) {
            CustomColumnTicket ticket = (CustomColumnTicket)customTicket;
            int columnCount = ticket.getColumnCount();
            for (int index=0; index<columnCount; index++) {
                List<String> keys = ticket.getColumnKeys(index);
                ticketFieldKeys.addAll(keys);
            }
        }
        if (customTicket.hasButtonBar()) {
            List<String> keys = customTicket.getButtonBarKeys();
            ticketFieldKeys.addAll(keys);
        }
        // The list is filtered in place before sorting, so the removed keys never become table
        // rows.
        OECustomTicket.removeSpacerAndSplitKeys(ticketFieldKeys);

        // The comparator fixes the row order the user sees, and through hotKeyList the order saved
        // entries are visited in.
        Collections.sort(ticketFieldKeys, new FieldKeyComparator());
        for (String fieldKey : ticketFieldKeys) {
            // Keys with no definition in fieldDefMap, or whose definition disallows hotkeys, get
            // no row. Because saving rebuilds the whole map from these rows, any hotkey stored for
            // such a field is dropped on the next save.
            OECustomTicketLayoutField field = fieldDefMap.get(fieldKey);
            if (field != null) {
                if (field.isAllowHotKey()) {
                    // A key that appears twice in the collected list produces two rows, and the
                    // map keeps only the later one.
                    HotKeyInfo info = new HotKeyInfo(fieldKey, customTicket.getCustomHotKey(fieldKey));
                    hotKeyList.add(info);
                    hotKeyMap.put(fieldKey, info);
                }
            }
        }

        tableModel.fireTableDataChanged();
        // Row height is recomputed after the data change so the new rows size to the current font.
        NSwingUtils.initPreferredRowHeight(table, 1);

        enterSendsOrderSupported = OEView.isDoOrderOnEnterSupportedWizard(customTicket);
        enterSendsOrderPanel.setVisible(enterSendsOrderSupported);
        // The box is ticked only when the ticket asks for it and the ticket supports it. For an
        // unsupported ticket the box stays false, so the next save writes false even if the ticket
        // stored true.
        enterSendsOrderCheckbox.setSelected(customTicket.isSendOrderOnEnterKey() && enterSendsOrderSupported);
    }

    @Override
    public void saveToCustomTicket() {
        if (customTicket == null) {
            return;
        }
        customTicket.setUseCustomHotKeys(enableRadio.isSelected());
        // Deliberately a new local map rather than the field of the same name. Rows that were
        // cleared therefore leave no old entry behind when the ticket's map is replaced.
        HashMap<String, KeySequence> hotKeyMap = new HashMap<String, KeySequence>();
        for (HotKeyInfo info : hotKeyList) {
            KeySequence keySequence = info.getKeySequence();
            // Rows with no sequence, or only a sequence without a key, are left out of the saved
            // map.
            if (keySequence != null) {
                // Key code 65535 marks a sequence without a key.
                if (keySequence.getKeyCode() != 65535) {
                    hotKeyMap.put(info.getKey(), keySequence);
                }
            }
        }
        customTicket.setCustomHotKeyMap(hotKeyMap);
        customTicket.setSendOrderOnEnterKey(enterSendsOrderCheckbox.isSelected());
    }

    private void initComponents() {
        headerLabel.setFontStyle(Font.BOLD, 4);
        ButtonGroup group = new ButtonGroup();
        group.add(disableRadio);
        group.add(enableRadio);
        NLabel boldLabel = new NLabel();
        boldLabel.setFontBold();
        disableRadio.setFont(boldLabel.getFont());
        enableRadio.setFont(boldLabel.getFont());
        // The two radios sit in columns 2 and 5, each flanked by growing gaps, which spreads them
        // evenly across the width.
        JPanel radioPanel = new JPanel(new FormLayout("5dlu:grow, default, 5dlu:grow, 5dlu:grow, default, 5dlu:grow",
                                                      "pref")); // row
        radioPanel.add(disableRadio, cell.xy(2,1));
        radioPanel.add(enableRadio , cell.xy(5,1));

       	// The model does not override getColumnClass, so every column reports Object and this one
       	// renderer draws both columns.
       	table.setDefaultRenderer(Object.class, new MyLabelCellRenderer());

        table.setColumnSelectionAllowed(false);
        NSwingUtils.showGrid(table, true);
        NSwingUtils.setPreferredViewRows(table, 10);
        table.setGridColor(Color.GRAY);
        JScrollPane tableScrollPane = new JScrollPane(table);
        tableScrollPane.getViewport().setBackground(LAFSettings.getTextBgColor());

        // On a new selection the edit panel is loaded with that row's sequence; when the selection
        // clears to -1 the panel keeps whatever it last showed. The row is then repainted so the
        // renderer can redraw its selection border.
        table.getSelectionModel().addListSelectionListener( new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int index = table.getSelectedRow();
                if (index != -1) {
                    HotKeyInfo info = hotKeyList.get(index);
                    hotKeyEditPanel.setKeySequence(info.getKeySequence());
                }
                tableModel.fireTableRowsUpdated(index, index);
            }
        });

        // The icon is only applied when loading succeeds, so the label falls back to plain text if
        // the image cannot be loaded.
        Icon warningImageIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/warning001.svg", 13);
        enterSendsOrderCheckbox = new JCheckBox("Send Order when ENTER key is pressed  (applies only to click trading tickets)", false);
        NSwingUtils.setMargin(enterSendsOrderCheckbox, new Insets(0, 0, 0, 0));
        JLabel enterWarningLabel1 = new JLabel("Warning!  Use this setting with caution.");
        if (warningImageIcon != null) {
            enterWarningLabel1.setIcon(warningImageIcon);
        }
        JLabel enterWarningLabel2 = new JLabel("" +
                               "<html>" +
                               "Because the ENTER key is often used to make a selection or to commit an edit, " +
                               "<br>" +
                               "you can unintentionally send an order if not careful.&nbsp;&nbsp;It is preferred " +
                               "to use a Hotkey " +
                               "<br>" +
                               "(configured above) or an ALT key (configured in Labels) for sending an order. " +
                               "");
        // Column 2 is a fixed 24px indent. The checkbox and first warning span columns 2 to 4,
        // while the second warning sits only in column 3, indented under the icon.
        enterSendsOrderPanel = new JPanel(new FormLayout(
                                                     "3px, 24px, left:default:grow, 4px",
                                                     "4px, default, " + // checkbox
                                                     "5dlu, default, " + // warning label1
                                                     "1px, default, " + // warning label2
                                                     "4px" // spacer
                                        ));

        enterSendsOrderPanel.add(enterSendsOrderCheckbox, cell.xyw(2, 2, 3, "L,C"));
        enterSendsOrderPanel.add(enterWarningLabel1,      cell.xyw(2, 4, 3));
        enterSendsOrderPanel.add(enterWarningLabel2,      cell.xy(3, 6));
        enterSendsOrderPanel.setBorder(ViewDefaults.getTitleBorder(""));
        // Hidden until loadFromCustomTicket learns whether the ticket supports sending on ENTER.
        enterSendsOrderPanel.setVisible(false);

        // Only the table row grows, so extra height in the dialog goes to the table while the
        // other sections keep their preferred sizes.
        setLayout(new FormLayout(
                        "5dlu, fill:default:grow, 5dlu",
                        "2dlu," +
                        "default," + // header
                        "2dlu," +
                        "default," + // radio buttons
                        "2dlu," +
                        "fill:default:grow," + // table
                        "3dlu," +
                        "default," + // hotkey edit panel
                        "10dlu," +
                        "default," + // enter sends order panel
                        "5px"
                ));
        add(headerLabel,        cell.xy(2,2,"C,C"));
        add(radioPanel,         cell.xy(2,4));
        add(tableScrollPane,    cell.xy(2,6));
        add(hotKeyEditPanel,    cell.xy(2,8));
        add(enterSendsOrderPanel, cell.xy(2,10));
	}

    /**
     * Gives the label column a tinted background and draws every cell in bold, with a matte top
     * and bottom line marking the selected row.
     */
    private class MyLabelCellRenderer extends DefaultTableCellRenderer {

        /**
         * Guards initColors so the theme colors are read once, on the first render only. Theme
         * changes made after the first paint are not picked up by this renderer instance.
         */
        boolean colorsInitialized = false;
        Color fgColumn0 = Color.BLACK;
        Color fgColumn1 = Color.BLACK;
        Color bgColumn0 = new Color(220, 224, 244);
        Color bgColumn1 = Color.WHITE;
        Font boldFont = null;
        Border selectedBorder = null;
        Border normalBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0); // 1px top and bottom

        private void initColors() {
        	// Colors are read from LAFSettings on first use.
        	if (! colorsInitialized) {
        		fgColumn0 = LAFSettings.getTextFgColor();
        		Color bgOrig = LAFSettings.getTextBgColor();
        		bgColumn0 = LAFTheme.blendColor(new Color(138, 151, 218), bgOrig, 0.20, 0.80);
        		bgColumn1 = LAFTheme.blendColor(Color.WHITE, bgOrig, 0.75, 0.25);
            	selectedBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, LAFSettings.getSelectedTextBgColor());
        		colorsInitialized = true;
        	}
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        	initColors();
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The base renderer has already applied its own selection colors; these lines
            // overwrite them with fixed per-column colors.
            if (column == 0) {  //  Labels
            	comp.setForeground(fgColumn0);
            	comp.setBackground(bgColumn0);
            } else {
            	comp.setForeground(fgColumn1);
            	comp.setBackground(bgColumn1);
            }
            // Only the label column switches to the selection colors, and the hotkey column keeps
            // its normal colors. The whole row is still marked by the selected border set below.
            if (isSelected && (column == 0)) {
            	comp.setForeground(LAFSettings.getSelectedTextFgColor());  // We only do something if the selected column is column zero (0)
            	comp.setBackground(LAFSettings.getSelectedTextBgColor());
            }
            Font font = table.getFont();
            // The bold font is cached and derived again only when the table font size changes. For
            // example, a 12pt table font yields a 12pt bold font, and switching to 14pt derives a
            // new one; a change of family at the same size keeps the cached font.
            if (boldFont == null || (boldFont.getSize()!=font.getSize())) {
                boldFont = font.deriveFont(Font.BOLD);
            }
            comp.setFont(boldFont);
            if (comp instanceof JComponent) {
            	JComponent jcomp = (JComponent)comp;
            	if (isSelected) {
            		jcomp.setBorder(selectedBorder);
            	} else {
            		// Both borders are 1px top and bottom, so selecting a row does not change cell
            		// height.
            		jcomp.setBorder(normalBorder);
            	}
            }

            return comp;
        }
    }

    /**
     * Read-only view over hotKeyList. isCellEditable is left at the AbstractTableModel default of
     * false, so key changes come only through the edit panel.
     */
    private class MyTableModel extends AbstractTableModel {

        @Override
        public String getColumnName(int columnIndex) {
            if (columnIndex == 0) {
                return "Hotkey Components";
            }
            else if (columnIndex == 1) {
                return "Hotkey";
            }
            return "?";
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return hotKeyList.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            HotKeyInfo info = hotKeyList.get(rowIndex);
            if (columnIndex == 0) {
                String fieldKey = info.getKey();
                String fieldName = getFieldName(fieldKey);
                return fieldName;
            }
            else if(columnIndex == 1) {
                String keyString = null;
                KeySequence keySequence = info.getKeySequence();
                if (keySequence != null) {
                    keyString = keySequence.toString();
                }
                return keyString;
            }
            return null;
        }
    }

    /**
     * Mutable pairing of a field key with its current sequence; a null sequence means the field
     * has no hotkey.
     */
    private class HotKeyInfo {
        private String key = null;
        private KeySequence keySequence;

        public HotKeyInfo(String key) {
            this.key = key;
        }

        public HotKeyInfo(String key, KeySequence keySequence) {
            this.key = key;
            this.keySequence = keySequence;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public KeySequence getKeySequence() {
            return keySequence;
        }

        public void setKeySequence(KeySequence keySequence) {
            this.keySequence = keySequence;
        }
    }

    /**
     * Clears the selected row's hotkey. With no row selected nothing is cleared, but the radios
     * are still re-evaluated.
     */
    @Override
    public void keySequenceRemoved(KeySequence oldKeySequence) {
        int index = table.getSelectedRow();
        if (index != -1) {
            HotKeyInfo info = hotKeyList.get(index);
            info.setKeySequence(null);
        }
        tableModel.fireTableRowsUpdated(index, index);
        checkSelectCustom();
    }

    /**
     * The new sequence is checked against global hotkeys and then against every other row. Either
     * match shows an error and leaves the row unchanged. For example, if row A holds Ctrl+B and
     * the user gives Ctrl+B to row C, a message names A's field and C keeps its old value. A null
     * sequence changes nothing.
     */
    @Override
    public void keySequenceUpdated(KeySequence newKeySequence) {
        int index = table.getSelectedRow();
        if (index != -1) {
            boolean allow = true;
            HotKeyInfo info = hotKeyList.get(index);
            if (newKeySequence != null) {
                // Is this hotkey already assigned globally?
                ExtendedProperties eProps = GlobalHotKeyManager.getHotKeyObject(newKeySequence);
                if (eProps != null) {
                    allow = false;
                    // Duplicate hotkey!
                    String hotKey = newKeySequence.toString();
                    String type = eProps.getTypeDescription();
                    String name = eProps.getPropertyKey();
                    String msgFormat = "Hotkey \"{0}\" is already assigned as a global hotkey for:    \n\n" +
                            "      {1} \"{2}\" \n  ";
                    String warning = MessageFormat.format(msgFormat, hotKey, type, name);
                    JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(table), warning,
                            "Duplicate Hotkey", JOptionPane.ERROR_MESSAGE);
                }
                // Is this hotkey already assigned on this dialog?
                for (HotKeyInfo tmpInfo : hotKeyList) {
                    if (tmpInfo != info) {
                        KeySequence seq = tmpInfo.getKeySequence();  // could be null
                        if (newKeySequence.equals(seq)) {
                            allow = false;
                            // Duplicate hotkey
                            String hotKey = newKeySequence.toString();
                            String fieldKey = tmpInfo.getKey();
                            String fieldName = getFieldName(fieldKey);
                            // A null field name is shown as blank so the message does not print
                            // the word null.
                            if (fieldName == null) {
                                fieldName = "";
                            }
                            String msgFormat = "Hotkey \"{0}\" is already used for custom ticket field:    \n\n" +
                                    "      {1} \n  ";
                            String warning = MessageFormat.format(msgFormat, hotKey, fieldName);
                            JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(table), warning,
                                    "Duplicate Hotkey", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
                if (allow) {
                    info.setKeySequence(newKeySequence);
                }
            }
        }
        // Repaints the row even when the change was rejected, so the table keeps showing the value
        // actually stored.
        tableModel.fireTableRowsUpdated(index, index);
        checkSelectCustom();
    }

    /**
     * Ties the radio choice to the data after every edit, overriding a manual pick. Assigning any
     * hotkey selects Enable, and removing the last one selects Disable. A row counts as assigned
     * only when its sequence's text is non-empty.
     */
    private void checkSelectCustom() {
        boolean hasCustom = false;
        for (HotKeyInfo info : hotKeyList) {
            String keyString = null;
            KeySequence keySequence = info.getKeySequence();
            if (keySequence != null) {
                keyString = keySequence.toString();
            }
            if (Util.isNotEmpty(keyString)) {
                hasCustom = true;
                break;
            }
        }
        if (hasCustom) {
            enableRadio.setSelected(true);
        }
        else {
            disableRadio.setSelected(true);
        }
    }

}
