/*
 * Pairs a toggle button with a search text field whose contents drive fuzzy searching through an
 * actor. Selecting the button shows the field, while deselecting it clears the text, sends a clear
 * message and hides the field. Each edit to the field's document sends its full text to the actor
 * as a fuzzy search message. A global key dispatcher forwards typed keys and backspace presses
 * from components inside the parent component to the field while it is visible, so typing
 * elsewhere in that panel still searches. dispose must be called to detach the button listener,
 * the document listener and the dispatcher registered with the shared focus manager.
 */
package com.rentazo.fa.view.tm.common;

import akka.actor.ActorRef;

import com.rentazo.fa.textField.NumericTextField;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.tm.supervisor.SuperComponent;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SearchComponent implements ActionListener
{
  private static final Icon SEARCH_IMG = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/glookup.svg", 13);
  public static final String CMD_DO_SEARCH = "context.tuple.search";

  private final JToggleButton searchButton = new NColoredToggleButton(SEARCH_IMG);
  private final SearchPanel search = new SearchPanel();
  private final SearchDocumentListener searchDocumentListener;
  private final SearchKeyEventDispatcher keyDispatcher;
  private final JComponent parentComponent;
  private final ActorRef filterRef;

  public SearchComponent(JComponent parentComponent, ActorRef filterRef)
  {
    this.filterRef = filterRef;
    this.parentComponent = parentComponent;

    searchDocumentListener = new SearchDocumentListener();
    keyDispatcher = new SearchKeyEventDispatcher();
    // Registered with the current focus manager, so it sees key events from all components until
    // dispose removes it.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);

    search.setInitialFocus();

    searchButton.setActionCommand(SearchComponent.CMD_DO_SEARCH);
    searchButton.addActionListener(this);
    // The field starts hidden, matching the toggle button's initial unselected state.
    setVisible(false);

  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    if (cmd.equals(SearchComponent.CMD_DO_SEARCH))
    {
      // The toggle has already flipped when this runs, so a selected button means search was just
      // turned on.
      boolean isEnabled = isSearchEnabled();
      if (!isEnabled)
      {
        // Turning search off empties the field and tells the actor to clear, so no filter stays
        // applied while the field is hidden.
        clear();
      }

      setVisible(isEnabled);

      Container parent = searchButton.getParent();

      if (parent != null)
      {
        // Revalidating lets the layout account for the field appearing or disappearing.
        parent.revalidate();
      }
    }
  }

  public void dispose()
  {
    searchButton.removeActionListener(this);
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
    searchDocumentListener.dispose();
  }

  public JComponent getTextComponent()
  {
    return search.getComponent();
  }

  public JComponent getToggleComponent()
  {
    return searchButton;
  }

  private void clear()
  {
    search.getTextComponent().setText("");
    // The message is sent with no sender, as is every message in this class, so the actor has no
    // reference to reply to.
    filterRef.tell(SuperComponent.FuzzySearch.clear(), null);
  };

  private boolean isSearchEnabled()
  {
    return searchButton.isSelected();
  }

  private void setVisible(boolean b)
  {
    getTextComponent().setVisible(b);
  };

  private class SearchDocumentListener implements DocumentListener
  {
    private SearchDocumentListener()
    {
      search.getTextComponent().getDocument().addDocumentListener(this);
    }

    public void dispose()
    {
      search.getTextComponent().getDocument().removeDocumentListener(this);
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
      updateFilter(e.getDocument());
    }

    private void updateFilter(Document document)
    {
      try
      {
        // The whole document text is sent rather than the changed part, so each message replaces
        // the previous search.
        String text = document.getText(0, document.getLength());

        filterRef.tell(new SuperComponent.FuzzySearch(text), null);
      }
      catch (BadLocationException e)
      {
        StringOut.println(e.getMessage());
        // If the text cannot be read, the search is cleared instead of being left on the last
        // text.
        filterRef.tell(SuperComponent.FuzzySearch.clear(), null);
      }
    }
  }

  private class SearchKeyEventDispatcher implements KeyEventDispatcher
  {
    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {
      if (e.isConsumed())
      {
        // An already consumed event is reported as handled so no further dispatching happens.
        return true;
      }

      if (!getTextComponent().isVisible())
      {
        // While search is hidden, keys pass through untouched.
        return false;
      }

      boolean consumed = false;
      boolean forwardEvent = false;

      Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();

      // Numeric and formatted text fields keep their own keystrokes so entering values there never
      // feeds the search.
      if (focusOwner instanceof NumericTextField)
      {
        forwardEvent = false;

      }
      else if (focusOwner instanceof JFormattedTextField)
      {
        forwardEvent = false;
      }
      else if (parentComponent != null)
      {
        // Any other focus owner forwards only when it lies inside parentComponent; with a null
        // parentComponent nothing is forwarded.
        forwardEvent = parentComponent.isAncestorOf(focusOwner);
      }

      if (forwardEvent)
      {
        // Of pressed keys only backspace is redirected, letting it delete search text; other
        // characters arrive as typed events.
        if (e.getID() == KeyEvent.KEY_PRESSED)
        {
          if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
          {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(search.getTextComponent(), e);
            consumed = true;
          }
        }
        else if (e.getID() == KeyEvent.KEY_TYPED)
        {
          KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(search.getTextComponent(), e);
          consumed = true;
        }
      }

      // Returning true keeps the forwarded event from also reaching the original focus owner.
      return consumed;
    }
  }
}
