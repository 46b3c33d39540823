/*
 * Abstract base for the panel that edits one algo strategy's parameters, with a static factory
 * that picks a concrete view from the strategy's runtime type. Subclasses build the panel through
 * createAlgoPanel, move values between the panel and the strategy, order messages, order
 * attributes and settings, and validate them. The base itself keeps only a full-validation flag.
 * Static helpers wrap a strategy graphic in a shadowed label and choose a batch-edit popup. The
 * order setters pass ticket values to whatever TicketBridge a subclass exposes.
 */
package com.rentazo.fa.view.oe.algo;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyExtraInfo;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.SendButtonEnableVetoer;
import com.rentazo.fa.view.oe.algo.extrainfo.AlgoBatchEditExtraInfo;
import com.rentazo.fa.view.oe.algo.extrainfo.AlgoPanel;
import com.rentazo.fa.view.oe.algo.extrainfo.AlgoStrategyViewExtraInfo;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewFixXml;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Color;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jdesktop.swingx.border.DropShadowBorder;

public abstract class AlgoStrategyView implements SendButtonEnableVetoer {
	/**
	 * The context a panel is built for; it is passed to createAlgoPanel and resetViewType.
	 */
	public static enum ViewType {
		NEW_ORDER,
		CHANGE_ORDER,
		TEMPLATE,
		AG_VIEW;
	}
	
	public static final String USE_CUSTOM_FUTURES_TIME_FIELD	= "USE_CUSTOM_FUTURES_TIME_FIELD";
	public static final String USE_PRICE_OFFSET_FIELD			= "USE_PRICE_OFFSET_FIELD";
	public static final String PRICE_OFFSET_OTHER_MASK			= "PRICE_OFFSET_OTHER_MASK";
	public static final String WHEEL_BROKER_ROUTE_TEMPLATE		= "WHEEL_BROKER_ROUTE_TEMPLATE";
	public static final String INCLUDE_LOGO_GRAPHIC				= "INCLUDE_LOGO_GRAPHIC";
	public static Icon REQUIRED_IMAGE_ICON = ViewDefaults.getRedAstrisk();

	/**
	 * Only stored here; subclasses read it through isFullValidation.
	 */
	private boolean fullValidation	= false;
	
	public abstract void dispose();

	public abstract AlgoStrategy getAlgoStrategy();
	public abstract void createAlgoPanel(ViewType algoViewType, OKButtonNotifier okNotifier, SymbolData sd, Map<String, Object> customData);
	public abstract JPanel getAlgoPanel();

	public abstract boolean hasAlgoParameters();
	public abstract void printParameterValues(AlgoLog algoLog);
	public abstract boolean validate(AlgoLog algoLog, TicketBridge bridge);
	public boolean isFullValidation() { return fullValidation; }
	public void setFullValidation(boolean isTrue) {fullValidation = isTrue; }

	public abstract boolean allowEnableSendButton();
	public abstract void resetViewType(ViewType viewType);
	public abstract void getParameterSummary(AlgoParameterSummary paramSummary);

	public abstract void loadFromStrategy();
	public abstract void saveToStrategy();

	public abstract void loadFrom(OEMessage msg);
	public abstract void loadFrom(OrderAttributes oa);
	/**
	 * Unlike the other loaders this returns a boolean; AlgoStrategyViewEmpty returns true.
	 */
	public abstract boolean loadFrom(SettingsData sd);

	public abstract void saveTo(OEMessage msg);
	public abstract void saveTo(OrderAttributes oa);
	public abstract void saveTo(SettingsData sd);

