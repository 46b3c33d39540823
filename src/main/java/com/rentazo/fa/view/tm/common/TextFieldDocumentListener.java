package com.rentazo.fa.view.tm.common;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Hands the whole text of a field to a listener on every change of the field's text, until
 * disposed.
 */
public class TextFieldDocumentListener implements DocumentListener
{

  /**
   * Told the field's text after every change.
   */
  public interface TextFieldChangedListener
  {
    void updateText(String text);
  }

  private final JTextComponent textField;
  private final TextFieldChangedListener listener;

  public TextFieldDocumentListener(JTextComponent textField, TextFieldChangedListener listener)
  {
    this.textField = textField;
    this.listener = listener;
    textField.getDocument().addDocumentListener(this);
  }

  /**
   * Stops listening to the field.
   */
  public void dispose()
  {
    textField.getDocument().removeDocumentListener(this);
  }

  private void changed()
  {
    listener.updateText(textField.getText());
  }

  @Override
  public void insertUpdate(DocumentEvent e)
  {
    changed();
  }

  @Override
  public void removeUpdate(DocumentEvent e)
  {
    changed();
  }

  @Override
  public void changedUpdate(DocumentEvent e)
  {
    changed();
  }
}
