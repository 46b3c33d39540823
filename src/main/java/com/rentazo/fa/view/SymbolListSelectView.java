/*
 * A Swing panel for editing an ordered list of SymbolStringEntry items: a text field with an Add
 * button on top, the list in the center and a column of edit buttons on the right. init builds the
 * components and loads the DefaultListModel from the SymbolStringList it was given. The button
 * listeners then change that model directly, and getOrderedSymbolList copies it back out in
 * display order. When the symbol-conflict setting is on, each typed symbol either takes an
 * exchange from the saved preferred list or starts an asynchronous exchange request. That
 * request's ExchangeListener later renames the same entry object, and a one-shot timer turns a
 * missing reply into error 8204. Replies share the view-wide lock, so their event-thread work runs
 * one at a time.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FuturesExchangeRequestListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This class is used by SymbolsSelectView.java to create a pane for creating
 * a list of symbols.
 */

public class SymbolListSelectView extends JPanel
{
    protected static final String SYMBOL_STRINGS_LID = "S"; //$NON-NLS-1$
    protected static final String NUM_OF_SYMBOLS_LID = "NS"; //$NON-NLS-1$
    
    /**
     * Static fields initialize in textual order, so this handler must be declared above the
     * caption constants that read from it.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle" , IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    /**
     * Captions are read from the bundle once, when the class loads, and stay fixed after that.
     */
    protected static final String CLEAR_ALL_STRING         = theStringBundle.getString("SLSVClearAll_Str");
    protected static final String INSERT_GROUP_STRING      = theStringBundle.getString("SLSVInsertGroup_Str");
    protected static final String DELETE_STRING            = theStringBundle.getString("SLSVRemove_Str");
    protected static final String MOVE_UP_STRING 		   = theStringBundle.getString("SLSVMoveUp_Str");
    protected static final String MOVE_DOWN_STRING         = theStringBundle.getString("SLSVMoveDown_Str");
    protected static final String SYMBOL_STRING            = theStringBundle.getString("SLSVSymbols_Str");
    protected static final String ADD_STRING               = theStringBundle.getString("SLSVAddSymbols_Str");
    protected static final String SORT_STRING              = theStringBundle.getString("SLSVSortList_Str");
    protected static final String GROUP_LIST_TITLE         = theStringBundle.getString("SLSVGroupList_Str");
    
    /** An empty String, our default String and initial String (to start) */
    protected static final String EMPTY_STRING             = "";
    
    /** JButton required area of panel. */
    protected JButton insertGroupButton;
    /**
     * These buttons are created in getButtonPanel during init and are null until init runs.
     */
    protected JButton deleteSymbolButton;
    protected JButton clearListButton;
    protected JButton moveUpButton;
    protected JButton moveDownButton;
    protected JButton sortButton; 
    protected JButton addSymbolButton;
    
    /** Area required to add symbols to list. */
    protected JTextField symbolField;
    
    /** The list which displays the pending symbol list. */
    protected JList<SymbolStringEntry> symbolListView;
    
    /** Reference back to the parent class. */
    protected SymbolsSelectView parent;
    
    /** The collection of symbols. */
    protected SymbolStringList symbolList;
 
    /**
     * A single monitor shared by every ExchangeListener of this view, so the reply work for
     * several pending symbols is handled one reply at a time.
     */
    private Object lock = new Object();

    /**
     * Builds the whole UI at once through init, which reads symbolList, so symbolList must be
     * non-null.
     */
    public SymbolListSelectView(SymbolsSelectView parent, SymbolStringList symbolList)
    {
        this.parent = parent;
        
        this.symbolList = symbolList;
        
        init();
    }
    
