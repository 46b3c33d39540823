package com.rentazo.fa.view.tm.preferences.fields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFieldType;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Wrapper for TMField so it displays and sorts based on the name (rather than type), indicates if it is editable and has a Range 
 */
public class TMFieldItem implements Comparable<TMFieldItem>
{
	private final TMField fid;
	private final String displayName;
	private final boolean isEditable;
	private final Optional<Number> defaultRange;
	/**
	 * Cached once at construction. userRange is mutable and left out of equals and hashCode, so
	 * changing the range never moves an item inside a hash-based collection.
	 */
	private final int hashCode;

	// the range the user selected for this field for this particular opening.  by default it will be empty
	private Optional<Number> userRange = Optional.empty();
	
	public TMFieldItem(TMFieldHeader header)
	{
		this.fid=header.getField();
		// TODO do we need a more user friendly name for change fields?
		this.displayName = (header.getFieldType()==TMFieldHeader.FieldHeaderType.CHANGE) ? fid.getTitle() : header.getHeaderName();
		this.isEditable = header.isEditableField();
		// Always empty here, so isRangeEnabled is false and getUserRange stays empty unless
		// setRange is called.
		this.defaultRange = Optional.empty(); // header does not support custom ranges
		this.hashCode = calculateHashCode();
	}
	
	/**
	 * Create an item to represent metadata for a selected field with no specified user Range
	 * @param fid
	 */
	public TMFieldItem(TMField fid)
	{		
		this.fid = fid;
		this.displayName = fid.toString();
		this.defaultRange= fid.getDefaultRange(); 
		// Editable exactly when the field has a default range.
		isEditable = defaultRange.isPresent(); // range is always editable
		this.hashCode = calculateHashCode();
	}
	
	/**
	 * Create an item to represent metadata for a selected field with a user specified Range, other than the default range
	 * @param fid
	 * @param userRange the user Range, if empty will default to the fid's defaultRange
	 */
	public TMFieldItem(TMField fid, Optional<Number> userRange)
	{		
		this.fid = fid;
		this.displayName = fid.toString();
		this.defaultRange= fid.getDefaultRange(); 
		isEditable = defaultRange.isPresent(); // range is always editable
		this.userRange=userRange;
		this.hashCode = calculateHashCode();
	}

	@Override
	public String toString()
	{
		return displayName;
	}

	public TMField getFid()
	{
		return fid;
	}

	public String getName()
	{
		return displayName;
	}

	public boolean isEditable()
	{
		return isEditable;
	}

	public boolean isRangeEnabled()
	{
		return defaultRange.isPresent();
	}

	/**
	 * @return the user range for the item.  If no user range was set. It will default to the fid's default range
	 */
	public Optional<Number> getUserRange()
	{
		// An empty user range falls back to the default, so setRange(null) restores the default.
		if(!userRange.isPresent()) { return defaultRange; }
		
		return userRange;
	}
	/**
	 * Set the user range.
	 */
	public void setRange(Number range)
	{
		this.userRange=Optional.ofNullable(range); 
	}
	
	@Override
	public int compareTo(TMFieldItem o)
	{
		// Orders by display name only, so two different fields with the same name compare as 0.
		// DISPLAY_NAME_COMPARATOR breaks that tie.
		return getName().compareTo(o.getName());
	}

	/**
	 * NOTE this equals() implementation may not be compatible with compareTo.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		if (!(obj instanceof TMFieldItem))
		{
			return false;
		}
		TMFieldItem other = (TMFieldItem) obj;

		// Compares the same four members that feed the cached hash code; userRange takes no part.
		return fid.equals(other.fid) && displayName.equals(other.displayName) && defaultRange.equals(other.defaultRange)
				&& (isEditable == other.isEditable);
	}

	@Override
	public int hashCode()
	{
		return hashCode;
	}

	private int calculateHashCode()
	{
		// 17/31 combination over the same members equals uses. Boolean.hashCode gives 1231 for
		// true and 1237 for false.
		int result = 17;
		result = 31 * result + fid.hashCode();
		result = 31 * result + displayName.hashCode();
		result = 31 * result + defaultRange.hashCode();
		result = 31 * result + Boolean.valueOf(isEditable).hashCode();
		return result;
	}

	public final static Comparator<TMFieldItem> DISPLAY_NAME_COMPARATOR = new Comparator<TMFieldItem>()
	{
		@Override
		public int compare(TMFieldItem o1, TMFieldItem o2)
		{
			int result = o1.getName().compareTo(o2.getName());
			if (result == 0)
			{
				// Falls back to field order so distinct fields sharing a name can both be kept in
				// a sorted set.
				result = o1.getFid().compareTo(o2.getFid());
			}
			return result;
		}
	};

	// -------------------------------------------------------------------------------------------------------
	// FILTERS
	// -------------------------------------------------------------------------------------------------------

	/**
	 * transform from TMFieldItem input to the TMField
	 */
	public static Function<TMFieldItem, TMField> TMFIELD_ITEM_TO_TMFIELD = input -> input.getFid();

	/**
	 * Filter to check if the fields is a range field
	 */
	public static Predicate<TMFieldItem> IS_RANGE = input -> input.getFid().isSummaryRollup();

