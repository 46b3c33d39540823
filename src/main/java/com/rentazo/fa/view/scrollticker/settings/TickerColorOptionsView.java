package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.scrollticker.data.TickerColorSettings;
import com.rentazo.util.StringOut;

import java.awt.Color;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Provides the top level color
 * properties panel that is displayed in the color tab
 * in the TickerOptionsParentFrame view.
 * The layout has been organized into a number of 
 * panels. This view manages the settings for
 * all of the panels referenced in this class.
 * 
 */
public class TickerColorOptionsView extends JPanel {
	protected static final String CUSTOM_STRING = "Custom";
	protected static final String UP_STRING = "Up";
	protected static final String DOWN_STRING = "Down";
	protected static final String SAME_STRING = "Unchanged";

	protected static final String GENERAL_STRING = "General";
	protected static final String FOREGROUND_STRING = "Foreground:";
	protected static final String BACKGROUND_STRING = "Background:";
	
	
	protected static final String TRADE_VS_QUOTE_STRING = "Trade vs. Quote";
	protected static final String STANDARD_STRING = "Standard";
	protected static final String TRADE_GT_ASK_STRING = "Trade > Ask";
	protected static final String TRADE_EQ_ASK_STRING = "Trade = Ask";
	protected static final String TRADE_GT_BID_AND_TRADE_LT_ASK_STRING = "Trade > Bid & Trade < Ask";
	protected static final String TRADE_EQ_BID_STRING = "Trade = Bid";
	protected static final String TRADE_LT_BID_STRING = "Trade < Bid";
	



	protected NColorChooserButton foregroundCB;
	protected NColorChooserButton backgroundCB;

	protected NColorChooserButton downCB;
	protected NColorChooserButton upCB;
	protected NColorChooserButton sameCB;

	protected NColorChooserButton tradeGTAskCB;
	protected NColorChooserButton tradeEQAskCB;
	protected NColorChooserButton tradeGTBidANDtradeLTAskCB;
	protected NColorChooserButton tradeEQBidCB;
	protected NColorChooserButton tradeLTBidCB;
	


	protected TickerOptionsParentFrame parent;
	
	/** The color settings content that
	 * is maintained by this panel.
	 *
	 */
	protected TickerColorSettings tickerColorSettings;



	
	
	
	
	/** 
	 * Constructor - creates the panel and 
	 * request that the color settings
	 * be initialized with the ticker's 
	 * current color settings.
	 * 
	 * @param parent
	 */
	public TickerColorOptionsView(TickerOptionsParentFrame parent){
		// The parent is stored before loadColorSettings runs, because loading reads the settings
		// through it.
		this.parent = parent;
		// init must come before loadColorSettings, which calls setColor on buttons that only exist
		// once init has created them.
		this.init();
		
		// This replaces every constructor-given button color, such as the green and red in init,
		// with the ticker's stored colors.
		this.loadColorSettings();
	}
	
	
	
	
	
	/**
	 * Gets the current set of color setting
	 * and initialize all of the components that
	 * are managed by this panel with these settings.
	 *
	 */
	protected void loadColorSettings(){
		// Edits go straight into this object, which is the same one the settings data returned,
		// until saveColorSettings hands it back.
		tickerColorSettings = parent.getTickerSettingsData().getColorSettings();
		// When no settings exist, a fresh default object is used and only a message is logged.
		// saveColorSettings later stores that object, so the settings become non-null after the
		// first save.
		if (tickerColorSettings == null){
			StringOut.println("TickerColorSettings are null");
			tickerColorSettings = new TickerColorSettings();
		}
		this.backgroundCB.setColor(this.tickerColorSettings.getBackgroundColor());
		this.foregroundCB.setColor(this.tickerColorSettings.getForegroundColor());
		
		this.downCB.setColor(this.tickerColorSettings.getDownColor());
		this.upCB.setColor(this.tickerColorSettings.getUpColor());
		this.sameCB.setColor(this.tickerColorSettings.getSameColor());
		this.tradeGTAskCB.setColor(this.tickerColorSettings.getTradeGTAskColor());
		this.tradeEQAskCB.setColor(this.tickerColorSettings.getTradeEQAskColor());
		this.tradeGTBidANDtradeLTAskCB.setColor(this.tickerColorSettings.getTradeGTBidAndTradeLTAskColor());
		this.tradeEQBidCB.setColor(this.tickerColorSettings.getTradeEQBidColor());
		this.tradeLTBidCB.setColor(this.tickerColorSettings.getTradeLTBidColor());
		
		
		
		
	}
	
