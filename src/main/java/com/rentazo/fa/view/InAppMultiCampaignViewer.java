/*
 * Shows in-app campaigns in one paged dialog, one card per campaign page whose index.html exists
 * on disk, with Back, Next and Close buttons below. displayAll counts the pages it can show first,
 * uses that total for button visibility and for the "n/total" card labels, then adds a
 * CampaignPanel per page to a CardLayout. A shared listener moves between cards, treats the
 * visible child as the current card and enables Back and Next from its first and last flags.
 * Closing by button, window close or ESC marks every campaign viewed and disposes the dialog;
 * success records whether a card was shown.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.InAppCampaignInfo;
import com.rentazo.fa.data.InAppCommCampaign;
import com.rentazo.fa.data.InAppCommCampaignViewer;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class InAppMultiCampaignViewer extends NDialog implements InAppCommCampaignViewer {
	private static final long serialVersionUID = 1768346179012550246L;
	/**
	 * Base size of the dialog and of each card before ScaleUtil.deriveSize scaling.
	 */
	private final static int height = 875;
	private final static int width = 800;

	/**
	 * Holds one CampaignPanel per shown page; the shared cardLayout shows one at a time, and the
	 * visible child is taken as the current page.
	 */
	JPanel browserPanels;

	CardLayout cardLayout = new CardLayout(0, 0);

	private ArrayList<InAppCommCampaign> campaigns;

    /**
     * Total number of pages across all compaigns.
     */
	private AtomicInteger totalPageCount = new AtomicInteger(0);
	JButton next_button;
	JButton back_button;
	JButton close_button;

	/**
	 * set to true if the multi campaign viewerr manages to read campaigns and are showing.
	 */
	AtomicBoolean success = new AtomicBoolean(false);
	private static final Color RENTAZO_BLUE = new Color(15, 37, 63);
	public final static Color LABEL_FG_COLOR = new Color(240, 240, 240);
	private static final Color RENTAZO_BLUE_LIGHTER = new Color(28, 47, 69);
	private static final Color FIELD_BG_COLOR = new Color(240, 240, 240);
	private static final Color FIELD_FG_COLOR = Color.BLACK;
	private static final Color BUTTON_BG_COLOR = new Color(240, 240, 240);
	private static final Color BUTTON_FG_COLOR = Color.BLACK;

	/**
	 * The ESC action is stored under this key in the root pane's action map and looked up by it
	 * from the input map, so both entries must use the same string.
	 */
	private static final String ESC_BUTTON_KEY_ACTION_ID = "ESC_InAppCampaign";

    public InAppMultiCampaignViewer() {
    	super(AllApplet.getMainWindowContainer(), "", false);
    }

	/**
	 * Each call registers its window listeners again and adds new panels to the content pane; the
	 * caller's closeActionListener is registered before this class's own closing listener.
	 */
	@Override
    public void displayAll(ArrayList<InAppCommCampaign> documents, WindowAdapter closeActionListener) {

    	addWindowListener(closeActionListener);

    	// Kept by reference and walked again by markAllRead when the dialog closes.
    	campaigns = documents;

    	browserPanels = new JPanel(cardLayout);

		CellConstraints cell = new CellConstraints();
		JPanel button_panel = new JPanel();
		// A growing spacer pushes the three button slots (columns 2, 4 and 6, each at least 70dlu)
		// to the right with 3dlu gaps; row 2 holds the buttons between thin top and bottom gaps.
		FormLayout formLayout = new FormLayout( "3dlu:grow, fill:[70dlu,default], 3dlu, fill:[70dlu,default], 3dlu, fill:[70dlu,default], 3dlu", "1dlu, fill:[30dlu,default]:grow, 3dlu" );

		button_panel.setLayout( formLayout);

		Font confirmFont = LAFSettings.getConfirmFont();
		Font buttonFont = confirmFont.deriveFont((float) (confirmFont.getSize() + ScaleUtil.deriveSize(3)));

		close_button = new JButton();
		close_button.setText("Close");
		// The listener dispatches on the button text, so the labels "Close", "Next" and "Back"
		// also select what each button does.
		close_button.addActionListener(new cardLayoutActionListener(this));

		close_button.setFont(buttonFont);
		close_button.setBackground(BUTTON_BG_COLOR);
		close_button.setForeground(BUTTON_FG_COLOR);


		button_panel.add( close_button, cell. xy( 6, 2 ));

		next_button = new JButton();
		next_button.setText("Next");
		next_button.addActionListener(new cardLayoutActionListener(this));
		next_button.setFont(buttonFont);
		next_button.setBackground(BUTTON_BG_COLOR);
		next_button.setForeground(BUTTON_FG_COLOR);

		button_panel.add( next_button, cell. xy( 4, 2 ));


		back_button = new JButton();
		back_button.setText("Back");
		back_button.addActionListener(new cardLayoutActionListener(this));
		back_button.setFont(buttonFont);
		back_button.setBackground(BUTTON_BG_COLOR);
		back_button.setForeground(BUTTON_FG_COLOR);

		button_panel.add( back_button, cell. xy( 2, 2 ));

		// The total is needed before any card exists because createDisplayPanel uses it for each
		// label and the last-page flag; campaigns with 2 and 1 existing pages give 3, labels 1/3
		// to 3/3, and only the third card is last.
		totalPageCount.set(getTotalPageCount());
        // With a single page there is nothing to step through, so Back and Next are hidden.
        next_button.setVisible(totalPageCount.get() > 1);
        back_button.setVisible(totalPageCount.get() > 1);

        // The first card is shown first, so Back starts disabled.
        back_button.setEnabled(false);

		BorderLayout bLayout = new BorderLayout ();
		bLayout.setVgap (0); // your vertical gap
		getContentPane().setLayout (bLayout);

    	getContentPane().add(browserPanels, BorderLayout.CENTER);
    	getContentPane().add(button_panel, BorderLayout.SOUTH);

    	button_panel.setBackground(RENTAZO_BLUE);

    	setIconImages(ImageUtil.getProgramIcons());
        setDefaultLocation(AllApplet.getMainWindowContainer());

        // 1-based running index across all campaigns, advanced only when a card is added; its
        // final value minus one is the number of cards.
        int pageIndex=1;

        for (int idx=0; idx<campaigns.size(); idx++) {
            InAppCommCampaign campaignDocument = campaigns.get(idx);

            HashMap<Integer,InAppCampaignInfo> campaignPages= new HashMap();
            campaignPages = campaignDocument.getCompleteCampaigns();

            // Pages are read by keys 1 through size, so the map is expected to hold contiguous
            // keys starting at 1, which also fixes the page order.
            for (int iPage=1; iPage<campaignPages.size()+1; iPage++) {
                InAppCampaignInfo page = campaignPages.get(iPage);

                URL url = page.getPageURL();
                File pageFile = new File(url.getPath());
                // The page shown is index.html inside the page's location directory, the same
                // check getTotalPageCount makes, so both counts agree.
                pageFile = new File(page.getPageLocation(), "index.html");

                // A page whose index.html is missing or not a regular file gets no card and does
                // not advance pageIndex.
                if (pageFile.exists() && pageFile.isFile()) {
                    SimpleBrowserPanel simpleBrowserPanel = new SimpleBrowserPanel("", pageFile);
                    if (simpleBrowserPanel!=null) {
                    	JPanel campaignPanel = createDisplayPanel (campaignDocument, simpleBrowserPanel, pageIndex==1, pageIndex==totalPageCount.get(), pageIndex);
                        if (campaignPanel!=null) {
                           // Every page of one campaign is added under the campaign ID as card
                           // name; navigation uses next and previous, not names.
                           browserPanels.add(campaignPanel, campaignDocument.getID().toString());
                           pageIndex++;
                        }
                    }
                }
            }
        }

        // header adjusted for number of valid pages we could put up.
        totalPageCount.set(pageIndex-1);

        // Enter presses Next so the keyboard steps through the pages.
        getRootPane().setDefaultButton(next_button);
        next_button.requestFocusInWindow();

        setSize(ScaleUtil.deriveSize(width), ScaleUtil.deriveSize(height));
        try {

            // Opens at the main window's top-left corner, which checkLocationInScreen then
            // adjusts.
            Point currentLocation = AllApplet.getMainWindowContainer().getLocation();
            setLocation( currentLocation );
            checkLocationInScreen(this);

            // Closing from the title bar also marks all campaigns viewed before disposing, like
            // the Close button.
            addWindowListener( new WindowAdapter()
            {
                public void windowClosing( WindowEvent e )
                {
                    super.windowClosing( e );

                    markAllRead();
                    // do this directly if not from closeButton
                    dispose();
                }
            } );

            // register keyboard action so ESC has same affect as pressing
            // Close button:
            initDefaultKeyboardActions();
            // Only one page means Enter closes the dialog instead of advancing.
            boolean isMultiplePages = (totalPageCount.get()>1);
            if (!isMultiplePages) {
                getRootPane().setDefaultButton(close_button);
                close_button.requestFocusInWindow();
            }
            // Makes the first card the visible CampaignPanel that countCards and getCurrentCard
            // look for.
            cardLayout.first(browserPanels);

            // The dialog is shown and success set only when a card is visible; with no page to
            // show it stays hidden and success ends false.
            if (countCards() >0) {
                setVisible(true);
                success.set(true);
                return;
            }
        } catch ( Exception ex )
        {
            // Any exception while placing or showing the dialog is logged and falls through to
            // success false.
            StringOut.printException("Unable to show Campaign ", ex);
        }
        success.set(false);
	}

	/**
	 * Counts visible CampaignPanel children; after cardLayout.first that is 1 when any card exists
	 * and 0 otherwise.
	 */
	private int countCards() {
		int count = 0;
        for (Component comp : browserPanels.getComponents()) {
        	if (comp instanceof CampaignPanel && comp.isVisible()) {
        		count++;
        	}
    	}
        return count;
    }

	/**
	 * Sums, over all campaigns, the pages whose index.html exists as a regular file, with the same
	 * page walk as displayAll but without building panels.
	 */
	private int getTotalPageCount() {
		int pageCount = 0;
		for (int idx = 0; idx<campaigns.size(); idx++) {
            InAppCommCampaign campaignDocument = campaigns.get(idx);

            HashMap<Integer,InAppCampaignInfo> campaignPages= new HashMap();
            campaignPages = campaignDocument.getCompleteCampaigns();
            int campaignPagesCount = 0;
            for (int iPage=1; iPage<campaignPages.size()+1; iPage++) {
                InAppCampaignInfo page = campaignPages.get(iPage);

                URL url = page.getPageURL();
                File pageFile = new File(url.getPath());
                pageFile = new File(page.getPageLocation(), "index.html");

                if (pageFile.exists() && pageFile.isFile()) {
                    campaignPagesCount++;
                }
            }
            pageCount+=campaignPagesCount;
		}
		return pageCount;
	}


    /**
     * Every campaign given to displayAll is marked viewed, including pages the user never reached.
     */
    private void markAllRead() {
    	for (InAppCommCampaign campaignDocument : campaigns) {
          	campaignDocument.setViewed(true);
    	}
    }

    /**
     * ESC anywhere in the focused dialog clicks Close, so it takes the same close path.
     */
    private void initDefaultKeyboardActions()
    {
        // assign an action to respond to the ESC key
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put( ESC_BUTTON_KEY_ACTION_ID, new AbstractAction()
        {
			@Override
            public void actionPerformed( ActionEvent e ) {
                // Re-enabled first because doClick on a disabled button fires no action.
                if (!close_button.isEnabled()) {
                    close_button.setEnabled(true);
                }

                close_button.doClick();           // treat as if close clicked
            }
        } );

        // associate the ESC key with the above action:
        KeyStroke keyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        InputMap inputMap = getRootPane().getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
        inputMap.put( keyStroke, ESC_BUTTON_KEY_ACTION_ID );
    }

    /**
     * Wraps one browser page in a CampaignPanel with a bottom strip for the more-information
     * checkbox and the "index/total" label; returns null only when the browser panel or campaign
     * is null.
     */
    private JPanel createDisplayPanel(InAppCommCampaign campaignDocument, SimpleBrowserPanel simpleBrowserPanel, boolean isFirst, boolean isLast, int index) {

    	CampaignPanel campaignPanel = null;

    	if (simpleBrowserPanel!=null && campaignDocument !=null ) {

        	Font confirmFont = LAFSettings.getConfirmFont();
    		Font buttonFont = confirmFont.deriveFont((float) (confirmFont.getSize() + ScaleUtil.deriveSize(1)));


    		campaignPanel = new CampaignPanel(campaignDocument, simpleBrowserPanel, isFirst, isLast, index);
	    	CellConstraints cell = new CellConstraints();
			JPanel button_panel = new JPanel();
			// The checkbox spans columns 2 to 4, left aligned; the page label sits right aligned
			// in column 6 in a single growing row.
			FormLayout formLayout = new FormLayout( "3dlu:grow, fill:[70dlu,default], 3dlu, fill:[70dlu,default], 3dlu, right:[70dlu,default], 3dlu", "fill:[10dlu,default]:grow" );

			button_panel.setLayout( formLayout);
			button_panel.setBackground(RENTAZO_BLUE);

    		JCheckBox sendMeMore = new JCheckBox();
    		sendMeMore.setText("I'd like additional information");
    		sendMeMore.addActionListener(new SendMeMoreInfoListener(this, campaignDocument, sendMeMore));

            sendMeMore.setFont(buttonFont);
            sendMeMore.setBackground(RENTAZO_BLUE);
            sendMeMore.setForeground(LABEL_FG_COLOR);
			button_panel.add( sendMeMore, cell. xyw( 2, 1 , 3, "L,C"));
			// Hidden when every page of the campaign is an ALERT.
			sendMeMore.setVisible(showSendMeMoreInfo(campaignDocument));

			// Uses totalPageCount as set before the page loop, so the second of three pages reads
			// "2/3".
			campaignPanel.setPageLabel(index+"/"+totalPageCount.get());

			button_panel.add( campaignPanel.getPageLabel(), cell. xy( 6, 1 ));
			campaignPanel.getPageLabel().setFont(buttonFont);


			BorderLayout bLayout = new BorderLayout ();
			bLayout.setVgap (0); // your vertical gap
			campaignPanel.setLayout (bLayout);

    		campaignPanel.add(simpleBrowserPanel, BorderLayout.CENTER);
    		campaignPanel.add(button_panel, BorderLayout.SOUTH);
    		// Set to 1 for each page panel built, so every shown campaign ends with visible page
    		// index 1.
    		campaignDocument.setVisiblePageIndex(1);
	        campaignPanel.setSize(ScaleUtil.deriveSize(width), ScaleUtil.deriveSize(height));
	        campaignPanel.setVisible(true);
    	}

    	return campaignPanel;

    }

    /**
     * True as soon as any page's feature type differs from "ALERT" by exact, case-sensitive match;
     * no pages or only ALERT pages give false.
     */
    private boolean showSendMeMoreInfo(InAppCommCampaign campaignDocument) {
		HashMap<Integer,InAppCampaignInfo> campaignPages= new HashMap();
        campaignPages = campaignDocument.getCompleteCampaigns();

        for (InAppCampaignInfo page : campaignPages.values()) {
        	if (!page.getFeatureType().contentEquals("ALERT")) {
        		return true;
        	}
        }
        return false;
	}

	/**
	 * One card: a campaign page in a browser panel with its position flags and page label, all
	 * fixed at construction.
	 */
	class CampaignPanel extends JPanel {
    	private InAppCommCampaign campaignDocument;
    	private SimpleBrowserPanel simpleBrowserPanel;
        private boolean isLast = false;
    	private boolean isFirst = false;
    	private int index = -1;
    	private JLabel pageLabel = new JLabel();


        public CampaignPanel(InAppCommCampaign campaignDocument, SimpleBrowserPanel simpleBrowserPanel, boolean isFirst, boolean isLast, int index) {
    		super();
    		this.campaignDocument = campaignDocument;
    		this.simpleBrowserPanel = simpleBrowserPanel;
    		this.isLast = isLast;
    		this.isFirst = isFirst;
    		this.index = index;

    		pageLabel.setFont(LAFSettings.getDialogFont());
    		pageLabel.setForeground(LABEL_FG_COLOR);


    	}

    	public InAppCommCampaign getCampaignDocument() {
    		return campaignDocument;
    	}
    	public SimpleBrowserPanel getSimpleBrowserPanel() {
    		return simpleBrowserPanel;
    	}
    	public boolean isLast() {
    		return isLast;
    	}

    	public boolean isFirst() {
    		return isFirst;
    	}

    	public int getIndex() {
    		return index;
    	}

    	public void setPageLabel(String text) {
    		pageLabel.setText(text);
    	}

    	public JLabel getPageLabel() {
    		return pageLabel;
    	}

    	public void reload() {
    		if (simpleBrowserPanel!=null) {
    			simpleBrowserPanel.reload();
    		}
    	}
    }

    /**
     * One instance per button; switches on the action command, which for these buttons is their
     * text, lower-cased.
     */
    class cardLayoutActionListener implements ActionListener {
    	private InAppMultiCampaignViewer parent = null;
    	public cardLayoutActionListener(InAppMultiCampaignViewer parent) {
    		this.parent = parent;
    	}

        /**
         * The CardLayout leaves only the shown card visible, so the first visible CampaignPanel is
         * the current one; null when there is none.
         */
        public CampaignPanel getCurrentCard() {
        	CampaignPanel card = null;
            for (Component comp : browserPanels.getComponents()) {
            	if (comp instanceof CampaignPanel && comp.isVisible()) {
            		card = (CampaignPanel) comp;
            		break;
            	}
        	}
            return card;
        }

         public void actionPerformed(ActionEvent ae) {
        	String actionCommand = ae.getActionCommand();
        	switch (actionCommand.toLowerCase()) {
        		case "back":
        		// Back on the first card does nothing because CardLayout.previous would wrap to
        		// the last card.
        		if (getCurrentCard().isFirst()) {
        			break;
        		} else {
        			cardLayout.previous(browserPanels);
        		}
        		break;

        		case "next":
        	    CampaignPanel currentPanel = getCurrentCard();
        		// Only advances from a non-last card because CardLayout.next would wrap from the
        		// last card to the first.
        		if (!getCurrentCard().isLast()) {
        			cardLayout.next(browserPanels);
        		}
                currentPanel = getCurrentCard();
                if (getCurrentCard()!=null) {
            		currentPanel.reload();
            		// On reaching the last page Enter switches to Close.
            		if (currentPanel.isLast()) {
                        getRootPane().setDefaultButton(close_button);
                        close_button.requestFocusInWindow();
            		}
        		}
        		break;

        		case "close":
                     setVisible(false);
                     markAllRead();
                     // do this directly if not from closeButton
                     // ...Note still not dispatching WindowClosing event...
                     dispose();
        		break;

        		default:
        		break;
        	}

    		// Re-derives button states from the card now showing: on card 2 of 3 both are enabled,
    		// on card 3 Next is disabled.
    		CampaignPanel currentPanel = getCurrentCard();

            back_button.setEnabled(!currentPanel.isFirst());
            next_button.setEnabled(!currentPanel.isLast());

  		}
    }

    /**
     * Copies the checkbox state into the campaign's more-information flag on every toggle.
     */
    class SendMeMoreInfoListener implements ActionListener {
    	private InAppMultiCampaignViewer parent = null;
        JCheckBox sendMeMoreInfo = null;
    	private InAppCommCampaign campaignDocument = null;
       	public SendMeMoreInfoListener(InAppMultiCampaignViewer parent, InAppCommCampaign campaignDocument, JCheckBox sendMeMore) {
    		this.parent = parent;
    		this.sendMeMoreInfo = sendMeMore;
    		this.campaignDocument = campaignDocument;
    	}
		@Override
		public void actionPerformed(ActionEvent ae) {
			campaignDocument.setNeedsMoreInfo(sendMeMoreInfo.isSelected());
		}
    }

    // set whether more information was requested for the campaign
    public void setSendMoreInfo(InAppCommCampaign campaignDocument, boolean selected) {
    	campaignDocument.setNeedsMoreInfo(selected);
    }

    // set whether campaign should be considered viewed
    public void setViewed(InAppCommCampaign campaignDocument, boolean b)
    {
    	campaignDocument.setViewed(b);
    }

    @Override
    public boolean isViewed(InAppCommCampaign campaignDocument)
    {
        return campaignDocument.isViewed();
    }

    @Override
    public boolean isSendMoreInfo(InAppCommCampaign campaignDocument)
    {
        return campaignDocument.isNeedsMoreInfo();
    }

    // by index -- will return null if it is not available.
   	public InAppCampaignInfo getPageAtIndex(InAppCommCampaign campaignDocument, int index) {
    	InAppCampaignInfo info = campaignDocument.getCampaignPage(index);
    	// A page that exists but is not complete is also reported as null.
    	if (info!=null && info.isComplete()) {
    		return info;
    	} else {
    		return null;
    	}

    }


	/**
	 * This viewer shows campaigns only through displayAll; this entry point shows nothing and
	 * reports false.
	 */
	@Override
	public boolean display(InAppCommCampaign campaign) {
		return false;
	}

    @Override
    public boolean isShowAlways(InAppCommCampaign campaignDocument)
    {
        return false;
    }


	/**
	 * Result of the last displayAll: true only if a card was made visible without an exception.
	 */
	@Override
	public boolean isSuccess() {
		return success.get();
	}


}
