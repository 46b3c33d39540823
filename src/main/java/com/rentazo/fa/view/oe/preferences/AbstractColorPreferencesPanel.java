package com.rentazo.fa.view.oe.preferences;

import com.google.common.collect.ImmutableMap;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.common.ui.NColorChooserButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base for panels that edit OE color properties. Each color button carries its color key as the
 * action command. Commands starting with "ignore" are control buttons, and commands ending in
 * ".example" preview a foreground/background pair.
 */
public abstract class AbstractColorPreferencesPanel extends JPanel implements ActionListener {
    // ////////////////////////////////////////////////////////////////////////
    // ///////////////// PROTECTED VARIABLES
    // ///////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    protected static final String EXAMPLE_MARKER = ".example";

    protected static final String COMMAND_MARKER = "ignore";

    protected static final String RESET_TO_PRIOR = COMMAND_MARKER + "_resetToPrior";

    protected static final String SET_TO_DEFAULTS = COMMAND_MARKER + "_setToDefaults";

    protected static final String APPLY_CHANGES = COMMAND_MARKER + "_applyChanges";

    // ////////////////////////////////////////////////////////////////////////
    // ///////////////// ABSTRACT METHODS
    // //////////////////////////////
    // ////////////////////////////////////////////////////////////////////////

    protected abstract Set<String> getColorKeys();

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////// VARIABLES
    // ////////////////////////////////////////////////////////////////////////
    final Map<String, String> workingColorMap;

    /**
     * Field initializers run before the subclass's own fields are set, yet they call getColorKeys.
     * Implementations must therefore not depend on subclass instance fields.
     */
    final ImmutableMap<String, String> priorColorMap = getPriorColorMap();

    final ImmutableMap<String, String> defaultColorMap = getDefaultColorMap();

