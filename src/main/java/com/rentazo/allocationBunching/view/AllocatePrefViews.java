/*
 * Builds the Views tab of the allocation preferences dialog: five check boxes in a titled filter
 * panel whose states come from, and go back to, a SettingsData under the AB_*_LID keys. The
 * constructor lays out the panel, names the boxes and then loads their states, so the boxes show
 * stored values as soon as the tab exists. saveSettings writes the same five keys loadSettings
 * reads, so saving and then building a new instance gives every box its saved state.
 */
package com.rentazo.allocationBunching.view;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class AllocatePrefViews extends View {

	/**
	 * Keys shared by loadSettings and saveSettings; renaming one leaves any value already stored
	 * under the old key unread.
	 */
	public static final String AB_SHOW_USERNAME_LID = "ab.pref.views.show.username.lid";
	public static final String AB_SHOW_DEST_LID = "ab.pref.views.show.dest.lid";
	public static final String AB_SHOW_REFID_LID = "ab.pref.views.show.refid.lid";
	public static final String AB_SHOW_EXCHANGE_LID = "ab.pref.views.show.exchange.lid";
	public static final String AB_SHOW_BANNERS_LID = "ab.pref.views.show.banners.lid";

	private final JCheckBox showUserCB = new JCheckBox(OrderEntryStrings.PREF_FILTER_USER);
	private final JCheckBox showDestCB = new JCheckBox(OrderEntryStrings.PREF_FILTER_DEST);
	private final JCheckBox showRefidCB = new JCheckBox("Ref. ID");
	private final JCheckBox showExchangeCB = new JCheckBox(OrderEntryStrings.PREF_FILTER_EXCHANGE);
	private final JCheckBox showBannersCB = new JCheckBox(OrderEntryStrings.PREF_SHOW_BANNERS);
	
	public AllocatePrefViews(AllocatePrefs parent, ABCView view, SettingsData settings)
	{
		setupPanel(settings);
	}
	
	private void setupPanel(SettingsData settings)
	{
	    setName(OrderEntryStrings.TAB_VIEWS);
		
		CellConstraints cc = new CellConstraints();
		//Filter
		FormLayout layout = new FormLayout("l:d:g, 15px, l:d:g", "d, 5px, d, 5px, d");
		PanelBuilder filterBuilder = new PanelBuilder(layout);
		filterBuilder.add(showUserCB, cc.xy(1,1));
		filterBuilder.add(showRefidCB, cc.xy(3,1));
		filterBuilder.add(showDestCB, cc.xy(1,3));
		filterBuilder.add(showExchangeCB, cc.xy(3,3));
		filterBuilder.add(showBannersCB, cc.xy(1,5));

		JPanel filterComponentsPanel = filterBuilder.getPanel();
		filterComponentsPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.PREF_FILTER_TITLE));

		cc = new CellConstraints();		
	    // Outer frame with 5px margins; the filter panel goes in the growing middle column at row
	    // 2, and the other rows only pad or absorb extra height.
	    setLayout(new FormLayout("5px, fill:default:grow, 5px", "5px, pref, 5dlu, pref, 5dlu, fill:default:grow, 5px"));
	    add(filterComponentsPanel, cc.xy(2,2));
		
		setComponentNames();
		loadSettings(settings); 
	}

	/**
	 * Gives each box a fixed component name that does not change with its displayed label.
	 */
	private void setComponentNames()
	{
		showUserCB.setName("alloc.pref.view.cb.show.filter.username");
		showDestCB.setName("alloc.pref.view.cb.show.filter.dest");
		showRefidCB.setName("alloc.pref.view.cb.show.filter.refid");
		showExchangeCB.setName("alloc.pref.view.cb.show.filter.exchange");
		showBannersCB.setName("alloc.pref.view.cb.show.banners");
	}

	public void saveSettings(SettingsData settings) {
		// A null settings object writes nothing, so stored values stay as they were.
		if (settings != null)
		{
			boolean showUser = showUserCB.isSelected();
			boolean showDest = showDestCB.isSelected();
			boolean showRefid = showRefidCB.isSelected();
			boolean showExchange = showExchangeCB.isSelected();
			boolean showBanners = showBannersCB.isSelected();
						
			settings.putBoolean(AB_SHOW_USERNAME_LID, showUser);
			settings.putBoolean(AB_SHOW_DEST_LID, showDest);
			settings.putBoolean(AB_SHOW_REFID_LID, showRefid);
			settings.putBoolean(AB_SHOW_EXCHANGE_LID, showExchange);
			settings.putBoolean(AB_SHOW_BANNERS_LID, showBanners);
		}
	}

	private void loadSettings(SettingsData settings) {
		// Any key not yet stored defaults to true, so a first-time user sees every box checked;
		// with null settings the boxes keep the JCheckBox default of unchecked.
		if (settings != null)
		{
			boolean showUser = settings.getBoolean(AB_SHOW_USERNAME_LID, true);
			boolean showDest = settings.getBoolean(AB_SHOW_DEST_LID, true);
			boolean showRefid = settings.getBoolean(AB_SHOW_REFID_LID, true);
			boolean showExchange = settings.getBoolean(AB_SHOW_EXCHANGE_LID, true);
			boolean showBanners = settings.getBoolean(AB_SHOW_BANNERS_LID, true);
						
			showUserCB.setSelected(showUser);
			showDestCB.setSelected(showDest);
			showRefidCB.setSelected(showRefid);
			showExchangeCB.setSelected(showExchange);
			showBannersCB.setSelected(showBanners);
		}
	}
}
