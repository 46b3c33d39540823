package com.rentazo.fa.view.filter;

import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Modal dialog around a FilterListSelectionView. It listens to the view's selected list so the OK
 * button follows whether anything is selected.
 */
public class FilterListDialog extends NDialog implements ListDataListener
{
   // the string bundle to use for this component  
   protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   // the Title String for the dialog     
   protected static final String TITLE = theStringBundle.getString("FLD_Title");

   // button strings
   public static final String SELECT_STRING = theStringBundle.getString("OK_Str");
   public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

   // the filter list selection view that this dialog will display 
   protected FilterListSelectionView view;

   // the action to perform when the select button is pressed  
   protected ActionListener actionListener;

   // JButtons for this dialog
   protected JButton selectButton;

	protected boolean reverseFilter = false;
    
   /**
    * Constructor.
    * 
    * @param actionListener the ActionListener that handles the select button action event
    */
   public FilterListDialog( Container parent, ActionListener actionListener, FilterList currentFilters, int minNumFilters, boolean reverseFilter, boolean suscribeAll )
   {
      super( parent, TITLE, true );

      this.actionListener = actionListener;
		// Must be set before addComponents, which passes it to the view.
		this.reverseFilter = reverseFilter;

      addWindowListener( new FilterDialogWindowEventHandler() );
      addComponents(currentFilters, minNumFilters, suscribeAll);
      pack();
      Dimension dim = getSize();
      // Packed size plus 140 px in width and 100 px in height.
      setSize( dim.width + 140, dim.height + 100 ); // large initial size
      setDefaultLocation(parent);
      // The dialog is modal, so this call returns only after the dialog is hidden or disposed. All
      // setup must come before it, and callers read the selection once the constructor returns.
      setVisible(true);
   }

   /**
    * overriden dispose method. Also disposes the filter list selection view.
    */
   public void dispose()
   {
      super.dispose();

      if ( view != null )
      {
         view.dispose();
      }
   }

   /**
    * Do the work of adding and laying out all of the GUI components of this dialog.
    */
   protected void addComponents(FilterList currentFilters, int minNumFilters, boolean suscribeAll) 
   {
      getContentPane().setLayout( new BorderLayout());
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout( new BorderLayout());

      view = new FilterListSelectionView(currentFilters, minNumFilters, reverseFilter, suscribeAll);
      // Lets adjustButtons run on every change to the selected list.
      view.addListDataListener(this);

      selectButton = new JButton( SELECT_STRING );
      JButton cancelButton = new JButton( CANCEL_STRING );

      ButtonHandler buttonHandler = new ButtonHandler();

      selectButton.addActionListener( buttonHandler );
      cancelButton.addActionListener( buttonHandler );

      List<JButton> buttonList = new ArrayList<>();
      buttonList.add(selectButton);
      buttonList.add(cancelButton);

      JPanel buttonPanel = createButtonPanel(buttonList);

      mainPanel.add( view, BorderLayout.CENTER );

      getContentPane().add( mainPanel, BorderLayout.CENTER );
      getContentPane().add( buttonPanel, BorderLayout.SOUTH );

      installKeyboardActions( selectButton, cancelButton );

      // Sets the initial OK state and needs selectButton to exist already.
      adjustButtons();
   }

   public FilterList getSelectedFilters()
   {
      return view.getSelectedFilters();
   }

   public int getMinNumFiltersToMatch()
   {
      return view.getMinNumFiltersToMatch();
   }

   /**
    * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
    */
   public void intervalAdded(ListDataEvent e)
   {
      contentsChanged(e);
   }

   /**
    * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
    */
   public void intervalRemoved(ListDataEvent e)
   {
      contentsChanged(e);
   }

   /**
    * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
    */
   public void contentsChanged(ListDataEvent e)
   {
      adjustButtons();
   }

	/**
	 * Valid only when the dialog was built with reverseFilter true. Otherwise the view never
	 * creates the check box.
	 */
	public boolean getSuscribeAll()
	{
		if(view.allFiltersCB.isSelected()){
			return true;
		}
		return false;
	}

   /**
    * adjust the state of the buttons based on the selected status
    */
   protected void adjustButtons()
   {

      boolean
         enabled = false;

      int
         numFilters = view.selectedCount();

      // OK is enabled only when at least one filter is selected.
      if ( numFilters > 0 )
      {
         enabled = true;
      }

      selectButton.setEnabled( enabled );

   }

   /**
    * Class used to handle button events on this panel 
    */
   class ButtonHandler implements ActionListener
   {

      /**
       * called when a button is pressed
       */
      public void actionPerformed( ActionEvent e )
      {

         String s = e.getActionCommand();

         // Buttons are told apart by action command, which defaults to the button text, so the two
         // bundle strings must differ.
         if ( SELECT_STRING.equals( s ) )
         {
            // The dialog is the event source so the listener can read the selection. It is only
            // hidden, not disposed, so the view still holds that selection.
            actionListener.actionPerformed( new ActionEvent( FilterListDialog.this, ActionEvent.ACTION_FIRST, SELECT_STRING ) );

            setVisible( false );

         }
         else if ( CANCEL_STRING.equals( s ) )
         {
            // Cancel disposes without notifying the listener.
            dispose();
         }

      }

      /**
       * Returns the preferred size of the <code>ButtonHandler</code>.
       */
      public Dimension getPreferredSize()
      {
         return new Dimension( 250, 250 );
      }

   }

   /**
    * class used to handle events in the dialog.
    */
   class FilterDialogWindowEventHandler extends WindowAdapter
   {

      public void windowClosing( WindowEvent e )
      {
         // Closing the window is handled like Cancel.
         dispose();
      }

   }

}