    /**
     * Initializes the panel with all required components.
     */
    public void init()
    {
        setLayout( new BorderLayout(5,5) );
        
        JScrollPane scrollPane;
        JPanel scrollPanePanel;
    
        scrollPane = new JScrollPane();
        DefaultListModel<SymbolStringEntry> model = new DefaultListModel<SymbolStringEntry>();
        // The list must exist before setListData, which reads the model back from symbolListView.
        symbolListView = new JList<SymbolStringEntry>( model );
        // From here on, edits change only the model. The symbolList field is not updated, and
        // getOrderedSymbolList builds a new list instead.
        setListData( symbolList.getSymbolList() );
        
        scrollPanePanel = new JPanel( new BorderLayout() );
        

        // The scroll pane sits inside a titled panel, so the title border frames the scroll area
        // rather than the list itself.
        scrollPane.getViewport().setView(symbolListView);
        scrollPanePanel.setBorder(ViewDefaults.getTitleBorder(GROUP_LIST_TITLE));
       
        scrollPanePanel.add( scrollPane );
    
        // The add row goes on top and the buttons on the right, and the list in the center takes
        // the remaining space.
        add( getAddSymbolPanel(), BorderLayout.NORTH );
        add( getButtonPanel(), BorderLayout.EAST );
        add( scrollPanePanel, BorderLayout.CENTER );
        setBorder( BorderFactory.createEmptyBorder(2, 0, 5, 0) );
        
        // Runs after both panels are built, because it names controls that those panels create.
        setComponentNames();
    } // init
    
    
    
    /**
     * Replaces the whole model with the entries in the given order, and an empty list leaves the
     * model empty. The cast only holds because init installs a DefaultListModel.
     */
    protected void setListData( List<SymbolStringEntry> data )
    {
        DefaultListModel<SymbolStringEntry> model = ( javax.swing.DefaultListModel<com.rentazo.fa.data.SymbolStringEntry> )symbolListView.getModel();
        model.removeAllElements();
    
        for( SymbolStringEntry entry : data )
            model.addElement(entry);                
    }
    
       
    
    /**
     * The same replacement for an array, copied in index order. A null array throws a
     * NullPointerException at data.length.
     */
    protected void setListData( SymbolStringEntry[] data )
    {
        DefaultListModel<SymbolStringEntry> model = ( javax.swing.DefaultListModel<com.rentazo.fa.data.SymbolStringEntry> )symbolListView.getModel();
        model.removeAllElements();
    
        for( int i = 0; i < data.length; i++ )
            model.addElement(data[i]);                
    }
    
    
    
    /**
     * The same replacement for a Vector, enumerated in element order.
     */
    protected void setListData( Vector<SymbolStringEntry> data )
    {
        DefaultListModel<SymbolStringEntry> model = getListModel();
        model.removeAllElements();
    
        Enumeration<SymbolStringEntry> enumeration = data.elements();
        while( enumeration.hasMoreElements() )
            model.addElement(enumeration.nextElement());                
    }
    
 
    /**
     * Replaces the model contents with the entries held by the given SymbolStringList.
     */
    public void setListData( SymbolStringList data )
    {
    	setListData( data.getSymbolList() );
    }
    
    
    
    /**
     * The model is the one place that holds the current order, including any moves, sorts and
     * deletions not yet read back.
     */
    public DefaultListModel<SymbolStringEntry> getListModel()
    {
    	return (javax.swing.DefaultListModel<com.rentazo.fa.data.SymbolStringEntry>)symbolListView.getModel();
    }
    
    
    
    // Region: Panels/Layout
    
