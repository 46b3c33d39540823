/*
 * Base for study settings panels: it captures the study's display name at construction and leaves
 * the content and commitSettings to each subclass.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.studies.FXStudy;

import java.awt.Container;

import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;

public abstract class BaseConfigurationPanel extends BorderPane
{
    private String displayName = "";

    public BaseConfigurationPanel(final FXStudy study)
    {
        super();
        // The name is copied once, so a later rename of the study does not reach an open panel.
        this.displayName = study.getDisplayName();
        this.setMaxSize(Region.USE_COMPUTED_SIZE, Region.USE_COMPUTED_SIZE);
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public abstract void commitSettings();

    public void setSwingParentContainer(final Container container)
    {
    } // Default setter does nothing
}
