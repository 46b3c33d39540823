/*
 * Holds one action button's mutable settings: its name, colors, chosen actions, which size, price
 * and route inputs are enabled, leveling and three percentages. The fields are package-private, so
 * classes in the same package can read and set them directly as well as through the accessors.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.plugin.action.NeoActionSupport;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;

import java.awt.Color;
import java.util.Collection;

/**
 * Settings of one Action Button.
 */
public class ActionButtonDefinition {
    /**
     * Every field starts at the value clear() restores; accountSelectionOnly starts false and is
     * not touched by clear().
     */
    String currentName = null;
    boolean requireConfirm = false;
    Color currentForeground = null;
    Color currentBackground = null;
    /**
     * The collection setters store the caller's own collection, so later changes to it show up
     * here.
     */
    Collection<String> selectedActions;
    Collection<Class<?>> actionTypesAccepted;
    NeoActionSupport actionsSupported;
    SizeEnabled enableSize = SizeEnabled.SizeNotEnabled;
    PriceEnabled enablePrice = PriceEnabled.PriceNotEnabled;
    RouteEnabled enableRoute = RouteEnabled.RouteNotEnabled;
    boolean enableLeveling = false;
    /**
     * The percentages are kept as text with a default of "100"; nothing here checks that they
     * parse as numbers.
     */
    String originalPct = "100";
    String trueUpPct = "100";
    String leavesPct = "100";
    boolean accountSelectionOnly = false;

    /**
     * Resets every field except accountSelectionOnly, so a button limited to account selection
     * keeps that setting after clear().
     */
    public void clear() {
        currentName = null;
        requireConfirm = false;
        currentForeground = null;
        currentBackground = null;
        // The collections and actionsSupported become null, not empty, so the matching getters
        // return null until they are set again.
        selectedActions = null;
        actionTypesAccepted = null;
        actionsSupported = null;
        enableSize = SizeEnabled.SizeNotEnabled;
        enablePrice = PriceEnabled.PriceNotEnabled;
        enableRoute = RouteEnabled.RouteNotEnabled;
        enableLeveling = false;
        originalPct = "100";
        trueUpPct = "100";
        leavesPct = "100";
    }

    public boolean getAccountSelectionOnly() {
        return accountSelectionOnly;
    }

    public void setAccountSelectionOnly(boolean accountsOnly) {
        this.accountSelectionOnly = accountsOnly;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public boolean isRequireConfirm() {
        return requireConfirm;
    }

    public void setRequireConfirm(boolean requireConfirm) {
        this.requireConfirm = requireConfirm;
    }

    public Color getCurrentForeground() {
        return currentForeground;
    }

    public void setCurrentForeground(Color currentForeground) {
        this.currentForeground = currentForeground;
    }

    public Color getCurrentBackground() {
        return currentBackground;
    }

    public void setCurrentBackground(Color currentBackground) {
        this.currentBackground = currentBackground;
    }

    public Collection<String> getSelectedActions() {
        return selectedActions;
    }

    public void setSelectedActions(Collection<String> selectedActions) {
        this.selectedActions = selectedActions;
    }

    public Collection<Class<?>> getActionTypesAccepted() {
        return actionTypesAccepted;
    }

    public void setActionTypesAccepted(Collection<Class<?>> actionTypesAccepted) {
        this.actionTypesAccepted = actionTypesAccepted;
    }

    public NeoActionSupport getActionsSupported() {
        return actionsSupported;
    }

    public void setActionsSupported(NeoActionSupport actionsSupported) {
        this.actionsSupported = actionsSupported;
    }

    public SizeEnabled getEnableSize() {
        return enableSize;
    }

    public void setEnableSize(SizeEnabled enableSize) {
        this.enableSize = enableSize;
    }

    public PriceEnabled getEnablePrice() {
        return enablePrice;
    }

    public void setEnablePrice(PriceEnabled enablePrice) {
        this.enablePrice = enablePrice;
    }

    public RouteEnabled getEnableRoute() {
        return enableRoute;
    }

    public void setEnableRoute(RouteEnabled enableRoute) {
        this.enableRoute = enableRoute;
    }

    public boolean isEnableLeveling() {
        return enableLeveling;
    }

    public void setEnableLeveling(boolean enableLeveling) {
        this.enableLeveling = enableLeveling;
    }

    public String getOriginalPct() {
        return originalPct;
    }

    public void setOriginalPct(String originalPct) {
        this.originalPct = originalPct;
    }

    public String getTrueUpPct() {
        return trueUpPct;
    }

    public void setTrueUpPct(String trueUpPct) {
        this.trueUpPct = trueUpPct;
    }

    public String getLeavesPct() {
        return leavesPct;
    }

    public void setLeavesPct(String leavesPct) {
        this.leavesPct = leavesPct;
    }
}
