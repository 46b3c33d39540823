/*
 * Holds the display settings of one chart as JavaFX observable properties, so views can bind to
 * them and change them. Instances start from the class constants, plus a tick-label pattern for
 * each time unit and a font converted from the look-and-feel theme font. saveLayoutJSON writes the
 * persisted subset into one JSON object. loadLayoutJSON reads such objects back and overwrites the
 * matching properties. Both methods share the private key constants, so a key must stay identical
 * in both for a saved layout to load again.
 */
package com.rentazo.fa.view.chartfx;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.util.StringOut;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleMapProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.util.Pair;

/**
 * Each instance owns its own property objects; only the static constants and the two static lists
 * are shared between instances.
 */
public class FXChartSettings {

    /**
     * Persisted key names, used by both loadLayoutJSON and saveLayoutJSON; renaming one stops
     * older saved layouts from loading that value.
     */
    private static final String JSON_DAY_BUFFER = "day.buffer";
    private static final String JSON_FONT = "font";
    private static final String JSON_HORIZ_ZERO_LINE_COLOR = "horizontal.zero.line.color";
    private static final String JSON_HORIZ_ZERO_LINE_STROKE_WIDTH = "horizontal.zero.line.stroke.width";
    private static final String JSON_HORIZONTAL_ZERO_LINE_STROKE_PATTERN_ID = "horizontal.zero.line.stroke.pattern.id";
    private static final String JSON_VERTICAL_GRIDLINE_SHOW = "vertical.gridline.show";
    /**
     * The spelling of this key is the one already stored in saved layouts, and both load and save
     * use it, so it has to stay as it is to keep reading them.
     */
    private static final String JSON_VERTICAL_GRIDLINE_COLOR = "vertival.gridline.color";
    private static final String JSON_VERTICAL_GRIDLINE_OPACITY = "vertical.grid.line.opacity";
    private static final String JSON_VERTICAL_GRIDLINE_STROKE_WIDTH = "vertical.grid.line.stroke.width";
    private static final String JSON_VERTICAL_GRIDLINE_STROKE_PATTERN_ID = "vertical.grid.line.stroke.pattern.id";
    private static final String JSON_HORIZONTAL_GRIDLINE_SHOW = "horizontal.grid.line.show";
    private static final String JSON_HORIZONTAL_GRIDLINE_COLOR = "horizontal.grid.line.color";
    private static final String JSON_HORIZONTAL_GRIDLINE_OPACITY = "horizontal.grid.line.opacity";
    private static final String JSON_HORIZONTAL_GRIDLINE_STROKE_WIDTH = "horizontal.grid.line.stroke.width";
    private static final String JSON_HORIZONTAL_GRIDLINE_STROKE_PATTERN_ID = "horizontal.grid.line.stroke.pattern.id";
    private static final String JSON_Y_AXIS_TEXT_COLOR = "y.axis.text.color";
    private static final String JSON_X_AXIS_TEXT_COLOR = "x.axis.text.color";
    private static final String JSON_ALTERNATING_ROW_COLOR_SHOW = "alternating.row.color.show";
    private static final String JSON_ALTERNATING_ROW_COLOR = "alternating.row.color";
    private static final String JSON_ALTERNATING_ROW_OPACITY = "alternating.row.opacity";
    private static final String JSON_ALTERNATING_COLUMN_COLOR_SHOW = "alternating.column.color.show";
    private static final String JSON_ALTERNATING_COLUMN_COLOR = "alternating.column.color";
    private static final String JSON_ALTERNATING_COLUMN_OPACITY = "alternating.column.opacity";

    /**
     * Seeds maxChartPanesProperty; MAXIMUM_STUDIES below seeds maxStudiesPerPaneProperty. Neither
     * limit is written to or read from JSON.
     */
    public static final int MAXIMUM_PANES = 4;
    public static final int MAXIMUM_STUDIES = 6;

    private static final int DEFAULT_HORIZONTAL_ZERO_LINE_STROKE_WIDTH = 1;
    /**
     * Pattern ids are LineStyles constants, stored as plain ints in the properties and in JSON.
     */
    private static final int DEFAULT_HORIZONTAL_ZERO_LINE_PATTERN_ID = LineStyles.SOLID;

