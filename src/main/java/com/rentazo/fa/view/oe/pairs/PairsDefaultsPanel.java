/*
 * A Swing panel that shows, saves and clears per-broker default values for pairs basket
 * attributes. All defaults live in one settings object, stored under a single key in the master
 * user's settings collection, with property keys built as broker + "." + attribute name. The
 * constructor builds the broker combo, the table and the buttons. setValues rebuilds the table
 * model whenever the broker changes and after each Save, Clear or Clear All. The settings object
 * is a static field, so every panel instance and the static getSetting lookup share it; getSetting
 * loads it lazily.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.pairs.attributes.CheckBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Panel that shows saved default pair values for a basket and allows them to be modified.
 * Note: Current basket attribute values are only shown for the broker currently selected on the ticket;
 * other brokers show their saved values only.
 */
public class PairsDefaultsPanel extends JPanel
{
    /**
     * Key of the single settings object in the master user's collection; the per-attribute
     * property keys inside it use DELIM instead.
     */
    private static final String SETTINGS_KEY = "PAIRS_DEFAULTS";
    private static final String DELIM        = ".";
    private static final String EMPTY        = "";
    /**
     * Ticket-column text for brokers other than the one on the ticket; the renderer checks for it
     * so those rows are never highlighted.
     */
    private static final String NOT_AVAILABLE = "n/a";

    private static final String SAVE      = IdeaLinkBundleFactory.getString("PAIRS_DEFS_SAVE");
    private static final String CLEAR     = IdeaLinkBundleFactory.getString("PAIRS_DEFS_CLEAR");
    private static final String CLEAR_ALL = IdeaLinkBundleFactory.getString("PAIRS_DEFS_CLEAR_ALL");
    /**
     * Column order is fixed: 0 name, 1 saved default, 2 ticket value, 3 save checkbox, and the
     * code reads cells by these indexes.
     */
    private static final String[] HEADERS = { IdeaLinkBundleFactory.getString("PAIRS_DEFS_NAME"),
            IdeaLinkBundleFactory.getString("PAIRS_DEFS_SAVED_DEFAULT"),
            IdeaLinkBundleFactory.getString("PAIRS_DEFS_TICKET_VALUE"),
            IdeaLinkBundleFactory.getString("PAIRS_DEFS_SAVE?") };
    private static final String SELECT_ALL = IdeaLinkBundleFactory.getString("PAIRS_DEFS_SELECT_ALL");
    private static final String CONFIRM    = IdeaLinkBundleFactory.getString("PAIRS_DEFS_CONFIRM");
    private static final String CONFIRM_DELETE_ALL = IdeaLinkBundleFactory.getString("PAIRS_DEFS_CONFIRM_DELETE_ALL");
    private static final String NOT_CURRENT_TICKET = IdeaLinkBundleFactory.getString("PAIRS_DEFS_NOT_CURRENT_TICKET");
    private static final String NO_SAVED_DATA      = IdeaLinkBundleFactory.getString("PAIRS_DEFS_NO_SAVED_DATA");

    private static final String BROKER = IdeaLinkBundleFactory.getString("PAIRS_Broker");

    private PairsTicketView ticket;
    /**
     * Captured once in the constructor; it decides which broker gets live ticket values and an
     * enabled Save button.
     */
    private String brokerOnTicket;
    /**
     * Set by setValues and used by the button listeners as the property key prefix, so it always
     * names the broker whose rows are shown.
     */
    private String selectedBroker;
    private JTable table;
    private JLabel tableStatusLabel;
    private JButton btnSave = new JButton(SAVE);
    private JButton btnClear = new JButton(CLEAR);
    private JButton btnClearAll = new JButton(CLEAR_ALL);

    /**
     * Null until getSetting loads it or the first Save creates it; Clear All sets it back to null.
     */
    private static SettingsData settingsData;
    /**
     * Date values are turned into hour:minute text both when saved and when shown, so the two
     * columns compare as equal strings.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Constructor
     *
     * @param ticket PairsTicketView
     */
    public PairsDefaultsPanel(PairsTicketView ticket)
    {
        this.ticket = ticket;
        this.brokerOnTicket = ticket.getSelectedDest();

        // Combo entries are matched to the ticket's broker by toString, both below and in the
        // selection listener.
        final JComboBox cboBrokers = new JComboBox(ticket.getBrokers());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel(BROKER));

