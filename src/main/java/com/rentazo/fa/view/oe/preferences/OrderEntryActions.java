package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.util.ScaleUtil;

import java.awt.Font;

/**
 * Holds the action-button settings of one order-entry ticket type: a show flag and a swap value
 * for each of the four sides, plus two fonts. Every settings key is built from ticketType, so one
 * instance reads and writes only its own ticket type's values.
 */
public class OrderEntryActions {
	private String ticketType = null;

	/**
	 * The base size 10 goes through ScaleUtil.deriveSize, so this font follows the display
	 * scaling. It is also the fallback whenever a font is missing from the defaults or a layout.
	 */
	private Font defaultFont = FontList.getDefaultFont().deriveFont((float) ScaleUtil.deriveSize(10));
	/**
	 * This must stay below defaultFont. Because of the "this." prefix, moving it above would still
	 * compile, but it would copy a null font.
	 */
	private Font actionButtonFont = this.defaultFont;
	private Font actionButtonListFont = this.defaultFont;
	private boolean showActionTop = false;
	private boolean showActionBottom = false;
	private boolean showActionRight = false;
	private boolean showActionLeft = false;
	private int swapActionTop = 0;
	private int swapActionBottom = 0;
	private int swapActionRight = 0;
	private int swapActionLeft = 0;

	/**
	 * All settings keep their built-in values: nothing shown, every swap value 0, both fonts
	 * defaultFont. If aTicketType is null, every key starts with the text "null".
	 */
	public OrderEntryActions(String aTicketType) {
		this.ticketType = aTicketType;
	}

	/**
	 * The defaults are read straight away, so defaults must not be null.
	 */
	public OrderEntryActions(OrderEntryDefaults defaults, String aTicketType) {
		this.ticketType = aTicketType;
		loadDefaults(defaults);
	}

	/**
	 * Every field is overwritten. A key that is missing resets its field to false, 0 or
	 * defaultFont instead of keeping the value from an earlier load. Keys here have the form
	 * ticketType + "." + name; for ticket type "T" that is "T.ticket.action.show.left".
	 */
	public void loadDefaults(OrderEntryDefaults defaults) {
		this.showActionLeft = defaults.getBooleanProperty(null, this.ticketType + "." + "ticket.action.show.left", false); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
		this.showActionRight = defaults.getBooleanProperty(null, this.ticketType + "." + "ticket.action.show.right", false); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
		this.showActionTop = defaults.getBooleanProperty(null, this.ticketType + "." + "ticket.action.show.top", false); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
		this.showActionBottom = defaults.getBooleanProperty(null, this.ticketType + "." + "ticket.action.show.bottom", false); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
		this.swapActionLeft = defaults.getIntProperty(null, this.ticketType + "." + "ticket.action.swap.left", 0); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
		this.swapActionRight = defaults.getIntProperty(null, this.ticketType + "." + "ticket.action.swap.right", 0); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
		this.swapActionTop = defaults.getIntProperty(null, this.ticketType + "." + "ticket.action.swap.top", 0); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$
		this.swapActionBottom = defaults.getIntProperty(null, this.ticketType + "." + "ticket.action.swap.bottom", 0); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$ //$NON-NLS-4$

		this.actionButtonFont = defaults.getFont(this.ticketType + "." + "ticket.action.font", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.style", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.size", this.defaultFont); //$NON-NLS-1$

		this.actionButtonListFont = defaults.getFont(this.ticketType + "." + "ticket.action.font.list", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.list.style", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.list.size", this.defaultFont); //$NON-NLS-1$
	}

