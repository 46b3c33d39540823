/*
 * Base panel for the batch editors that holds a title and the shared AlgoBatchEditInfo, while
 * subclasses supply applyParameters. A button action whose command equals the localized OK text
 * marks the info OK and applies the edits, and the Cancel text marks it cancelled. Every action
 * then notifies the listener and hides the enclosing window.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditCompleteListener;
import com.rentazo.fa.view.oe.algo.AlgoBatchEditInfo;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class AlgoPanel extends JPanel implements ActionListener {

    /**
     * Action commands are matched against these localized strings, so buttons must use exactly
     * this text as their command.
     */
    static final String OK_STRING = Resource.getResource(IdeaLinkBundle.class).getString("OK_Str");
    static final String CANCEL_STRING = Resource.getResource(IdeaLinkBundle.class).getString("Cancel_Str");

    String title = null;
    final AlgoBatchEditInfo batchEditInfo;

    abstract void applyParameters();

    AlgoPanel(String title, AlgoBatchEditInfo batchEditInfo) {
        this.title = title;
        this.batchEditInfo = batchEditInfo;
        setLayout(new MigLayout("ins 0"));
    }

    public String getTitle() {
        return title;
    }

    /**
     * When the panel already sits in a JDialog, the dialog's title bar is updated too.
     */
    void setTitle(String title) {
        this.title = title;

        Container parent = getTopLevelAncestor();
        if(parent instanceof JDialog) {
            ((JDialog)parent).setTitle(this.title);
        }
    }

    public AlgoBatchEditInfo getBatchEditInfo() {
        return batchEditInfo;
    }

    public void actionPerformed(ActionEvent e) {
        doOkCancelAction(e.getActionCommand());
    }

    /**
     * A command matching neither string still notifies the listener and hides the window, without
     * changing the info's status or applying anything.
     */
    void doOkCancelAction(String actionCommand) {
        if(OK_STRING.equals(actionCommand)) {
            batchEditInfo.setIsOK();
            applyParameters();
        } else if(CANCEL_STRING.equals(actionCommand)) {
            batchEditInfo.setIsCancel();
        }

        AlgoBatchEditCompleteListener listener = batchEditInfo.getListener();
        listener.batchEditComplete(batchEditInfo);

        Container parent = getTopLevelAncestor();
        if(parent != null)
            parent.setVisible(false);
    }

    void doOkAction() {
        doOkCancelAction(OK_STRING);
    }
}
