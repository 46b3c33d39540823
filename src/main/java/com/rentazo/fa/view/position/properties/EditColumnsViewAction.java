package com.rentazo.fa.view.position.properties;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEAccountFrame;
import com.rentazo.fa.view.oe.OEFieldsView;
import com.rentazo.fa.view.oe.OEPositionsView;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * EditColumnsViewAction This action opens the dialog for editing the columns
 * of the positions views.
 * 
 */
public class EditColumnsViewAction extends AbstractAction {
    /** SerialVersionUID */
    private static final long serialVersionUID = 5777895148557575090L;
    /**
     * Null until it is given to the constructor or resolved on the first action.
     */
    private View sourceView;

    /**
     * Constructor
     */
    public EditColumnsViewAction() {
    }

    /**
     * Constructor that sets then parent view
     * 
     * @param parentView - the parent view
     */
    public EditColumnsViewAction(View parentView) {
        this.sourceView = parentView;
    }

    /**
     * Get the source view
     * 
     * @return - the View
     */
    public View getSourceView() {
        return sourceView;
    }

    /**
     * Setter for the source View
     * 
     * @param parentView - the parent View
     */
    protected void setSourceView(View parentView) {
        sourceView = parentView;
    }

    /**
     * Utility method that finds the view that owns this action
     * 
     * @param e - the action event
     * 
     * @return - the View
     */
    protected View findView(ActionEvent e) {
        View foundView = null;

        Object source = e.getSource();

        // Only toolbar buttons and NTBMenuItem sources can resolve a view. Any other source yields
        // null.
        if (source instanceof ToolBarButton) {
            JButton button = (JButton) source;
            ButtonModel buttonModel = button.getModel();
            // Clears the hover state, so the button does not keep its highlight after the click.
            buttonModel.setRollover(false);

            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                foundView = toolBar.getParentView();
            }
        }
        else if (source instanceof NTBMenuItem) {
            foundView = ((NTBMenuItem) source).getParentView();
        }

        return foundView;
    }

    /**
     * Overridden actionPerformed method
     * 
     * @param e - the action event
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // get the source of the action
        View view = getSourceView();

        // if source not defined see if it can be found
        if (view == null) {
            view = findView(e);
            // The resolved view is kept and reused on later actions, even if they come from a
            // different source.
            setSourceView(view);
        }

        // Only positions views open the dialog. A null or other view does nothing.
        if (view instanceof OEPositionsView) {
            OEPositionsView positionsView = (OEPositionsView) view;

            OEAccountFrame parentFrame = positionsView.getParentFrame();

            OEFieldsView[] viewList = parentFrame.getFieldViewList();

            OEPositionsEditColumnsDialog editFields = new OEPositionsEditColumnsDialog(viewList, parentFrame,
                    parentFrame.getSettingsProperties());

            editFields.setVisible(true);
            // Focus returns to the view once setVisible returns.
            view.setInitialFocus();
        }
    }
}
