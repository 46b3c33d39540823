/*
 * Lets the user pick the up, down and flat colors of a volume study. Each of the three color
 * pickers starts from the matching study property and sits in a two-column grid, with labels
 * taking 25 percent of the width. commitSettings writes the picked colors back to the study, and
 * nothing changes on the study before that call.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.studies.VolumeStudy;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

/**
 * Configuration panel to be used with the VolumeStudy to allow the user to manage the
 * study's configuration settings.
 */
public class VolumeStudyConfigPanel extends BaseConfigurationPanel
{
    /**
     * Label texts for the three grid rows, in display order.
     */
    private static final String UP_COLOR = "Up Color";
    private static final String DOWN_COLOR = "Down Color";
    private static final String FLAT_COLOR = "Flat Color";

    private VolumeStudy study;

    private ColorPicker upColorPicker = new ColorPicker();
    private ColorPicker downColorPicker = new ColorPicker();
    private ColorPicker flatColorPicker = new ColorPicker();

    public VolumeStudyConfigPanel(VolumeStudy study)
    {
        super(study);
        // Stored before init runs because init seeds each picker from this study's color
        // properties.
        this.study = study;
        init();
    }

    private void init()
    {
        upColorPicker.setValue(study.upColorProperty()
                .get());

        downColorPicker.setValue(study.downColorProperty()
                .get());

        flatColorPicker.setValue(study.flatColorProperty()
                .get());

        // Same 25/75 label/control split as the other study panels, so their dialogs line up.
        ColumnConstraints labelColumn = new ColumnConstraints();
        labelColumn.setPercentWidth(25.0);
        ColumnConstraints valueColumn = new ColumnConstraints();
        valueColumn.setPercentWidth(75.0);

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("rentazo-dialog");
        gridPane.getColumnConstraints()
                .addAll(labelColumn, valueColumn);

        gridPane.add(new Label(UP_COLOR), 0, 0);
        gridPane.add(upColorPicker, 1, 0);
        gridPane.add(new Label(DOWN_COLOR), 0, 1);
        gridPane.add(downColorPicker, 1, 1);
        gridPane.add(new Label(FLAT_COLOR), 0, 2);
        gridPane.add(flatColorPicker, 1, 2);

        setCenter(gridPane);
    }

    @Override
    public void commitSettings()
    {
        Color upColor = upColorPicker.getValue();
        study.upColorProperty()
                .set(upColor);

        Color downColor = downColorPicker.getValue();
        study.downColorProperty()
                .set(downColor);

        Color flatColor = flatColorPicker.getValue();
        study.flatColorProperty()
                .set(flatColor);
    }
}
