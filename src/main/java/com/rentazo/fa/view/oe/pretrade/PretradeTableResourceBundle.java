/*
 * Lists, for each pretrade column, its title, numeric id and cell renderer, plus a cell editor for
 * POV only. Keys are made by joining a field name and a suffix with no separator. FIELDS fixes the
 * column order, and the table looks up each field's entries through it; for example "timing.risk"
 * + "id" gives the key "timing.riskid", which maps to 6.
 */
package com.rentazo.fa.view.oe.pretrade;

import com.rentazo.fa.view.oe.pretrade.renderers.AvgPriceCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.ExpectedRangeCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.MarketImpactCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.POVCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.POVTableCellEditor;
import com.rentazo.fa.view.oe.pretrade.renderers.SpreadCostCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.StrategyNameCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.TimeToFillCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.TimingRiskCellRenderer;
import com.rentazo.fa.view.oe.pretrade.renderers.TotalCostCellRenderer;

import java.util.ListResourceBundle;

public class PretradeTableResourceBundle extends ListResourceBundle {

    /**
     * Key suffixes appended directly to a field name.
     */
    public static final String CELL_RENDERER = "cell.renderer";

    public static final String CELL_EDITOR = "cell.editor";

    public static final String ID = "id";

    public static final String TITLE = "title";
    
    /**
     * Field names; each one in FIELDS must have title, id and renderer entries, while the editor
     * entry is optional.
     */
    public static final String STRATEGY = "strategy";

    public static final String POV = "pov";

    public static final String SPREAD_COST = "spread.cost";

    public static final String MARKET_IMPACT = "market.impact";

    public static final String TOTAL_COST = "total.cost";

    public static final String TIMING_RISK = "timing.risk";

    public static final String EXPECTED_AVG_PX = "expected.avg.px";

    public static final String EXPECTED_RANGE = "expected.range";

    public static final String TIME_TO_FILL = "time.to.fill";

    /**
     * These must equal the ids stored for the strategy and POV fields below, since the table
     * compares column ids against them to size the name column and to allow POV edits.
     */
    public static final int STRATEGY_ID = 1;

    public static final int POV_ID = 2;


    /**
     * The order here is the left-to-right column order.
     */
    public static final String[] FIELDS = { STRATEGY, POV, SPREAD_COST, MARKET_IMPACT, TOTAL_COST, TIMING_RISK,
            EXPECTED_AVG_PX, EXPECTED_RANGE, TIME_TO_FILL };

    @Override
    protected Object[][] getContents() {
        return contents;
    }

    /**
     * The renderers and editor are created once per bundle instance, and because the table holds
     * the bundle in a static field, all its tables share these objects; ids are int literals
     * autoboxed to Integer, which is the type the table casts them to.
     */
    private Object[][] contents = { { STRATEGY + TITLE, "Strategy" }, { STRATEGY + ID, 1 },
            { STRATEGY + CELL_RENDERER,
                    new StrategyNameCellRenderer() },
            { POV + TITLE, "POV" }, { POV + ID, 2 },
            { POV + CELL_RENDERER, new POVCellRenderer() },
            { POV + CELL_EDITOR, new POVTableCellEditor() },
            { SPREAD_COST + TITLE, "Spread Cost" }, { SPREAD_COST + ID, 3 },
            { SPREAD_COST + CELL_RENDERER,
                    new SpreadCostCellRenderer() },
            { MARKET_IMPACT + TITLE, "Market Impact" }, { MARKET_IMPACT + ID, 4 },
            { MARKET_IMPACT + CELL_RENDERER,
                    new MarketImpactCellRenderer() },
            { TOTAL_COST + TITLE, "Total Cost" }, { TOTAL_COST + ID, 5 },
            { TOTAL_COST + CELL_RENDERER,
                    new TotalCostCellRenderer() },
            { TIMING_RISK + TITLE, "Timing Risk" }, { TIMING_RISK + ID, 6 },
            { TIMING_RISK + CELL_RENDERER,
                    new TimingRiskCellRenderer() },
            { EXPECTED_AVG_PX + TITLE, "Expected Avg Price" }, { EXPECTED_AVG_PX + ID, 7 },
            { EXPECTED_AVG_PX + CELL_RENDERER,
                    new AvgPriceCellRenderer() },
            { EXPECTED_RANGE + TITLE, "Expected Range" }, { EXPECTED_RANGE + ID, 8 },
            { EXPECTED_RANGE + CELL_RENDERER,
                    new ExpectedRangeCellRenderer() },
            { TIME_TO_FILL + TITLE, "Time-to-fill" }, { TIME_TO_FILL + ID, 9 },
            { TIME_TO_FILL + CELL_RENDERER,
                    new TimeToFillCellRenderer() }
    };
}
