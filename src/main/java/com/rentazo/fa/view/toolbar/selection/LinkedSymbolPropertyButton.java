/*
 * Shows one instrument as a toolbar button, whose label is either a symbol string or a description
 * worked out from a SymbolData, with an optional country flag icon and a red test indicator label.
 * setSymbolData computes and stores every string under keys through setValue. getDisplayText and
 * setDisplayTextAs later pick among those stored strings without a new SymbolData. The popup
 * menu's flag and display-as items push one choice to every button on the owning toolbar.
 * loadLayout and saveLayout keep the two display choices under keys made from the layout name.
 * layoutButtonPanel must run before setSymbolData, because setSymbolData writes to the indicator
 * label it creates.
 */
package com.rentazo.fa.view.toolbar.selection;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.flags.FlagImageCache;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton;
import com.rentazo.fa.view.oc.OCView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

public class LinkedSymbolPropertyButton extends LinkedPropertyButton
{
	/**
	 * Keys into the button's value store: RAW_SYMBOL_DATA holds the SymbolData object itself, and
	 * the two DISPLAY_AS_*_VALUE keys cache the computed strings that getDisplayText falls back on
	 * when no SymbolData is passed.
	 */
	public static final String SYMBOL_FIELD_TEXT = "DisSymbolText";
	public static final String SUBSCRIBE_SYMBOL_STRING = "SymbolText";
	public static final String SUBSCRIBE_COUNTRYCODE_STRING = "SymbolCountryCode";
	public static final String RAW_SYMBOL_DATA = "SymbolData";
    public static final String ROOT_UNDERLIER_SUB_STRING = "Symbol.Root.SubscribString";
    public static final String DISPLAY_AS_SYMBOL_VALUE = "DisplayAsSymbolValue";
    public static final String DISPLAY_AS_DESCRIPTION_VALUE = "DisplayAsDescriptionValue";

	private static final String EDIT_SYMBOL_STRING = theStringBundle.getString("LSPB_Edit");
	private static final String DELETE_SYMBOL_STRING = theStringBundle.getString("LSPB_Delete");
	private static final String DISPLAY_FLAG_STRING = theStringBundle.getString("LSPB_Flag");
	private static final String DISPLAY_AS_SYMBOL_STRING = theStringBundle.getString("LSPB_DispAsSymbol");
	private static final String DISPLAY_AS_DESCRIPTION_STRING = theStringBundle.getString("LSPB_DispAsDescription");

	/**
	 * Suffix appended to the layout name, so a button saved as "sym1" stores its mode under
	 * "sym1.disSymbolAs".
	 */
	private static final String DISPLAY_AS_LID = ".disSymbolAs";
    private static final int DISPLAY_AS_SYMBOL = 1;
    public static final int DISPLAY_AS_DESCRIPTION = 2;
	/**
	 * Only DISPLAY_AS_DESCRIPTION (2) selects description text; any other stored int behaves as
	 * symbol text in every switch below.
	 */
	private int displayTextAs = DISPLAY_AS_SYMBOL;

	private static final String DISPLAY_FLAG_ICON_LID = ".disFlagIcon";
	private boolean displayFlagIcon = true;
	private final JCheckBoxMenuItem displayFlagMI = new JCheckBoxMenuItem(DISPLAY_FLAG_STRING);
	private final JRadioButtonMenuItem dispAsSymbolMI = new JRadioButtonMenuItem(DISPLAY_AS_SYMBOL_STRING);
	private final JRadioButtonMenuItem dispAsDescriptionMI = new JRadioButtonMenuItem(DISPLAY_AS_DESCRIPTION_STRING);

    private boolean displayFutureAsIssuer = false;
    private boolean doSSXIndicator = false;
    private NLabel ssxTestIndicator;

    public LinkedSymbolPropertyButton(ToolBar toolBar, AbstractPropertyModel newModel)
	{
		super(toolBar, newModel, true);
	}

