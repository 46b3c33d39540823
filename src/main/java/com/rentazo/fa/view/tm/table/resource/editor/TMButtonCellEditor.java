/*
 * Base for table cells that act as buttons: one JButton is returned as the editor component,
 * editing never selects the cell, and the editor value is always null. Subclasses add their own
 * listeners. The constructor's listener consumes left-button presses, releases and clicks on a
 * disabled button when isConsume is set, so they do not reach the table. MouseReleasedListener
 * ends or cancels editing depending on where the button was released.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.tm.calculator.field.CancelChangeCalculator;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.function.Predicate;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class TMButtonCellEditor extends AbstractCellEditor {
    protected static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    protected static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);

    protected JButton button;
    /**
     * Off by default; subclasses set it to turn on consuming of left clicks on a disabled button.
     */
    protected boolean isConsume = false;

    protected TMButtonCellEditor(String text, Icon icon, String actionCommand) {
        // Defaults to an empty border, so the button draws no frame inside the cell.
        this(text, icon, actionCommand, BorderFactory.createEmptyBorder());
    }

    protected TMButtonCellEditor(String text, Icon icon, String actionCommand, Border border) {
        this.button = new JButton(text, icon);

        this.button.setActionCommand(actionCommand);
        this.button.setBorder(border);

        // for consuming the mouseEvent, if button is disabled
        // so mouseEvent would not pass to table
        this.button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (isConsume(e)) {
                    e.consume();
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                if (isConsume(e)) {
                    e.consume();
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (isConsume(e)) {
                    e.consume();
                }
            }
        });
    }

    public boolean isButtonEnabled() {
        return button.isEnabled();
    }

    /**
     * All three conditions must hold, so a right click on a disabled button, or any click on an
     * enabled one, still passes through.
     */
    private boolean isConsume(MouseEvent e) {
        return !button.isEnabled() && e.getButton() == MouseEvent.BUTTON1 && isConsume;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        // always return false so table won't enter editable cell
        return false;
    }

    @Override
    public Object getCellEditorValue() {
        // Nothing is edited, so null is the value the table receives when editing stops.
        return null;
    }

    /**
     * Ends editing according to where the mouse was released relative to the button.
     */
    static class MouseReleasedListener extends MouseAdapter {
        private final TMButtonCellEditor editor;

        MouseReleasedListener(TMButtonCellEditor editor) {
            this.editor = editor;
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            Component source = e.getComponent();
            // getLocationOnScreen throws for a component that is not showing, so this check must
            // come first; a disabled button also just stops editing.
            if (!source.isShowing() || !source.isEnabled()) {
                editor.fireEditingStopped();
                return;
            }
            Point buttonLocation = source.getLocationOnScreen();
            int height = source.getHeight();
            int width = source.getWidth();
            Point clickLocation = e.getLocationOnScreen();
            // Bounds are inclusive on both edges: with the button at x 100 and width 80, a release
            // at x 180 counts as inside and one at 181 as outside.
            boolean isInsideWidth = clickLocation.x >= buttonLocation.x && clickLocation.x <= buttonLocation.x + width;
            boolean isInsideHeight = clickLocation.y >= buttonLocation.y && clickLocation.y <= buttonLocation.y +  height;
            // A release inside leaves editing alone, so the button's own action can run and end
            // it; a release outside cancels.
            if (!isInsideWidth || !isInsideHeight) {
                editor.fireEditingCanceled();
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {}
        @Override
        public void mouseExited(MouseEvent e) {}
        @Override
        public void mousePressed(MouseEvent e) {}
        @Override
        public void mouseClicked(MouseEvent e) {}
    }
    /**
     * Shared with subclasses in this package: true for an order provider that is pending and can
     * take the CANCEL action.
     */
    static final Predicate<OrderCalculatorProvider> IS_PENDING_ACTIONABLE =
            c -> CancelChangeCalculator.isPendingAndActionable(c, CancelChangeCalculator.PendingAction.CANCEL);
}