        top.add(cboBrokers);

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnPanel.add(btnClearAll);
        btnPanel.add(btnClear);
        btnPanel.add(btnSave);

        // Fixed component names identify each button independently of its localized label.
        btnClearAll.setName("defaults.button.clear.all");
        btnClear.setName("defaults.button.clear");
        btnSave.setName("defaults.button.save");


        tableStatusLabel = new JLabel(EMPTY);
        table = new JTable();
        // Column classes come from the table model's first row, so this renderer covers the text
        // columns 0 to 2, while the Boolean column 3 keeps the table's checkbox rendering.
        table.setDefaultRenderer(String.class, new ShowDiffsCellRenderer());
        NSwingUtils.setPreferredViewRows(table, 10);

        JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        statusPanel.add(tableStatusLabel);

        JPanel center = new JPanel(new BorderLayout());

        center.add(statusPanel, BorderLayout.NORTH);
        center.add(new JScrollPane(table), BorderLayout.CENTER);
        center.add(btnPanel, BorderLayout.SOUTH);

        center.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));

        this.setLayout(new BorderLayout());
        this.add(top, BorderLayout.NORTH);
        this.add(center, BorderLayout.CENTER);

        btnSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The first Save with no settings loaded creates a new settings object and adds it
                // to the master user's collection before any values are put.
                if (settingsData == null)
                {
                    settingsData = SettingsData.createSettings(0, SETTINGS_KEY, true);
                    DataSource dataSrc = UserData.getMasterUser();
                    SettingsCollection settings = dataSrc.getSettingsCollection(0);
                    settingsData = SettingsData.createSettings(0, SETTINGS_KEY, true);
                    settings.add(settingsData);
                }

                // drop any saved pair id for this broker
                settingsData.getProperties().remove(selectedBroker + DELIM + "Pair ID");

                // Only checked rows are saved, and the value comes from the live ticket attribute,
                // not from the table cell.
                for (int iRow = 0; iRow < table.getRowCount(); iRow++)
                {
                    // if the row is selected
                    if ((Boolean) table.getValueAt(iRow, 3))
                    {
                        // then see if the current ticket has a basket attribute by that name
                        String name = table.getValueAt(iRow, 0).toString().trim();
                        // pair id is not a valid default
                        if (!name.equalsIgnoreCase("pair id"))
                        {
                            // An attribute is looked up by the name shown in column 0; if the
                            // ticket has no attribute by that name, the row is skipped.
                            PairsBasketAttribute att = ticket.getModel().getBasketAttribute(name);
                            // if so, grab current attribute value and save it for current broker
                            if (att != null)
                            {
                                // For example, broker "BRK" and attribute "Ratio" give the key
                                // "BRK.Ratio".
                                String key = selectedBroker + DELIM + att.getName();
                                Object value = att.getValue();
                                if (value != null)
                                {
                                    Log.ui(this, "Saving " + key + "= " + att.getValue().toString());
                                    // The runtime class of the value picks the typed put. Dates
                                    // are stored as hour:minute text, and any other class falls
                                    // back to toString with an error logged.
                                    if (value instanceof String)
                                        settingsData.put(key, (String) value);
                                    else if (value instanceof Integer)
                                        settingsData.putInt(key, (Integer) value);
                                    else if (value instanceof Double)
                                        settingsData.putDouble(key, (Double) value);
                                    else if (value instanceof Boolean)
                                        settingsData.putBoolean(key, (Boolean) value);
                                    else if (value instanceof Long)
                                        settingsData.putLong(key, (Long) value);
                                    else if (value instanceof Date)
                                        settingsData.put(key, dateFormat.format(value));
                                    else
                                    {
                                        settingsData.put(key, value.toString());
                                        Log.err(this, "Possible error with saved setting, unsupported class: " + value.getClass().getSimpleName());
                                    }
                                } else if (att instanceof CheckBoxBasketAttribute)
                                    // a null checkbox value clears the saved setting
                                    settingsData.getProperties().remove(key);
                            }
                        }
                    }
                }

                // The whole settings object is persisted. The table is then rebuilt, so the saved
                // column shows the new values and the checkboxes are computed again.
                UserData.getMasterUser().saveSetting(settingsData);
                setValues(selectedBroker);
            }
        });

        btnClear.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // With no settings loaded there is nothing to clear, and the table is not
                // refreshed.
                if (settingsData != null)
                {
                    // remove selected attributes for current broker
                    String prefix = selectedBroker + DELIM;
                    // create a temp set to iterate over, as we are potentially changing the underlying set.
                    final Set<Object> keys = new HashSet<Object>(settingsData.getProperties().keySet());
                    // Every stored key is compared with prefix + name for each checked row. For
                    // example, with broker "BRK" and the row "Ratio" checked, only "BRK.Ratio" is
                    // removed; keys for other brokers never match.
                    for (Object key : keys)
                        for (int iRow = 0; iRow < table.getRowCount(); iRow++)
                        {
                            // if the row is selected
                            String name = table.getValueAt(iRow, 0).toString().trim();
                            if ((Boolean) table.getValueAt(iRow, 3) && key.equals(prefix + name))
                                settingsData.getProperties().remove(key);
                        }

                    UserData.getMasterUser().saveSetting(settingsData);
                    // refresh table
                    setValues(selectedBroker);
                }
            }
        });

        btnClearAll.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clear All asks for confirmation first, because it deletes defaults for every
                // broker at once, not just the selected one.
                int answer = JOptionPane.showConfirmDialog(PairsDefaultsPanel.this, CONFIRM_DELETE_ALL, CONFIRM,
                        JOptionPane.YES_NO_OPTION);
                // Only YES_OPTION goes on to the delete; any other dialog result returns here.
                if (answer != JOptionPane.YES_OPTION)
                    return;

                // After the delete the field is nulled, so the next getSetting call queries the
                // collection again and the next Save creates a new object.
                if (settingsData != null)
                {
                    // remove the entire settingsData object from current collection
                    UserData.getMasterUser().deleteSetting(settingsData);
                    // don't leave them with a bogus settingsData
                    settingsData = null;
                    // Refreshing with no settings shows live rows for the ticket's broker and an
                    // empty table for any other broker.
                    setValues(selectedBroker);
                }
            }
        });

        // The table is filled and the combo preselected before the listener is attached, so
        // setSelectedIndex here does not trigger a second setValues.
        setValues(brokerOnTicket);

        // set current broker as default selection
        for (int i = 0; i < cboBrokers.getItemCount(); i++)
            if (cboBrokers.getItemAt(i).toString().equals(brokerOnTicket))
            {
                cboBrokers.setSelectedIndex(i);
                break;
            }

        cboBrokers.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Any change of combo selection rebuilds the table for the chosen broker.
                setValues(((JComboBox) e.getSource()).getSelectedItem().toString());
            }
        });
    }

    /**
     * Rebuilds the table for one broker. For the ticket's broker, rows list the model's attributes
     * with saved and live values. For other brokers, rows come only from saved keys with that
     * broker's prefix. If neither case applies, the table gets a single placeholder row, and the
     * status label and Save button keep their previous state.
     */
    private void setValues(String broker)
    {

        Log.ui(this, "setting values to: " + broker);

        // Recorded first so that later button actions act on the broker now shown.
        this.selectedBroker = broker;

        List<String> names = new ArrayList<String>();
        List<String> savedValues = new ArrayList<String>();
        List<String> ticketValues = new ArrayList<String>();

        if (broker != null && broker.equals(brokerOnTicket))
        {
            tableStatusLabel.setText(EMPTY);
            // pull out attributes from model in model order
            for (PairsBasketAttribute att : ticket.getModel().getBasketAttributes())
            {
                // pair id is not a valid default
                if (!att.getName().equalsIgnoreCase("pair id"))
                {
                    names.add(att.getName());
                    // getSettingString gives an empty string when nothing is saved, so unsaved
                    // attributes show a blank default.
                    savedValues.add(getSettingString(broker, att.getName()));
                    Object ticketValue = att.getValue();
                    // A null live value becomes an empty string and a Date becomes hour:minute
                    // text, so columns 1 and 2 can be compared as strings.
                    if (ticketValue == null)
                        ticketValue = EMPTY;
                    else if (ticketValue instanceof Date)
                        ticketValue = dateFormat.format(ticketValue);
                    ticketValues.add(ticketValue.toString());
                }
            }
            btnSave.setEnabled(true);
        } else if (settingsData != null)
        {
            tableStatusLabel.setText(NOT_CURRENT_TICKET);
            // traverse properties
            String value;
            // Rows here follow the iteration order of the property key set, not the model order
            // used for the ticket's broker.
            for (Object o : settingsData.getProperties().keySet())
            {
                String key = (String) o;
                // The prefix includes the delimiter, so broker "AB" does not pick up keys starting
                // with "ABC.".
                if (key.startsWith(broker + DELIM))
                {
                    // Stripping the prefix leaves the attribute name; for example "BRK.Ratio"
                    // gives "Ratio".
                    String name = key.substring((broker + DELIM).length());
                    names.add(name);
                    value = settingsData.get(key.toString());
                    savedValues.add(value);
                    ticketValues.add(NOT_AVAILABLE);
                }
            }
            // Save reads live ticket attributes, so it stays disabled while another broker's saved
            // values are shown.
            btnSave.setEnabled(false);
        }
        // One extra row is always added. With 3 names there are 4 rows: rows 0 to 2 hold
        // attributes and row 3 is the select-all row. With no names, the single row shows the
        // no-saved-data message.
        int rows = names.size() + 1;
        Object[][] rowData = new Object[rows][4];
        for (int i = 0; i < rows; i++)
        {
            if (names.size() == 0)
            {
                rowData[i][0] = EMPTY;
                rowData[i][1] = NO_SAVED_DATA;
                rowData[i][2] = EMPTY;
                rowData[i][3] = Boolean.FALSE;
            } else if (i == rows - 1)
            {
                rowData[i][0] = EMPTY;
                rowData[i][1] = EMPTY;
                rowData[i][2] = SELECT_ALL;
                rowData[i][3] = Boolean.FALSE;
            } else
            {
                rowData[i][0] = names.get(i);
                rowData[i][1] = savedValues.get(i);
                rowData[i][2] = ticketValues.get(i);
                // never preselect pair id
                if (names.get(i).equalsIgnoreCase("pair id"))
                    rowData[i][3] = Boolean.FALSE;
                else
                    rowData[i][3] = !rowData[i][1].equals(rowData[i][2]);
            }
        }
        // A fresh model replaces the old one, so any checkbox state the user set is discarded.
        table.setModel(new PairsDefaultsTableModel(rowData, HEADERS));
        // Keeps the checkbox column narrow.
        table.getColumnModel().getColumn(3).setPreferredWidth(5);
        this.revalidate();
    }

    /**
     * Convenience method for getting default object values.
     *
     * @param broker
     * @param name
     * @return
     */
    public static Object getSetting(String broker, String name)
    {
        // Returns the raw property value for broker + "." + name, or null when nothing is saved or
        // the lookup throws. Errors are only logged.
        Object obj = null;
        try
        {
            // try to read from the user's settings
            if (settingsData == null)
                try
                {
                    DataSource dataDestination = UserData.getMasterUser();
                    SettingsCollection settings = dataDestination.getSettingsCollection(0);
                    // The result is cached in the static field, and later calls skip the
                    // collection lookup until Clear All resets it.
                    settingsData = settings.get(SETTINGS_KEY);
                } catch (Exception e)
                {
                    Log.err("PairsDefaultsPanel", "Error getting pairs defaults", e);
                }
            // if found, try to find a matching setting
            if (settingsData != null)
            {
                // The value is returned as the property holds it, with no conversion to a
                // particular type.
                obj = settingsData.getProperties().get(broker + DELIM + name);
                Log.ctor("PairsDefaultsPanel", "setting: " + broker + DELIM + name + ", " + (obj == null ? "null" : obj.getClass().getSimpleName() + ", " + obj.toString()));
            }
        } catch (Exception ex)
        {
            Log.err("PairsDefaultsPanel", "error while retrieving setting for: " + broker + DELIM + name, ex);
        }
        return obj;
    }

    /**
     * Convenience method just returns the default as a String
     *
     * @param broker
     * @param name
     * @return
     */
    public String getSettingString(String broker, String name)
    {
        // An empty string stands for "no saved default", which lets setValues compare it directly
        // with live values.
        String retValue = EMPTY;
        Object o = getSetting(broker, name);
        if (o != null)
            retValue = o.toString();
        return retValue;
    }

    /**
     * Table model that allows editing only of the checkbox column and ties the last row's checkbox
     * to all the others.
     */
    private static class PairsDefaultsTableModel extends DefaultTableModel
    {
        PairsDefaultsTableModel(Object[][] rowData, Object[] columnNames)
        {
            super(rowData, columnNames);
        }

        @Override
        public boolean isCellEditable(int row, int col)
        {
            // Names and values are read-only; only the save checkbox can be toggled.
            return (col == 3);
        }

        public Class<?> getColumnClass(int c)
        {
            // The class is taken from row 0, which always exists because setValues builds at least
            // one row. This makes column 3 Boolean and so renders it as a checkbox.
            return getValueAt(0, c).getClass();
        }

        /**
         * For example, with 4 rows, ticking row 3 sets rows 0 to 3. Unticking row 1 sets row 1 and
         * also clears row 3.
         */
        public void setValueAt(Object v, int row, int col)
        {
            // the last row toggles all rows; any other change clears it
            if (col == 3 && row == getRowCount() - 1)
                for (int i = 0; i < getRowCount(); i++)
                    super.setValueAt(v, i, col);
            else
            {
                super.setValueAt(v, row, col);
                super.setValueAt(Boolean.FALSE, getRowCount() - 1, col);
            }
        }
    }

    /**
     * Highlights the ticket value cell if different from saved default
     */
    private static class ShowDiffsCellRenderer extends DefaultTableCellRenderer
    {

        /**
         * One renderer is reused for every cell. The fonts are built on its first call from the
         * label's default font.
         */
        Font origFont;
        Font diffFont;

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (origFont == null)
            {
                // Grab default font first time here
                origFont = c.getFont();
                // The highlight font is the default font in bold and one point larger.
                diffFont = new Font(origFont.getName(), Font.BOLD, origFont.getSize() + 1);
            }
            // reset every time in case previous cell was different
            c.setFont(origFont);

            // The reused component keeps its last background and font, so both are reset on every
            // call before any highlighting is applied.
            c.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            ((JLabel) c).setHorizontalAlignment(SwingConstants.LEADING);
            ((JLabel) c).setText("  " + ((JLabel) c).getText());

            // The last row's text is right-aligned so the select-all label sits beside its
            // checkbox.
            if (row == table.getRowCount() - 1)
            {
                ((JLabel) c).setHorizontalAlignment(SwingConstants.TRAILING);
                ((JLabel) c).setText(((JLabel) c).getText() + "  ");
            } else if (column == 2 &&
                    !NOT_AVAILABLE.equals(table.getValueAt(row, 2)) &&
                    !table.getValueAt(row, 1).equals(table.getValueAt(row, 2)) &&
                    !NO_SAVED_DATA.equals(table.getValueAt(row, 1)) &&
                    !table.getValueAt(row, 0).toString().equalsIgnoreCase("pair id"))
            {
                // Only the ticket-value cell is highlighted, and only when a live value exists,
                // differs from the saved value, the row is not the no-data row and the row is not
                // "pair id".
                c.setBackground(Color.yellow.darker());
                c.setFont(diffFont);
            }
            return c;
        }
    }
}
