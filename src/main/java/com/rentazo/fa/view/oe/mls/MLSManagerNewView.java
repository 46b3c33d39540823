/*
 * Provides the multi-leg spread manager panel: a toolbar on top, the spread list in the centre and
 * a row of action buttons below. New, Edit and Copy open spread ticket frames. Edit and Copy
 * record their frames in openSpreads under the spread name with its first '#' removed, so
 * repeating the action on the same key shows the recorded frame instead of building another.
 * saveLayout and loadLayout store and restore toolbar, link, reference ID and font settings under
 * keys that begin with the layout name. Edit, Copy and Delete start disabled until enableButtons
 * is called, and after cleanup the view must not be used again.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mlshtml.MLSHtmlParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.mls.strategy.JPMMLSYIELDDIFFERENCEStrategyTicket;
import com.rentazo.fa.view.oe.mls.strategy.bluecrest.BCMLSYieldDifferenceStrategyTicket;
import com.rentazo.fa.view.oe.mls.template.MLSTemplateGroup;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the view of an MLSFrame and as a LinkedComponent, but its link methods hold no state:
 * setLinked ignores its argument and getLinked always returns -1.
 */
public class MLSManagerNewView extends View implements LinkedComponent {

	private static final Logger log = LoggerFactory.getLogger(MLSManagerNewView.class);

    /**
     * These suffixes are appended to the layout name, so for the name "mls1" the toolbar flag is
     * stored under "mls1.toolbarVisible".
     */
    private static final String TOOLBAR_VISIBLE_LID = ".toolbarVisible";
    private static final String HIDE_TOOLS_LID = ".hideTools";
    private static final String IS_LINKED_LID = ".isLinked";
    private static final String LIST_LID = ".list";

	/**
	 * Set once in the constructor and set to null by cleanup.
	 */
	private MLSFrame frame;
	MLSListView listView;

	//Used to keep track of open MultiLegSpread Tickets (Parent Frames)
	//The Key is the Spread Name and the Value is the MLSHtmlPArentFrame
	private Map<String, MLSHtmlParentFrame> openSpreads = new HashMap<String, MLSHtmlParentFrame>();

    /**
     * Holds the font last applied through setCurrentFont, which saveLayout writes out; it is never
     * null after the constructor finishes.
     */
    private Font currentFont = null;

	ButtonPanel btnPanel;

    /**
     * The steps run in this order for reasons: the toolbar is set before getToolBar reads it for
     * the NORTH slot, listView exists before initButtonPanel hands it to the actions, and
     * setCurrentFont runs last so that the theme font reaches a list that already exists.
     */
    public MLSManagerNewView(MLSFrame frame) {
		this.frame = frame;

		OEToolBar tb = frame.getNewToolBar(this);
		setToolBar(tb);

		frame.setToolBar(tb);

        listView = new MLSListView(this);

        ToolBar toolbar = getToolBar();

        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(listView, BorderLayout.CENTER);

        initButtonPanel();
        mainPanel.add(btnPanel, BorderLayout.SOUTH);

        add(toolbar, BorderLayout.NORTH);
        add(mainPanel, BorderLayout.CENTER);

        setCurrentFont(null);
    }

	/**
	 * cleanUpCreateView(null) removes nothing, because an empty ID is skipped; the map is then
	 * cleared and dropped, so Edit, Copy or cleanUpCreateView called after this would hit a null
	 * map.
	 */
	public void cleanup() {
        listView.cleanup();
        cleanUpCreateView(null);
        openSpreads.clear();
        openSpreads = null;
        frame = null;
	}


	/**
	 * Expects the same key form the actions store, which is the spread name with its first '#'
	 * removed; a null or empty ID is ignored.
	 */
	public void cleanUpCreateView(String spreadID) {
		if (!Util.isEmpty(spreadID)) {
			openSpreads.remove(spreadID);
		}
	}

	/**
	 * The flag is ignored, so it has no effect on this view.
	 */
	public void setExecutable(boolean executable) {

	}