    public static final Color DEFAULT_HORIZONTAL_ZERO_LINE_COLOR = Color.WHITE;

    /**
     * The boxed defaults are unboxed when handed to the property constructors and to the
     * asBoolean, asInt and asDouble fallbacks in loadLayoutJSON.
     */
    public static final Boolean DEFAULT_VERTICAL_GRIDLINE_SHOW = true;
    public static final Integer DEFAULT_VERTICAL_GRIDLINE_STROKE_WIDTH = 1;
    public static final Integer DEFAULT_VERTICAL_GRIDLINE_PATTERN = LineStyles.DASH_2_4;

    /**
     * Not final, so a color assigned here before an instance is built becomes that instance's
     * starting color, and also the fallback passed to ChartFXUtil.loadColorFromJSON during
     * loading. The same holds for DEFAULT_HORIZONTAL_GRIDLINE_COLOR.
     */
    public static Color DEFAULT_VERTICAL_GRIDLINE_COLOR = Color.GRAY;
    public static final Double DEFAULT_VERTICAL_GRIDLINE_OPACITY = 0.5;

    public static final Boolean DEFAULT_HORIZONTAL_GRIDLINE_SHOW = true;
    public static final Integer DEFAULT_HORIZONTAL_GRIDLINE_STROKE_WIDTH = 1;
    public static final Integer DEFAULT_HORIZONTAL_GRIDLINE_PATTERN = LineStyles.DASH_4_5;

    public static Color DEFAULT_HORIZONTAL_GRIDLINE_COLOR = Color.GRAY;
    public static final Double DEFAULT_HORIZONTAL_GRIDLINE_OPACITY = 0.5;

    public static final Color DEFAULT_X_AXIS_TEXT_COLOR = Color.WHITE;
    public static final Color DEFAULT_Y_AXIS_TEXT_COLOR = Color.WHITE;

    public static final Boolean DEFAULT_ALTERNATE_ROW_COLOR_SHOW = false;
    public static final Color DEFAULT_ALTERNATE_ROW_COLOR = Color.WHITE;
    public static final Double DEFAULT_ALTERNATE_ROW_COLOR_OPACITY = 0.5;

    public static final Boolean DEFAULT_ALTERNATE_COLUMN_COLOR_SHOW = false;
    public static final Color DEFAULT_ALTERNATE_COLUMN_COLOR = Color.WHITE;
    public static final Double DEFAULT_ALTERNATE_COLUMN_COLOR_OPACITY = 0.5;

    /**
     * Pattern strings shared with the tick-label map filled in the constructor: hours and minutes
     * use the HH:mm form, seconds use the HH:mm:ss form.
     */
    public static final String DATE_FORMAT_H_M_S = "HH:mm:ss";
    public static final String DATE_FORMAT_H_m = "HH:mm";
    public static final String DATE_FORMAT_Y_M_D = "yyyy-MM-dd";
    /**
     * Private and filled once in the static block, in the order seconds, minutes, date.
     */
    private final static List<String> DATE_FORMATS = new ArrayList<>();
    /**
     * Static and observable, so one list is shared by every instance and by anything bound to it;
     * the static block fills it with eight units, from MILLIS up to YEARS.
     */
    public final static ObservableList<ChronoUnit> CHRONO_UNITS = FXCollections.observableArrayList();

