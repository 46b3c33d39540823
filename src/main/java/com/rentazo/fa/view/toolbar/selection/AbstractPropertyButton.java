/*
 * A toolbar panel that shows either a default coloured button wrapping a centred label, or a
 * component a subclass supplies through createCustomComponent. It keeps per-key values in a map
 * that the model's property list filters, and copies the text and icon keys onto whichever
 * component is shown. Values are saved to and loaded from SettingsData under "name.key" entries.
 * Selection changes flow through setButtonSelected, which commits any pending edit, tells the
 * toolbar, updates the component, informs the model and recolours. A right-click popup menu is
 * built lazily by the subclass and may be cached between uses.
 */
package com.rentazo.fa.view.toolbar.selection;

import com.google.common.base.Strings;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * Instances of this class represent the basic buttons in the toolbar.
 *
 */
public abstract class AbstractPropertyButton extends JPanel implements ActionListener {

  /**
   * setValue treats these two keys specially: a DisText value's toString becomes the label text,
   * and a DisImage value becomes the label icon.
   */
  public static final String BUTTON_TEXT = "DisText";
  public static final String BUTTON_ICON = "DisImage";

  protected final ToolBar toolBar;
  protected final AbstractPropertyModel model;
  /**
   * Only keys in the model's property list are stored here, so getValue returns null for any other
   * key.
   */
  final HashMap<String, Object> currentValues = new HashMap<String, Object>();
  protected final JComponent customComponent;
  protected final AbstractButton button;
  protected final JPanel buttonPanel;
  protected final JLabel buttonLabel;

  protected JPanel editPanel;
  protected boolean isSelected = false;
  protected boolean isEditMode = false;
  /**
   * Built on the first popup trigger and reused, unless caching is off, in which case it is
   * dropped after each showing.
   */
  protected JPopupMenu optionMenu;
  private boolean isCachePopupMenu = true;
  protected boolean editLockedSupported = false;
  protected boolean isEditLocked = false;

  protected abstract JPopupMenu buildPopupMenu(JPopupMenu menu);

  protected abstract JPanel getEditPanel();

  public abstract void setEditMode(boolean isEdit);

  public abstract void setEditText(String text);

  public abstract boolean requestEditFocus();

  public abstract PropertyButtonEditListener getEditListener();

  public abstract void layoutButtonPanel();

  /**
   * Create the toolbar button.
   */
  public AbstractPropertyButton(ToolBar toolBar, AbstractPropertyModel model) {
    // Both are dereferenced later without checks, so they are rejected here.
    if (toolBar == null || model == null) {
      throw new IllegalArgumentException("ToolBar and Model must be provided");
    }

    this.toolBar = toolBar;
    this.model = model;

    // The toolbar's lock state is copied once; later toolbar changes are not seen unless the
    // setters are called again.
    setEditLockedSupported(toolBar.isEditLockedSupported());
    setEditLocked(toolBar.isEditLocked());
    setOpaque(false);

    // This overridable call runs before any subclass field initializers. A non-null result selects
    // the custom path, where label, panel, button and editPanel stay null, and later methods check
    // which path is active.
    customComponent = this.createCustomComponent();
    if (customComponent == null) {
      buttonLabel = createButtonLabel();
      buttonPanel = createButtonPanel();
      // The label and panel must exist first, because createButton embeds the panel.
      button = this.createButton(buttonPanel);
      editPanel = getEditPanel();
    }
    else {
      buttonLabel = null;
      buttonPanel = null;
      button = null;
      editPanel = null;
      addPopupMenuMouseListener(customComponent);
    }

    // Called once the components exist, so the override can pass the font on to the label or the
    // custom component.
    setFont(toolBar.getFont());

    setLayout(new BorderLayout());
    if (customComponent != null) {
      this.add(customComponent, BorderLayout.CENTER);
    }
    else {
      this.add(button, BorderLayout.CENTER);
    }
    // isSelected is still false here, so the unselected colours are applied.
    initButtonColors(isSelected);
  }

  /**
   * @return true if edit lock is supported and the property button is edit locked
   */
  public boolean isEditLocked() {
    // For example, supported false and locked true gives false.
    return isEditLockedSupported() && isEditLocked;
  }

  public void setEditLocked(boolean isEditLocked) {
    this.isEditLocked = isEditLocked;
  }

  public boolean isEditLockedSupported() {
    return editLockedSupported;
  }

