/*
 * Right-aligned button bar. It builds its buttons from command strings that share one
 * ActionListener or from Action objects, or it takes prebuilt components as given. Built buttons
 * are stored by their text or action name, so getButton and getButtons return them. Components
 * passed in directly go only into the comps list and are never returned by either method.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

public class ButtonPanel extends LAFButtonbarPanel {

    /**
     * Keyed by button text or Action NAME. A duplicate key keeps only the later button in the map,
     * while both buttons stay on the panel.
     */
    private Map<String, JButton> btns = new HashMap<String, JButton>();
    private List<JComponent> comps = new ArrayList<JComponent>();

    // manually created component list
    public ButtonPanel(List<JComponent> components) {
        setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
        for (JComponent comp : components) {
            add(comp);
            comps.add(comp);
        }
    }

    public ButtonPanel(ActionListener listener, String[] commands) {
        this(listener, commands, null);
    }

    // using abstract actions with own button locations
    public ButtonPanel(AbstractAction[] actions, int[] mnemonics) {
        setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
        int i = 0;
        for (AbstractAction action: actions) {
            JButton btn = createButton(action, true);
            if (mnemonics != null) {
                // The mnemonics array is indexed in step with the actions, so when it is given it
                // has to be at least as long, or the loop throws ArrayIndexOutOfBoundsException.
                btn.setMnemonic(mnemonics[i]);
            }
            add(btn);
            // Each action needs a NAME value; a missing one makes toString throw here.
            btns.put(action.getValue(Action.NAME).toString(), btn);
            i++;
        }
    }

    public ButtonPanel(ActionListener listener, String[] commands, int[] mnemonics) {
        setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
        int i = 0;
        for (String s: commands) {
            JButton btn = createButton(s, true);
            btn.addActionListener(listener);
            if (mnemonics != null) {
                btn.setMnemonic(mnemonics[i]);
            }
            add(btn);
            btns.put(s, btn);
            i++;
        }
    }

    public JButton getButton(String name) {
        return btns.get(name);
    }

    public Collection<JButton> getButtons() {
        // Returns the map's live values view, in hash order rather than display order.
        return btns.values();
    }

    /**
     * Creates a button with the specified text, named after the text without spaces.
     */
    public static JButton createButton(String text, boolean isToolbarOrButtonbar) {
        JButton button = new JButton();
        button.setText(text);
        // Example: "Save As" gives the name "button.SaveAs".
        button.setName("button."+stripSpaces(text));
        button.setForeground(LAFSettings.getButtonFgColor());
        return button;
    }
    
    public static JButton createButton(Action action, boolean isToolbarOrButtonbar) {
        JButton button = new JButton(action);
        // The JButton constructor takes this text from the action's NAME, so a null name makes
        // stripSpaces throw.
        String text = button.getText();
        button.setName("button."+stripSpaces(text));
        button.setForeground(LAFSettings.getButtonFgColor());
        return button;
    }

    private static String stripSpaces(String text)
    {
        return text.replace(" ", "");
    }

}