    /**
     * The font goes under the bare name, the list under name + ".list" and the raw link value
     * under name + "Linked" with no dot; the reference ID is written only when it is non-null and
     * the account only when it is positive.
     */
    public void saveLayout(String name, SettingsData layout) {
        layout.putFont(name, currentFont);

        if (listView != null) {
        	listView.saveLayout(name + LIST_LID, layout);
        }

        String setting = "" + toolBar.isVisible();
        layout.put(name + TOOLBAR_VISIBLE_LID, setting);

        boolean hideTools = toolBar.isToolsHidden();
        layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");

        int linkedValue = toolBar.getLinkButton().getRawLinkedValue();
        layout.putInt(name + "Linked", linkedValue);
        Log.put(this, 3, "linked value: " + linkedValue);
        
        boolean isLinked = toolBar.getLinkButton().isLinked();
        layout.putBoolean(name + IS_LINKED_LID, isLinked);
        Log.put(this, 3, "is linked: " + isLinked);

        String ref = frame.getToolBar().getRefID();
        if (ref != null)
           layout.put(name + ".refID", ref);
        int accountNumber = frame.getToolBar().getSelectedAccountNumber();
        if (accountNumber > 0){
            layout.putInt(name + ".account", accountNumber);
        }
    }

    /**
     * Each setting has its own rule for a missing key: visibility defaults to "true", hideTools is
     * applied only when present and matched as trimmed, case-insensitive "true", and a raw link
     * value below zero is not applied.
     */
    public void loadLayout(String name, SettingsData layout) {

    	if (listView != null) {
    		listView.loadLayout(name + LIST_LID, layout);
    	}

    	String setting = layout.get(name + TOOLBAR_VISIBLE_LID, "true");
        toolBar.setVisible(setting.equals("true"));

        final String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
        if (hideToolsStr != null) {
        	boolean hideTools = hideToolsStr.trim().compareToIgnoreCase( "true" ) == 0;
        	toolBar.setToolsHidden( hideTools );
        }

        int linkedValue = layout.getInt(name + "Linked", -1);
        Log.put(this, 3, "linked value: " + linkedValue);
        if (linkedValue >= 0){
            toolBar.getLinkButton().setRawLinkedValue(linkedValue);
        }
        // isLinked defaults to true. If both link keys are absent, the result is
        // toolBar.setLinked(-1), because linkedValue keeps its -1 default.
        boolean isLinked = layout.getBoolean(name + IS_LINKED_LID, true);
        Log.put(this, 3, "is linked: " + isLinked);
        if (isLinked){
            toolBar.setLinked(linkedValue);
        }
        else{
            toolBar.getLinkButton().setLinked(0);
        }


        String ref = layout.get(name + ".refID");
        // A null or blank stored reference ID falls back to the default from OESettingsData, and
        // it is applied only when that default is non-null.
        if(null == ref || 0 == ref.trim().length())
           ref = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id");
        if(ref != null)
           frame.getToolBar().setRefID(ref);

        setCurrentFont(layout.getFont(name, LAFSettings.getThemeFont()));
   }

    /**
     * The ID is the identity-based hash code of this instance.
     */
    public int getId() {return hashCode();}

	public MLSFrame getFrame() {
		return frame;
	}

	public void changeFont(Font font) {
        setCurrentFont(font);
    }

	/**
	 * A null font means the theme font. The listView check covers any call made before the
	 * constructor creates the list.
	 */
	public void setCurrentFont(Font font) {
        if (font == null) {
            font = LAFSettings.getThemeFont();
        }
        currentFont = font;
        super.changeFont(font);
        if (listView != null) {
            listView.changeFont(font);
        }
    }

    public Font getCurrentFont() {
        return currentFont;
    }

	/**
	 * The local frame hides the field. The new ticket frame takes this view's frame as its parent
	 * and gets this view's font, and any failure is logged and shown in a dialog rather than
	 * thrown.
	 */
	public void openNewTicket(SyntheticSymbolEvent mpe) {

		try {
				log.debug("Opening ticket in new window");
				MLSFrame frame = new MLSFrame(getFrame(), mpe, null, false);
				frame.getViewContainer().getView().changeFont(getCurrentFont());
				frame.setVisible(true);

		} catch (Exception e) {
			log.error("Unable to open ticket", e);
			JOptionPane.showMessageDialog(this, "Error opening ticket\r\n" + e.getMessage());
		}
	}

	@Override
    public void setLinked(int linked) {}

	@Override
	public int getLinked() {
		return -1;
	}

