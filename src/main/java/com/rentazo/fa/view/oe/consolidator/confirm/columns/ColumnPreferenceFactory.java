package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.oe.consolidator.confirm.group.DefaultDetailGrouperFieldIDs;
import com.rentazo.fa.view.oe.consolidator.confirm.group.DestBrokerGroupKey;
import com.rentazo.fa.view.oe.consolidator.confirm.group.SideActionGroupKey;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates ColumnPreferences that correlate to actual columns in the "Trades" view. The view delegates this
 * responsibility to this factory instead of trying to control it in its own class
 *
 */
public class ColumnPreferenceFactory
{
	private static final Map<Class<?>, List<ColumnPreference>> BASELINES = createBaselinePreferences();
	private static ColumnPreference algoritimParamtersPreference;

	private static Map<Class<?>, List<ColumnPreference>> createBaselinePreferences()
	{
		Map<Class<?>, List<ColumnPreference>> map = new HashMap<Class<?>, List<ColumnPreference>>();

		map.put(SideActionGroupKey.class, getSideBaselinePreferences());
		map.put(DestBrokerGroupKey.class, getRouteBaselinePreferences());

		return map;
	}

	private static List<ColumnPreference> getSideBaselinePreferences()
	{
		ArrayList<ColumnPreference> fields = new ArrayList<ColumnPreference>();
		Collection<TMField> requiredFieldIDs = DefaultDetailGrouperFieldIDs.getRequiredFieldIDs();
		Collection<TMField> defaultFieldIDs = DefaultDetailGrouperFieldIDs.getDefaultFieldIDs();

		for (TMField fieldID : defaultFieldIDs)
		{
			boolean required = requiredFieldIDs.contains(fieldID);
			ColumnPreference cPref = createPreference(fieldID, true, required);
			fields.add(cPref);
		}

		return fields;
	}

	private static List<ColumnPreference> getRouteBaselinePreferences()
	{
		return getSideBaselinePreferences();
	}

	/**
	 * Creates | returns a ColumnPreference that represents a column field
	 * 
	 * @param oeFieldId -
	 *        the field ID #
	 * @param selected -
	 *        is the field in the list of the 'Selected' (displayed) columns?
	 * @param required -
	 *        is this field required?
	 * @return a new ColumnPreference, or null if the field is unknown
	 */
	public static ColumnPreference createPreference(int oeFieldId, boolean selected, boolean required)
	{
		FieldID fieldId = FieldIDList.get(oeFieldId, 7);
		TMFieldHeader header = fieldId == null ? null : new TMFieldHeader((TMField) fieldId);
		ColumnPreference pref = header == null ? null : new ColumnPreference(oeFieldId, header.getHeaderName(),
				ActionFieldColumnModel.class);

		if (pref != null)
		{
			pref.setSelected(selected);
			pref.setRequired(required);
		}

		return pref;
	}

	/**
	 * Creates | returns a ColumnPreference that represents a column field
	 * 
	 * @param fieldId -
	 *        the field
	 * @param selected -
	 *        is the field in the list of the 'Selected' (displayed) columns?
	 * @param required -
	 *        is this field required?
	 * @return a new ColumnPreference, or null if the field is null
	 */
	public static ColumnPreference createPreference(TMField fieldId, boolean selected, boolean required)
	{
		if (fieldId == null)
		{
			return null;
		}

		TMFieldHeader header = new TMFieldHeader(fieldId);
		ColumnPreference pref = new ColumnPreference(fieldId.getID(), header.getHeaderName(),
				ActionFieldColumnModel.class);

		pref.setSelected(selected);
		pref.setRequired(required);

		return pref;
	}

	/**
	 * Returns the baseline column preferences (contains a hard coded basic set of default columns for the passed in
	 * group type)
	 * 
	 * @param groupType -
	 *        the group type indicating which set of "baseline" columns to use
	 * @return list containing the baseline columns
	 */
	public static List<ColumnPreference> getBaselinePreferences(Class<?> groupType)
	{
		List<ColumnPreference> fields = BASELINES.get(groupType);
		List<ColumnPreference> prefs = new ArrayList<ColumnPreference>(fields.size());

		for (ColumnPreference field : fields)
		{
			prefs.add(createPreference(field.getColumnId(), field.isSelected(), field.isRequired()));
		}

		return prefs;
	}

	public static ColumnPreference getAlgoParametersPreference()
	{
		if (null == algoritimParamtersPreference)
		{

			Collection<TMField> requiredFieldIDs = DefaultDetailGrouperFieldIDs.getRequiredFieldIDs();
			TMField algoParamFieldID = TMFields.getFieldByIntegerKey(437);
			boolean required = requiredFieldIDs.contains(algoParamFieldID);

			algoritimParamtersPreference = ColumnPreferenceFactory.createPreference(algoParamFieldID, true, required);
		}

		return algoritimParamtersPreference;
	}
}
