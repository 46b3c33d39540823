package com.rentazo.fa.view.toolbar.selection;

import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.ToolBar;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * This is the default model that we use for all of the Symbol view buttons.
 * 
 */
public class DefaultSymbolViewPropertyModel extends ViewPropertyModel {

  private List<SymbolTextFieldChangedListener> symbolListeners = new CopyOnWriteArrayList<SymbolTextFieldChangedListener>();
  private SymbolKeyListener keyListener;

  public DefaultSymbolViewPropertyModel() {
    this(false);
  }

  public DefaultSymbolViewPropertyModel(boolean isSymbolModel) {
    // Every model saves the button text. Symbol models also save the symbol fields, while
    // "SymbolData" is tracked but never persisted.
    this.addToSaveList(AbstractPropertyButton.BUTTON_TEXT);

    if (isSymbolModel) {
      this.addToSaveList("DisSymbolText");
      this.addToSaveList("SymbolText");
      this.addToSaveList("SymbolCountryCode");
      this.addToSaveList("DisplayAsDescriptionValue");
      this.addToSaveList("DisplayAsSymbolValue");
      this.addToPropertyList("SymbolData");
    }
  }


  public void addSymbolTextFieldChangedListener(SymbolTextFieldChangedListener listener) {
    if (isDisposed()) {
      return;
    }

    symbolListeners.add(listener);
  }

  public void removeSymbolTextFieldChangedListener(SymbolTextFieldChangedListener listener) {
    if (isDisposed()) {
      return;
    }

    if (symbolListeners.contains(listener)) {
      symbolListeners.remove(listener);
    }
  }

  protected void removeAllListeners() {
    super.removeAllListeners();
    symbolListeners.clear();
  }

  public void setButton(AbstractPropertyButton button) {
    this.setButton(button, false);
  }


  public void setButton(AbstractPropertyButton button, boolean forceUpdate) {
    // Only linked buttons can become active. Any other button leaves activeButton unchanged.
    if (!(button instanceof LinkedPropertyButton)) {
      return;
    }

    LinkedPropertyButton linkedButton = (LinkedPropertyButton)button;
    // Acts on a change of button, a forced update, or a pending cycle event.
    if (linkedButton != activeButton || forceUpdate || linkedButton.getCycleEvent() != null) {
      // The event carries the previous active button, or null when the same button is selected
      // again.
      PropertyButtonChangeEvent event = new PropertyButtonChangeEvent(linkedButton, (activeButton != button ? (LinkedPropertyButton)activeButton : null));
      // The event is fired before activeButton changes. If fired off the dispatch thread it is
      // delivered later.
      fireButtonChanged(event);
      activeButton = button;

      Object symbolText = null;

      // Symbol buttons prefer "SymbolText" and fall back to the display text.
      if (button instanceof LinkedSymbolPropertyButton) {
        symbolText = button.getValue("SymbolText");
      }

      if (symbolText == null) {
        symbolText = button.getValue(AbstractPropertyButton.BUTTON_TEXT);
      }

      // If we just switched to this button via a cycle event, then we need to use the symbols from the cycle event.
      if (symbolText != null && linkedButton.getCycleEvent() != null) {
        symbolText = linkedButton.getCycleEvent().symbol();
      }

      // Symbol listeners are not called when the button has neither symbol text nor display text.
      if (symbolText != null) {
        setSymbolText(symbolText.toString(), linkedButton);
      }

      // The cycle event is kept in lastCycleEvent even after it is cleared on the button.
      lastCycleEvent = linkedButton.getCycleEvent();
      if (lastCycleEvent != null) {
        String symbol = lastCycleEvent.symbol();
        button.getToolBar().notifyCycleListeners(symbol);        // notify the cycle listeners and clear out the cycle event
        NTarget cycledTarget = lastCycleEvent.target();
        if (cycledTarget != null) {
          button.getToolBar().notifyCycleListeners(cycledTarget);
        }
        // Cleared so the next setButton does not replay the same cycle.
        linkedButton.setCycleEvent(null);
      }
    }
  }

  //=============================================
  // Methods for calling the listeners on changes
  //=============================================

  /**
   * Fires a symbol changed event on the text field with the specified text.
   */
  public void setSymbolText(String newSymbol, LinkedPropertyButton button) {
    if (isDisposed()) {
      return;
    }

    for (SymbolTextFieldChangedListener listener : symbolListeners) {
      listener.symbolChanged(newSymbol);
    }
  }

  /**
   * Sets the value on the active button, if any.
   */
  public final void setPropertyValue(String key, Object value) {
    if (activeButton != null) {
      activeButton.setValue(key, value);
    }
  }

  /**
   * Gets the value from the active button, or null if there is none.
   */
  public final Object getPropertyValue(String key) {
    Object returnValue = null;
    if (activeButton != null) {
      returnValue = activeButton.getValue(key);
    }
    return returnValue;
  }

  public KeyListener getEditKeyListener() {
    // Created on first request and reused after that.
    if (keyListener == null) {
      keyListener = new SymbolKeyListener();
    }
    return keyListener;
  }

  public class SymbolKeyListener implements KeyListener {

    public void keyTyped(KeyEvent keyEvent) {

      Object source = keyEvent.getSource();
      // Keys typed into text fields and combo boxes are left to those components.
      if (isEditableField(source)) {
        return;
      }
      
      //only allow no modifier or a modifier combination that includes shift
      int modifiers = keyEvent.getModifiersEx();
      // For example, Shift+A passes, Ctrl+A is dropped, and Ctrl+Shift+A passes because it
      // includes Shift.
      if (modifiers != 0 && (modifiers & InputEvent.SHIFT_DOWN_MASK) == 0) {
        return;
      }

      char keyChar = keyEvent.getKeyChar();
      // Letters, digits and '/' start a symbol entry, and the typed character replaces the shown
      // text.
      if (Character.isLetterOrDigit(keyChar) || keyChar=='/') {
        ToolBar toolBar = getToolBar();
        AbstractPropertyButton button = getActiveButton();
        if (button instanceof LinkedPropertyButton) {
          LinkedPropertyButton linkedButton = (LinkedPropertyButton)button;
          if (toolBar != null) {
            linkedButton.setValue("DisSymbolText", String.valueOf(keyChar));
            linkedButton.setText(String.valueOf(keyChar));

            // A hidden toolbar is shown for the entry while its want-visible flag is set to false.
            if (!toolBar.isVisible()) {
              toolBar.setVisible(true);
              toolBar.setWantToolBarVisible(false);
            }

            // If focus changed to edit field
            if (linkedButton.setEditMode(true, false)) {
              linkedButton.setCaretToEnd();  // we need to set position after it is all set
            }
          }
          else {
            // Without a toolbar, only edit focus is requested and the typed character is not
            // applied.
            linkedButton.requestEditFocus();
          }
          // Consumed only when the active button is a linked button.
          keyEvent.consume();
        }
      }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    private boolean isEditableField(Object source) {
      return source instanceof JTextField || source instanceof JComboBox;
    }
  }

}
