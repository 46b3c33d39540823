/*
 * Connects an algo strategy's extra-info parameters to one Swing setup panel, chosen by view type.
 * createAlgoPanel builds at most one panel: a settings panel for new and change orders, an
 * action-create panel for templates, or an AG setup panel for AG views. It drops the panel again
 * if the panel has no fields. Save paths copy panel values into the parameter list, keyed by
 * custom FIX message ID, and then hand off to the strategy. Load paths clear and reload the
 * strategy, then push its values back into the panel. Most public methods check the disposed flag
 * first and do nothing once dispose has run.
 */
package com.rentazo.fa.view.oe.algo.extrainfo;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoParameterDataExtraInfo;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyExtraInfo;
import com.rentazo.fa.data.oe.algo.extrainfo.ParameterValueExtraInfo;
import com.rentazo.fa.data.oe.algo.fixatdl.rules.TicketBridge;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.TimeButton;
import com.rentazo.fa.view.action.AGBrokerStrategySetupPanel;
import com.rentazo.fa.view.action.BrokerStrategyActionCreatePanel;
import com.rentazo.fa.view.action.BrokerStrategySettingsPanel;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntryPanel;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntrySetupPanel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class AlgoStrategyViewExtraInfo extends AlgoStrategyView
{
	/**
	 * Loaded once per class. The three message constants below are read from it during class
	 * initialisation, so a missing key throws MissingResourceException when the class loads.
	 */
	private static ResourceBundle resources_ = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

	private static final String START_TIME_NOT_FUTURE =
			resources_.getString("OLBCP_StartTimeNotFuture"); //$NON-NLS-1$

	private static final String END_TIME_NOT_FUTURE =
			resources_.getString("OLBCP_EndTimeNotFuture"); //$NON-NLS-1$

	private static final String START_AFTER_END_TIME =
			resources_.getString("OLBCP_StartAfterEndTime"); //$NON-NLS-1$


	/**
	 * The strategy being edited. algoParameters_ holds the same strategy's parameter data, cast to
	 * the extra-info type. dispose nulls both.
	 */
	private AlgoStrategyExtraInfo algoStrategy_ = null;
	private AlgoParameterDataExtraInfo algoParameters_ = null;
	/**
	 * Decides which of the three panels createAlgoPanel builds and which one getAlgoPanel returns.
	 * It stays NEW_ORDER until a view type is supplied.
	 */
	private ViewType viewType_ = ViewType.NEW_ORDER;
	/**
	 * Stored by createAlgoPanel. It is later handed to the strategy when saving to a message or
	 * order attributes and when resetting date/time values.
	 */
	private SymbolData symbolData_ = null;
	/**
	 * Cleared the first time the date/time warning is scheduled, so that dialog appears at most
	 * once per view instance.
	 */
	private boolean warnOnceDateTimeWasReset_ = true;


	/**
	 * createAlgoPanel disposes all three before building one, so at most one is non-null
	 * afterwards. The save, load and lookup methods test them in the order settings, action, AG.
	 */
	private BrokerStrategySettingsPanel brokerStrategySettingsPanel_ = null;
	private BrokerStrategyActionCreatePanel brokerStrategyActionSetupPanel_ = null;
	private AGBrokerStrategySetupPanel agBrokerStrategySetupPanel_ = null;

	/**
	 * Atomic, so compareAndSet in dispose lets the teardown run only once, even when dispose is
	 * called repeatedly or from several threads.
	 */
	private AtomicBoolean disposed_ = new AtomicBoolean(false);


	/**
	 * No panel is built here; callers must call createAlgoPanel first. The cast throws
	 * ClassCastException unless the strategy's parameter data is an AlgoParameterDataExtraInfo.
	 */
	public AlgoStrategyViewExtraInfo(AlgoStrategyExtraInfo strategy)
	{
		algoStrategy_ = strategy;
		algoParameters_ = (AlgoParameterDataExtraInfo)strategy.getAlgoParameterData();
	}

	@Override
    public AlgoStrategy getAlgoStrategy()
	{
		return algoStrategy_;
	}

	/**
	 * A second call fails the compareAndSet and returns at once. The first call disposes whichever
	 * panels exist and drops every reference it holds.
	 */
	@Override
    public void dispose()
	{
		if (disposed_.compareAndSet(false, true))
		{
			if (brokerStrategySettingsPanel_ != null)
			{
				brokerStrategySettingsPanel_.dispose();
			}

			if (brokerStrategyActionSetupPanel_ != null)
			{
				brokerStrategyActionSetupPanel_.dispose();
			}
			
			if (agBrokerStrategySetupPanel_ != null)
			{
				agBrokerStrategySetupPanel_.dispose();
			}

			algoStrategy_ = null;
			algoParameters_ = null;
			brokerStrategySettingsPanel_ = null;
			brokerStrategyActionSetupPanel_ = null;
			agBrokerStrategySetupPanel_ = null;
			symbolData_ = null;
		}
	}

	/**
	 * Passed to the strategy on load and save. loadViewFields also uses it to limit editing to
	 * mutable entries.
	 */
	public boolean isChangeOrder()
	{
		return (ViewType.CHANGE_ORDER == viewType_);
	}
	
	/**
	 * AG views count as templates here, so validate passes true to the strategy for both view
	 * types.
	 */
	public boolean isTemplate()
	{
		return ((ViewType.TEMPLATE == viewType_) || 
				(ViewType.AG_VIEW == viewType_));
	}

	/**
	 * Rebuilds the panel for the given view type from the strategy's destination field. If there
	 * is no destination field, or the strategy is an instruction in order views, no panel is built
	 * and getAlgoPanel returns null.
	 */
	@Override
    public void createAlgoPanel(ViewType viewType, OKButtonNotifier okPanel, SymbolData symbolData, Map<String, Object> customData)
	{
		if (isDisposed())
		{
			return;
		}
		// Only the template panel uses the custom destination name. It stays null unless the
		// destination reports itself as custom.
		String customDestinationName = null;
		OEFieldDestination destField = null;
		AlgoDestination algoDestination = algoStrategy_.getAlgoDestination();
		if (algoDestination != null)
		{
			destField = algoDestination.getDestinationField();

			if (algoDestination.isCustomDestination())
			{
				CustomDestination cd = algoDestination.getCustomDestination();
				customDestinationName = cd.getDestName();
			}
		}
		this.symbolData_ = symbolData;

		// Each old panel is disposed before a new one is built, so repeated calls never leave two
		// live panels.
		if (brokerStrategySettingsPanel_ != null)
		{
			brokerStrategySettingsPanel_.dispose();
			brokerStrategySettingsPanel_ = null;
		}

		if (brokerStrategyActionSetupPanel_ != null)
		{
			brokerStrategyActionSetupPanel_.dispose();
			brokerStrategyActionSetupPanel_ = null;
		}

		if (agBrokerStrategySetupPanel_ != null)
		{
			agBrokerStrategySetupPanel_.dispose();
			agBrokerStrategySetupPanel_ = null;
		}

		// A null view type is treated as a new order.
		if (viewType == null)
		{
			viewType = ViewType.NEW_ORDER;
		}
		this.viewType_ = viewType;

		if ((viewType_ == ViewType.CHANGE_ORDER) || (viewType_ == ViewType.NEW_ORDER))
		{
			if ((algoStrategy_.isInstruction() == false) && (destField != null))
			{
				// These defaults stay in force when customData is null, a key is missing, or its
				// value has the wrong type. For example, "USE_PRICE_OFFSET_FIELD" mapped to the
				// string "true" is ignored, because the instanceof Boolean test fails.
				Boolean useCustomFuturesTimeField = false;
				Boolean usePriceOffsetField = false;
				Integer priceOffsetOtherMask = 0;
				Boolean includeLogoGraphic = false;

				if (customData != null)
				{
					Object value = customData.get("USE_CUSTOM_FUTURES_TIME_FIELD");
					if(value instanceof Boolean)
					{
						useCustomFuturesTimeField = (Boolean)value;
					}

					value = customData.get("USE_PRICE_OFFSET_FIELD");
					if(value instanceof Boolean)
					{
						usePriceOffsetField = (Boolean)value;
					}

					value = customData.get("PRICE_OFFSET_OTHER_MASK");
					if(value instanceof Integer)
					{
						priceOffsetOtherMask = (Integer)value;
					}

					value = customData.get("INCLUDE_LOGO_GRAPHIC");
					if(value instanceof Boolean)
					{
						includeLogoGraphic = (Boolean)value;
					}
				}

				brokerStrategySettingsPanel_ = new BrokerStrategySettingsPanel(okPanel, symbolData, destField.getDestination(), algoStrategy_.getName(), useCustomFuturesTimeField, usePriceOffsetField, includeLogoGraphic);
				// The mask is applied only when the price offset field is on and the mask is
				// non-zero, and it is always set before init() is called.
				if(usePriceOffsetField && (priceOffsetOtherMask != 0))
				{
					brokerStrategySettingsPanel_.setPriceOffsetOtherMask(priceOffsetOtherMask);
				}
				brokerStrategySettingsPanel_.init();

				// A panel with no extra-info fields is thrown away, so getAlgoPanel returns null
				// and the save and load loops skip this view.
				if ((brokerStrategySettingsPanel_ != null) && (brokerStrategySettingsPanel_.hasExtraInfoFields() == false))
				{
					brokerStrategySettingsPanel_.dispose();
					brokerStrategySettingsPanel_ = null;
				}
			}
		}
		else if (viewType_ == ViewType.TEMPLATE)
		{
			if (destField != null)
			{
				// Here the logo defaults to true, unlike the order branch, where it defaults to
				// false.
				boolean includeLogoGraphic = true;
				if (customData != null)
				{
					Object value = customData.get("INCLUDE_LOGO_GRAPHIC");
					if(value instanceof Boolean)
					{
						includeLogoGraphic = (Boolean)value;
					}
				}

				brokerStrategyActionSetupPanel_ = new BrokerStrategyActionCreatePanel(okPanel, customDestinationName, destField.getDestination(), algoStrategy_.getName(), includeLogoGraphic);
				// Template panels always get mask 2, whatever customData holds.
				brokerStrategyActionSetupPanel_.setPriceOffsetOtherMask(2);
				brokerStrategyActionSetupPanel_.init();

				if (brokerStrategyActionSetupPanel_ != null && brokerStrategyActionSetupPanel_.hasAlgoFields() == false)
				{
					brokerStrategyActionSetupPanel_.dispose();
					brokerStrategyActionSetupPanel_ = null;
				}
			}
		}
		else if (viewType_ == ViewType.AG_VIEW)
		{
			if (destField != null)
			{
				// Unlike the other two panels, the AG panel is not given an init() call before its
				// fields are checked.
				agBrokerStrategySetupPanel_ = new AGBrokerStrategySetupPanel(okPanel, destField.getDestination(), algoStrategy_.getName());
				if (agBrokerStrategySetupPanel_ != null && agBrokerStrategySetupPanel_.hasAlgoFields() == false)
				{
					agBrokerStrategySetupPanel_.dispose();
					agBrokerStrategySetupPanel_ = null;
				}
			}
		}
	}

	/**
	 * Returns the panel that matches the current view type. The result can be null if no panel was
	 * built, the panel was discarded for having no fields, or the view has been disposed.
	 */
	@Override
    public JPanel getAlgoPanel()
	{
		if (isDisposed())
		{
			return null;
		}
		if ((viewType_ == ViewType.CHANGE_ORDER) || (viewType_ == ViewType.NEW_ORDER))
		{
			return brokerStrategySettingsPanel_;
		}
		else if (viewType_ == ViewType.TEMPLATE)
		{
			return brokerStrategyActionSetupPanel_;
		}
		else if (viewType_ == ViewType.AG_VIEW)
		{
			return agBrokerStrategySetupPanel_;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Reads the parameter data directly, so the answer does not depend on whether any panel
	 * exists.
	 */
	@Override
    public boolean hasAlgoParameters()
	{
		if (isDisposed())
		{
			return false;
		}
		return algoParameters_.hasAlgoParameters();
	}

	/**
	 * Fills the summary with one row per visible entry of the first non-null panel. Clearing
	 * happens before the disposed check, so a disposed view leaves the summary empty rather than
	 * stale.
	 */
	@Override
    public void getParameterSummary(AlgoParameterSummary summary)
	{
		summary.clear();

		if (isDisposed())
		{
			return;
		}

		if (brokerStrategySettingsPanel_ != null)
		{
			for (Iterator<OEDestinationExtraInfoEntryPanel> iter = brokerStrategySettingsPanel_.getDestinationExtraInfoPanels().iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntryPanel entryPanel = iter.next();
				OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();

				// Hidden entries and entries of type 6 are left out of the summary.
				if ((entry.isHidden()) || (entry.getType() == 6))
				{
					continue;
				}
				Object key = entry.getCustomFixMessageID();

				String label = entry.getTitle();
				// The title is trimmed, and a null title becomes a single space, so a row label is
				// never null.
				label = (label == null ? null : label.trim());
				if (label == null)
				{
					label = " "; //$NON-NLS-1$
				}

				boolean required = entry.isRequired();
				// The display text is trimmed and null becomes empty. For example, "  10:30 "
				// becomes "10:30".
				String displayValue = entryPanel.toDisplayString();
				displayValue = (displayValue == null ? null : displayValue.trim());
				if (displayValue == null)
				{
					displayValue = ""; //$NON-NLS-1$
				}
				
				summary.addParameter(key, label, displayValue, required, entryPanel.getSelectedComponent());
			}
		}
		else if (brokerStrategyActionSetupPanel_ != null)
		{
			for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = brokerStrategyActionSetupPanel_.getDestinationExtraInfoSetupPanels().iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntrySetupPanel entryPanel = iter.next();
				OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();

				if (entry.isHidden())
				{
					continue;
				}
				Object key = entry.getCustomFixMessageID();

				String label = entry.getTitle();
				label = (label == null ? null : label.trim());
				if (label == null)
				{
					label = " "; //$NON-NLS-1$
				}

				boolean required = entry.isRequired();
				// Setup panels supply no display text here, so this value always ends up as an
				// empty string.
				String displayValue = null;
				displayValue = (displayValue == null ? null : displayValue.trim());
				if (displayValue == null)
				{
					displayValue = ""; //$NON-NLS-1$
				}
				
				// Setup panels supply their entry component, whereas the settings branch supplies
				// the selected component.
				summary.addParameter(key, label, displayValue, required, entryPanel.getEntryComponent());
			}
		}
		else if (agBrokerStrategySetupPanel_ != null)
		{
			for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = agBrokerStrategySetupPanel_.getDestinationExtraInfoSetupPanels().iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntrySetupPanel entryPanel = iter.next();
				OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();

				if (entry.isHidden())
				{
					continue;
				}
				Object key = entry.getCustomFixMessageID();

				String label = entry.getTitle();
				label = (label == null ? null : label.trim());
				if (label == null)
				{
					label = " "; //$NON-NLS-1$
				}

				boolean required = entry.isRequired();
				String displayValue = null;
				displayValue = (displayValue == null ? null : displayValue.trim());
				if (displayValue == null)
				{
					displayValue = ""; //$NON-NLS-1$
				}
				
				summary.addParameter(key, label, displayValue, required, entryPanel.getEntryComponent());
			}
		}
	}

	/**
	 * The panel is saved first, so the log shows what is currently on screen rather than the last
	 * stored values.
	 */
	@Override
    public void printParameterValues(AlgoLog log)
	{
		if (isDisposed())
		{
			return;
		}
		saveViewFields();
		algoStrategy_.printParameterValues(log);
	}

	/**
	 * Pushes the strategy's current values into the panel without clearing or reloading the
	 * strategy.
	 */
	@Override
    public void loadFromStrategy()
	{
		if (isDisposed())
		{
			return;
		}
		loadViewFields();
	}

	@Override
    public void saveToStrategy()
	{
		if (isDisposed())
		{
			return;
		}
		saveViewFields();
	}

	/**
	 * The panel is saved into the parameters before the strategy writes them, together with the
	 * symbol and change-order flag, into the message.
	 */
	@Override
    public void saveTo(OEMessage message)
	{
		if ((isDisposed()) || (message == null))
		{
			return;
		}
		saveViewFields();
		algoStrategy_.saveTo(message, symbolData_, isChangeOrder(),false);
	}

	@Override
    public void saveTo(OrderAttributes orderAttributes)
	{
		if ((isDisposed()) || (orderAttributes == null))
		{
			return;
		}
		saveViewFields();
		algoStrategy_.saveTo(orderAttributes, symbolData_);
		
	}

	@Override
    public void saveTo(SettingsData settingsData)
	{
		if ((isDisposed()) || (settingsData == null))
		{
			return;
		}
		saveViewFields();
		algoStrategy_.saveTo(settingsData);
	}

	/**
	 * Clearing first means that parameters absent from the message do not keep their earlier
	 * values. Any date/time reset happens before loadViewFields, so the panel shows the reset
	 * values.
	 */
	@Override
    public void loadFrom(OEMessage message)
	{
		if ((isDisposed()) || (message == null))
		{
			return;
		}
		algoStrategy_.clearParameterValues();

		algoStrategy_.loadFrom(message, isChangeOrder());

		boolean resetDateTimeIfOld = algoStrategy_.isResetDateTimeValues(message, isChangeOrder());
		if (resetDateTimeIfOld)
		{
			boolean wasDateTimeReset = algoStrategy_.resetDateTimeValuesIfNeeded(symbolData_, isChangeOrder());
			// The warning appears only for change orders and only once. invokeLater runs it on the
			// event thread after this load returns, and the parent window is looked up from the
			// panel at that time.
			if (wasDateTimeReset && isChangeOrder() && warnOnceDateTimeWasReset_)
			{
				warnOnceDateTimeWasReset_ = false;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
		            public void run()
					{
						JOptionPane.showMessageDialog(SwingUtilities.windowForComponent(getAlgoPanel()),
								"One or more Algo Strategy Date/Time values have been altered. Please verify.",	 //$NON-NLS-1$
								"Warning", 		//$NON-NLS-1$
								JOptionPane.WARNING_MESSAGE);
					}
				});
			}
		}

		loadViewFields();
	}

	@Override
    public void loadFrom(OrderAttributes orderAttributes)
	{
		if ((isDisposed()) || (orderAttributes == null))
		{
			return;
		}
		algoStrategy_.clearParameterValues();
		algoStrategy_.loadFrom(orderAttributes);
		loadViewFields();
	}

	/**
	 * Returns the strategy's own result from loading the settings. It returns false when the view
	 * is disposed or the settings are null.
	 */
	@Override
    public boolean loadFrom(SettingsData settingsData)
	{
		if ((isDisposed()) || (settingsData == null))
		{
			return false;
		}
		algoStrategy_.clearParameterValues();
		boolean stillMatches = algoStrategy_.loadFrom(settingsData);
		loadViewFields();
		
		return stillMatches;
	}

	/**
	 * Gathers value, display text and title from each panel entry into three maps keyed by custom
	 * FIX message ID, then rewrites every parameter from those maps. If two entries share an ID,
	 * the later one overwrites the earlier in all three maps.
	 */
	private void saveViewFields()
	{
		if (algoStrategy_ == null)
		{
			return;
		}
		
		Map<Integer, String> valueMap = new HashMap<Integer, String>();
		Map<Integer, String> displayValueMap = new HashMap<Integer, String>();
		Map<Integer, String> displayNameMap = new HashMap<Integer, String>();

		if (brokerStrategySettingsPanel_ != null)
		{
			for (Iterator<OEDestinationExtraInfoEntryPanel> iter = brokerStrategySettingsPanel_.getDestinationExtraInfoPanels().iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntryPanel panel = iter.next();
				// The display text is captured next to the raw value; only the settings branch has
				// display text, and the setup branches store null.
				String value = panel.getValue(false);
				String display = panel.toDisplayString();
				OEDestinationExtraInfoEntry entry = panel.getEntryInfo();
				if (entry != null)
				{
					Integer key = entry.getCustomFixMessageID();
					valueMap.put(key, value);
					displayValueMap.put(key, display);
					displayNameMap.put(key, entry.getTitle());
				}
			}
		}
		else if (brokerStrategyActionSetupPanel_ != null)
		{
			for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = brokerStrategyActionSetupPanel_.getDestinationExtraInfoSetupPanels().iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntrySetupPanel panel = iter.next();
				String value = panel.getValue();
				String display = null;
				OEDestinationExtraInfoEntry entry = panel.getEntryInfo();
				if (entry != null)
				{
					Integer key = entry.getCustomFixMessageID();
					valueMap.put(key, value);
					displayValueMap.put(key, display);
					displayNameMap.put(key, entry.getTitle());
				}
			}
		}
		else if (agBrokerStrategySetupPanel_ != null)
		{
			for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = agBrokerStrategySetupPanel_.getDestinationExtraInfoSetupPanels().iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntrySetupPanel panel = iter.next();
				String value = panel.getValue();
				String display = null;
				OEDestinationExtraInfoEntry entry = panel.getEntryInfo();
				if (entry != null)
				{
					Integer key = entry.getCustomFixMessageID();
					valueMap.put(key, value);
					displayValueMap.put(key, display);
					displayNameMap.put(key, entry.getTitle());
				}
			}
		}

		// The strategy is cleared only after every panel value has been read, and just before the
		// loop writes each parameter.
		algoStrategy_.clearParameterValues();

		List<ParameterValueExtraInfo> pvalueList = algoParameters_.getParameterList();
		for (Iterator<ParameterValueExtraInfo> iter = pvalueList.iterator(); iter.hasNext();)
		{
			ParameterValueExtraInfo pvalue = iter.next();

			OEDestinationExtraInfoEntry entry = pvalue.getEntry();
			Integer key = entry.getCustomFixMessageID();

			// containsKey is used rather than a null check. An entry whose panel value is null
			// still counts as matched and gets its title, while a parameter with no matching
			// entry, say key 9001, has all three fields set to null.
			if (valueMap.containsKey(key))
			{
				String name = (displayNameMap.get(key));
				pvalue.setDisplayName(name);
				String display = displayValueMap.get(key);
				pvalue.setDisplayValue(display);
				String value = valueMap.get(key);
				pvalue.setEntryValue(value);
			}
			else
			{
				pvalue.setDisplayName(null);
				pvalue.setDisplayValue(null);
				pvalue.setEntryValue(null);
			}
		}
	}

	/**
	 * Does nothing unless a strategy and at least one panel exist. A missing parameter or a null
	 * value is shown as an empty string.
	 */
	private void loadViewFields()
	{
		if ((algoStrategy_ == null) ||
		    ((brokerStrategySettingsPanel_ == null) && 
		     (brokerStrategyActionSetupPanel_ == null) && 
		     (agBrokerStrategySetupPanel_ == null)))
		{
			return;
		}

		if (brokerStrategySettingsPanel_ != null)
		{
			List<OEDestinationExtraInfoEntryPanel> panels = brokerStrategySettingsPanel_.getDestinationExtraInfoPanels();
			for (Iterator<OEDestinationExtraInfoEntryPanel> iter = panels.iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntryPanel entryPanel = iter.next();

				String value = null;
				OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();
				ParameterValueExtraInfo parameter = algoParameters_.getParameter(entry);
				if (parameter != null)
				{
					value = parameter.getEntryValue();
				}

				if (value == null)
				{
					value = ""; //$NON-NLS-1$
				}
				entryPanel.setValue(value, true);
				// In a change order only mutable entries stay editable; in a new order every entry
				// is enabled. Setup panels get no enable changes.
				if (isChangeOrder())
				{
					entryPanel.setEnabled(entry.isMutable());
				}
				else
				{
					entryPanel.setEnabled(true);
				}
			}

		}
		else if (brokerStrategyActionSetupPanel_ != null)
		{
			List<OEDestinationExtraInfoEntrySetupPanel> panels = brokerStrategyActionSetupPanel_.getDestinationExtraInfoSetupPanels();
			for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = panels.iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntrySetupPanel entryPanel = iter.next();
				// Null entries in the setup list are skipped. The settings branch has no such
				// check.
				if (entryPanel != null)
				{
					String value = null;
					OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();
					ParameterValueExtraInfo parameter = algoParameters_.getParameter(entry);
					if (parameter != null)
					{
						value = parameter.getEntryValue();
					}
	
					if (value == null)
					{
						value = ""; //$NON-NLS-1$
					}
					entryPanel.setValue(value);
				}
			}
		}
		else if (agBrokerStrategySetupPanel_ != null)
		{
			List<OEDestinationExtraInfoEntrySetupPanel> panels = agBrokerStrategySetupPanel_.getDestinationExtraInfoSetupPanels();
			for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = panels.iterator(); iter.hasNext();)
			{
				OEDestinationExtraInfoEntrySetupPanel entryPanel = iter.next();
				if (entryPanel != null)
				{
					String value = null;
					OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();
					ParameterValueExtraInfo parameter = algoParameters_.getParameter(entry);
					if (parameter != null)
					{
						value = parameter.getEntryValue();
					}
	
					if (value == null)
					{
						value = ""; //$NON-NLS-1$
					}
					entryPanel.setValue(value);
				}
			}
		}
	}

	/**
	 * Accepts only NEW_ORDER or CHANGE_ORDER; any other type leaves the view unchanged. The panel
	 * is not rebuilt; the new view type is stored and the settings-panel entries get their enabled
	 * state applied again.
	 */
	@Override
    public void resetViewType(ViewType viewType)
	{
		if ((isDisposed()) || (viewType == null))
		{
			return;
		}
		if ((viewType == ViewType.NEW_ORDER) || (viewType == ViewType.CHANGE_ORDER))
		{
			this.viewType_ = viewType;

			if (brokerStrategySettingsPanel_ != null)
			{
				boolean isChangeOrder = (viewType == ViewType.CHANGE_ORDER);
				List<OEDestinationExtraInfoEntryPanel> panels = brokerStrategySettingsPanel_.getDestinationExtraInfoPanels();
				for (Iterator<OEDestinationExtraInfoEntryPanel> iter = panels.iterator(); iter.hasNext();)
				{
					OEDestinationExtraInfoEntryPanel entryPanel = iter.next();
					OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();
					if (isChangeOrder)
					{
						entryPanel.setEnabled(entry.isMutable());
					}
					else
					{
						entryPanel.setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Only an AG panel can block the send button. This method does not check the disposed flag,
	 * but after dispose the AG panel is null, so it returns true.
	 */
	@Override
    public boolean allowEnableSendButton()
	{
		if (agBrokerStrategySetupPanel_ != null)
		{
			return agBrokerStrategySetupPanel_.allowEnableSendButton(); 
		}
		else
		{
			return true;
		}
	}
	
	/**
	 * Saves the panel into the parameters, then validates through the strategy. When full
	 * validation is on, it adds the start/end time check. A disposed view always returns true.
	 */
	@Override
    public boolean validate(AlgoLog log, TicketBridge ticketBridge)
	{
		boolean valid = true;
		if (isDisposed())
		{
			return valid;
		}
		saveViewFields();
		valid = algoStrategy_.validate(log, isTemplate(), ticketBridge);

		if (isFullValidation())
		{
			if (!validateStartAndEndTimes(log, algoParameters_))
			{
				valid = false;
			}
		}

		// A parameter summary is attached only when the log has errors or warnings, so the user
		// can see which values caused them.
		if ((log != null) && (log.hasErrors() || log.hasWarnings()))
		{
			AlgoParameterSummary summary = new AlgoParameterSummary();
			getParameterSummary(summary);
			log.setParameterSummary(summary);
		}
		return valid;
	}

	/**
	 * Passes unless both the start and end components are TimeButtons. It records at most one
	 * error: the first branch that matches wins.
	 */
	private boolean validateStartAndEndTimes(AlgoLog log, AlgoParameterDataExtraInfo data)
	{
		boolean valid = true;

		Component startTimeComp = getTimeComponent(data.getStartTimeParameter());
		Component endTimeComp = getTimeComponent(data.getEndTimeParameter());

		if ((! (startTimeComp instanceof TimeButton)) || (! (endTimeComp instanceof TimeButton)))
		{
			return valid;
		}

		TimeButton startTimeButton = (TimeButton) startTimeComp;
		TimeButton endTimeButton = (TimeButton) endTimeComp;

		String error = null;

		GregorianCalendar endCalendar = endTimeButton.getCalendar();

		// A start time that is set and lies in the past fails first. Otherwise an end that is set
		// and not in the past is compared with the start, or with the current time when no start
		// is set. For example, start 10:00 and end 09:30 gives START_AFTER_END_TIME.
		if ((startTimeButton.getCalendar() != null) && (startTimeButton.isValueInPast()))
		{
			error = START_TIME_NOT_FUTURE;
		}
		else if ((endCalendar != null) && (! endTimeButton.isValueInPast()))
		{
			if (startTimeButton.getCalendar() == null &&
					 System.currentTimeMillis() > endTimeButton.getCalendar().getTimeInMillis())
			{
				error = START_AFTER_END_TIME;
			}
			else if (startTimeButton.getCalendar() != null &&
					 startTimeButton.getCalendar().getTimeInMillis() > endTimeButton.getCalendar().getTimeInMillis())
			{
				error = START_AFTER_END_TIME;
			}
		}
		else
		{
			// Reached when the end is unset or already in the past, and only when no start-time
			// error was found above.
			error = END_TIME_NOT_FUTURE;
		}

		if (error != null)
		{
			valid = false;
			if (log != null)
			{
				log.error(error);
			}
		}

		return valid;
	}

	/**
	 * Finds the first entry panel of a time-capable type whose order attribute ID matches the
	 * parameter's entry. It returns null for a null parameter, an ID of -1, no match, or no panel.
	 */
	private Component getTimeComponent(ParameterValueExtraInfo info)
	{
		Component timeComp = null;

		if (info == null)
		{
			return timeComp;
		}

		int attrFieldId = info.getEntry().getOrderAttributeID();
		if (attrFieldId == -1)
		{
			return timeComp;
		}

		// only entry types 5, 11 and 2 carry a time component
		if (brokerStrategySettingsPanel_ != null)
		{
			List<OEDestinationExtraInfoEntryPanel> panels = brokerStrategySettingsPanel_.getDestinationExtraInfoPanels();
			if ((panels != null) && (panels.size() > 0))
			{
				for (Iterator<OEDestinationExtraInfoEntryPanel> iter = panels.iterator(); iter.hasNext();)
				{
					OEDestinationExtraInfoEntryPanel entryPanel = iter.next();
					OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();
	
					// The type test reads the entry panel's type, not the entry's.
					if ((entryPanel.getType() == 5) || (entryPanel.getType() == 11)
					        || (entryPanel.getType() == 2))
					{
						if (entry.getOrderAttributeID() == attrFieldId)
						{
							timeComp = entryPanel.getSelectedComponent();
							break;
						}
					}
				}
			}
		}
		else if (brokerStrategyActionSetupPanel_ != null)
		{
			List<OEDestinationExtraInfoEntrySetupPanel> panels = brokerStrategyActionSetupPanel_.getDestinationExtraInfoSetupPanels();
			if ((panels != null) && (panels.size() > 0))
			{
				for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = panels.iterator(); iter.hasNext();)
				{
					OEDestinationExtraInfoEntrySetupPanel entryPanel = iter.next();
					OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();
	
					if ((entryPanel.getType() == 5) || (entryPanel.getType() == 11)
					        || (entryPanel.getType() == 2))
					{
						if (entry.getOrderAttributeID() == attrFieldId)
						{
							timeComp = entryPanel.getEntryComponent();
							break;
						}
					}
				}
			}
		}
		else if (agBrokerStrategySetupPanel_ != null)
		{
			List<OEDestinationExtraInfoEntrySetupPanel> panels = agBrokerStrategySetupPanel_.getDestinationExtraInfoSetupPanels();
			if ((panels != null) && (panels.size() > 0))
			{
				for (Iterator<OEDestinationExtraInfoEntrySetupPanel> iter = panels.iterator(); iter.hasNext();)
				{
					OEDestinationExtraInfoEntrySetupPanel entryPanel = iter.next();
					OEDestinationExtraInfoEntry entry = entryPanel.getEntryInfo();
	
					if ((entryPanel.getType() == 5) || (entryPanel.getType() == 11)
					        || (entryPanel.getType() == 2))
					{
						if (entry.getOrderAttributeID() == attrFieldId)
						{
							timeComp = entryPanel.getEntryComponent();
							break;
						}
					}
				}
			}
		}
		return timeComp;
	}
	
	/**
	 * Besides returning true after dispose, it writes a stack trace through StringOut so each call
	 * made after dispose can be traced to its caller.
	 */
	private boolean isDisposed()
	{
		if (disposed_.get())
		{
			StringOut.stackTrace(getClass().getSimpleName() + " called after disposed"); //$NON-NLS-1$
			return true;
		}
		else
		{
			return false;
		}
	}
}