    private SimpleBooleanProperty showInformationPanel = new SimpleBooleanProperty(false);
    private SimpleBooleanProperty showDayBuffer = new SimpleBooleanProperty(true);
    /**
     * Maps each time unit to the pattern used for axis tick labels; the constructor puts one entry
     * for each of the eight units in CHRONO_UNITS.
     */
    private SimpleMapProperty<ChronoUnit, String> tickLabelFormatProperty = new SimpleMapProperty<>(FXCollections.observableHashMap());
    /**
     * Default interval is one minute, held as a unit-and-count pair; it is not persisted by
     * saveLayoutJSON.
     */
    private SimpleObjectProperty<Pair<ChronoUnit, Integer>> timeIntervalProperty = new SimpleObjectProperty<>(new Pair<>(ChronoUnit.MINUTES, 1));
    /**
     * Zoom step, not persisted in JSON.
     */
    private SimpleDoubleProperty zoomFactor = new SimpleDoubleProperty(0.05);
    /**
     * Starts empty; the constructor sets it from the theme font, and saveLayoutJSON reads its
     * family, name, size and style, so it needs a value by the time of saving.
     */
    private SimpleObjectProperty<Font> fontProperty = new SimpleObjectProperty<>();
    /**
     * Starts true and is not read or written by the JSON methods.
     */
    private SimpleBooleanProperty useThemeFontProperty = new SimpleBooleanProperty(true);
    private SimpleIntegerProperty maxStudiesPerPaneProperty = new SimpleIntegerProperty(MAXIMUM_STUDIES);
    private SimpleIntegerProperty maxChartPanesProperty = new SimpleIntegerProperty(MAXIMUM_PANES);
    private SimpleObjectProperty<Color> horizontalZeroLineColorProperty = new SimpleObjectProperty<>(DEFAULT_HORIZONTAL_ZERO_LINE_COLOR);
    private SimpleIntegerProperty horizontalZeroLineStrokeWidthProperty = new SimpleIntegerProperty(DEFAULT_HORIZONTAL_ZERO_LINE_STROKE_WIDTH);
    private SimpleIntegerProperty horizontalZeroLineStrokePatternIdProperty = new SimpleIntegerProperty(DEFAULT_HORIZONTAL_ZERO_LINE_PATTERN_ID);

    private SimpleBooleanProperty verticalGridLineShowProperty = new SimpleBooleanProperty(DEFAULT_VERTICAL_GRIDLINE_SHOW);
    private SimpleObjectProperty<Color> verticalGridLineColorProperty = new SimpleObjectProperty<>(DEFAULT_VERTICAL_GRIDLINE_COLOR);
    private SimpleDoubleProperty verticalGridLineOpacityProperty = new SimpleDoubleProperty(DEFAULT_VERTICAL_GRIDLINE_OPACITY);
    private SimpleIntegerProperty verticalGridLineStrokeWidthProperty = new SimpleIntegerProperty(DEFAULT_VERTICAL_GRIDLINE_STROKE_WIDTH);
    private SimpleIntegerProperty verticalGridLineStrokePatternIdProperty = new SimpleIntegerProperty(DEFAULT_VERTICAL_GRIDLINE_PATTERN);

    private SimpleBooleanProperty horizontalGridLineShowProperty = new SimpleBooleanProperty(DEFAULT_HORIZONTAL_GRIDLINE_SHOW);
    private SimpleObjectProperty<Color> horizontalGridLineColorProperty = new SimpleObjectProperty<>(DEFAULT_HORIZONTAL_GRIDLINE_COLOR);
    private SimpleDoubleProperty horizontalGridLineOpacityProperty = new SimpleDoubleProperty(DEFAULT_HORIZONTAL_GRIDLINE_OPACITY);
    private SimpleIntegerProperty horizontalGridLineStrokeWidthProperty = new SimpleIntegerProperty(DEFAULT_HORIZONTAL_GRIDLINE_STROKE_WIDTH);
    private SimpleIntegerProperty horizontalGridLineStrokePatternIdProperty = new SimpleIntegerProperty(DEFAULT_HORIZONTAL_GRIDLINE_PATTERN);

    private SimpleBooleanProperty showAlternatingRowColorProperty = new SimpleBooleanProperty(DEFAULT_ALTERNATE_ROW_COLOR_SHOW);
    private SimpleObjectProperty<Color> alternatingRowColorProperty = new SimpleObjectProperty<>(DEFAULT_ALTERNATE_ROW_COLOR);
    private SimpleDoubleProperty alternatingRowOpacityProperty = new SimpleDoubleProperty(DEFAULT_ALTERNATE_ROW_COLOR_OPACITY);

