package com.rentazo.fa.view;

import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintAction extends ViewAction {
    private static final long serialVersionUID = 1140317268926728890L;

    private static Logger logger = LoggerFactory.getLogger(PrintAction.class);

    private static boolean DEBUG = true;

    protected NPrintable printable = null;

    private View menuParentView = null;

    public PrintAction() {
    }

    /**
     * Construct the Action set with the option of a menuParentView and it's name.
     * In the case of a menu action we don't have a context in the action performed call to find
     * a Printable.  We must construct the action with the menuParentView that is to be printed
     *
     * @param menuParentView
     * @param name
     */
    //---------------------------------------------------------------------------------------------------------------------

    public PrintAction(View menuParentView, String name) {
        putValue(Action.NAME, name);
        this.menuParentView = menuParentView;
    }


    public void setPrintable(NPrintable printable) {
        this.printable = printable;
    }


    /**
     * Returns the view to print, based on the event source, or null when no printable view is
     * found.
     */
    private NPrintable findPrintable(ActionEvent e) {
        NPrintable parentView = null;

        Object source = e.getSource();
        if (DEBUG) {
            logger.debug(source.getClass().toString());
        }

        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null &&
                toolBar.getParentView() instanceof NPrintable) {
                parentView = (NPrintable) toolBar.getParentView();
            }
        } else if (source instanceof NTBMenuItem) {
            View menuParentView = ((NTBMenuItem) source).getParentView();
            if (menuParentView instanceof NPrintable) {
                parentView = (NPrintable) menuParentView;
            }
        } else if (source instanceof JMenuItem &&
            this.menuParentView != null && this.menuParentView instanceof NPrintable) {
            parentView = (NPrintable) this.menuParentView;
        }
        return parentView;
    }

    //---------------------------------------------------------------------------------------------------------------------
    // Implementation of the abstract method from Action
    // ---------------------------------------------------------------------------

    /**
     * Invoked when an action occurs.
     *
     * @param e the action event.
     */
    //---------------------------------------------------------------------------------------------------------------------
    public void actionPerformed(ActionEvent e) {
        // A bundle's action serves every window of its kind: a printable found is this event's only.
        NPrintable printable = this.printable;
        if (printable != null) {  // we have a printable to print
            printable.print(true);
        } else {
            // find the printable
            printable = findPrintable(e);
            if (printable != null) {
                printable.print(true);
            } else {
                System.out.println("Could not find a printable");
            }
        }

        // Anything reaching here must be a View or null; any other printable makes this cast
        // throw.
        View view = (View) printable;

        if (view != null) {
            // Returns focus to the view once printing has been started.
            view.setInitialFocus();
        }
    }
}