	/**
	 * Returns the panel which displays the group list buttons..
	 *
	 * @return Panel with the group list buttons.
	 */
	protected JPanel getButtonPanel()
	{
		JPanel groupButtonPanel = new JPanel();
		
		// GridLayout gives every cell the same size. Seven rows hold six buttons plus one glue
		// cell, which leaves a button-sized gap above Move Up and Move Down.
		groupButtonPanel.setLayout( new GridLayout( 7, 1, 5, 5 ) );
			
		insertGroupButton = new JButton( INSERT_GROUP_STRING );
		deleteSymbolButton = new JButton( DELETE_STRING );
		moveUpButton = new JButton( MOVE_UP_STRING );
		moveDownButton = new JButton( MOVE_DOWN_STRING );
		clearListButton = new JButton( CLEAR_ALL_STRING );
    	sortButton = new JButton( SORT_STRING );
                 	
    	groupButtonPanel.add( insertGroupButton );
		groupButtonPanel.add( deleteSymbolButton );
		groupButtonPanel.add( clearListButton );
		groupButtonPanel.add( sortButton );
		
		groupButtonPanel.add( Box.createGlue() );
		
		groupButtonPanel.add( moveUpButton );
		groupButtonPanel.add( moveDownButton );
		
		// Each listener is an inner class that works on this view's list model.
		insertGroupButton.addActionListener(new InsertGroupActionListener());
		clearListButton.addActionListener( new ClearListButtonActionListener() );
		deleteSymbolButton.addActionListener( new DeleteSymbolButtonActionListener() );
		moveUpButton.addActionListener( new MoveUpButtonActionListener() );
		moveDownButton.addActionListener( new MoveDownButtonActionListener() );
        sortButton.addActionListener( new SortButtonActionListener() );

		// Placing the grid in NORTH keeps it at its preferred height instead of stretching it over
		// the full height of the EAST region.
		JPanel parentPanel = new JPanel( new BorderLayout() );
		
		parentPanel.add( groupButtonPanel, BorderLayout.NORTH );
		
		return parentPanel;
	}	   
    
    
    
	/**
	 * Gives each control a fixed name. The null checks let this run whichever controls have been
	 * created.
	 */
	private void setComponentNames()
	{
		if ( insertGroupButton != null )
			insertGroupButton.setName( "button.insert.group" );
    
		if ( deleteSymbolButton != null )
			deleteSymbolButton.setName( "button.remove" );
    
		if ( moveUpButton != null )
			moveUpButton.setName( "button.move.up" );
    
		if ( moveDownButton != null )
			moveDownButton.setName( "button.move.down" );
    
		if ( clearListButton != null )
			clearListButton.setName( "button.remove.all" );
    
		if ( sortButton != null )
			sortButton.setName( "button.sort.list" );
    	
		if ( symbolField != null )
			symbolField.setName( "field.symbol" );
    
		if ( addSymbolButton != null )
			addSymbolButton.setName( "button.add.symbol" );
    
		if ( symbolListView != null )
			symbolListView.setName( "symbol.list" );
	}
	    
	    

    /**
     * Returns the panel which displays the add symbol field and associated buttons.
     *
     * @return Panel with the add symbol field and associated buttons.
     */
    protected JPanel getAddSymbolPanel()
    { 
    	// There are five columns and one row: label, a 5px gap, a field that grows, a 5px gap and
    	// the button. The "column,row" constraints below therefore use columns 1, 3 and 5.
    	JPanel symbolPanel = new JPanel( new FormLayout("default, 5px, fill:default:grow, 5px, default","default") );
        
        JLabel symLabel = new JLabel( SYMBOL_STRING );
        
        symbolField = new JTextField(12);
        // Pressing Enter in the field and clicking Add run the same logic, through separate
        // listener instances.
        symbolField.addActionListener(new AddSymbolButtonActionListener());
        
        addSymbolButton = new JButton( ADD_STRING );
        addSymbolButton.addActionListener(  new AddSymbolButtonActionListener() );
        
        symbolPanel.add( symLabel, "1,1" );
        symbolPanel.add( symbolField, "3,1" );
        symbolPanel.add( addSymbolButton, "5,1" );
        
        symbolField.requestFocus();
        
        return symbolPanel;
    }
    
    
    
    /**
     * The local symbolList hides the field of the same name, so the field is not changed. The new
     * list holds the same entry objects, groups included, in display order.
     */
    public SymbolStringList getOrderedSymbolList()
    {
        int numItems = getListModel().getSize();
        SymbolStringList symbolList = new SymbolStringList();
        
        for( int x = 0; x < numItems; x++ )
            symbolList.addSymbol( getListModel().elementAt(x) );
        
        return symbolList;
    }
    
    
    
