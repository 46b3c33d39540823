/*
 * Builds a Swing panel, shown in a modal dialog, for choosing and editing a multi-leg option
 * strategy against an option chain and a ticket view that owns the legs. A left column of strategy
 * buttons, each painting its risk profile, drives selectStrategy, which generates a model, pushes
 * it into the ticket view and rebuilds the leg editor through showStrategy. showMatchingStrategy
 * works the other way, highlighting the button whose strategy matches the current legs. Toolbar
 * controls for strike locking, inversion and leg count act on the current leg editor. The
 * doRevertOnClose flag, set on opening and cleared only by an accepted OK, decides whether closing
 * reverts the ticket or keeps the edits.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DialogSettings;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.options.strategy.generator.AbstractOptionStrategy;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyGenerator;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel.StrikeLockType;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionWizardPanel extends JPanel 
{ 
	/**
	 * Key under which the dialog's size and location are stored and restored through
	 * DialogSettings.
	 */
	private final static String SETTINGS_KEY = "OPTION_SPREADS";
	public static final String TITLE = "Option Strategy";
	private final static String STRATEGY_BUTTON_LIST_TITLE = "Spread Strategies - ";
	private final static String INVERT_CALL_PUT = "Invert Call/Put";
	private final static String INVERT_BUY_SELL = "Invert Buy/Sell";
	private final static String LOCK_STRIKES = "Lock Strikes";
	private final static String OK = "OK";
	private final static String CANCEL = "Cancel";
	
    public static Logger log = LoggerFactory.getLogger(OptionWizardPanel.class);
    private static Icon checkmarkImage = ViewDefaults.getGreenCheck();
            
    /**
     * One constraints object is reused for every add call in this panel; each xy or xyw call
     * overwrites its cell position.
     */
    private CellConstraints cell = new CellConstraints(); 
    
    private NDialog dlg;
    private OptionChain optionChain;

    private StrategySelectionPanel strategySelectionPanel;
    private JPanel mainLegPanel;
    private OptionLegWizardPanel legWizardPanel;
    private OptionStrategyTicketView ticketView;
    private OptionStrategyModel optionStrategyModel;
    private NLabel toolbarTitleLabel;
    private JCheckBox lockStrikesCheckBox = new JCheckBox(LOCK_STRIKES, true);
    private JButton invertBuySellButton  = new JButton(INVERT_BUY_SELL);
    private JButton invertCallPutButton  = new JButton(INVERT_CALL_PUT);
    private NLabel legCountLabel = new NLabel(OptionStrategyTicketView.NUM_LEGS);
    /**
     * Created in initToolBarPanel; showStrategy sets its value, so the toolbar must be built
     * before any strategy is shown.
     */
    private JSpinner legCountSpinner = null;
    private JButton btnOK = new JButton(OK);
    private JButton btnCancel = new JButton(CANCEL);
    private JButton btnClear = new JButton(OptionStrategyTicketView.CLEAR_TEXT);
    /**
     * True once the user clicks a strategy button during the current dialog session;
     * setOptionChain then regenerates that strategy for the new chain instead of keeping the
     * ticket's legs. It is reset when a dialog opens and again after it closes.
     */
    boolean userSelectedStrategy=false;
    /**
     * Whether closing the dialog reverts the ticket view; set on opening and by the window close
     * box, and cleared only when OK is accepted.
     */
    private boolean doRevertOnClose = false;
    /** 
     * Constructor
     * @param optionChain
     * @param ticketView
     */
    public OptionWizardPanel(OptionChain optionChain, OptionStrategyTicketView ticketView)
    {
    	this.optionChain = optionChain;
        this.ticketView = ticketView;
        // Registers with the ticket view; DialogCloseAdapter unregisters by passing null on close.
        ticketView.setOptionWizard(this);
        
        // Must run before updateTitleLabel and showStrategy below, because it creates the title
        // label and the leg count spinner they use.
        JPanel toolBar = initToolBarPanel();
        JPanel buttonBar = initButtonBarPanel();
        strategySelectionPanel = new StrategySelectionPanel();
    	mainLegPanel = new JPanel(new BorderLayout());
    	mainLegPanel.setBorder (BorderFactory.createEmptyBorder (5, 0, 5, 5));
    	JPanel centerPanel = new JPanel();
        // Three columns (strategy list, gap, growing leg editor); the toolbar spans all columns in
        // the first row and the middle row takes the extra height.
        centerPanel.setLayout(new FormLayout("pref, 3dlu, fill:default:grow", "default, fill:default:grow, default"));

        centerPanel.add(toolBar, cell.xyw(1, 1, 3));
        centerPanel.add(strategySelectionPanel, cell.xy(1, 2));
        centerPanel.add(new JScrollPane(mainLegPanel), cell.xy(3, 2));
             
        setLayout(new BorderLayout());
        add(centerPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
       
        updateTitleLabel();
        // Shows the ticket's current legs first, then highlights the strategy button they match,
        // if any.
        showStrategy(ticketView.getOptionStrategyModel());
        showMatchingStrategy(ticketView.getOptionStrategyModel().getLegs());
        View.changeFontStatic(this, LAFSettings.getDialogFont());   
    }
    
    public void showDialog (String title, Component c, OptionLegWizardActionListener okListener)
    {
    	userSelectedStrategy=false;
        // Document modality blocks only windows in the same document as the owner found from c;
        // setVisible below does not return until the dialog is gone.
        dlg = new NDialog (SwingUtilities.getWindowAncestor (c), title, true);
        dlg.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        dlg.setResizable(true);
        
        JPanel p = new JPanel(new BorderLayout());
        p.add(this, BorderLayout.CENTER);
        dlg.getContentPane ().add (p);
        
        dlg.pack ();
        Dimension dim = dlg.getSize();
        // Widens to at least 700 scaled pixels while keeping the packed height.
        if (dim.width < ScaleUtil.deriveSize(700))
        {
        	dim.width = ScaleUtil.deriveSize(700);
        	dlg.setSize(dim);
        }
        //restore position
        doRevertOnClose = true;
        if (ticketView != null)
        {
	        // Default placement is 100 scaled pixels left of c, then either above c if the dialog
	        // would run past the bottom of the screen, or 160 scaled pixels below its top.
	        // Example: c at y 700 on a 1080 high screen with a 500 high dialog gives 1200 > 1080,
	        // so y becomes 700 - 520 = 180.
	        Point location = c.getLocationOnScreen();
	        location.x -= ScaleUtil.deriveSize(100);
	       	Toolkit toolkit = Toolkit.getDefaultToolkit ();
	    	Dimension scrnsize = toolkit.getScreenSize ();
	    	
	    	if (location.y + dlg.getSize().height > scrnsize.height)
	    	{
		        location.y -= dlg.getSize().height + ScaleUtil.deriveSize(20);
	    	}
	    	else
	    	{
		        location.y += ScaleUtil.deriveSize(160);
	    	}
	    	
	    	// When the wizard was opened with shift held, saved size and position are ignored and
	    	// the computed default stays.
	    	if (!ticketView.isShiftKeyWizardActivation())
	    	{
		    	// The computed location and current size are passed in; isFound says whether saved
		    	// values exist, and only then are they applied.
		    	DialogSettings settings = DialogSettings.get(SETTINGS_KEY, location, dlg.getSize());
		    	if (settings.isFound)
		    	{
		    		if (settings.size.width != dlg.getSize().width || settings.size.height != dlg.getSize().height)
		    		{
		    			dlg.setSize(settings.size);
		    		}
		    		location = settings.location;
		    	}
	    	}
	    	dlg.setLocation(location);
	    	// Falls back to centring on c when the saved or computed spot is off screen.
	    	if (!dlg.isWithinScreenBounds())
	    	{
	    		dlg.setLocationRelativeTo(c);
	    	}
	    	// The close adapter, which saves settings and reverts or keeps edits, is attached only
	    	// when there is a ticket view.
	    	dlg.addWindowListener (new DialogCloseAdapter (dlg));
        }
        else
        {
        	dlg.setLocationRelativeTo(c);
        }
        //select current strategy button
        for (Component comp : strategySelectionPanel.getComponents())
        {
        	if (comp instanceof OptionStrategyButton)
        	{
        		OptionStrategyButton btn = (OptionStrategyButton)comp;
        		// Button text carries four leading spaces, so this matches because the last known
        		// name is stored from btn.getText() in showMatchingStrategy.
        		if (btn.getText().equals(ticketView.getLastKnownStrategyName()))
        		{
        			strategySelectionPanel.setButtonSelected(btn);
        			btn.requestFocusInWindow();
        		}
        	}
        }
        dlg.setVisible (true);
        // Reached only after the modal dialog closes.
        userSelectedStrategy=false;
    }

    /**
     * Rebinds the wizard to a new chain. A strategy the user picked is regenerated for the new
     * chain; otherwise only the underlier of the ticket model changes and the existing legs are
     * redisplayed and matched. The else branch needs a non-null oc.
     */
    public void setOptionChain(OptionChain oc)
    { 
    	optionChain = oc;
        updateTitleLabel();
        if(userSelectedStrategy)
        {
        	AbstractOptionStrategy selectedStrategy = strategySelectionPanel.getSelectedStrategy();
            if (selectedStrategy!=null)
            {
            	selectStrategy(selectedStrategy);
            }
        }
        else
        {
        	ticketView.getOptionStrategyModel().setUnderlyerString(oc.getSymbolData().getDisplaySymbolString());
        	showStrategy(ticketView.getOptionStrategyModel());
        	showMatchingStrategy(ticketView.getOptionStrategyModel().getLegs());
        }
        revalidate();
    }
    
    /**
     * Shows the underlier after the fixed title, or just the title when there is no chain or no
     * symbol data.
     */
    private void updateTitleLabel()
    {
        String underlier = "";
        if (optionChain != null)
        {
        	SymbolData sd = optionChain.getSymbolData();
    		if (sd != null)
    		{
    			underlier = sd.getDisplaySymbolString();
    		}
        }
        toolbarTitleLabel.setText(STRATEGY_BUTTON_LIST_TITLE + underlier);
    }
    /**
     * Close work for a dialog opened with a ticket view: it unregisters the wizard, saves the
     * dialog geometry and either reverts the ticket or keeps the edits and refreshes its column
     * widths.
     */
    class DialogCloseAdapter extends WindowAdapter 
    {
        JDialog dlg;
        
        public DialogCloseAdapter (JDialog dlg) 
        {
            this.dlg = dlg;
        }
        
        public void windowClosing (WindowEvent e) 
        {
            // Closing with the window's close box counts as cancel, so the ticket is reverted.
            doRevertOnClose = true;
            close ();
        }

        public void windowClosed (WindowEvent e) 
        {
            close ();
        }

        public void close () 
        {
            ticketView.setOptionWizard(null);
            DialogSettings.save(SETTINGS_KEY, dlg);
            if (doRevertOnClose)
            {
            	ticketView.revert();
            }
            else
            {
            	ticketView.initColumnWidths();
            }
            // Removing itself after the first close keeps the work from running twice when
            // windowClosing is followed by windowClosed.
            dlg.removeWindowListener (this);
        }
    }
    
    /**
     * Replaces the leg editor with a new one built for model. The old editor is removed before the
     * new one is added and is disposed only afterwards. The strike lock and spinner are updated
     * after legWizardPanel is reassigned, since setStrikeLockType writes to it.
     */
    public void showStrategy(OptionStrategyModel model)
    {
        optionStrategyModel = model;
        OptionLegWizardPanel oldLegWizardPanel = legWizardPanel;
    	if (oldLegWizardPanel != null)
    	{
    		mainLegPanel.remove(oldLegWizardPanel);
    	}
    	legWizardPanel = new OptionLegWizardPanel(this, optionChain, model);
    	legWizardPanel.setTicketView(ticketView);
        mainLegPanel.add(legWizardPanel, BorderLayout.CENTER);
    	if (oldLegWizardPanel != null)
    	{
    		oldLegWizardPanel.dispose();
    	}
    	this.setStrikeLockType(model.getStrikeLockType());
    	// A SpinnerNumberModel fires only when the value changes; if the model's leg count differs
    	// from the spinner, its listener calls setLegCount, which rebuilds the editor again from
    	// the ticket's model.
    	legCountSpinner.setValue(model.getLegCount());
    	revalidate();
    } 
    
    /**
     * Generates the chosen strategy for the current chain and applies it to the ticket view,
     * carrying over what the user already set. The ticket must hold at least one leg, since the
     * first leg's size and position are read as defaults.
     */
    public void selectStrategy(AbstractOptionStrategy strategy)
    {
     	String[] params = new String[] {"OptionLegWizard"};
     	
     	int defaultLegSize = ticketView.getLegList().get(0).getSize();
     	String defaultPosition = ticketView.getLegList().get(0).getPosition();
     	strategy.setDefaultLegSize(defaultLegSize);
     	
     	//initialize legs according to selected strategy
     	strategy.createStrategyModel(this,optionChain,null,params);
     	if (ticketView != null)
     	{
     		//preserve leg sizes
     		ArrayList<Integer> origSizes = new ArrayList<Integer>();
     		for (OptionStrategyLeg leg: ticketView.getLegList())
     		{
     			origSizes.add(leg.getSize());
     		}
     		
     		ticketView.setShowOnStrategySelection(false);
         	ticketView.strategyGenerated(strategy.getName(),strategy.getModel());
         	// Sizes are restored position by position only when the leg count is unchanged.
         	// Example: legs sized 5 and 10, replaced by a two-leg strategy with default size 5,
         	// keep 5 and 10; switching to four legs keeps the generated sizes.
         	if (ticketView.getLegList().size() == origSizes.size())
         	{
         		int legIdx = 0;
         		int stockLegSize = -1;
	         	for (OptionStrategyLeg leg: ticketView.getLegList())
	         	{
	         		if (stockLegSize == -1)
	         		{
	         			stockLegSize = leg.getSize();
	         		}
	     			if (leg.getSize() != origSizes.get(legIdx))
	         		{
	         			leg.setSize(origSizes.get(legIdx));
	         		}	     			
	         		legIdx++;
	         	}
         	}
         	// Every new leg takes the position of the old first leg.
         	for (OptionStrategyLeg leg: ticketView.getLegList())
         	{
         		leg.setPosition(defaultPosition);
         	}
         	
         	//set default ref. id
         	OrderDefaultSet defaults = OptionStrategyUtils.getDefaults(optionChain);
         	if (defaults != null)
         	{
         		// The chain-specific default reference id wins; an empty one falls back to the
         		// global order entry setting, and the result goes to every leg.
         		String defaultRefID = defaults.getProperty("oe.default.ref.id","");
         		if (defaultRefID.isEmpty())
         		{
         			defaultRefID = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id","");
         		}
         		for (OptionStrategyLeg leg: ticketView.getLegList())
                 {
         			leg.setRefId(defaultRefID);
                 }
         	}
     	}
        // Rebuilds the editor from the strategy's model, not the ticket's.
        showStrategy(strategy.getModel());
    }
    
    /**
     * Highlights the first button, in panel order, whose strategy matches legs and remembers its
     * text in the ticket view; clears the selection when none matches. Incomplete legs leave the
     * selection as it is, and a button whose match check throws is logged and skipped.
     */
    public void showMatchingStrategy(List<OptionStrategyLeg> legs)
    {
    	if (!AbstractOptionStrategy.isComplete(legs)) return;
        
        for(Component c : strategySelectionPanel.getComponents())
        {
        	if (c instanceof OptionStrategyButton)
        	{
        		OptionStrategyButton btn = (OptionStrategyButton)c;
        		try
        		{
	        		if (btn.getStrategy().isMatch(legs))
	        		{
	        			strategySelectionPanel.setButtonSelected(btn);
			        	ticketView.setLastKnownStrategyName(btn.getText());
			        	return;
	        		}
        		}
        		catch (Exception e)
        		{
        			log.error("Error matching against: " + btn.getText() + " " + e.getMessage());
        		}
        	}
        }
        //no match
        strategySelectionPanel.setButtonSelected(null);
    }

	/**
	 * Counts the legs in the current editor, or 0 before one exists.
	 */
	public int getLegCount() { 
		if (legWizardPanel != null) return legWizardPanel.getLegs().size();
		return 0;
	}

	/**
	 * Called from the spinner listener; the ticket view resizes its leg list and the editor is
	 * rebuilt from its model.
	 */
	public void setLegCount(int legCount) {
		log.debug("new Leg count= "+legCount);
		ticketView.setLegCount(legCount);
		showStrategy(ticketView.getOptionStrategyModel());
	}


	/**
	 * Any lock type other than NONE ticks the check box. If that changes the box's state, its item
	 * listener re-derives the type from the leg count (BODY for four legs, BOTH otherwise) and
	 * applies it, replacing the type passed in.
	 */
	public void setStrikeLockType(StrikeLockType strikeLockType) 
	{
		legWizardPanel.setStrikeLockType(strikeLockType);
		lockStrikesCheckBox.setSelected(!strikeLockType.equals(StrikeLockType.NONE));
	}

    /**
     * Left column with one button per generated strategy, followed by a read-only description area
     * that shows the selected button's tooltip.
     */
    private class StrategySelectionPanel extends JPanel
    {
        private OptionStrategyButton selectedButton;
        private AbstractOptionStrategy selectedStrategy;
        private JScrollPane spStrategyDescription;
        private JTextArea txtStrategyDescription;

        private List<OptionStrategyButton> buttonList = new ArrayList<OptionStrategyButton>();

        public StrategySelectionPanel()
        {
            txtStrategyDescription = new JTextArea(10, 20);
            txtStrategyDescription.setEnabled(false);
            txtStrategyDescription.setFont(LAFSettings.getDialogFont());
            txtStrategyDescription.setLineWrap(true);
            txtStrategyDescription.setWrapStyleWord(true);
            spStrategyDescription = new JScrollPane(txtStrategyDescription, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            
            // Rows start with a 5 dlu top gap; each button appends a row at its preferred height
            // capped at 24 dlu, then the description row grows and a 5 dlu bottom gap closes the
            // list.
            int count = OptionStrategyGenerator.strategies.length;
            FormLayout layout = new FormLayout("1dlu, fill:default, 1dlu", "5dlu");
            setLayout(layout);
            
            for (int i = 0; i < count; i++)
            {
                OptionStrategyButton btn = new OptionStrategyButton(OptionStrategyGenerator.strategies[i]);
                // Component name is the strategy name lower-cased with spaces removed, e.g. "Bull
                // Spread" gives button.option.strategy.wizard.bullspread.
                btn.setName((("button.option.strategy.wizard."+OptionStrategyGenerator.strategies[i].getName()).replace(" ", "")).toLowerCase());
                btn.setFont(LAFSettings.getDialogFont());
                // The first strategy in the generator's list starts selected.
                if (selectedStrategy == null)
                {
                	selectedStrategy = OptionStrategyGenerator.strategies[i];
                	setButtonSelected(btn);
                }
                layout.appendRow(RowSpec.decode("[pref,24dlu]"));
                int row = layout.getRowCount();
                add(btn, cell.xy(2, row));
                buttonList.add(btn);
                
                btn.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e) 
                    {
                        // A click marks the button, records its strategy and the user's choice,
                        // then applies it to the ticket.
                        setButtonSelected((OptionStrategyButton)e.getSource());
                        selectedStrategy = selectedButton.getStrategy();
                        userSelectedStrategy=true;
                        selectStrategy(selectedStrategy);
                    }                	
                });
            }
            layout.appendRow(RowSpec.decode("fill:pref:grow"));
            int row = layout.getRowCount();
            add(spStrategyDescription, cell.xy(2, row));
            layout.appendRow(RowSpec.decode("5dlu"));
            setBorder (BorderFactory.createCompoundBorder (
            		BorderFactory.createEmptyBorder (5, 5, 5, 0),
                    ViewDefaults.getTitleBorder(null)));
        }
        
        public AbstractOptionStrategy getSelectedStrategy()
        {
        	return selectedStrategy;
        }
        
        /**
         * Moves the selection mark to btn and shows its tooltip as the description, with CR LF
         * pairs turned into spaces. Passing null only clears the old mark; the description text is
         * left as it was.
         */
        public void setButtonSelected(OptionStrategyButton btn)
        {
        	
        	if (selectedButton != null)
        	{
        		selectedButton.setSelected(false);
        		selectedButton.repaint();
        	}
        	selectedButton = btn;
        	if (selectedButton != null)
        	{
        		selectedButton.setSelected(true);
        		String desc = selectedButton.getToolTipText();
                if (desc == null)
                {
                    txtStrategyDescription.setText("");
                }
                else
                {
                	desc = desc.replaceAll("\r\n", " ");
                    txtStrategyDescription.setText(desc);
                    // Scrolls the description back to its start.
                    txtStrategyDescription.setCaretPosition(0);
                }
        	}
        }
        
        /**
         * Reselects the first strategy button, if any exist, without applying its strategy.
         */
        public void clearAction()
        {
        	if (buttonList.size()>0)
        	{
                OptionStrategyButton btn = buttonList.get(0);	
            	setButtonSelected(btn);
        	}
        }

    }
    
    /**
     * Strategy button that reserves a strip on its right for a drawn risk profile and marks the
     * selection with a check icon drawn over its leading spaces.
     */
    private class OptionStrategyButton extends JButton 
    {
        private AbstractOptionStrategy optionStrategy;
        private static final int riskProfileWidth = 50;
        
        OptionStrategyButton(AbstractOptionStrategy optionStrategy)
        {
            // The four leading spaces leave room for the checkmark painted at x 4.
            super("    " + optionStrategy.getName());
            this.optionStrategy = optionStrategy;
            setHorizontalAlignment(SwingConstants.LEFT);
            
            String desc = optionStrategy.getDescription();
            if (desc != null) 
            {
            	setToolTipText(desc);
            }
        }
        
        public AbstractOptionStrategy getStrategy()
        {
        	return this.optionStrategy;
        }
        
        /**
         * Preferred width is the label's plus the 50 pixel risk profile strip.
         */
        public Dimension getPreferredSize() 
        {
            Dimension pref = super.getPreferredSize();
            Dimension d = new Dimension();
            d.width = pref.width + riskProfileWidth;
            d.height = pref.height;
            return d;
        }
        
        public void paintComponent(Graphics g) 
        {
            super.paintComponent(g);
            
            // Paint the Risk Profile on the very right side of the button.
            int offset = 2;
            // Profile box sits 2 pixels in from the right and top, is 44 wide and spans the full
            // height less 4. Example: a 200 by 30 button gives a box at x 148, y 2, sized 44 by
            // 26.
            int left = getSize().width - riskProfileWidth - offset;
            Rectangle r = new Rectangle(left, offset, riskProfileWidth - 3 * offset, getSize().height - 2 * offset);
            // The strategy returns x coordinates in points[0] and y coordinates in points[1];
            // consecutive points are joined into a polyline, and null skips drawing.
            int[][] points = optionStrategy.getRiskProfile(r);
            if (points != null && g instanceof Graphics2D) 
            {
            	Graphics2D g2 = (Graphics2D)g;
            	g2.setStroke(new BasicStroke(2.0f));
            	g2.setColor(getBackground().darker().darker());
            	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                for (int i = 0; i < points[0].length - 1; i++)
                {
                    g2.drawLine(points[0][i], points[1][i], points[0][i + 1], points[1][i + 1]);
                }
            }
            
            // Now paint the green checkmark if this strategy is selected
            if (isSelected() && checkmarkImage != null) 
            {
                // The icon is vertically centred, then nudged 2 pixels down.
                checkmarkImage.paintIcon(this, g, 4, ((getSize().height - checkmarkImage.getIconHeight()) / 2) + 2);
            }
        }
    }
    
    /**
     * Builds the toolbar with the title, lock strikes check box, the two invert buttons and the
     * leg count label and spinner, in that column order with 15 px gaps between groups, and wires
     * their listeners to the current leg editor.
     */
    private JPanel initToolBarPanel()
    {
        
        toolbarTitleLabel = new NLabel();
        toolbarTitleLabel.setFontBold();
       	lockStrikesCheckBox.setOpaque(false);
       	lockStrikesCheckBox.setFont(LAFSettings.getToolbarFont());
       	lockStrikesCheckBox.setName("button.option.wizard.lock.strikes");
       	invertBuySellButton.setName("button.option.wizard.invert.buysell");
       	invertCallPutButton.setName("button.option.wizard.invert.callput");
       	legCountLabel.setFontBold();
       	legCountLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
       	// Starts at 2 legs, with a range of 1 to MAX_LEG_COUNT in steps of 1.
       	legCountSpinner = new JSpinner(new SpinnerNumberModel(2, 1, OptionStrategyTicketView.MAX_LEG_COUNT, 1)); 
       	legCountSpinner.setName("spinner.option.strategy.number.legs");
       	NSwingUtils.setSpinnerEditorColumns(legCountSpinner, 2);
        Dimension dim = legCountSpinner.getPreferredSize();
        dim.height -= 2;
        legCountSpinner.setPreferredSize(dim);
       	CellConstraints cell = new CellConstraints();             
       	LAFToolbarPanel toolbar = new LAFToolbarPanel(new FormLayout("15px, fill:default:grow, 5px, default, 15px, default, 5px, default, 15px, default, 2px, default, 15px", 
       			"4px, default, 4px")); 
       	toolbar.add(toolbarTitleLabel, cell.xy(2, 2));
       	toolbar.add(lockStrikesCheckBox, cell.xy(4, 2));
       	toolbar.add(invertBuySellButton, cell.xy(6, 2));
       	toolbar.add(invertCallPutButton, cell.xy(8, 2));
       	toolbar.add(legCountLabel, cell.xy(10, 2));
       	toolbar.add(legCountSpinner, cell.xy(12, 2));
       	
       	invertBuySellButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                // Acts on whichever leg editor showStrategy installed last.
                legWizardPanel.invertBuySell();
            } 
        }); 
		invertCallPutButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                legWizardPanel.invertPutCall();
            }     
        });
		lockStrikesCheckBox.addItemListener(new ItemListener()
        {
			@Override
			public void itemStateChanged(ItemEvent e) 
			{
				StrikeLockType strikeLockType = StrikeLockType.NONE;
				if (lockStrikesCheckBox.isSelected())
		    	{
					// Reads the model last passed to showStrategy.
					int legCount = optionStrategyModel.getLegCount();
		    		strikeLockType = legCount == 4? StrikeLockType.BODY : StrikeLockType.BOTH;
		    	}
		    	else
		    	{
		    		strikeLockType = StrikeLockType.NONE;
		    	}
				setStrikeLockType(strikeLockType);
			}
        });
        legCountSpinner.addChangeListener(new ChangeListener() 
        {
            @Override
            public void stateChanged(ChangeEvent evt) 
            {
                int newLegCount = (Integer)legCountSpinner.getModel().getValue();
                setLegCount(newLegCount);
            }
        });
       	return toolbar;
    }
    
    /**
     * Button bar with Clear, OK and Cancel; grouped columns give the three buttons equal widths,
     * and the 60, 30 and 10 growth weights spread spare width around them.
     */
    private JPanel initButtonBarPanel()
    {  
        btnOK.setName("button.option.wizard.ok");
        btnCancel.setName("button.option.wizard.cancel");
        btnClear.setName("button.option.wizard.clear");
        
        FormLayout layout = new FormLayout("5px:grow(60), default, 5px:grow(30), default, 5px, default, 5px:grow(10)", "5px, default, 5px");
        layout.addGroupedColumn(2);
        layout.addGroupedColumn(4);
        layout.addGroupedColumn(6);

        LAFButtonbarPanel buttonbar = new LAFButtonbarPanel(layout);
        buttonbar.add(btnClear, cell.xy(2, 2));
        buttonbar.add(btnOK, cell.xy(4, 2));
        buttonbar.add(btnCancel, cell.xy(6, 2));
        btnClear.addActionListener(ev -> handleClearAction());
        btnOK.addActionListener(ev -> handleOkCancelAction(true));
        btnCancel.addActionListener(ev -> handleOkCancelAction(false));

        return buttonbar;  
    } 
    
	/**
	 * OK first validates the legs; with warnings, the user must confirm with Yes or the dialog
	 * stays open. An accepted OK clears doRevertOnClose so closing keeps the edits; Cancel leaves
	 * it set so the ticket is reverted. Disposing fires windowClosed, which runs the close adapter
	 * when one is attached.
	 */
	private void handleOkCancelAction(boolean isOK)
	{
		if (isOK)
		{
			ArrayList<String> errors = new ArrayList<String>();
			legWizardPanel.checkValid(errors);
			if (errors.size() > 0)
			{
				StringBuilder builder = new StringBuilder();
				builder.append("<html>");
				// Each warning is indented on its own line inside an HTML message.
				builder.append("Your Spread has the following validation warnings:").append("&nbsp;&nbsp;<br><br>");
				for (String error : errors)
				{
					builder.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(error).append("&nbsp;&nbsp;<br>");
				}
				builder.append("<br>").append("Did you want to continue anyway?").append("&nbsp;&nbsp;<br>&nbsp;");
				HTMLMessagePane messagePane = new HTMLMessagePane();
				messagePane.setText(builder.toString());
				JPanel panel = new JPanel(new BorderLayout());
	            panel.add(messagePane);
	            int selection = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(btnOK), panel, "Validation Warnings", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	            if (selection != JOptionPane.YES_OPTION)
	            {
	            	return;
	            }
			}
			this.doRevertOnClose = false;
		}
		dlg.dispose();
	}
 
	/**
	 * Clears the ticket, rebuilds the editor and matches its legs, then reselects the first
	 * strategy button, which replaces whatever the match chose.
	 */
	private void handleClearAction()
	{
		ticketView.clear();
    	
		showStrategy(ticketView.getOptionStrategyModel());
        showMatchingStrategy(ticketView.getOptionStrategyModel().getLegs());
        strategySelectionPanel.clearAction();
	}
        
}
