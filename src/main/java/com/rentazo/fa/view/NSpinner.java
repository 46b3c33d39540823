/*
 * Extends JSpinner so the mouse wheel steps its value and focusing its text field selects all of
 * the text. Wheel events act only when the spinner is enabled and either the spinner or its editor
 * text has focus. Typed text is committed first, so each step starts from what the user entered.
 * Up (negative rotation) moves to the model's next value, down to the previous one, and each
 * change is logged with the editor's text. The focus handler casts the editor to DefaultEditor, so
 * a custom editor must extend it.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.util.StringOut;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.ParseException;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class NSpinner extends JSpinner
{
    /**
     * init runs after super so the model and its default editor already exist.
     */
    public NSpinner ( SpinnerModel model )
    {
        super(model);
        init();
    }

    private void init ()
    {
        this.addMouseWheelListener(new MouseWheelListener()
        {
            public void mouseWheelMoved ( MouseWheelEvent e )
            {
                if (NSpinner.this.isEnabled())
                {
                    JTextComponent textComp = NSwingUtils.getSpinnerTextComponent(NSpinner.this);
                    // If no text component is found, the wheel event is ignored.
                    if (textComp != null)
                    {
                        boolean hasFocus = NSpinner.this.hasFocus() || textComp.hasFocus();
                        if (hasFocus) {
                            try
                            {
                                // If the typed text does not parse, the trace is printed and the
                                // step uses the last valid value.
                                NSpinner.this.commitEdit();
                            }
                            catch (ParseException ex)
                            {
                                ex.printStackTrace();
                            }
                            String debug = null;
                            Object value = null;
                            // A rotation of 0 leaves value null, so nothing changes.
                            int rotationUnits = e.getWheelRotation();
                            if (rotationUnits < 0)  // wheel rotated up.
                            {
                                debug = "MouseWheel scrolled spinner to next value: ";
                                value = NSpinner.this.getModel().getNextValue();
                            }
                            else if (rotationUnits > 0) // wheel rotated down
                            {
                                debug = "MouseWheel scrolled spinner to previous value: ";
                                value = NSpinner.this.getModel().getPreviousValue();
                            }
                            // The model returns null past its bounds, so the wheel stops at the
                            // minimum or maximum instead of wrapping.
                            if (value != null)
                            {
                                NSpinner.this.setValue(value);
                                // The editor text is read after setValue so the log shows the new
                                // value. If reading it fails, only the label is logged.
                                try
                                {
                                    String text = textComp.getText();
                                    StringOut.println(debug + text);
                                }
                                catch (Exception e2)
                                {
                                    StringOut.println(debug);
                                }
                            }
                        }
                    }
                }
            }
        });
        ((DefaultEditor) getEditor()).getTextField().addFocusListener(new FocusListener()
        {
            // Deferring the select-all lets it run after the remaining focus and mouse handling,
            // which may move the caret.
            public void focusGained ( FocusEvent e )
            {
                // Select all text after the focus event has been processed.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run ()
                    {
                        ((DefaultEditor) NSpinner.this.getEditor()).getTextField().selectAll();
                    }
                });
            }

            public void focusLost ( FocusEvent e )
            {
            }
        });
    }




}
