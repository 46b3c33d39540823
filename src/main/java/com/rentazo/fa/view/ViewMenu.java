/*
 * Builds a localised "View" menu for a parent View. It can add "clear default" and "set default"
 * items, wired to actions bound to the parent's main frame, and it adds a toolbar checkbox whose
 * clicks toggle the parent's toolbar. Each time the menu opens, a menu listener copies
 * parent.isToolBarVisible() back into the checkbox. Every non-default constructor, and setParent,
 * cast the parent to View and run init.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A <code>JMenu</code> with generic <code>View</code> manipulation menu items, such
 * as "Toolbar", etc.
 * 
 */
public class ViewMenu extends JMenu {

	/**
	 * The bundle is loaded when the class loads, and the label constants below are read from it
	 * once.
	 */
	protected static ResourceHandler theStringBundle =  ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", 
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());


	public static final String FILTER_COLUMN = theStringBundle.getString("RFT_NameColumn");
	public static final String RANK_COLUMN = theStringBundle.getString("RFT_RankColumn");
	protected static final String VIEW_ITEM = theStringBundle.getString("MENU_View");
	protected static final String SET_DEFAULT_ITEM = theStringBundle.getString("MENU_SetDefault");
	protected static final String CLEAR_DEFAULT_ITEM = theStringBundle.getString("MENU_ClearDefault");
	protected static final String TOOLBAR_ITEM = theStringBundle.getString("MENU_Toolbar");
	
	protected static final Font menuFont = LAFSettings.getMenuFont();

	protected JCheckBoxMenuItem toolBarMI;
	View parent;
	ToolBarMIActionListener tbListener = null;

	MakeDefaultAction mdAction;
	RemoveDefaultAction rdAction;

	/**
	 * A single listener instance is used, but each init call registers it again.
	 */
	ViewMenuListener mListener = new ViewMenuListener();

	/**
	 * Builds nothing, so toolBarMI stays null until setParent runs. Calling setToolBarCheckBox
	 * before that throws NullPointerException.
	 */
	public ViewMenu()                
   {
	 }

	public ViewMenu( JComponent parent )
   {
		// Throws ClassCastException if the component is not a View.
		this.parent = (View) parent;
		tbListener = new ToolBarMIActionListener(parent);
		init( true );
	}

	public ViewMenu( JComponent parent, boolean showDefaults )
   {

		this.parent = (View) parent;
		tbListener = new ToolBarMIActionListener(parent);
		init( showDefaults );
	}
	
	/**
	 * init appends items without removing existing ones, so each call adds another full set of
	 * items and another menu listener.
	 */
	public void setParent( JComponent parent )
	{
		this.parent = (View) parent;
		tbListener = new ToolBarMIActionListener(parent);
		init (true );
	}

	public void setToolBarCheckBox( boolean value )
   {
	
		toolBarMI.setSelected( value );
	
	}

	private void init( boolean showDefaults ) {
        
		setText( VIEW_ITEM );                     
		setFont( menuFont );

		if(showDefaults) 
        {  
			JMenuItem clearDefaultMI = new JMenuItem( CLEAR_DEFAULT_ITEM );
			clearDefaultMI.setFont( menuFont );
			// The main frame is read from the parent at build time and preset in the action, so
			// ViewAction.getParentMainFrame returns it without searching.
			rdAction = createRemoveDefault();
		
			clearDefaultMI.addActionListener( rdAction );
			add( clearDefaultMI );

         JMenuItem setDefaultMI = new JMenuItem( SET_DEFAULT_ITEM );
         setDefaultMI.setFont( menuFont );
         mdAction = createMakeDefault();

         setDefaultMI.addActionListener( mdAction );
         add( setDefaultMI );

         add(new JSeparator());
		}

      toolBarMI = new JCheckBoxMenuItem( TOOLBAR_ITEM );
      toolBarMI.setFont( menuFont );
      // Starts checked, and menuSelected replaces this with the toolbar's real visibility.
      toolBarMI.setSelected( true );      
      toolBarMI.addActionListener( tbListener );
      add( toolBarMI );            
      addMenuListener( mListener );   
   }

	public MakeDefaultAction getDefaultAction() {
		return mdAction;
	}

	public RemoveDefaultAction getRemoveAction() {
		return rdAction;
	}

	protected class ViewMenuListener implements MenuListener 
   {
      @Override
      public void menuCanceled( MenuEvent evt ) 
      {
         //Empty
      }

      @Override
      public void menuDeselected( MenuEvent evt ) 
      {
         //Empty
      }

      @Override
      public void menuSelected( MenuEvent evt ) 
      {
         // Resyncs the checkbox on every opening, because the toolbar's visibility can change
         // without going through this item.
         toolBarMI.setSelected( parent.isToolBarVisible() );
      }
	}//end ViewMenuListener

	private MakeDefaultAction createMakeDefault() {
        
		MakeDefaultAction newAction = new MakeDefaultAction();
		newAction.setParentFrame( parent.getMainFrame() );

		return newAction; 
	}

	private RemoveDefaultAction createRemoveDefault() {

		RemoveDefaultAction newAction = new RemoveDefaultAction();
		newAction.setParentFrame( parent.getMainFrame() );

		return newAction;
	}

	public class ToolBarMIActionListener implements ActionListener 
   {
      public static final String EVENT_STRING = "ToolBarMIListener";

      protected View parent;

      /**
       * The argument is cast to View and throws ClassCastException otherwise.
       */
      public ToolBarMIActionListener(Object parent) {
         this.parent = (View) parent;
      }
      
      @Override
      public void actionPerformed(ActionEvent evt) 
      {
         // Ignores both the event and the checkbox state, making the same call on every click. The
         // checkbox is corrected the next time the menu opens.
         parent.toggleToolBar( Boolean.valueOf(false));
      }
      
	}//end ToolBarMIActionListener

}