	/**
	 * Updates the color settings object to
	 * reflect the user's settings in this panel.
	 * The settings are first put into the
	 * color settings and then the new color setting
	 * are sent on to the container.
	 * 
	 * This does not persist the color settings. This
	 * is left up to the caller of this method. 
	 *
	 */
	protected void saveColorSettings(){
		
		// This relies on loadColorSettings having set tickerColorSettings, which the constructor
		// guarantees.
		this.tickerColorSettings.setBackgroundColor(this.backgroundCB.getColor());
		this.tickerColorSettings.setForegroundColor(this.foregroundCB.getColor());
		this.tickerColorSettings.setDownColor(this.downCB.getColor());
		this.tickerColorSettings.setUpColor(this.upCB.getColor());
		this.tickerColorSettings.setSameColor(this.sameCB.getColor());
		this.tickerColorSettings.setTradeGTAskColor(this.tradeGTAskCB.getColor());
		this.tickerColorSettings.setTradeEQAskColor(this.tradeEQAskCB.getColor());
		this.tickerColorSettings.setTradeGTBidAndTradeLTAskColor(this.tradeGTBidANDtradeLTAskCB.getColor());
		this.tickerColorSettings.setTradeEQBidColor(this.tradeEQBidCB.getColor());
		this.tickerColorSettings.setTradeLTBidColor(this.tradeLTBidCB.getColor());

        
		// Passing the object back matters when loadColorSettings had to create it, because the
		// settings data never held it otherwise.
		this.parent.getTickerSettingsData().setColorSettings(tickerColorSettings);
	
	}
	
	
	
	
	/**
	 * In addition to initializing the
	 * child panels, this method is responsible for defining the over all
	 * layout of the color panels and adding the sub-panels into these layouts.
	 * 
	 *
	 */	
	protected void init(){
		
		// The general panel is stacked above the custom panel.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		
		//The set of panels and controls for the 'general' properties.
		JPanel generalPanel = new JPanel();
		generalPanel.setLayout(new BoxLayout(generalPanel,BoxLayout.X_AXIS));
		generalPanel.setBorder(new TitledBorder(new LineBorder(Color.black,1), GENERAL_STRING));
		
		foregroundCB = new NColorChooserButton();	
		JLabel foregroundLabel = new JLabel(FOREGROUND_STRING);
		
		backgroundCB = new NColorChooserButton();
		JLabel backgroundLabel = new JLabel(BACKGROUND_STRING);
		
		// Glue before, between and after the two label/button pairs spreads them evenly across the
		// width.
		generalPanel.add(Box.createHorizontalGlue());
		generalPanel.add(foregroundLabel);
		generalPanel.add(foregroundCB);
		generalPanel.add(Box.createHorizontalGlue());		
		generalPanel.add(backgroundLabel);
		generalPanel.add(backgroundCB);
		generalPanel.add(Box.createHorizontalGlue());
		
		
		//the parent of the UP, DOWN and SAME properties for
		//the ticker.
		ButtonGroup customColorGroup = new ButtonGroup();
		JRadioButton standardRB = new JRadioButton(STANDARD_STRING);
		JRadioButton tradeVsQuoteRB = new JRadioButton(TRADE_VS_QUOTE_STRING);
		customColorGroup.add(standardRB);
		customColorGroup.add(tradeVsQuoteRB);
		
		//The standard Panel 
		JPanel standardPanel = new JPanel();
		
		standardPanel.setLayout(new BoxLayout(standardPanel,BoxLayout.Y_AXIS));
		
		upCB = new NColorChooserButton(Color.green);
		// The standard labels append a colon here, while the trade labels already hold their full
		// text.
		JLabel upLabel = new JLabel(UP_STRING+":");
		JPanel upPanel = new JPanel();
		upPanel.setLayout(new BoxLayout(upPanel, BoxLayout.X_AXIS));
		upPanel.add(upLabel);
		// The glue pushes each button to the right edge, so the buttons line up in a column under
		// the radio button.
		upPanel.add(Box.createHorizontalGlue());
		upPanel.add(upCB);
		
		JPanel standardButtonPanel = new JPanel();
		standardButtonPanel.setLayout(new BoxLayout(standardButtonPanel,BoxLayout.X_AXIS));
		// The radio button heads its column, with glue keeping it left-aligned.
		standardButtonPanel.add(standardRB);
		standardButtonPanel.add(Box.createHorizontalGlue())	;
		
		
		downCB = new NColorChooserButton(Color.red);
		JLabel downLabel = new JLabel(DOWN_STRING+":");
		JPanel downPanel = new JPanel();
		downPanel.setLayout(new BoxLayout(downPanel, BoxLayout.X_AXIS));
		downPanel.add(downLabel);
		downPanel.add(Box.createHorizontalGlue());
		downPanel.add(downCB);
		
		sameCB = new NColorChooserButton();
		JLabel sameLabel = new JLabel(SAME_STRING+":");
		JPanel samePanel= new JPanel();
		samePanel.setLayout(new BoxLayout(samePanel, BoxLayout.X_AXIS));
		samePanel.add(sameLabel);
		samePanel.add(Box.createHorizontalGlue());
		samePanel.add(sameCB);
		
		standardPanel.add(standardButtonPanel);
		standardPanel.add(upPanel);
		standardPanel.add(downPanel);
		standardPanel.add(samePanel);
		// The standard column has three rows and the trade column has five. Vertical glue keeps
		// the shorter column packed at the top instead of stretched.
		standardPanel.add(Box.createVerticalGlue());
		
		//The Trade Versus Quote Panel 
	
		JPanel tradeVsQuotePanel = new JPanel();
		tradeVsQuotePanel.setLayout(new BoxLayout(tradeVsQuotePanel, BoxLayout.Y_AXIS ));
		
		JPanel tvqButtonPanel = new JPanel();
		tvqButtonPanel.setLayout(new BoxLayout(tvqButtonPanel, BoxLayout.X_AXIS));
		tvqButtonPanel.add(tradeVsQuoteRB);
		tvqButtonPanel.add(Box.createHorizontalGlue())	;	
		
		
		tradeGTAskCB = new NColorChooserButton();
		JLabel tradeGTAskLabel = new JLabel(TRADE_GT_ASK_STRING);
		JPanel tradeGTAskPanel = new JPanel();
		tradeGTAskPanel.setLayout(new BoxLayout(tradeGTAskPanel, BoxLayout.X_AXIS));
		tradeGTAskPanel.add(tradeGTAskLabel);
		tradeGTAskPanel.add(Box.createHorizontalGlue());
		tradeGTAskPanel.add(tradeGTAskCB);
		
		tradeEQAskCB = new NColorChooserButton();
		JLabel tradeEQAskLabel = new JLabel(TRADE_EQ_ASK_STRING);
		JPanel tradeEQAskPanel = new JPanel();
		tradeEQAskPanel.setLayout(new BoxLayout(tradeEQAskPanel, BoxLayout.X_AXIS));
		tradeEQAskPanel.add(tradeEQAskLabel);
		tradeEQAskPanel.add(Box.createHorizontalGlue());
		tradeEQAskPanel.add(tradeEQAskCB);
		
		tradeGTBidANDtradeLTAskCB = new NColorChooserButton();
		JLabel tradeGTBidANDtradeLTAskLabel = new JLabel(TRADE_GT_BID_AND_TRADE_LT_ASK_STRING);
		JPanel tradeGTBidANDtradeLTAskPanel = new JPanel();
		tradeGTBidANDtradeLTAskPanel.setLayout(new BoxLayout(tradeGTBidANDtradeLTAskPanel, BoxLayout.X_AXIS));
		tradeGTBidANDtradeLTAskPanel.add(tradeGTBidANDtradeLTAskLabel);
		tradeGTBidANDtradeLTAskPanel.add(Box.createHorizontalGlue());
		tradeGTBidANDtradeLTAskPanel.add(tradeGTBidANDtradeLTAskCB);
		
		tradeEQBidCB = new NColorChooserButton();
		JLabel tradeEQBidLabel = new JLabel(TRADE_EQ_BID_STRING);
		JPanel tradeEQBidPanel = new JPanel();
		tradeEQBidPanel.setLayout(new BoxLayout(tradeEQBidPanel, BoxLayout.X_AXIS));
		tradeEQBidPanel.add(tradeEQBidLabel);
		tradeEQBidPanel.add(Box.createHorizontalGlue());
		tradeEQBidPanel.add(tradeEQBidCB);
		
		tradeLTBidCB = new NColorChooserButton();
		JLabel tradeLTBidLabel = new JLabel(TRADE_LT_BID_STRING);
		JPanel tradeLTBidPanel = new JPanel();
		tradeLTBidPanel.setLayout(new BoxLayout(tradeLTBidPanel, BoxLayout.X_AXIS));
		tradeLTBidPanel.add(tradeLTBidLabel);
		tradeLTBidPanel.add(Box.createHorizontalGlue());
		tradeLTBidPanel.add(tradeLTBidCB);
		
		
		tradeVsQuotePanel.add(tvqButtonPanel);
		tradeVsQuotePanel.add(tradeGTAskPanel);
		tradeVsQuotePanel.add(tradeEQAskPanel);
		tradeVsQuotePanel.add(tradeGTBidANDtradeLTAskPanel);
		tradeVsQuotePanel.add(tradeEQBidPanel);
		tradeVsQuotePanel.add(tradeLTBidPanel);
		tradeVsQuotePanel.add(Box.createVerticalGlue());
		
		
		//The custom panel that will wrap the 
		//child panels.
		JPanel customPanel = new JPanel();
		customPanel.setLayout(new BoxLayout(customPanel, BoxLayout.X_AXIS));
		customPanel.setBorder(new TitledBorder(new LineBorder(Color.black,1),CUSTOM_STRING));
		
		// The struts give 5 pixel side margins and a 20 pixel gap between the two columns.
		customPanel.add(Box.createHorizontalStrut(5));
		customPanel.add(standardPanel);
		customPanel.add(Box.createHorizontalStrut(20));
		customPanel.add(tradeVsQuotePanel);
		customPanel.add(Box.createHorizontalStrut(5));
		
		
		
		
		
		this.add(generalPanel);
		this.add(customPanel);

	}
	
}