    // ////////////////////////////////////////////////////////////////////////
    // ////////////////// Constructors
    // ////////////////////////////////////////////////////////////////////////
    AbstractColorPreferencesPanel() {
        // The working copy starts from the values present at construction. Edits go here, and
        // priorColorMap stays untouched for resets.
        workingColorMap = new HashMap<>(priorColorMap);
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // ///////////// PRIVATE HELPER METHODS
    // //////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////

    private ImmutableMap<String, String> getPriorColorMap() {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        for (String key : getColorKeys()) {
            // ImmutableMap.Builder rejects null values and duplicate keys, so every key must have
            // a property in OEColorDefaults or construction fails.
            builder.put(key, OEColorDefaults.getProperty(key));
        }
        return builder.build();
    }

    private ImmutableMap<String, String> getDefaultColorMap() {
        ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        Properties defaultColorProperties = OEColorDefaults.getDefaultProperties();
        for (String key : getColorKeys()) {
            // Every key likewise needs an entry in the default properties.
            builder.put(key, defaultColorProperties.getProperty(key));
        }
        return builder.build();
    }

    private enum ResetTarget {
        PRIOR_STATE, DEFAULT_STATE
    }

    protected void resetColorMap(ResetTarget state) {
        // Cleared first so that no key outside getColorKeys survives a reset.
        workingColorMap.clear();
        Map<String, String> sourceMap = getResetMap(state);
        for (String key : getColorKeys()) {
            workingColorMap.put(key, sourceMap.get(key));
        }
    }

    private Map<String, String> getResetMap(ResetTarget state) {
        Map<String, String> result;
        switch (state) {
        case DEFAULT_STATE:
            result = defaultColorMap;
            break;
        // Anything other than DEFAULT_STATE resets to the values seen at construction.
        default:
            result = priorColorMap;
        }
        return result;
    }

    // ----------------------------------------------------------------------------
    /**
     * Walks through the specified container and its children subcomponents searching for buttons that have an action
     * command specified. Commands ending with the example marker get both their foreground and background colors set,
     * commands starting with the command marker are skipped, and all others get their background color set.
     * 
     * @param container
     *            The container of buttons you are looking to set the color for
     */
    protected void initColors(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JButton) {
                JButton button = (JButton) component;
                String command = button.getActionCommand();
                if (command != null && !command.isEmpty()) {
                    if (command.endsWith(EXAMPLE_MARKER)) {
                        // The marker is stripped: "buy.example" is looked up as
                        // "button.buy.background" and "button.buy.foreground".
                        setButtonBackgroundAndForegroundColors(button, command.substring(0, command
                                .lastIndexOf(EXAMPLE_MARKER)));
                    } else if (!command.startsWith(COMMAND_MARKER)) {
                        setBackgroundColor(button, getColor(command));
                    }
                }
            } else if (component instanceof Container) {
                // JButton is tested first because it is itself a Container. Without that order,
                // buttons would be descended into instead of colored.
                initColors((Container) component);
            }
        }

    }

    /**
     * Returns null for a missing or unparsable value, because Color.decode throws on both.
     * setBackgroundColor then leaves the component unchanged.
     */
    private Color getColor(String key) {
        try {
            Color retCol = Color.decode(workingColorMap.get(key));
            if (retCol == null) {
                retCol = Color.decode(workingColorMap.get("default"));
            }
            return retCol;
        } catch (Exception ex) {
            return null;
        }
    }

    // ----------------------------------------------------------------------------
    /**
     * Saves the colors of the color buttons in this panel and any child containers.
     */
    void saveColors() {
        saveColors(this);
    }

    // ----------------------------------------------------------------------------
    private void saveColors(Container container) {
        for (Component component : container.getComponents()) {
            // Chooser buttons save their chosen color and plain color buttons save their
            // background. Control and example buttons are never saved.
            if (component instanceof NColorChooserButton) {
                NColorChooserButton colorButton = (NColorChooserButton) component;
                saveColorButton(colorButton.getActionCommand(), colorButton.getColor());
            } else if (component instanceof JButton) {
                String command = ((JButton) component).getActionCommand();
                if (command != null && !command.isEmpty() && !command.startsWith(COMMAND_MARKER)
                        && !command.endsWith(EXAMPLE_MARKER)) {
                    Color color = ((JButton) component).getBackground();
                    // Writes straight to OEColorDefaults. workingColorMap is not updated here.
                    OEColorDefaults.setColor(command, color);
                }
            } else if (component instanceof Container) {
                saveColors((Container) component);
            }
        }
    }

    // ----------------------------------------------------------------------------
    /**
     * Stores the color of a color chooser button under the specified name.
     */
    protected void saveColorButton(String name, Color color) {
        OEColorDefaults.setColor(name, color);
    }

    // ----------------------------------------------------------------------------
    /**
     * Sets the specified color on the component. Color chooser buttons get the color as their chosen color; other
     * components get it as their background, with the RGB values as tool tip. Does nothing if the component is not a
     * JComponent or the color is null.
     */
    protected void setBackgroundColor(Object comp, Color color) {
        if (comp instanceof JComponent && color != null) {
            if (comp instanceof NColorChooserButton) {
                ((NColorChooserButton) comp).setColor(color);
            } else {
                ((JComponent) comp).setBackground(color);
                ((JComponent) comp).setToolTipText(color.getRed() + "," + color.getGreen() + "," + color.getBlue());
            }
        }
    }

    // ----------------------------------------------------------------------------
    /**
     * Loads both the foreground and background color for the specified name of the example button.
     * 
     * @param command
     *            The command name without the example marker
     */
    protected void setButtonBackgroundAndForegroundColors(JButton button, String command) {
        button.setBackground(getColor("button." + command + "." + "background"));
        button.setForeground(getColor("button." + command + "." + "foreground"));
    }

    // ----------------------------------------------------------------------------
    /**
     * This is the action method that will take care of all listeners that put an action command to this method.
     * 
     * @param event
     *            Action event to listen to
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command != null) {
            if (RESET_TO_PRIOR.equals(command)) {
                resetColorMap(ResetTarget.PRIOR_STATE);
                // Only the display is refreshed from the reset map. Nothing is stored until
                // APPLY_CHANGES.
                initColors(this);
            } else if (SET_TO_DEFAULTS.equals(command)) {
                resetColorMap(ResetTarget.DEFAULT_STATE);
                initColors(this);
            } else if (APPLY_CHANGES.equals(command)) {
                saveColors();
                // Posted after saving so that listeners see the new colors in the global defaults.
                EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, new OEServiceChangedEvent(this,
                        "global.defaults.changed", OESettingsData.getDefaults()));
            }
        }
    }
}
