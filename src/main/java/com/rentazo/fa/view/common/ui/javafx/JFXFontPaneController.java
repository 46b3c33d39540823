/*
 * Drives a font chooser pane in which family, style and size list views, a size spinner and a
 * preview label all share one font property, and the label is bound to that property. Choosing a
 * family rebuilds the style list from the faces that family offers. Choosing a style or a spinner
 * value rebuilds the font from the current family and size. Picking a size in the list pushes it
 * into the spinner, whose listener then updates the font. The theme-font radio button disables the
 * custom controls, and the getters return the theme font when that button or a global setting
 * applies. FXML injection and initialize must run before setFont, because setFont works through
 * the listeners that initialize registers.
 */
package com.rentazo.fa.view.common.ui.javafx;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.javafx.JavaFXUtil;
import com.rentazo.util.StringOut;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Spinner;
import javafx.scene.text.Font;
import javafx.util.Callback;

public class JFXFontPaneController implements Initializable {

    @FXML
    private RadioButton themeFontRadioButton;

    @FXML
    private RadioButton customFontRadioButton;

    @FXML
    private ListView<String> fontListView;

    @FXML
    private ListView<JFXFontStyle> styleListView;

    @FXML
    private ListView<Integer> sizeListView;

    @FXML
    private Spinner<Integer> fontSizeSpinner;

    @FXML
    private Label previewLabel;

    /**
     * Preset sizes shown in the size list; a spinner value outside this table clears the list
     * selection instead of selecting a row.
     */
    static private final int[] sizes = {8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 22, 24, 26, 28, 32, 36, 40, 48, 56, 64, 72};

    /**
     * Starts at the platform default so the listeners, which skip their work while this is null,
     * act from the first selection.
     */
    private SimpleObjectProperty<Font> fontProperty = new SimpleObjectProperty<>(Font.getDefault());

    private ObservableList<String> fontList = FXCollections.observableArrayList(Font.getFamilies());
    private ObservableList<JFXFontStyle> styleList = FXCollections.observableArrayList(JFXFontStyle.values());
    /**
     * Enum compareTo follows declaration order, so the view always lists NORMAL, BOLD, ITALIC,
     * BOLD_ITALIC in that order, and index 0 is the earliest style present.
     */
    private SortedList<JFXFontStyle> sortedStyleList = new SortedList<>(styleList, (s1, s2) -> s1.compareTo(s2));

    private ObservableList<Integer> sizeList = FXCollections.observableArrayList(Arrays.stream(sizes).boxed().collect(Collectors.toList()));

    /**
     * Kept in a field so initialize can both register it and call it once directly for the initial
     * radio state.
     */
    private ThemeFontButtonChangeListener themeFontButtonChangeListener = new ThemeFontButtonChangeListener();

    public JFXFontPaneController() {
    }

