/*
 * Builds a setup dialog for a RoutingAction. The constructor hands the parent's frame and a fixed
 * title to the WizardDialog superclass, stores the parent and the action, then calls init().
 * addPanels() supplies the content: a MainRoutingPanel followed by a 500x200 spacer.
 * MainRoutingPanel lays out, on one GridBagLayout, a rule list with seven buttons beside it, a
 * read-only selected-rule area, two exclusive order-priority radio buttons, a confirmation check
 * box and an empty defaults panel. Button clicks only print their action command, and main() shows
 * the panel alone in a plain frame.
 */
package com.rentazo.fa.view.routing;

import com.rentazo.fa.data.plugin.action.defaultactions.RoutingAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.WizardDialog;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class RoutingActionSetupDialog extends WizardDialog {

    private RoutingAction action;
    private ILFrame parent;
    private MainRoutingPanel mainRoutingPanel;

    public RoutingActionSetupDialog(ILFrame parent, RoutingAction action)
    {
        super(parent.getFrame(), "Routing Action Setup");
        this.parent = parent;
        // Both fields are assigned before init() is called, so they already hold their values
        // during init().
        this.action = action;
        super.init();
    }

    protected void addPanels()
    {
        mainRoutingPanel = new MainRoutingPanel();
        addPanel(mainRoutingPanel);

        JPanel spacerPanel = new JPanel();
        // The spacer carries only a preferred size of 500x200 and no content.
        spacerPanel.setPreferredSize(new Dimension(500, 200));
        addPanel(spacerPanel);
    }

    public static void main(String[] args)
    {
        // Runs the panel on its own, without a dialog, RoutingAction or ILFrame, and closing the
        // frame ends the JVM through System.exit(0).
        JFrame frame = new JFrame();
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        frame.add(new RoutingActionSetupDialog.MainRoutingPanel());
        frame.pack();
        frame.setVisible(true);
    }

    private static class MainRoutingPanel extends JPanel implements ActionListener {

        /**
         * There is one label per button, and setupButtons places label i in grid row i of column
         * 1, which is why the rule list spans rows 0 to 6.
         */
        private static final String[] BUTTON_TEXT = {"New Rule...",
                                                     "Edit Rule...",
                                                     "New Route...",
                                                     "Edit Route...",
                                                     "Up",
                                                     "Down",
                                                     "Delete"};

        private JList ruleDisplayList = new JList();
        private List<JButton> buttonList = new ArrayList<JButton>(7);
        private JTextArea selectedRuleDisplayArea = new JTextArea(3, 50);
        private JRadioButton alwaysUsePrimaryRadio = new JRadioButton("Always use primary if available");
        private JRadioButton roundRobinRadio = new JRadioButton("Round Robin available destinations");
        private JCheckBox viewRoutingOptionsCheckBox = new JCheckBox("View routing options prior to order confirmation");

        public MainRoutingPanel()
        {
            setBorder(new EmptyBorder(10, 10, 10, 10));
            setPreferredSize(new Dimension(500, 500));
            // Anchor value 17 in the constraints below is GridBagConstraints.WEST. The rule list
            // in column 0 spans seven rows with weight 1.0 both ways, so it takes all extra space
            // beside the button column.
            setLayout(new GridBagLayout());

            // ----- rules:
            add(new JScrollPane(ruleDisplayList),
                new GridBagConstraints(0, 0, 1, 7, 1.0, 1.0, 17, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // ----- buttons:
            setupButtons();

            // ----- selected rule:
            JPanel selectedRuleDisplayPanel = new JPanel(new BorderLayout());
            selectedRuleDisplayPanel.setBorder(new TitledBorder("Selected Rule"));
            // Two newlines give the area three lines of text, matching the three rows it was
            // created with. The panel's background and setEditable(false) make it look like a
            // read-only display.
            selectedRuleDisplayArea.setText("\n\n");
            selectedRuleDisplayArea.setBackground(selectedRuleDisplayPanel.getBackground());
            selectedRuleDisplayArea.setEditable(false);
            selectedRuleDisplayPanel.add(selectedRuleDisplayArea, BorderLayout.CENTER);
            // This and the rows below (7 to 10) span both columns with vertical weight 0, so only
            // the rule list grows vertically.
            add(selectedRuleDisplayPanel,
                new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0, 17, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

            // ----- order priority:
            JPanel orderPriorityPanel = new JPanel(new GridLayout(1, 2));
            orderPriorityPanel.setBorder(new TitledBorder("Order Priority"));
            // The group lets at most one of the two radios be selected, and neither is selected at
            // start.
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(alwaysUsePrimaryRadio);
            buttonGroup.add(roundRobinRadio);
            orderPriorityPanel.add(alwaysUsePrimaryRadio);
            orderPriorityPanel.add(roundRobinRadio);

            add(orderPriorityPanel,
                new GridBagConstraints(0, 8, 2, 1, 1.0, 0.0, 17, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

            // ----- view routing options check box:
            add(viewRoutingOptionsCheckBox,
                new GridBagConstraints(0, 9, 2, 1, 1.0, 0.0, 17, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));

            // ----- single order defaults:
            JPanel singleOrderDefaultsPanel = new JPanel();
            singleOrderDefaultsPanel.setBorder(new TitledBorder("Single Order Defaults:"));
            add(singleOrderDefaultsPanel,
                new GridBagConstraints(0, 10, 2, 1, 1.0, 0.0, 17, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
        }

        private void setupButtons()
        {
            // Anchor 18 below is GridBagConstraints.NORTHWEST and fill 0 is NONE, so each button
            // keeps its own size while the widest preferred width is tracked.
            int maxWidth = 0;
            for (int row=0; row<BUTTON_TEXT.length; row++)
            {
                JButton button = new JButton(BUTTON_TEXT[row]);
                button.addActionListener(this);
                buttonList.add(button);
                add(button, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, 18, 0, new Insets(0, 10, 10, 0), 0, 0));
                maxWidth = Math.max(maxWidth, button.getPreferredSize().width);
            }

            // uniformly size the buttons:
            Dimension size = new Dimension(maxWidth, buttonList.get(0).getPreferredSize().height);
            // Every button gets the widest width and the first button's height; for example,
            // widths 80 and 110 give all seven buttons a width of 110. Minimum and maximum sizes
            // are pinned too, since GridBagLayout falls back to minimum sizes when space is short.
            // buttonList.get(0) needs BUTTON_TEXT to be non-empty.
            for (JButton button : buttonList)
            {
                button.setPreferredSize (size);
                button.setMinimumSize (size);
                button.setMaximumSize (size);
            }
        }

        public void actionPerformed(ActionEvent actionEvent)
        {
            // No action command is set on the buttons, so each JButton reports its label, for
            // example [Up], and clicks are only logged.
            Util.printtm("\n\nactionEvent = [" + actionEvent.getActionCommand() + "]\n");
        }
    }
}
