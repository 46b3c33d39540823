/*
 * Builds a standalone window with two toggle shelves, brokers and formulas, where choosing a
 * broker limits which formulas can be picked. Allowed pairs live in a shared list of
 * "broker~formula" strings. Each broker button's action rebuilds the enabled state of every
 * formula button from that list, and makes sure an allowed formula is selected when one exists.
 * Formula actions only print their command. main installs the Nimbus look and feel, then builds
 * and shows the frame on the Swing event thread.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.fa.view.toolbar.ShelfContainer;
import com.rentazo.fa.view.toolbar.ShelfMenuAbstractPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PairsShelfDemo extends JFrame {

    /**
     * Static, so it is shared by every frame built in this JVM. Lookups use List.contains, so
     * matching is exact and case sensitive.
     */
    private static final List<String> enabledCombinations = new ArrayList<String>();

    private static final String FORMULA = "Formula";
    private static final String BROKER = "Broker";

    /**
     * Holds both shelves; the broker actions read the formula shelf's buttons from it when they
     * fire, and getShelfContainer exposes it.
     */
    ShelfContainer container;

    public PairsShelfDemo() {
        super ("Pairs Shelf Demo");
        setLayout(new BorderLayout());

        JPanel contentPanel = new JPanel(new BorderLayout());

        container = new ShelfContainer(false);

        // ----------------------------------------------------
        // example of using the container hierarchically
        // in some cases you might want to use one container group to control other, or
        // to have one group enabled specific options based on the selection in another group
        // ----------------------------------------------------

        // broker selected indicates allowable models
        class BrokerAction extends AbstractAction {
            /**
             * Works in two passes over the formula buttons, so the fallback is chosen from the
             * selection as it was before any button is disabled or deselected.
             */
            @Override
            public void actionPerformed(ActionEvent evt) {
                System.out.println ("evt: " + evt.getActionCommand());

                // find whether an enabled button is selected, else the first enabled button
                boolean needSelection = true;

                // Holds the first allowed button in shelf order and is used only when no allowed
                // button was already selected. The break below can leave it set, which has no
                // effect because needSelection is then false.
                ShelfButton defaultSelection = null;
                for (ShelfButton b : container.getButtons(FORMULA)) {
                    // Keys are the event's action command joined to the button text, e.g. command
                    // "UBS" and button "Ratio" give "UBS~Ratio", which is listed.
                    if (!enabledCombinations.contains(evt.getActionCommand() + "~" + b.getText())) {
                        continue;
                    }

                    if (b.isSelected()) {
                        needSelection = false;
                        break;
                    }

                    if (defaultSelection == null) {
                        defaultSelection = b;
                    }
                }

                // now loop through all the formula buttons and set the enable state per the new broker
                for (ShelfButton b : container.getButtons(FORMULA)) {
                    boolean allowed = enabledCombinations.contains(evt.getActionCommand() + "~" + b.getText());
                    b.setEnabled(allowed);
                    // A selection the new broker does not allow is cleared, e.g. switching from
                    // CSFB with Generic selected to UBS disables and deselects Generic, since
                    // "UBS~Generic" is absent.
                    if (!allowed && b.isSelected()) {
                        b.setSelected(false);
                    }
                }

                // With UBS this picks the first of Risk Arb, Pct Return or Ratio in the order
                // getButtons returns them. If the broker allows nothing, all formula buttons end
                // disabled and unselected.
                if (needSelection && defaultSelection != null) {
                    defaultSelection.setSelected(true);
                }
            }
        }

        BrokerAction brokerActionA = new BrokerAction();
        BrokerAction brokerActionB = new BrokerAction();
        BrokerAction brokerActionC = new BrokerAction();

        class FormulaAction extends AbstractAction {
            @Override
            public void actionPerformed(ActionEvent evt) {
                System.out.println ("evt: " + evt.getActionCommand());
            }
        }

        FormulaAction formulaActionA = new FormulaAction();
        FormulaAction formulaActionB = new FormulaAction();
        FormulaAction formulaActionC = new FormulaAction();
        FormulaAction formulaActionD = new FormulaAction();

        // The shelf names BROKER and FORMULA are the keys the broker action passes to getButtons,
        // so they must match exactly.
        container.addShelf(BROKER, "Select broker", false);
        ShelfButton csfb = container.addButtonToShelf (BROKER, "CSFB", null, brokerActionA, null);
        csfb.setToggleMode(true);

        ShelfButton ubs = container.addButtonToShelf (BROKER, "UBS", null, brokerActionC, null);
        ubs.setToggleMode(true);

        container.addShelf(FORMULA, "Select formula", false);
        ShelfButton g = container.addButtonToShelf (FORMULA, "Generic", null, formulaActionA, null);
        g.setToggleMode(true);

        ShelfButton ra = container.addButtonToShelf (FORMULA, "Risk Arb", null, formulaActionB, null);
        ra.setToggleMode(true);

        ShelfButton pr = container.addButtonToShelf (FORMULA, "Pct Return", null, formulaActionC, null);
        pr.setToggleMode(true);

        ShelfButton rt = container.addButtonToShelf (FORMULA, "Ratio", null, formulaActionD, null);
        rt.setToggleMode(true);

        // initial selections
        csfb.setSelected (true);
        ra.setSelected (true);

        // create a list to indicate allowable combinations
        enabledCombinations.add("CSFB~Generic");
        // CSFB allows Generic and Risk Arb, so the initial Risk Arb selection is a valid pair; UBS
        // allows every formula except Generic.
        enabledCombinations.add("CSFB~Risk Arb");

        enabledCombinations.add("UBS~Ratio");
        enabledCombinations.add("UBS~Risk Arb");
        enabledCombinations.add("UBS~Pct Return");

        contentPanel.add (container.getComponent(), BorderLayout.NORTH);

        container.installShelfMenu(new ShelfMenuAbstractPanel() {
            @Override
            protected JPanel createContentPane() {
                return null;
            }
        });

        // The content panel is wrapped in a JLayer with no layer UI set here, and the layer, not
        // the panel, is added to the frame.
        JLayer<JComponent> layer = new JLayer<JComponent>(contentPanel);
        add(layer, BorderLayout.CENTER);
    }


    public ShelfContainer getShelfContainer() { return container; }

    public static void main(String[] args) {

        // The look and feel is installed before any component is created, so the frame picks it
        // up.
        AllApplet.installLafNimbus();

        // Swing components are created and shown on the event dispatch thread.
        SwingUtilities.invokeLater(
            new Runnable(){
                @Override
                public void run(){
                    PairsShelfDemo frame = new PairsShelfDemo ();
                    frame.setDefaultCloseOperation(EXIT_ON_CLOSE);
                    frame.setSize(725, 600);
                    frame.setVisible(true);
                }
            }
        );
    }

}
