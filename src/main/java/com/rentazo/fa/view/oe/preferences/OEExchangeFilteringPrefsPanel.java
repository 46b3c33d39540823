/*
 * Builds a preferences tab where the user chooses between showing all exchanges and showing only
 * checked ones, and writes that choice back to the shared exchange filtering preferences. Exchange
 * boxes are grouped under a key made of region plus first supported asset class. Each group has an
 * "All" header box, and one global "All" box sits above the groups. The constructor must run
 * initData, addComponents, the build of allCheckBoxMap, then setupPrefs, because header boxes are
 * registered while panels are built and the header refresh reads the built map. Stored preferences
 * list excluded exchanges, so a box is checked when its exchange is not excluded.
 */
package com.rentazo.fa.view.oe.preferences;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Multimap;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.settings.OEExchangeFilteringPrefs;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OEExchangeFilteringPrefsPanel extends PreferencePanel implements ChangeListener
{
	private static final long				serialVersionUID	= 4844499300192840048L;

    /**
     * Localized labels below are read once, at class load; the asset class labels become part of
     * the grouping keys built by getRegionNameAndAssetClass.
     */
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Grouping key used when an exchange has no region.
     */
    private static final String NONE_STR= theStringBundle.getString("RN_KeyNone");
    private static final String ASSET_CLASS_STOCKS = theStringBundle.getString("RN_AssetStocks");
    private static final String ASSET_CLASS_FUTURES = theStringBundle.getString("RN_AssetFutures");
    private static final String ASSET_CLASS_OPTIONS = theStringBundle.getString("RN_AssetOptions");
    private static final String SPACE = " ";

    /**
     * Key of the global header in allCheckBoxMap and also its label; setSelectAllCheckBoxState
     * skips any group key equal to it.
     */
    private static final String						ALL_STR = "All";
    private static final String						SELECT_DESELECT_ALL = "Select/Deselect";
    /**
     * Used both as the component name and as the border title of the radio button panel.
     */
    private static final String						TAB_NAME = "Exchange Filtering";

    /**
     * Paired with the next button in one ButtonGroup in createRadioButtonPanel; setupPrefs selects
     * one of them from the stored show-all flag.
     */
    private JRadioButton				showAllExchangedRB		= new JRadioButton("Show All Exchanges");

	private JRadioButton				showSelectedExchangedRB	= new JRadioButton("Show Selected Exchanges");

	/**
	 * Inner list of group panels, assigned inside createExchangeListPanel; enableExchanges toggles
	 * it together with its boxes.
	 */
	private JPanel						exchangeListPanel;
	
	/**
	 * Every exchange box in supported-list order with the OTHER_EXCHANGE box last; used for
	 * loading, enabling and saving.
	 */
	private Iterable<ExchangeCheckBox>	exchangeCheckBoxes;
	
	private OEExchangeFilteringPrefs	exchangeFilteringPrefs;

    /**
     * Group key to the boxes under it; ArrayListMultimap keeps insertion order within a key, which
     * sets the order of boxes on screen.
     */
    private Multimap<String, ExchangeCheckBox> exchangeCheckBoxesMap = ArrayListMultimap.create();

    /**
     * Collects each distinct group key once, in first-seen order; build returns a snapshot and
     * leaves the builder usable, so it is read several times.
     */
    ImmutableList.Builder<String> exchangeRegionList = new ImmutableList.Builder<String>() ;

    /**
     * Header boxes by group key, plus the global box under ALL_STR; stays empty until the
     * constructor builds it after addComponents.
     */
    private Map<String, JCheckBox> allCheckBoxMap = ImmutableMap.of();
    /**
     * Filled by createSelectAllPanel and createRegionExchangeListPanel; keys must be distinct,
     * since build rejects duplicate keys.
     */
    ImmutableMap.Builder<String, JCheckBox> allCheckBoxMapBuilder = ImmutableMap.builder();

	public OEExchangeFilteringPrefsPanel(OrderEntryDefaults defaults)
	{

        exchangeFilteringPrefs = OEExchangeFilteringPrefs.getExchangeFilteringPrefs() ;
        exchangeFilteringPrefs.setDefaults(defaults);
		initData();
		addComponents();
        // Must follow addComponents, which registers every header, and precede setupPrefs, whose
        // header refresh looks boxes up in this map.
        allCheckBoxMap = allCheckBoxMapBuilder.build();
        setupPrefs() ;

		setName(TAB_NAME);
        initPreferenceSearchTags();

		 View.changeFontStatic(this, FontList.getThemeDialogFont());
	}

	private void setupPrefs()
	{
		if (exchangeFilteringPrefs.isShowAll())
		{
			showAllExchangedRB.setSelected(true);
			// In show-all mode the boxes are disabled but still show the stored exclusions.
			enableExchanges(false);
		}
		else
		{
			showSelectedExchangedRB.setSelected(true);
            enableExchanges(true) ;
		}
		// Runs in both modes, so switching to selected mode shows the boxes as last saved.
		selectExchanges();
	}

	private void initData()
	{
		ImmutableList.Builder<ExchangeCheckBox> exchangeCBBuilder = ImmutableList.builder();
		// Copied into a mutable list because Arrays.asList is fixed-size and OTHER_EXCHANGE is
		// appended as the last entry.
		ArrayList<ExchangeCode> completeExchangeList = new ArrayList<ExchangeCode>(Arrays.asList(ExchangeCode.supportedExchanges)) ;
                completeExchangeList.add(ExchangeCode.OTHER_EXCHANGE) ;

        for (ExchangeCode exchangeCode : completeExchangeList) {

			ExchangeCheckBox exchangeCheckBox = new ExchangeCheckBox(exchangeCode);
            addExchangeCheckBoxActionListener(exchangeCheckBox);
			exchangeCBBuilder.add(exchangeCheckBox);

            String exchangeRegion = exchangeCode.getExchangeRegion() ;
            // Exchanges sharing a region and first supported asset class share a key: two stock
            // exchanges of region R both map to R, a space, then the stocks label.
            String regionAndClass = getRegionNameAndAssetClass(exchangeRegion, exchangeCode);

            // Checking a fresh snapshot keeps each key once, in the order first met.
            if (!exchangeRegionList.build().contains(regionAndClass)) {
                exchangeRegionList.add(regionAndClass) ;
            }

            exchangeCheckBoxesMap.put(regionAndClass, exchangeCheckBox) ;

        }

        exchangeCheckBoxes = exchangeCBBuilder.build();
    }

    private void addExchangeCheckBoxActionListener (ExchangeCheckBox exchangeCheckBox) {

        exchangeCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // User clicks fire action events while setSelected calls from code do not, so this
                // header refresh runs only on direct interaction with a box.
                if(e.getSource() instanceof JCheckBox) {
                     setSelectAllCheckBoxState() ;
                }
            }
        });
    }

	private void addComponents()
	{
        JPanel mainPanel = new JPanel() ;
        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS) ;
        mainPanel.setLayout(boxLayout) ;

        JPanel radioButtonPanel = createRadioButtonPanel() ;
        mainPanel.add(radioButtonPanel) ;

        JPanel selectAllPanel = createSelectAllPanel() ;
        mainPanel.add(selectAllPanel) ;

        // This local is the scrolling wrapper; the exchangeListPanel field holds the inner list
        // assigned inside createExchangeListPanel.
        JPanel exchangeListPanel = createExchangeListPanel() ;
        mainPanel.add(exchangeListPanel) ;

        setLayout(new BorderLayout()) ;
        add(mainPanel, BorderLayout.CENTER) ;


    }

    private JPanel createExchangeListPanel () {

        JPanel mainPanel = new JPanel() ;
        BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS) ;
        mainPanel.setLayout(boxLayout) ;

        exchangeListPanel = new JPanel();
        BoxLayout exchangeBoxLayout = new BoxLayout(exchangeListPanel, BoxLayout.Y_AXIS) ;
        exchangeListPanel.setLayout(exchangeBoxLayout) ;

        // One titled panel per group key, in first-seen order.
        for (String region : exchangeRegionList.build()) {
             JPanel regionPanel = createRegionExchangeListPanel(region) ;
             exchangeListPanel.add(regionPanel) ;
        }

        // Vertical scrolling only; with the fixed height from getPreferredSize, long lists rely on
        // this scroll bar.
        JScrollPane scrollPane	= new JScrollPane(exchangeListPanel,ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        mainPanel.add(scrollPane) ;

        return mainPanel ;
    }

    private JPanel createRegionExchangeListPanel(final String exchangeRegion) {

        // Single column; DefaultFormBuilder puts each appended component on a new row, header
        // first, then the group's exchanges.
        FormLayout layout = new FormLayout("p", "p");
        DefaultFormBuilder defaultFormBuilder = new DefaultFormBuilder(layout) ;

        final JCheckBox allRegionCB = new JCheckBox("All " + exchangeRegion) ;
        allRegionCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(e.getSource() instanceof JCheckBox) {

                    JCheckBox checkBox = (JCheckBox) e.getSource();
                    boolean selected = checkBox.isSelected();

                    // exchangeRegion here is the full group key, matching the key used in
                    // initData, not the bare region.
                    Collection<ExchangeCheckBox> exchangeCheckBoxCollection = exchangeCheckBoxesMap.get(exchangeRegion) ;
                    Iterator<ExchangeCheckBox> iterator = exchangeCheckBoxCollection.iterator() ;
                    while(iterator.hasNext()) {
                        ExchangeCheckBox exchangeCheckBox = iterator.next() ;
                        exchangeCheckBox.setSelected(selected) ;
                    }

                    // Recomputes the global box: it ends checked only if every other header, this
                    // one included after the change, is checked.
                    JCheckBox allCheckBox = allCheckBoxMap.get(ALL_STR) ;
                    if(allCheckBox != null) {
                        allCheckBox.setSelected(true) ;
                        for(JCheckBox regionCheckBox : allCheckBoxMap.values()) {
                            if (!regionCheckBox.equals(allCheckBox) && !regionCheckBox.isSelected()) {
                                // uncheck all
                                allCheckBox.setSelected(false) ;
                                break ;
                            }
                        }
                    }
                }
            }
        });
        // Registered in the builder only; listeners see it once the constructor builds
        // allCheckBoxMap.
        allCheckBoxMapBuilder.put(exchangeRegion, allRegionCB);

        defaultFormBuilder.append(allRegionCB);

        Collection<ExchangeCheckBox> exchangeCheckBoxCollection = exchangeCheckBoxesMap.get(exchangeRegion);

        for (ExchangeCheckBox exchangeCheckBox : exchangeCheckBoxCollection) {
            defaultFormBuilder.append(exchangeCheckBox);
        }

        defaultFormBuilder.getPanel().setBorder(ViewDefaults.getTitleBorder(exchangeRegion));

        return defaultFormBuilder.getPanel();
    }

    private JPanel createRadioButtonPanel() {

        JPanel mainPanel = new JPanel() ;
        mainPanel.setBorder(ViewDefaults.getTitleBorder(TAB_NAME));
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS) ;
        mainPanel.setLayout(mainBoxLayout) ;

        JPanel buttonPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS) ;
        buttonPanel.setLayout(boxLayout) ;

        buttonPanel.add(showAllExchangedRB);

        buttonPanel.add(showSelectedExchangedRB);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(showAllExchangedRB);
		buttonGroup.add(showSelectedExchangedRB);

		// Both buttons report here; stateChanged only reads the current selection, so repeated
		// change events from pressing or rollover reapply the same state.
		showAllExchangedRB.addChangeListener(this);
		showSelectedExchangedRB.addChangeListener(this);

        mainPanel.add(buttonPanel) ;

        // Glue keeps the buttons at the left edge.
        mainPanel.add(Box.createHorizontalGlue()) ;

        return mainPanel ;
    }

    private void setSelectExchangesCheckBoxes (boolean selected) {

        // The multimap values cover the same boxes as exchangeCheckBoxes, across all groups.
        Collection<ExchangeCheckBox> exchangeCheckBoxCollection =  exchangeCheckBoxesMap.values() ;
        for (ExchangeCheckBox exchangeCheckBox: exchangeCheckBoxCollection) {
            exchangeCheckBox.setSelected(selected) ;
        }
    }

    private JPanel createSelectAllPanel() {
        JCheckBox selectAllCB = new JCheckBox(ALL_STR) ;
        // Registered under ALL_STR, the key the group header listeners and
        // setSelectAllCheckBoxState use to find it.
        allCheckBoxMapBuilder.put(ALL_STR, selectAllCB);
        selectAllCB.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if(e.getSource() instanceof JCheckBox) {

                    JCheckBox checkBox = (JCheckBox) e.getSource();
                    boolean selected = checkBox.isSelected();

                    setSelectExchangesCheckBoxes(selected) ;

                    // Every header, this box included, takes the new state since every group now
                    // matches it.
                    for (JCheckBox allCheckBox : allCheckBoxMap.values()) {
                        allCheckBox.setSelected(selected) ;
                    }

                }
            }
        });

        JPanel mainPanel = new JPanel() ;
        mainPanel.setBorder(ViewDefaults.getTitleBorder(SELECT_DESELECT_ALL));
        BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS) ;
        mainPanel.setLayout(mainBoxLayout) ;

        JPanel buttonPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS) ;
        buttonPanel.setLayout(boxLayout) ;

        buttonPanel.add(selectAllCB) ;

        mainPanel.add(buttonPanel) ;

        mainPanel.add(Box.createHorizontalGlue()) ;


        return mainPanel ;
    }

    private void selectExchanges()
	{
		for (ExchangeCheckBox exchangeCheckBox : exchangeCheckBoxes)
		{
			ExchangeCode exchangeCode = exchangeCheckBox.getExchangeCode();

			// An exchange in the stored exclusion set starts unchecked; with no exclusions every
			// box starts checked.
			exchangeCheckBox.setSelected(!exchangeFilteringPrefs.contains(exchangeCode));
		}
        // setSelected does not fire the action listeners, so the headers are refreshed here
        // explicitly.
        setSelectAllCheckBoxState() ;
    }


	private void enableExchanges(boolean b)
	{
        // Disabling a Swing container does not disable its children, so headers and exchange boxes
        // are switched one by one.
        exchangeListPanel.setEnabled(b) ;

        for (JCheckBox allRegionCB : allCheckBoxMap.values()) {
            allRegionCB.setEnabled(b) ;
        }

        for (ExchangeCheckBox exchangeCheckBox : exchangeCheckBoxes) {
            exchangeCheckBox.setEnabled(b) ;
        }

    }

	@Override
	public void stateChanged(ChangeEvent e)
	{
		boolean b = showSelectedExchangedRB.isSelected();
		enableExchanges(b);
	}

	/**
	 * Save the state of the exchanges to the preferences object
	 * 
	 * 
	 */
	public void saveSettings(OrderEntryDefaults defaults)
	{
		// Rebuilds the exclusion set from scratch with each unchecked exchange, the inverse of
		// selectExchanges.
		exchangeFilteringPrefs.clearExchanges();
		for (ExchangeCheckBox checkBox : exchangeCheckBoxes)
		{
			if (!checkBox.isSelected())
			{
				ExchangeCode exchangeCode = checkBox.getExchangeCode();
				exchangeFilteringPrefs.excludeExchange(exchangeCode);
			}
		}
        // Checked boxes are saved even in show-all mode, so they return when the user switches
        // back.
        exchangeFilteringPrefs.setShowAll(showAllExchangedRB.isSelected());

        exchangeFilteringPrefs.saveSettings(defaults);
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension dim = super.getPreferredSize();
		// Width still comes from the layout; height is pinned at 300 pixels and the scroll pane
		// takes up the rest.
		dim.height = 300;
		return dim;
	}

	/**
	 * Check box bound to one exchange, labelled with its description and indented 15 pixels under
	 * its group header.
	 */
	private class ExchangeCheckBox extends JCheckBox
	{
		private static final long	serialVersionUID	= 8638746187165265323L;

		private ExchangeCode		exchangeCode;

		public ExchangeCheckBox(ExchangeCode exchangeCode)
		{
			super(exchangeCode.getExchangeDescription());
			this.exchangeCode = exchangeCode;
			NSwingUtils.setMargin(this, new Insets(0, 15, 2, 0));
		}

		public ExchangeCode getExchangeCode()
		{
			return exchangeCode;
		}
	}

    private String getRegionNameAndAssetClass(String region, ExchangeCode exchangeCode) {

        // Either null input puts the exchange in the NONE_STR group.
        if (region == null || exchangeCode == null) {
            return NONE_STR ;
        }

        StringBuffer strBuffer = new StringBuffer(region) ;

        // Only the first supported class in the order stocks, futures, options is appended, so an
        // exchange with stocks and futures joins the stocks group; with none the key is the bare
        // region.
        if (exchangeCode.isStocksSupported()) {
            strBuffer = strBuffer.append(SPACE).append(ASSET_CLASS_STOCKS) ;
        } else if (exchangeCode.isFuturesSupported()) {
            strBuffer = strBuffer.append(SPACE).append(ASSET_CLASS_FUTURES) ;
        } else if (exchangeCode.isAnyOptionsSupported()) {
            strBuffer = strBuffer.append(SPACE).append(ASSET_CLASS_OPTIONS) ;
        }

        return strBuffer.toString() ;

    }

    /**
     * Derives every header state from the exchange boxes; must run after allCheckBoxMap is built,
     * since a group lookup in the empty map would return null.
     */
    private void setSelectAllCheckBoxState() {

        // first set all the headers to clicked
        for (JCheckBox allCheckBox : allCheckBoxMap.values()) {
            // Start with all headers checked, then clear each header whose group has an unchecked
            // box.
            allCheckBox.setSelected(true) ;
        }

        for (String exchangeRegion : exchangeRegionList.build()) {

            if (!exchangeRegion.equals(ALL_STR)) {
            // now determine if we need to uncheck it
            Collection<ExchangeCheckBox> exchangeCheckBoxCollection = exchangeCheckBoxesMap.get(exchangeRegion);

            for (ExchangeCheckBox exchangeCheckBox : exchangeCheckBoxCollection) {
                if (!exchangeCheckBox.isSelected()) {
                    JCheckBox checkBox = allCheckBoxMap.get(exchangeRegion);
                    checkBox.setSelected(false);
                    break;
                }
            }

            }
        }

        // Example: groups A and B with one box unchecked in B: B's header was cleared above, A's
        // stays checked, and this pass clears the global box.
        JCheckBox allCheckBox = allCheckBoxMap.get(ALL_STR) ;
        if (allCheckBox != null) {
            for(JCheckBox regionCheckBox : allCheckBoxMap.values()) {
                if (!regionCheckBox.equals(allCheckBox) && !regionCheckBox.isSelected()) {
                    // uncheck all
                    allCheckBox.setSelected(false) ;
                    break ;
                }
            }
        }
    }

}