  public void setEditLockedSupported(boolean editLockedSupported) {
    this.editLockedSupported = editLockedSupported;
  }

  private JLabel createButtonLabel() {
    JLabel buttonLabel = new JLabel();
    buttonLabel.setHorizontalAlignment(SwingConstants.CENTER);
    return buttonLabel;
  }

  protected JPanel createButtonPanel() {
    JPanel buttonPanel = new JPanel() {
      @Override
      public Dimension getPreferredSize() {
        Dimension pref = super.getPreferredSize();
        // ensure that the button width is at least 30 pixels
        if (pref.width < 30) {
          pref.width = 30;
        }
        return pref;
      }

      @Override
      public Dimension getMinimumSize() {
        return getPreferredSize();
      }
    };
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.setOpaque(false);
    return buttonPanel;
  }

  public void dispose() {
    if (button != null) {
      // Undoes the key listener that createButton registers; the custom path registered none.
      button.removeKeyListener(toolBar);
    }
  }

  protected JComponent createCustomComponent() {
    return null;
  }

  private NColoredButton createButton(JPanel buttonPanel) {
    NColoredButton button = new NColoredButton();
    button.addActionListener(this);
    button.setLayout(new BorderLayout());
    button.addKeyListener(toolBar);
    button.setFocusable(false);
    button.add(buttonPanel, BorderLayout.CENTER);

    // Right-click handling is attached to the inner button because it covers the panel.
    addPopupMenuMouseListener(button);

    return button;
  }

