/*
 * Lists the FIX XML destinations that actually carry XML strategies and, for the selected
 * destination, shows its usable strategies and its exchanges in three side-by-side tables.
 * initDestinationList rebuilds the destination list and the activeDestNames map from the server
 * connection, both at construction and on each Refresh click. Selecting a row runs
 * handleDestinationSelected, which filters the destination's strategies and sorts its exchanges
 * before loading both side tables. activeDestNames is shared state: the destination comparator
 * uses it to sort inactive names last and the destination table model uses it to label them, so it
 * must be filled before sorting and display.
 */
package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 *
 * Displays all FIXatdl destinations, their available strategies and exchanges.
 *
 */

public class WheelToolsPanelDestinations extends JPanel {
    JTable destinationTable;
    DestinationTableModel destinationTableModel;
    JTable strategyTable;
    StrategyTableModel strategyTableModel;
    JTable exchangeTable;
    ExchangeTableModel exchangeTableModel;
    ExchangeCodeComparator exchangeCodeComparator = new ExchangeCodeComparator();
    List<OEFieldDestination> destinationsList;
    /**
     * Maps an active destination's name to its display string; only the presence of a key is read
     * here, by the comparator and by the destination table model.
     */
    HashMap<String, String> activeDestNames = new HashMap<>();
    JButton refreshButton = new JButton("Refresh Destinations");

    public WheelToolsPanelDestinations() {
        initComponents();
        // Events still flagged as adjusting are skipped, so the side tables reload once per
        // settled selection instead of for every intermediate event.
        NSwingUtils.addRowSelectionListener(destinationTable, e -> {
            if (e.getValueIsAdjusting())
                return;
            handleDestinationSelected();
        });
        refreshButton.addActionListener(e -> initDestinationList());
        // Loads the destinations once at construction; later loads come from the Refresh button.
        initDestinationList();
    }

    private void initComponents() {
        CellConstraints cell = new CellConstraints();
        JPanel destPanel = new JPanel(new FormLayout("0dlu, fill:default:grow, 0dlu", "0dlu, fill:default:grow, 0dlu"));

        destinationTableModel = new DestinationTableModel();
        destinationTable = new JTable(destinationTableModel);
        // Single selection makes getSelectedRow the one destination whose strategies and exchanges
        // are shown.
        destinationTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        destPanel.add(new JScrollPane(destinationTable), cell.xy(2, 2));

        JPanel strategyPanel = new JPanel(new FormLayout("0dlu, fill:default:grow, 0dlu",
                "0dlu, fill:default:grow, 0dlu"));
        strategyTableModel = new StrategyTableModel();
        strategyTable = new JTable(strategyTableModel);
        strategyPanel.add(new JScrollPane(strategyTable), cell.xy(2, 2));

        JPanel exchangePanel = new JPanel(new FormLayout("0dlu, fill:default:grow, 0dlu",
                "0dlu, fill:default:grow, 0dlu"));
        exchangeTableModel = new ExchangeTableModel();
        exchangeTable = new JTable(exchangeTableModel);
        exchangePanel.add(new JScrollPane(exchangeTable), cell.xy(2, 2));

        // Row 2 holds the Refresh button above the first table, and row 4 grows to fill the height
        // with the three tables, whose columns start at 100, 200 and 30 pixels and share any extra
        // width.
        FormLayout layout = new FormLayout(
                "5dlu, fill:100px:grow, 10dlu, fill:200px:grow, 10dlu, fill:30px:grow, 5dlu",
                "5dlu, default, 5dlu, fill:default:grow, 5dlu");
        setLayout(layout);
        add(refreshButton, cell.xy(2, 2, "C,C"));
        add(destPanel, cell.xy(2, 4));
        add(strategyPanel, cell.xy(4, 4));
        add(exchangePanel, cell.xy(6, 4));
        View.changeFontStatic(this, LAFSettings.getThemeFont());
        NSwingUtils.setPreferredViewRows(destinationTable, 20);
        NSwingUtils.setPreferredViewRows(strategyTable, 20);
        NSwingUtils.setPreferredViewRows(exchangeTable, 20);
    }

