/*
 * Applies or removes one action's filter on a local filter table, using attributes placed on the
 * action just before finish. LOCAL_TABLE holds the table and SWITCH picks the branch. When
 * switched on, it builds a rule tree from the attributes and wraps its root in a FilterRuleSet
 * with a delay and a today's-symbols flag. That set is registered on the table under the action's
 * ID, and the table is named after the action. When switched off, the rule under that ID is
 * removed. Both paths return true.
 */
package com.rentazo.fa.view.action.defaultactions.filter;

import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.filter.localfilter.FilterRuleSet;
import com.rentazo.fa.data.plugin.FinishAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.filter.local.LocalFilterTable;
import com.rentazo.fa.view.filter.local.RuleTreeNode;
import com.rentazo.fa.view.filter.local.RuleTreeView;

import java.text.NumberFormat;
import java.text.ParseException;

public class FilterFinishAbility implements FinishAbility {

  public boolean performAbility(NeoPlugin action) {
    PluginAttributes attributes = action.getAttributes();
    // Precondition: SWITCH must hold a non-null Boolean and LOCAL_TABLE a LocalFilterTable, as
    // FilterHandleTriggerAbility puts them.
    LocalFilterTable table = (LocalFilterTable) attributes.get("LOCAL_TABLE");
    Boolean doFilter = (Boolean) attributes.get("SWITCH");

    if (doFilter.booleanValue())    // true
    {
      // The view is used only to turn the attribute map into a RuleTreeNode tree; its model root
      // becomes the rule set's root.
      RuleTreeView ruleTree = new RuleTreeView();
      ruleTree.setAttributes(attributes);

      FilterRuleSet ruleSet = new FilterRuleSet();
      ruleSet.setRootTreeNode((RuleTreeNode)ruleTree.getModel().getRoot());

      // get delay value
      StringAttribute delayStrAtt = (StringAttribute) attributes.get("DELAY");
      try {
        // Parsing uses the default locale and intValue truncates, so "2.9" gives 2. On a
        // ParseException the delay is not set and the rule is still added.
        int delay = NumberFormat.getInstance().parse(delayStrAtt.getString()).intValue();
        ruleSet.setTimeDelay(delay);
      }
      catch (ParseException e) {
        e.printStackTrace();
      }

      //  get checkbox value for today's symbols only
      StringAttribute isTodaysSymsStrAtt = (StringAttribute) attributes.get("IS_TODAY_SYMS");
      boolean isTodaysSyms = Boolean.valueOf(isTodaysSymsStrAtt.toString()).booleanValue();
      ruleSet.setDoTodaysSymsOnly(isTodaysSyms);

      // The removeRule call in the off branch uses the same action ID key.
      table.addRule(ruleSet, action.getID());
      table.setFilterName(action.getName());

    }
    else    // false
    {
      table.removeRule(action.getID());
    }

    return true;
  }

  public Object clone() {
    Object returnObject = null;
    try {
      returnObject = super.clone();
    }
    catch (CloneNotSupportedException e) {}
    return returnObject;
  }

  public void cleanup() {
  }
}
