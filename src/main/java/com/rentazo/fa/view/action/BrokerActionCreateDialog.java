package com.rentazo.fa.view.action;

import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * A wizard-style dialog for creating an action.
 */
public class BrokerActionCreateDialog extends WizardDialog {

    /**
     * Resource bundle for this class.
     */
    protected static ResourceBundle resources = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    /**
     * The title of the action create dialog.
     */
    protected static final String TITLE = resources.getString("BAPD_Title");

    /**
     * Action to be modified in this dialog.
     */
    protected BrokerAction action;

    /**
     * Underlying order library.
     */
    protected Library library;

    /**
     * Panel showing broker action fields.
     */
    protected BrokerActionPanel brokerActionPanel;

    /**
     * Panel showing broker action fields specific to the current strategy.
     */
    protected OrderActionCreateBrokerStrategyPanel strategyFieldsPanel;

    private boolean isActionEdit = false;

    /**
     * Create a new broker action creation dialog owned by the given parent and modifying the specified action.
     *
     * @param parent       the specified parent.
     * @param action       the specified action.
     * @param isActionEdit isActionEdit
     */
    public BrokerActionCreateDialog(Container parent, BrokerAction action, boolean isActionEdit) {
        this(parent, action, null, isActionEdit);
    }

    /**
     * Create a new broker action creation dialog owned by the given parent and modifying the specified action,
     * using the given library.
     *
     * @param parent       the specified parent.
     * @param action       the specified action.
     * @param library      the underlying library.
     * @param isActionEdit isActionEdit
     */
    public BrokerActionCreateDialog(Container parent, BrokerAction action, Library library, boolean isActionEdit) {
        super(parent, TITLE);
        this.action = action;
        this.library = library;
        this.isActionEdit = isActionEdit;

        // Called last so that action, library and isActionEdit are already set when initialization
        // runs; addPanels reads action and isActionEdit.
        super.init();
    }

    public void dispose() {
        super.dispose();
    }

    /**
     * Resize the dialog.
     */
    @Override
    protected void resize() {

        // Pack first so getSize reflects the content currently laid out; the loop below then
        // widens that size for larger panels.
        pack();

        Dimension pref = getSize();

        // -1 marks "no panel seen"; with no panels all four stay -1 and the packed size is used
        // unchanged.
        int firstPanelWidth = -1;
        int firstPanelHeight = -1;
        int maxWidth = -1;
        int maxHeight = -1;
        int index = 0;

        // check each pane to find the largest size
        for (JPanel panel : panels) {
            Dimension dim = panel.getPreferredSize();
            maxWidth = Math.max(dim.width, maxWidth);
            maxHeight = Math.max(dim.height, maxHeight);

            // Growth is measured against the first panel. If it is 300x200 and the largest is
            // 420x250, the packed size grows by 120 wide and 50 high.
            if (index == 0) {
                firstPanelWidth = dim.width;
                firstPanelHeight = dim.height;
            }
            index++;
        }

        if (maxWidth > firstPanelWidth) {
            pref.width += (maxWidth - firstPanelWidth);
        }
        if (maxHeight > firstPanelHeight) {
            pref.height += (maxHeight - firstPanelHeight);
        }

        setSize(pref);
        // With no parent the dialog keeps whatever location it already has.
        if (parent != null) {
            setDefaultLocation(parent);
        }

    }

    /**
     * Add action panels to this dialog.
     */
    protected void addPanels() {

        // The action is passed only when editing, so its strategy values are preloaded; a new
        // action starts the strategy panel with none.
        if (isActionEdit) {
            strategyFieldsPanel = new OrderActionCreateBrokerStrategyPanel(action);
        } else {
            strategyFieldsPanel = new OrderActionCreateBrokerStrategyPanel(null);
        }
        brokerActionPanel = new BrokerActionPanel(null, action);
        // Re-evaluates the strategy panel whenever the strategy choice changes, so the second pane
        // appears or disappears to match.
        brokerActionPanel.addStrategyListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateStrategyFieldsPanelState();
            }
        });

        addPanel(brokerActionPanel);

        // Run once after the first panel is added so the initial strategy decides whether the
        // strategy pane exists from the start.
        updateStrategyFieldsPanelState();
    }

    /**
     * update the state of the strategy fields panel.
     */
    private void updateStrategyFieldsPanelState() {
        String destination = brokerActionPanel.getDefaultDestination();
        String strategy = brokerActionPanel.getDefaultStrategy();
        strategyFieldsPanel.setStrategy(destination, strategy);

        // -1 means the strategy panel is not currently one of the wizard panels.
        int index = getPanelIndex(strategyFieldsPanel);
        // The panel is added at most once, and only while it has viewable algo fields; otherwise
        // any existing copy is removed.
        if (strategyFieldsPanel.hasAlgoFields() && strategyFieldsPanel.isViewable()) {
            // add if it doesn't exist
            if (index == -1) {
                addPanel(strategyFieldsPanel);
            }
        } else {
            if (index > -1) {
                removePanelAt(index);
            }
        }
    }

    protected void showNextPane() {
        int currentIndex = getPaneIndex();

        // Leaving the first pane refreshes the strategy fields so the next pane reflects the
        // latest destination and strategy.
        if (currentIndex == 0) {
            //  update strategy settings panel
            String destination = brokerActionPanel.getDefaultDestination();
            String strategy = brokerActionPanel.getDefaultStrategy();
            strategyFieldsPanel.setStrategy(destination, strategy);
        }

        super.showNextPane();
    }

    public void showPreviousPane() {
        super.showPreviousPane();
    }

    /**
     * Return whether the <b>OK</b> button was clicked.
     *
     * @return true if the Ok button was clicked.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Both panels are created only in addPanels, hence the null checks.
     */
    public void updateValues(BrokerAction action) {
        if (brokerActionPanel != null) {
            brokerActionPanel.updateActionFromPanel(action);
        }
        if (strategyFieldsPanel != null) {
            strategyFieldsPanel.updateActionFromPanel(action);
        }

    }

    public static void main(String[] args) {

        try {
            // If this look and feel cannot be loaded, the default one stays in effect.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            // ignore
        }

        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        frame.setVisible(true);

        BrokerActionCreateDialog brokerActionPanelDialog = new BrokerActionCreateDialog(frame,
                null,
                false);


        if (brokerActionPanelDialog.getOkButtonClicked()) {
        }
    }
}