	/**
	 * Load the Action related properties of this type of OE ticket from an OE
	 * layout section
	 * 
	 * @param sectionName
	 *            prefix for building the settings value names
	 * @param oeLayouts
	 *            the layout settings being read
	 */
	public void loadLayout(String sectionName, SettingsData oeLayouts) {

		// Layout keys join sectionName and ticketType with no "." before the setting name. With
		// section "S" and ticket type "T" the key is "STticket.action.show.left". So layout keys
		// never match the keys used for the main defaults, and any separator has to come from
		// sectionName itself.
		this.showActionLeft = oeLayouts.getBoolean(sectionName + this.ticketType + "ticket.action.show.left", false);
		this.showActionRight = oeLayouts.getBoolean(sectionName + this.ticketType + "ticket.action.show.right", false);
		this.showActionTop = oeLayouts.getBoolean(sectionName + this.ticketType + "ticket.action.show.top", false);
		this.showActionBottom = oeLayouts.getBoolean(sectionName + this.ticketType + "ticket.action.show.bottom", false);
		this.swapActionLeft = oeLayouts.getInt(sectionName + this.ticketType + "ticket.action.swap.left", 0);
		this.swapActionRight = oeLayouts.getInt(sectionName + this.ticketType + "ticket.action.swap.right", 0);
		this.swapActionTop = oeLayouts.getInt(sectionName + this.ticketType + "ticket.action.swap.top", 0);
		this.swapActionBottom = oeLayouts.getInt(sectionName + this.ticketType + "ticket.action.swap.bottom", 0);

		// Each font is stored as three keys: name, style and size. Each one must be spelled
		// exactly as in saveLayout, or a saved font falls back to defaultFont when it is loaded
		// again.
		this.actionButtonFont = oeLayouts.getFont(sectionName + this.ticketType + "ticket.action.font", sectionName + this.ticketType
				+ "ticket.action.font.style", sectionName + this.ticketType + "ticket.action.font.size", this.defaultFont, true);

		this.actionButtonListFont = oeLayouts.getFont(sectionName + this.ticketType + "ticket.action.font.list", sectionName
				+ this.ticketType + "ticket.action.font.list.style", sectionName + this.ticketType + "ticket.action.font.list.size",
				this.defaultFont, true);
	}

	/**
	 * Save the Action related properties of this type of OE ticket to an OE
	 * layout section
	 */

	public void saveLayout(String sectionName, SettingsData oeLayouts) {

		// Every key here must match its counterpart in loadLayout character for character.
		// Renaming a key on only one side means saved layouts silently load as defaults.
		oeLayouts.putBoolean(sectionName + this.ticketType + "ticket.action.show.left", this.isShowActionLeft());
		oeLayouts.putBoolean(sectionName + this.ticketType + "ticket.action.show.right", this.isShowActionRight());
		oeLayouts.putBoolean(sectionName + this.ticketType + "ticket.action.show.top", this.isShowActionTop());
		oeLayouts.putBoolean(sectionName + this.ticketType + "ticket.action.show.bottom", this.isShowActionBottom());
		oeLayouts.putInt(sectionName + this.ticketType + "ticket.action.swap.left", this.getSwappableActionLeft());
		oeLayouts.putInt(sectionName + this.ticketType + "ticket.action.swap.right", this.getSwappableActionRight());
		oeLayouts.putInt(sectionName + this.ticketType + "ticket.action.swap.top", this.getSwappableActionTop());
		oeLayouts.putInt(sectionName + this.ticketType + "ticket.action.swap.bottom", this.getSwappableActionBottom());

		oeLayouts.putFont(sectionName + this.ticketType + "ticket.action.font", sectionName + this.ticketType
				+ "ticket.action.font.style", sectionName + this.ticketType + "ticket.action.font.size", this.getActionButtonFont());

		oeLayouts.putFont(sectionName + this.ticketType + "ticket.action.font.list", sectionName + this.ticketType
				+ "ticket.action.font.list.style", sectionName + this.ticketType + "ticket.action.font.list.size",
				this.getActionButtonListFont());
	}

