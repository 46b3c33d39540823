/*
 * Shows the path of a WAV sound file in a text field, with three buttons acting on it. Load opens
 * a file chooser in the sound folder under the working directory and stores the chosen path, made
 * relative when it lies under that directory. Play plays the named file only if it exists, and
 * Delete clears the field. Callers move the path in and out through setSoundFilePath and
 * getSoundPath. setParent sets the component the chooser opens over; it stays null until called.
 */
package com.rentazo.fa.view.alert.scheme;

import com.rentazo.fa.data.audio.Sound;
import com.rentazo.fa.view.SoundOptionsDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * This panel gives the user the capability to browse for a sound file to
 * associate with an alert.
 * */
public class AlertSchemeSoundPanel extends JPanel {

	private JTextField alertSoundField = new JTextField();

	private static final String SOUND_HEADER = "Sounds";
	private static final String SOUND_MSG = "Select a sound file";

	private static final String LOAD_STR = "Load";
	private static final String PLAY_STR = "Play";
	private static final String DELETE_STR = "Delete";

	private JButton playButton;

	private Component parent;

	public AlertSchemeSoundPanel() {
		init();
	}

	private void init() {

		// Four columns, with the second growing. The rows are the heading, the file row, the
		// button row and a growing filler row.
		setLayout(new MigLayout("fill, insets 5lp",
				"[][fill,grow][][]",
				"[]10lp[][][grow]"));
		JButton loadButton = new JButton(LOAD_STR);
		loadButton.addActionListener(new LoadAction());
		playButton = new JButton(PLAY_STR);
		playButton.addActionListener(new PlayAction());
		JButton deleteButton = new JButton(DELETE_STR);
		deleteButton.addActionListener(new DeleteAction());

		add(new JLabel(SOUND_MSG), "cell 0 0 4 1");
		add(new JLabel("File:"), "cell 0 1");
		add(alertSoundField, "cell 1 1 2 1, growx");
		// All three buttons share cell 2 2 and so flow side by side; the sgx button group gives
		// them equal widths.
		add(loadButton, "cell 2 2, sgx button");
		add(playButton, "cell 2 2, sgx button");
		add(deleteButton, "cell 2 2, sgx button");
		setBorder(ViewDefaults.getTitleBorder(SOUND_HEADER));
		View.changeFontStatic(this, LAFSettings.getDialogFont());

	}

	public void setSoundFilePath(String soundFilePath) {
		alertSoundField.setText(soundFilePath);
	}

	public String getSoundPath() {
		return alertSoundField.getText();
	}

	public void setParent(Component parent) {
		this.parent = parent;
	}

	class LoadAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Let the user select a file for upload
			JFileChooser fileChooser = new JFileChooser(System
					.getProperty("user.dir")
					+ System.getProperty("file.separator") + "sound");
			fileChooser.setMultiSelectionEnabled(false);
			View
					.changeFontStatic(fileChooser, LAFSettings
							.getDialog_UniCode_Font());
			fileChooser.setFileFilter(new CustomFilter("wav",
					SoundOptionsDialog.WAVE_SOUND_FILE));
			int retVal = fileChooser.showDialog(parent, "Select");
			if (retVal == JFileChooser.APPROVE_OPTION) {
				File file = fileChooser.getSelectedFile();
				if (file != null) {
					// truncate the path if the path contains the user.dir as
					// its root
					String userDir = System.getProperty("user.dir");
					String path = file.getAbsolutePath();
					String relativePath = path;
					// Checking against userDir plus the separator stops a sibling such as
					// /opt/app2/x.wav from matching /opt/app. For example, /opt/app/sound/ding.wav
					// becomes "." + "/sound/ding.wav" = ./sound/ding.wav.
					if (path.startsWith(userDir + File.separator)) {
						relativePath = "." + path.substring(userDir.length());
					}
					alertSoundField.setText(relativePath);
				}
			}
		}
	}

	class PlayAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			String pathName = alertSoundField.getText();

			// A relative path such as ./sound/ding.wav resolves against the working directory, so
			// paths stored by LoadAction still play.
			Path path = Paths.get(pathName);
			// A path that does not exist is ignored without any message.
			if (Files.exists(path)) {
				Sound sound = new Sound(path.toFile());
				sound.play();
			}
		}
	}

	class DeleteAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			// After this, getSoundPath returns an empty string.
			alertSoundField.setText("");
		}
	}
}
