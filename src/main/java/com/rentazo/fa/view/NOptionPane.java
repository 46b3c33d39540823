/*
 * Rebuilds the JOptionPane static dialogs so each one passes through show, which creates the
 * dialog, applies the dialog font, blocks while it is modal and returns the raw value. The
 * overloads narrow to three paths: message dialogs ignore the value, confirm dialogs turn it into
 * an option constant, and option dialogs map it to the index of the chosen option.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Option pane whose dialogs are drawn in the theme's dialog font.
 */
public class NOptionPane extends JOptionPane
{
    public NOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
    }

    public static void showMessageDialog(Component parent, Object message)
    {
        showMessageDialog(parent, message, messageTitle(), INFORMATION_MESSAGE);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType)
    {
        showMessageDialog(parent, message, title, messageType, null);
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType, Icon icon)
    {
        show(new NOptionPane(message, messageType, DEFAULT_OPTION, icon, null, null), parent, title, false);
    }

    public static int showConfirmDialog(Component parent, Object message)
    {
        return showConfirmDialog(parent, message, "Select an Option", YES_NO_CANCEL_OPTION);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType)
    {
        return showConfirmDialog(parent, message, title, optionType, QUESTION_MESSAGE);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType)
    {
        // The Integer from the pane becomes its int, while null from a closed dialog becomes
        // CLOSED_OPTION.
        return toOption(showConfirmDialog(parent, message, title, optionType, messageType, false));
    }

    /**
     * @param alwaysOnTop keeps the dialog above every other window
     * @return the chosen option as an Integer, or null when the dialog was closed
     */
    public static Object showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType, boolean alwaysOnTop)
    {
        return show(new NOptionPane(message, messageType, optionType, null, null, null), parent, title, alwaysOnTop);
    }

    public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType, Icon icon,
            Object[] options, Object initialValue)
    {
        NOptionPane pane = new NOptionPane(message, messageType, optionType, icon, options, initialValue);
        Object selected = show(pane, parent, title, false);
        // Closing the dialog without a choice gives CLOSED_OPTION.
        if (selected == null)
            return CLOSED_OPTION;
        // Without custom options, the pane's own buttons yield an Integer constant such as
        // YES_OPTION.
        if (options == null)
            return toOption(selected);
        // With custom options the value is the chosen option object, so its index is searched;
        // e.g. with options {"Buy","Sell"} a click on Sell returns 1, and a value equal to none
        // returns CLOSED_OPTION.
        for (int i = 0; i < options.length; i++)
        {
            if (options[i].equals(selected))
                return i;
        }
        return CLOSED_OPTION;
    }

    private static String messageTitle()
    {
        String title = javax.swing.UIManager.getString("OptionPane.messageDialogTitle");
        // Falls back when the look and feel supplies no title string.
        return title != null ? title : "Message";
    }

    private static int toOption(Object value)
    {
        // Anything that is not an Integer, null included, becomes CLOSED_OPTION.
        return value instanceof Integer ? ((Integer) value).intValue() : CLOSED_OPTION;
    }

    /**
     * Shows the pane in a modal dialog and returns the value chosen, null when it was closed.
     */
    private static Object show(JOptionPane pane, Component parent, String title, boolean alwaysOnTop)
    {
        // Orientation is copied from the parent, or from the shared root frame when there is none,
        // so a right-to-left parent gets a right-to-left pane.
        pane.setComponentOrientation((parent == null ? getRootFrame() : parent).getComponentOrientation());
        JDialog dialog = pane.createDialog(parent, title);
        // The font is set before pack so the dialog sizes to the dialog font.
        View.changeFontStatic(dialog, LAFSettings.getDialogFont());
        dialog.setAlwaysOnTop(alwaysOnTop);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
        // setVisible returns only after the modal dialog closes, so the dialog is released before
        // the value is read.
        dialog.dispose();
        Object value = pane.getValue();
        // A pane still holding UNINITIALIZED_VALUE comes back as null, the same as a closed
        // dialog.
        return value == UNINITIALIZED_VALUE ? null : value;
    }
}