    // Region: GroupList methods.
    
    /**
     * Displays the group dialog.
     */
    protected void doGroupDialog()
    {
    	// Entries are added only when okButtonPressed reports that the user confirmed the dialog.
    	InsertGroupListDialog dialog = new InsertGroupListDialog(this, true);
        
        if (dialog.okButtonPressed() )
        	updateSymbolList(dialog);
    }
    
    
    /**
     * Appends each selected group name to the end of the list as an entry built with true, unlike
     * the false used for typed symbols. Duplicates are not checked, and selected values must be
     * Strings because of the cast.
     */
    protected void updateSymbolList(InsertGroupListDialog dialog )
    {
        String groupName;
    	Object groupNames[] = dialog.getSelectedValues();
        DefaultListModel<SymbolStringEntry> model = getListModel();
        int i;
        
        if ( groupNames.length > 0)
        {
            for ( i = 0; i < groupNames.length; i++ )
            {
                groupName = (String)groupNames[i];
                SymbolStringEntry entry = new SymbolStringEntry(groupName, true);
                model.addElement(entry);
            }                
        }
    }
    
    
    
    /**
     * Copies the model into an ArrayList, sorts it by SymbolStringEntry's natural ordering
     * (Collections.sort is stable, so equal entries keep their order) and reloads the model.
     * Reloading empties the model first, so the selection is lost.
     */
    protected void sortList()
    {
        ArrayList<SymbolStringEntry> symList = Collections.list(getListModel().elements());
        Collections.sort(symList);
        setListData(symList);
    }
    
    
    
    public void setDefaultFocus()
    {
    	symbolField.requestFocus();
    }
    
    
    
    // Region: ActionListeners
    
