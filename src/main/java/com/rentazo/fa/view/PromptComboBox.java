/*
 * Editable combo box that paints a grey prompt over itself when no item is selected and the editor
 * is empty. The overridden addFocusListener forwards listeners to the editor's text field, so the
 * constructor's registration makes focus changes there repaint the box and show or hide the
 * prompt. setCancelAction and setCommitAction bind Escape and Enter on that same text field. With
 * an editor that is not a JTextField, these calls, addFocusListener and getEditorText only print a
 * message.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class PromptComboBox<T> extends NJComboBox<T> implements FocusListener{

    protected String prompt;
    /**
     * When false, the prompt is hidden while the editor text field has focus; when true, it stays
     * until text is entered.
     */
    protected final boolean drawAlwaysWhenEmpty;

    public PromptComboBox(String prompt){
        this(prompt, false);
    }

    /**
     * @param prompt the text to display as prompt if no selection (and no text is entered in the combobox)
     * @param drawAlwaysWhenEmpty determines if the prompt is always drawn, even if the text field has focus.
     * If false, the prompt goes away when the combobox editor gets focus and no text has been entered.
     * If true, prompt persists, even when the combobox editor gets focus (as long as no text is entered)
     */

    public PromptComboBox(String prompt, boolean drawAlwaysWhenEmpty){
        super();
        this.prompt = prompt;
        Component ed = getEditor().getEditorComponent();
        this.addFocusListener(this);
        ed.addFocusListener(this);
        this.drawAlwaysWhenEmpty = drawAlwaysWhenEmpty;
        this.setEditable(true);  //must be editable so text can be entered in text field.
    }

    public void setCancelAction(AbstractAction action)
    {
        if (getEditor() == null)
            return;
        Component editorComponent = getEditor().getEditorComponent();
        if (!(editorComponent instanceof  JTextField))
        {
            StringOut.println(getClass().getSimpleName() + "<setCancelAction> Unsupported editor " + editorComponent);
            return;
        }
        JTextField textField = (JTextField)  editorComponent;
        // getInputMap() returns the text field's focused-state map, so Escape triggers the action
        // only while the editor has focus; the action object is both the map key and the bound
        // action.
        textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                    action);
        textField.getActionMap().put(action, action);
    }

    public void setCommitAction(AbstractAction action)
    {
        if (getEditor() == null)
            return;
        Component editorComponent = getEditor().getEditorComponent();
        if (!(editorComponent instanceof JTextField))
        {
            StringOut.println(getClass().getSimpleName() + "<setCommitAction> Unsupported editor " + editorComponent);
            return;
        }

        JTextField textField = (JTextField) editorComponent;
        // Same binding scheme as setCancelAction, here for the Enter key.
        textField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                    action);
        textField.getActionMap().put(action, action);
    }

    @Override
    public void addFocusListener(FocusListener focusListener)
    {
        if (getEditor() == null)
            return;
        java.awt.Component editorComponent = getEditor().getEditorComponent();
        if (!(editorComponent instanceof JTextField))
        {
            StringOut.println(getClass().getSimpleName() + "<addFocusListener> Unsupported editor " + editorComponent);
            return;
        }
        JTextField textField = (JTextField) editorComponent;
        // Listeners go to the editor text field, not the combo box itself; nothing is added when
        // there is no editor or it is not a JTextField.
        textField.addFocusListener(focusListener);
    }

    @Override
    public void paint(Graphics g){
        // The prompt is drawn after normal painting so it lies on top of the empty editor.
        super.paint(g);
        Object selectedItem = this.getSelectedItem();
        String selectedString = (selectedItem != null)? selectedItem.toString() : "";
        String enteredString = null;
        if (getEditor().getItem()!= null){
            enteredString = getEditor().getItem().toString();
        }

        // Both the selected item's text and the editor's current item must be empty; a null item
        // counts as empty.
        if ((selectedString == null || selectedString.length() <= 0) &&
            (enteredString == null || enteredString.length() <= 0)){
            Component ed = this.getEditor().getEditorComponent();
            boolean hasFocus = ed.hasFocus();
            if (drawAlwaysWhenEmpty || !hasFocus) {
                Font currentFont = this.getFont();
                FontMetrics metrics = getFontMetrics(currentFont);
                int stringHeight = metrics.getHeight();
                g.setColor(LAFSettings.getDisabledTextFgColor());
                int height = getHeight();
                // Baseline at mid-height plus half the font height, minus 2: a 24-pixel box with a
                // 16-pixel font gives 12 + 8 - 2 = 18; the prompt starts 5 pixels from the left.
                int yPos = (height/2 + stringHeight/2)-2;
                g.drawString(prompt, 5, yPos);
            }
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Repainting makes paint() check the focus again and add or remove the prompt.
        this.repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {
        this.repaint();
    }
        
    /**
     * Returns the live typed text, which can differ from the selected item; returns an empty
     * string when there is no JTextField editor.
     */
    public String getEditorText() {
        if (getEditor() == null)
            return "";
        java.awt.Component editorComponent = getEditor().getEditorComponent();
        if (!(editorComponent instanceof JTextField))
        {
            StringOut.println(getClass().getSimpleName() + "<getEditorText> Unsupported editor " + editorComponent);
            return "";
        }
        JTextField textField = (JTextField) editorComponent;
        return textField.getText();
    }

}
