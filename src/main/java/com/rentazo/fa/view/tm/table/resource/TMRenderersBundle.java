/*
 * Registers, for each table field that has a custom cell renderer, an integer field id and a
 * renderer object under string keys built from the field key. It also registers one
 * tilde-delimited string that lists every such field key. loadObjects builds all of these entries
 * through loadObject. TMRenderersMap later reads that list back, splits it on DELIMETER and
 * fetches each field key plus RENDERER. The table returned by getObjectTable is a static field, so
 * every instance shares it, and setFont walks that same table to push a font onto each value that
 * is an AWT Component.
 */
package com.rentazo.fa.view.tm.table.resource;

import com.rentazo.fa.view.tm.table.resource.renderer.AbstractTextTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.ApprovedDestinationListTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.ChangeInstructionsTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.ChannelCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.CountryFlagTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.LiquidityTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.LockTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.OrderStatusTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.ParametersTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.ProgressTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.SymbolTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMBaseMetalsButtonCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMCancelCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMChangeCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMHeldCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMPretradeAlertCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMPriceChangeRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMPriceFieldCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMReviewRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMSizeChangeRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTargetAcceptRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTargetCancelRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTargetModifyRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTraderActionAbortRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTraderActionAcceptRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTraderActionDescriptionTooltipRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTraderActionRejectRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TMTrajectoryCellRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TraderActionCompletionProgressTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.TraderActionTimeoutProgressTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.UsernameTMRenderer;
import com.rentazo.fa.view.tm.table.resource.renderer.VolumeProfileTMRenderer;
import com.rentazo.resources.ClassResourceBundle;

import java.awt.Component;
import java.awt.Font;
import java.util.Collection;
import java.util.Hashtable;

/**
 * Resource bundle keyed by strings. Each field key is used bare inside the CB_RENDERERS list and,
 * with FID or RENDERER appended, as the key of its own two entries.
 */
