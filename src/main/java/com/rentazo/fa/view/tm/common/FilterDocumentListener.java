package com.rentazo.fa.view.tm.common;

import com.rentazo.util.StringOut;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/*******************************************************************************
 * A DocumentListener to be used in conjunction with FilterListModel to filter a list from the text of a search field.
 *
 * @param <E> - The object within the list model.
 ******************************************************************************/
public class FilterDocumentListener<E> implements DocumentListener
{
  /**
   * A model implementation that may be null is not guarded against; setFilterText is called on
   * every edit.
   */
  final FilterListModel<E> listModel;
  final JTextField searchField;

  /************************
   * Initialize the FilterDocumentListener using the supplied filteredListModel.
   *
   * @param searchField searchField
   * @param listModel listModel
   ***********************/
  public FilterDocumentListener(JTextField searchField, FilterListModel<E> listModel)
  {
    // This registers itself at construction. Call dispose to detach from the field's document, or
    // the listener stays attached and keeps listModel reachable.
    this.listModel = listModel;
    this.searchField = searchField;
    this.searchField.getDocument().addDocumentListener(this);
  }

  /************************
   * Dispose the document listener.
   ***********************/
  public void dispose()
  {
    searchField.getDocument().removeDocumentListener(this);
  }
  

  /*********************
   * Update the filter text after inserting a character.
   *******************/
  @Override
  public void insertUpdate(DocumentEvent e)
  {
    updateFilter(e.getDocument());
  }

  /*********************
   * Update the filter text after removing a character.
   *******************/
  @Override
  public void removeUpdate(DocumentEvent e)
  {
    updateFilter(e.getDocument());
  }

  /*********************
   * Update the filter text, called when any changes are updated.
   *******************/
  @Override
  public void changedUpdate(DocumentEvent e)
  {
    // This fires for attribute changes too. The filter is refreshed with the same text, which
    // costs another filter pass.
    updateFilter(e.getDocument());
  }

  /**************************************************************************
   * Update the filter text for the filtered list model after any document change.
   *
   * @param document - the document to update the filter text with.
   **************************************************************************/
  private void updateFilter(Document document)
  {
    try
    {
      // The whole current text is passed on each change, never a delta, so the model needs no
      // memory of earlier edits.
      listModel.setFilterText(document.getText(0, document.getLength()));
    }
    catch (BadLocationException e)
    {
      // If reading fails, the filter is reset to empty text rather than kept at its previous
      // value.
      StringOut.println(e.getMessage());
      listModel.setFilterText("");
    }
  }

}
