/*
 * Works out which action types and categories are supported by combining enabled categories, an
 * include filter and an exclude filter over the fixed ActionType list. Callers add categories,
 * supported types or excluded types, and each add marks the cached results stale. Every query
 * first calls initSupportedActions, which rebuilds the supported type and category lists only when
 * they are stale. The collections returned by getSupportedActionTypes and
 * getSupportedCategoryTypes are the internal lists themselves, refilled in place on each rebuild.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomSingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.IOIBrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.data.properties.AlertProperties;
import com.rentazo.fa.data.properties.ClickTradingProperties;
import com.rentazo.fa.data.properties.ExtendedProperties;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.NavProperties;
import com.rentazo.fa.data.properties.OrderManagementProperties;
import com.rentazo.fa.data.properties.TargetProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class NeoActionSupport {

    /**
     * Groups action types; categoryClass is what getSupportedCategoryClasses reports for each
     * supported category.
     */
    public static enum ActionCategory {
        OrderActions(OrderAction.class, "Order Actions"), OrderTicket(OrderChangeTicketAction.class, "Order Ticket Actions"), Miscellaneous(ExtendedProperties.class,
                "Miscellaneous");
        private final Class<?> categoryClass;
        private final String displayName;

        private ActionCategory(final Class<?> pAClass, final String pDisplayName) {
            categoryClass = pAClass;
            displayName = pDisplayName;
        }

        public Class<?> getCategoryClass() {
            return categoryClass;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    /**
     * Each entry pairs a category with a class. A null class marks the catch-all "All ..." entry
     * of its category, which the add methods expand into that category's specific types and which
     * never appears in the supported results.
     */
    public static enum ActionType {
        AllOrderActions(ActionCategory.OrderActions, null, "All Order Action Types"),
        Broker(ActionCategory.OrderActions, BrokerAction.class, "Broker Action"),
        CustomBroker(ActionCategory.OrderActions, CustomBrokerAction.class, "Custom Broker Action"),
        IOIBroker(ActionCategory.OrderActions, IOIBrokerAction.class, "IOI Broker Action"),
        Single(ActionCategory.OrderActions, SingleLeggedOrderAction.class, "Single Action"),
        CustomSingle(ActionCategory.OrderActions, CustomSingleLeggedOrderAction.class, "Custom Single Action"),
        MultiOrder(ActionCategory.OrderActions, MultiAction.class, "Multi-Order Action"),
        BundledOrders(ActionCategory.OrderActions, OrderAction.class, "Bundled Order Action"),
        PairsAction(ActionCategory.OrderActions, PairsAction.class, "Pairs Action"),
        PopupTicket(ActionCategory.OrderActions, PopupTicketAction.class, "Popup Ticket Action"),

        AllOrderTicket(ActionCategory.OrderTicket, null, "All Order Ticket Types"),
        OrderTicket(ActionCategory.OrderTicket, OrderTicketAction.class, "Order Ticket Update Actions"),
        ChangeTicket(ActionCategory.OrderTicket, ChangeTicketAction.class, "Change Ticket Update Actions"),

        AllMiscTypes(ActionCategory.Miscellaneous, null, "All Miscellaneous Types"),
        Alerts(ActionCategory.Miscellaneous, AlertProperties.class, "Alert Actions"),
        ClickTrading(ActionCategory.Miscellaneous, ClickTradingProperties.class, "Click Trading"),
        Layout(ActionCategory.Miscellaneous, LayoutProperties.class, "Layouts"),
        Navigation(ActionCategory.Miscellaneous, NavProperties.class, "Navigation"),
        OrderMgt(ActionCategory.Miscellaneous, OrderManagementProperties.class, "Order Management"),
        Target(ActionCategory.Miscellaneous, TargetProperties.class, "Target");

        private final ActionCategory category;
        private final Class<?> actionTypeClass;
        private final String displayName;

        private ActionType(final ActionCategory pCategory, final Class<?> pActionTypeClass, final String pDisplayName) {
            category = pCategory;
            actionTypeClass = pActionTypeClass;
            displayName = pDisplayName;
        }

        public boolean isAllFromCategory() {
            return actionTypeClass == null;
        }

        public boolean isSpecificType() {
            return actionTypeClass != null;
        }

        public ActionCategory getCategory() {
            return category;
        }

        public Class<?> getActionTypeClass() {
            return actionTypeClass;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    /**
     * Enabled categories. A type whose category is missing here is always removed, whatever the
     * filters say.
     */
    private final List<ActionCategory> categoryList = new ArrayList<ActionCategory>();
    /**
     * Include filter holding only specific types; when empty, every specific type of an enabled
     * category passes this check.
     */
    private final List<ActionType> supportedTypesFilter = new ArrayList<ActionType>();
    /**
     * Exclude filter holding only specific types; it is applied after the include filter, so
     * exclusion wins over inclusion.
     */
    private final List<ActionType> excludedTypesFilter = new ArrayList<ActionType>();
    /**
     * Cached results, valid only while needsUpdate is false.
     */
    private final List<ActionCategory> supportedCategories = new ArrayList<ActionCategory>();
    private final List<ActionType> supportedActions = new ArrayList<ActionType>();
    /**
     * Starts true so the first query builds the cached lists.
     */
    private boolean needsUpdate = true;

    /**
     * supportedCategories is not cleared here, but with categoryList empty and needsUpdate set,
     * the next query rebuilds both cached lists as empty.
     */
    public void clearAll() {
        categoryList.clear();
        supportedTypesFilter.clear();
        excludedTypesFilter.clear();
        supportedActions.clear();
        needsUpdate = true;
    }

    /**
     * Null and duplicate categories are ignored, and the stale flag is set only when the list
     * actually changes.
     */
    public void addCategoryType(final ActionCategory addCategory) {
        if ((addCategory != null) && !categoryList.contains(addCategory)) {
            needsUpdate = true;
            categoryList.add(addCategory);
        }
    }

    /**
     * Adding a catch-all enables its category and adds every specific type of that category, e.g.
     * AllOrderTicket enables OrderTicket and adds OrderTicket and ChangeTicket. A specific type
     * also enables its own category. The stale flag is set even when nothing new is added.
     */
    public void addSupportedActionType(final ActionType addActionType) {
        if (addActionType != null) {
            needsUpdate = true;
            if (addActionType.isAllFromCategory()) {
                addCategoryType(addActionType.category);
                for (final ActionType action : ActionType.values()) {
                    if (action.isSpecificType() && (action.category == addActionType.category) && !supportedTypesFilter.contains(action)) {
                        supportedTypesFilter.add(action);
                    }
                }
            } else if (!supportedTypesFilter.contains(addActionType)) {
                supportedTypesFilter.add(addActionType);
                addCategoryType(addActionType.category);
            }
        }
    }

    /**
     * Exclusion never touches categoryList, so excluding a type never enables its category; a
     * catch-all expands to every specific type of its category.
     */
    public void addExcludedActionType(final ActionType excludeActionType) {
        if (excludeActionType != null) {
            needsUpdate = true;
            if (excludeActionType.isAllFromCategory()) {
                for (final ActionType action : ActionType.values()) {
                    if (action.isSpecificType() && (action.category == excludeActionType.category) && !excludedTypesFilter.contains(action)) {
                        excludedTypesFilter.add(action);
                    }
                }
            } else if (!excludedTypesFilter.contains(excludeActionType)) {
                excludedTypesFilter.add(excludeActionType);
            }
        }
    }

    /**
     * Null is never supported; otherwise the answer reflects the rebuilt category list.
     */
    public boolean isCategorySupported(final ActionCategory inActionCategory) {
        if (inActionCategory == null) {
            return false;
        }
        initSupportedActions();
        return supportedCategories.contains(inActionCategory);
    }

    public Collection<ActionCategory> getSupportedCategoryTypes() {
        initSupportedActions();
        return supportedCategories;
    }

    /**
     * One class per supported category, in the same order as supportedCategories.
     */
    public Collection<Class<?>> getSupportedCategoryClasses() {
        initSupportedActions();
        final ArrayList<Class<?>> list = new ArrayList<Class<?>>(supportedCategories.size());
        for (final ActionCategory category : supportedCategories) {
            list.add(category.getCategoryClass());
        }
        return list;
    }

    public boolean isActionSupported(final ActionType inAction) {
        if (inAction == null) {
            return false;
        }
        final Collection<ActionType> allowedActions = getSupportedActionTypes();
        if (allowedActions.size() == 0) {
            return false;
        }
        return allowedActions.contains(inAction);
    }

    /**
     * Matches only on exact runtime class equality, so a subclass of a listed class is not
     * supported. Catch-all entries never reach the loop because the supported list holds only
     * specific types.
     */
    public boolean isActionSupported(final NeoAction inAction) {
        if (inAction == null) {
            return false;
        }
        final Collection<ActionType> allowedActions = getSupportedActionTypes();
        if (allowedActions.size() == 0) {
            return false;
        }
        final Class inActionClass = inAction.getClass();
        boolean supported = false;
        for (final ActionType supportedType : allowedActions) {
            if (supportedType.category == ActionCategory.Miscellaneous) {
                if (inActionClass.equals(supportedType.actionTypeClass)) {
                    supported = true;
                    break;
                }
            } else {
                if (inActionClass.equals(supportedType.actionTypeClass)) {
                    supported = true;
                    break;
                }
            }
        }
        return supported;
    }

    /**
     * Scans every ActionType in declaration order and returns the first exact class match, or null
     * if none matches. A catch-all never matches because equals(null) is false, and a plain
     * OrderAction instance maps to BundledOrders.
     */
    public ActionType getActionType(final NeoAction inAction) {
        if (inAction == null) {
            return null;
        }
        final Class inActionClass = inAction.getClass();
        ActionType actionType = null;
        for (final ActionType action : ActionType.values()) {
            if (inActionClass.equals(action.actionTypeClass)) {
                actionType = action;
                break;
            }
        }
        return actionType;
    }

    public Collection<ActionType> getSupportedActionTypes() {
        initSupportedActions();
        return supportedActions;
    }

    /**
     * One class per supported type in the same order; never null, since only specific types are
     * kept.
     */
    public Collection<Class<?>> getSupportedActionClasses() {
        initSupportedActions();
        final ArrayList<Class<?>> list = new ArrayList<Class<?>>(supportedActions.size());
        for (final ActionType action : supportedActions) {
            list.add(action.getActionTypeClass());
        }
        return list;
    }

    private void initSupportedActions() {
        // The flag is cleared before rebuilding, so later queries reuse the result until the next
        // add or clearAll.
        if (needsUpdate) {
            needsUpdate = false;
            final List<ActionType> allowedActions = new ArrayList<ActionType>();
            final HashSet<ActionType> removeActions = new HashSet<ActionType>();

            // With no enabled category, allowedActions stays empty and both results become empty,
            // whatever the filters hold.
            if ((categoryList != null) && (categoryList.size() > 0)) {
                final boolean hasSupportedTypes = (supportedTypesFilter != null) && (supportedTypesFilter.size() > 0);
                final boolean hasExcludedTypes = (excludedTypesFilter != null) && (excludedTypesFilter.size() > 0);
                // Starts from every specific type in enum order, then removes the ones that fail.
                for (final ActionType actionType : ActionType.values()) {
                    if (actionType.isSpecificType()) {
                        allowedActions.add(actionType);
                    }
                }

                for (final ActionType actionType : allowedActions) {
                    if (!categoryList.contains(actionType.category)) {
                        removeActions.add(actionType);
                    } else {
                        // The include filter is global across categories. After
                        // addCategoryType(Miscellaneous) then addSupportedActionType(Broker), the
                        // filter is non-empty, so Alerts and the other Miscellaneous types are
                        // dropped and only Broker survives.
                        if (hasSupportedTypes && !supportedTypesFilter.contains(actionType)) {
                            removeActions.add(actionType);
                            continue;
                        }
                        // Example: adding Broker and then excluding Broker leaves the include
                        // filter non-empty but removes Broker, giving no supported types at all.
                        if (hasExcludedTypes && excludedTypesFilter.contains(actionType)) {
                            removeActions.add(actionType);
                            continue;
                        }
                    }
                }
                // Removal happens after the loop because removing from allowedActions while
                // iterating it would throw a ConcurrentModificationException.
                allowedActions.removeAll(removeActions);
            }

            // Categories are derived from the surviving types in order of first appearance, so an
            // enabled category whose types were all filtered out is not reported. Example:
            // AllOrderTicket added and then excluded leaves OrderTicket unsupported.
            final ArrayList<ActionCategory> allowedCategories = new ArrayList<ActionCategory>();
            for (final ActionType action : allowedActions) {
                if (!allowedCategories.contains(action.getCategory())) {
                    allowedCategories.add(action.getCategory());
                }
            }

            // The lists are cleared and refilled in place rather than replaced, so collections
            // handed out earlier show the new contents.
            supportedActions.clear();
            supportedActions.addAll(allowedActions);
            supportedCategories.clear();
            supportedCategories.addAll(allowedCategories);
        }
    }
}
