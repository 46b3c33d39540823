/*
 * Routes filter choices from the detail views into the tree table, one filter domain per setter.
 * Each setter either installs a TableFilter for its domain with setTableFilter or clears that
 * domain when given nothing, so the row, FU, OE-action, wave and targets filters on the shared
 * tmTable are managed independently. The targets setter also posts a banner event on the view
 * event bus, so the banner text follows the filter state.
 */
package com.rentazo.fa.view.tm.filter;

import com.rentazo.fa.data.tm.filter.TableFilter;
import com.rentazo.fa.data.tm.filter.TargetsTableFilter;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.banner.event.TargetOrderFilterBannerEvent;
import com.rentazo.fa.view.tm.filter.fu.FuFilter;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.util.StringOut;

import java.util.List;

public class DetailsFilterableTable extends ColumnsFilterableTable implements DetailsFilterDataProvider, FuFilterDataProvider
{
    /**
     * Resolved once when the class loads, from the language bundle, and posted as the banner text
     * while a targets filter is active.
     */
    private static final String BANNER_MSG = Resource.getResource(TradeManagerLangBundle.class).getResourceString("tm.banner.targetorders");

    public DetailsFilterableTable(TreeTMTable tmTable)
    {
        super(tmTable);
    }

    @Override
    public void setSelectionFilters(List<AbstractTreeTableNode> selectedNodes)
    {
        if (selectedNodes == null || selectedNodes.isEmpty())
        {
            // Clear selection filter
            tmTable.clearTableFilter(TableFilter.FilterDomain.ROW);
        }
        else
        {
            // Only a single selected row can drive the row filter; with two or more nodes the
            // message is printed and the current row filter stays as it was.
            if (selectedNodes.size() > 1)
            {
                StringOut.println("Error: Cannot select more than one summary row");
            }
            else
            {
                RowTableFilter rowTableFilter = new RowTableFilter(selectedNodes.get(0), tmTable.getBasketType());
                tmTable.setTableFilter(rowTableFilter);
            }

        }
    }

    @Override
    public void setFuFilters(List<FuFilter> fuFilters)
    {
        if (fuFilters == null || fuFilters.isEmpty())
        {
            // Clear FU filter
            tmTable.clearTableFilter(TableFilter.FilterDomain.FU);
        }
        else
        {
            FuTableFilter fuTableFilter = new FuTableFilter(fuFilters);
            tmTable.setTableFilter(fuTableFilter);
        }

    }

    @Override
    public void setOEActionsFilters(final OEActionsTableFilter oeActionsTableFilter)
    {
        // Installs a frozen copy, so later add or remove calls on the mutable filter do not change
        // what the table applies until requestOrderData sends it again.
        tmTable.setTableFilter(new ImmutableOEActionsTableFilter(oeActionsTableFilter));
    }


    @Override
    public void setWaveFilter(WaveTableFilter waveTableFilter)
    {
        tmTable.setTableFilter(waveTableFilter);
    }

    @Override
    public void setTargetsFilter(TargetsTableFilter targetsTableFilter)
    {
        if (targetsTableFilter != null)
        {
            tmTable.setTableFilter(targetsTableFilter);
            TMViews.TMVIEW_EVENT_BUS.post(new TargetOrderFilterBannerEvent(tmTable, BANNER_MSG));
        }
        else
        {
            // Null means clear: the TARGETS domain is removed and an empty message is posted so
            // the banner no longer shows the targets text.
            tmTable.clearTableFilter(TableFilter.FilterDomain.TARGETS);
            TMViews.TMVIEW_EVENT_BUS.post(new TargetOrderFilterBannerEvent(tmTable, ""));
        }
    }
}