  protected void addPopupMenuMouseListener(final JComponent comp) {
    if (comp == null) {
      return;
    }
    comp.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // Both press and release are checked, since Swing platforms differ on which event reports
        // isPopupTrigger.
        if (e.isPopupTrigger()) {
          showPopupMenu();
        }
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
          showPopupMenu();
        }
      }

      private void showPopupMenu() {
        if (shouldShowPopupMenu()) {
          // The menu is rebuilt when none is cached, or always for
          // FutureSpreadsSymbolPropertyButton, whose listeners are first removed from the old
          // menu.
          if (optionMenu == null || AbstractPropertyButton.this instanceof FutureSpreadsSymbolPropertyButton) { // the FutureSpreadsSymbolPropertyButton menu is rebuilt every time
            if (AbstractPropertyButton.this instanceof FutureSpreadsSymbolPropertyButton) {
              ((FutureSpreadsSymbolPropertyButton)AbstractPropertyButton.this).removePopupMenuListeners(optionMenu);
              optionMenu = null;
            }
            optionMenu = new JPopupMenu();
            optionMenu = buildPopupMenu(optionMenu);
          }

          // buildPopupMenu may return null, in which case nothing is shown.
          if (optionMenu != null) {
            View.changeFontStatic(optionMenu, LAFSettings.getMenuFont());
            // Shows the menu at the left edge, just below this panel.
            optionMenu.show(AbstractPropertyButton.this, 0, getHeight());
          }

          if (!isCachePopupMenu) {
            optionMenu = null;
          }
        }
      }
    });
  }

  protected JPopupMenu getEditingLockedPopupMenu() {
    if (toolBar != null) {
      // toolBar is never null after construction, so the shared static menu is always returned.
      return ToolBar.getEditLockedPopupMenu();
    }
    return null;
  }

  protected boolean shouldShowPopupMenu() {
    return true;
  }

  public void loadLayout(String name, SettingsData settingsData) {
    for (String key : this.getSaveList()) {
      // The settings key is name + '.' + key; for example, name "btn1" and key DisText read
      // "btn1.DisText". A null leaves the current value unchanged.
      Object value = ViewPropertyModel.getSettingsValue(name, key, settingsData);
      if (value != null) {
        setValue(key, value);
      }
    }
    // Selection is restored after the values, with a default of false when the entry is absent.
    setButtonSelected(settingsData.getBoolean(name + ".selected", false));
  }

  public void loadLayout(String name, SettingsData settingsData, boolean suppressSelectIfInvalid) {
    for (String key : this.getSaveList()) {
      Object value = ViewPropertyModel.getSettingsValue(name, key, settingsData);
      if (value != null) {
        setValue(key, value);
      }
    }

    boolean selected = settingsData.getBoolean(name + ".selected", false);

    // Unselected means deselect. Selected without suppression means select. Selected with
    // suppression selects only if the button shows non-blank text.
    if (!selected) {
      setButtonSelected(selected, false);
    }
    else if (!suppressSelectIfInvalid) {
      setButtonSelected(selected, false);
    }
    else { // suppress selected for a button with NO content
      boolean valid = isButtonValid();
      if (valid) {
        setButtonSelected(selected, false);
      }
    }
  }

  public void saveLayout(String name, SettingsData layout) {
    for (String key : this.getSaveList()) {
      Object value = getValue(key);
      if (value != null) {
        // Values are stored as strings, so a non-string value such as an icon comes back on load
        // as its toString.
        layout.put(name + '.' + key, value.toString());
      }
    }

    layout.putBoolean(name + ".selected", isSelected());

  }


  public void actionPerformed(ActionEvent e) {
    // On an empty, unselected button, a click selects it and opens editing. On a selected button,
    // editing opens and the reselect is a no-op because the state does not change. Otherwise the
    // click only selects.
    if (isEmptyText() && !isSelected()) {
      setButtonSelected(true);
      setEditMode(true);
    }
    else {
      if (isSelected()) { // if isSelected then we should go into editable mode.
        setEditMode(true);
      }
      setButtonSelected(true);
    }
  }


  /**
   * Unlike isEmpty, the text is not trimmed, so " " counts as non-empty here.
   */
  protected boolean isEmptyText() {
    String txt = null;
    if (buttonLabel != null) {
      txt = buttonLabel.getText();
    }
    else if (customComponent instanceof AbstractButton) {
      txt = ((AbstractButton)customComponent).getText();
    }
    return txt == null || txt.length() == 0;
  }

  public boolean isButtonValid() {
    return !this.isEmpty();
  }

  /**
   * Returns true if no text is displaying on the button
   */
  public boolean isEmpty() {
    // When there is no label and the custom component is not an AbstractButton, the text stays ""
    // and the button is never valid.
    String text = "";
    if (buttonLabel != null) {
      text = Strings.nullToEmpty(buttonLabel.getText()).trim();
    }
    else if (customComponent instanceof AbstractButton) {
      text = Strings.nullToEmpty(((AbstractButton)customComponent).getText()).trim();
    }

    return text.isEmpty();
  }

  public boolean isSelected() {
    return isSelected;
  }

  /**
   * Simply forces a refresh of the button display text based on the current value of the {@link #BUTTON_TEXT} property value.
   */
  public void refreshDisplayText() {
    // If no text is stored, getValue returns null and setValue leaves the label as it is.
    this.setValue(BUTTON_TEXT, this.getValue(BUTTON_TEXT));
  }

  public void clear() {
    List<String> values = this.getClearList();
    for (String key : values) {
      // A null value keeps the key in the map with a null value. For DisText the label text is
      // left unchanged; for DisImage the icon is removed.
      this.setValue(key, null);
    }
  }


  public void setButtonSelected(boolean selected) {
    setButtonSelected(selected, false);
  }

  public void setButtonSelected(boolean selected, boolean forceReselect) {
    // Runs only on a real change, or when selecting with forceReselect; an already selected button
    // with force set runs again.
    if (isSelected != selected || (selected && forceReselect)) {
      // Any open edit is committed before the state flips, and it is passed the new selection.
      if (isEditMode && getEditListener() != null) {
        getEditListener().doCommitEdit(false, selected);
      }

      if (selected) {
        // The toolbar is told before isSelected is updated.
        toolBar.setSelectedButton(this, false);
      }
      
      isSelected = selected;
      if (button != null) {
        button.setSelected(selected);
      }
      else if (customComponent instanceof AbstractButton) {
        ((AbstractButton)customComponent).setSelected(selected);
      }

      if (selected) {
        // The model is told only on selection; deselecting does not clear its active button.
        model.setButton(this);
      }

      initButtonColors(selected);
    }
  }

  public Object getValue(String key) {
    Object returnValue = null;
    if (this.getPropertyList().contains(key)) {
      returnValue = currentValues.get(key);
    }
    return returnValue;
  }

  public void setValue(String key, Object value) {
    if (getPropertyList().contains(key)) {
      // Unlisted keys are not stored, but the DisText and DisImage branches below still update the
      // display.
      currentValues.put(key, value);
    }
    // A null text value leaves the label text unchanged.
    if (BUTTON_TEXT.equals(key) && value != null) {
      setText(value.toString());
    }
    else if (BUTTON_ICON.equals(key)) {
      if (value instanceof Icon) {
        setIcon((Icon)value);
      }
      else {
        setIcon(null);
      }
    }
  }

  public void clearValue(String key) {
    if (key == null) {
      return;
    }

    // Unlike setValue, this removes the key without checking the property list, and it never
    // clears an icon.
    currentValues.remove(key);

    if (BUTTON_TEXT.equals(key)) {
      setText("");
    }
  }

  private void initButtonColors(boolean isSelected_) {
    if (button != null) {
      // Linked-button colours are the default; when the LookAndFeelUtil check below passes,
      // general button colours replace them.
      buttonLabel.setForeground(isSelected_ ? LAFSettings.getSelectedTextFgColor() : LAFSettings.getLinkedPropertyButtonFgColor());
      button.setBackground(isSelected_ ? LAFSettings.getSelectedTextBgColor() : LAFSettings.getLinkedPropertyButtonBgColor());

      if (LookAndFeelUtil.isMorganMarketsLAF()) {
        buttonLabel.setForeground(isSelected_ ? LAFSettings.getSelectedTextFgColor() : LAFSettings.getButtonFgColor());
        button.setBackground(isSelected_ ? LAFSettings.getSelectedTextBgColor() : LAFSettings.getButtonBgColor());
      }

    }
    else if (customComponent instanceof AbstractButton) {
      // Only custom components that are AbstractButtons are recoloured; any other custom component
      // keeps its colours.
      customComponent.setForeground(isSelected_ ? LAFSettings.getSelectedTextFgColor() : LAFSettings.getLinkedPropertyButtonFgColor());
      customComponent.setBackground(isSelected_ ? LAFSettings.getSelectedTextBgColor() : LAFSettings.getLinkedPropertyButtonBgColor());
    }
  }

  public int getFullWidth() {
    return this.getPreferredSize().width;
  }

  @Override
  public Dimension getMinimumSize() {
    // Minimum equals preferred, so the toolbar layout cannot compress this panel.
    return getPreferredSize();
  }

  public void doClick() {
    if (!isSelected) {
      setButtonSelected(true);
    }
    else {
      // A click on an already selected button leaves the state unchanged but notifies the model,
      // without forcing, and the toolbar again.
      model.setButton(this, false);
      toolBar.setSelectedButton(this, false);
    }
  }

  public String getText() {
    if (buttonLabel != null) {
      return buttonLabel.getText();
    }
    else if (customComponent instanceof AbstractButton) {
      return ((AbstractButton)customComponent).getText();
    }

    // Returns null when the custom component is not an AbstractButton.
    return null;
  }

  public void setText(String text) {

    if (buttonLabel != null) {
      buttonLabel.setText(text);
      // The text width changes the preferred size, so the toolbar is laid out again.
      toolBar.invalidate();
      toolBar.validate();
    }
    else if (customComponent instanceof AbstractButton) {
      ((AbstractButton)customComponent).setText(text);
      toolBar.invalidate();
      toolBar.validate();
    }
  }

  protected void removeButton() {
    toolBar.removePropertyButton(this);
  }

  public void setIcon(Icon icon) {

    // Icons apply only on the default-button path; custom components ignore them.
    if (buttonLabel != null) {
      buttonLabel.setIcon(icon);
      toolBar.invalidate();
      toolBar.validate();
    }
  }

  @Override
  public void setFont(Font font) {

    // The panel's own font is set first, then passed on to whichever inner component is present.
    super.setFont(font);
    if (buttonLabel != null) {
      buttonLabel.setFont(font);
    }
    else if (customComponent != null) {
      customComponent.setFont(font);
    }
  }

  public ToolBar getToolBar() {
    return toolBar;
  }

  public AbstractPropertyModel getModel() {
    return model;
  }

  //---------
  // Helpers
  //---------
  protected List<String> getPropertyList() {
    // These helpers delegate to the model, and subclasses may override them to use other lists.
    return model.getPropertyList();
  }

  protected List<String> getClearList() {
    return model.getClearList();
  }

  protected List<String> getSaveList() {
    return model.getSaveList();
  }

  public void setIsCachePopupMenu(boolean isCachePopupMenu) {
    this.isCachePopupMenu = isCachePopupMenu;

    // Turning caching off drops any cached menu at once, so the next trigger rebuilds it.
    if (!this.isCachePopupMenu) {
      this.optionMenu = null;
    }
  }
}
