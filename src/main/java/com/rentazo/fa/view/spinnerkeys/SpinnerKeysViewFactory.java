/*
 * Builds SpinnerKeysView panels in one of three layout styles, each bound to a caller-supplied
 * listener, and offers a standalone demo. The demo builds its window on the Swing event thread and
 * tries the Windows look and feel. It wires one printing listener into all three views, stacks
 * them in a single form column, and cleans up each view when the frame is disposed.
 */
package com.rentazo.fa.view.spinnerkeys;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyActionEvent;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeysViewListener;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class SpinnerKeysViewFactory {
    /**
     * The three factory methods differ only in the LayoutStyle they pick; the listener goes
     * unchanged to the view constructor, which receives its button and key events.
     */
    public static SpinnerKeysView getFlatSpinnerKeysView(SpinnerKeysViewListener client) {
        return new SpinnerKeysView(client, SpinnerKeysView.LayoutStyle.FLAT);
    }

    public static SpinnerKeysView getStackedThreeRowSpinnerKeysView(SpinnerKeysViewListener client) {
        return new SpinnerKeysView(client, SpinnerKeysView.LayoutStyle.STACKED_THREE_HIGH);
    }

    public static SpinnerKeysView getStackedTwoRowSpinnerKeysView(SpinnerKeysViewListener client) {
        return new SpinnerKeysView(client, SpinnerKeysView.LayoutStyle.STACKED_TWO_HIGH);
    }

    public static void main(String[] args) {
        // The window is built later on the event dispatch thread, because Swing components should
        // be created and changed only there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Turns off bold fonts for the Metal look and feel, which stays in use if the
                // Windows look and feel below cannot be loaded.
                UIManager.put("swing.boldMetal", Boolean.FALSE);
                createAndShowGUI();
            }
        });
    }

    private static void createAndShowGUI() {
        //Create and set up the window.
        try {
            // Any failure, such as the class being absent on a non-Windows runtime, is swallowed,
            // so the demo still runs with the current look and feel.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }

        // One listener is shared by all three views, so the printed lines do not show which view
        // raised an event.
        SpinnerKeysViewListener listener = new SpinnerKeysViewListener() {
            @Override
            public void applySpinnerKeysViewActionButton(ActionEvent event, TradeType side) {
                System.out.println("client received spinner key view action button - side=" + side.toString() + ", action=" + event.getActionCommand());

            }

            @Override
            public void applySpinnerKeyAction(SpinnerKeyActionEvent event) {
                System.out.println("client received spinner key event: " + event.toString());

            }

        };
        final SpinnerKeysView spinnerKeysViewFlat = getFlatSpinnerKeysView(listener);
        final SpinnerKeysView spinnerKeysViewTwoRow = getStackedTwoRowSpinnerKeysView(listener);
        final SpinnerKeysView spinnerKeysViewThreeRow = getStackedThreeRowSpinnerKeysView(listener);
        // dispose is overridden so that each view's cleanup runs after the frame itself has been
        // torn down, whenever the frame is disposed.
        JFrame frame = new JFrame() {
            @Override
            public void dispose() {
                super.dispose();
                spinnerKeysViewFlat.cleanup();
                spinnerKeysViewTwoRow.cleanup();
                spinnerKeysViewThreeRow.cleanup();
            }
        };
        CellConstraints cc = new CellConstraints();
        Container c = frame.getContentPane();
        // One column at preferred width and three rows at preferred height: the flat view goes in
        // row 1, the two-row view in row 2 and the three-row view in row 3, each centred in its
        // cell.
        c.setLayout(new FormLayout("pref", "pref, pref, pref"));
        c.add(spinnerKeysViewFlat, cc.xy(1, 1, "center, center"));
        c.add(spinnerKeysViewTwoRow, cc.xy(1, 2, "center, center"));
        c.add(spinnerKeysViewThreeRow, cc.xy(1, 3, "center, center"));
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

}
