package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * This dialog is used to select a Monitored Pair to load from the list of available monitored pairs.
 */
public class SelectMonitoredPairDialog extends NDialog implements ActionListener {

    private static final String TITLE = "Select Monitored Pair";
    private static final String PROMPT = "Select Monitored Pair to Load";

    /**
     * Field initializers run before the constructor body, so the list is filled from
     * MonitoredPairMgr before initMainPanel configures it.
     */
    private PairsJList pairsJList = new PairsJList();
    private JButton okButton;
    private boolean okButtonClicked = false;
    private MonitoredPair selectedPair = null;
    /**
     * compareAndSet lets only the first dispose call reach super.dispose(), even if it is called
     * again.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean (false);


    /**
     * The dialog constructor
     * @param parent the container in which the constructor will reside
     */
    public SelectMonitoredPairDialog (Container parent) {
        // setVisible(true) comes last so every component is built and packed first. If the dialog
        // is modal, it blocks there, and callers read the result after the constructor returns.
        super (parent, TITLE, true);

        JPanel mainPanel = initMainPanel();
        JPanel buttonBar = initButtonPanel();

        getContentPane().setLayout (new BorderLayout());
        getContentPane().add (mainPanel, BorderLayout.CENTER);
        getContentPane().add (buttonBar, BorderLayout.SOUTH);

        View.changeFontStatic (getContentPane(), LAFSettings.getDialogFont());

        setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
        setResizable (true);
        pack();

        setDefaultLocation (parent);
        setVisible (true);
    }

    /**
     * Close the window and dispose of component parts to release system resources
     * Always call the super class dispose() when overriding this method.
     */
    public void dispose() {
        // this method will be called more than once if the main window that owns this window is closed with the menubar.
        // "isDisposed" will make sure the code in dispose() is only done once.
        if (isDisposed.compareAndSet (false, true)) {
           super.dispose();
        }
    }

    private JPanel initMainPanel() {

        pairsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        pairsJList.addMouseListener (new MouseAdapter() {
            public void mouseClicked (MouseEvent e) {
                // Ignores clicks that arrive after the dialog has been disposed.
                if (isDisposed.get()) {
                    return;
                }
                if (e.getClickCount() == 2) {
                    // simulate a mouse click on the okButton to get the selected event
                    SwingUtilities.invokeLater (() -> {
                                                       okButton.doClick();
                                                   });
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane (pairsJList);
        DividerTitle header = ViewDefaults.getTitleDivider (PROMPT, SwingConstants.CENTER);

        // The list column is at least 180dlu wide and grows. Row 2 holds the title, and row 3
        // holds the list and takes the extra height.
        JPanel mainPanel = new JPanel (new FormLayout ("5dlu, fill:[180dlu, default]:grow, 5dlu", "5dlu, default, fill:default:grow, 5dlu"));
        mainPanel.add (header, "2,2");
        mainPanel.add (scrollPane, "2,3");

        return mainPanel;
    }

    private JPanel initButtonPanel() {
        okButton = new JButton (OK_STRING);
        okButton.setOpaque(false);
        JButton cancelButton = new JButton (CANCEL_STRING);
        cancelButton.setOpaque(false);

        List<JButton> buttonList = new ArrayList<>();
        buttonList.add (okButton);
        buttonList.add (cancelButton);
        okButton.addActionListener (this);
        cancelButton.addActionListener (this);
        installKeyboardActions (okButton, cancelButton);

        return createButtonPanelNew (buttonList, true);
    }

    /**
     * The method called when any of the buttons on this dialog is clicked.
     * @param event contains information about the object that called this method
     */
    public void actionPerformed (ActionEvent event) {
        // Stops a second button event from re-running the result logic after dispose.
        if (isDisposed.get()) {
            return;
        }
        if (event.getSource() == okButton) {
            okButtonClicked = true;
            // Can be null when no row is selected. okButtonClicked is still true in that case.
            selectedPair = pairsJList.getSelectedPair();
            dispose();
        }
        else {
            // Cancel, or any source other than OK, closes the dialog with no result.
            okButtonClicked = false;
            dispose();
        }
    }

    /**
     * Gets the selected monitored pair
     * @return the selected MonitoredPair, null if none has been chosen
     */
    public MonitoredPair getSelectedPair() {
        // A pair is returned only after OK. Cancel or closing the window gives null even if a row
        // was selected.
        MonitoredPair pair = null;

        if (okButtonClicked) {
            pair = selectedPair;
        }

        return pair;
    }

    /**
     * Gets the ok button clicked field which indicates whether
     * or not the ok button was clicked for this dialog
     * @return true if the ok button is clicked
     */
    public boolean okButtonClicked() {
        return okButtonClicked;
    }

    /**
     * A subclass of JList used to display the names of the available monitored pairs
     * and return the monitored pair the user selects
     */
    public class PairsJList extends JList<String> {

        /**
         * If two pairs share a name, the later one overwrites the earlier, and both list rows
         * resolve to it.
         */
        HashMap <String, MonitoredPair> pairMap = new HashMap<>();       // <name of pair, MonitoredPair object>
        List <MonitoredPair> allPairs = null;

        /**
         * Class constructor that initializes the list and puts the monitored pair names
         * in the list control
         */
        public PairsJList() {
            populateList();

            // Visible rows are clamped to 15..20. For example, 3 pairs show 15 rows and 30 pairs
            // show 20 rows with scrolling.
            int count = getModel().getSize();
            int visibleRows = count;
            if (visibleRows < 15) {
                visibleRows = 15;
            }
            else if (visibleRows > 20) {
                visibleRows = 20;
            }
            setVisibleRowCount(visibleRows);
            setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
        }

        /**
         * Gets the currently selected monitored pair, return null is no pair has been selected
         * @return the currently selected monitored pair
         */
        public MonitoredPair getSelectedPair () {
            MonitoredPair pair = null;
            String name = getSelectedValue();
            if (name != null) {
                pair = pairMap.get(name);
            }
            return pair;
        }

        /**
         * Populates the list with the names of all monitored pairs from the MonitoredPairMgr
         */
        public void populateList() {
            List<String> pairNamesList = getPairNamesList();

            String [] pairNamesArray = new String [pairNamesList.size()];
            for (int i = 0; i < pairNamesList.size(); ++i) {
                pairNamesArray [i] = pairNamesList.get(i);
            }

            if (pairNamesArray != null) {
                this.setListData(pairNamesArray);
            }
        }

        /**
         * Get the names of all the monitored pairs and rebuild the name to pair map.
         *
         * @return the sorted list of monitored pair names.
         */
        public List<String> getPairNamesList() {
            // The map is cleared and rebuilt on each call so it matches the names being displayed.
            allPairs = MonitoredPairMgr.getPairsList();
            pairMap.clear();
            List <String> pairNameList = new ArrayList<>();

            for (MonitoredPair pair : allPairs) {

                String pairName = pair.getName();
                pairNameList.add (pairName);
                pairMap.put (pairName, pair);
            }

            // Sort the names
            Collections.sort(pairNameList, new StringComparator());
            return pairNameList;
        }
    }
}