    private SimpleBooleanProperty showAlternatingColumnColorProperty = new SimpleBooleanProperty(DEFAULT_ALTERNATE_COLUMN_COLOR_SHOW);
    private SimpleObjectProperty<Color> alternatingColumnColorProperty = new SimpleObjectProperty<>(DEFAULT_ALTERNATE_COLUMN_COLOR);
    private SimpleDoubleProperty alternatingColumnOpacityProperty = new SimpleDoubleProperty(DEFAULT_ALTERNATE_COLUMN_COLOR_OPACITY);

    private SimpleObjectProperty<Color> yAxisFontColorProperty = new SimpleObjectProperty<>(DEFAULT_Y_AXIS_TEXT_COLOR);
    private SimpleObjectProperty<Color> xAxisFontColorProperty = new SimpleObjectProperty<>(DEFAULT_X_AXIS_TEXT_COLOR);

    static {
        // Runs once when the class loads, before any instance exists.
        DATE_FORMATS.add(DATE_FORMAT_H_M_S);
        DATE_FORMATS.add(DATE_FORMAT_H_m);
        DATE_FORMATS.add(DATE_FORMAT_Y_M_D);

        // Added finest to coarsest, so any control built from this list shows the units in that
        // order.
        CHRONO_UNITS.add(ChronoUnit.MILLIS);
        CHRONO_UNITS.add(ChronoUnit.SECONDS);
        CHRONO_UNITS.add(ChronoUnit.MINUTES);
        CHRONO_UNITS.add(ChronoUnit.HOURS);
        CHRONO_UNITS.add(ChronoUnit.DAYS);
        CHRONO_UNITS.add(ChronoUnit.WEEKS);
        CHRONO_UNITS.add(ChronoUnit.MONTHS);
        CHRONO_UNITS.add(ChronoUnit.YEARS);
    }

    /**
     * Sets up per-instance state that field initializers cannot: the tick-label map entries and
     * the font taken from the current theme.
     */
    @SuppressWarnings("unchecked")
    public FXChartSettings() {
        super();
        // Every unit in CHRONO_UNITS gets a pattern, so a lookup in this map by any of those eight
        // units finds an entry. Weeks share the day pattern.
        tickLabelFormatProperty.get().put(ChronoUnit.YEARS, "yyyy");
        tickLabelFormatProperty.get().put(ChronoUnit.MONTHS, "MMMM yy");
        tickLabelFormatProperty.get().put(ChronoUnit.DAYS, "MMM dd yyyy");
        tickLabelFormatProperty.get().put(ChronoUnit.WEEKS, "MMM dd yyyy");
        // Hours and minutes both use HH:mm; seconds add :ss and millis add a fraction field after
        // a space.
        tickLabelFormatProperty.get().put(ChronoUnit.HOURS, DATE_FORMAT_H_m);
        tickLabelFormatProperty.get().put(ChronoUnit.MINUTES, DATE_FORMAT_H_m);
        tickLabelFormatProperty.get().put(ChronoUnit.SECONDS, DATE_FORMAT_H_M_S);
        tickLabelFormatProperty.get().put(ChronoUnit.MILLIS, "HH:mm:ss S");
        // Re-applies the current values of the non-final static grid colors to both grid color
        // properties.
        verticalGridLineColorProperty.setValue(DEFAULT_VERTICAL_GRIDLINE_COLOR);
        horizontalGridLineColorProperty.setValue(DEFAULT_HORIZONTAL_GRIDLINE_COLOR);

        // The theme font comes from the AWT look-and-feel settings and is converted to a JavaFX
        // Font through JavaFXUtil before it becomes the starting font.
        final java.awt.Font themeFont = LAFSettings.getThemeFont();
        final Font font = JavaFXUtil.awtFontToFXFont(themeFont);
        fontProperty.set(font);
    }

    /**
     * The accessors below hand out the live property objects themselves, so callers can bind to
     * them or set them, and every change is seen by all other holders of the same property.
     */
    public SimpleIntegerProperty maximunStudiesPerPaneProperty() {
        return maxStudiesPerPaneProperty;
    }

    public SimpleIntegerProperty maximumChartPanesProperty() {
        return maxChartPanesProperty;
    }

