/*
 * Adapts the monitor panel to the TMFieldView contract used by the field-selection dialog. The
 * default fields are every MonitorField value, and the selected fields are read from the panel at
 * call time. setSelectedFields maps the chosen TMField IDs back to MonitorField values and stores
 * them on the panel. createMonitorTMFieldHeaders turns a list of MonitorField values into column
 * headers for either list.
 */
package com.rentazo.fa.view.tm.monitor;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.field.monitor.MonitorField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.container.MonitorTMPanel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.field.TMFieldView;
import com.rentazo.resources.ResourceHandler;

import java.util.Arrays;
import java.util.List;

public class MonitorTMFieldView implements TMFieldView
{
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String TITLE_MONITOR = STRINGS.getString("tm.monitor.title");

    private final MonitorTMPanel monitorPanel;

    public MonitorTMFieldView(final MonitorTMPanel monitorPanel)
    {
        this.monitorPanel = monitorPanel;
    }

    public String getViewName()
    {
        return TITLE_MONITOR;
    }

    public TMView getViewType()
    {
        return TMView.ORDERS_DETAILS;
    }

    public List<TMFieldHeader> getDefaultTMFields()
    {
        // Every MonitorField constant in declaration order, so the default is all monitor columns.
        return createMonitorTMFieldHeaders(Arrays.asList(MonitorField.values()));
    }

    public List<TMFieldHeader> getSelectedTMFields()
    {
        return createMonitorTMFieldHeaders(monitorPanel.getSelectedFields());
    }

    public void setSelectedFields(final List<TMField> selectedColumns)
    {
        final ImmutableList.Builder<MonitorField> selectedFieldsBuilder = ImmutableList.builder();

        for (final TMField selectedColumn : selectedColumns)
        {
            // Columns whose ID has no matching MonitorField are skipped. The rest keep the order
            // of selectedColumns.
            final MonitorField mField = MonitorField.getMonitorFieldByIntID(selectedColumn.getId());
            if (null != mField)
            {
                selectedFieldsBuilder.add(mField);
            }
        }
        monitorPanel.setSelectedFields(selectedFieldsBuilder.build());
    }

    public View getParentView()
    {
        return TMViews.getParentView(monitorPanel.getSplitPane());
    }

    /**
     * Each monitor field yields exactly one header, in input order. The registered TMField for its
     * ID is used when one exists, otherwise a field is created from the monitor field's ID and
     * name.
     */
    public static List<TMFieldHeader> createMonitorTMFieldHeaders(final List<MonitorField> monitorFields)
    {
        final ImmutableList.Builder<TMFieldHeader> headersBuilder = ImmutableList.builder();

        for (final MonitorField monitorField : monitorFields)
        {
            TMField fid = TMFields.getFieldByIntegerKey(monitorField.getId());
            if (null == fid)
            {
                fid = TMField.createField(monitorField.getId(), monitorField.getName());
            }

            final TMFieldHeader header = new TMFieldHeader(fid);
            headersBuilder.add(header);
        }

        return headersBuilder.build();
    }
}