	// extend it so we can put the SSX test indicator east of buttonPanel
	@Override
    public void layoutButtonPanel()
	{
		// The indicator is added to the EAST of buttonPanel, so the superclass layout has to exist
		// first.
		super.layoutButtonPanel();

        ssxTestIndicator = new NLabel();
        ssxTestIndicator.setFontStyle(Font.BOLD, 4);
        ssxTestIndicator.setBorder(BorderFactory.createEmptyBorder(-4, 1, -2, 0));
        buttonPanel.add(ssxTestIndicator, BorderLayout.EAST);
        ssxTestIndicator.setForeground(new Color(224, 32, 32));

        revalidate();
    }

    @Override
    public void refreshDisplayText()
	{
		// Passing the stored SymbolData makes getDisplayText recompute the string for the current
		// mode instead of reusing a cached one.
		setValue("DisText", getDisplayText(getValue(RAW_SYMBOL_DATA)));
	}

	public void setDisplayTextAs(int newDisplayTextAs)
	{
		displayTextAs = newDisplayTextAs;
		// Keeps the radio items in step when the mode is set from code or from a layout, not only
		// from the menu.
		switch (displayTextAs)
		{
		case DISPLAY_AS_DESCRIPTION:
			dispAsDescriptionMI.setSelected(true);
			break;
		case DISPLAY_AS_SYMBOL:
		default:
			dispAsSymbolMI.setSelected(true);
			break;
		}
		setValue("DisText", getDisplayText(getValue(RAW_SYMBOL_DATA)));
	}

	public int getDisplayTextAs()
	{
		return displayTextAs;
	}

	public void setDisplayFlagIcon(boolean newDisplayFlagIcon)
	{
		boolean update = false;
		// Setting the country code again only when the flag setting actually changed makes
		// setValue rebuild or clear the icon without a new symbol.
		if (displayFlagIcon != newDisplayFlagIcon)
		{
			update = true;
		}
		displayFlagIcon = newDisplayFlagIcon;
		displayFlagMI.setSelected(newDisplayFlagIcon);
		if (update)
		{
			setValue(SUBSCRIBE_COUNTRYCODE_STRING, getValue(SUBSCRIBE_COUNTRYCODE_STRING));
		}
	}

	public boolean isDisplayFlagIcon()
	{
		return displayFlagIcon;
	}

    public boolean getDisplayFutureAsIssuer()
    {
        return displayFutureAsIssuer;
    }

    public void setDisplayFutureAsIssuer(boolean newDisplayFutureAsIssuer)
    {
        displayFutureAsIssuer = newDisplayFutureAsIssuer;
    }

    public boolean getDoSSXIndicator()
    {
        return doSSXIndicator;
    }

    public void setDoSSXIndicator(boolean newDoSSXIndicator)
    {
        doSSXIndicator = newDoSSXIndicator;
    }

    @Override
	public void loadLayout(String name, SettingsData layout)
	{
		super.loadLayout(name, layout);
		// The current values are the defaults, so a layout without these keys leaves the button as
		// it is.
		setDisplayTextAs(layout.getInt(name + DISPLAY_AS_LID, getDisplayTextAs()));
		setDisplayFlagIcon(layout.getBoolean(name + DISPLAY_FLAG_ICON_LID, isDisplayFlagIcon()));
	}

	@Override
	public void saveLayout(String name, SettingsData layout)
	{
		super.saveLayout(name, layout);
		layout.putInt(name + DISPLAY_AS_LID, getDisplayTextAs());
		layout.putBoolean(name + DISPLAY_FLAG_ICON_LID, isDisplayFlagIcon());
	}

	@Override
	public void setValue(String key, Object value)
	{
		// The superclass stores the value first, so getValue sees the new value while the icon is
		// being built.
		super.setValue(key, value);

		// we do not handle flag icons for spreads
		if (!(this instanceof FutureSpreadsSymbolPropertyButton))
		{
			// The icon is rebuilt each time the country-code key is set, even to the same value,
			// which setDisplayFlagIcon and redrawButton rely on; a null code, flags turned off, or
			// no cached image all leave the button with no icon.
			if (SUBSCRIBE_COUNTRYCODE_STRING.equals(key))
			{
				Icon icon = null;
				if (value != null)
				{
					if (isDisplayFlagIcon())
					{
						String code = value.toString();
						BufferedImage image = FlagImageCache.instance().getImage(code);
						if (image != null)
						{
							icon = new ImageIcon(image);
						}
					}
				}
				setIcon(icon);
			}
		}
	}

