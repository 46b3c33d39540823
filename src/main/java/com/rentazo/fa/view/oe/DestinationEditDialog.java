/*
 * Shows, as a modal dialog, a user-defined destination's name, parent destination and broker
 * strategy, builds an editor panel for that strategy's parameters, and on Save writes everything
 * into a type-26 settings record keyed by the name under the master user. The constructor lays out
 * the components first. For an existing destination it then reads the stored record, rebuilds the
 * parameter panel from it and fills the editor. Only after that does it show the dialog. The
 * current strategy and its view are shared by panel building, loading, saving and dispose, which
 * releases both.
 */
package com.rentazo.fa.view.oe;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The dialog listens to its own two buttons, and packVertically re-packs it.
 */
public class DestinationEditDialog extends NDialog
        implements ActionListener, PackVertically {
    /***
* Resource Handler.
*/
    private static final ResourceHandler theStringBundle = ResourceManager.
            getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.
                    getResourceLocationIdentifier());

    /***
* Default font of the application.
*/
    protected static final Font defaultFont = ActionUtil.actionCreateDefaultFont;

    /**
     * The Save label doubles as the command that actionPerformed compares against, since a
     * JButton's action command defaults to its text.
     */
    private static final String SAVE_STRING = theStringBundle.getString("DED_Save"); //$NON-NLS-1$
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str"); //$NON-NLS-1$
    private static final String TITLE_STR = theStringBundle.getString("DCD_EditCustomDestination"); //$NON-NLS-1$

    private static final String NAME_STR = theStringBundle.getString("DCD_CustomDestinationName"); //$NON-NLS-1$
    private static final String DESTINATION_STR = theStringBundle.getString("DCD_ParentDestination"); // $NON-NLS-1
    private static final String BROKER_STRATEGY_STR = theStringBundle.getString("DCD_BrokerStrategy"); // $NON-NLS-1
    private static final String BROKER_STRATEGY_PARAMETERS_STR = theStringBundle.getString("DED_BrokerStrategyParameters"); // $NON-NLS-1
    private static final String ALLOW_VIEWABLE_STR = theStringBundle.getString("DED_AllowViewable"); // $NON-NLS-1
    private static final String NO_PARAMETERS_STR = theStringBundle.getString("DED_NoParameters"); // $NON-NLS-1

    private NLabel nameLbl;
    private NLabel destinationLbl;
    private NLabel strategyLbl;
    private JCheckBox allowViewableCB;

    private JPanel brokerMainPanel;
    private JPanel settingsPanel;
    private JButton okButton;
    /**
     * Set only by actionPerformed; callers read it through okButtonClicked() once the modal dialog
     * has returned.
     */
    private boolean okButtonClicked = false;
    private JButton cancelButton;
    /**
     * Strategy and view for the current parent and strategy name; both are replaced each time the
     * parameter panel is built and are released and nulled in dispose.
     */
    protected AlgoStrategy currentAlgoStrategy = null;
    protected AlgoStrategyView currentAlgoStrategyView = null;


    /***
* Name of the destination.
*/
    private String name;

    /**
     * Parent and strategy identifiers; loadDestination overwrites them from the stored record, and
     * the parameter panel is built from whatever they hold at that moment.
     */
    private String destination;
    private String subDestinationName;
    private String subDestinationDisplayName;

    /**
     * Resolved parent destination, set in createParametersPanel; null when neither the name nor
     * any mapped real name resolves.
     */
    private OEFieldDestination destinationField;
    private boolean createNew;

    /***
* Constructor.
*
* @param parent
*/
    public DestinationEditDialog(final Container parent, final String name) {
        // Name-only form: the parent and strategy start empty, and a stored record found under the
        // name replaces these blanks.
        this(parent, name, "", "", ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    public DestinationEditDialog(final Container parent, final String name, String destination, String strategyName,
                                 String strategyDisplayName) {
        this(parent, name, destination, strategyName, strategyDisplayName, false);
    }

    /**
     * Main constructor; because the dialog is shown modally at its end, it returns only after Save
     * or Cancel has disposed the dialog.
     */
    public DestinationEditDialog(final Container parent, final String name, String destination, String strategyName,
                                 String strategyDisplayName, boolean createNew) {
        super(parent, TITLE_STR, true);
        this.name = name;
        this.destination = destination;

        subDestinationName = strategyName;
        subDestinationDisplayName = strategyDisplayName;
        this.createNew = createNew;

        // create our buttons
        okButton = new JButton(SAVE_STRING);
        okButton.addActionListener(this);
        okButton.setOpaque(false);
        cancelButton = new JButton(CANCEL_STRING);
        cancelButton.addActionListener(this);
        cancelButton.setOpaque(false);

        final List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        // create the button pannel which we'll add to the SOUTH
        // create a pannel for the buttons
        final JPanel buttonPanel = createButtonPanel(buttonList, false);

        // set our layout so we can add the button pannel
        // and our modified text fields/color choosers
        getContentPane().setLayout(new BorderLayout());

        // add our panels to the window
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Components must exist before loading, since loadDestination writes into the labels, the
        // checkbox and brokerMainPanel.
        addComponents();
        addComponentNames();
        if (!createNew) {
            loadDestination();
            // loadDestination fills the panel only when a stored record is found; with no record
            // the panel is still empty and is built from the constructor arguments.
            if (brokerMainPanel.getComponentCount() == 0) {
                addParametersPanel();
            }
        }

        // change the font of all the contained components.
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

        // Packed once now for placement, then once more from the event queue via packLater.
        pack();
        setDefaultLocation(parent);

        installKeyboardActions(okButton, cancelButton);
        packLater();
        // Blocks here until the dialog is disposed; the pack queued just before runs while it is
        // showing.
        setVisible(true); // MODAL

    } // end DestinationEditDialog

    /**
     * Queues a second pack on the event thread so the size is recomputed after the shown dialog
     * has processed pending events.
     */
    private void packLater() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                pack();
            }
        });
    }

    /**
     * Normalises the inputs before the lookup. A destination whose display string equals
     * NONE_NAME, ignoring case, becomes null, and so does an empty or NONE_NAME strategy name. For
     * example, a strategy name of "" passes null to getAlgoStrategy. The view, if there is one,
     * builds a template panel with the logo graphic flag set.
     */
    private void initAlgoStrategysView(OEFieldDestination destination, String strategyName) {
        if (destination != null) {
            final String destDisplayName = destination.getDisplayString();
            if (destDisplayName != null && destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)) {
                destination = null;
            }
        }
        if (strategyName != null && (strategyName.length() == 0 || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))) {
            strategyName = null;
        }

        currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destination, strategyName);
        currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);

        if (currentAlgoStrategyView != null) {
            final Map<String, Object> customData = new HashMap<String, Object>();
            customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.TRUE);
            currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.TEMPLATE, null, null, customData);
        }
    }

    /**
     * Lays out three rows of right-aligned caption and bold value, then the parameters box and the
     * viewable checkbox. The checkbox starts selected, so a record lacking the flag keeps it on.
     */
    private void addComponents() {
        JLabel nameLabel = new JLabel(NAME_STR);
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLbl = new NLabel(name);
        nameLbl.setFontBold();

        JLabel destinationLabel = new JLabel(DESTINATION_STR);
        destinationLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        destinationLbl = new NLabel(destination);
        destinationLbl.setFontBold();

        JLabel strategyLabel = new JLabel(BROKER_STRATEGY_STR);
        strategyLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        strategyLbl = new NLabel(subDestinationDisplayName);
        strategyLbl.setFontBold();

        final JPanel selectionPanel = new JPanel(new GridLayout(3, 2, 5, 5));
        selectionPanel.add(nameLabel);
        selectionPanel.add(nameLbl);
        selectionPanel.add(destinationLabel);
        selectionPanel.add(destinationLbl);
        selectionPanel.add(strategyLabel);
        selectionPanel.add(strategyLbl);

        allowViewableCB = new JCheckBox(ALLOW_VIEWABLE_STR);
        allowViewableCB.setSelected(true);

        // A single padded cell at column 2, row 2, which addParametersPanel fills.
        brokerMainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu", "0px, fill:default:grow, 0px"));
        brokerMainPanel.setBorder(ViewUtil.getTitleBorder(BROKER_STRATEGY_PARAMETERS_STR));
        // Only a new destination builds its parameters here. An existing one builds them in
        // loadDestination, after the stored parent and strategy have been read, or in the
        // constructor when no record was loaded.
        if (createNew) {
            addParametersPanel();
        }

        // Rows are the selection grid, a gap, the growing parameters box of at least 200px, a gap
        // and the checkbox; the column is at least 450px wide.
        JPanel mainPanel = new JPanel(new FormLayout(
                "5dlu, fill:[450px,default]:grow, 5dlu",
                "5dlu, default, 10dlu, fill:[200px,default]:grow, 5dlu, default, 5dlu"));
        mainPanel.add(selectionPanel, "2,2");
        mainPanel.add(brokerMainPanel, "2,4");
        mainPanel.add(allowViewableCB, "2,6");

        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Gives the buttons and checkbox fixed component names that do not depend on the localised
     * labels.
     */
    private void addComponentNames() {
        okButton.setName("button.save");
        cancelButton.setName("button.cancel");
        allowViewableCB.setName("checkbox.allow.viewable");
    }

    /**
     * Fills cell 2,2 either with the strategy editor or, when there is no editor or it has no
     * parameters, with a centred "no parameters" label.
     */
    private void addParametersPanel() {
        JPanel paramPanel = createParametersPanel();
        // createParametersPanel() will return null if there is no Algo View package for this destination
        if (paramPanel != null) {
            brokerMainPanel.add(paramPanel, "2,2");
        } else {
            brokerMainPanel.add(new JLabel(NO_PARAMETERS_STR), "2,2,C,C");
        }
    }

    /**
     * Resolves the parent destination, rebuilds currentAlgoStrategy and its view, and wraps the
     * view's panel in a padded panel only when the view reports parameters. It returns the
     * settingsPanel field, which this method assigns only in that case.
     */
    private JPanel createParametersPanel() {
        JPanel algoFieldPanel = null;

        destinationField = getDestinationField(destination, subDestinationName);
        initAlgoStrategysView(destinationField, subDestinationName);

        if (currentAlgoStrategyView != null) {
            algoFieldPanel = currentAlgoStrategyView.getAlgoPanel();
        }
        if ((algoFieldPanel != null) &&
                currentAlgoStrategyView.hasAlgoParameters()) {
            settingsPanel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", "10px, fill:default:grow, 10px"));
            settingsPanel.add(algoFieldPanel, "2,2");
        }
        return settingsPanel;
    }

    /**
     * Looks the parent up by name first. If that fails and the server connection has a
     * destinations list, it tries each real name mapped from the user-defined name, in order. It
     * keeps the first one that resolves and offers the requested strategy, and returns null when
     * none qualifies.
     */
    private OEFieldDestination getDestinationField(String parentDestinationName, String strategyName) {
        String destName = parentDestinationName;
        OEFieldDestination destField = AlgoStrategyUtil.getDestination(destName, null, false);

        if (destField == null) {
            // see if the user defined destination name, like CBOE, is now an actual destination
            final List<String> realDestinationNames = OEDestinationNameMap.getRealName(parentDestinationName);
            if (realDestinationNames != null) {
                OEDestinations destinations = OEServerConnection.getDestinations();

                if (destinations != null) {
                    for (String realName : realDestinationNames) {
                        OEFieldDestination realField = AlgoStrategyUtil.getDestination(realName, null, false);
                        if (realField != null) {
                            AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(realField, strategyName);

                            if (strategy != null) {
                                destName = realName;
                                destField = realField;
                                break;
                            }
                        }
                    }
                }
            }
        }

        return destField;
    }

    /**
     * Any command other than the Save text, such as Cancel, closes without saving; the flag is
     * reset first so it reflects only the last button.
     */
    public void actionPerformed(final ActionEvent e) {
        String command = e.getActionCommand();

        okButtonClicked = false;
        if (SAVE_STRING.equals(command)) {
            okButtonClicked = true;
            saveDestination();
        }

        dispose();
    }

    /**
     * Releases the view before the strategy and nulls both, so a repeated dispose skips them.
     */
    @Override
    public void dispose() {
        if (currentAlgoStrategyView != null) {
            currentAlgoStrategyView.dispose();
            currentAlgoStrategyView = null;
        }
        if (currentAlgoStrategy != null) {
            currentAlgoStrategy.dispose();
            currentAlgoStrategy = null;
        }
        super.dispose();
    }

    /**
     * Writes nothing when there is no master user; the record is type 26 keyed by name, the same
     * key loadDestination reads.
     */
    private void saveDestination() {
        final DataSource userData = UserData.getMasterUser();

        if (userData != null) {
            SettingsData sd = new SettingsData(26, name);
            sd.put("custom.destination.name", name);
            sd.put("custom.destination.parent", destination);

            // The strategy name comes from the live strategy, or falls back to the name passed in.
            // The display name falls back to the strategy name when it is empty. For example, with
            // no live strategy and a passed name of X, both keys store X.
            String strategy = null;
            String strategyDisp = null;
            if (currentAlgoStrategy != null) {
                strategy = currentAlgoStrategy.getName();
                strategyDisp = currentAlgoStrategy.getDisplayName();
            } else {
                strategy = subDestinationName;
            }
            if (Util.isEmpty(strategyDisp)) {
                strategyDisp = strategy;
            }
            sd.put("custom.destination.strategy", strategy);
            sd.put("custom.destination.strategy.dispname", strategyDisp);

            // The view adds its own parameter entries to the same record.
            if (currentAlgoStrategyView != null) {
                currentAlgoStrategyView.saveTo(sd);
            }

            // loadDestination reads this flag back with the current checkbox state as its default.
            sd.putBoolean("viewable.params", allowViewableCB.isSelected());
            StringOut.println("Saving Custom Destination: " + name);
            StringOut.println(sd);

            userData.saveSetting(sd);
        }
    }

    /**
     * Reads back the record that saveDestination writes. It does nothing if there is no master
     * user or no record under this name, and the constructor then builds the panel.
     */
    private void loadDestination() {
        final DataSource userData = UserData.getMasterUser();

        if (userData != null) {
            SettingsData sd = userData.getSettingsCollection(26).get(name);
            if (sd != null) {
                StringOut.println("Loading Custom Destination: " + name);
                StringOut.println(sd);

                destination = sd.get("custom.destination.parent");
                destinationLbl.setText(destination);

                subDestinationName = sd.get("custom.destination.strategy");
                subDestinationDisplayName = sd.get("custom.destination.strategy.dispname");
                if (Util.isEmpty(subDestinationDisplayName)) {
                    subDestinationDisplayName = subDestinationName;
                }
                // The panel is rebuilt from the parent and strategy just read, so the editor
                // matches the stored record before loadFrom fills it.
                if (!createNew) {
                    brokerMainPanel.removeAll();
                    addParametersPanel();
                }

                boolean customParametersMatched = true;

                // loadFrom returns false when the stored parameters do not fit the current
                // strategy; with no view the record counts as matching.
                if (currentAlgoStrategyView != null) {
                    customParametersMatched = currentAlgoStrategyView.loadFrom(sd);
                }

                // The live strategy's display name takes precedence over the stored one.
                if (currentAlgoStrategy != null) {
                    subDestinationDisplayName = currentAlgoStrategy.getDisplayName();
                }

                strategyLbl.setText(subDestinationDisplayName);
                allowViewableCB.setSelected(sd.getBoolean("viewable.params", allowViewableCB.isSelected()));

                // Warns but keeps the loaded values, so the user can reconfigure and save.
                if (!customParametersMatched) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("User Defined Destination '").append(name);
                    sb.append("' is no longer in sync with Broker Strategy '").append(subDestinationDisplayName);
                    sb.append("'.\nPlease reconfigure and save the destination.");

                    JOptionPane.showMessageDialog(parent,
                            sb.toString(),
                            "User Defined Destination Out Of Sync",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
        }
    }


    /**
     * Meaningful after the constructor returns: true only if the last action was Save.
     */
    public boolean okButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Method required by interface PackVertically
     */
    public void packVertically() {
        pack();
    }
}
