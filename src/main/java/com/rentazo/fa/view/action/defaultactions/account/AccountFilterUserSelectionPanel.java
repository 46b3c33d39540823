/*
 * Swing panel for editing a set of user names. Entries typed in the text field are split, trimmed,
 * upper-cased and added to userHash, and the remove and clear buttons take entries out of it.
 * userHash holds the contents and the JList only shows them: after each change, updateListView
 * rebuilds the list from the set in sorted order when doSort is set. The move buttons reorder rows
 * in the list model only. The constructor must run init before loadSettings, because init is what
 * creates userHash.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AccountFilterUserSelectionPanel extends JPanel
{

  protected static final Font textFont = FontList.getDefaultFont();
  /**
   * The label constants below are looked up in this bundle by key once, when the class is
   * initialized.
   */
  protected static ResourceHandler theStringBundle =
      ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  protected static final String TITLE_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPTitle_Str");
  protected static final String PROMPT_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPPrompt_Str");

  protected static final String CLEAR_ALL_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPClearAll_Str");
  protected static final String DELETE_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPRemove_Str");
  protected static final String MOVE_UP_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPMoveUp_Str");
  protected static final String MOVE_DOWN_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPMoveDown_Str");
  protected static final String USER_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPUsers_Str");
  protected static final String ADD_STRING = AccountFilterUserSelectionPanel.theStringBundle.getString("AFUSPAddUsers_Str");

  protected static final String EMPTY_STRING = "";
  /**
   * Gates updateListView: while true, every add, remove or clear redraws the list sorted from
   * userHash; nothing in this class sets it false.
   */
  protected boolean doSort = true;

  protected JButton deleteButton;
  protected JButton clearListButton;
  protected JButton moveUpButton;
  protected JButton moveDownButton;
  protected JButton addButton;
  protected JTextField userField;
  protected JList userListView;
  /**
   * The working set of users, where duplicates collapse; getUserList and every refreshed list view
   * are derived from it.
   */
  protected HashSet<String> userHash;
  /**
   * The caller's initial list, used only to seed the view and userHash; the constructor overwrites
   * it with its argument, which may be null.
   */
  protected Vector<String> userList = new Vector<String>();

  public AccountFilterUserSelectionPanel(Vector<String> userList)
  {
    this.userList = userList;
    init();
    loadSettings();
  }

  public void init()
  {
    JPanel mainPanel = new JPanel();
    BoxLayout thisBoxLayout = new BoxLayout(this,
                                            BoxLayout.Y_AXIS);
    setLayout(thisBoxLayout);
    BoxLayout mainBoxLayout = new BoxLayout(mainPanel,
                                            BoxLayout.Y_AXIS);
    mainPanel.setLayout(mainBoxLayout);

    mainPanel.setBorder(ViewDefaults.getTitleBorder(AccountFilterUserSelectionPanel.TITLE_STRING));

    // A non-editable, line-wrapping text area with the panel's background serves as a multi-line
    // label, held to a fixed 200x30 preferred size.
    JTextArea prompt = new JTextArea();
    prompt.setEditable(false);
    prompt.setWrapStyleWord(true);
    prompt.setLineWrap(true);
    prompt.setBackground(mainPanel.getBackground());
    prompt.setFont(AccountFilterUserSelectionPanel.textFont);
    prompt.setText(AccountFilterUserSelectionPanel.PROMPT_STRING);
    prompt.setPreferredSize(new Dimension(200,
                                          30));

    JPanel userSelectionPanel = new JPanel(new BorderLayout(5,
                                                            5));

    userHash = new HashSet<String>();

    JScrollPane scrollPane = new JScrollPane();
    DefaultListModel model = new DefaultListModel();
    userListView = new JList(model);
    // The first rows copy userList in its own order, unsorted and with any duplicates. The first
    // add, remove or clear replaces them with the sorted contents of userHash.
    if(userList != null)
    {
      setListData(userList);
    }

    scrollPane.getViewport().setView(userListView);
    userSelectionPanel.add(getAddUserPanel(),
                           BorderLayout.NORTH);
    userSelectionPanel.add(getButtonPanel(),
                           BorderLayout.EAST);
    userSelectionPanel.add(scrollPane,
                           BorderLayout.CENTER);
    mainPanel.add(prompt);
    mainPanel.add(Box.createVerticalStrut(20));
    mainPanel.add(userSelectionPanel);
    mainPanel.add(Box.createVerticalStrut(10));
    NPanel.addCentered(mainPanel,
                       this);

    // Runs last so every component it names already exists.
    addComponentNames();
  }

  /**
   * Replaces the model contents with the array in its given order; sortList passes its sorted
   * array here.
   */
  protected void setListData(Object[] data)
  {
    DefaultListModel model = (DefaultListModel)userListView.getModel();
    model.removeAllElements();
    for(int i = 0; i < data.length; i++)
    {
      model.addElement(data[i]);
    }
  }

  /**
   * Used for the initial userList, with the same clear-then-append behavior, keeping the vector's
   * order.
   */
  protected void setListData(Vector<?> data)
  {
    DefaultListModel model = (DefaultListModel)userListView.getModel();
    model.removeAllElements();
    Enumeration<?> enumeration = data.elements();
    while(enumeration.hasMoreElements())
    {
      model.addElement(enumeration.nextElement());
    }
  }

  /**
   * Resets userHash to the distinct entries of userList, or leaves it empty when userList is null.
   * The list view is not touched, so shown rows and the set can differ until the next refresh.
   */
  public void loadSettings()
  {
    userHash.clear();
    if(userList != null)
    {
      userHash.addAll(userList);
    }
  }

  protected JPanel getButtonPanel()
  {
    JPanel groupButtonPanel = new JPanel();
    // Seven one-column rows with 5-pixel gaps, but only five cells are filled: remove, clear all,
    // a glue spacer, move up and move down. The last two rows stay empty.
    groupButtonPanel.setLayout(new GridLayout(7,
                                              1,
                                              5,
                                              5));
    deleteButton = new JButton(AccountFilterUserSelectionPanel.DELETE_STRING);
    moveUpButton = new JButton(AccountFilterUserSelectionPanel.MOVE_UP_STRING);
    moveDownButton = new JButton(AccountFilterUserSelectionPanel.MOVE_DOWN_STRING);
    clearListButton = new JButton(AccountFilterUserSelectionPanel.CLEAR_ALL_STRING);

    groupButtonPanel.add(deleteButton);
    groupButtonPanel.add(clearListButton);
    groupButtonPanel.add(Box.createGlue());
    groupButtonPanel.add(moveUpButton);
    groupButtonPanel.add(moveDownButton);

    clearListButton.addActionListener(new ClearListButtonActionListener());
    deleteButton.addActionListener(new DeleteButtonActionListener());
    moveUpButton.addActionListener(new MoveUpButtonActionListener());
    moveDownButton.addActionListener(new MoveDownButtonActionListener());

    // Placing the grid at NORTH of a BorderLayout keeps the buttons at their preferred height
    // instead of stretching them down the side of the list.
    JPanel parentPanel = new JPanel(new BorderLayout());
    parentPanel.add(groupButtonPanel,
                    BorderLayout.NORTH);
    return parentPanel;
  }

  protected JPanel getAddUserPanel()
  {

    JPanel userPanel = new JPanel();
    userPanel.setLayout(new BoxLayout(userPanel,
                                      BoxLayout.X_AXIS));
    JLabel userLabel = new JLabel(AccountFilterUserSelectionPanel.USER_STRING);
    userField = new JTextField(12);
    // Pressing Enter in the field and clicking the add button both run the same parsing.
    userField.addActionListener(new AddButtonActionListener());
    addButton = new JButton(AccountFilterUserSelectionPanel.ADD_STRING);
    addButton.addActionListener(new AddButtonActionListener());

    userPanel.add(Box.createHorizontalStrut(5));
    userPanel.add(userLabel);
    userPanel.add(Box.createHorizontalStrut(5));
    userPanel.add(userField);
    userPanel.add(Box.createHorizontalStrut(5));
    userPanel.add(addButton);
    userPanel.add(Box.createHorizontalStrut(5));

    return userPanel;
  }

  /**
   * Gives each control a fixed component name; the null checks skip any control not yet created.
   */
  private void addComponentNames()
  {
    if(userField != null)
    {
      userField.setName("field.user");
    }
    if(addButton != null)
    {
      addButton.setName("button.add");
    }
    if(deleteButton != null)
    {
      deleteButton.setName("button.remove");
    }
    if(clearListButton != null)
    {
      clearListButton.setName("button.remove.all");
    }
    if(moveUpButton != null)
    {
      moveUpButton.setName("button.move.up");
    }
    if(moveDownButton != null)
    {
      moveDownButton.setName("button.move.down");
    }
    if(userListView != null)
    {
      userListView.setName("user.list");
    }
  }

  /**
   * Every listener calls this after changing userHash; with doSort false the list is left as it
   * was.
   */
  public void updateListView()
  {
    if(doSort)
    {
      sortList();
    } // fi
  }

  /**
   * Copies userHash into a new Vector, so its order is the set's iteration order, not the
   * on-screen order set by the move buttons.
   */
  public Vector<String> getUserList()
  {
    return new Vector<String>(userHash);
  }

  /**
   * Returns the live set, not a copy, so changes made by the caller show up in getUserList and at
   * the next refresh.
   */
  public HashSet<String> getUserHash()
  {
    return userHash;
  }

  /**
   * Swaps in a new set without refreshing the list. Rows shown stay from the old set until the
   * next add, remove or clear, which then act on this set.
   */
  public void setUserHash(HashSet<String> data)
  {
    userHash = data;
  }

  /**
   * Uses String natural order, which is case-sensitive; entries from the add field are
   * upper-cased, but those seeded from userList keep their case.
   */
  protected void sortList()
  {
    Object[] symArray = userHash.toArray();
    Arrays.sort(symArray);
    setListData(symArray);
  }

  class SortButtonActionListener implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      doSort = true;
      AccountFilterUserSelectionPanel.this.sortList();
    }
  }

  class MoveUpButtonActionListener implements ActionListener
  {

    /**
     * Shifts each selected row up by one, keeping a contiguous block together. Indices arrive in
     * ascending order, and a row that cannot move (at index 0, or right under a row that stayed)
     * becomes the blocker for the next one. Example: selection {0,1,3} leaves 0 and 1 in place,
     * with the blocker ending at 1, and moves row 3 to 2, giving selection {0,1,2}.
     */
    public void actionPerformed(ActionEvent e)
    {
      int lastIndexNeedingToBeMoved = -1;
      // Get the selected indexes
      int[] selectedIndexes = userListView.getSelectedIndices();
      int[] newSelectedIndexes = new int[selectedIndexes.length];
      DefaultListModel model = (DefaultListModel)userListView.getModel();
      for(int i = 0; i < selectedIndexes.length; i++)
      {
        int oldIndex = selectedIndexes[i];
        int newIndex = oldIndex - 1;
        // newIndex greater than the blocker means the row above is free; equal means it is held by
        // a row that stayed.
        if((oldIndex > 0) && (newIndex > lastIndexNeedingToBeMoved))
        {
          // move the element up
          Object movingElement = model.getElementAt(oldIndex);
          model.removeElementAt(selectedIndexes[i]);
          model.insertElementAt(movingElement,
                                newIndex);
          newSelectedIndexes[i] = newIndex;
        } // fi
        else
          // this item is already at the top, or is blocking other items from going up
        {
          lastIndexNeedingToBeMoved = oldIndex;
          newSelectedIndexes[i] = oldIndex;
        } // esle
      } // rof
      // Reselects the rows at their new positions so repeated clicks keep moving the same entries;
      // an empty selection moves nothing and reselects nothing.
      userListView.setSelectedIndices(newSelectedIndexes);
    } // dnuf public actionPerformed

  } // ssalc MoveUpButtonActionListener

  class MoveDownButtonActionListener implements ActionListener
  {

    /**
     * Mirrors the move-up logic, walking from the highest selected index so the bottom row of a
     * block is tested first. Example with 5 rows and selection {2,4}: row 4 is last and stays,
     * making 4 the blocker. Row 2 then moves to 3, giving selection {3,4}.
     */
    public void actionPerformed(ActionEvent e)
    {
      // Get the selected indexes
      int[] selectedIndexes = userListView.getSelectedIndices();
      int[] newSelectedIndexes = new int[selectedIndexes.length];
      DefaultListModel model = (DefaultListModel)userListView.getModel();
      int totalNumEntries = model.size();
      // Starts one past the last index so, for the first row tested, only the bottom bound limits
      // the move.
      int lastIndexNeedingToBeMoved = totalNumEntries;
      // we'll walk this backwards so element blocking works properly
      for(int i = (selectedIndexes.length) - 1; i >= 0; i--)
      {
        int oldIndex = selectedIndexes[i];
        int newIndex = oldIndex + 1;
        if((oldIndex < (totalNumEntries - 1)) && (newIndex < lastIndexNeedingToBeMoved))
        {
          // move the element down
          Object movingElement = model.getElementAt(oldIndex);
          model.removeElementAt(selectedIndexes[i]);
          model.insertElementAt(movingElement,
                                newIndex);
          newSelectedIndexes[i] = newIndex;
        } // fi
        else
          // this item is already at the bottom, or is blocking other items from going down
        {
          lastIndexNeedingToBeMoved = oldIndex;
          newSelectedIndexes[i] = oldIndex;
        } // esle
      } // rof

      userListView.setSelectedIndices(newSelectedIndexes);
    } // dnuf public actionPerformed

  } // ssalc MoveDownButtonActionListener

  private class AddButtonActionListener implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      //-----------------------------------------------------------------------------
      // Parse the users entered in the field, separated by ';' or ','.
      //-----------------------------------------------------------------------------

      String userString = userField.getText();
      // Example: " bob ; ,alice,BOB" gives tokens "bob", a blank one that is skipped, "alice" and
      // "BOB". They are stored as BOB and ALICE, since the second BOB collapses in the set, and
      // the list then shows ALICE, BOB.
      StringTokenizer strTok = new StringTokenizer(userString,
                                                   ";,");
      while(strTok.hasMoreElements())
      {
        String element = ((String)strTok.nextElement()).trim();
        if(element.length() > 0)
        {
          userHash.add(element.toUpperCase());
        }
      } // elihw

      updateListView();
      // The field is cleared and refocused even when no token was added, ready for the next entry.
      userField.setText(EMPTY_STRING);
      userField.requestFocus();
    }
  } // ssalc AddButtonActionListener

  class ClearListButtonActionListener implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      userHash.clear();
      updateListView();
    }
  }

  class DeleteButtonActionListener implements ActionListener
  {

    public void actionPerformed(ActionEvent e)
    {
      // Selected values are removed from the set by equality; the rebuild that follows drops their
      // rows from the list.
      Object[] userList = userListView.getSelectedValues();

      for(int i = 0; i < userList.length; i++)
      {
        userHash.remove(userList[i]);
      }
      updateListView();
    }
  }

  public void setDefaultFocus()
  {
    userField.requestFocus();
  }

  /**
   * Moves focus to the user field whenever the panel is shown.
   */
  public void setVisible(boolean visible)
  {
    super.setVisible(visible);
    if(visible)
    {
      setDefaultFocus();
    }
  }
}