    public SimpleObjectProperty<Color> horizontalZeroLineColorProperty() {
        return horizontalZeroLineColorProperty;
    }

    public SimpleIntegerProperty horizontalZeroLineStrokeWidthProperty() {
        return horizontalZeroLineStrokeWidthProperty;
    }

    public SimpleIntegerProperty horizontalZeroLineStrokePatternIdProperty() {
        return horizontalZeroLineStrokePatternIdProperty;
    }

    public SimpleBooleanProperty showVerticalGridLineProperty() {
        return verticalGridLineShowProperty;
    }

    public SimpleObjectProperty<Color> verticalGridLineColorProperty() {
        return verticalGridLineColorProperty;
    }

    public SimpleIntegerProperty verticalGridLineStrokeWidthProperty() {
        return verticalGridLineStrokeWidthProperty;
    }

    public SimpleIntegerProperty verticalGridLineStrokePatternIdProperty() {
        return verticalGridLineStrokePatternIdProperty;
    }

    public SimpleDoubleProperty verticalGridLineOpacityProperty() {
        return verticalGridLineOpacityProperty;
    }

    public SimpleBooleanProperty showHorizontalGridLineProperty() {
        return horizontalGridLineShowProperty;
    }

    public SimpleObjectProperty<Color> horizontalGridLineColorProperty() {
        return horizontalGridLineColorProperty;
    }

    public SimpleIntegerProperty horizontalGridLineStrokeWidthProperty() {
        return horizontalGridLineStrokeWidthProperty;
    }

    public SimpleIntegerProperty horizontalGridLineStrokePatternIdProperty() {
        return horizontalGridLineStrokePatternIdProperty;
    }

    public SimpleDoubleProperty horizontalGridLineOpacityProperty() {
        return horizontalGridLineOpacityProperty;
    }

    public SimpleBooleanProperty showAlternatingRowColorProperty() {
        return showAlternatingRowColorProperty;
    }

    public SimpleObjectProperty<Color> alternatingRowColorProperty() {
        return alternatingRowColorProperty;
    }

    public SimpleDoubleProperty alternatingRowColorOpacityProperty() {
        return alternatingRowOpacityProperty;
    }

    public SimpleBooleanProperty showAlternatingColumnColorProperty() {
        return showAlternatingColumnColorProperty;
    }

    public SimpleObjectProperty<Color> alternatingColumnColorProperty() {
        return alternatingColumnColorProperty;
    }

    public SimpleDoubleProperty alternatingColumnColorOpacityProperty() {
        return alternatingColumnOpacityProperty;
    }

    /**
     * Set from the theme in the constructor and, when a layout holds a complete font entry,
     * replaced during loadLayoutJSON.
     */
    public SimpleObjectProperty<Font> fontProperty() {
        return fontProperty;
    }

    public SimpleBooleanProperty useThemeFontProperty() {
        return useThemeFontProperty;
    }

    /**
     * Not part of the persisted layout; it starts false on every new instance.
     */
    public SimpleBooleanProperty showInformationPanel() {
        return showInformationPanel;
    }

    /**
     * The only setting that loadLayoutJSON applies only when it finds a JSON boolean; other value
     * types leave it unchanged.
     */
    public SimpleBooleanProperty showDayBuffer() {
        return showDayBuffer;
    }

    /**
     * The pair is replaced as a whole through set, since a Pair cannot be changed in place.
     */
    public SimpleObjectProperty<Pair<ChronoUnit, Integer>> timeIntervalProperty() {
        return timeIntervalProperty;
    }

    public SimpleStringProperty xAxisDateFormatProperty() {
        return new SimpleStringProperty();
    }

    public SimpleDoubleProperty zoomFactorProperty() {
        return zoomFactor;
    }

    /**
     * Returns the map property built in the constructor; putting a pattern here changes tick
     * labels for this instance only, and the map is not saved by saveLayoutJSON.
     */
    public SimpleMapProperty<ChronoUnit, String> tickLabelFormatProperty() {
        return tickLabelFormatProperty;
    }