	@Override
    public void setText(String text)
	{
        // lets toss out any weird junk that is not supposed to be here (i.e. |f)
        if (text != null && text.contains("|"))
        {
            SymbologyInfo symInfo = new SymbologyInfo(text);
            text = symInfo.getDisplayString();
        }

		buttonLabel.setText(text);
		if (text != null && !text.isEmpty())
		{
			// The edit field prefers the stored SYMBOL_FIELD_TEXT value over the label, so a
			// description label still edits as the symbol.
			Object editValue = getValue(SYMBOL_FIELD_TEXT);
			if (editValue != null)
			{
				setEditTextFieldText(editValue.toString());
			}
			else
			{
				setEditTextFieldText(text);
			}
			// In edit mode the field is fully selected, so typing replaces the old text.
			if (isEditMode)
			{
				selectAllInEditTextField();
			}
		}
		else
		{
			setEditTextFieldText("");
		}
		super.setText(text);
		// The label width may have changed, so the whole toolbar is laid out again.
		getToolBar().revalidate();
	}

    public String getLabelText()
    {
        return (buttonLabel.getText());
    }

	@Override
    protected JPopupMenu buildPopupMenu(JPopupMenu inMenu)
	{
		if (inMenu == null)
		{
			inMenu = new JPopupMenu();
		}
		else
		{
			inMenu.addSeparator();
		}
		// Edit and delete run through invokeLater, so they happen on a later event-queue turn
		// after the menu's action event has finished.
		JMenuItem editMI = new JMenuItem(EDIT_SYMBOL_STRING);
		editMI.addActionListener(ev -> SwingUtilities.invokeLater(() -> setEditMode(true)));
		inMenu.add(editMI);
		JMenuItem deleteMI = new JMenuItem(DELETE_SYMBOL_STRING);
		deleteMI.addActionListener(ev -> SwingUtilities.invokeLater(LinkedSymbolPropertyButton.this::removeButton));
		inMenu.add(deleteMI);
		// The three display items are fields reused each time the menu is built, so a listener is
		// added only while none exists; otherwise each rebuild would add another and run the
		// update again per click.
		if (displayFlagMI.getActionListeners().length == 0)
		{
			displayFlagMI.addActionListener(ev -> updateFlagsOnButtons());
		}
		displayFlagMI.setSelected(isDisplayFlagIcon());
		inMenu.add(displayFlagMI);
		inMenu.addSeparator();
		// A new group is made per build, and it keeps the two radio items mutually exclusive.
		ButtonGroup displayGroup = new ButtonGroup();
		if (dispAsSymbolMI.getActionListeners().length == 0)
		{
			dispAsSymbolMI.addActionListener(ev -> updateTextOnButtons(LinkedSymbolPropertyButton.DISPLAY_AS_SYMBOL));
		}
		displayGroup.add(dispAsSymbolMI);
		inMenu.add(dispAsSymbolMI);
		if (dispAsDescriptionMI.getActionListeners().length == 0)
		{
			dispAsDescriptionMI.addActionListener(ev -> updateTextOnButtons(LinkedSymbolPropertyButton.DISPLAY_AS_DESCRIPTION));
		}
		displayGroup.add(dispAsDescriptionMI);
		inMenu.add(dispAsDescriptionMI);
		switch (getDisplayTextAs())
		{
		case DISPLAY_AS_DESCRIPTION:
			dispAsDescriptionMI.setSelected(true);
			break;
		case DISPLAY_AS_SYMBOL:
		default:
			dispAsSymbolMI.setSelected(true);
			break;
		}
		// The superclass adds its own items after these, to the same menu.
		inMenu = super.buildPopupMenu(inMenu);
		return inMenu;
	}

