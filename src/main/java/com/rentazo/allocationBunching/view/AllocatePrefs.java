/*
 * Modal dialog that gathers allocation preferences into five tabs (general, fonts, views, actions
 * and fee types) and writes the edited values back into a SettingsData. Setup runs in a fixed
 * order: the constructor only stores the owning frame, then initComponents keeps the settings,
 * builds the panes in initViews, adds them in initTabbedPane, wires the Save and Cancel buttons
 * and lays out, sizes and places the window. Both buttons record which one closed the dialog in
 * buttonAction and just hide it; saveDefaults is separate, so nothing is stored until it is called
 * with a settings object.
 */
package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Closing through either button only hides the window, so the instance and its panes remain
 * available to be read afterwards.
 */
public class AllocatePrefs extends NDialog
{
    /** 
     * No button has been pressed yet.  
     * 
     * @see #getButtonAction 
     */
    public static final int BUTTON_ACTION_NONE = -1;
    
    /**
     * Which button closed the dialog. 
     * 
     * @see #getButtonAction
     * @see #cancelButtonActionPerformed
     */
    public int buttonAction = BUTTON_ACTION_NONE;
    
    /**
     * Tab panes created in initViews; they stay null until initComponents runs, and a saveDefaults
     * call before that fails on the first pane, prints the exception and returns false.
     */
    private AllocatePrefGeneral generalPane; // General
    private NFontPane fontsPane;
    private AllocatePrefViews viewsPane;
    private ActionsOptionsPane actionsPane;
    private AllocatePrefFees feePrefsPane; 
    
    protected JButton okButton		= new JButton();	
    protected JButton cancelButton	= new JButton();

    
    protected NTabbedPane tabbedPanel = new NTabbedPane();

    /**
     * Values that cancelButtonActionPerformed and okButtonActionPerformed store in buttonAction,
     * telling apart a cancel, a save and no button press.
     */
    public static final int BUTTON_ACTION_CANCEL = 0;
	public static final int BUTTON_ACTION_OK = 1;
      
    /**
     * Settings passed to initComponents and used to build the panes; saveDefaults writes to
     * whatever settings object it is given instead.
     */
    protected com.rentazo.fa.data.SettingsData defaultsWorkingSet = null;
    
    protected ILFrame parent = null;
    
    private static boolean debugging = false;

    public static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resources.AllocationBunchingBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected final static String ALLOCATE_TITLE = resourceHandler.getResourceString("Allocate.Prefs.Title");
    
    // see initComponents
    public AllocatePrefs(ILFrame parent){
        // The dialog is modal and owned by the parent's frame, so parent must not be null here.
        super(parent.getFrame(), ALLOCATE_TITLE, true);
        this.parent = parent;
    }
	
    /**
     * init the pane variables
     */
    protected void initViews(SettingsData defaults, ABCView view){

    	// init font for fonts tab
    	Font viewFont = defaults.getFont("account.font.name", "account.font.style", "account.font.size",
											FontList.getDefaultFont(),true);
    	
    	// Every pane reads its initial state from the same defaults; tab names come from the
    	// resource bundle except the fee tab, whose name is a literal.
    	generalPane = new AllocatePrefGeneral(this, view, defaults);
    	generalPane.setName(resourceHandler.getResourceString("Allocate.Prefs.tab.two"));

        fontsPane = new NFontPane(viewFont);
        fontsPane.setName(resourceHandler.getResourceString("Allocate.Prefs.tab.one"));

		viewsPane = new AllocatePrefViews(this, view, defaults);
		viewsPane.setName(resourceHandler.getResourceString("Allocate.Prefs.tab.views"));
        
        feePrefsPane = new AllocatePrefFees(this, view, defaults);
        feePrefsPane.setName("Fee Types");

		// init actions tab
		boolean showLeft = defaults.getBoolean(
			"account.view.action.show.left", 
			false);
		boolean showRight = defaults.getBoolean(
			"account.view.action.show.right", 
			false);
		boolean showTop = defaults.getBoolean(
			"account.view.action.show.top", 
			false);
		boolean showBottom = defaults.getBoolean(
			"account.view.action.show.bottom", 
			false);			

		Font actionsFont = defaults.getFont("account.view.action.font", 
				"account.view.action.font.style","account.view.action.font.size", FontList.getDefaultFont(), true);
		Font actionsListFont = defaults.getFont("account.view.action.font.list", 
				"account.view.action.font.list.style","account.view.action.font.list.size", FontList.getDefaultFont(), true);

	    // The four edge flags default to false and both action fonts to the default list font when
	    // their keys are absent; saveDefaults writes them back under the same keys, with the flags
	    // stored via Boolean.toString.
	    actionsPane = new ActionsOptionsPane(
			showLeft,
			showRight, 
			showTop,
			showBottom,
			actionsFont,
			actionsListFont,
			ActionButtonListPanel.SWAPPABLE_TYPES_BASIC, 0, 0, 0, 0);	
		actionsPane.setName(resourceHandler.getResourceString("Allocate.Prefs.tab.actions"));
    }
		    
    protected void initTabbedPane () {
        // Tabs appear in insertion order: general, fonts, views, actions, fee types; initViews
        // must run first so that every pane exists.
        tabbedPanel.add(generalPane);
        tabbedPanel.add(fontsPane);
        tabbedPanel.add(viewsPane);
        tabbedPanel.add(actionsPane);
        tabbedPanel.add(feePrefsPane);
    }