	/**
	 * Symbol changes are only printed to standard output; the view does not change.
	 */
	@Override
	public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
			System.out.println("MLS recv'd: " + inSymbol +
			", evt: " + event);
	}

	/**
	 * Returns null rather than an empty list, so callers must check for null.
	 */
	public List<String> getActiveSymbolDataList() { return null; }

	public void setActiveSymbolData(String symbol) {}



    /**
     * actions and mnemonics are paired by index: New with N, Edit with E, Copy with C, Delete with
     * D and More with M. Buttons are looked up by action name, and Delete by its literal label.
     */
    private void initButtonPanel() {
        AbstractAction[] actions = new AbstractAction[]{
        		new AddNewAction(),
        		new EditMLSAction(listView),
                new CopyMLSActionNew(listView),
                new DeleteMLSAction(listView),
                new MoreAction()
        };

        int[] mnemonics = new int[]{
        		KeyEvent.VK_N,
        		KeyEvent.VK_E,
                KeyEvent.VK_C,
                KeyEvent.VK_D,
                KeyEvent.VK_M
        };

        btnPanel = new ButtonPanel(actions, mnemonics);
        btnPanel.getButton(CopyMLSActionNew.NAME).setEnabled(false);
        btnPanel.getButton("Delete").setEnabled(false);
        btnPanel.getButton(EditMLSAction.NAME).setEnabled(false);

    }


    /**
     * Only enables the buttons; nothing in this view disables them again.
     */
    public void enableButtons(){
    	btnPanel.getButton("Delete").setEnabled(true);
    	btnPanel.getButton(CopyMLSActionNew.NAME).setEnabled(true);
    	btnPanel.getButton(EditMLSAction.NAME).setEnabled(true);

    }

    /**
     * Builds a fresh popup on each click and shows it at the top-left corner of the More button.
     */
    class MoreAction extends AbstractAction {
    	public static final String NAME = "More...";
		public MoreAction() {
		  super(NAME);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JPopupMenu menu = new JPopupMenu();
			menu.add(new JMenuItem(new ImportMLSAction(listView)));
			menu.add(new JMenuItem(new ExportMLSAction(listView)));
			menu.add(new JMenuItem(new RolloverMLSAction(listView)));
			menu.show(btnPanel.getButton(NAME), 0, 0);
		}

    }

    class AddNewAction extends AbstractAction {
    	public static final String NAME = "New";
		public AddNewAction() {
		  super(NAME);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The JPM-MLS-OPT destination is kept only if the master user has feature 183 enabled;
			// otherwise it is dropped with a printed warning. Every other destination is kept.
			List<MLSDestProvider> destProviderList = MLSDestProviders.getMLSDestProviders(true);
			List<MLSDestProvider> availDests = new ArrayList<MLSDestProvider>();
			//Check that User has MLS Options Privilege || doesn't have JPM-MLS-OPT
	        for (MLSDestProvider provider : destProviderList){
	        	if ("JPM-MLS-OPT".equalsIgnoreCase(provider.getDestName())){
	        		if (UserData.getMasterUser().isFeatureEnabled(183)){
	        			availDests.add(provider);
	        		} else {
	        			StringOut.println("MLS Options warning: User has JPM-MLS-OPT destination but does not have MLS OPTION feature privelege");
	        		}
	        	} else {
	            	availDests.add(provider);
		        }
	        }

	        if (availDests.isEmpty()) {
	        	MLSTicketView.showNoMLSDestinationsFoundError(MLSManagerNewView.this);
				return;
			}

			MLSTemplateGroup templateGroup = null;
			// With one destination left, for example when [JPM-MLS-OPT, X] is reduced to [X], the
			// template group is derived directly and no dialog appears. A null group, such as from
			// a cancelled dialog, stops the action.
			if (availDests.size() == 1) { //Only one available destination
				templateGroup = MLSTemplateGroup.determineTemplateGroup(availDests.get(0).getDestName());
			} else {
				MLSSelectTemplateDialog dialog = new MLSSelectTemplateDialog(MLSManagerNewView.this, availDests);
				templateGroup = dialog.getSelectedTemplateGroup();
			}
			
			if (templateGroup == null)
				return;

			// Only the JPM-MLS and GEL-RV destinations need a yield permission check; any other
			// destination passes with ok still true.
			boolean ok = true;
			if ("JPM-MLS".equalsIgnoreCase(templateGroup.getDestination())) {
				ok = JPMMLSYIELDDIFFERENCEStrategyTicket.warnIfNoYieldServicePermissions(MLSManagerNewView.this, true);
			} else if ("GEL-RV".equalsIgnoreCase(templateGroup.getDestination())) {
				ok = BCMLSYieldDifferenceStrategyTicket.warnIfNoYieldServicePermissions(MLSManagerNewView.this, true);
			}
			
			if (!ok) {
				return;
			}

			// Frames opened for a new spread are not recorded in openSpreads.
			MLSHtmlParentFrame createMLSFrame = MLSHtmlParentFrame.getInstance(MLSManagerNewView.this, templateGroup);
			createMLSFrame.setVisible(true);
		}
	}

    class CopyMLSActionNew extends AbstractAction {
    	public static final String NAME = "Copy";
        private MLSActionParent parent;
        public CopyMLSActionNew(MLSActionParent parent) {
		  super(NAME);
          this.parent = parent;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println(e.getActionCommand());
			// A null spread from the parent means there is no saved spread to copy, so the user is
			// told and the action stops.
			MultiLegSpread spread = parent.getSpread();
			if (spread == null){
				JOptionPane.showMessageDialog(parent.getParentComponent(), "Please save current spread before copying.");
				return;
			}
			// The copy is made and has its extra rows stripped before it is renamed. getValidName
			// returns null when no valid name is chosen, which stops the action.
			MultiLegSpread copy = MultiLegSpreadMgr.getCopy(spread);
			MLSEditPanel.stripExtraRows(copy);
			String newName = copy.getName();
			newName = MLSEditPanel.getValidName(parent.getParentComponent(), newName, true);
			if(null == newName)
				return;
			copy.setName(newName);
			// The source ID is the source spread's name with its first '#' removed (e.g. "#ABC"
			// becomes "ABC"). The copy frame is recorded under the new name with its first '#'
			// removed, so it never replaces or hides the source spread's edit frame; the frame
			// gives that key to cleanUpCreateView when it closes.
			String spreadID = spread.getName().replaceFirst("#", "");
			String copyID = newName.replaceFirst("#", "");
			MLSHtmlParentFrame copyFrame = openSpreads.get(copyID);
			// A frame is created and recorded only when the parent is an MLSListView; any other
			// parent with no recorded frame leaves copyFrame null.
			if (copyFrame == null) {
				if (parent instanceof MLSListView){
					MLSManagerNewView managerView = (MLSManagerNewView)((MLSListView)parent).getMgrView();
					copyFrame = MLSHtmlParentFrame.getInstance(managerView, spreadID, copyID, MLSTemplateGroup.determineTemplateGroup(spread));
					openSpreads.put(copyID, copyFrame);
				}
			}
			copyFrame.setVisible(true);
		}
	}


    class EditMLSAction extends AbstractAction {
    	public static final String NAME = "Edit";
    	private MLSActionParent parent;
        public EditMLSAction(MLSActionParent parent) {
		  super(NAME);
          this.parent = parent;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println(e.getActionCommand());
			// A null spread from the parent means nothing is selected, so the user is told and the
			// action stops.
			MultiLegSpread spread = parent.getSpread();
			if (spread == null){
				JOptionPane.showMessageDialog(parent.getParentComponent(), "Please select spread to Edit.");
				return;
			}
			String spreadID = spread.getName().replaceFirst("#", "");
			// Edit keeps its frame under the spread's ID, Copy under the new name, so each has its
			// own recorded frame.
			MLSHtmlParentFrame editFrame = openSpreads.get(spreadID);
			// A spread named "#XYZ" is recorded under "XYZ", so a second Edit shows the same frame
			// until cleanUpCreateView("XYZ") removes the entry. As with Copy, only an MLSListView
			// parent creates a frame.
			if (editFrame == null) {
				if (parent instanceof MLSListView){
					MLSManagerNewView managerView = (MLSManagerNewView)((MLSListView)parent).getMgrView();
					editFrame = MLSHtmlParentFrame.getInstance(managerView, spreadID, null, MLSTemplateGroup.determineTemplateGroup(spread));
					openSpreads.put(spreadID, editFrame);
				}
			}
			editFrame.setVisible(true);
		}
	}

}
