/*
 * Provides the text-field cell editor for QWTable. It swaps the symbol cell's stored value for its
 * display form while editing, then restores the subscribed form when the text is unchanged. The
 * custom document expands "::+" into the table's totals-row title. Mouse presses on the field can
 * cycle linked windows to the typed symbol, subject to the user's single-click setting. Editor
 * calls record the current row and value, and the document and listeners then read them.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.StringAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class QWCellEditor extends DefaultCellEditor {
  private QWTable qwTable;
  private Object currentValue;
  /**
   * Stays -1 until getTableCellEditorComponent runs. MyDocument passes it to the table when
   * looking up the totals title.
   */
  private int currentRow = -1;
  private NTextField myTextField;

  public QWCellEditor(KeyListener keyListener, QWTable qwTable) {
    super(new NTextField());
    this.qwTable = qwTable;
    myTextField = (NTextField)getComponent();
    myTextField.setDocument(new MyDocument());
    // A null drop target stops drag-and-drop text from landing directly in the field.
    myTextField.setDropTarget(null);
    if(keyListener != null){
      myTextField.addKeyListener(keyListener);
    }
    myTextField.addMouseListener(new QWCEMouseListener());
    myTextField.addFocusListener(new FocusListener() {
      public void focusLost(FocusEvent e) {
      }

      public void focusGained(FocusEvent e) {
        myTextField.selectAll();
      }
    });

  }

  /**
   * Returns false whenever the field has focus. Otherwise, when the Bloomberg F8-F11 mapping is on
   * and the key is in that range, it appends the key's string after a space unless the text
   * already ends with it. The result is uppercased and true is returned. For example, "ibm"
   * becomes "IBM " followed by the key string.
   */
  public boolean checkBloombergHotkeys(int keyCode) {
    if (myTextField.hasFocus()) {
      return false;
    }
    if (GlobalHotKeyManager.getUseBloombergFunctionHotKeys() && GlobalHotKeyManager.isF8_F11(keyCode)) {
      String hkval = GlobalHotKeyManager.getBloombergStringFromCode(keyCode);
      String text = myTextField.getText().trim();
      if (!text.endsWith(hkval)) {
        text += " " + hkval;
      }
      myTextField.setText(text.toUpperCase());
      return true;
    }
    return false;
  }

  /**
   * Runs after every insert and checks the whole field text. Only when the text is exactly "::+"
   * does it append the table's default totals title for the current row and move the caret to 3,
   * just after "::+". When the table has no title, the text and caret are left as they are.
   */
  private class MyDocument extends PlainDocument {
    public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
      // Null or empty inserts are ignored, so they never reach the "::+" check.
      if ((str == null) || (str.length() == 0)) {
        return;
      }
      super.insertString(insertOffset, str, attr);
      String value = super.getText(0, super.getLength());
      if ("::+".equals(value)) {
        int caretPosition = -1;
        String totalsTitle = qwTable.getDefaultSectionTitleForTotalsRow(currentRow);
        if (totalsTitle != null && totalsTitle.length() > 0) {
          int fieldLen = super.getLength();
          super.insertString(fieldLen, totalsTitle, attr);
          caretPosition = 3;
        }
        if (caretPosition != -1) {
          myTextField.setCaretPosition(caretPosition);
        }
      }
    }

    public void remove(int offs, int len) throws BadLocationException {
      super.remove(offs, len);
    }
  }

  public boolean isCellEditable(EventObject anEvent) {
    return super.isCellEditable(anEvent);
  }

  public boolean shouldSelectCell(EventObject anEvent) {
    return super.shouldSelectCell(anEvent);
  }

  public boolean stopCellEditing() {
    return super.stopCellEditing();
  }

  public void cancelCellEditing() {
    super.cancelCellEditing();
  }

  /**
   * The row and value are saved before anything else so the document and getCellEditorValue can
   * use them. The table is told that editing started. For a StringAD with attribute ID 3841 and a
   * parent SymbolData, the field shows the display symbol string instead of the raw value.
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    currentRow = row;
    currentValue = value;
    qwTable.startedEditing();
    if (value instanceof StringAD && ((StringAD) value).getID().getAttributeID() == 3841) {
      SymbolData symbolData = ((StringAD) value).getParent();
      if (symbolData != null) {
        value = symbolData.getDisplaySymbolString();
      }
    }
    Component returnComponent = super.getTableCellEditorComponent(table, value, isSelected, row, column);
    // Only under Nimbus does the editor get a line border in the theme's focus colour and the
    // table's font.
    if (returnComponent instanceof JComponent) {
      LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
      if (theme != null) {
        if (theme.isNimbusLookAndFeel()) {
          ((JComponent) returnComponent).setBorder(BorderFactory.createLineBorder(theme.getFocusColor()));
          returnComponent.setFont(table.getFont());
        }
      }
    }
    return returnComponent;
  }

  /**
   * Reverses the swap made for editing. If the cell's original value was a 3841 StringAD and the
   * edited text equals its display symbol string, ignoring case, the subscribed symbol string is
   * returned, so an unchanged cell keeps its subscription form. Any other text is returned as
   * typed.
   */
  public Object getCellEditorValue() {
    Object value = super.getCellEditorValue();
    if (currentValue instanceof StringAD && ((StringAD) currentValue).getID().getAttributeID() == 3841) {
      SymbolData symbolData = ((StringAD) currentValue).getParent();
      if (symbolData != null) {
        String currentStringValue = symbolData.getDisplaySymbolString();
        if ((currentStringValue != null) && (value instanceof String)) {
          if (currentStringValue.equalsIgnoreCase((String) value)) {
            value = symbolData.getSubscribedSymbolString();
          }
        }
      }
    }
    return value;
  }

  protected void cycleWindows(String symbol) {
    if (qwTable != null) {
      qwTable.cycleWindows(symbol);
    }
  }

  class QWCEMouseListener extends MouseAdapter {
    public void mouseClicked(MouseEvent me) {
      checkMouseEvent(me);
    }

    public void mousePressed(MouseEvent me) {
      checkMouseEvent(me);
    }

    public void mouseReleased(MouseEvent me) {
      checkMouseEvent(me);
    }

    /**
     * Only MOUSE_PRESSED with button 1 can cycle, so the click and release handlers never trigger
     * it. A double press cycles when single-click cycling is off, and a single press cycles when
     * it is on, so one press never cycles twice.
     */
    private boolean checkMouseEvent(MouseEvent me) {
      boolean wasCycled = false;
      if (me.getID() == MouseEvent.MOUSE_PRESSED) {
        if (me.getButton() == MouseEvent.BUTTON1) {
          int clickCount = me.getClickCount();
          if (clickCount == 2) {
            if (!UserData.isEnableSingleClickCycling()) {
              wasCycled = true;
              doCycle();
            }
          } else if (clickCount == 1) {
            if (UserData.isEnableSingleClickCycling()) {
              wasCycled = true;
              doCycle();
            }
          }
        }
      }
      return wasCycled;
    }

    /**
     * Skips null, empty and "::"-prefixed values, such as section rows, and passes any other
     * symbol text to the table's cycleWindows.
     */
    private void doCycle() {
      Object value = getCellEditorValue();
      if (value != null) {
        String symbol = value.toString();
        if (symbol.length() > 0) {
          if (!symbol.startsWith("::")) {
            cycleWindows(symbol);
          }
        }
      }
    }

  }

}
