/*
 * Order-entry action plugin described as "Target", whose behaviour comes from abilities named by
 * class. The constructor runs initAction from the superclass, and initAbilities builds a
 * collection that pairs a default order trigger handler with TargetFinishAbility, which sends the
 * order message.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.oe.OrderEntryAction;

public class TargetAction extends OrderEntryAction {

    public TargetAction() {
        initAction();
    }

    @Override
    protected void initAbilities() {
        // The abilities are given as fully qualified class names, so renaming either class breaks
        // this silently at compile time.
        PluginAbilityCollection abil = new PluginAbilityCollection(NeoAction.class);
        try {
            abil.setHandleTriggerAbility("com.rentazo.fa.view.action.defaultactions.DefaultOrderHandleTriggerAbility");
            abil.setFinishAbility("com.rentazo.fa.view.oe.consolidator.actions.TargetFinishAbility");
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // This runs even when an ability class could not be created, so the collection is set
        // either way.
        super.setAbilityCollection(abil);
    }

    public void cleanup() {
    }

    @Override
    public Class<?> getPluginVarietyClass() {
        return TargetAction.class;
    }

    @Override
    public String getPluginVarietyDescription() {
        return "Target";
    }

}
