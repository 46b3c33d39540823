package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.NCalendar;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * Section of the order change ticket that edits the term (attribute 31) and, for date terms, the
 * end date/time (attribute 110, stored as a long).
 */
class UpdateExpirePanel extends JPanel {

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private final String EXPIRE_LABEL = theStringBundle.getString("UEP_Expire");
    private final String DATE_LABEL = theStringBundle.getString("UEP_Date");
    private final String UPDATE_EXPIRE_LABEL = theStringBundle.getString("UEP_Update_Expire");

    private static final String ESCAPE_ACTION_KEY = "termComboBoxEscapeKeyAction";

    // gtd
    private OEFieldDateTime gtdEnd = null;
    private boolean initialByPass = false;

    // term panel items
    private JComboBox expireCB = null;
    private JTextField dateTF = null;
    private JLabel dateJL = null;
    private JButton dateButton = null;

    /**
     * Creates the panel
     * @param thePlugin The plugin action to display in this panel
     */
    public UpdateExpirePanel(NeoPlugin thePlugin) {
        super();

        // call to begin initialization
        init();

        updatePanelFromAction(thePlugin);
    }

    // initalization for the panel
    private void init() {
        initControls();
        initLayout();
        initListeners();
        setComponentNames();

        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    // initialization of child panel controls
    private void initControls() {
        // term panel items
        expireCB = new JComboBox();

        // initialize the combo boxes with the term strings
        List<String> termComboList = new ArrayList<String>();
        termComboList.add("DAY");
        termComboList.add("GTC");
        termComboList.add("OPG");
        termComboList.add("FOK");
        termComboList.add("IOC");
        termComboList.add("GTD");
        termComboList.add("DAY+");
        termComboList.add("GTT");
        termComboList.add("GTX");
        termComboList.add("NOW");
        termComboList.add("EXP");
        termComboList.add("P-Exch");
        termComboList.add("Pre/Reg");
        termComboList.add("Reg");
        termComboList.add("AfterHours");
        termComboList.add("Pre-Open");
        termComboList.add("FAK");
        // Natural String order is case-sensitive, so the list runs AfterHours, DAY, DAY+, EXP, FAK
        // and so on. AfterHours is therefore the initial selection, and without a stored term it
        // is what updateActionFromPanel writes.
        Collections.sort(termComboList);
        expireCB.setModel(new DefaultComboBoxModel(termComboList.toArray(new String[termComboList.size()])));


        dateTF = new JTextField();
        // The date can only be set through the dialog. The label and button stay disabled until a
        // date term is chosen or loaded.
        dateTF.setEditable(false);

        dateJL = new JLabel(DATE_LABEL);
        dateJL.setEnabled(false);

        dateButton = new JButton();
        dateButton.setEnabled(false);
        Icon svgClockIcon = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gclock.svg",
                LAFSettings.getToolBarIconHeight());
        dateButton.setIcon(svgClockIcon);
    }

    // layout for the child panels
    private void initLayout() {
        setLayout(new BorderLayout());

        CellConstraints cell = new CellConstraints();

        // the sub-panel for the expire items
        FormLayout expireLayout = new FormLayout("10px:grow(30), right:default, 3dlu, fill:[100dlu, default, 130dlu], 3dlu, 12dlu, 10px:grow(70)", "30dlu, default, 3dlu, default, 6dlu");
        JPanel expirePanel = new JPanel(expireLayout);

        expirePanel.add(new JLabel(EXPIRE_LABEL),cell.xy(2, 2));
        expirePanel.add(expireCB, cell.xy(4, 2));
        expirePanel.add(dateJL, cell.xy(2, 4));
        expirePanel.add(dateTF, cell.xy(4, 4));
        expirePanel.add(dateButton, cell.xy(6, 4));

        NLabel titleLabel = new NLabel(UPDATE_EXPIRE_LABEL);
        titleLabel.setFontBold();

        add(titleLabel, BorderLayout.NORTH);
        add(expirePanel, BorderLayout.CENTER);
    }