    public SimpleObjectProperty<Color> yAxisFontColorProperty() {
        return yAxisFontColorProperty;
    }

    public SimpleObjectProperty<Color> xAxisFontColorProperty() {
        return xAxisFontColorProperty;
    }

    /**
     * Applies each element of nodes in turn, so when several elements carry the same key, the last
     * one wins. The day-buffer and font entries are optional, but every numeric and boolean key is
     * read through node.get and then dereferenced, so each element is expected to hold all of
     * them. Colors are read through ChartFXUtil.loadColorFromJSON with the matching default.
     */
    public void loadLayoutJSON(JsonNode nodes) {

        for (final JsonNode node : nodes) {
            // Only a real JSON boolean is applied; a text value such as "true" fails the
            // instanceof check and keeps the current value.
            Object dayBufferObj = node.get(JSON_DAY_BUFFER);
            if (dayBufferObj != null && dayBufferObj instanceof BooleanNode) {
                showDayBuffer.set(((BooleanNode) dayBufferObj).asBoolean());
            }
            // Save writes the font as an array holding one object. findValue searches the node and
            // its children, so it finds the four fields inside that array too.
            final JsonNode fontObject = node.get(JSON_FONT);
            if (fontObject != null) {
                final JsonNode familyNode = fontObject.findValue("family");
                final JsonNode nameNode = fontObject.findValue("name");
                final JsonNode sizeNode = fontObject.findValue("size");
                final JsonNode styleNode = fontObject.findValue("style");
                // The font is replaced only when all four fields are present; otherwise the
                // current font, such as the theme font, stays.
                if (familyNode != null && nameNode != null && sizeNode != null && styleNode != null) {
                    final String family = familyNode.asText();
                    final String name = nameNode.asText();
                    final String style = styleNode.asText();
                    // asInt truncates a fractional size, so a saved size of 12.5 comes back as 12.
                    // The Font is then built from the name and that size only.
                    final Integer size = sizeNode.asInt();
                    // A Font built this way uses normal weight and posture.
                    final Font font = new Font(name, size);
                    fontProperty.set(font);
                }
            }

            horizontalZeroLineColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_HORIZ_ZERO_LINE_COLOR, DEFAULT_HORIZONTAL_ZERO_LINE_COLOR));
            // asInt falls back to the default only when the value exists but cannot be converted;
            // for example, a text value "x" yields 1. The locals width, id, show, color and
            // opacity are reused for each group below.
            int width = node.get(JSON_HORIZ_ZERO_LINE_STROKE_WIDTH).asInt(DEFAULT_HORIZONTAL_ZERO_LINE_STROKE_WIDTH);
            horizontalZeroLineStrokeWidthProperty.set(width);
            int id = node.get(JSON_HORIZONTAL_ZERO_LINE_STROKE_PATTERN_ID).asInt(DEFAULT_HORIZONTAL_ZERO_LINE_PATTERN_ID);
            horizontalZeroLineStrokePatternIdProperty.set(id);

            // The vertical grid group: visibility, color, opacity, stroke width and pattern id,
            // each with its own default.
            boolean show = node.get(JSON_VERTICAL_GRIDLINE_SHOW).asBoolean(DEFAULT_VERTICAL_GRIDLINE_SHOW);
            verticalGridLineShowProperty.set(show);
            Color color = ChartFXUtil.loadColorFromJSON(node, JSON_VERTICAL_GRIDLINE_COLOR, DEFAULT_VERTICAL_GRIDLINE_COLOR);
            verticalGridLineColorProperty.set(color);
            double opacity = node.get(JSON_VERTICAL_GRIDLINE_OPACITY).asDouble(DEFAULT_VERTICAL_GRIDLINE_OPACITY);
            verticalGridLineOpacityProperty.set(opacity);
            width = node.get(JSON_VERTICAL_GRIDLINE_STROKE_WIDTH).asInt(DEFAULT_VERTICAL_GRIDLINE_STROKE_WIDTH);
            verticalGridLineStrokeWidthProperty.set(width);
            id = node.get(JSON_VERTICAL_GRIDLINE_STROKE_PATTERN_ID).asInt(DEFAULT_VERTICAL_GRIDLINE_PATTERN);
            verticalGridLineStrokePatternIdProperty().set(id);

