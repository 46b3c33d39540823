/*
 * Modal Swing dialog that edits FXChartSettings through four tabs: general settings and font
 * loaded from FXML, plus style and study panels, all hosted in an embedded JavaFX panel. The
 * JavaFX content is built later on the JavaFX thread, each part starting from the current settings
 * values. OK copies each tab's values back into the settings and closes the dialog; Cancel closes
 * it without changing anything.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.javafx.JFXFontPaneController;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.text.Font;

public class FXChartOptionsDialog extends NDialog implements ActionListener {

	private static ResourceBundle resource = ResourceBundle.getBundle(IdeaLinkBundle.class.getName());
	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

	/**
	 * These labels are read from the resource bundle once, when the class loads; the Style and
	 * Studies tab titles are fixed literals.
	 */
	private static final String PREFS = resource.getString("Preferences_Str");
	private static final String GENERAL = resource.getString("General_Str");
	private static final String FONT = resource.getString("Font_Str");
	private static final String STYLE = "Style";
	private static final String STUDIES = "Studies";

	private FXChartSettings settings;
	private GeneralSettingsPaneController generalSettingsPanelController;
	private JFXFontPaneController fontPaneController;
	private StyleSettingsPanel colorPanel;
	private StudySettingsPanel studySettingsPanel;
	private JFXChartView parentView;

	public FXChartOptionsDialog(JFXChartView parentView, FXChartSettings settings) {
		super(parentView, PREFS, true);
		this.settings = settings;
		this.parentView = parentView;
		init();
	}

	private void init() {
		getContentPane().setLayout(new BorderLayout());

		studySettingsPanel = new StudySettingsPanel(settings, parentView.getCharts());

		JFXTabContainer myTabbedPanel = new JFXTabContainer();
		getContentPane().add(myTabbedPanel, BorderLayout.CENTER);
		getContentPane().add(createOkCancelButtonPanel(this, this), BorderLayout.SOUTH);

		pack();

		// Runs after pack and so overrides the packed size; because the dialog is modal,
		// setVisible blocks and the constructor does not return until the dialog is closed.
		setSize(800, 400);
		setLocationRelativeTo(parent);
		setResizable(true);
		setVisible(true);
	}

	class JFXTabContainer extends JFXPanel {

		public JFXTabContainer() {
			// JavaFX nodes must be created on the JavaFX application thread, so the tabs are built
			// later and the controller fields stay null until initFX has run.
			Platform.runLater(() -> initFX());
		}

		private void initFX() {
			try {
				TabPane tabPane = new TabPane();
				tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
				FXMLLoader generalSettingsLoader = new FXMLLoader(getClass().getResource("/com/rentazo/fa/view/chartfx/GeneralSettingsPane.fxml"));
				Parent root = (Parent) generalSettingsLoader.load();
				generalSettingsPanelController = (GeneralSettingsPaneController) generalSettingsLoader.getController();
				generalSettingsPanelController.setShowDayBuffer(settings.showDayBuffer().get());
				generalSettingsPanelController.setTimeInterval(settings.timeIntervalProperty().get());
				Tab generalTab = new Tab(GENERAL, root);

				FXMLLoader fontPaneLoader = new FXMLLoader(getClass().getResource("/com/rentazo/fa/view/common/ui/javafx/JFXFontPane.fxml"));
				root = (Parent) fontPaneLoader.load();
				fontPaneController = (JFXFontPaneController) fontPaneLoader.getController();
				fontPaneController.setFont(settings.fontProperty().get(), settings.useThemeFontProperty().get());
				Tab fontTab = new Tab(FONT, root);

				colorPanel = new StyleSettingsPanel(settings);
				Tab colorTab = new Tab(STYLE, colorPanel);

				studySettingsPanel = new StudySettingsPanel(settings, parentView.getCharts());
				Tab studyTab = new Tab(STUDIES, studySettingsPanel);

				tabPane.getTabs().add(generalTab);
				tabPane.getTabs().add(fontTab);
				tabPane.getTabs().add(colorTab);
				tabPane.getTabs().add(studyTab);

				Scene scene = new Scene(tabPane);
				setScene(scene);
			} catch ( IOException ioe ) {
				StringOut.println(ioe);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		if ( OK_STRING.equals(command) ) {
			// Each null check covers a tab whose setup had not finished or had failed, so OK then
			// writes only the settings from tabs that were built.
			if ( generalSettingsPanelController != null ) {
				// set time interval and day buffer
				settings.timeIntervalProperty().set(generalSettingsPanelController.getTimeInterval());
				settings.showDayBuffer().set(generalSettingsPanelController.showDayBuffer());
			}
			if ( fontPaneController != null ) {
				settings.fontProperty().set(fontPaneController.getJFXFont());
				settings.useThemeFontProperty().set(fontPaneController.useThemeFont());
			}
			if ( colorPanel != null ) {
				// commit color settings
				colorPanel.commitSettings();
			}
			if ( studySettingsPanel != null ) {
				studySettingsPanel.commitSettings();
			}

			dispose();
		} else if ( CANCEL_STRING.equals(command) ) {
			dispose();
		}
	}

}