	/**
	 * Filter to check if a field is visible to the user
	 */
	public static Predicate<TMFieldItem> IS_VISIBLE_TO_USER = input -> input.getFid().isVisibleToUser();

	/**
	 * Filter to check if a field is editable
	 */
	public static Predicate<TMFieldItem> IS_EDITABLE = input -> input.isEditable();

	/**
	 * Filter to check if a field is a analytic field
	 */
	public static Predicate<TMFieldItem> IS_ANALTYIC = input -> TMField.IS_ANALYTIC.test(input.getFid());
	
	/**
	 * Filter to check if a field is a custom field
	 */
	public static Predicate<TMFieldItem> IS_CUSTOM = input -> input.getFid() instanceof CustomTMField;

	/**
	 * Filter to check if a field is a industry field
	 */
	public static Predicate<TMFieldItem> IS_INDUSTRY = input -> TMField.IS_INDUSTRY.test(input.getFid());

	/**
	 * Filter to check if a field is a sector field
	 */
	public static Predicate<TMFieldItem> IS_SECTOR = input -> TMField.IS_SECTOR.test(input.getFid());

	/**
	 * Filter to check if a field is a customer field
	 */
	public static Predicate<TMFieldItem> IS_CUSTOMER = f -> TMField.IS_CUSTOMER.test(f.getFid());

	/**
	 * Filter to check if a field is a day field
	 */
	public static Predicate<TMFieldItem> IS_DAY = input -> input.getFid().getStringID().startsWith("CONSOLIDATED_FIELD-DAY_");

	// need to include fields not in the above categories
	private static List<Predicate<TMFieldItem>> DISPLAY_FILTERS = ImmutableList.of(IS_ANALTYIC, IS_INDUSTRY, IS_SECTOR, IS_EDITABLE, IS_CUSTOM, IS_DAY, IS_CUSTOMER);

	/**
	 * ORs every display filter, starting from an always-false identity, then negates the result.
	 * It matches only items in none of the categories: an analytic item is excluded, while an item
	 * matching no listed filter is included.
	 */
	private static Predicate<TMFieldItem> ALL_FILTERS = DISPLAY_FILTERS.stream().reduce(x -> false, Predicate::or).negate();

	/**
	 * Given the FieldType, return a filter for only fids that match the FieldType
	 */
	public static Predicate<TMFieldItem> getFilterFor(TMFieldType fieldType)
	{
		Predicate<TMFieldItem> filterToUse = null;
		switch (fieldType)
		{
			case ANALYTIC:
				filterToUse = IS_ANALTYIC;
				break;
			case INDUSTRY:
				filterToUse = IS_INDUSTRY;
				break;
			case SECTOR:
				filterToUse = IS_SECTOR;
				break;
			case CUSTOM:
				filterToUse = IS_CUSTOM;
				break;
			case RANGE:
				filterToUse = IS_RANGE;
				break;
			case DAY:
				filterToUse = IS_DAY;
				break;
			case CUSTOMER:
				filterToUse = IS_CUSTOMER;
				break;
			case EDITABLE:
				filterToUse = IS_EDITABLE;
				break;
			default:
				// Any type without a case above gets the items outside every display category.
				filterToUse = ALL_FILTERS;
		}
		return filterToUse;
	}

	/**
	 * Helper method to return the correct color for the Foreground based on the fieldType
	 */
	public static Color getForegroundColor(TMFieldType fieldType)
	{
		// The colors are static and reread from the theme on each call, so a theme switch shows up
		// on the next lookup.
		TMFieldsInsertedCellRenderer.updateThemeColors(); // need to sync colors with the current theme
		Color fg;

		switch (fieldType)
		{
			case ANALYTIC:
				fg=TMFieldsInsertedCellRenderer.ANALYTICS_COLOR;
				break;
			case INDUSTRY:
				fg=TMFieldsInsertedCellRenderer.INDUSTRY_COLOR;
				break;
			case SECTOR:
				fg=TMFieldsInsertedCellRenderer.SECTOR_COLOR;
				break;
			case CUSTOM:
				fg=TMFieldsInsertedCellRenderer.CUSTOM_COLOR;
				break;
			case RANGE:
				// Range fields use the same color as editable fields.
				fg=TMFieldsInsertedCellRenderer.EDITABLE_COLOR;
				break;
			case DAY:
				fg=TMFieldsInsertedCellRenderer.DAY_COLOR;
				break;
			case CUSTOMER:
				fg=TMFieldsInsertedCellRenderer.CUSTOMER_COLOR;
				break;
			case EDITABLE:
				fg=TMFieldsInsertedCellRenderer.EDITABLE_COLOR;
				break;
			default:
				fg=LAFSettings.getTextFgColor();
		}
		return fg;
	}

	/**
	 * Helper method to return the color for the Background
	 */
	public static Color getBackgroundColor(TMFieldType fieldType)
	{
		// The background is the same for every field type.
		TMFieldsInsertedCellRenderer.updateThemeColors(); // need to sync colors with the current theme
		Color bg;

		bg=LAFSettings.getTextBgColor();
		return bg;
	}

	
}