            // The horizontal grid group, read the same way as the vertical one.
            show = node.get(JSON_HORIZONTAL_GRIDLINE_SHOW).asBoolean(DEFAULT_HORIZONTAL_GRIDLINE_SHOW);
            horizontalGridLineShowProperty.set(show);
            color = ChartFXUtil.loadColorFromJSON(node, JSON_HORIZONTAL_GRIDLINE_COLOR, DEFAULT_HORIZONTAL_GRIDLINE_COLOR);
            horizontalGridLineColorProperty.set(color);
            opacity = node.get(JSON_HORIZONTAL_GRIDLINE_OPACITY).asDouble(DEFAULT_HORIZONTAL_GRIDLINE_OPACITY);
            horizontalGridLineOpacityProperty.set(opacity);
            width = node.get(JSON_HORIZONTAL_GRIDLINE_STROKE_WIDTH).asInt(DEFAULT_HORIZONTAL_GRIDLINE_STROKE_WIDTH);
            horizontalGridLineStrokeWidthProperty.set(width);
            id = node.get(JSON_HORIZONTAL_GRIDLINE_STROKE_PATTERN_ID).asInt(DEFAULT_HORIZONTAL_GRIDLINE_PATTERN);
            horizontalGridLineStrokePatternIdProperty().set(id);

            // The alternating row band: visibility, color and opacity.
            show = node.get(JSON_ALTERNATING_ROW_COLOR_SHOW).asBoolean(DEFAULT_ALTERNATE_ROW_COLOR_SHOW);
            showAlternatingRowColorProperty().set(show);
            color = ChartFXUtil.loadColorFromJSON(node, JSON_ALTERNATING_ROW_COLOR, DEFAULT_ALTERNATE_ROW_COLOR);
            alternatingRowColorProperty.set(color);
            opacity = node.get(JSON_ALTERNATING_ROW_OPACITY).asDouble(DEFAULT_ALTERNATE_ROW_COLOR_OPACITY);
            alternatingRowOpacityProperty.set(opacity);

            // The alternating column band, matching the row band.
            show = node.get(JSON_ALTERNATING_COLUMN_COLOR_SHOW).asBoolean(DEFAULT_ALTERNATE_COLUMN_COLOR_SHOW);
            showAlternatingColumnColorProperty().set(show);
            color = ChartFXUtil.loadColorFromJSON(node, JSON_ALTERNATING_COLUMN_COLOR, DEFAULT_ALTERNATE_COLUMN_COLOR);
            alternatingColumnColorProperty.set(color);
            opacity = node.get(JSON_ALTERNATING_COLUMN_OPACITY).asDouble(DEFAULT_ALTERNATE_COLUMN_COLOR_OPACITY);
            alternatingColumnOpacityProperty.set(opacity);

