package com.rentazo.fa.view.filter;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.DoubleClickMouseListener;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NSearchableList;
import com.rentazo.fa.view.StringAutoCompleteDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Two-list picker: the user's filters on the left and the chosen ones on the right, with add and
 * remove buttons. There is an optional "all filters" check box that locks the choice to every
 * filter.
 */
public class FilterListSelectionView extends JComponent 
   implements  ActionListener, ListDataListener, KeyListener, DNDListener
{
   // the string bundle to use for this component  
   protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SelectFieldsBundle",
                                                                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   /**
    * Fixed keys, unlike the localized commands below.
    */
   protected static final String REMOVE_ALL_STRING = "REMOVE_ALL_STRING";      // action command for removing all selected values

   /**
    * Localized strings used as action commands. actionPerformed matches by equality, so the bundle
    * values must differ from each other and from the fixed keys.
    */
   protected static final String REMOVE_STRING = resourceHandler.getString("Remove_String");              // action command for removing selected values 

   protected static final String ADD_STRING = resourceHandler.getString("Add_String");                // string for adding selected values
   
   protected static final String ADD_ALL_STRING = "ADD_ALL_STRING";         // string for adding all values

   protected static final String ALL_STRING = resourceHandler.getString("All_String");                // string for selecting all or some filters
   
   protected static final String AVAILABLE_FILTERS_STRING = resourceHandler.getString("Availble_Filters_String");   // label for availble filters
   protected static final String SELECTED_FILTERS_STRING = resourceHandler.getString("Selected_Filters_String");   // label for selected filters
   

   private final Icon addIcon = ViewDefaults.getMoveRightImageIcon();            // the image for the add button

   private final Icon removeIcon = ViewDefaults.getMoveLeftImageIcon();          // the image for the remove button
   
   // the jlist for displaying all filters  
   protected StringAutoCompleteDNDList allFiltersList;         

   protected JButton removeButton;  // button for removing values 

   protected JButton addButton;     // button for adding values

   /**
    * Created only in getChoicePanel, i.e. only when reverseFilter is true, and null otherwise.
    */
   protected JCheckBox allFiltersCB;     

   // the view for the selected values 
   protected SelectedFiltersView selectedView;  

   // the component font 
   protected static Font componentFont = FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(9));

   /**
    * Constructor.
    * 
    * @param currentFilters the filters that are currently selected
    * @param minNumFilters the minimum number of filters to match
    * @param reverseFilter whether the "all filters" choice is offered
    * @param suscribeAll whether all filters are initially chosen
    */
   public FilterListSelectionView(FilterList currentFilters
                               , int minNumFilters
									, boolean reverseFilter
									, boolean suscribeAll) 
   {
      // create the filters for all available fields 
      setupFilters();

      // add the components to this view 
      addComponents(currentFilters, minNumFilters, reverseFilter, suscribeAll);

      // Enter in the available list adds the highlighted filters (see keyPressed).
      allFiltersList.addKeyListener( this );
   }
   /**
    * dispose the user selected filters view
    */
   public void dispose()
   {
      if ( selectedView != null )
      {
         selectedView.dispose();
      }
   }

   /**
    * Set up the filter list for the view  
    */
   protected void setupFilters() 
   {
      //get the user's filters
      FilterList filterList = (FilterList)UserData.getMasterUser().getSubscriber("FilterList");
      // Requires the master user to hold a "FilterList" subscriber.
      String[] filterNames = filterList.getFilterNames();

      // set up the all field values list 
      allFiltersList = new StringAutoCompleteDNDList( filterNames );

      // Pre-selects the first filter so Add works without a click. On an empty list JList ignores
      // the index.
      allFiltersList.setSelectedIndex( 0 );
   }

   /**
    * Adds the components to this view  
    */
   protected void addComponents(FilterList currentFilters, int minNumFilters, boolean reverseFilter, boolean suscribeAll) 
   {   
      // create a scroll pane for the all field list
      JScrollPane filterSP = new JScrollPane();
      
      // Sixteen rows set the list's preferred height.
      allFiltersList.setVisibleRowCount(16);

      // create a panel client for the list that contains a 
      // search field at the bottom 
      NSearchableList allSearchList = new NSearchableList(allFiltersList, filterSP, BorderLayout.SOUTH);

      // create the view for the selected values.
      selectedView = new SelectedFiltersView(this, currentFilters, minNumFilters, reverseFilter);
      selectedView.addListDataListener(this);

      // create the Buttons
      removeButton = new JButton( removeIcon ); 
      removeButton.setFont(componentFont);
      removeButton.setActionCommand( REMOVE_STRING );
      removeButton.addActionListener(this);
      
      addButton = new JButton( addIcon );
      addButton.setFont(componentFont);
      addButton.setActionCommand( ADD_STRING );
      addButton.addActionListener(this);
      
      // layout the buttons 
      CellConstraints cell = new CellConstraints();

      // The growing rows above and below keep the two buttons centred with a 10 px gap. The column
      // is at least 40 px wide.
      JPanel buttonPanel = new JPanel(new FormLayout("fill:[40px,default]", "5px:grow, pref, 10px, pref, 5px:grow"));

      buttonPanel.add( addButton, cell.xy(1, 2));
      buttonPanel.add( removeButton, cell.xy(1, 4));

      // layout the all field panel 
      JPanel allFieldPanel = new JPanel(new BorderLayout());
      allFieldPanel.add( allSearchList, BorderLayout.CENTER );
      allFieldPanel.setBorder( BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(AVAILABLE_FILTERS_STRING)
                                                                  , BorderFactory.createEmptyBorder(5, 5, 5, 5) ) );

      // layout the selected view panel 
      JPanel selectedPanel = new JPanel(new BorderLayout());

      selectedPanel.add( selectedView, BorderLayout.CENTER );
      selectedPanel.setBorder( BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(SELECTED_FILTERS_STRING)
                                                                   , BorderFactory.createEmptyBorder(5, 5, 5, 5) ) );

      
      
		// Two 240 px growing lists with the button column between them and 5 px margins. Row 2
		// holds the check box only when reverseFilter.
		String layoutCols = "5px, fill:240px:grow, 5px, default, 5px, fill:240px:grow, 5px";
		String layoutRowsBOT = "5px, default, 5px, fill:default:grow, 5px";
		JPanel mainPanel = new JPanel(new FormLayout(layoutCols, layoutRowsBOT));
		if(reverseFilter){
         mainPanel.add( getChoicePanel(), cell.xy( 2, 2 ) );
		}
      mainPanel.add( allFieldPanel, cell.xy( 2, 4 ) );
      mainPanel.add( buttonPanel, cell.xy( 4, 4 ) );
      mainPanel.add( selectedPanel, cell.xy( 6, 4 ) );

      // lay out the this view 
      this.setLayout(new BorderLayout());
      this.add( mainPanel, BorderLayout.CENTER );

      // set the fonts 
      View.changeFontStatic(this, LAFSettings.getDialogFont());

      // add the mouse listeners 
      addMouseListeners();

      // adjust the buttons
      adjustButtons();
		
		// Must follow adjustButtons, since handleAllChoice disables removeButton, which
		// adjustButtons would otherwise enable.
		if(reverseFilter){
			if(suscribeAll){
				allFiltersCB.setSelected(true);
			} else {
				allFiltersCB.setSelected(false);	
			}
			handleAllChoice();
		}
   }
	/**
	 * When checked, replaces the selection with every available filter and disables editing. When
	 * unchecked, it re-enables the controls but keeps the current selection.
	 */
	protected void handleAllChoice()
	{
		if(allFiltersCB != null){
			if(allFiltersCB.isSelected()){
				selectedView.clear();
				// Reads the model, not the highlighted entries, so every filter is added.
				ListModel lm = allFiltersList.getModel();
				int iSize = lm.getSize();
				Object[] filterValues = new Object[iSize];
				for(int i=0;i<iSize; i++){
					filterValues[i] = lm.getElementAt(i);
				}
				selectedView.addValues(filterValues);
				selectedView.setEnabled(false);
				allFiltersList.setEnabled(false);
				addButton.setEnabled(false);
				removeButton.setEnabled(false);
			} else {
				selectedView.setEnabled(true);
				allFiltersList.setEnabled(true);
				addButton.setEnabled(true);
				removeButton.setEnabled(true);
			}
		}
	}
	protected JPanel getChoicePanel()
	{
		JPanel panel = new JPanel();
		allFiltersCB = new JCheckBox(ALL_STRING); 
		allFiltersCB.addActionListener(this);
		// actionPerformed routes on this command.
		allFiltersCB.setActionCommand(ALL_STRING);		
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(allFiltersCB);
      return panel;
	}

   /**
    * add the mouse listeners to the lists 
    */
   protected void addMouseListeners() 
   {
      DoubleClickMouseListener
         addML = new DoubleClickMouseListener(addButton);

      allFiltersList.addMouseListener( addML );

      DoubleClickMouseListener
         removeML = new DoubleClickMouseListener(removeButton);

      JList
         list = selectedView.getList();

      list.addMouseListener( removeML );
   }

   /**
    * Add flagged components to the destination.
    * 
    * @param destComp the destination component to add items to 
    */
   public void addItemsToDestination( JComponent destComp )
   {
      // Only the highlighted entries of the available list are added.
      Object[]
         filterValues = allFiltersList.getSelectedValues();

      selectedView.addValues( filterValues );
   }

   /**
    * Removed flagged selected values from the values 
    */
   public void removeItemsFromSource()
   {
      selectedView.removeSelectedValues();
   }

   /**
    * Process GUI events.
    */
   public void actionPerformed( ActionEvent e )
   {
      // get the source of the event 
      String
         actionCommand = e.getActionCommand();

      // While "all" is checked, add and remove commands are ignored. When this view has no check
      // box, the && stops before the null check box is touched.
      if ( ! (allFiltersCB != null && allFiltersCB.isSelected()) )
      {
         if ( ADD_STRING.equals( actionCommand ) )
         {
            addItemsToDestination(null);
         }
         else if ( REMOVE_STRING.equals( actionCommand ) ) 
         {
            removeItemsFromSource(); 
         }
         else if ( REMOVE_ALL_STRING.equals( actionCommand ) ) 
         {
            selectedView.removeAllValues();
         }
         else if ( ADD_ALL_STRING.equals( actionCommand ) )
         {            
            Object[]
               filterValues = allFiltersList.getAllValues();

            selectedView.addValues( filterValues );         
         }
		}
		// Outside the guard so the box can still be unchecked.
		if ( ALL_STRING.equals( actionCommand ) )
		{            
			handleAllChoice();
		}
   }

   /**
    * Returns the selected filters.
    * 
    * @returns the selected list of filters.  
    */
   public FilterList getSelectedFilters()
   {
      return selectedView.getSelectedFilters();
   }

   public int getMinNumFiltersToMatch()
   {
      return selectedView.getMinNumFiltersToMatch();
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
    * determine the number of selected filters displayed.
    */
   protected int selectedCount()
   {                 
      return selectedView.elementCount();
   }
   
   /**
    * adjust the state of the buttons based on the selected status
    */
   protected void adjustButtons()
   {                 
      
      boolean
         enabled = false;

      int
         numFilters = selectedView.elementCount();

      // Remove is enabled only when the selected list has entries.
      if ( numFilters > 0 )
      {
         enabled = true;
      }

      removeButton.setEnabled(enabled);
   }
   
   public void addListDataListener(ListDataListener listener)
   {
      selectedView.addListDataListener(listener);
   }
   
   public void setCurrentFilters(FilterList currentFilters)
   {
      selectedView.setCurrentFilters(currentFilters);
   }
   
   
   /**
    * An outside change to the filter list drops the "all" state and unlocks editing. The null
    * check covers views built without the check box.
    */
   public void filterListChanged()
   {
      if(allFiltersCB != null && allFiltersCB.isSelected())
      {
         allFiltersCB.setSelected(false);
         handleAllChoice();
      }
   }

   /**
    * handle the return key being performed in the filter list. If the return key 
    * is pressed this invokes the add button to move the highlighted 
    * filters to the selected list 
    */
   public void keyPressed( KeyEvent e )
   {
      // get the key code of the key pressed 
      int
         keyCode = e.getKeyCode();

      // if this is a return and the event has not been consumed 
      // consume the event and perform the add button on the 
      // highlighted filters  
      if ( keyCode == KeyEvent.VK_ENTER
           && ! e.isConsumed() )
      {
         // Consumed so that no later listener handles the same Enter again.
         e.consume();

         if ( addButton != null )
         {
            // doClick goes through actionPerformed, so the "all" lock still applies.
            addButton.doClick();
         }
      }
   }

   public void keyReleased( KeyEvent e )
   {
   }

   public void keyTyped( KeyEvent e )
   {
   }      
}
