package com.rentazo.fa.data;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.filter.Filter;
import com.rentazo.fa.data.filter.FilterAD;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.data.oe.fields.OEMMFields;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.bus.SystemEnvelope;
import com.rentazo.fa.data.tm.bus.SystemTopic;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.FieldType;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This object provides a collection of FieldID objects based on its type.
 *
 */
public class FieldIDList {

	//
	// Field types
	//
	public static final int DEFAULT_FIELD_TYPE = 0;
	public static final int FILTER_FIELD_TYPE = 1;
	public static final int CUSTOM_FIELD_TYPE = 2;
	public static final int OPTIONS_FIELD_TYPE = 3;
	public static final int CUSTOMER_DEFINED_FIELD_TYPE = 4;
	public static final int ORDER_ENTRY_FIELD_TYPE = 5;
	public static final int IOI_FIELD_TYPE = 6;
	public static final int TM_FIELD_TYPE = 7;
	public static final int ANALYTIC_FIELD_TYPE = 8;
	public static final int TIMEANDSALES_FIELD_TYPE = 9;
	public static final int NEWS_FIELD_TYPE = 10;
	
	public static final int NUM_FIELD_TYPES = 11;

	private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(FieldIDBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final FieldList[] fieldListArray = new FieldList[NUM_FIELD_TYPES];

	private static final AtomicBoolean customFieldsInited = new AtomicBoolean(false);
	private static final int FILTER_ID_START_ID = 10000;
	public static final int CUSTOM_ID_START_ID = 20000;
	public static final int CUSTOMER_DEFINED_ID_START_ID = 30000;
	public static final int CUSTOMER_DEFINED_ID_END_ID = 39999;
	public static final int OE_DOMAIN_IDENTIFIER = 83886080;

	static {
		// The listener is handed the array itself rather than its contents, so the lists filled in
		// below are the ones it sees later.
		EventRegistry.addListener("SettingsEvent", new FieldSettingsEventListener(fieldListArray));
		
		// Every slot must hold a FieldList before any loader runs, because put and get index into
		// this array without checking for null.
		for (int i = 0; i < NUM_FIELD_TYPES; i++) {
			fieldListArray[i] = new FieldList();
		}
		
		// Default fields must load before option chain fields, which find their entries by title
		// among the fields already registered.
		initDefaultFields();
		initOptionChainFields();
		initOrderEntryFields();
		initIOIFields();
		initTSFields();
		initTMFields();
		initNEWSFields();
	}
	
	public static void removeListeners() {
		EventRegistry.removeListener("SettingsEvent", fieldListArray);
		
	}

	/**
	 * Initialize and register the order entry log view fields.
	 */
	private static void initOrderEntryFields() {

		OELogViewItem[] allColumnfieldIDs = OEMMFields.allColumnfieldIDs;

		// Order entry fields go straight into their list and skip the custom-field handling in
		// put.
		for (int i = 0, len = allColumnfieldIDs.length; i < len; i++) {
			final OEFieldID fieldID = allColumnfieldIDs[i];

			fieldListArray[ORDER_ENTRY_FIELD_TYPE].put(fieldID);
		}
	}

	/**
	 * Initialize and register the field ID's.
	 */
	private static void initDefaultFields() {

		// The resource holds field names separated by "~". Each name is the prefix of its other
		// keys, such as name + "FID" and name + "Title".
		String fieldIDs = resourceHandler.getResourceString("allFields");
		String[] fieldIDArray = ResourceHandler.tokenize(fieldIDs, "~");

		for (int i = 0; i < fieldIDArray.length; i++) {
			try {
				Integer fIDInteger = (Integer) resourceHandler.getObject(fieldIDArray[i] + "FID");
				// Names with no FID entry are skipped without error.
				if (fIDInteger != null) {
					String title = resourceHandler.getResourceString(fieldIDArray[i] + "Title");
					SymbolAttributeData sAD = (SymbolAttributeData) resourceHandler.getObject(fieldIDArray[i] + "AData");
					FieldID fid = new FieldID(fieldIDArray[i], fIDInteger, title, sAD);

					Boolean requestFromServer = (Boolean) resourceHandler.getObject(fieldIDArray[i] + "RequestFromServer");

					// This is set even when the resource has no entry and the value is null,
					// unlike OptionOnly below.
					fid.setRequestFromServer(requestFromServer);

					FieldSubscriber fieldSubscriber = (FieldSubscriber) resourceHandler.getObject(fieldIDArray[i] + "FieldSubscriber");

					fid.setFieldSubscriber(fieldSubscriber);

					Boolean optionOnly = (Boolean) resourceHandler.getObject(fieldIDArray[i] + "OptionOnly");
					if (optionOnly != null) {
						fid.setOptionOnly(optionOnly);
					}

					// A missing hint and a resource of the wrong type both fall back to CENTER.
					try {
						AlignmentHint alignment = (AlignmentHint) resourceHandler.getObject(fieldIDArray[i] + "AlignmentHint");
						if (alignment != null)
							fid.setAlignmentHint(alignment);
						else
							fid.setAlignmentHint(AlignmentHint.CENTER);
					} catch (Exception e) {
						fid.setAlignmentHint(AlignmentHint.CENTER);
					}

					put(fid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error er) {
				er.printStackTrace();
			}
		}
	}

	/**
	 * Initialize and register the option chain field ID's.
	 */
	private static void initOptionChainFields() {

		String fieldIDs = resourceHandler.getResourceString("optionChainFields");
		String[] fieldIDArray = ResourceHandler.tokenize(fieldIDs, "~");

		for (String fieldIDArray1 : fieldIDArray) {
			try {
				String title = resourceHandler.getResourceString(fieldIDArray1 + "Title");
				// The title is resolved across all field types in index order, so the default
				// entry registered above is the one found.
				FieldID fid = get(title);
				if (fid != null) {
					fieldListArray[OPTIONS_FIELD_TYPE].put(fid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Initialize and register the IOI field ID's.
	 */
	private static void initIOIFields() {
		String fields = resourceHandler.getResourceString("ioiFields");
		String[] fieldIDArray = ResourceHandler.tokenize(fields, "~");

		// Nothing in this loop is caught, so a missing FID or AData entry throws out of the static
		// initializer.
		for (String fieldIDItem : fieldIDArray) {
			FieldID fieldID = new FieldID();
			String title = resourceHandler.getResourceString(fieldIDItem + "Title");
			fieldID.setTitle(title);

			Integer fIDInteger = (Integer) resourceHandler.getObject(fieldIDItem + "FID");
			fieldID.setID(fIDInteger.intValue());
			fieldID.setType(IOI_FIELD_TYPE);

			fieldID.setStringID(fieldIDItem);

			SymbolAttributeData sAD = (SymbolAttributeData) resourceHandler.getObject(fieldIDItem + "AData");
			fieldID.setClassType(sAD.getClass());
			fieldID.setToolTipText(title);
			put(fieldID, IOI_FIELD_TYPE);
		}
	}

	/**
	 * Initialize and register the time and sales field ID's.
	 */
	private static void initTSFields() {
		String fieldIDs = resourceHandler.getResourceString("tsFields");
		String[] fieldIDArray = ResourceHandler.tokenize(fieldIDs, "~");

		for (int i = 0; i < fieldIDArray.length; i++) {
			try {
				Integer fIDInteger = (Integer) resourceHandler.getObject(fieldIDArray[i] + "FID");
				if (fIDInteger != null) {
					String title = resourceHandler.getResourceString(fieldIDArray[i] + "Title");
					SymbolAttributeData sAD = (SymbolAttributeData) resourceHandler.getObject(fieldIDArray[i] + "AData");
					FieldID fid = new FieldID(fieldIDArray[i], fIDInteger, title, sAD);

					fid.setType(TIMEANDSALES_FIELD_TYPE);

					Boolean requestFromServer = (Boolean) resourceHandler.getObject(fieldIDArray[i] + "RequestFromServer");

					fid.setRequestFromServer(requestFromServer);

					FieldSubscriber fieldSubscriber = (FieldSubscriber) resourceHandler.getObject(fieldIDArray[i] + "FieldSubscriber");

					fid.setFieldSubscriber(fieldSubscriber);

					put(fid, TIMEANDSALES_FIELD_TYPE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error er) {
				er.printStackTrace();
			}
		}
	}

	/**
	 * Register all TM fields under their own field type.
	 */
	private static void initTMFields() {
		// Each TM field is filed under the type it reports itself, not under TM_FIELD_TYPE.
		for (TMField tmField : TMFields.allFields()) {
			put(tmField, tmField.getType());
		}
	}

	/**
	 * Initialize and register the news field ID's.
	 */
	private static void initNEWSFields() {
		String fields = resourceHandler.getResourceString("newsFields");
		String[] fieldIDArray = ResourceHandler.tokenize(fields, "~");

		for (String fieldIDItem : fieldIDArray) {
			FieldID fieldID = new FieldID();
			String title = resourceHandler.getResourceString(fieldIDItem + "Title");
			fieldID.setTitle(title);

			// The ID is set from the string form of the resource object rather than from an
			// Integer cast.
			fieldID.setID(resourceHandler.getObject(fieldIDItem + "FID").toString());
			fieldID.setType(NEWS_FIELD_TYPE);

			fieldID.setStringID(fieldIDItem);

			SymbolAttributeData sAD = (SymbolAttributeData) resourceHandler.getObject(fieldIDItem + "AData");
			fieldID.setClassType(sAD.getClass());
			fieldID.setToolTipText(title);

			put(fieldID, NEWS_FIELD_TYPE);
		}
	}

	/**
	 * Call to iniailize the filter field list.
	 */
	public static void initFilterFields(DataSource userData) {
		FilterList filterList = (FilterList) userData.getSubscriber("FilterList");

		Iterator<Filter> iterator = filterList.iterator();
		FilterAD filterAD = new FilterAD();
		Class<?> filterFieldClass = filterAD.getClass();

		// The counter advances for null filters too, so a filter's ID is always FILTER_ID_START_ID
		// plus its position in the iterator. For example, the third filter gets 10002.
		int i = 0;
		while (iterator.hasNext()) {
			Filter filter = iterator.next();
			if (filter != null) {
				FieldID fieldID = new FieldID();
				fieldID.setTitle(filter.getLongName());
				fieldID.setID(FILTER_ID_START_ID + i);
				fieldID.setType(FILTER_FIELD_TYPE);
				fieldID.setClassType(filterFieldClass);
				fieldID.setToolTipText(filter.getLongName());
				put(fieldID, FILTER_FIELD_TYPE);
			}

			i++;
		}
	}

	/**
	 * Initialize the analytic fields.
	 */
	public static void initAnalyticFields() {
	}

	/**
	 * Reset the loaded attribute of the custom fields so they
	 * are forced to reload their contents.
	 */
	public static void resetCustomFields() {

		FieldID[] customFields = elements(FieldIDList.CUSTOM_FIELD_TYPE);

		for (FieldID field : customFields) {
			// Only CustomFieldID entries in the custom list are reset; other kinds are left alone.
			if (field instanceof CustomFieldID)
				((CustomFieldID) field).resetLoaded();
		}
	}

	/**
	 * Initialize the custom fields by looking at the users
	 * custom column types stored in the settings collection.
	 */
	public static void initCustomFields(DataSource dataSource) {
		// The flag is read before the guard and passed to every getProperties call below.
		boolean bWait = dataSource.getIs2017LoadFirstTime();
		// Only the caller that flips the flag from false to true loads the fields. Later calls do
		// nothing until reloadCustomFields clears the flag.
		if (customFieldsInited.compareAndSet(false, true)) {
			CustomAD customAD = new CustomAD();

			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(4);
			for (Enumeration<SettingsData> settingsCollectionEnum = settingsCollection.elements(); settingsCollectionEnum.hasMoreElements();) {
				SettingsData settingsData = settingsCollectionEnum.nextElement();

				settingsData.getProperties(bWait);

				String fieldTitle = settingsData.get("ExpressionTitle");
				// The settings name is used when no ExpressionTitle is stored.
				String title = (fieldTitle != null) ? fieldTitle : settingsData.getName();

				CustomFieldID fieldID = new CustomFieldID();
				fieldID.setTitle(title);
				fieldID.setType(CUSTOM_FIELD_TYPE);
				fieldID.setClassType(customAD.getClass());
				fieldID.setSettingsData(settingsData);

				// The ID is taken before the field is added, so it is not yet in use in the custom
				// list.
				fieldID.setID(FieldIDList.getUniqueID(FieldIDList.CUSTOM_FIELD_TYPE));
				put(fieldID, CUSTOM_FIELD_TYPE);
			}

			// Listeners are notified once, after every custom field has been added.
			TMSystem.systemBus().publish(SystemEnvelope.create(SystemTopic.FIELDS, FieldType.CUSTOM));
		}
	}

	/**
	 * Force the reload of the custom fields..
	 */
	public static void reloadCustomFields() {
		// The list is cleared before the flag is reset, so the reload does not run into fields
		// left from the last load. The reload always uses the master user.
		for (FieldID field : elements(CUSTOM_FIELD_TYPE)) {
			remove(field);
		}
		fieldListArray[CUSTOM_FIELD_TYPE].clear();
		customFieldsInited.set(false);
		initCustomFields(UserData.getMasterUser());
	}

	/**
	 * Get a unique id that is not currently being used.
	 *
	 * @return A unique id.
	 */
	public static int getUniqueID(int fieldType) {
		return fieldListArray[fieldType].getUniqueID();
	}

	/**
	 * Add a field id to the list.
	 *
	 * @param fieldID
	 */
	public static void put(FieldID fieldID) {
		put(fieldID, DEFAULT_FIELD_TYPE);
	}

	/**
	 * Add a field id to the list with a designated field type.
	 * The field type is the list to add this field id to.
	 *
	 * @param fieldID
	 * @param fieldType
	 */
	public static void put(FieldID fieldID, int fieldType) {
		// Custom fields are the only kind that get title conflict handling and a TM twin.
		if ((fieldType == CUSTOM_FIELD_TYPE) && (fieldID instanceof CustomFieldID)) {
			CustomFieldID existingField = (CustomFieldID) get(fieldID.getTitle(), CUSTOM_FIELD_TYPE);
			CustomFieldID customField = (CustomFieldID) fieldID;
			if (existingField != null) {
				// On a title clash, the new field keeps the plain title if it is a system field,
				// or if it is a user field and the existing one is not a system field. The other
				// field gets " (" + settings user name + ")" appended to its title.
				if (customField.isSystemField() || (customField.isUserField() && !existingField.isSystemField())) {
					// The existing field is removed before its title changes, because the list
					// looks fields up by title.
					remove(existingField);
					existingField.setTitle(existingField.getTitle() + " (" + existingField.getSettingsUserName() + ")");
					fieldListArray[fieldType].put(existingField);
					CustomTMField existingTMField = TMFields.newCustomTMField(existingField);
					fieldListArray[FieldIDList.TM_FIELD_TYPE].put(existingTMField);
					TMFields.appendField(existingTMField);
					fieldListArray[fieldType].put(customField);
				} else {
					customField.setTitle(customField.getTitle() + " (" + customField.getSettingsUserName() + ")");
					fieldListArray[fieldType].put(customField);
				}
			} else {
				fieldListArray[fieldType].put(fieldID);
			}
			// Every custom field added here is paired with a CustomTMField, which is registered in
			// the TM list and in TMFields.
			CustomTMField customTMField = TMFields.newCustomTMField(customField);
			fieldListArray[FieldIDList.TM_FIELD_TYPE].put(customTMField);
			TMFields.appendField(customTMField);
			customField.resetLoaded();
		} else {
			fieldListArray[fieldType].put(fieldID);
		}
	}

	/**
	 * Get a FieldID object from the list given an ID.
	 * This searches all field types in order.
	 *
	 * @param fieldID
	 * @return
	 */
	public static FieldID get(int fieldID) {
		FieldID returnFieldID = null;

		int i = 0;
		// Types are searched in index order and the first match wins, so an ID present under
		// several types resolves to the lowest type index.
		while ((i < NUM_FIELD_TYPES) && (returnFieldID == null)) {
			returnFieldID = get(fieldID, i);

			i++;
		}

		return returnFieldID;
	}

	/**
	 * Get a FieldID object from the list given an ID and type.
	 *
	 * @param fieldID
	 * @param fieldType
	 * @return
	 */
	public static FieldID get(int fieldID, int fieldType) {
		// A negative type falls back to the default list. A type of NUM_FIELD_TYPES or more throws
		// ArrayIndexOutOfBoundsException.
		if (fieldType < 0) {
			fieldType = DEFAULT_FIELD_TYPE;
		}

		return fieldListArray[fieldType].get(fieldID);
	}

	/**
	 * Get a FieldID object from the list given a string ID and type.
	 *
	 * @param stringID String
	 * @param fieldType int
	 * @return FieldID
	 */
	public static FieldID getFieldIDByStringID(String stringID, int fieldType) {
		// Only string IDs with an FID resource entry can be found, because the lookup goes through
		// the numeric ID.
		final Integer fIDInteger = (Integer) resourceHandler.getObject(stringID + "FID");

		if (fIDInteger != null)
			return FieldIDList.get(fIDInteger.intValue(), fieldType);

		return null;
	}

	/**
	 * Get a FieldID object from the list given a title.
	 * This searches all field types in order.
	 *
	 * @param fieldTitle
	 * @return
	 */
	public static FieldID get(String fieldTitle) {
		FieldID returnFieldID = null;

		int i = 0;
		while ((i < NUM_FIELD_TYPES) && (returnFieldID == null)) {
			returnFieldID = get(fieldTitle, i);

			i++;
		}

		return returnFieldID;
	}

	/**
	 * Get a FieldID object from the list given a string ID.
	 * This searches all field types in order.
	 *
	 * @param stringID
	 * @return
	 */
	public static FieldID getFieldIDByStringID(String stringID) {
		FieldID returnFieldID = null;

		int i = 0;
		while ((i < NUM_FIELD_TYPES) && (returnFieldID == null)) {

			returnFieldID = getFieldIDByStringID(stringID, i);

			i++;
		}

		return returnFieldID;
	}

	/**
	 * Get a FieldID object from the list given a title, type
	 *
	 * @param fieldTitle
	 * @param fieldType
	 * @return
	 */
	public static FieldID get(String fieldTitle, int fieldType) {
		// Unlike the numeric lookup, a negative type is not mapped to the default list here.
		return fieldListArray[fieldType].get(fieldTitle);
	}

	/**
	 * Remove a FieldID object from the list.
	 *
	 * @param fieldID
	 */
	public static void remove(FieldID fieldID) {
		// The field is removed from the list of its own type, whatever list it was added through.
		int fieldType = fieldID.getType();
		fieldListArray[fieldType].remove(fieldID);

		if (fieldType == FieldIDList.CUSTOM_FIELD_TYPE) {
			// The TM twin of a custom field shares its numeric ID and is removed and detached
			// along with it.
			FieldID field = FieldIDList.get(fieldID.getID(), FieldIDList.TM_FIELD_TYPE);
			if (field instanceof TMField) {
				TMField tmField = (TMField) field;
				fieldListArray[FieldIDList.TM_FIELD_TYPE].remove(tmField);
				TMFields.detachField(tmField);
			}
		}
	}

	/**
	 * Get a list of all the field titles
	 *
	 * @return
	 */
	public static String[] titles(int fieldType) {
		return fieldListArray[fieldType].titles();
	}

	/**
	 * Returns the full list of FieldIDs
	 *
	 * @return FieldID[]
	 */
	public static FieldID[] elements(int fieldType) {
		// This overload includes hidden fields.
		return elements(fieldType, true);
	}

	/**
	 * Returns the full list of FieldIDs for the given fieldType. Excludes hidden fields unless <code>includeHidden</code>
	 *
	 * @param fieldType int
	 * @param includeHidden boolean
	 * @return FieldID[]
	 */
	public static FieldID[] elements(int fieldType, boolean includeHidden) {
		FieldID[] fields = fieldListArray[fieldType].elements();

		if (!includeHidden) {
			fields = removeHiddenFields(fields);
		}

		return fields;
	}

	/**
	 * Returns the list of Field Ids of the given type for a window.
	 *
	 * @return
	 */
	public static FieldID[] elements(int fieldType, String windowID, boolean showOptions) {
		return fieldListArray[fieldType].elements(windowID, showOptions);
	}

	/**
	 * Returns the full list of FieldIDs in their original order
	 *
	 * @return FieldID[]
	 */
	public static FieldID[] getOriginalOrderList(int fieldType) {
		return fieldListArray[fieldType].getOriginalOrderList();
	}

	/**
	 * Method which iterates through the given array of Fields and returns all FieldIDs flagged as "visible to user"
	 *
	 * @param fields FieldID[]
	 * @return FieldID[]
	 */
	private static FieldID[] removeHiddenFields(FieldID[] fields) {
		ArrayList<FieldID> list = new ArrayList<>();

		for (FieldID fieldID : fields) {
			// Only fields flagged visible to the user are kept, in their original order.
			if (fieldID.isVisibleToUser()) {
				list.add(fieldID);
			}
		}

		return list.toArray(new FieldID[list.size()]);
	}

	public static void changeCustomFieldDependencies(CustomFieldID originalField, CustomFieldID newField) {
		fieldListArray[CUSTOM_FIELD_TYPE].changeCustomFieldDependencies(originalField, newField);
	}

	public static Vector<CustomFieldID> findCustomFieldDependencies(CustomFieldID originalField) {
		return fieldListArray[CUSTOM_FIELD_TYPE].findCustomFieldDependencies(originalField);
	}

	public static Vector<CustomFieldID> findDeepCustomFieldDependencies(CustomFieldID originalField) {
		return fieldListArray[CUSTOM_FIELD_TYPE].findDeepCustomFieldDependencies(originalField);
	}

	/**
	 * Collects numeric default fields and all custom fields.
	 *
	 * @param includeHidden
	 * @return
	 */
	public static Vector<FieldID> findAllNumberFields(boolean includeHidden) {
		return FieldIDList.findAllNumberFields(includeHidden, false);
	}

	/**
	 * Collects numeric default fields, all custom fields and,
	 * if requested, numeric customer defined fields.
	 *
	 * @param includeHidden
	 * @param includeCustomer
	 * @return
	 */
	public static Vector<FieldID> findAllNumberFields(boolean includeHidden, boolean includeCustomer) {
		SymbolAttributeData fieldSAD;
		Vector<FieldID> allNumberFields = new Vector<>();
		FieldID[] fields = FieldIDList.elements(FieldIDList.DEFAULT_FIELD_TYPE,includeHidden);

		for (FieldID fieldId : fields) {
			// A default field counts as numeric only if it can create an attribute instance and
			// that instance reports a number attribute.
			fieldSAD = fieldId.createNewInstanceOfSAD();
			if ((null != fieldSAD) && (fieldSAD.isNumberAttribute())) {
				allNumberFields.addElement(fieldId);
			}
		}

		FieldID[] customFields = FieldIDList.elements(FieldIDList.CUSTOM_FIELD_TYPE, includeHidden);

		// Custom fields are added without a type check.
		for (FieldID fieldId : customFields) {
			allNumberFields.addElement(fieldId);
		}

		if(includeCustomer) {
			FieldID[] customerFields = FieldIDList.elements(FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE, includeHidden);
	
			for (FieldID fieldID : customerFields) {
				if (fieldID instanceof CustomerFieldID) {
					CustomerFieldID customerField = (CustomerFieldID) fieldID;
					// Only integer, double and long customer fields are added. Entries in the
					// customer list that are not CustomerFieldID are skipped.
					if (customerField.getDataType() == CustomerFieldDataType.ValueInteger ||
						customerField.getDataType() == CustomerFieldDataType.ValueDouble ||
						customerField.getDataType() == CustomerFieldDataType.ValueLong) {
						allNumberFields.addElement(fieldID);
					}
				}
			}
		}

		return allNumberFields;
	}

	/**
	 * Unsubscribes the filters behind any filter fields in the list.
	 *
	 * @param fieldIDs List
	 * @param userData DataSource
	 */
	public static void unsubscribeFilterFields(List<ILFieldID> fieldIDs, DataSource userData) {
		FilterList filterList = (FilterList) userData.getSubscriber("FilterList");

		for (ILFieldID ilfieldID : fieldIDs) {
			// Every element must be a FieldID or null; any other ILFieldID throws
			// ClassCastException.
			final FieldID fieldID = (FieldID) ilfieldID;
			if ((fieldID != null) && (fieldID.getType() == FieldIDList.FILTER_FIELD_TYPE)) {
				// Filters are matched by title, which initFilterFields sets to the filter's long
				// name.
				Filter filter = filterList.getFilter(fieldID.getTitle());
				if (filter != null) {
					filter.unSubscribe(false);
				}
			}
		}
	}

	/**
	 * Finds the symbol color using the customer defined fields.
	 *
	 * @param symbolData
	 * @param companyId
	 * @return int
	 */
	public static int findSymbolColor(SymbolData symbolData, CustomerFieldCompanyID companyId) {
		return fieldListArray[CUSTOMER_DEFINED_FIELD_TYPE].findSymbolColor(symbolData, companyId);
	}

	/**
	 * Finds the field color for the symbol using the customer defined fields.
	 *
	 * @param symbolData SymbolData
	 * @param companyId CustomerFieldCompanyID
	 * @return int
	 */
	public static int findFieldColor(SymbolData symbolData, CustomerFieldCompanyID companyId) {
		return fieldListArray[CUSTOMER_DEFINED_FIELD_TYPE].findFieldColor(symbolData, companyId);
	}

	/**
	 * Builds a list of the known fields for the given ids, skipping unknown ids.
	 *
	 * @param defaultFieldIDs int[]
	 * @return List
	 */
	public static List<ILFieldID> createFieldList(int[] defaultFieldIDs) {
		ArrayList<ILFieldID> fieldList = new ArrayList<>();

		for (int i = 0; i < defaultFieldIDs.length; i++) {
			// Unknown IDs are dropped, and the known ones keep the order of the input array.
			FieldID fieldID = get(defaultFieldIDs[i]);

			if (fieldID != null) {
				fieldList.add(fieldID);
			}
		}

		return fieldList;
	}

}
