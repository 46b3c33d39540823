/*
 * Gathers the hotkey properties of every kind into one list and writes edited ones back.
 * getAllPropertiesCollection asks each properties class for its values, which can trigger their
 * lazy loading, and concatenates them. commitProperties takes such a collection, sorts each item
 * by type and registers or unregisters it in that type's map while saving or deleting the matching
 * settings record of the master user. The synchronized accessors wrap each type's shared map.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtendedPropertiesManager {
	private static final Logger log = LoggerFactory.getLogger(ExtendedPropertiesManager.class);
	/**
	 * Cached data source, filled on the first getUserData call or replaced by setDataSource;
	 * commitProperties does not read it and fetches the master user itself.
	 */
	private static DataSource userData = null;

	/**
	 * Unsupported constructor - do not call.
	 */
	private ExtendedPropertiesManager() {
		// Throwing stops even reflective construction from yielding an instance.
		throw new AssertionError();
	}

	public static DataSource getUserData() {
		if(userData == null) {
			userData = UserData.getMasterUser();
		}
		return userData;
	}
	
	/**
	 * Replaces the cached source; passing null makes the next getUserData fall back to the master
	 * user.
	 */
	public static void setDataSource(DataSource dataSource) {
		userData = dataSource;
	}

	/**
	 * Sizes are summed first so the list is allocated once at its final size: with 3 action and 2
	 * layout bindings and no others, the capacity is 5. Null collections are skipped in both
	 * counting and adding. The list is new, but its elements are the live objects held in each
	 * type's map.
	 */
	public static Collection<ExtendedProperties> getAllPropertiesCollection() {
		int initialSize = 0;

		Collection<ActionProperties> actionProps = ActionProperties.getActionPropertyValues();
		if (actionProps != null) {
			initialSize += actionProps.size();
			log.info("Loaded Action Hotkeys:" + actionProps.size());
		}

		Collection<LayoutProperties> layoutProps = LayoutProperties.getLayoutPropertyValues();
		if (layoutProps != null) {
			initialSize += layoutProps.size();
			log.info("Loaded Layout Hotkeys:" + layoutProps.size());
		}

		Collection<NavProperties> navProps = NavProperties.getNavPropertyValues();
		if (null != navProps) {
			initialSize += navProps.size();
			log.info("Loaded Navigation hotkeys:" + navProps.size());
		}

		Collection<AlertProperties> alertProps = AlertProperties.getAlertPropertyValues();
		if (alertProps != null) {
			initialSize += alertProps.size();
			log.info("Loaded Alert hotkeys:" + alertProps.size());
		}

		Collection<TargetProperties> targetProps = TargetProperties.getTargetPropertyValues();
		if (targetProps != null) {
			initialSize += targetProps.size();
			log.info("Loaded Target hotkeys:" + targetProps.size());
		}

		Collection<ClickTradingProperties> clickTradingProps = ClickTradingProperties.getClickTradingPropertyValues();
		if (clickTradingProps != null) {
			initialSize += clickTradingProps.size();
			log.info("Loaded Click Trading hotkeys:" + clickTradingProps.size());
		}

		Collection<OrderManagementProperties> orderManagementProps = OrderManagementProperties.getOrderManagementPropertyValues();
		if (orderManagementProps != null) {
			initialSize += orderManagementProps.size();
			log.info("Loaded Order Management hotkeys:" + orderManagementProps.size());
		}

		// Layout bindings come first, then action, navigation, alert, target, click trading and
		// order management, an order unlike the counting order above.
		List<ExtendedProperties> propertiesList = new ArrayList<ExtendedProperties>(initialSize);

		if (null != layoutProps) {
			propertiesList.addAll(layoutProps);
		}

		if (null != actionProps) {
			propertiesList.addAll(actionProps);
		}

		if (null != navProps) {
			propertiesList.addAll(navProps);
		}

		if (null != alertProps) {
			propertiesList.addAll(alertProps);
		}

		if (null != targetProps) {
			propertiesList.addAll(targetProps);
		}

		if (null != clickTradingProps) {
			propertiesList.addAll(clickTradingProps);
		}

		if (null != orderManagementProps) {
			propertiesList.addAll(orderManagementProps);
		}

		return propertiesList;
	}

	/**
	 * Each call makes a new wrapper that locks on itself, so callers holding different wrappers do
	 * not exclude each other; writes still reach the shared map.
	 */
	public static Map<String, LayoutProperties> getSynchronizedLayoutProperties() {
		return Collections.synchronizedMap(LayoutProperties.getLayoutPropertyMap());
	}

	public static Map<String, ActionProperties> getSynchronizedActionProperties() {
		return Collections.synchronizedMap(ActionProperties.getActionPropertyMap());
	}

	public static Map<String, NavProperties> getSynchronizedNavProperties() {
		return Collections.synchronizedMap(NavProperties.getNavPropertyMap());
	}

	public static Map<String, AlertProperties> getSynchronizedAlertProperties() {
		return Collections.synchronizedMap(AlertProperties.getAlertPropertyMap());
	}

	/**
	 * Writes through this wrapper reach the map's put(String, ...) and remove(Object), so keys are
	 * still lower-cased and KeyMapEvents still posted.
	 */
	public static Map<String, ClickTradingProperties> getSynchronizedClickTradingProperties() {
		return Collections.synchronizedMap(ClickTradingProperties.getClickTradingPropertyMap());
	}

	public static Map<String, OrderManagementProperties> getSynchronizedOrderManagementProperties() {
		return Collections.synchronizedMap(OrderManagementProperties.getOrderManagementPropertyMap());
	}

	/**
	 * The collections for all six types are fetched once before the loop, selected by codes 1, 12,
	 * 13, 16, 34 and 35. Objects matching none of the six tested types are skipped. Stored records
	 * are looked up by the exact name, while the click-trading map lower-cases it.
	 */
	public static void commitProperties(Collection<ExtendedProperties> propertyValues) {
		DataSource userData = UserData.getMasterUser();
		SettingsCollection scLayouts = userData.getSettingsCollection(
				1);
		SettingsCollection scActions = userData.getSettingsCollection(
				12);
		SettingsCollection scNavigations = userData.getSettingsCollection(
				13);
		SettingsCollection scAlerts = userData.getSettingsCollection(
				16);
		SettingsCollection scClickTrading = userData.getSettingsCollection(
			34);
		SettingsCollection scOrderManagement = userData.getSettingsCollection(35);

		for (ExtendedProperties obj : propertyValues) {
			// Layout entries differ from the rest: a stored record is updated only if one exists,
			// none is created or deleted, and the map receives the object whatever its key
			// sequence.
			if (obj instanceof LayoutProperties) {
				LayoutProperties lProps = (LayoutProperties) obj;
				String layoutName = lProps.getPropertyKey();
				LayoutSettingsData lsd = (LayoutSettingsData) scLayouts.get(
						layoutName);
				if (lsd != null) {
					lsd.updateProperties(lProps);
					userData.saveSetting(lsd);
				}

				LayoutProperties.getLayoutPropertyMap().put(
						lProps.getPropertyKey(), lProps);
			} else if (obj instanceof NavProperties) {
				NavProperties nProps = (NavProperties) obj;
				String actionName = nProps.getPropertyKey();
				KeySequence kSequence = nProps.getKeySequence();
				NavSettingsData nsd = (NavSettingsData) scNavigations.get(
						actionName);
				// With a sequence, the record is created if missing and the binding registered
				// before its values are copied in and saved; without one, it is unregistered and
				// any stored record deleted. The action, alert, click-trading and order-management
				// branches below follow the same steps.
				if (kSequence != null) {
					if (nsd == null) {
						nsd = new NavSettingsData(actionName, true);
					}
					NavProperties.getNavPropertyMap().put(
							nProps.getPropertyKey(), nProps);
					nsd.updateProperties(nProps);
					userData.saveSetting(nsd);
				} else {
					NavProperties.getNavPropertyMap().remove(
							nProps.getPropertyKey());
					if (nsd != null) {
						userData.deleteSetting(nsd);
					}
				}
			} else if (obj instanceof ActionProperties) {
				ActionProperties aProps = (ActionProperties) obj;
				String actionName = aProps.getPropertyKey();
				KeySequence kSequence = aProps.getKeySequence();
				ActionSettingsData asd = (ActionSettingsData) scActions.get(
						actionName);
				if (kSequence != null) {
					if (asd == null) {
						asd = new ActionSettingsData(actionName, true);
					}
					ActionProperties.getActionPropertyMap().put(
							aProps.getPropertyKey(), aProps);
					asd.updateProperties(aProps);
					userData.saveSetting(asd);
				} else {
					ActionProperties.getActionPropertyMap().remove(
							aProps.getPropertyKey());
					if (asd != null) {
						userData.deleteSetting(asd);
					}
				}
			} else if (obj instanceof AlertProperties) {
				AlertProperties aProps = (AlertProperties) obj;
				String name = aProps.getPropertyKey();
				KeySequence kSequence = aProps.getKeySequence();
				AlertSettingsData asd = (AlertSettingsData) scAlerts.get(name);
				if (kSequence != null) {
					if (asd == null) {
						asd = new AlertSettingsData(name, true);
					}
					AlertProperties.getAlertPropertyMap().put(
							aProps.getPropertyKey(), aProps);
					asd.updateProperties(aProps);
					userData.saveSetting(asd);
				} else {
					AlertProperties.getAlertPropertyMap().remove(
							aProps.getPropertyKey());
					if (asd != null) {
						userData.deleteSetting(asd);
					}
				}
			} else if (obj instanceof ClickTradingProperties) {
				// Repeats ClickTradingProperties.saveProperties, except that the collection is the
				// one fetched before the loop.
				ClickTradingProperties clProps = (ClickTradingProperties) obj;
				String name = clProps.getPropertyKey();
				KeySequence kSequence = clProps.getKeySequence();
				ClickTradingSettingsData clsd = (ClickTradingSettingsData) scClickTrading.get(name);
				if (kSequence != null) {
					if (clsd == null) {
						clsd = new ClickTradingSettingsData(name, true);
					}
					ClickTradingProperties.getClickTradingPropertyMap().put(
						clProps.getPropertyKey(), clProps);
					clsd.updateProperties(clProps);
					userData.saveSetting(clsd);
				} else {
					ClickTradingProperties.getClickTradingPropertyMap().remove(
						clProps.getPropertyKey());
					if (clsd != null) {
						userData.deleteSetting(clsd);
					}
				}
			} else if (obj instanceof OrderManagementProperties) {
				OrderManagementProperties omProps = (OrderManagementProperties) obj;
				String name = omProps.getPropertyKey();
				KeySequence kSequence = omProps.getKeySequence();
				OrderManagementSettingData omsd = (OrderManagementSettingData) scOrderManagement.get(name);
				if (kSequence != null) {
					if (omsd == null) {
						omsd = new OrderManagementSettingData(name, true);
					}
					OrderManagementProperties.getOrderManagementPropertyMap().put(
						omProps.getPropertyKey(), omProps);
					omsd.updateProperties(omProps);
					userData.saveSetting(omsd);
				} else {
					OrderManagementProperties.getOrderManagementPropertyMap().remove(
							omProps.getPropertyKey());
					if (omsd != null) {
						userData.deleteSetting(omsd);
					}
				}
			}
		}
	}
}
