/*
 * Task panel for the targets view that adds a grid container above its table and passes template
 * save and load on to it. The constructor sets the default columns and builds the grid container
 * for this panel's table and basket type. It then installs the container's settings menu, places
 * it at the top of the layout and sends a task predicate built from the current filters. The other
 * template and banner methods of the view interface do nothing or return empty results.
 * setShelfVisible shows or hides the grid container.
 */
package com.rentazo.fa.view.tm.tasks;

import akka.actor.ActorRef;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateLocation;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.tm.template.SelectTemplateView;
import com.rentazo.fa.view.tm.toolbar.GridContainer;
import com.rentazo.fa.view.tm.toolbar.GridPanelFactory;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class TargetsTaskPanel extends TaskPanel implements SelectTemplateView {

    GridContainer gridContainer;

    TargetsTaskPanel() {
        super(TMView.TASKS_TARGETS);
        // getDefaultColumnFormat here reads only static field lookups, so calling it from the
        // constructor does not touch unset fields.
        getTreeTableView().setColumnColumnFormat(getDefaultColumnFormat());
        gridContainer = GridPanelFactory.createGridContainer(this, getTreeTableView(), getBasketType());
        gridContainer.installSettingsMenu(getTreeTableView(), this);
        add(gridContainer.getComponent(), BorderLayout.NORTH);
        // The predicate copies taskFilters as they stand now, so any later change to the set needs
        // another send through updateTaskFilters.
        final TaskPredicate taskPredicate = new TaskPredicate(taskFilters);
        getTreeTableView().getTreeTMTable().getChannelListenerRef().tell(taskPredicate, ActorRef.noSender());
    }

    @Override
    ColumnFormat getDefaultColumnFormat() {
        // Eleven default columns added in this order; six of the keys also appear in the orders
        // panel defaults.
        return ColumnFormat.builder()
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65103"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36904"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65049"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65056"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-26"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-45172"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-22"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65531"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-36872"))
                           .add(
                                TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65472"))
                           .build();
    }

    @Override
    public void saveTemplate(TemplateBuilder templateBuilder) {
        // The base panel saves first, then the grid container adds its entries under the key for
        // the targets view.
        super.saveTemplate(templateBuilder);
        gridContainer.saveTemplate(templateBuilder.viewKeyOf(TMView.TASKS_TARGETS), templateBuilder);
    }

    @Override
    public void loadTemplate(TemplateLayout templateLayout) {
        super.loadTemplate(templateLayout);
        // The grid container loads its entries by the targets view and the name id of the layout
        // just loaded by the base panel.
        gridContainer.loadTemplate(TMView.TASKS_TARGETS, templateLayout.getNameId(), templateLayout);
    }

    @Override
    public void setTemplateLocation(TemplateLocation templateToolbarLocation) {
        // No templates in tasks
    }

    @Override
    public void setAttachedTemplateLayouts(List<TemplateLayout> templateLayouts) {
        // No templates in tasks
    }

    @Override
    public List<TemplateLayout> getAttachedTemplateLayouts() {

        // Callers always see no attached layouts for this panel.
        return Collections.emptyList();
    }

    @Override
    public Optional<TemplateLayout> getSelectedTemplate() {
        return Optional.empty();
    }

    @Override
    public void setSelectedTemplate(String templateName) {
        // No templates in tasks
    }

    @Override public void setTaskBannerBehavior(TaskBannerBehavior behavior) {
        // No banner in tasks
    }

    public void setShelfVisible(boolean visible) {
        // Guards calls made before the constructor has assigned gridContainer.
        if (gridContainer != null) {
            gridContainer.setVisible(visible);
        }
    }
}