	/**
	 * Copies this button's checkbox state onto every button on the toolbar and, inside an OCView,
	 * onto the tab flag icons.
	 */
	private void updateFlagsOnButtons()
	{
		ToolBar toolBar = getToolBar();
		for (int i = 0; i < toolBar.getPropertyButtonCount(); i++)
		{
			LinkedSymbolPropertyButton button = (LinkedSymbolPropertyButton) toolBar.getPropertyButton(i);
			button.setDisplayFlagIcon(displayFlagMI.isSelected());
		}
		toolBar.updateDisplayButtons();
		View parentView = toolBar.getParentView();
		if (parentView instanceof OCView)
		{
			((OCView) parentView).setTabFlagIconVisible(displayFlagMI.isSelected());
		}
	}

	/**
	 * Applies one display mode to every button on the toolbar, so all labels switch together.
	 */
	private void updateTextOnButtons(int newDisplayAs)
	{
		ToolBar toolBar = getToolBar();
		for (int i = 0; i < toolBar.getPropertyButtonCount(); i++)
		{
			LinkedSymbolPropertyButton button = (LinkedSymbolPropertyButton) toolBar.getPropertyButton(i);
			button.setDisplayTextAs(newDisplayAs);
		}
		toolBar.updateDisplayButtons();
	}

	/**
	 * Reads the mode from the first toolbar button and applies it to all of them; with a null
	 * toolbar or no buttons it does nothing.
	 */
	private void updateTextOnButton()
	{
		int btnCount = (toolBar == null ? 0 : toolBar.getPropertyButtonCount());
		LinkedSymbolPropertyButton button = btnCount > 0 ? (LinkedSymbolPropertyButton) toolBar.getPropertyButton(0) : null;
		if (button != null)
		{
			int value = button.getDisplayTextAs();
			updateTextOnButtons(value);
		}
	}

	public void redrawButton()
	{
		updateTextOnButton();
		// Setting the country code again rebuilds the flag icon for the current flag setting.
		setValue(SUBSCRIBE_COUNTRYCODE_STRING, getValue(SUBSCRIBE_COUNTRYCODE_STRING));
	}

	public void setSymbolData(SymbolData symbolData)
    {
		// A null symbol clears every stored key, including the cached display strings, so nothing
		// stale is shown later.
		if (symbolData == null)
        {
			setValue(RAW_SYMBOL_DATA, null);
			setValue(SYMBOL_FIELD_TEXT, null);
			setValue("DisText", null);
			setValue(SUBSCRIBE_SYMBOL_STRING, null);
			setValue(SUBSCRIBE_COUNTRYCODE_STRING, null);
			setValue(DISPLAY_AS_DESCRIPTION_VALUE, null);
			setValue(DISPLAY_AS_SYMBOL_VALUE, null);
		}
        else
        {
			String disText = getDisplayText(symbolData);
			String disSymbol = symbolData.getDisplaySymbolString();
			String countryCode = symbolData.getCountryCode();
            // Store these values on the symbol button so they can be accessed later
            // when the display type is switched the values can be changed

            // Get Description value
            String descDisplay = initDescriptionString(symbolData);
            // Get Symbol value
            String symDisplay = initSymbolDisplayString(symbolData);		

            // The tooltip is reset first, so an empty description leaves no tooltip from an
            // earlier symbol.
            button.setToolTipText(null);
            if (descDisplay != null && descDisplay.length() > 0)
            {
				button.setToolTipText(descDisplay);
			}
			// The subscribed string combines the symbol's subscribed string with its exchange code
			// through SymbologyInfo.
			SymbologyInfo info = new SymbologyInfo(symbolData.getSubscribedSymbolString());
			info.setExchangeCode(symbolData.getExchangeInt());
			String subscribeText = info.getSubscribedString();

			// RAW_SYMBOL_DATA is stored before the label text, so the label and the stored data
			// describe the same symbol.
			setValue(RAW_SYMBOL_DATA, symbolData);
            setValue(SYMBOL_FIELD_TEXT, disSymbol);
			setValue("DisText", disText);
            setValue(SUBSCRIBE_SYMBOL_STRING, subscribeText);
            setValue(SUBSCRIBE_COUNTRYCODE_STRING, countryCode);
            setValue(DISPLAY_AS_DESCRIPTION_VALUE, descDisplay);
            setValue(DISPLAY_AS_SYMBOL_VALUE, symDisplay);

            boolean ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(symbolData);

            if (ssxTest)
            {
                // The padding spaces keep the indicator text apart from the button text.
                ssxTestIndicator.setText(" " + OrderEntryStrings.SSX_TEST_FIELD_STRING + " ");
                ssxTestIndicator.invalidate();
            }
            else
            {
                // Reset it if we are not in an ssx test
                ssxTestIndicator.setText("");
                ssxTestIndicator.invalidate();
            }

		}
	}