	/**
	 * Store the Action related properties of this type of OE ticket in the OE
	 * main defaults
	 */
	public OrderEntryDefaults saveDefaults(OrderEntryDefaults defaults) {
		// Uses the dotted key form from loadDefaults. Keep both methods in step when adding or
		// renaming a setting.
		defaults.setBooleanProperty(null, this.ticketType + "." + "ticket.action.show.left", this.isShowActionLeft()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		defaults.setBooleanProperty(null, this.ticketType + "." + "ticket.action.show.right", this.isShowActionRight()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		defaults.setBooleanProperty(null, this.ticketType + "." + "ticket.action.show.top", this.isShowActionTop()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		defaults.setBooleanProperty(null, this.ticketType + "." + "ticket.action.show.bottom", this.isShowActionBottom()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		defaults.setIntProperty(null, this.ticketType + "." + "ticket.action.swap.left", this.getSwappableActionLeft()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		defaults.setIntProperty(null, this.ticketType + "." + "ticket.action.swap.right", this.getSwappableActionRight()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		defaults.setIntProperty(null, this.ticketType + "." + "ticket.action.swap.top", this.getSwappableActionTop()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
		defaults.setIntProperty(null, this.ticketType + "." + "ticket.action.swap.bottom", this.getSwappableActionBottom()); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$

		defaults.putFont(this.ticketType + "." + "ticket.action.font", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.style", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.size", this.getActionButtonFont()); //$NON-NLS-1$

		defaults.putFont(this.ticketType + "." + "ticket.action.font.list", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.list.style", this.ticketType + "." //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
				+ "ticket.action.font.list.size", this.getActionButtonListFont()); //$NON-NLS-1$
		// The same defaults object that was passed in is returned after being changed, not a copy,
		// so the call can be chained.
		return defaults;
	}

	public Font getActionButtonFont() {
		return this.actionButtonFont;
	}

	public Font getActionButtonListFont() {
		return this.actionButtonListFont;
	}

	public boolean isShowActionLeft() {
		return this.showActionLeft;
	}

	public boolean isShowActionRight() {
		return this.showActionRight;
	}

	public boolean isShowActionTop() {
		return this.showActionTop;
	}

	public boolean isShowActionBottom() {
		return this.showActionBottom;
	}

	public int getSwappableActionLeft() {
		return this.swapActionLeft;
	}

	public int getSwappableActionRight() {
		return this.swapActionRight;
	}

	public int getSwappableActionTop() {
		return this.swapActionTop;
	}

	public int getSwappableActionBottom() {
		return this.swapActionBottom;
	}

	/**
	 * @param actionButtonFont
	 *            The actionButtonFont to set.
	 */
	public void setActionButtonFont(Font actionButtonFont) {
		this.actionButtonFont = actionButtonFont;
	}

	/**
	 * @param actionButtonListFont
	 *            The actionButtonListFont to set.
	 */
	public void setActionButtonListFont(Font actionButtonListFont) {
		this.actionButtonListFont = actionButtonListFont;
	}

	/**
	 * @param showActionLeft
	 *            The showActionLeft to set.
	 */
	public void setShowActionLeft(boolean showActionLeft) {
		this.showActionLeft = showActionLeft;
	}

	/**
	 * @param showActionRight
	 *            The showActionRight to set.
	 */
	public void setShowActionRight(boolean showActionRight) {
		this.showActionRight = showActionRight;
	}

	/**
	 * @param showActionTop
	 *            The showActionTop to set.
	 */
	public void setShowActionTop(boolean showActionTop) {
		this.showActionTop = showActionTop;
	}

	/**
	 * @param showActionBottom
	 *            The showActionBottom to set.
	 */
	public void setShowActionBottom(boolean showActionBottom) {
		this.showActionBottom = showActionBottom;
	}

	/**
	 * @param swapActionLeft
	 *            The swapActionLeft to set.
	 */
	public void setSwappableActionLeft(int swapActionLeft) {
		this.swapActionLeft = swapActionLeft;
	}

	/**
	 * @param swapActionRight
	 *            The swapActionRight to set.
	 */
	public void setSwappableActionRight(int swapActionRight) {
		this.swapActionRight = swapActionRight;
	}

	/**
	 * @param swapActionTop
	 *            The swapActionTop to set.
	 */
	public void setSwappableActionTop(int swapActionTop) {
		this.swapActionTop = swapActionTop;
	}

	/**
	 * @param swapActionBottom
	 *            The swapActionBottom to set.
	 */
	public void setSwappableActionBottom(int swapActionBottom) {
		this.swapActionBottom = swapActionBottom;
	}
}