    private void handleDestinationSelected() {
        List<ExchangeCode> exchanges = null;
        List<AlgoStrategy> strategies = new ArrayList<>();
        // -1 means nothing is selected; then the strategy table gets an empty list and the
        // exchange table gets null.
        int row = destinationTable.getSelectedRow();
        if (row != -1) {
            OEFieldDestination dest = destinationTableModel.getObjectAt(row);
            // A null strategy list is treated as empty, so the strategy table is still cleared.
            AlgoStrategyList strategylist = AlgoStrategyUtil
                    .getStrategyList(dest.getDestination(), null, false, false);
            if (strategylist == null) {
                strategylist = new AlgoStrategyList();
            }
            for (AlgoStrategy strategy : strategylist) {
                // Each strategy is cast to AlgoStrategyFixXml, so this path expects only XML
                // strategies; initDestinationList checks this only through the first entry of each
                // list.
                AlgoStrategyFixXml atdlStrategy = (AlgoStrategyFixXml) strategy;
                String wireValue = atdlStrategy.getStrategyDef().getWireValue();
                if (wireValue != null) {
                    // The wire value is only lowercased and trimmed, while the two names below
                    // also lose all spaces.
                    wireValue = wireValue.toLowerCase().trim();
                }
                String uniqueName = strategy.getName();
                if (uniqueName != null) {
                    uniqueName = uniqueName.toLowerCase().trim();
                    uniqueName = uniqueName.replaceAll(" ", "");
                }
                String displayName = strategy.getDisplayName();
                if (displayName != null) {
                    displayName = displayName.toLowerCase().trim();
                    displayName = displayName.replaceAll(" ", "");
                }
                // Placeholder entries are dropped. For example, the name " Select " becomes
                // "select", the display name "* None *" becomes "*none*" and the wire value
                // "{NULL}" becomes "{null}", and each of these is excluded, as is a missing wire
                // value; every other strategy is kept.
                boolean isNameSelect = "select".equals(uniqueName) ||
                        "*select*".equalsIgnoreCase(displayName);
                boolean isDisplayNameNone = "*none*".equalsIgnoreCase(displayName);
                boolean isWireValueNull = wireValue == null || "{null}".equals(wireValue);
                if (!isNameSelect && !isWireValueNull && !isDisplayNameNone) {
                    strategies.add(strategy);
                }
            }
            // query AlgoStrategyUtil for exchanges
            exchanges = AlgoStrategyUtil.getDestinationExchanges(dest);
            // Sorted in place by exchange name through the shared comparator.
            Collections.sort(exchanges, exchangeCodeComparator);
        }
        strategyTableModel.setObjectList(strategies);
        exchangeTableModel.setObjectList(exchanges);
    }

    private void initDestinationList() {
        // On each load both the list and the active map are replaced with new objects rather than
        // cleared.
        destinationsList = new ArrayList<>();
        activeDestNames = new HashMap<>();
        HashSet<String> dupCheck = new HashSet<>();
        OEDestinations oedestinations = OEServerConnection.getDestinations();
        // Without a destinations object the method returns before the table model is given the new
        // list.
        if (oedestinations == null) {
            return;
        }
        // get all destinations that are enabled and active
        List<OEFieldDestination> activeDestinations = OEServerConnection.getActiveDestinations(false);
        if (activeDestinations != null) {
            for (OEFieldDestination dest : activeDestinations) {
                activeDestNames.put(dest.getDestination(), dest.getDisplayString());
            }
        }

        List<OEFieldDestination> destinations = oedestinations.getDestinationList();
        if (destinations != null) {
            for (OEFieldDestination dest : destinations) {
                if (dest == null)
                    continue;
                String destName = dest.getDestination();
                if (destName == null) {
                    continue;
                }
                // Only the first destination with a given name is considered; later ones with that
                // name are skipped even if the first was filtered out.
                if (dupCheck.contains(destName)) {
                    continue;
                }
                dupCheck.add(destName);
                boolean isXML = AlgoStrategyUtil.isFixXmlDestination(dest);
                if (isXML) {
                    // but really is this xml with strategies?
                    AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(
                            dest.getDestination(), null, false, false);
                    // A destination reported as XML is downgraded when the first entry of its
                    // strategy list is not an AlgoStrategyFixXml; an empty or null list keeps the
                    // XML flag.
                    if (strategyList != null && strategyList.size() > 0 &&
                            !(strategyList.get(0) instanceof AlgoStrategyFixXml)) {
                        StringOut.println("Server indicated dest " + destName +
                                " is XML but only has legacy strategies");
                        isXML = false;
                    }
                }
                // A destination is kept only when it is still XML, is not one of the two names
                // excluded by literal, and allows3 returns false for both flag values tested.
                if (isXML && !"JPMS-FLEX".equalsIgnoreCase(destName)
                        && !AGModel.ALGO_GENETICS_DEST_NAME.equalsIgnoreCase(destName) &&
                        !dest.allows3(128) &&
                        !dest.allows3(8388608)) {
                    destinationsList.add(dest);
                }
            }
        }
        java.util.Collections.sort(destinationsList, new OEFieldDestinationComparator());
        destinationTableModel.setObjectList(destinationsList);
    }