    class SortButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent  e)
        {
            sortList();
        }
    }
    
    
    
	/**
	 * Moves each selected entry up one row. A selected block that already touches the top stays
	 * where it is instead of passing through itself.
	 */
	class MoveUpButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            

            // Holds the highest index that could not move. An entry may only move into a row above
            // that index.
            int lastIndexNeedingToBeMoved = -1;
            
            // getSelectedIndices returns indices in ascending order. Walking upward means each
            // move only touches rows that have already been handled.
            int[] selectedIndexes = symbolListView.getSelectedIndices();
            int[] newSelectedIndexes = new int[selectedIndexes.length];
            DefaultListModel<SymbolStringEntry> model = (DefaultListModel<SymbolStringEntry>) symbolListView.getModel();
            
             for( int i=0; i < selectedIndexes.length; i++ )                 
             {
                  int oldIndex = selectedIndexes[i];
                  int newIndex = oldIndex-1;
                  // Example with A,B,C,D and indices 0,1,3 selected. Index 0 is at the top, so
                  // last becomes 0. Index 1's target 0 is not greater than 0, so it stays and last
                  // becomes 1. Index 3 moves to 2, giving A,B,D,C with 0,1,2 selected.
                  if (oldIndex>0 &&  newIndex  > lastIndexNeedingToBeMoved)
                  {
                        SymbolStringEntry movingElement =  model.getElementAt(oldIndex);
                        model.removeElementAt(selectedIndexes[i]);                        
                        model.insertElementAt( movingElement,newIndex);                        
                        newSelectedIndexes[i] = newIndex;                        
                  }  
                  else
                  {
                     lastIndexNeedingToBeMoved = oldIndex;
                     newSelectedIndexes[i]=oldIndex;
                  }                         
             }
             // Reselects the entries at their new rows, so repeated clicks keep moving the same
             // entries. An empty selection leaves nothing to move.
             symbolListView.setSelectedIndices(newSelectedIndexes);  
             
        	
        }
    }    
    
    

	/**
	 * Mirror of the move-up logic. It walks the selection from the bottom, and the blocked index
	 * starts at the list size.
	 */
	class MoveDownButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e)
         {
             
             int[] selectedIndexes = symbolListView.getSelectedIndices();
             int[] newSelectedIndexes = new int[selectedIndexes.length];
             DefaultListModel<SymbolStringEntry> model = (DefaultListModel<SymbolStringEntry>) symbolListView.getModel();
             int totalNumEntries = model.size();
            
             int lastIndexNeedingToBeMoved = totalNumEntries;   
             for( int i=selectedIndexes.length-1; i>=0   ;i-- )                  
             {   
                  int oldIndex = selectedIndexes[i];
                  int newIndex = oldIndex+1;
                  // Example with four entries and indices 2,3 selected. Index 3 is last, so it
                  // stays and sets last to 3. Index 2's target 3 is not below 3, so it stays too.
                  // With 0,2 selected, index 2 moves to 3 and then index 0 moves to 1.
                  if (oldIndex < totalNumEntries-1 && newIndex < lastIndexNeedingToBeMoved)
                  {  
                        SymbolStringEntry movingElement =  model.getElementAt(oldIndex);
                        model.removeElementAt(selectedIndexes[i]);                        
                        model.insertElementAt( movingElement,newIndex);                        
                        newSelectedIndexes[i] = newIndex;                        
                  }  
                  else
                  {
                	  lastIndexNeedingToBeMoved = oldIndex;
                	  newSelectedIndexes[i]=oldIndex;
                  }              
             }
             
             symbolListView.setSelectedIndices(newSelectedIndexes);                    
            
         }
    }    
    
    

	class InsertGroupActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e)
        {
        	doGroupDialog();
        }
    }
    
    
    
    /**
     * Adds every comma-separated token from the field as a symbol. Each token is trimmed, skipped
     * if empty and uppercased, so "msft, ,ibm" adds MSFT and IBM.
     */
    class AddSymbolButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The conflict setting is read from the master user's settings collection 0 on every
            // click, so a change takes effect on the next add.
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            boolean symbolConflictEnabledPref = false;
            
            SettingsData settingsData = settingsCollection.get( "SYMBOL_CONFLICTS_SETTINGS" );
            if (settingsData != null)
            {
                symbolConflictEnabledPref = settingsData.getBoolean("FeatureEnabled", false);
            }
            
        	String symbolString = symbolField.getText();
        	StringTokenizer strTok = new StringTokenizer(symbolString, ","); //$NON-NLS-1$
        	
	    	while( strTok.hasMoreElements() )
	    	{
	    		String element = ((String) strTok.nextElement()).trim();
                if (element.length() == 0)
                    continue;
                
                element = element.toUpperCase();
                
                SymbolStringEntry entry = new SymbolStringEntry(element, false);
                if (symbolConflictEnabledPref)
                {
                    boolean havePreferredExchange = false;
                    //check to see if symbol is in preferred symbol list
                    settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                    
                   if ( symbolConflictEnabledPref && settingsData != null )
                    {
                        int symbolCount = settingsData.getInt("SymbolCount", 0);
                        for (int i=0; i<symbolCount; i++)
                        {
                            // Each stored value must contain a comma. The text before the first
                            // comma is the symbol and the text after it is the exchange, so
                            // "ABC,XYZ" matches entry ABC and supplies XYZ.
                            String symbolExchStr = settingsData.get("Symbol_" + i, "");
                            int commaIndex = symbolExchStr.indexOf(',');
                            String symbolStr = symbolExchStr.substring(0, commaIndex);
                            if (entry.getName().equals(symbolStr))
                            {
                                String defaultExchangeStr = symbolExchStr.substring(commaIndex+1);
                                
                                // The exchange is added to the entry's subscribe name, and the
                                // result becomes the entry's new name. The loop stops at the first
                                // matching record.
                                String subscribeString = SymbologyInfo.addExchangeToPipedSymbolString( entry.getSubscribeName(), defaultExchangeStr );
                                entry.setName(subscribeString);
                                havePreferredExchange = true;
                          
                                break;
                            }               
                        }
                    }
                    
                    if ( ! havePreferredExchange )
                    {
                        SymbologyInfo symInfo = entry.getSymInfo();
                        // The parent view is the component that hosts the dialog. The 0 passed
                        // here is the default exchange that exchangesReceived uses when the reply
                        // lists no exchanges.
                        sendExchangeRequest(new ExchangeListener(parent,0, symInfo, entry) , symInfo.getSubscribedString());
                    }    
                }
                
                // The entry is added at once, whatever its conflict state. A later exchange reply
                // renames this same object in place.
                getListModel().addElement( entry );
	    	}
	    	
	    	// The field is cleared and refocused even when no token was added.
	    	symbolField.setText(EMPTY_STRING);
	    	symbolField.requestFocus();
        }
    }
    
    
    
    class ClearListButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e)
        {
			// Removes every entry, groups included. Only the model changes.
			getListModel().clear();
        }
    }
    
    
    
    class DeleteSymbolButtonActionListener implements ActionListener
    {
        public void actionPerformed( ActionEvent e)
        {
        	// getSelectedValuesList returns a separate list, so removing from the model while
        	// looping does not disturb it.
        	List<SymbolStringEntry> symbolList = symbolListView.getSelectedValuesList();
        
        	// removeElement drops the first element equal to each selected value, so with
        	// duplicates, which copy goes depends on SymbolStringEntry's equals.
        	for( SymbolStringEntry symbol : symbolList )
        		getListModel().removeElement( symbol );
        }
    }
    
    
    
    /**
     * One listener per pending exchange request. It holds the entry to rename and its
     * SymbologyInfo. Its timer is started by sendExchangeRequest and stopped by a reply or an
     * error.
     */
    private final class ExchangeListener implements FuturesExchangeRequestListener
    {
        private final Component parentComp;
        private final int defaultExchange;
        private final SymbologyInfo symbologyInfo;
        private final SymbolStringEntry entry;
        /**
         * Created on the first startTimeOutTimer call and reused after that.
         */
        private javax.swing.Timer exchangeRequestTimedOutTimer = null;
        
        private ExchangeListener( Component parentComp, int defaultExchange, final SymbologyInfo symbologyInfo, final SymbolStringEntry entry )
        {
            this.parentComp = parentComp;
            this.defaultExchange = defaultExchange;
            this.symbologyInfo = symbologyInfo;
            this.entry = entry;
        }
        
        
        /**
         * A new thread takes the view-wide lock and runs the work on the event thread, so replies
         * are handled one at a time, including any conflict dialog. With several exchanges the user picks one, and
         * cancelling (null) only returns focus. A single exchange is used as is. With none, the
         * defaultExchange given at construction is used.
         */
        public void exchangesReceived(final List<ExchangeCode> exchanges)
        {
            // The timer is stopped first so that the timeout cannot deliver a second outcome after
            // a real reply.
            stopTimeOutTimer(); 
            
            // A new thread lets this callback return at once. That thread then blocks in
            // invokeAndWait until the event thread has finished the work.
            new Thread( new Runnable()
            {
                public void run()
                {
                    synchronized( lock )
                    {
                        try
                        {
                            SwingUtilities.invokeAndWait( new Runnable()
                            {
                                public void run()
                                {
                                    if( exchanges.size() > 1 )
                                    {
                                        SymbolConflictResolutionDialog symbolConflictDialog = new SymbolConflictResolutionDialog( (Container)parentComp, symbologyInfo, exchanges ); 
                                        ExchangeCode code = symbolConflictDialog.getSelectedExchange();
                                        if (code == null)
                                            parentComp.requestFocus();
                                        else
                                            addSymbolFromConflict( symbologyInfo, code );
                                    }
                                    else if( exchanges.size() == 1 )
                                        addSymbolAndExit( symbologyInfo, exchanges.get(0) );
                                    else // size == 0
                                        addSymbolAndExit(symbologyInfo, ExchangeCode.getExchangeCode(defaultExchange));
                                }
                            });
                        }
                        catch( InterruptedException e )
                        {
                            // Restores the interrupt flag that InterruptedException cleared.
                            Thread.currentThread().interrupt();
                        }
                        catch( InvocationTargetException e )
                        {
                            // Wraps the failure that was thrown on the event thread, and the
                            // exception ends only this worker thread.
                            throw new RuntimeException( e.getCause() );
                        }
                    }
                }
            }).start();
        }


        /**
         * Only codes 261, 4352 and 8204 reach addSymbolAndExit, where 8204 is also the code the
         * timeout timer sends. Because the exchange passed is null, that call leaves the entry as
         * typed.
         */
        public void errorReceived(int errorCode)
        {
            stopTimeOutTimer();
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                     if( ( errorCode == 261
                     ||    errorCode == 4352
                     ||    errorCode == 8204 ) )
                    {
                        addSymbolAndExit( ExchangeListener.this.symbologyInfo, null );
                    }
                }
            });
        }
         
        
        
        /**
         * Renames the entry only when there is a SymbologyInfo with a subscribed string and a
         * non-null exchange. It sets the exchange code, rebuilds the subscribed string and copies
         * that string into the entry.
         */
        private void addSymbolAndExit(SymbologyInfo symbologyInfo, final ExchangeCode exchange)
        {
            if (symbologyInfo != null && symbologyInfo.getSubscribedString() != null)
            {
                if( exchange != null )
                {
                    symbologyInfo.setExchangeCode( exchange.getExchangeCodeInt() );
                    symbologyInfo.updateSubscribedString();
                    entry.setName(symbologyInfo.getSubscribedString());
                }
            } 
        } 
         
        
        
        /**
         * Follows the same steps as addSymbolAndExit, for the exchange the user picked in the
         * conflict dialog.
         */
        private void addSymbolFromConflict(SymbologyInfo symbologyInfo, final ExchangeCode exchange)
        {
            if (symbologyInfo != null && symbologyInfo.getSubscribedString() != null)
            {
                if( exchange != null )
                {
                    symbologyInfo.setExchangeCode( exchange.getExchangeCodeInt() );
                    symbologyInfo.updateSubscribedString();
                    entry.setName(symbologyInfo.getSubscribedString());
                }
            } 
        }
        
        
        /**
         * Does nothing when no timer has been created yet or it has already stopped.
         */
        private void stopTimeOutTimer()
        {
            if ( exchangeRequestTimedOutTimer != null && exchangeRequestTimedOutTimer.isRunning() ) 
                exchangeRequestTimedOutTimer.stop();
        }
        
        
        
        /**
         * A one-shot timer of 10000 ms (10 s) that reports error 8204 on the event thread if no
         * reply arrives. Calling this again restarts the full countdown.
         */
        public void startTimeOutTimer()
        {
            if (exchangeRequestTimedOutTimer == null)
            {
                exchangeRequestTimedOutTimer = new javax.swing.Timer(10000, new ActionListener()
                {                        
                   public void actionPerformed(ActionEvent e)
                   {
                        errorReceived(8204);
                   }
                });  
                exchangeRequestTimedOutTimer.setRepeats(false);
            }
            else if (exchangeRequestTimedOutTimer.isRunning()) 
                exchangeRequestTimedOutTimer.stop();
                            
            exchangeRequestTimedOutTimer.start();
        }
    }

    
    
    /**
     * Returns the preferred size with the width fixed at 340.
     *
     * @return Dimension size.
     */
    public Dimension getPreferredSize()
    {
        // The height still comes from the layout. Only the width is replaced with 340.
        Dimension returnDim = super.getPreferredSize();
        
        returnDim.width = 340;
        
        return returnDim;
    }
    
    
    
    public void sendExchangeRequest( ExchangeListener exchangeListener, String subscribedString )
    {
        // The timer starts before the request is sent. A reply that arrives during the send
        // therefore finds it running and can stop it, instead of a timer started later firing 8204
        // after the reply.
        exchangeListener.startTimeOutTimer();
        UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest( subscribedString, exchangeListener );
    }       
}