	/**
	 * With a SymbolData, it recomputes the string for the current mode, and the init methods cache
	 * it as they go. Otherwise it uses the cached string for the mode. An empty or missing cached
	 * string keeps the current "DisText" value.
	 */
	private String getDisplayText(Object objectData)
    {
 		String returnValue = (String) getValue("DisText");
		if (objectData instanceof SymbolData)
		{
			SymbolData symbolData = (SymbolData) objectData;
			switch (getDisplayTextAs())
			{
			case DISPLAY_AS_DESCRIPTION:
				returnValue = initDescriptionString(symbolData);
				break;
			case DISPLAY_AS_SYMBOL:
			default:
				returnValue = initSymbolDisplayString(symbolData);
				break;
			}
		}
		else
		{
			switch (getDisplayTextAs())
			{
			case DISPLAY_AS_DESCRIPTION:
				Object desc = getValue(DISPLAY_AS_DESCRIPTION_VALUE);
				if (desc != null)
				{
					String str = desc.toString();
					if (str != null && str.length() > 0)
					{
						returnValue = str;
					}
				}
				break;
			case DISPLAY_AS_SYMBOL:
			default:
				Object symbol = getValue(DISPLAY_AS_SYMBOL_VALUE);
				if (symbol != null)
				{
					String str = symbol.toString();
					if (str != null && str.length() > 0)
					{
						returnValue = str;
					}
				}
				break;
			}
		}
		return (returnValue);
	}

    /**
     * Uses attribute 136's formatted string, or the display symbol when that is empty. If the
     * attribute is absent, it uses the symbol display string. The result is cached under
     * DISPLAY_AS_DESCRIPTION_VALUE, and null input returns null without caching.
     */
    private String initDescriptionString(SymbolData symbolData)
    {
        String desc = null;
        if (symbolData != null)
        {
            SymbolAttributeData descAttr = symbolData.getAttribute(136);
            if (descAttr != null)
            {
                desc = descAttr.getFormattedString();

                if (desc == null || desc.isEmpty())
                {
                    desc = symbolData.getDisplaySymbolString();
                }

                // If set like this, do the replace in the attribute
				if (displayFutureAsIssuer && symbolData.isFuture())
				{
					String issuer = getIssuerFromCompanyName(desc);
					if (issuer != null && issuer.length() > 0)
					{
						desc = issuer;
					}
				}
			}
			else
			{
				// Nothing was set so get whatever we can its sure to be better then nothing
				desc = initSymbolDisplayString(symbolData);
			}

            desc = stripSuffixTermIfBloomberg(desc);
			setValue(DISPLAY_AS_DESCRIPTION_VALUE, desc);
        }
		return desc;
	}

