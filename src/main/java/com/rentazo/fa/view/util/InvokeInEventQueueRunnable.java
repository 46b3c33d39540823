/*
 * Shows a Swing dialog when run. It is either a blocking confirm dialog, whose answer is kept for
 * getOption, or a JOptionPane placed in its own JDialog. The constructor chosen decides which
 * branch runs, by setting dialogType after delegating to the next constructor. Option dialogs
 * remember where they were closed in a static point shared by all instances, reapply it to later
 * dialogs and pass it to an optional callback. Before a dialog is shown, it or its component is
 * registered with the top-window manager, and run clears that registration at the end in every
 * case.
 */
package com.rentazo.fa.view.util;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InvokeInEventQueueRunnable implements Runnable, ActionListener {
    private static final int CONFIRM_DIALOG = 0;
    private static final int OPTION_DIALOG = 1;

    private final Component frame;
    private final Object message;
    private final String title;
    private final int optionType;
    private final int messageType;
    private final Icon icon;
    private final Object[] options;
    private final Object initialValue;
    private final LocationCallback locationCallback;
    private final boolean remainOnTop;
    /**
     * Confirm-dialog answer. It stays at its default 0, which is the value of
     * JOptionPane.YES_OPTION, when no confirm dialog was shown. Option dialogs never set it.
     */
    private int option;
    private int dialogType;
    /**
     * Static, so the position of the last closed option dialog carries over to every later
     * instance.
     */
    private static Point location;
    private JDialog dialog;

    public InvokeInEventQueueRunnable(Component frame, Object message, String title, int optionType) {
        // Delegation first sets dialogType to OPTION_DIALOG, so this assignment must come after it
        // to select the confirm branch.
        this(frame, message, title, optionType, 0, null, null, null);
        dialogType = CONFIRM_DIALOG;
    }

    public InvokeInEventQueueRunnable(Component frame, Object message, String title, int optionType, int messageType, Icon icon, Object[] options, Object initialValue) {
        this(frame, message, title, optionType, messageType, icon, options, initialValue, null, false);
        dialogType = OPTION_DIALOG;
    }


    public InvokeInEventQueueRunnable(Component frame, Object message, String title, int optionType, int messageType, Icon icon,
                                      Object[] options, Object initialValue, LocationCallback locationCallback, boolean onTop) {
        this.frame = frame;
        this.message = message;
        this.title = title;
        this.optionType = optionType;
        this.messageType = messageType;
        this.icon = icon;
        this.options = options;
        this.initialValue = initialValue;
        this.locationCallback = locationCallback;
        this.remainOnTop = onTop;
    }


    public void run() {

        switch (dialogType) {
            case CONFIRM_DIALOG:
                // no confirm dialogs for Morgan Markets clients
                if (!CompanyBrand.isMorganMarketsClient()) {

                    //if the window is already up, then ignore the message
                    if (!isJOptionPanelAlreadyUp(title, message)) {

                        TopWindowManager.registerTopWindowFromComponent(frame);

                        // showConfirmDialog is modal and returns only once the user answers, so
                        // option is ready when run returns.
                        option = JOptionPane.showConfirmDialog(frame, message, title, optionType);
                    }

                }


                break;

            case OPTION_DIALOG:

                JOptionPane optionPane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);

                // find the enclosing frame to own the dialog
                Component parent = frame;
                while (parent != null && !(parent instanceof Frame)) {
                    parent = parent.getParent();
                }
                // If no Frame encloses the component, the owner is null and Swing supplies a
                // hidden shared owner frame.
                dialog = new JDialog((Frame) parent, title);
                dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                dialog.addWindowListener(new WindowAdapter() {
                    // The point is saved when the dialog closes, so later dialogs reopen where
                    // the user left it.
                    @Override
                    public void windowClosed(WindowEvent e) {
                        location = e.getWindow().getLocation();
                        if (locationCallback != null) {
                            locationCallback.setLastDialogLocation(location);
                        }
                    }
                });
                // This JDialog constructor makes the dialog modeless, so setVisible below returns
                // right away instead of waiting for an answer.
                dialog.setAlwaysOnTop(remainOnTop);
                dialog.add(optionPane);
                dialog.pack();

                // Expects the button panel to be the pane's second child. Each of its buttons
                // gets this listener, which disposes the dialog.
                if (optionPane.getComponentCount() > 1) {
                    Component buttonPanel = optionPane.getComponent(1);
                    if (buttonPanel instanceof JPanel) {
                        for (Component button : ((Container) buttonPanel).getComponents()) {
                            if (button instanceof JButton) {
                                ((JButton) button).addActionListener(this);
                            }
                        }
                    }
                }
                TopWindowManager.registerTopWindow(dialog);
                // Centering happens first, then a location saved from an earlier dialog overrides
                // it.
                ViewUtil.centerOnParent(frame, dialog);
                if (location != null) dialog.setLocation(location);
                synchronized (dialog.getTreeLock()) {
                    dialog.setVisible(true);
                }

                break;
            default:
                break;
        }
        // always clear the top window
        TopWindowManager.clearTopWindow();
    }

    /**
     * Returns true only when an open JDialog has exactly this title and a direct child of its
     * content pane is a JOptionPane with an equal String message. A null title or a non-String
     * message always returns false, so such dialogs are never deduplicated.
     */
    private static boolean isJOptionPanelAlreadyUp(String inTitle, Object inMsg) {
        Window[] windowA = Window.getWindows();

        if (inTitle == null || windowA == null || !(inMsg instanceof String))
            return false;//do nothing

        //loop through windows looking for JDialog
        for (Window win : windowA) {
            //cast to JDialog
            if (win instanceof JDialog) {
                JDialog dlg = (JDialog) win;
                String dlgTitle = dlg.getTitle();

                // if the title of the dialog == title of caller, then loop through and check match the JOptionDialog message with the caller message
                if (dlgTitle == null || !dlgTitle.equals(inTitle))
                    continue;//not a match, next window

                //got a match, lets check for a matching JOptionPanel to avoid making a new one
                Container cont = dlg.getContentPane();
                Component[] compA = cont == null ? null : cont.getComponents();
                boolean found = findJOptionPaneMessageInComponents(compA, (String) inMsg);
                if (found)
                    return true;
            }
        }

        return false;
    }


    private static boolean findJOptionPaneMessageInComponents(Component[] compA, String msg) {
        if (compA == null || compA.length == 0 || msg == null)
            return false;

        // Only the given array is scanned; nested children are not searched.
        for (int ii = 0; ii < compA.length; ii++) {
            Component comp = compA[ii];

            //if found a JOptionPane, look for text equal to msg and return true
            if (comp instanceof JOptionPane) {
                Object obj = ((JOptionPane) comp).getMessage();

                if (!(obj instanceof String))
                    continue;//unexpected usecase

                String str = (String) obj;
                if (str.equals(msg)) {
                    return true;
                }
            }

        }

        return false;
    }


    /**
     * Attached to each button of the option pane. Disposing fires windowClosed, which stores the
     * dialog's location.
     */
    public void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }

    public int getOption() {
        return option;
    }

    public Point getLocation() {
        return location;
    }

    /**
     * Sets the shared location that every later option dialog is moved to.
     */
    public void setLocation(Point pt) {
        location = pt;
    }


    /**
     * Receives the dialog's position each time an option dialog closes.
     */
    public interface LocationCallback {
        void setLastDialogLocation(Point p);

    }


}
