/*
 * A horizontal entry panel with a price increment editor and an information toggle button.
 * Selecting the button saves the root pane's current glass pane and installs a help overlay in its
 * place; deselecting it puts the saved pane back and hides the overlay. An incoming plugin action
 * event that carries symbol data resets the editor's step to that symbol's tick increment and
 * clears its value. Change listeners are handed straight to the editor, so callers hear about
 * offset edits without reaching the editor itself.
 */
package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;

/**
 * <code>QuickEntryPanel</code> allows easy and quick entry of a desired offset.
 * The panel has a single price increment box and an <i>information</i> toggle
 * button which displays help in an overlay.
 * <p>
 * 
 * The <code>QuickEntryOverlay</code> is installed as the glass pane of the
 * root pane while the information button is selected.
 */
public class QuickEntryPanel extends JPanel implements ComponentListener, ActionListener {
    /**
     * Loaded once when the class loads, so every panel shares one resource handler and one info
     * icon.
     */
    private static final ResourceHandler resourceHandler = ResourceManager
            .getResourceHandler("com.rentazo.fa.view.plugin.bundled.BundledPluginBundle", IdeaLinkResourceLocationIdentifier
                    .getResourceLocationIdentifier());
    private static final URL imageURL = resourceHandler.getResource("infoImage");
    private static final ImageIcon infoIcon = new ImageIcon(imageURL);

    private PriceIncrementEditor offsetInput;
    private JToggleButton infoButton;
    /**
     * The glass pane that was in place before the overlay went in, kept so it can be restored. It
     * is null before the first selection, when the panel had no root pane, and after the panel is
     * hidden.
     */
    private Component defaultGlassPane;

    /**
     * Built once with the button and reused on every toggle instead of being recreated.
     */
    private QuickEntryOverlay infoOverlay;

    public QuickEntryPanel() {
        initComponents();

    }

    private void initComponents() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        infoButton = new JToggleButton(infoIcon);
        // Unselected, the button has a 1-pixel black line border; selected, it gets a 1-pixel
        // empty border, so its size is the same in both states.
        infoButton.setBorder(new LineBorder(Color.BLACK, 1));
        infoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doInfoToggle();
            }
        });

        offsetInput = new PriceIncrementEditor(false, 5);
        // Starting step of 0.01, which is also the fallback when a symbol reports a zero tick
        // increment.
        offsetInput.setIncrement(0.01);
        add(offsetInput);
        add(Box.createHorizontalStrut(2));
        add(infoButton);
        infoOverlay = new QuickEntryOverlay(infoButton);
    }

    /**
     * Acts on the state the toggle has already switched to. The current glass pane must be saved
     * before the overlay is installed, or the overlay would replace it and nothing could be
     * restored.
     */
    private void doInfoToggle() {
        if (infoButton.isSelected()) {
            defaultGlassPane = getGlassPane();
            infoButton.setBorder(new EmptyBorder(1, 1, 1, 1));
            setGlassPane(infoOverlay);
            infoOverlay.setVisible(true);
        } else {
            infoButton.setBorder(new LineBorder(Color.BLACK, 1));
            // When no pane was saved, the root pane's glass pane is left as it is and only the
            // overlay is hidden.
            if (defaultGlassPane != null) {
                setGlassPane(defaultGlassPane);
            }
            infoOverlay.setVisible(false);
        }
    }

    /**
     * Returns null while the panel is outside any window, and setGlassPane does nothing in that
     * case, so toggling then only changes the border and the overlay's visibility.
     */
    private Component getGlassPane() {
        Component glassPane = null;
        JRootPane rootPane = getRootPane();
        if (rootPane != null) {
            glassPane = rootPane.getGlassPane();
        }
        return glassPane;
    }

    private void setGlassPane(Component newGlassPane) {
        JRootPane rootPane = getRootPane();
        if (rootPane != null) {
            rootPane.setGlassPane(newGlassPane);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        offsetInput.addChangeListener(listener);
    }

    /**
     * Forces the button to unselected and clears the saved pane before running the toggle. The
     * border resets and the overlay hides, but the glass pane is not swapped back.
     */
    public void componentHidden(ComponentEvent e) {
        infoButton.setSelected(false);
        defaultGlassPane = null;
        doInfoToggle();
    }

    public void componentMoved(ComponentEvent e) {
        // do not care
    }

    public void componentResized(ComponentEvent e) {
        // do not care
    }

    public void componentShown(ComponentEvent e) {
        // do not care
    }

    /**
     * Only an AutoPluginActionEvent of type 1 with a non-null event object is handled; that object
     * is cast to SymbolData and its tick increment is read from attribute key 3888. For example,
     * an increment of 0.25 gives a 0.25 step, and an increment of 0 gives 0.01. Either way the
     * value is reset to 0.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev instanceof AutoPluginActionEvent) {
            AutoPluginActionEvent autoPluginEvent = (AutoPluginActionEvent) ev;
            Object eventObj = autoPluginEvent.getEventObject();
            if ((eventObj != null) && (autoPluginEvent.getEventType() == 1)) {
                SymbolData sd = (SymbolData) eventObj;
                TickIncrementAD tickIncrementAD = (TickIncrementAD) sd.getAttribute(3888);
                double increment = tickIncrementAD.getDoubleValue();
                if (increment == 0) {
                    increment = 0.01;
                }
                offsetInput.setSymbolData(sd);
                // Automatic step size calculation is turned off before the default and current
                // increments are set from the symbol.
                offsetInput.setCalculateStepSize(false);
                offsetInput.setDefaultIncrement(increment, true);
                offsetInput.setIncrement(increment);
                offsetInput.setValue(Double.valueOf(0));
            }
        }
    }
}
