/*
 * Opens the block print options dialog for one view and, only when the user confirms with OK,
 * copies the chosen tick count, time period, tick mode, font, color scheme, size divide-by-100
 * flag and visual-warning flag back into that view.
 */
package com.rentazo.fa.view.blockPrint;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

public class BlockPrintOptionAction extends ViewAction
{
    protected BlockPrintView bpView;

    public void setBlockPrintView(BlockPrintView bpView)
    {
        this.bpView = bpView;
    }

    /**
     * This function is called when an action is performed.  This function gets called when this particular option in the View menu
     * is clicked.
     *
     * @param e the action event trigger
     */
    public void actionPerformed(ActionEvent e)
    {
        // When no view was set beforehand, the view is found from the event and kept in the field,
        // so later actions reuse it.
        if (bpView == null)
            bpView = BlockPrintView.findBlockPrintView(e);

        if (bpView != null)
        {
            // The dialog is created modal and shows itself in its constructor, so this call
            // returns only after the user closes it, and its results can be read right away.
            BlockPrintOptionsDialog dialog = new BlockPrintOptionsDialog(View.getParentILFrame(bpView).getFrame(), true, bpView.getMaxNumTicks(),
                    bpView.getMaxTimeDuration(), bpView.getUseTickCount(), bpView.isSizeDivideBy100(), bpView.isDisplayVisualWarnings(),
                    bpView.getTableFont(), bpView.getCurrentColorScheme(), bpView);

            if (dialog.getOkButtonClicked())
            {
                bpView.setMaxNumTicks(dialog.getNumTicks());
                // The dialog's time period is multiplied by 60 before it is stored, so a period of
                // 5 becomes a duration of 300.
                bpView.setMaxTimeDuration(dialog.getTimePeriod() * 60);
                bpView.setUseTickCount(dialog.getUseTickCount());
                // Font and color scheme go to the parent view when there is one, so the change
                // applies there; otherwise this view gets them directly.
                if(bpView.getParentView() != null)
                {
                    BlockPrintParentView bpp = bpView.getParentView();
                    bpp.setTableFont(dialog.getSelectedFont());
                    bpp.setCurrentColorScheme(dialog.getSelectedColorScheme());
                }
                else
                {
                    bpView.setTableFont(dialog.getSelectedFont());
                    bpView.setCurrentColorScheme(dialog.getSelectedColorScheme());
                }

                bpView.setSizeDivideBy100(dialog.isSizeDivideBy100());
                bpView.setDisplayVisualWarnings(dialog.isDisplayVisualWarnings());
            }
        }
    }
}
