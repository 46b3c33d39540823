package com.rentazo.fa.view.oe.consolidator.confirm.components;

import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * Toolbar of a side title bar. It lets the side colour of the title bar show through, and its
 * action buttons keep their text, stay transparent and do not take the keyboard focus.
 */
public class TitleToolbar extends JToolBar {

    public TitleToolbar() {
        super();
        setOpaque(false);
        setBorderPainted(false);
    }

    @Override
    protected JButton createActionComponent(Action action) {
        JButton button = super.createActionComponent(action);
        button.setOpaque(false);
        button.setFocusable(false);
        button.setHideActionText(false);
        button.setMinimumSize(new Dimension(20, 20));
        return button;
    }
}
