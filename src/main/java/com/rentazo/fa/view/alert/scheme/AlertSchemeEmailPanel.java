/*
 * Edits two sets of alert e-mail addresses for an alert scheme: one notified always and one
 * notified when away. Each set has an enable checkbox, a sorted list and New/Edit/Delete buttons.
 * setScheme loads both checkboxes and both lists from an AlertScheme, and saveTo writes them back.
 * The getters read the same state directly. Each list is backed by a SortingDefaultListModel
 * holding a TreeSet, so entries show in case-sensitive String order without duplicates. The button
 * actions prompt through JOptionPane and check ViewUtil.isValidEmailAddress and the model's
 * contains before changing the model.
 */
package com.rentazo.fa.view.alert.scheme;

import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class AlertSchemeEmailPanel extends JPanel
{
   JList<String>           alwaysEmailList;
   /**
    * Created at field initialisation so init() can hand it to alwaysEmailList; awayEmailListModel
    * does the same for awayEmailList.
    */
   SortingDefaultListModel alwaysEmailListModel = new SortingDefaultListModel();
   JList<String>           awayEmailList;
   SortingDefaultListModel awayEmailListModel   = new SortingDefaultListModel();
   JCheckBox               alwaysEmailCheckBox;

   JCheckBox awayEmailCheckBox;

   private static final String ADD_NEW_EMAIL_TITLE = "Add New E-Mail";
   private static final String ENTER_EMAIL_MESSAGE = "Enter an e-mail address";
   private static final String INVALID_MESSAGE     = "Invalid E-mail";
   private static final String CONFIRM_DELETE      = "Confirm Delete";
   private static final String DUPLICATE_EMAIL_MSG = "Duplicate E-mail";
   private static final String CHANGE_MSG          = "Make changes to the e-mail address";

   public AlertSchemeEmailPanel()
   {
      init();
   }

   private void init()
   {
      // Two growing columns, one per address set, and three rows: checkboxes, lists and buttons;
      // only the list row grows vertically. The "cell x y" constraints below place components by
      // column and row.
      MigLayout layout = new MigLayout( "", "[grow][grow]", "[][grow][]" );
      setLayout( layout );

      alwaysEmailCheckBox = new JCheckBox( "Always e-mail" );
      add( alwaysEmailCheckBox, "cell 0 0" );

      awayEmailCheckBox = new JCheckBox( "E-mail when away" );
      add( awayEmailCheckBox, "cell 1 0" );

      alwaysEmailList = new JList<String>( alwaysEmailListModel );
      JScrollPane scrollPane = new JScrollPane( alwaysEmailList );
      // The shared "list" size group keeps both scroll panes the same width.
      add( scrollPane, "cell 0 1,sizegroupx list,grow" );

      awayEmailList = new JList<String>( awayEmailListModel );
      scrollPane = new JScrollPane( awayEmailList );
      add( scrollPane, "cell 1 1,sizegroupx list,grow" );

      JButton alwaysNewBtn = new JButton( "New" );
      alwaysNewBtn.addActionListener( new AlwaysNewButtonAction() );
      // flowx lets the Edit and Delete buttons added next to "cell 0 2" flow into the same cell.
      // The "button" size group gives all six buttons equal width.
      add( alwaysNewBtn, "flowx,cell 0 2,sizegroupx button" );
      JButton alwaysEditBtn = new JButton( "Edit" );
      alwaysEditBtn.addActionListener( new AlwaysEditButtonAction() );
      add( alwaysEditBtn, "cell 0 2,sizegroupx button" );
      JButton alwaysDeleteBtn = new JButton( "Delete" );
      alwaysDeleteBtn.addActionListener( new AlwaysDeleteButtonAction() );
      add( alwaysDeleteBtn, "cell 0 2,sizegroupx button" );
      JButton awayNewBtn = new JButton( "New" );
      awayNewBtn.addActionListener( new AwayNewButtonAction() );
      add( awayNewBtn, "flowx,cell 1 2,sizegroupx button" );
      JButton awayEditBtn = new JButton( "Edit" );
      awayEditBtn.addActionListener( new AwayEditButtonAction() );
      add( awayEditBtn, "cell 1 2,sizegroupx button" );
      JButton awayDeleteBtn = new JButton( "Delete" );
      awayDeleteBtn.addActionListener( new AwayDeleteButtonAction() );
      add( awayDeleteBtn, "cell 1 2,sizegroupx button" );

      addComponentNames();
      View.changeFontStatic( this, LAFSettings.getDialogFont() );
   }

   /**
    * Replaces rather than merges: each model is cleared before the scheme's list is added, and
    * duplicates in the scheme's list collapse into one entry. alertScheme and both of its lists
    * must be non-null, since TreeSet.addAll rejects a null collection.
    */
   public void setScheme( AlertScheme alertScheme )
   {
      alwaysEmailCheckBox.setSelected( alertScheme.isEmailSelected() );
      awayEmailCheckBox.setSelected( alertScheme.isAwayEmailSelected() );

      alwaysEmailListModel.clear();
      alwaysEmailListModel.addAll( alertScheme.getEmailAlertList() );

      awayEmailListModel.clear();
      awayEmailListModel.addAll( alertScheme.getAwayEmailAlertList() );
   }

   /**
    * Each list is passed as a fresh sorted copy from elements(), so later edits in the panel do
    * not reach the scheme until saveTo is called again.
    */
   public void saveTo( AlertScheme alertScheme )
   {
      alertScheme.setIsEmailSelected( alwaysEmailCheckBox.isSelected() );
      alertScheme.setIsAwayEmailSelected( awayEmailCheckBox.isSelected() );

      alertScheme.setEmailAlertLists( alwaysEmailListModel.elements(), awayEmailListModel.elements() );
   }

   /**
    * Gives the checkboxes and lists fixed component names so they can be found by name; the
    * buttons stay unnamed.
    */
   private void addComponentNames()
   {
      alwaysEmailCheckBox.setName( "checkbox.always.email" );
      awayEmailCheckBox.setName( "checkbox.away.email" );
      alwaysEmailList.setName( "list.always.email" );
      awayEmailList.setName( "list.away.email" );
   }

   public boolean isAlwaysEmailSelected()
   {
      return alwaysEmailCheckBox.isSelected();
   }

   public boolean isAwayEmailSelected()
   {
      return awayEmailCheckBox.isSelected();
   }

   /**
    * Returns a new sorted copy on each call, so changing the returned list does not change the
    * panel.
    */
   public List<String> getAlwaysEmailList()
   {
      return alwaysEmailListModel.elements();
   }

   public List<String> getAwayEmailList()
   {
      return awayEmailListModel.elements();
   }


   /**
    * sorts the list alphabetically
    */

   class SortingDefaultListModel extends AbstractListModel<String>
   {
      SortedSet<Object> model = new TreeSet<Object>();

      public int getSize()
      {
         return model.size();
      }

      /**
       * Builds a full sorted array on every call, so each cell lookup costs O(n). An index outside
       * 0..size-1 throws ArrayIndexOutOfBoundsException.
       */
      public String getElementAt( int index )
      {
         return model.toArray( new String[getSize()] )[index];
      }

      public void add( String element )
      {
         // TreeSet.add returns false for an element already present, so a duplicate is ignored and
         // fires no event.
         if ( model.add( element ) )
            {
               // A new element can land anywhere in the sort order, so the whole list is reported
               // as changed rather than as one inserted interval.
               fireContentsChanged( this, 0, getSize() );
            }
      }

      public void addAll( List<String> elements )
      {
         // Notifies even when every element was already present.
         model.addAll( elements );
         fireContentsChanged( this, 0, getSize() );
      }

      public void clear()
      {
         model.clear();
         fireContentsChanged( this, 0, getSize() );
      }

      public void remove( String element )
      {
         // Removing an absent element leaves the set unchanged but still notifies listeners.
         model.remove( element );
         fireContentsChanged( this, 0, getSize() );
      }

      public boolean contains( String object )
      {
         return model.contains( object );
      }

      public List<String> elements()
      {
         // Copies the set, so the returned list is in sorted order and independent of the model.
         return new ArrayList( model );
      }

   }

   /**
    * Used only as an ActionListener on the "always" New button: it prompts for an address and adds
    * it to alwaysEmailListModel.
    */
   class AlwaysNewButtonAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         String value = JOptionPane.showInputDialog( AlertSchemeEmailPanel.this,
                                                     ENTER_EMAIL_MESSAGE, ADD_NEW_EMAIL_TITLE,
                                                     JOptionPane.QUESTION_MESSAGE );
         // showInputDialog returns null on cancel, and blank input is ignored without a message.
         // The trim is used only for this test; the untrimmed value is what gets validated and
         // stored.
         if ( ( value != null ) && ( value.trim().length() > 0 ) )
            {
               boolean isValid = ViewUtil.isValidEmailAddress( value );
               if ( !isValid )
                  {
                     JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this, "<html><b>" + value +
                                                                       "</b> is an invalid e-mail address</html>",
                                                    INVALID_MESSAGE, JOptionPane.WARNING_MESSAGE );
                  }
               else if ( !alwaysEmailListModel.contains( value ) )
                  {
                     alwaysEmailListModel.add( value );
                  }
               else
                  {
                     JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this, "<html><b>" + value +
                                                                       "</b> is already in the list</html>",
                                                    DUPLICATE_EMAIL_MSG, JOptionPane.INFORMATION_MESSAGE );
                  }
            }
      }
   }

   /**
    * Same flow as AlwaysNewButtonAction, but adds to awayEmailListModel.
    */
   class AwayNewButtonAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         String value = JOptionPane.showInputDialog( AlertSchemeEmailPanel.this,
                                                     ENTER_EMAIL_MESSAGE, ADD_NEW_EMAIL_TITLE,
                                                     JOptionPane.QUESTION_MESSAGE );
         if ( ( value != null ) && ( value.trim().length() > 0 ) )
            {
               boolean isValid = ViewUtil.isValidEmailAddress( value );
               if ( !isValid )
                  {
                     JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this, "<html><b>" + value +
                                                                       "</b> is an invalid e-mail address</html>",
                                                    INVALID_MESSAGE, JOptionPane.WARNING_MESSAGE );
                  }
               else if ( !awayEmailListModel.contains( value ) )
                  {
                     awayEmailListModel.add( value );
                  }
               else
                  {
                     JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this, "<html><b>" + value +
                                                                       "</b> is already in the list</html>",
                                                    DUPLICATE_EMAIL_MSG, JOptionPane.INFORMATION_MESSAGE );
                  }
            }
      }
   }

   class AlwaysEditButtonAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         // With several rows selected, getSelectedValue returns the lowest-index one, and only
         // that entry is edited.
         String value = alwaysEmailList.getSelectedValue();
         // Nothing selected, nothing to edit
         if ( value == null )
            {
               return;
            }
         // The dialog is prefilled with the current address and returns null on cancel.
         String newValue = JOptionPane.showInputDialog( AlertSchemeEmailPanel.this, CHANGE_MSG, value );
         if ( ( newValue != null ) && ( value.compareToIgnoreCase( newValue ) != 0 ) )
            {
               if ( ViewUtil.isValidEmailAddress( newValue ) )
                  {
                     // The duplicate check comes before the remove, so a rejected edit leaves the
                     // original entry in place.
                     if ( !alwaysEmailListModel.contains( newValue ) )
                        {
                           // The edit is a remove followed by an add, so the new address moves to
                           // its own sorted position and each step fires a change event.
                           alwaysEmailListModel.remove( value );
                           alwaysEmailListModel.add( newValue );
                        }
                     else
                        {
                           JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this,
                                                          "<html><b>" + newValue +
                                                                                     "</b> is already in the list</html>",
                                                          DUPLICATE_EMAIL_MSG, JOptionPane.INFORMATION_MESSAGE );
                        }
                  }
               else
                  {
                     JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this,
                                                    "<html><b>" + newValue +
                                                                               "</b> is an invalid e-mail address</html>",
                                                    INVALID_MESSAGE, JOptionPane.WARNING_MESSAGE );
                  }
            }
      }
   }

   /**
    * Same flow as AlwaysEditButtonAction, applied to awayEmailList and its model.
    */
   class AwayEditButtonAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         String value = awayEmailList.getSelectedValue();
         // Nothing selected, nothing to edit
         if ( value == null )
            {
               return;
            }
         String newValue = JOptionPane.showInputDialog( AlertSchemeEmailPanel.this, CHANGE_MSG, value );
         if ( ( newValue != null ) && ( value.compareToIgnoreCase( newValue ) != 0 ) )
            {
               if ( ViewUtil.isValidEmailAddress( newValue ) )
                  {
                     if ( !awayEmailListModel.contains( newValue ) )
                        {
                           awayEmailListModel.remove( value );
                           awayEmailListModel.add( newValue );
                        }
                     else
                        {
                           JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this, "<html><b>" + newValue +
                                                                             "</b> is already in the list</html>",
                                                          DUPLICATE_EMAIL_MSG, JOptionPane.INFORMATION_MESSAGE );
                        }
                  }
               else
                  {
                     JOptionPane.showMessageDialog( AlertSchemeEmailPanel.this, "<html><b>" + newValue +
                                                                       "</b> is an invalid e-mail address</html>",
                                                    INVALID_MESSAGE, JOptionPane.WARNING_MESSAGE );
                  }
            }
      }
   }

   class AlwaysDeleteButtonAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         // A JList allows multiple-interval selection by default, so several addresses can be
         // deleted at once. With nothing selected the list is empty and nothing happens.
         List<String> list = alwaysEmailList.getSelectedValuesList();
         if ( list.size() > 0 )
            {
               // Builds an HTML confirmation that shows each selected address in bold on its own
               // line.
               String msg = "<html>Are you sure you want to remove:<br>";
               for ( String email : list )
                  {
                     msg += "<b>" + email + "</b><br>";
                  }
               msg += "</html>";

               int        userSelection = JOptionPane.showConfirmDialog( AlertSchemeEmailPanel.this, msg,
                                                                         CONFIRM_DELETE, JOptionPane.YES_NO_OPTION );
               // Choosing No or closing the dialog leaves the model unchanged.
               if ( userSelection == JOptionPane.YES_OPTION )
                  {
                     // Iterates the separate list returned by getSelectedValuesList, so removals
                     // from the model do not affect the loop. Each remove fires its own change
                     // event.
                     list.forEach( alwaysEmailListModel::remove );
                  }
            }
      }
   }

   /**
    * Same flow as AlwaysDeleteButtonAction, applied to awayEmailList and its model.
    */
   class AwayDeleteButtonAction extends AbstractAction
   {
      public void actionPerformed( ActionEvent e )
      {
         List<String> list = awayEmailList.getSelectedValuesList();
         if ( list.size() > 0 )
            {
               String msg = "<html>Are you sure you want to remove:<br>";
               for ( String email : list )
                  {
                     msg += "<b>" + email + "</b><br>";
                  }
               msg += "</html>";

               int        userSelection = JOptionPane.showConfirmDialog( AlertSchemeEmailPanel.this, msg,
                                                                         CONFIRM_DELETE, JOptionPane.YES_NO_OPTION );
               if ( userSelection == JOptionPane.YES_OPTION )
                  {
                     list.forEach( awayEmailListModel::remove );
                  }
            }
      }
   }


}
