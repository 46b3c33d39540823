/*
 * Declares what a montage parent view must offer to the montage and option classes around it. This
 * includes its key and menu listeners, main frame, toolbar, container and current MMView. It also
 * covers showing the quick ticker and quick quote, focus handling, symbol subscription and the
 * active symbol, view options, saving and loading layouts through SettingsData, and teardown
 * through cleanup and dispose. Only the contract is stated here; the order of calls and their
 * effects depend on each implementing class.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ToolBar;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.util.List;

public interface IMMParentView {

	public KeyListener getKeyListener();

	public MouseListener getMenuListener();

	public int getLinked();

	public boolean getTickerVisible();

	public void showQuickTicker(boolean b);

	public boolean getQuickQuoteVisible();

	public void showQuickQuote(boolean b);

	public void processOEMessage(MMView view, final OEMessage oEMessage);

	public void updateTitle();

	public void enableChangeActions();

	public void symbolCompleteNow(final SymbolData symbolDataIn);

	public void resetSpinnerDivider();

	public void setBestFocus();

	public MMViewOptions getViewOptions();

	public SymbolData getCurrentSymbolData();

	public ColorScheme getCurrentColorSchemeQQ();

	public boolean isOptionsView();

	public MMView getMmView();

	public ILFrame getMainFrame();

	public void setViewOptions(MMViewOptions options);

	public void setOpenBookButton(boolean open);

	public MMSpinnerKeysView getMmSpinnerKeys();

	public void showIOIPanel(boolean flag);

	public void resubscribeSymbol();

	public void setLastSelectedPreferencesTab(int lastSelectedPreferencesTab);

	public void setInitialFocus();

	public void toggleToolBar(boolean display);

	public void toggleToolBar();

	public boolean isToolBarVisible();

	public void initDefaults();

	/**
	 * Each layout method takes an action parameter string together with the SettingsData to read
	 * the layout from or write it to.
	 */
	public void loadLayout(String loadActionParamterValue, SettingsData currentSettingsData);

	public void saveLayout(String saveActionParameterValue, SettingsData currentSettingsData);

	public String getSymbol();

	public void cleanup();

	public void dispose();

	public void setSwappableDestination(String swap);

	public void setSwappableAccount(String swap);

	public void setSwappableSymbol(SymbolData symbolData);

	public void setPanelLocked(boolean locked);

	public void visibleNotify();

	public ToolBar getToolBar();

	public void requestSymbolTextFocus();

	/**
	 * This has the same signature as java.awt.Component.getMinimumSize, so a Component subclass
	 * that implements this interface already provides it.
	 */
	public Dimension getMinimumSize();

	public void commitSymbol();

	public List<String> getActiveSymbolDataList();

	public void setActiveSymbol(String activeSymbol);

    Container getContainer();
}
