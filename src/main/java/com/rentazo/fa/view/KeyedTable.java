/*
 * Extends JTable so that typing certain punctuation characters on a selected cell opens its editor
 * and inserts the character. Each constructor installs those key bindings, and each binding's
 * KeyboardAction routes the character through the editor text field's keymap. prepareEditor
 * selects the editor's text, so a typed character replaces the old value. Column moves go to the
 * model, which must be a QuoteTableModel. The autocycle row and the divider row lists are only
 * stored here for other code to read, and the table itself only looks them up.
 */
package com.rentazo.fa.view;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

public class KeyedTable extends JTable
{    
	/**
	 * -1 marks that no row is set, and this class only stores and returns the value.
	 */
	private int autocycleRow = -1;
	/**
	 * This may be null, and the lookups below then report that no row is a divider.
	 */
	private Vector<Integer> topDividerRows;
	private Vector<Integer> bottomDividerRows;

  public KeyedTable()
  {
    super();
    patchKeyboardActions();
  }

  public KeyedTable(TableModel dm)
  {
    super(dm);
    patchKeyboardActions();
  }

  public KeyedTable(TableModel dm, TableColumnModel cm)
  {
    super(dm, cm);
    patchKeyboardActions();
  }

  /**
   * This is a public route into the protected processMouseEvent, so other code can replay a mouse
   * event on the table.
   */
  public void doMouseEvent(MouseEvent e)
  {
    processMouseEvent(e);
  }

  @Override
  protected void processMouseEvent(MouseEvent e)
  {
    super.processMouseEvent(e);
  }

  @Override
  public void update(Graphics g)
  {
    super.update(g);
  }
  private void registerKeyboardAction(KeyStroke ks, char ch)
  {
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes the binding fire while focus is on the table or on
    // any descendant, such as the cell editor.
    registerKeyboardAction(new KeyboardAction(ks, ch), ks, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);                
  }

  private void registerKeyboardAction(char ch)
  {
    // getKeyStroke(char) yields a KEY_TYPED stroke, so the binding matches the typed character
    // rather than a physical key.
    KeyStroke ks = KeyStroke.getKeyStroke(ch);
    registerKeyboardAction(new KeyboardAction(ks, ch), ks, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);                    
  }

  private void patchKeyboardActions()
  {
    // Typing any of these characters with a cell selected opens the editor and inserts the
    // character through KeyboardAction.
    registerKeyboardAction('"');
    registerKeyboardAction('(');
    registerKeyboardAction('$');
    registerKeyboardAction('!');
    registerKeyboardAction('%');
    registerKeyboardAction('&');
    registerKeyboardAction('#');
    registerKeyboardAction('\'');
  }
  
  @Override
  public Component prepareEditor(TableCellEditor editor, int row, int column)
  {
    Component comp = super.prepareEditor(editor, row, column);
    // With the text selected, the first typed character replaces the cell's old contents instead
    // of being appended to them.
    if (comp instanceof JTextComponent) ((JTextComponent) comp).selectAll();    
    return comp;
  }


  @Override
  public void columnMoved(TableColumnModelEvent e)
  {
    
    // This replaces JTable's own handling, because only the model receives the event. A model that
    // is not a QuoteTableModel throws ClassCastException here.
    QuoteTableModel model = (QuoteTableModel)getModel();
    model.columnMoved(e);
  }

  private class KeyboardAction implements ActionListener
  {
    char ch;
    KeyStroke ks;
    public KeyboardAction(KeyStroke ks, char ch)
    {
      this.ks = ks;
      this.ch = ch;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      Component editorComp = getEditorComponent();
      // When the editor already owns focus, it handles the keystroke itself, and returning here
      // keeps the character from being inserted twice.
      if (isEditing() && editorComp != null && editorComp.isVisible()
                      && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == editorComp)
        return;
                    
      // Either anchor is -1 when nothing has been selected on that axis, and then no edit is
      // started.
      int anchorRow    = getSelectionModel().getAnchorSelectionIndex();
      int anchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();

      if (anchorRow != -1 && anchorColumn != -1 && !isEditing())
      {
        // editCellAt returns false for a cell that cannot be edited, and the key is then dropped.
        // On success the editor component is re-read because it has only just been created.
        if (!editCellAt(anchorRow, anchorColumn))
          return;
          editorComp = getEditorComponent();
      }
      if (isEditing() && editorComp != null
                      && (editorComp instanceof JTextField))
      {
        JTextField textField = (JTextField)editorComp;                        
        Keymap keyMap = textField.getKeymap();
        // The field's own binding for this keystroke is used if one exists, otherwise the keymap's
        // default key-typed action.
        Action action = keyMap.getAction(ks);
        if (action == null)
          action = keyMap.getDefaultAction();
        if (action != null)
        {
          // The character is passed as the action command because the default key-typed action
          // inserts the command text. For example, '$' on a selected cell opens the editor,
          // prepareEditor selects everything, and "$" replaces it.
          ActionEvent ae = new ActionEvent(textField, 
            ActionEvent.ACTION_PERFORMED, String.valueOf(ch));
          action.actionPerformed(ae);                            
        }
      }
    }            
  }

  @Override
  public int convertColumnIndexToModel(int viewColumnIndex)
  { 
    // view and model column indexes are the same, so just return the given argument
      return viewColumnIndex;
  }

  @Override
  public void editingStopped(ChangeEvent e) {
	super.editingStopped(e);
  }

  /**
   * This is only stored here, and the table never reads it itself.
   */
  public void setAutocycleRow(int autocycleRow) {
	  this.autocycleRow = autocycleRow;
  }

  public int getAutocycleRow() {
	  return this.autocycleRow;
  }  
  
  public void setTopDividerRows(Vector<Integer> topDividerRows) {
	  this.topDividerRows = topDividerRows;
  }

  public Vector<Integer> getTopDividerRows() {
	  return this.topDividerRows;
  }
  
  /**
   * This returns false when the list is null or does not contain rowIndex.
   */
  public boolean isTopDividerRow(int rowIndex) {
	  boolean isATopDividerRow = false;
	  
	  if (null != this.topDividerRows) {
		  for (int i = 0; i < this.topDividerRows.size(); i ++) {
			  // The == compares the unboxed int values, because the Integer element is unboxed to
			  // match the int argument.
			  if (this.topDividerRows.get(i) == rowIndex) {
				  isATopDividerRow = true;
				  break;
			  }
		  }
	  }
	  
	  return isATopDividerRow;
  }
  
  public void setBottomDividerRows(Vector<Integer> bottomDividerRows) {
	  this.bottomDividerRows = bottomDividerRows;
  }

  public Vector<Integer> getBottomDividerRows() {
	  return this.bottomDividerRows;
  }
  
  /**
   * This mirrors isTopDividerRow, using the bottom list, so a null list means false.
   */
  public boolean isBottomDividerRow(int rowIndex) {
	  boolean isABottomDividerRow = false;
	  
	  if (null != this.bottomDividerRows) {
		  for (int i = 0; i < this.bottomDividerRows.size(); i ++) {
			  if (this.bottomDividerRows.get(i) == rowIndex) {
				  isABottomDividerRow = true;
				  break;
			  }
		  }
	  }
	  
	  return isABottomDividerRow;
  }
}