    /**
     * Draws each style name in the shared font's current family at a fixed size of 14, so the row
     * previews that face.
     */
    class StyleCell extends ListCell<JFXFontStyle> {
        public void updateItem(JFXFontStyle item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null && !empty) {
                setFont(Font.font(fontProperty.get().getFamily(), item.getWeight(), item.getPosture(), 14.0f));
                setText(item.getStyleName());
            } else {
                // Cells are reused, so an empty or null row must clear text and graphic left over
                // from an earlier item.
                setText("");
                setGraphic(null);
            }
        }
    }

    class StyleListCellFactory implements Callback<ListView<JFXFontStyle>, ListCell<JFXFontStyle>> {

        @Override
        public ListCell<JFXFontStyle> call(ListView<JFXFontStyle> listview) {
            return new StyleCell();
        }
    }

    class FontCell extends ListCell<String> {

        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null && !empty) {
                // Draws each family name in its own face.
                Font font = Font.font(item);
                setFont(font);
                setText(item);
            } else {
                setText("");
                setGraphic(null);
            }
        }
    }

    class FontListCellFactory implements Callback<ListView<String>, ListCell<String>> {

        @Override
        public ListCell<String> call(ListView<String> listview) {
            return new FontCell();
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        fontListView.setCellFactory(new FontListCellFactory());
        fontListView.setItems(fontList);
        fontListView.getSelectionModel().selectedItemProperty().addListener(new FontNameSelectionListener());
        // Fires FontNameSelectionListener, which fills the style list for the default family.
        fontListView.getSelectionModel().select(Font.getDefault().getFamily());

        styleListView.setCellFactory(new StyleListCellFactory());
        styleListView.setItems(sortedStyleList);
        styleListView.getSelectionModel().selectedItemProperty().addListener(new FontStyleSelectionListener());
        styleListView.getSelectionModel().select(JFXFontStyle.NORMAL);

        // No cell factory here, so sizes show as plain integer text.
        sizeListView.setItems(sizeList);
        sizeListView.getSelectionModel().selectedItemProperty().addListener(new FontSizeSelectionListener());

        fontSizeSpinner.focusedProperty().addListener(new SizeSpinnerFocusedListener());
        fontSizeSpinner.valueProperty().addListener(new FontSizeSpinnerListener());

        previewLabel.fontProperty().bind(fontProperty);

        themeFontRadioButton.selectedProperty().addListener(themeFontButtonChangeListener);
        // A change listener fires only on a change, so it is invoked by hand to apply the disabled
        // state for the radio selection the FXML starts with.
        themeFontButtonChangeListener.changed(themeFontRadioButton.selectedProperty(), false,
                themeFontRadioButton.selectedProperty().get());
    }

    class ThemeFontButtonChangeListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            // With the theme font chosen, every custom control is locked; clearing the button
            // unlocks them all.
            fontListView.disableProperty().set(newValue);
            styleListView.disableProperty().set(newValue);
            fontSizeSpinner.disableProperty().set(newValue);
            sizeListView.disableProperty().set(newValue);
        }
    }

    /**
     * The selections below fire the listeners, which set interim fonts built from partly updated
     * controls; the final fontProperty.set replaces them with exactly the given font.
     */
    public void setFont(Font fxFont, boolean useThemeFont) {
        themeFontRadioButton.setSelected(useThemeFont);
        customFontRadioButton.setSelected(!useThemeFont);

        fontListView.getSelectionModel().select(fxFont.getFamily());
        fontListView.scrollTo(fxFont.getFamily());

        String style = fxFont.getStyle();
        // A blank or null style name falls back to NORMAL; a non-blank name goes through lookup,
        // which also gives NORMAL for names it does not know.
        if ((style != null) && (!style.trim().isEmpty())) {
            JFXFontStyle fxFontStyle = JFXFontStyle.lookup(style);
            styleListView.getSelectionModel().select(fxFontStyle);
        } else {
            styleListView.getSelectionModel().select(JFXFontStyle.NORMAL);
        }

        // The cast drops any fraction, so a size of 10.5 is looked up as 10.
        Integer size = (int) fxFont.getSize();
        sizeListView.getSelectionModel().select(size);
        sizeListView.scrollTo(size);

        fontProperty.set(fxFont);
    }

    /**
     * Converts the AWT font with JavaFXUtil, then follows the same path as the JavaFX overload.
     */
    public void setFont(java.awt.Font awtFont, boolean useThemeFont) {
        Font fxFont = JavaFXUtil.awtFontToFXFont(awtFont);
        setFont(fxFont, useThemeFont);
    }

    /**
     * Return the selected font. If "use theme font" is selected, the theme font is returned.
     */
    public Font getJFXFont() {
        // The global always-use-theme setting takes precedence over the radio button.
        boolean isThemeForceOverride = LAFSettings.isAlwaysUseThemeFont();
        if (isThemeForceOverride || useThemeFont()) {
            return JavaFXUtil.awtFontToFXFont(LAFSettings.getThemeFont());
        } else if (fontProperty.get() != null) {
            return fontProperty.get();
        }
        // Reached only when no custom font is held.
        return JavaFXUtil.awtFontToFXFont(LAFSettings.getThemeFont());
    }

    /**
     * AWT counterpart of getJFXFont, with the same precedence: forced theme, then radio button,
     * then the held font, then the theme font.
     */
    public java.awt.Font getAWTFont() {
        boolean isThemeForceOverride = LAFSettings.isAlwaysUseThemeFont();
        if (isThemeForceOverride || useThemeFont()) {
            return LAFSettings.getThemeFont();
        } else if (fontProperty.get() != null) {
            return JavaFXUtil.fxFontToAWTFont(fontProperty.get());
        }
        return LAFSettings.getThemeFont();
    }

    public boolean useThemeFont() {
        return themeFontRadioButton.isSelected();
    }

    class SizeSpinnerFocusedListener implements ChangeListener<Boolean> {

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            // Acts only on loss of focus (true to false) and commits the text typed into the
            // editor as the spinner value.
            if ((!newValue) && (oldValue)) {
                String text = fontSizeSpinner.getEditor().getText();
                try {
                    // When the converter throws NumberFormatException for text such as "abc", the
                    // catch puts the current value back into the editor.
                    Integer value = fontSizeSpinner.getValueFactory().getConverter().fromString(text);
                    if (value != null) {
                        // Setting the value fires FontSizeSpinnerListener, which updates the list
                        // and the font.
                        fontSizeSpinner.getValueFactory().setValue(value);
                    }
                } catch (NumberFormatException nfe) {
                    StringOut.println("[JFXFontPaneController] Cannot parse error -> " + nfe.getMessage());
                    fontSizeSpinner.getEditor().setText(fontSizeSpinner.getValue().toString());
                }
            }
        }
    }

    class FontSizeSpinnerListener implements ChangeListener<Integer> {

        @Override
        public void changed(ObservableValue<? extends Integer> observable, Integer oldSize, Integer newSize) {
            // Keeps the list in step with the spinner: 16 selects and scrolls to that row, while
            // 15 is not in sizes and clears the selection.
            if (sizeList.contains(newSize)) {
                sizeListView.getSelectionModel().select(newSize);
                sizeListView.scrollTo(newSize);
            } else {
                sizeListView.getSelectionModel().select(null);
            }
            // Keeps the current family and selected style, changing only the size.
            fontProperty.set(fontInSelectedStyle(fontProperty.get().getFamily(), newSize));
        }
    }

    /** @return the family at the size, in the style chosen in the style list when one is */
    private Font fontInSelectedStyle(String family, double size) {
        JFXFontStyle style = styleListView.getSelectionModel().getSelectedItem();
        // With no style selected, the font is built in the family's default weight and posture.
        return (style != null) ? Font.font(family, style.getWeight(), style.getPosture(), size) : Font.font(family, size);
    }

    class FontNameSelectionListener implements ChangeListener<String> {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldFontName, String newFontName) {
            // Rebuilds the style choices from the face names the new family reports.
            if ((newFontName != null) && (fontProperty.get() != null)) {
                JFXFontStyle oldStyle = styleListView.getSelectionModel().getSelectedItem();

                Set<JFXFontStyle> styleSet = new HashSet<>();
                List<String> styles = new ArrayList<>();
                List<String> fontNames = Font.getFontNames(newFontName);

                for (String name : fontNames) {
                    // The text after the family name is taken as the style: for family "Serif" and
                    // face "Serif Bold Italic", the trimmed remainder is "Bold Italic".
                    String style = name.substring(newFontName.length(), name.length());
                    if (style != null) {
                        style = style.trim();
                        styles.add(style);
                    }
                }

                for (String style : styles) {
                    // lookup turns unrecognized suffixes into NORMAL, and the set removes
                    // duplicates, so each style appears at most once.
                    JFXFontStyle nFontStyle = JFXFontStyle.lookup(style);
                    if (nFontStyle != null) {
                        styleSet.add(nFontStyle);
                    }
                }

                List<JFXFontStyle> styleListT = styleSet.stream().collect(Collectors.toList());

                // Goes through sortedStyleList, so the view shows the new styles in enum order.
                styleList.setAll(styleListT);

                // Keeps the current style if the new family has it, else picks the first style in
                // sorted order.
                if ((oldStyle != null) && styleList.contains(oldStyle)) {
                    styleListView.getSelectionModel().select(oldStyle);
                } else {
                    // Index 0 of the view's sorted items is the earliest declared style the family
                    // offers.
                    styleListView.getSelectionModel().select(0);
                }

                // Keeps the previous size and applies the new family with whichever style is now
                // selected.
                fontProperty.set(fontInSelectedStyle(newFontName, fontProperty.get().getSize()));
            }
        }
    }

    class FontStyleSelectionListener implements ChangeListener<JFXFontStyle> {
        @Override
        public void changed(ObservableValue<? extends JFXFontStyle> observable, JFXFontStyle oldValue,
                            JFXFontStyle newValue) {
            if ((newValue != null) && (fontProperty.get() != null)) {
                // Keeps the current family and size, changing only weight and posture.
                Font font = Font.font(fontProperty.get().getFamily(), newValue.getWeight(), newValue.getPosture(),
                        fontProperty.get().getSize());
                fontProperty.set(font);
            }
        }
    }

    class FontSizeSelectionListener implements ChangeListener<Integer> {
        @Override
        public void changed(ObservableValue<? extends Integer> observable, Integer oldSize, Integer newSize) {
            // Passes the size only to the spinner; the spinner's value listener then builds the
            // font. Nothing happens while no style is selected.
            if ((newSize != null) && (fontProperty.get() != null)) {
                JFXFontStyle style = styleListView.getSelectionModel().getSelectedItem();
                if (style != null) {
                    fontSizeSpinner.getValueFactory().setValue(newSize);
                }
            }
        }
    }
}