	public static AlgoStrategyView getAlgoStrategyView(AlgoStrategy algoStrategy) {
		// A null strategy yields no view. A strategy of none of the three checked types gets an
		// AlgoStrategyViewEmpty, so any non-null input produces a view.
		if (algoStrategy == null)
			return null;

		// The tests run in order and the first match wins, so a strategy that is an instance of
		// more than one of these types gets the earliest view.
		if (algoStrategy instanceof AlgoStrategyPairsXml)
			return new AlgoStrategyViewPairsXml((AlgoStrategyPairsXml)algoStrategy);
		else if (algoStrategy instanceof AlgoStrategyFixXml)
			return new AlgoStrategyViewFixXml((AlgoStrategyFixXml)algoStrategy);
		else if (algoStrategy instanceof AlgoStrategyExtraInfo)
			return new AlgoStrategyViewExtraInfo((AlgoStrategyExtraInfo)algoStrategy);
		else
			return new AlgoStrategyViewEmpty(algoStrategy);
	}

	public static JComponent getAlgoStrategyGraphicComponent(String destDisplayName, String strategyName, int maxWidth, int maxHeight) {
		JComponent imageComp = null;
		// The icon is fetched already limited to maxWidth by maxHeight. A null icon from the
		// lookup yields a null component.
		ImageIcon imageIcon = AlgoStrategyUtil.getAlgoStrategyGraphic(destDisplayName, strategyName, maxWidth, maxHeight);
		imageComp = getAlgoStrategyGraphicComponent(imageIcon);
		
		return imageComp;
	}

	public static JComponent getAlgoStrategyGraphicComponent(AlgoStrategy strategy, int maxWidth, int maxHeight) {
		JComponent imageComp = null;
		ImageIcon imageIcon = AlgoStrategyUtil.getAlgoStrategyGraphic(strategy, maxWidth, maxHeight);
		imageComp = getAlgoStrategyGraphicComponent(imageIcon);
		
		return imageComp;
	}

	/**
	 * Returns null for a null icon. Otherwise it returns a label whose border is a grey line
	 * inside a black SwingX drop shadow of size 4 and opacity 0.4, drawn on the bottom and right
	 * edges only.
	 */
	private static JComponent getAlgoStrategyGraphicComponent(ImageIcon imageIcon) {
		JLabel imageLabel = null;
		if (imageIcon != null) {
			imageLabel = new JLabel(imageIcon);

			Border dropShadow =
			BorderFactory.createCompoundBorder(
				new DropShadowBorder(Color.black, 4 , 0.4f, 6, false, false, true, true),
				BorderFactory.createLineBorder(Color.GRAY));

			imageLabel.setBorder(dropShadow);
		}

		return imageLabel;
	}

	public static AlgoPanel getBatchEditParameterPopup(AlgoStrategy algoStrategy, AlgoBatchEditInfo info) {
		// Only extra-info strategies have a batch-edit popup; FIX XML and every other type get
		// null.
		if (algoStrategy instanceof AlgoStrategyExtraInfo)
			return AlgoBatchEditExtraInfo.getBatchEditPopup(info);
		else if (algoStrategy instanceof AlgoStrategyFixXml)
			return null;
		else
			return null;
	}

	public void setBigButtonSpinnerColor(Color c) { }

	/**
	 * The base view has no bridge, so each order setter below does nothing unless a subclass
	 * returns one here.
	 */
	public TicketBridge getTicketBridge() {
		return null;
	}

	public void setOrderPrice(Double value) {
		TicketBridge bridge = getTicketBridge();
		if (bridge != null)
			bridge.setOrderPrice(value);
	}

	public void setOrderQuantity(Integer value) {
		TicketBridge bridge = getTicketBridge();
		if (bridge != null)
			bridge.setOrderQuantity(value);
	}

	public void setOrderType(Integer value) {
		TicketBridge bridge = getTicketBridge();
		if (bridge != null)
			bridge.setOrderType(value);
	}

	public void setOrderSide(Integer value) {
		TicketBridge bridge = getTicketBridge();
		if (bridge != null)
			bridge.setOrderSide(value);
	}

	public void setSymbolData(SymbolData sd) {
		TicketBridge bridge = getTicketBridge();
		if (bridge != null)
			bridge.setSymbolData(sd);
	}

	public void setUnderlierSymbolData(SymbolData sd) {
		TicketBridge bridge = getTicketBridge();
		if (bridge != null)
			bridge.setUnderlierSymbolData(sd);
	}
}
