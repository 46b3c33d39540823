/*
 * Lets a user edit order-entry default sets one at a time: the sets are sorted with
 * ExchangeComparator into a combo box, and a single OrderDefaultSetView made by the factory shows
 * whichever set is selected. Switching the selection first writes the view's edits into the set
 * being left, then loads the newly chosen set into the same view. initGUI builds the components
 * and must run before any method that touches view, which is null until then. For security types 1
 * to 4, two extra buttons open the custom-defaults dialog and run the view's
 * apply-to-other-exchanges action.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.ioi.connection.OEConnectionListener;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.CustomOrderDefaultsUtil;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

public class ComboBoxOrderDefaultsView extends OrderDefaultsView {

    private static final long serialVersionUID = -7058906596069788995L;
    private final JPanel defaultsPanel = new JPanel();
    private final JComboBox exchangeCombo = new JComboBox();
    private final JLabel exchangeLabel = new JLabel();
    /**
     * Created by initGUI from the factory and reused for every set; the item listener,
     * saveModifiedOrderDefaultSets and getViewByName all rely on it being non-null.
     */
    OrderDefaultSetView view;
    /**
     * Fixed at construction; the constructors without a factory argument use the shared
     * CommonOrderDefaultSetViewFactory instance.
     */
    private final transient OrderDefaultSetViewFactory defaultSetViewFactory;
    private JButton customDefaultsBtn = new JButton(OrderEntryStrings.CUSTOM_DEFAULT_SET_CUSTOM_DEFAULTS);
    private JButton applyToBtn = null;
    /**
     * Sorted copy of defaultSets that backs the combo model and is also handed to the view, so
     * both see the same order.
     */
    private ArrayList<OrderDefaultSet> exchangeList = null;
    /**
     * Replaced only when the custom-defaults dialog is closed with save; the two constructors that
     * do not take it leave it null, and that null is what the dialog then receives.
     */
    private Vector<CustomDefaultsSettings> customDefaultsSettingsVector;

    public ComboBoxOrderDefaultsView(OrderEntryDefaults defaults, String[] defaultSetIds, int securityType, Vector<CustomDefaultsSettings> customDefaultsSettingsVector) {
        super(defaults, defaultSetIds);
        defaultSetViewFactory = CommonOrderDefaultSetViewFactory.getInstance();
        this.securityType = securityType;
        this.customDefaultsSettingsVector = customDefaultsSettingsVector;
    }

    public ComboBoxOrderDefaultsView(OrderEntryDefaults defaults, String[] defaultSetIds, int securityType, Vector<CustomDefaultsSettings> customDefaultsSettingsVector, OrderDefaultSetViewFactory defaultSetViewFactory) {
        super(defaults, defaultSetIds);
        this.defaultSetViewFactory = defaultSetViewFactory;
        this.securityType = securityType;
        this.customDefaultsSettingsVector = customDefaultsSettingsVector;
    }

    public ComboBoxOrderDefaultsView(OrderEntryDefaults defaults, Collection<OrderDefaultSet> orderDefaultSets) {
        super(defaults, orderDefaultSets);
        defaultSetViewFactory = CommonOrderDefaultSetViewFactory.getInstance();
    }

    public ComboBoxOrderDefaultsView(OrderEntryDefaults defaults, String[] defaultSetIds, OrderDefaultSetViewFactory defaultSetViewFactory) {
        super(defaults, defaultSetIds);
        this.defaultSetViewFactory = defaultSetViewFactory;
    }

    /**
     * Returns the one shared view for any name passed, since this panel holds a single
     * OrderDefaultSetView.
     */
    public OrderDefaultSetView getViewByName(String viewName) {
        return view;
    }

    /**
     * Only the stored value changes; the sort order and the optional buttons are fixed when
     * initGUI runs, so this must be called before initGUI to affect them.
     */
    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public void initGUI() {
        String selectExchangeStr = OrderEntryStrings.resourceHandler.getString("label.view.select.exchange");
        exchangeLabel.setText(OrderDefaultSetView.fixLabel(selectExchangeStr));
        exchangeCombo.setMaximumRowCount(20);

        // Copies defaultSets so sorting does not reorder the superclass collection;
        // Collections.sort is stable, so sets that compare equal keep their original relative
        // order.
        exchangeList = new ArrayList<OrderDefaultSet>(defaultSets);
        Collections.sort(exchangeList, new ExchangeComparator(securityType));
        // A DefaultComboBoxModel built from a non-empty array starts with its first element
        // selected, and that is the set the view is created with below; an empty list leaves the
        // selection null.
        exchangeCombo.setModel(new DefaultComboBoxModel(exchangeList.toArray()));
        exchangeCombo.setName("field.combobox.default.sets");
        // JComboBox fires DESELECTED for the old item before SELECTED for the new one, so the
        // view's unsaved edits are written back to the previous set before setData replaces them
        // with the new set's values.
        exchangeCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent event) {

                if (ItemEvent.DESELECTED == event.getStateChange()) {
                    Object deselectedItem = event.getItem();

                    if (deselectedItem instanceof OrderDefaultSet) {
                        OrderDefaultSet deselectedOrderDefaultSet = (OrderDefaultSet) deselectedItem;
                        view.saveTo(deselectedOrderDefaultSet);
                    }
                }

                if (ItemEvent.SELECTED == event.getStateChange()) {
                    Object selectedItem = event.getItem();

                    if (selectedItem instanceof OrderDefaultSet) {
                        OrderDefaultSet selectedOrderDefaultSet = (OrderDefaultSet) selectedItem;
                        String title = selectedOrderDefaultSet.getName();
                        // The title only changes if a TitledBorder has been set on defaultsPanel;
                        // this class sets none itself.
                        javax.swing.border.Border border = defaultsPanel.getBorder();

                        if (border instanceof TitledBorder) {
                            TitledBorder tBorder = (TitledBorder) border;
                            tBorder.setTitle(title);
                        }

                        view.setData(selectedOrderDefaultSet);
                    }
                }
            }
        });

        CellConstraints cell = new CellConstraints();

        JPanel exchangePanel = new JPanel();
        // Columns are a 5px margin, the label at its preferred width, a 10px gap, the combo
        // stretched to fill the remaining width, and a 5px margin; the rows pad the single control
        // row by 5px above and below.
        exchangePanel.setLayout(new FormLayout("5px, default, 10px, fill:default:grow, 5px", "5px, default, 5px"));
        exchangePanel.add(exchangeLabel, cell.xy(2, 2));
        exchangePanel.add(exchangeCombo, cell.xy(4, 2));

        view = createOrderDefaultSetView(defaults, (OrderDefaultSet) exchangeCombo.getSelectedItem(), securityType);
        view.setExchangeDefaultSets(exchangeList);

        defaultsPanel.setLayout(new BorderLayout());
        defaultsPanel.add(view, BorderLayout.CENTER);

        // The centre column is 500px or its preferred width if larger, and the growing side
        // columns keep it centred; row 1 holds the exchange selector and row 2 the defaults view.
        JPanel mainPanel = new JPanel(new FormLayout("5px:grow, fill:[500px,default], 5px:grow", "default, default"));

        mainPanel.add(exchangePanel, cell.xy(2, 1));
        mainPanel.add(defaultsPanel, cell.xy(2, 2));

        this.setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        // The buttons are added only for these four security type values; any other type gets the
        // selector and the view alone.
        if (securityType == 3 || securityType == 2 || securityType == 1 || securityType == 4) {
            customDefaultsBtn.setName("field.custom.defaults");
            customDefaultsBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The result is read straight after setVisible returns, so this relies on the
                    // dialog blocking until it is closed; closing without saving leaves the stored
                    // settings vector untouched.
                    CustomDefaultsDialog customDefaultsDialog = new CustomDefaultsDialog(
                            ComboBoxOrderDefaultsView.this,
                            ComboBoxOrderDefaultsView.this.defaults,
                            ComboBoxOrderDefaultsView.this.customDefaultsSettingsVector,
                            ComboBoxOrderDefaultsView.this.securityType);
                    customDefaultsDialog.setDefaultLocation(ComboBoxOrderDefaultsView.this);
                    customDefaultsDialog.setVisible(true);
                    if (customDefaultsDialog.saveButtonClicked()) {
                        ComboBoxOrderDefaultsView.this.customDefaultsSettingsVector = customDefaultsDialog.getCustomDefaultsSettingsVector(ComboBoxOrderDefaultsView.this.customDefaultsSettingsVector);
                    }
                }
            });

            applyToBtn = new JButton("Apply to Other Exchanges");
            applyToBtn.setName("field.button.applyTo");
            applyToBtn.setToolTipText("<html>Allows you to apply one or more settings from this exchange <br>to other selected exchanges.");
            applyToBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (view != null) {
                        view.applyToAction();
                    }
                }
            });

            JPanel defaultsBottom = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
            defaultsBottom.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

            defaultsBottom.add(applyToBtn);
            defaultsBottom.add(customDefaultsBtn);
            this.add(defaultsBottom, BorderLayout.SOUTH);
        }

        changeFont(ViewDefaults.dialogFont);
        // Requires at least one default set: with an empty list, setSelectedIndex(0) throws
        // IllegalArgumentException. When index 0 is already selected no item event fires, so the
        // view keeps the data it was created with.
        exchangeCombo.setSelectedIndex(0);

        initPreferenceSearchTags();
    }

    public void reloadDests() {
        // Forwards only to children that are CommonOrderDefaultSetView; a view of another type is
        // skipped without notice.
        for (Component comp : defaultsPanel.getComponents()) {
            if (comp instanceof CommonOrderDefaultSetView) {
                ((CommonOrderDefaultSetView) comp).reloadDests();
            }
        }
    }

    public void reloadSpecialHandling(String[] targetNotes) {
        for (Component comp : defaultsPanel.getComponents()) {
            if (comp instanceof CommonOrderDefaultSetView) {
                ((CommonOrderDefaultSetView) comp).reloadSpecialHandling(targetNotes);
            }
        }
    }

    /**
     * Writes the view into the currently selected set; sets the user left earlier were already
     * saved by the DESELECTED handler.
     */
    protected void saveModifiedOrderDefaultSets() {
        view.saveTo((OrderDefaultSet) exchangeCombo.getSelectedItem());
    }

    protected OrderDefaultSetView createOrderDefaultSetView(OrderEntryDefaults defaults, OrderDefaultSet defaultSet, int securityType) {
        return defaultSetViewFactory.newOrderDefaultSetView(defaults, defaultSet, securityType);
    }

    public void itemStateChanged(ItemEvent itemEvent) {
    }

    public void saveTo(OrderEntryDefaults defaults) {
        super.saveTo(defaults);

    }

    /**
     * @param args Command line args (ignored)
     */
    public static void main(String[] args) {
        // If the Windows look and feel cannot be loaded, the stack trace is printed and the demo
        // continues with the default look and feel.
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Demo launcher: logs in as the master user, then opens an order-entry connection; the
        // window is built only once user info arrives, and nothing is shown if the connection
        // attempt fails.
        UserData loginUserData = new UserData(new CryptStore("demouser01"), new CryptStore("demouser01"), "sampleorg", "feed-host.example", 5600);
        loginUserData.login();

        UserData.setMasterUser(loginUserData);

        OEAuthenticationHelper helper = OEAuthenticationHelper.getInstance();

        if (helper.doSimpleConnection("oe-host.example", 9798, new CryptStore("demouser01"), new CryptStore("demouser01"))) {

            helper.startConnection(new OEConnectionListener() {
                public void userInfoReceived(OEMessage message) {
                    // Building is posted to the event dispatch thread, where Swing components must
                    // be created and shown.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            OESettingsData.getDefaults();

                            Vector<CustomDefaultsSettings> customDefaultsSettingsVector = CustomOrderDefaultsUtil.getCustomDefaultsSettings(OESettingsData.getClonedDefaults());
                            // Security type 3 with the stock set IDs turns on the exchange
                            // weighting in the sort and shows both extra buttons.
                            OrderDefaultsView oedView = new ComboBoxOrderDefaultsView(OESettingsData.getClonedDefaults(), OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForStocks(), 3, customDefaultsSettingsVector);
                            oedView.initGUI();
                            JFrame frame = new JFrame();
                            // Closing the frame exits the JVM.
                            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
                            frame.getContentPane().setLayout(new BorderLayout());
                            frame.getContentPane().add(oedView);
                            frame.pack();
                            frame.setVisible(true);
                        }
                    });
                }

                public void connectionOpened(String serverConnectionName) {
                }

                public void connectionExists(String serverConnectionName) {
                }

                public void serviceUpdate(OEMessage message) {
                }

                public void connectionClosed() {
                }
            });
        }

    }

    /**
     * Comparator supplied to sort exchanges, with some adjustments to
     * provide any exchange/market specific weighting that needs to be applied
     *
     */
    private static class ExchangeComparator extends StringComparator {

        /**
         * An exchange name that contains one of these keys after upper-casing is replaced by the
         * mapped value for comparison; each value starts with three spaces and a rank from 0 to 3.
         */
        static HashMap<String, String> weightedNames = new HashMap<String, String>();

        static {
            weightedNames.put("NYSE", "   0 NYSE");
            weightedNames.put("NASDAQ", "   1 NASDAQ");
            weightedNames.put("AMEX", "   2 AMEX");
            weightedNames.put("OPRA", "   3 OPRA");
        }//static

        int securityType = 0;

        /**
         * supply the security type to indicate context for sort value weightings
         *
         * @param securityType
         */
        public ExchangeComparator(int securityType) {
            this.securityType = securityType;
        }

        /**
         * Nulls sort before everything else and two nulls are equal; other items are compared by
         * their toString text after weighting.
         */
        public int compare(Object o1, Object o2) {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }

            if (o2 == null) {
                return 1;
            }

            String s1 = getAdjustedStringForCompare(o1.toString());
            String s2 = getAdjustedStringForCompare(o2.toString());
            return super.compare(s1, s2);
        }

        private String getAdjustedStringForCompare(String exchange) {
            // Weighting applies only for security types 2 and 3; for other types, and for null or
            // empty names, the text is compared unchanged.
            if (securityType == 3
                    || securityType == 2) {
                if (exchange != null
                        && exchange.length() > 0) {
                    String exchangeUpper = exchange.toUpperCase();
                    // Matching is by substring, so "NYSE Arca" upper-cases to a string containing
                    // NYSE and becomes "   0 NYSE"; two sets that match the same key then compare
                    // equal. When a name contains more than one key, the key found first in
                    // HashMap iteration order decides.
                    for (String key : weightedNames.keySet()) {
                        if (exchangeUpper.indexOf(key) != -1) {
                            return weightedNames.get(key);
                        }
                    }//for

                }//if exch not null

            }

            return exchange;
        }//func

    }//inner class

}
