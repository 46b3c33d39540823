/*
 * Builds a local filter's rule tree from the attributes its filter action stores, runs it through
 * the filter engine over sample symbols, and checks which symbols pass. Each test installs a fresh
 * master user and fills a DefaultPluginAttributes with node strings keyed by id, plus the root
 * key. RuleTreeView then rebuilds the tree from them. The tree's model root becomes the root of
 * the FilterRuleSet that the engine runs.
 */
package com.rentazo.fa.data.quotefilter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.filter.localfilter.BooleanOperator;
import com.rentazo.fa.data.filter.localfilter.FilterRuleSet;
import com.rentazo.fa.data.filter.localfilter.LocalFilterEngine;
import com.rentazo.fa.data.plugin.DefaultPluginAttributes;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.view.filter.local.RuleTreeNode;
import com.rentazo.fa.view.filter.local.RuleTreeView;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A quote view's local filter: its rule tree as the filter action stores it, rebuilt as the
 * action's finish step does, and run over the view's symbols.
 * Rules: Last >= 100 AND (Volume > 1000 OR Last >= High * 0.99).
 */
class LocalQuoteFilterTest {

    /**
     * Last is left unset when null, so a symbol can lack the field the rules compare.
     */
    private static SymbolData symbol(String name, Double last, double volume, double high) {
        SymbolData symbolData = SymbolDataFactory.newInstance(name);
        if (last != null) {
            symbolData.putDoubleAttribute(FieldIDList.get("Last").getID(), last, 0);
        }
        symbolData.putDoubleAttribute(FieldIDList.get("Volume").getID(), volume, 0);
        symbolData.putDoubleAttribute(FieldIDList.get("High").getID(), high, 0);
        return symbolData;
    }

    @Test
    void symbolsPassingTheRuleTreeStay() {
        UserData.setMasterUser(new UserDataImpl());
        DefaultPluginAttributes attributes = new DefaultPluginAttributes();
        // The root key names node "10"; every other entry is a node keyed by its id, and the NODE
        // entries list their children's ids.
        attributes.put(RuleTreeView.ROOT_KEY, new StringAttribute(0, "10"));
        attributes.put("10", new StringAttribute(1, "NODE;AND;11;12;"));
        attributes.put("11", new StringAttribute(2, ";Last;;>=;;100;2"));
        attributes.put("12", new StringAttribute(3, "NODE;OR;13;14;"));
        attributes.put("13", new StringAttribute(4, ";Volume;;>;;1000;2"));
        attributes.put("14", new StringAttribute(5, ";Last;High;>=;*;0.99;0"));

        RuleTreeView ruleTree = new RuleTreeView();
        ruleTree.setAttributes(attributes);
        FilterRuleSet ruleSet = new FilterRuleSet();
        ruleSet.setRootTreeNode((RuleTreeNode) ruleTree.getModel().getRoot());

        List<String> status = new ArrayList<String>();
        // The engine reports its status through this callback; with one rule added it reports
        // "(1)".
        LocalFilterEngine engine = new LocalFilterEngine(status::add);
        engine.addRule(ruleSet, "filter-1");
        assertEquals(List.of("(1)"), status);

        // Traced: HIVOL passes on Last 105 and Volume 5000. CHEAP fails because Last 95 < 100.
        // NEARHIGH fails the volume test but passes because 105 >= 106 * 0.99 = 104.94. OFFHIGH
        // fails both, since 105 < 120 * 0.99 = 118.8. NOLAST has no Last. The passing symbols keep
        // their input order.
        List<SymbolData> symbols = List.of(
                symbol("HIVOL", 105.0, 5000, 110),
                symbol("CHEAP", 95.0, 5000, 96),
                symbol("NEARHIGH", 105.0, 10, 106),
                symbol("OFFHIGH", 105.0, 10, 120),
                symbol("NOLAST", null, 5000, 110));
        assertEquals(List.of(symbols.get(0), symbols.get(2)), engine.doFilter(symbols));

        // With the rule removed, the engine lets every symbol through in its original order.
        engine.removeRule("filter-1");
        assertEquals(symbols, engine.doFilter(symbols));
    }

    @Test
    void aGroupAddedAfterTheRootIsReplacedGoesUnderTheNewRoot() {
        UserData.setMasterUser(new UserDataImpl());
        DefaultPluginAttributes attributes = new DefaultPluginAttributes();
        attributes.put(RuleTreeView.ROOT_KEY, new StringAttribute(0, "10"));
        attributes.put("10", new StringAttribute(1, "NODE;AND;11;12;"));
        attributes.put("11", new StringAttribute(2, ";Last;;>=;;100;2"));
        attributes.put("12", new StringAttribute(3, "NODE;OR;13;14;"));
        attributes.put("13", new StringAttribute(4, ";Volume;;>;;1000;2"));
        attributes.put("14", new StringAttribute(5, ";Last;High;>=;*;0.99;0"));

        RuleTreeView ruleTree = new RuleTreeView();
        ruleTree.setAttributes(attributes);
        // The OR node is the root's second child. Making it the root and clearing the selection
        // leaves addNode with no selected node, and the new operator must land under the current
        // root, giving OR three children: 13, 14 and the new one.
        RuleTreeNode or = (RuleTreeNode) ((RuleTreeNode) ruleTree.getModel().getRoot()).getChildAt(1);
        ruleTree.setRoot(or);
        ruleTree.clearSelection();
        ruleTree.addNode(new BooleanOperator(0));

        assertEquals(or, ruleTree.getModel().getRoot());
        assertEquals(3, or.getChildCount());
    }

    @Test
    void aFieldStillAwaitingItsValueDoesNotPass() {
        UserData.setMasterUser(new UserDataImpl());
        DefaultPluginAttributes attributes = new DefaultPluginAttributes();
        attributes.put(RuleTreeView.ROOT_KEY, new StringAttribute(0, "10"));
        // A tree of a single rule: Last < 50.
        attributes.put("10", new StringAttribute(1, "NODE;AND;11;"));
        attributes.put("11", new StringAttribute(2, ";Last;;<;;50;2"));

        RuleTreeView ruleTree = new RuleTreeView();
        ruleTree.setAttributes(attributes);
        FilterRuleSet ruleSet = new FilterRuleSet();
        ruleSet.setRootTreeNode((RuleTreeNode) ruleTree.getModel().getRoot());
        LocalFilterEngine engine = new LocalFilterEngine(text -> { });
        engine.addRule(ruleSet, "filter-1");

        SymbolData cheap = symbol("CHEAP", 20.0, 5000, 21);
        // Last is requested but its value has not come back yet.
        SymbolData pending = SymbolDataFactory.newInstance("PENDING");
        pending.addNewAttributeID(FieldIDList.get("Last"));
        // Only CHEAP passes, with Last 20 < 50; the symbol without a Last value is dropped rather
        // than compared.
        assertEquals(List.of(cheap), engine.doFilter(List.of(cheap, pending)));
    }
}