            // Axis text colors come last, matching their position in saveLayoutJSON.
            yAxisFontColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_Y_AXIS_TEXT_COLOR, DEFAULT_Y_AXIS_TEXT_COLOR));
            xAxisFontColorProperty.set(ChartFXUtil.loadColorFromJSON(node, JSON_X_AXIS_TEXT_COLOR, DEFAULT_X_AXIS_TEXT_COLOR));
        }
    }

    /**
     * Writes one JSON object whose keys mirror those read by loadLayoutJSON, with the font nested
     * as an array of one object. Any exception while writing is caught and passed to
     * StringOut.printException, so the caller gets no signal and the generator may be left partly
     * written.
     */
    public void saveLayoutJSON(JsonGenerator g) {
        try {
            g.writeStartObject();
            // Written as a JSON boolean, the only form loadLayoutJSON accepts for this key.
            g.writeBooleanField(JSON_DAY_BUFFER, showDayBuffer.get());

            // The single-object array is what the findValue lookups in loadLayoutJSON search
            // through.
            g.writeArrayFieldStart(JSON_FONT);
            g.writeStartObject();
            final Font font = fontProperty.get();
            g.writeStringField("family", font.getFamily());
            g.writeStringField("name", font.getName());
            // The size is written as a double, while loading reads it back with asInt.
            g.writeNumberField("size", font.getSize());
            g.writeStringField("style", font.getStyle());
            g.writeEndObject();    // font
            g.writeEndArray();

            // Colors are written in web form by JavaFXUtil.colorToWeb, and loadLayoutJSON hands
            // these same keys to ChartFXUtil.loadColorFromJSON.
            g.writeStringField(JSON_HORIZ_ZERO_LINE_COLOR, JavaFXUtil.colorToWeb(horizontalZeroLineColorProperty.get()));
            g.writeNumberField(JSON_HORIZ_ZERO_LINE_STROKE_WIDTH, horizontalZeroLineStrokeWidthProperty.get());
            g.writeNumberField(JSON_HORIZONTAL_ZERO_LINE_STROKE_PATTERN_ID, horizontalZeroLineStrokePatternIdProperty.get());
            g.writeBooleanField(JSON_VERTICAL_GRIDLINE_SHOW, verticalGridLineShowProperty.get());
            g.writeStringField(JSON_VERTICAL_GRIDLINE_COLOR, JavaFXUtil.colorToWeb(verticalGridLineColorProperty.get()));
            // doubleValue and get return the same primitive here, so opacities round-trip through
            // asDouble when loaded.
            g.writeNumberField(JSON_VERTICAL_GRIDLINE_OPACITY, verticalGridLineOpacityProperty.doubleValue());
            g.writeNumberField(JSON_VERTICAL_GRIDLINE_STROKE_WIDTH, verticalGridLineStrokeWidthProperty.get());
            g.writeNumberField(JSON_VERTICAL_GRIDLINE_STROKE_PATTERN_ID, verticalGridLineStrokePatternIdProperty.get());
            g.writeBooleanField(JSON_HORIZONTAL_GRIDLINE_SHOW, horizontalGridLineShowProperty.get());
            g.writeStringField(JSON_HORIZONTAL_GRIDLINE_COLOR, JavaFXUtil.colorToWeb(horizontalGridLineColorProperty.get()));
            g.writeNumberField(JSON_HORIZONTAL_GRIDLINE_OPACITY, horizontalGridLineOpacityProperty.doubleValue());
            g.writeNumberField(JSON_HORIZONTAL_GRIDLINE_STROKE_WIDTH, horizontalGridLineStrokeWidthProperty.get());
            g.writeNumberField(JSON_HORIZONTAL_GRIDLINE_STROKE_PATTERN_ID, horizontalGridLineStrokePatternIdProperty.get());
            g.writeBooleanField(JSON_ALTERNATING_ROW_COLOR_SHOW, showAlternatingRowColorProperty.get());
            g.writeStringField(JSON_ALTERNATING_ROW_COLOR, JavaFXUtil.colorToWeb(alternatingRowColorProperty.get()));
            g.writeNumberField(JSON_ALTERNATING_ROW_OPACITY, alternatingRowOpacityProperty.get());
            g.writeBooleanField(JSON_ALTERNATING_COLUMN_COLOR_SHOW, showAlternatingColumnColorProperty.get());
            g.writeStringField(JSON_ALTERNATING_COLUMN_COLOR, JavaFXUtil.colorToWeb(alternatingColumnColorProperty.get()));
            g.writeNumberField(JSON_ALTERNATING_COLUMN_OPACITY, alternatingColumnOpacityProperty.get());
            g.writeStringField(JSON_Y_AXIS_TEXT_COLOR, JavaFXUtil.colorToWeb(yAxisFontColorProperty.get()));
            g.writeStringField(JSON_X_AXIS_TEXT_COLOR, JavaFXUtil.colorToWeb(xAxisFontColorProperty.get()));
            // Closes the object opened at the start; the font array was already closed before the
            // color fields.
            g.writeEndObject();
        } catch (Exception e) {
            // The error is only printed; the properties keep their values whatever the generator
            // holds.
            StringOut.printException(e);
        }
    }
}