    /**
     * Comparator to sort the destination list by destination name, first active/enabled and then others below...
     */
    public class OEFieldDestinationComparator extends StringComparator {
        /**
         * Inactive names are compared as "zzz" plus the name; for example, an inactive "ABC" is
         * compared as "zzzABC", which pushes it below the active names. Null objects or names
         * reach super.compare as null.
         */
        public int compare(Object o1, Object o2) {
            String str1 = null;
            String str2 = null;
            if (o1 != null) {
                str1 = ((OEFieldDestination) o1).getDestination();
            }
            if (o2 != null) {
                str2 = ((OEFieldDestination) o2).getDestination();
            }
            if (str1 != null && activeDestNames.containsKey(str1) == false) {
                str1 = "zzz" + str1; // prefix names with zzz so that they appear at the bottom of the sort order
            }
            if (str2 != null && activeDestNames.containsKey(str2) == false) {
                str2 = "zzz" + str2; // prefix names with zzz so that they appear at the bottom of the sort order
            }
            return super.compare(str1, str2);
        }
    }

    class DestinationTableModel extends ArrayListTableModel<OEFieldDestination> {
        public DestinationTableModel() {
            ArrayList<String> headers = new ArrayList<String>();
            headers.add("Destination");

            ArrayList<String> propertyList = new ArrayList<String>();
            propertyList.add("name");
            setColumns(headers, propertyList);
            setDefaultEditable(false);
        }

        /**
         * The cell text is the name, then " (wheel destination)" when isWheelDestination is true,
         * then "  - not active or disabled" when the name is not a key of activeDestNames. Names
         * in the list are never null, because initDestinationList skips those destinations.
         */
        protected Object getPropertyValue(OEFieldDestination destField, String property) {
            Object value = null;
            if (property.equals("name")) {
                String name = destField.getDestination();
                StringBuilder builder = new StringBuilder(name);
                if (destField.isWheelDestination()) {
                    builder.append(" (wheel destination)");
                }
                if (activeDestNames.containsKey(name) == false) {
                    builder.append("  - not active or disabled");
                }
                value = builder.toString();
            }
            // An unknown property gives an empty string rather than null.
            if (value == null) {
                value = "";
            }
            return value;
        }

        /**
         * Left empty; the model is set as not editable.
         */
        protected void setPropertyValue(OEFieldDestination obj, String property, Object value) {
        }
    }

    class StrategyTableModel extends ArrayListTableModel<AlgoStrategy> {
        public StrategyTableModel() {
            ArrayList<String> headers = new ArrayList<String>();
            headers.add("Strategy Name");
            headers.add("Strategy Display Name");

            ArrayList<String> propertyList = new ArrayList<String>();
            propertyList.add("name");
            propertyList.add("display");
            setColumns(headers, propertyList);
            setDefaultEditable(false);
        }

        /**
         * A missing name or display name shows as an empty cell.
         */
        protected Object getPropertyValue(AlgoStrategy strategy, String property) {
            Object value = null;
            if (property.equals("name")) {
                value = strategy.getName();
            } else if (property.equals("display")) {
                value = strategy.getDisplayName();
            }
            if (value == null) {
                value = "";
            }
            return value;
        }

        protected void setPropertyValue(AlgoStrategy strategy, String property, Object value) {
        }
    }

    /**
     * Orders exchanges by name using the inherited string comparison; a null entry is passed on as
     * a null name.
     */
    private class ExchangeCodeComparator extends StringComparator {
        public int compare(Object o1, Object o2) {
            String str1 = null;
            String str2 = null;
            if (o1 != null) {
                str1 = ((ExchangeCode) o1).getExchangeName();
            }
            if (o2 != null) {
                str2 = ((ExchangeCode) o2).getExchangeName();
            }

            return super.compare(str1, str2);
        }
    }

    class ExchangeTableModel extends ArrayListTableModel<ExchangeCode> {
        public ExchangeTableModel() {
            ArrayList<String> headers = new ArrayList<String>();
            headers.add("Exchanges");

            ArrayList<String> propertyList = new ArrayList<String>();
            propertyList.add("exchanges");
            setColumns(headers, propertyList);
            setDefaultEditable(false);
        }

        /**
         * A null exchange name shows as an empty cell.
         */
        protected Object getPropertyValue(ExchangeCode exchangeCode, String property) {
            Object value = null;
            if (property.equals("exchanges")) {
                value = exchangeCode.getExchangeName();
            }
            if (value == null) {
                value = "";
            }
            return value;
        }

        protected void setPropertyValue(ExchangeCode object, String property, Object value) {
        }
    }
}