    protected JPanel initButtons () {
    	okButton.setText(resourceHandler.getResourceString("ATF_SaveButtonLabel")); //$NON-NLS-1$

	    cancelButton.setText(resourceHandler.getResourceString("ATF_CancelButtonLabel")); //$NON-NLS-1$
	    
	    List<JButton> buttonList = new ArrayList<JButton>();
	    buttonList.add(okButton);
	    buttonList.add(cancelButton);
	    JPanel jpButtons = createButtonPanel(buttonList);

	    okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
                okButtonActionPerformed();
		    }
	    });

	    cancelButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent actionEvent) {
			    cancelButtonActionPerformed();
		    }
	    });
	    
	    return jpButtons;
    }
    
    public void initComponents (SettingsData defaultsIn, ABCView view) throws Exception
	{
    	
		this.defaultsWorkingSet = defaultsIn;
	    
		initViews(this.defaultsWorkingSet, view);
	    
	    initTabbedPane();
	    
	    JPanel jpButtons = initButtons();
	    
	    setTitle(ALLOCATE_TITLE);
	    
	    // add border to tabbed pane
	    JPanel insetsPanel = new JPanel(new BorderLayout());
	    insetsPanel.add(tabbedPanel, BorderLayout.CENTER);
	    insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
	    
	    // Three columns and three rows: the tabbed pane fills the middle cell of row 2, which is
	    // at least 400dlu wide and takes extra space, while the button panel in row 3 spans all
	    // three columns.
	    CellConstraints cell = new CellConstraints();
	    //                  col                row
	    getContentPane().setLayout(
			new FormLayout("0px, fill:[" + "400dlu,default" + "]:grow, 0dlu" , "0dlu, fill:default:grow, pref"));
	    getContentPane().add(insetsPanel, cell.xy(2, 2));
	    getContentPane().add(jpButtons, cell.xyw(1,3,3));

	    // Closing from the title bar disposes the window without touching buttonAction, so it
	    // keeps its last value, BUTTON_ACTION_NONE if no button was ever pressed.
	    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
		this.pack();
        
	    //  Place the frame on the screen
		if (parent != null)
			this.setDefaultLocation(this.parent.getFrame());
		
	    View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * Writes each pane's state into defaults in a fixed order; if any step throws, the exception
     * is printed and false is returned, and values written by earlier steps stay in defaults.
     */
    public boolean saveDefaults(SettingsData defaults){
		try{

		    generalPane.saveSettings(defaults);
		    
		    viewsPane.saveSettings(defaults);
            
		    feePrefsPane.saveSettings(defaults);
		    
		    // save the font
	    	Font newFont = fontsPane.getSelectedFont();
	    	// A null selection leaves the stored main font unchanged; the two action fonts below
	    	// are written without such a check.
	    	if(newFont != null) {
	    		defaults.putFont("account.font.name", "account.font.style","account.font.size", newFont);
	    	}
	    	
	    	// save actions panel settings
			defaults.put("account.view.action.show.left", Boolean.toString(actionsPane.showLeft()));
			defaults.put("account.view.action.show.right", Boolean.toString(actionsPane.showRight()));
			defaults.put("account.view.action.show.top", Boolean.toString(actionsPane.showTop()));
			defaults.put("account.view.action.show.bottom", Boolean.toString(actionsPane.showBottom()));

			Font actionFont = actionsPane.getActionFont();
	    	defaults.putFont("account.view.action.font", 
	    					"account.view.action.font.style","account.view.action.font.size", actionFont);
			Font actionListFont = actionsPane.getActionListFont();
	    	defaults.putFont("account.view.action.font.list", 
					"account.view.action.font.list.style","account.view.action.font.list.size", actionListFont);
			    	
	    	
			return true;
		}
		catch (Exception e)
		{
		    StringOut.printException(e);
			return false;
		}
    }
    
    /**
     * Only hides the dialog, which lets a modal setVisible(true) call return while the instance
     * and its panes remain for reading.
     */
    protected void close(){this.setVisible(false);}
    
    /**
     * Cancel the modification and close the dialog.
     *
     * @see #buttonAction
     * 
     * @see #BUTTON_ACTION_NONE
     * @see #BUTTON_ACTION_CANCEL
     * @see #BUTTON_ACTION_OK
     */
    public void cancelButtonActionPerformed() {
		this.buttonAction = BUTTON_ACTION_CANCEL;
		
	    close();
    }
    
    /**
     * Accept the modification and close the dialog.
     *
     * @see #buttonAction
     * 
     * @see #BUTTON_ACTION_NONE
     * @see #BUTTON_ACTION_CANCEL
     * @see #BUTTON_ACTION_OK
     */    
    public void okButtonActionPerformed() {
		this.buttonAction = BUTTON_ACTION_OK;
		
		close();
    }
    
    /**
	 * @return the button that closed the dialog -- NONE, CANCEL or OK
	 * 
	 * @see #BUTTON_ACTION_NONE
	 * @see #BUTTON_ACTION_CANCEL
	 * @see #BUTTON_ACTION_OK
	 */
	public int getButtonAction () {
	    return buttonAction;
	}
    
    /**
     * Stand-alone launcher: builds the dialog on a fresh frame with newly created settings,
     * passing a null view to every pane.
     */
    public static void main (String[] args) {
	
		debugging = true;
		
	    ILFrame frame = new ILFrame();
	    //Create the dialog
	    AllocatePrefs view = new AllocatePrefs(frame);
	    try	    
	    {
		// A failure during setup is printed and the dialog is still shown, possibly only partly
		// built.
		view.initComponents(SettingsData.createSettings(0, "Allocate.prefs", true), null);
		}
	    catch(Exception e)
	    {
		StringOut.printException(e);
	    }
	    
	    //Show it
	    view.setVisible(true);
    }
}
