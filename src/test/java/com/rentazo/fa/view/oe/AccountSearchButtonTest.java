/*
 * Builds an Account+ symbol-query action from the account kind's default template and attaches it
 * to a toggle button panel on a new account frame. Starting the action must put the two symbols in
 * the frame's filter, and stopping it must empty that list. Setup runs on the test thread with a
 * local-settings user whose feature list is set by reflection. All Swing work goes through
 * invokeAndWait, and the frame is disposed in finally.
 */
package com.rentazo.fa.view.oe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.account.filter.AccountAction;
import com.rentazo.fa.data.oe.account.filter.AccountQueryAction;
import com.rentazo.fa.data.plugin.IncompleteActionButtonTypeList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.action.ActionToggleButtonPanel;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Account+ action buttons (feature 19): a button made from the account kind's template, set with
 * two symbols, narrows Account+'s query to them when pressed and lifts it when pressed again.
 */
class AccountSearchButtonTest
{
    @Test
    @Timeout(60)
    void aSearchButtonMadeFromTheAccountTemplateFiltersAccountPlusBySymbol() throws Exception
    {
        LocalSettingsUser user = LocalSettingsUser.install();
        // setFeatureDataForTesting is not public, so it is reached by reflection and handed the
        // list 19, 45 before any Account+ code reads the user's features.
        Method features = UserDataImpl.class.getDeclaredMethod("setFeatureDataForTesting", List.class);
        features.setAccessible(true);
        features.invoke(user, List.of(19, 45));

        // the Create New Action dialog's Account kind: its template, made into an action
        NeoPluginDescription template = (NeoPluginDescription) IncompleteActionButtonTypeList.getButtonTypeList()
                .getList(AccountAction.class).getDefaultIncompletePluginsList().toArray()[0];
        // toArray()[0] takes the first default template, so that list must not be empty;
        // createNewPlugin must yield an AccountQueryAction for the attribute keys below to apply.
        NeoPlugin action = template.createNewPlugin();
        assertInstanceOf(AccountQueryAction.class, action);
        action.setName("AAPL+INTC");
        // what the search setup dialog writes for two symbols, then the list its OK adds it to
        PluginAttributes attributes = action.getAttributes();
        // The keys follow a count-plus-index pattern: NumSymbols is 2, so SymbolSymbolName0 and
        // SymbolSymbolName1 are read as the two entries.
        attributes.put("QueryType", new IntegerAttribute(0, AccountQueryAction.SYMBOL_QUERY));
        attributes.put("NumSymbols", new IntegerAttribute(0, 2));
        attributes.put("SymbolSymbolName0", new StringAttribute(0, "AAPL"));
        attributes.put("SymbolSymbolName1", new StringAttribute(0, "INTC"));
        // add returns the description stored in the complete actions list, and the button panel is
        // given that returned object, not the action itself.
        NeoPluginDescription made = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser()).add(action);

        OEAccountTabbedFrame[] frame = new OEAccountTabbedFrame[1];
        ActionToggleButtonPanel[] panel = new ActionToggleButtonPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new OEAccountTabbedFrame();
            ActionToggleButtonPanel buttonPanel = new ActionToggleButtonPanel("AAPL+INTC");
            // setNeoActions reports whether it took the array; the assert stops the test here if
            // the button would have nothing to start.
            assertTrue(buttonPanel.setNeoActions(new Object[] { made }));
            frame[0].topActionPanel.addButtonPanel(buttonPanel);
            panel[0] = buttonPanel;
        });
        try
        {
            // startAction and stopAction stand in for the first and second press of the toggle
            // button.
            SwingUtilities.invokeAndWait(panel[0]::startAction);
            // An empty invokeAndWait lets any events that startAction queued run before the filter
            // is read from the test thread.
            SwingUtilities.invokeAndWait(() -> {});
            Map<String, SymbolStringList> symbols = frame[0].getFilter().getSearchCriteria().getSymbolList();
            assertEquals(1, symbols.size(), "the pressed button puts its symbols in Account+'s query");
            assertEquals(List.of("AAPL", "INTC"), symbols.values().iterator().next().getSymbolStrings());

            SwingUtilities.invokeAndWait(panel[0]::stopAction);
            SwingUtilities.invokeAndWait(() -> {});
            assertTrue(frame[0].getFilter().getSearchCriteria().getSymbolList().isEmpty(), "pressed again, the filter is lifted");
        }
        finally
        {
            SwingUtilities.invokeAndWait(frame[0]::dispose);
        }
    }
}