	/**
	 * Starts from the display symbol and may replace it with attribute 1589's text for futures.
	 * getPreferredSymbology never returns null, so with "T" the issuer is always used. Under
	 * another symbology it is used only when the symbol starts with it: "GCZ4" with issuer "GC"
	 * becomes "GC". The result is cached under DISPLAY_AS_SYMBOL_VALUE.
	 */
	private String initSymbolDisplayString(SymbolData symbolData)
	{
		String display = null;
		if (symbolData != null)
		{
			String symbologyId = getPreferredSymbology();
			display = symbolData.getDisplaySymbolString();
			if (displayFutureAsIssuer && symbolData.isFuture())
			{
				String issuer = null;
				SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
				if (issuerAD != null)
				{
                    issuer = issuerAD.toString();
                }
				boolean useIssuer = true;
				if (symbologyId != null)
				{
					if ("T".equalsIgnoreCase(symbologyId))
					{
						useIssuer = true;
					}
					else if (display != null && issuer != null && display.startsWith(issuer))
					{
						useIssuer = true;
					}
					else
					{
						useIssuer = false;
					}
				}

				if (issuer != null)
				{
					if (useIssuer)
					{
						if (issuer.length() > 0)
						{
							display = issuer;
						}
					}
				}
			}

			display = stripSuffixTermIfBloomberg(display);
			setValue(DISPLAY_AS_SYMBOL_VALUE, display);
		}
		return display;
	}

    /**
     * Strips the trailing month/year term from a future's company name to get the issuer.
     * @param companyName - The company name.
     * @return The issuer, or null if the name is null or empty.
     */
    private String getIssuerFromCompanyName(String companyName)
    {
        String title = null;

        if (companyName != null)
        {
            title = companyName.trim();
			int len = title.length();
			if (len == 0)
            {
                title = null;
            }
            else
            {
                // Handles names ending in ";" plus one letter and two digits: "Gold;Z24" has
                // length 8 and ';' at index 4, 8 - 4 = 4, so it becomes "Gold".
                int semicolonIndex = title.lastIndexOf(';');
				if (semicolonIndex != -1)
				{
					// This symbol is settlement based. The assumption can be made that there will be only a 2 digit year in relation to the month symbol.
					if (len - semicolonIndex == 4)
                    {
                        char ch1 = title.charAt(semicolonIndex + 1);
                        char ch2 = title.charAt(semicolonIndex + 2);
                        char ch3 = title.charAt(semicolonIndex + 3);
                        if (Character.isAlphabetic(ch1) && Character.isDigit(ch2) && Character.isDigit(ch3))
                        {
                            title = title.substring(0, semicolonIndex);
                        }
                    }
				}
				else
				{
					//Here is where we handle the end of a future title.  whose digits are not separated by a semicolon.
					Pattern pattern = Pattern.compile("\\s*[A-Z][a-z][a-z]\\d\\d");
					Matcher matcher = pattern.matcher(title);
					if (matcher.find())
					{
						int idx = matcher.start();
						if (idx > 0)
						{
							title = title.substring(0, idx);
						}
					}
				}
			}
        }

		return title;
	}

	/**
	 * Under the "BLT" symbology, one of four trailing type words is removed with its space, so
	 * "XYZ Equity" becomes "XYZ"; other values and other symbologies pass through unchanged.
	 */
	private String stripSuffixTermIfBloomberg(String inValue)
	{
		String retValue = inValue;
		String symbologyId = getPreferredSymbology();
		if ("BLT".equalsIgnoreCase(symbologyId) && inValue != null)
		{
			if (inValue.endsWith(" Comdty")
					|| inValue.endsWith(" Equity")
					|| inValue.endsWith(" Index")
					|| inValue.endsWith(" Curncy"))
			{
				int index = inValue.lastIndexOf(' ');
				if (index != -1)
				{
					retValue = inValue.substring(0, index);
				}
			}
		}
		return retValue;
	}

	/**
	 * Takes the master user's portfolio default symbology; with no user or an empty value it
	 * returns "T", so callers always get a non-null id.
	 */
	private String getPreferredSymbology()
	{
		String pref = null;
		DataSource userData = UserData.getMasterUser();
		if (userData != null)
		{
			PortfolioData portfolio = userData.getPortfolio();
			String symbologyId = portfolio.getDefaultSymbology();
			if (symbologyId != null && symbologyId.length() > 0)
			{
				pref = symbologyId;
			}
		}

		// can't find it so specify ticker
		if (pref == null)
		{
			pref = "T";
		}
		return pref;
	}

}
