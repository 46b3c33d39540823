/*
 * Reads an inline FIXatdl document through AlgoStrategyFixXmlCache.parse, wraps its one strategy
 * in AlgoStrategyFixXml with a destination, loads pipe-separated name=value imports into it, and
 * collects validate's messages from an AlgoLog. The errors helper also checks that validate's
 * result matches whether any message was logged.
 */
package com.rentazo.fa.data.algovalidation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXmlCache;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategiesT;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A destination's FIXatdl strategy is read with the program's JAXB classes and the values an order
 * import gives it are checked against its parameter bounds and its StrategyEdit rules.
 */
class FixatdlStrategyValidationTest {

    /**
     * MaxPct is required within 1 to 50 and MinPct optional within 0 to 50; the OR edit passes
     * when MinPct is absent (NX) or below MaxPct, and otherwise logs its errorMessage.
     */
    private static final String XML = "<Strategies xmlns='http://www.fixprotocol.org/FIXatdl-1-1/Core'"
            + " xmlns:val='http://www.fixprotocol.org/FIXatdl-1-1/Validation'"
            + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' strategyIdentifierTag='7620'>"
            + "<Strategy name='VWAP' uiRep='Vwap' wireValue='1' version='1'>"
            + "<Parameter name='MaxPct' xsi:type='Int_t' fixTag='7621' use='required' minValue='1' maxValue='50'/>"
            + "<Parameter name='MinPct' xsi:type='Int_t' fixTag='7622' minValue='0' maxValue='50'/>"
            + "<val:StrategyEdit errorMessage='MinPct must be below MaxPct'>"
            + "<val:Edit logicOperator='OR'>"
            + "<val:Edit field='MinPct' operator='NX'/>"
            + "<val:Edit field='MinPct' operator='LT' field2='MaxPct'/>"
            + "</val:Edit></val:StrategyEdit>"
            + "</Strategy></Strategies>";

    private static AlgoStrategyFixXml loadStrategy() {
        StrategiesT strategies = AlgoStrategyFixXmlCache.parse("TEST", XML);
        AlgoStrategyFixXml strategy = new AlgoStrategyFixXml(strategies.getStrategyList().get(0));
        // The destination is set before any import or validation runs on the strategy.
        strategy.setAlgoDestination(new AlgoDestination("TEST", null));
        return strategy;
    }

    private static List<String> errors(AlgoStrategyFixXml strategy, String importValues) {
        // An import that fails to load stops the test here instead of validating stale values.
        assertTrue(strategy.loadFromPipedImport(importValues));
        AlgoLog log = new AlgoLog();
        boolean valid = strategy.validate(log, false, null);
        List<String> messages = new ArrayList<String>();
        for (AlgoLog.Entry entry : log.getErrorList()) {
            messages.add(entry.getMessage());
        }
        // True from validate must go with an empty error list, and false with at least one
        // message.
        assertEquals(messages.isEmpty(), valid);
        return messages;
    }

    @Test
    void importedValuesAreCheckedAgainstBoundsAndRules() {
        AlgoStrategyFixXml strategy = loadStrategy();
        assertEquals("Vwap", strategy.getDisplayName());

        // 5 is below 20 so both rules pass; a MaxPct alone passes through the NX branch; 60 breaks
        // maxValue, 0 breaks minValue, and MinPct 30 is within bounds but not below 20, so only
        // the edit's message appears.
        assertEquals(new ArrayList<String>(), errors(strategy, "MaxPct=20|MinPct=5"));
        assertEquals(new ArrayList<String>(), errors(strategy, "MaxPct=20"));
        assertEquals(List.of("MaxPct must be at most 50"), errors(strategy, "MaxPct=60"));
        assertEquals(List.of("MinPct must be below MaxPct"), errors(strategy, "MaxPct=20|MinPct=30"));
        assertEquals(List.of("MaxPct must be at least 1"), errors(strategy, "MaxPct=0"));
        // Only containment is checked, since other messages may come with the missing-field one.
        assertTrue(errors(strategy, "MinPct=5").contains("Missing value for required strategy field: MaxPct"));
    }

    @Test
    void timestampBoundsKeepTheirDate() {
        // Each case gives the parameter type, a minValue in that type's text form, and the suffix
        // the import value needs for it: "+0000" for the zoned type, none for UTC.
        String[][] cases = { { "TZTimestamp_t", "2020-01-15T09:30:00Z", "+0000" }, { "UTCTimestamp_t", "20200115-09:30:00", "" } };
        for (String[] c : cases) {
            // StartTime is put just before the StrategyEdit, so it sits inside the Strategy
            // element.
            String xml = XML.replace("<val:StrategyEdit", "<Parameter name='StartTime' xsi:type='" + c[0] + "'"
                    + " fixTag='7623' minValue='" + c[1] + "'/><val:StrategyEdit");
            StrategiesT strategies = AlgoStrategyFixXmlCache.parse("TEST", xml);
            AlgoStrategyFixXml strategy = new AlgoStrategyFixXml(strategies.getStrategyList().get(0));
            strategy.setAlgoDestination(new AlgoDestination("TEST", null));

            // 2021-01-04 10:00 is after the 2020-01-15 09:30 minimum and passes; 2020-01-14 10:00
            // has a later time of day but an earlier date and must fail, which only happens if the
            // bound keeps its date.
            assertEquals(new ArrayList<String>(), errors(strategy, "MaxPct=20|StartTime=20210104-10:00:00" + c[2]), c[0]);
            assertTrue(errors(strategy, "MaxPct=20|StartTime=20200114-10:00:00" + c[2]).get(0)
                    .startsWith("StartTime must be at least"), c[0]);
        }
    }

    @Test
    void badDefinitionsAndNamesAreRefused() {
        // Truncated XML parses to null, and an import naming an unknown parameter makes
        // loadFromPipedImport return false.
        assertNull(AlgoStrategyFixXmlCache.parse("TEST", "<Strategies><Strategy"));
        assertFalse(loadStrategy().loadFromPipedImport("NoSuchParameter=4"));
    }
}
