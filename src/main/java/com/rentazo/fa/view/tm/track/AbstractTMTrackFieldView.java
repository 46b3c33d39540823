/*
 * Adapts a track panel to the TMFieldView contract so the field-selection dialog can read and
 * change the panel's columns. Default fields, selected fields and the parent view are all read
 * from the panel given at construction, and a new selection is turned into headers before being
 * passed back to it.
 */
package com.rentazo.fa.view.tm.track;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.field.TMFieldView;

import java.util.List;

public class AbstractTMTrackFieldView implements TMFieldView
{

  private final AbstractTrackTMPanel trackPanel;

  public AbstractTMTrackFieldView(final AbstractTrackTMPanel abstractTrackTMPanel)
  {
    trackPanel = abstractTrackTMPanel;
  }

  @Override
  public String getViewName()
  {
    return null;
  }

  @Override
  public TMView getViewType()
  {
    return null;
  }

  @Override
  public List<TMFieldHeader> getDefaultTMFields()
  {
    return trackPanel.getDefaultFields();
  }

  @Override
  public List<TMFieldHeader> getSelectedTMFields()
  {
    return trackPanel.getSelectedFields();
  }

  @Override
  public void setSelectedFields(final List<TMField> selectedColumns)
  {
    // Each chosen field is looked up again by its integer ID, so the header wraps the registered
    // TMField instance. IDs with no registered field are dropped, so an empty or wholly unknown
    // list sets an empty selection.
    final ImmutableList.Builder<TMFieldHeader> selectedFieldsBuilder = ImmutableList.builder();
    for (final TMField selectedColumn : selectedColumns)
    {
      final TMField mField = TMFields.getFieldByIntegerKey(selectedColumn.getId());
      if (mField != null)
      {
        selectedFieldsBuilder.add(new TMFieldHeader(mField));
      }
    }
    trackPanel.setSelectedFields(selectedFieldsBuilder.build());
  }

  public View getParentView()
  {
    return trackPanel.getParentView();
  }
}