public class TMRenderersBundle
		extends ClassResourceBundle
{
	/**
	 * Static, so setObjectTable on any instance replaces the table that every instance returns and
	 * that setFont walks. It is null until setObjectTable runs; while it is null, setFont only
	 * records the font.
	 */
	protected static Hashtable<String, Object> objectTable;
	/**
	 * Last font passed to setFont. It is stored even while objectTable is still null, so a font
	 * given before the table exists is not lost.
	 */
	public static Font CURRENT_FONT;

	/**
	 * Key under which loadObjects stores the delimited field-key list that TMRenderersMap reads
	 * and splits.
	 */
	public static String CB_RENDERERS = "dashTwoRenderers";
	/**
	 * Separator placed between field keys in the CB_RENDERERS list and passed to the tokenizer in
	 * TMRenderersMap. The list has no trailing separator after its last key, TRAJECTORY.
	 */
	public static String DELIMETER = "~";
	/**
	 * Suffix appended directly, with no separator, to a field key to form its renderer entry key.
	 * For example, SYMBOL + RENDERER gives "CONSOLIDATED_FIELD-19CustomRenderer".
	 */
	public static String RENDERER = "CustomRenderer";

	/**
	 * Field keys. Each pair registered in loadObjects stores an integer under key + FID; for
	 * SYMBOL that integer is 19, the same number its key ends in.
	 */
	public static String SYMBOL = "CONSOLIDATED_FIELD-19";
	public static String LIQUIDITY = "CONSOLIDATED_FIELD-41480";
	public static String PERCENT_COMPLETE = "CONSOLIDATED_FIELD-65472";
	public static String PERCENT_COMPLETE_VALUE = "CONSOLIDATED_FIELD-61732";
	public static String PERCENT_COMPLETE_VALUE_FX = "CONSOLIDATED_FIELD-64788";
	public static String PERCENT_COMPLETE_C = "CONSOLIDATED_FIELD-61747";
	public static String PERCENT_COMPLETE_DAY = "CONSOLIDATED_FIELD-DAY_26955";
	public static String PERCENT_FILLED = "CONSOLIDATED_FIELD-24640";
	public static String PRICE_CODE = "CONSOLIDATED_FIELD-65464";
	public static String DESTINATION = "CONSOLIDATED_FIELD-42";
	public static String BROKER_STRATEGY = "CONSOLIDATED_FIELD-106";
	public static String CHANGE = "CONSOLIDATED_FIELD-65527";
	public static String CANCEL = "CONSOLIDATED_FIELD-65528";
	public static String PRETRADE_ALERT = "CONSOLIDATED_FIELD-65082";
	public static String CHECK_BOX = "CONSOLIDATED_FIELD-61728";
	public static String SIDE = "CONSOLIDATED_FIELD-26";
	public static String TARGET_STATUS = "CONSOLIDATED_FIELD-36904";
	public static String ORDER_QUANTITY = "CONSOLIDATED_FIELD-65491";
	public static String TARGET_ACCEPT = "CONSOLIDATED_FIELD-65049";
	public static String TARGET_CANCEL = "CONSOLIDATED_FIELD-65056";
	public static String TARGET_MODIFY = "CONSOLIDATED_FIELD-65127";
	public static String TARGET_BASE_METALS_TRADE = "CONSOLIDATED_FIELD-64792";
	public static String CHANNEL = "CONSOLIDATED_FIELD-65079";
	public static String PARAMETERS = "CONSOLIDATED_FIELD-351";
	public static String USERNAME = "CONSOLIDATED_FIELD-9";
	public static String HELD = "CONSOLIDATED_FIELD-892";
	public static String REVIEW = "CONSOLIDATED_FIELD-1338";
	public static String VOLPROFILED = "CONSOLIDATED_FIELD-14201";
	public static String COUNTRY_FLAG = "CONSOLIDATED_FIELD-48977";
	public static String ORDER_ACTION_TYPE = "CONSOLIDATED_FIELD-25";
	public static String INFO = "CONSOLIDATED_FIELD-45";
	public static String TARGET_APPROVED_DESTS = "CONSOLIDATED_FIELD-1790";
	public static String CHANGE_INSTRUCTIONS = "CONSOLIDATED_FIELD-65535";
	public static String ORDER_EXPIRE = "CONSOLIDATED_FIELD-61767";
	public static String DISPLAY_SIZE = "CONSOLIDATED_FIELD-105";
	public static String SIZE_SPINNER_1 = "CONSOLIDATED_FIELD-65145";
	public static String SIZE_SPINNER_2 = "CONSOLIDATED_FIELD-65146";
	public static String SIZE_SPINNER_3 = "CONSOLIDATED_FIELD-65147";
	public static String SIZE_SPINNER_4 = "CONSOLIDATED_FIELD-65148";
	public static String SIZE_SPINNER_5 = "CONSOLIDATED_FIELD-65149";
	public static String PRICE_SPINNER_1 = "CONSOLIDATED_FIELD-65150";
	public static String PRICE_SPINNER_2 = "CONSOLIDATED_FIELD-65151";
	public static String PRICE_SPINNER_3 = "CONSOLIDATED_FIELD-65152";
	public static String PRICE_SPINNER_4 = "CONSOLIDATED_FIELD-65153";
	public static String PRICE_SPINNER_5 = "CONSOLIDATED_FIELD-65154";
	public static String PRICE_SPINNER_6 = "CONSOLIDATED_FIELD-65155";
	public static String PRICE_SPINNER_7 = "CONSOLIDATED_FIELD-65156";
	public static String PRICE_SPINNER_8 = "CONSOLIDATED_FIELD-65157";
	public static String PRICE_SPINNER_9 = "CONSOLIDATED_FIELD-65158";
	public static String PRICE_SPINNER_10 = "CONSOLIDATED_FIELD-65159";
	public static String PRICE_EDIT = "CONSOLIDATED_FIELD-65263";

	public static String TA_PERCENT_COMPLETE = "CONSOLIDATED_FIELD-38172";
	public static String TRADER_ACTION_ACCEPT = "CONSOLIDATED_FIELD-38176";
	public static String TRADER_ACTION_REJECT = "CONSOLIDATED_FIELD-38177";
	public static String TRADER_ACTION_ABORT = "CONSOLIDATED_FIELD-38178";
	public static String TRADER_ACTION_INFO = "CONSOLIDATED_FIELD-38162";
	public static String TRADER_ACTION_TIMEOUT = "CONSOLIDATED_FIELD-38163";

	public static String TRAJECTORY = "CONSOLIDATED_FIELD-49218";

	/**
	 * Suffix for the entry that holds a field's integer id. For example, LIQUIDITY + FID gives
	 * "CONSOLIDATED_FIELD-41480FID", which maps to 41480.
	 */
	public static String FID = "FID";

	/**
	 * Returns the shared static table itself rather than a per-instance copy, so a caller that
	 * changes it also changes what setFont walks.
	 */
	public Hashtable<String, Object> getObjectTable()
	{
		return objectTable;
	}

	/**
	 * Fills the bundle with the field-key list first, then with a FID entry and a RENDERER entry
	 * for each field. TMRenderersMap only looks up keys named in the CB_RENDERERS list, so a
	 * renderer entry added here must also be added to that concatenation, or it is never picked
	 * up.
	 */
	protected void loadObjects()
	{
		// delimited list of all field keys that have a custom renderer
		loadObject(CB_RENDERERS, SYMBOL + DELIMETER
				+ LIQUIDITY + DELIMETER
				+ PERCENT_COMPLETE + DELIMETER
				+ PERCENT_COMPLETE_VALUE + DELIMETER
				+ PERCENT_COMPLETE_VALUE_FX + DELIMETER
				+ PERCENT_COMPLETE_C + DELIMETER
				+ PERCENT_COMPLETE_DAY + DELIMETER
				+ PERCENT_FILLED + DELIMETER
				+ PRICE_CODE + DELIMETER
				+ DESTINATION + DELIMETER
				+ BROKER_STRATEGY + DELIMETER + CHANGE + DELIMETER
				+ CANCEL + DELIMETER
				+ TARGET_ACCEPT + DELIMETER
				+ TARGET_CANCEL + DELIMETER
				+ TARGET_MODIFY + DELIMETER
				+ TARGET_BASE_METALS_TRADE + DELIMETER
				+ CHANNEL + DELIMETER
				+ PARAMETERS + DELIMETER
				+ USERNAME + DELIMETER
				+ HELD + DELIMETER
				+ REVIEW + DELIMETER
				+ PRETRADE_ALERT + DELIMETER
				+ VOLPROFILED + DELIMETER
				+ COUNTRY_FLAG + DELIMETER
				+ ORDER_ACTION_TYPE + DELIMETER
				+ INFO + DELIMETER
				+ TARGET_APPROVED_DESTS + DELIMETER
				+ CHANGE_INSTRUCTIONS + DELIMETER
				+ ORDER_EXPIRE + DELIMETER
				+ DISPLAY_SIZE + DELIMETER
				+ SIZE_SPINNER_1 + DELIMETER + SIZE_SPINNER_2 + DELIMETER + SIZE_SPINNER_3 + DELIMETER + SIZE_SPINNER_4 + DELIMETER + SIZE_SPINNER_5 + DELIMETER
				+ PRICE_SPINNER_1 + DELIMETER + PRICE_SPINNER_2 + DELIMETER + PRICE_SPINNER_3 + DELIMETER + PRICE_SPINNER_4 + DELIMETER + PRICE_SPINNER_5 + DELIMETER
				+ PRICE_SPINNER_6 + DELIMETER + PRICE_SPINNER_7 + DELIMETER + PRICE_SPINNER_8 + DELIMETER + PRICE_SPINNER_9 + DELIMETER + PRICE_SPINNER_10 + DELIMETER
				+ PRICE_EDIT + DELIMETER
				+ TA_PERCENT_COMPLETE + DELIMETER
				+ TRADER_ACTION_ACCEPT + DELIMETER
				+ TRADER_ACTION_REJECT + DELIMETER
				+ TRADER_ACTION_ABORT + DELIMETER
				+ TRADER_ACTION_INFO + DELIMETER
				+ TRADER_ACTION_TIMEOUT + DELIMETER
				+ TRAJECTORY);

		// Each field gets two entries: its integer id under key + FID and its renderer under key +
		// RENDERER. For SYMBOL these keys are "CONSOLIDATED_FIELD-19FID" and
		// "CONSOLIDATED_FIELD-19CustomRenderer".
		loadObject(SYMBOL + FID, 19);
		loadObject(SYMBOL + RENDERER, SymbolTMRenderer.symbolRenderer);

		loadObject(LIQUIDITY + FID, 41480);
		loadObject(LIQUIDITY + RENDERER, LiquidityTMRenderer.liquidityRenderer);

		// All six progress-style fields map to the same ProgressTMRenderer.progressRenderer
		// object. These are the four PERCENT_COMPLETE variants, PERCENT_COMPLETE_DAY and
		// PERCENT_FILLED. Any state set on that object while drawing one column is therefore seen
		// by the others, and setFont reaches it once for each of these keys.
		loadObject(PERCENT_COMPLETE + FID, 65472);
		loadObject(PERCENT_COMPLETE + RENDERER, ProgressTMRenderer.progressRenderer);

		loadObject(PERCENT_COMPLETE_VALUE + FID, 61732);
		loadObject(PERCENT_COMPLETE_VALUE + RENDERER, ProgressTMRenderer.progressRenderer);

		loadObject(PERCENT_COMPLETE_VALUE_FX + FID, 64788);
		loadObject(PERCENT_COMPLETE_VALUE_FX + RENDERER, ProgressTMRenderer.progressRenderer);

		loadObject(PERCENT_COMPLETE_C + FID, 61747);
		loadObject(PERCENT_COMPLETE_C + RENDERER, ProgressTMRenderer.progressRenderer);

		loadObject(PERCENT_COMPLETE_DAY + FID, 26955);
		loadObject(PERCENT_COMPLETE_DAY + RENDERER, ProgressTMRenderer.progressRenderer);

		loadObject(PERCENT_FILLED + FID, 24640);
		loadObject(PERCENT_FILLED + RENDERER, ProgressTMRenderer.progressRenderer);

		// Likewise, one shared LockTMRenderer.ICON_RENDERER serves five fields: PRICE_CODE,
		// DESTINATION, BROKER_STRATEGY, ORDER_EXPIRE and DISPLAY_SIZE.
		loadObject(PRICE_CODE + FID, 65464);
		loadObject(PRICE_CODE + RENDERER, LockTMRenderer.ICON_RENDERER);

		loadObject(DESTINATION + FID, 42);
		loadObject(DESTINATION + RENDERER, LockTMRenderer.ICON_RENDERER);

		loadObject(BROKER_STRATEGY + FID, 106);
		loadObject(BROKER_STRATEGY + RENDERER, LockTMRenderer.ICON_RENDERER);

		loadObject(ORDER_EXPIRE + FID, 61767);
		loadObject(ORDER_EXPIRE + RENDERER, LockTMRenderer.ICON_RENDERER);

		loadObject(DISPLAY_SIZE + FID, 105);
		loadObject(DISPLAY_SIZE + RENDERER, LockTMRenderer.ICON_RENDERER);

		loadObject(CHANGE + FID, 65527);
		// A renderer built with new gives this field key its own object, unlike the shared static
		// instances used above. A change to its state stays within this one column.
		loadObject(CHANGE + RENDERER, new TMChangeCellRenderer());

		loadObject(CANCEL + FID, 65528);
		loadObject(CANCEL + RENDERER, new TMCancelCellRenderer());

		loadObject(TARGET_ACCEPT + FID, 65049);
		loadObject(TARGET_ACCEPT + RENDERER, new TMTargetAcceptRenderer());

		loadObject(TARGET_CANCEL + FID, 65056);
		loadObject(TARGET_CANCEL + RENDERER, new TMTargetCancelRenderer());

		loadObject(TARGET_MODIFY + FID, 65127);
		loadObject(TARGET_MODIFY + RENDERER, new TMTargetModifyRenderer());

		loadObject(TARGET_BASE_METALS_TRADE + FID, 64792);
		loadObject(TARGET_BASE_METALS_TRADE + RENDERER, new TMBaseMetalsButtonCellRenderer());

		loadObject(CHANNEL + FID, 65079);
		// A shared static renderer again; CHANNEL is the only key registered with it.
		loadObject(CHANNEL + RENDERER, ChannelCellRenderer.CHANNEL_CELL_RENDERER);

		loadObject(PARAMETERS + FID, 351);
		loadObject(PARAMETERS + RENDERER, ParametersTMRenderer.parametersRenderer);

		loadObject(USERNAME + FID, 9);
		loadObject(USERNAME + RENDERER, UsernameTMRenderer.userNameRenderer);

		loadObject(PRETRADE_ALERT + FID, 65082);
		loadObject(PRETRADE_ALERT + RENDERER, new TMPretradeAlertCellRenderer());

		loadObject(HELD + FID, 892);
		loadObject(HELD + RENDERER, new TMHeldCellRenderer());

		loadObject(REVIEW + FID, 1338);
		loadObject(REVIEW + RENDERER, TMReviewRenderer.REVIEWED_RENDERER);

		loadObject(VOLPROFILED + FID, 14201);
		loadObject(VOLPROFILED + RENDERER, VolumeProfileTMRenderer.volumeProfileRenderer);

		loadObject(COUNTRY_FLAG + FID, 48977);
		loadObject(COUNTRY_FLAG + RENDERER, CountryFlagTMRenderer.countryFlagRenderer);

		loadObject(TRAJECTORY + FID, 49218);
		loadObject(TRAJECTORY + RENDERER, TMTrajectoryCellRenderer.trajectoryRenderer);

		loadObject(ORDER_ACTION_TYPE + FID, 25);
		loadObject(ORDER_ACTION_TYPE + RENDERER, OrderStatusTMRenderer.orderStatusRenderer);

		loadObject(INFO + FID, 45);
		// The renderer comes from a factory given the field id 45, the same number stored under
		// INFO + FID. If either number is edited alone, the two end up different.
		loadObject(INFO + RENDERER, AbstractTextTMRenderer.withField(45));

		loadObject(TARGET_APPROVED_DESTS + FID, 1790);
		loadObject(TARGET_APPROVED_DESTS + RENDERER, ApprovedDestinationListTMRenderer.targetApprovedDestsRenderer);

		loadObject(CHANGE_INSTRUCTIONS + FID, 36981);
		loadObject(CHANGE_INSTRUCTIONS + RENDERER, ChangeInstructionsTMRenderer.changeInstructionsRenderer);

		// Each of the five size spinners and the ten price spinners below gets its own new
		// renderer object, so none of these fifteen keys share an instance.
		loadObject(SIZE_SPINNER_1 + FID, 65145);
		loadObject(SIZE_SPINNER_1 + RENDERER, new TMSizeChangeRenderer());

		loadObject(SIZE_SPINNER_2 + FID, 65146);
		loadObject(SIZE_SPINNER_2 + RENDERER, new TMSizeChangeRenderer());

		loadObject(SIZE_SPINNER_3 + FID, 65147);
		loadObject(SIZE_SPINNER_3 + RENDERER, new TMSizeChangeRenderer());

		loadObject(SIZE_SPINNER_4 + FID, 65148);
		loadObject(SIZE_SPINNER_4 + RENDERER, new TMSizeChangeRenderer());

		loadObject(SIZE_SPINNER_5 + FID, 65149);
		loadObject(SIZE_SPINNER_5 + RENDERER, new TMSizeChangeRenderer());

		loadObject(PRICE_SPINNER_1 + FID, 65150);
		loadObject(PRICE_SPINNER_1 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_2 + FID, 65151);
		loadObject(PRICE_SPINNER_2 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_3 + FID, 65152);
		loadObject(PRICE_SPINNER_3 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_4 + FID, 65153);
		loadObject(PRICE_SPINNER_4 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_5 + FID, 65154);
		loadObject(PRICE_SPINNER_5 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_6 + FID, 65155);
		loadObject(PRICE_SPINNER_6 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_7 + FID, 65156);
		loadObject(PRICE_SPINNER_7 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_8 + FID, 65157);
		loadObject(PRICE_SPINNER_8 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_9 + FID, 65158);
		loadObject(PRICE_SPINNER_9 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_SPINNER_10 + FID, 65159);
		loadObject(PRICE_SPINNER_10 + RENDERER, new TMPriceChangeRenderer());

		loadObject(PRICE_EDIT + FID, 65263);
		// A single new price-field renderer, used only for PRICE_EDIT.
		loadObject(PRICE_EDIT + RENDERER, new TMPriceFieldCellRenderer());

		loadObject(TA_PERCENT_COMPLETE + FID, 38172);
		// The trader-action entries mix two kinds of renderer. Completion, info tooltip and
		// timeout use shared static instances, while accept, reject and abort each get a newly
		// constructed renderer.
		loadObject(TA_PERCENT_COMPLETE + RENDERER, TraderActionCompletionProgressTMRenderer.traderActionCompletionProgressRenderer);

		loadObject(TRADER_ACTION_ACCEPT + FID, 38176);
		loadObject(TRADER_ACTION_ACCEPT + RENDERER, new TMTraderActionAcceptRenderer());

		loadObject(TRADER_ACTION_REJECT + FID, 38177);
		loadObject(TRADER_ACTION_REJECT + RENDERER, new TMTraderActionRejectRenderer());

		loadObject(TRADER_ACTION_ABORT + FID, 38178);
		loadObject(TRADER_ACTION_ABORT + RENDERER, new TMTraderActionAbortRenderer());

		loadObject(TRADER_ACTION_INFO + FID, 38162);
		loadObject(TRADER_ACTION_INFO + RENDERER, TMTraderActionDescriptionTooltipRenderer.traderActionDescriptionTooltipRenderer);

		loadObject(TRADER_ACTION_TIMEOUT + FID, 38163);
		loadObject(TRADER_ACTION_TIMEOUT + RENDERER, TraderActionTimeoutProgressTMRenderer.traderActionTimeoutProgressRenderer);
	}

	/**
	 * Replaces the static table for all instances. After a null is passed, getObjectTable returns
	 * null and setFont stops right after recording the font.
	 */
	public void setObjectTable(Hashtable<String, Object> objectTable)
	{
		TMRenderersBundle.objectTable = objectTable;
	}

	/**
	 * Records the font, then applies it to every Component among the table's values. Values that
	 * are not Components, such as Integers or Strings, are skipped by the instanceof check.
	 */
	public static void setFont(Font font)
	{
		CURRENT_FONT = font;

		// Before any table is set there is nothing to update, but the font is still kept in
		// CURRENT_FONT.
		if (objectTable == null)
		{
			return;
		}
		// A renderer object stored under several keys, such as the shared progress renderer, is
		// met once for each key and receives the same font each time.
		Collection<Object> components = objectTable.values();
		for (Object object : components)
		{
			if (object instanceof Component)
			{
				((Component) object).setFont(font);
			}
		}
	}

}