    // initialize the expire panel listeners
    private void initListeners() {
        // add a listener to the expire combo box
        expireCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object o = e.getSource();

                if (o instanceof JComboBox) {
                    // check if it is a GTD item
                    String comboItem = (String) expireCB.getSelectedItem();

                    // if the initial data is being set then use this data and don't allow the user to select (bypass)
                    if (!initialByPass) {
                        if (isGTD(comboItem)) {
                            launchDateTimeDialog(comboItem, true);
                        } else {
                            // clear the selection for this item
                            dateTF.setText("");
                            dateJL.setEnabled(false);
                            dateButton.setEnabled(false);
                            gtdEnd = null;
                        }
                    } else {
                        initialByPass = false;
                    }
                }
            }
        });

        // add a listener to the date button
        dateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object o = e.getSource();

                if (o instanceof JButton) {
                    // get the selected term
                    String comboItem = (String) expireCB.getSelectedItem();
                    launchDateTimeDialog(comboItem, false);
                }
            }
        });
    }

    private void setComponentNames() {
        expireCB.setName("cb.account");
        dateTF.setName("tf.date");
        dateButton.setName("button.date");
    }

    /**
     * Determines if the item in the Item-Combo box is a "Date" type item.
     *
     * @param account The term that is stored in the combo-box
     * @return true if the term is GTD or a related date/time term
     */
    public boolean isGTD(String account) {
        // GTW, GTM and GTY count as date terms but are not in the combo list. Of the listed terms,
        // only GTD and GTT open the dialog.
        if (account != null &&
            (account.equals("GTD") ||
             account.equals("GTW") ||
             account.equals("GTM") ||
             account.equals("GTY") ||
             account.equals("GTT"))) {
            return true;
        }

        return false;
    }

    private void launchDateTimeDialog(String selectedTerm, boolean bCheckValue) {

        // init to null
        GregorianCalendar currentGC = null;

        // show the calendar unless the term is time only (GTT)
        boolean timemode = !selectedTerm.equals("GTT");


        // get the controls x,y positions on the screen
        Point location = getLocationOnScreen();

        // show the date time selection dialog
        DateTimeDialog dateTimeSelctionDialog = new DateTimeDialog(null,
                                                                   new NCalendar(),
                                                                   new Point(location.x, location.y),
                                                                   timemode,
                                                                   true,
                                                                   true,
                                                                   true);
        // add a key binding for the close action
        dateTimeSelctionDialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_ACTION_KEY);
        // Escape only hides the dialog; it is disposed below after its calendar has been read.
        dateTimeSelctionDialog.getRootPane().getActionMap().put(ESCAPE_ACTION_KEY, new AbstractAction() {
            public void actionPerformed(ActionEvent actionEvent) {
                dateTimeSelctionDialog.setVisible(false);
            }
        });


        dateTimeSelctionDialog.lockCalendar(new NCalendar());
        dateTimeSelctionDialog.setWeekEndsValid(false);

        dateTimeSelctionDialog.setVisible(true);
        currentGC = dateTimeSelctionDialog.getGC();

        dateTimeSelctionDialog.dispose();

        // set the field on the screen
        if (dateTimeSelctionDialog.getButtonAction() == 1 || bCheckValue) {
            // 110 is the end date attribute id
            gtdEnd = new OEFieldDateTime(110, currentGC.getTime());
            if (expireCB.getSelectedItem().equals("GTT")) {
                dateTF.setText(gtdEnd.getTimeDisplayString());
            } else {
                dateTF.setText(gtdEnd.getDisplayString());
            }
        }

        // enable the labels
        dateJL.setEnabled(true);
        dateButton.setEnabled(true);
    }


    /**
     * Supports setting in the panel a new neoplugin action
     *
     * @param newPluginAction The new neoplugin which contains the modified OE attributes for the order change ticket
     */
    private void updatePanelFromAction(NeoPlugin newPluginAction) {
        if (newPluginAction != null) {
            OrderAttributes oeAttributes = (OrderAttributes) newPluginAction.getAttributes();
            if (oeAttributes != null) {

                // expire item (31 is the term attribute id)
                IntegerAttribute termAttribute = (IntegerAttribute) oeAttributes.get(31);
                if (termAttribute != null) {
                    Integer term = termAttribute.getInteger();
                    // find the term display string
                    String termTag = OEFieldTerm.getDisplayString(term);
                    // set the expire item
                    initialByPass = true;
                    // The term's display string must match a list entry exactly. A non-editable
                    // combo ignores an unknown item and fires no event.
                    expireCB.setSelectedItem(termTag);
                    initialByPass = false;
                }

                // add the date End Item
                LongAttribute dateItem = (LongAttribute) oeAttributes.get(110);
                // if the date item is available then set it
                if (dateItem != null) {
                    long dateItemMS = dateItem.getLong();
                    gtdEnd = new OEFieldDateTime(dateItemMS);
                    // if the date is not null then update the screen
                    if (gtdEnd != null) {
                        // The term is loaded above, before the date, so this check sees the stored
                        // term. For GTT only the time is shown.
                        if (((String)expireCB.getSelectedItem()).equalsIgnoreCase("GTT")) {
                            dateTF.setText(gtdEnd.getTimeDisplayString());
                        } else {
                            dateTF.setText(gtdEnd.getDisplayString());
                        }

                        // enable labels
                        dateJL.setEnabled(true);
                        dateButton.setEnabled(true);
                    }
                }
                // else blank out the date item
                if (dateItem == null || gtdEnd == null) {
                    // blank the date item boxes in the panel items
                    dateTF.setText("");

                    // disable labels
                    dateJL.setEnabled(false);
                    dateButton.setEnabled(false);
                }
            }
        }
    }

    /**
     * Supports updating an existing neoplugin action from this panel
     *
     * @param pluginAction The existing neoplugin action to update with this panels data
     */
    public void updateActionFromPanel(NeoPlugin pluginAction) {
        if (pluginAction != null) {
            // The attributes object must be non-null.
            OrderAttributes oeAttributes = (OrderAttributes) pluginAction.getAttributes();

            // modify the term field
            String expireItemTag = (String) expireCB.getSelectedItem();
            // Maps the display string back to the id that OEFieldTerm.getDisplayString turned into
            // text on load.
            int term = OEFieldTerm.getTerm(expireItemTag);
            IntegerAttribute termAttribute = new IntegerAttribute(31, term);
            oeAttributes.put(termAttribute.getID(), termAttribute);

            // modify the date field
            if (gtdEnd != null) {
                LongAttribute itemDate = new LongAttribute(110, gtdEnd.getTimeWithOETimeZone());
                oeAttributes.put(itemDate.getID(), itemDate);
            }
        }
    }

}
