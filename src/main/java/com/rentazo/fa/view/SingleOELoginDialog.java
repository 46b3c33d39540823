/*
 * A login dialog that asks for a user name and password, with OK and Cancel, and warns when Caps
 * Lock is on while the password is typed. The constructor builds the layout, packs, places and
 * shows the dialog on top, then asks the event thread to bring it to the front. After it closes,
 * callers read isOkButtonClicked, getUserName and getPassword. The red warning panel shows only
 * while the password field has focus and Caps Lock is on. It is refreshed on focus changes, on
 * Caps Lock key bindings and on window activation.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class SingleOELoginDialog extends NDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private static ResourceBundle logonBundle = ResourceBundle.getBundle("com.rentazo.fa.resources.lang.LogonBundle");
	private static final String TITLE_STRING = theStringBundle.getString("SOELD_Title");
	private static final String USER_NAME = logonBundle.getString("User_Name");
	private static final String PWD = logonBundle.getString("Password");
	/**
	 * Boolean.getBoolean is true only when the property exists and equals "true" ignoring case, so
	 * the check runs unless DisableCapslockCheck is set that way.
	 */
	private static final boolean CAPSLOCK_CHECK = !Boolean.getBoolean("DisableCapslockCheck");

	private boolean okButtonClicked = false;
	private JTextField userNameTF;
	private JPasswordField passwordTF;
	private JPanel capsLockPanel;
	private boolean passwordFocus = false;

	public SingleOELoginDialog(Container frame,
							   String startUserName,
							   String headerText) {
		super(frame, TITLE_STRING, true);
		addComponents(startUserName, headerText);

		View.changeFontStatic(this.getContentPane(), LAFSettings.getDialogFont());
		this.setTitle(TITLE_STRING);
		this.pack();

		setDefaultLocation(frame);
		this.setAlwaysOnTop(true);
		this.setVisible(true);

		// put dialog at the topmost level of JVM windows
		SwingUtilities.invokeLater(() -> {
			this.toFront();
			this.requestFocus();
		});

	}

	private boolean allowOEUserSwitch() {
		boolean allowOEUserSwitch = Boolean.getBoolean("AllowOEUserSwitch");
		if (UserData.getMasterUser() != null) {
			// Switching is allowed when either the master user has feature 148 or the
			// AllowOEUserSwitch property is true.
			allowOEUserSwitch = UserData.getMasterUser().isFeatureEnabled(148) || allowOEUserSwitch;
		}

		return allowOEUserSwitch;
	}

	private void addComponents(String startUserName, String headerText) {

		DividerTitle titleDivider = new DividerTitle(headerText, 0, 12f);
		JLabel userNameLabel = new JLabel(USER_NAME);

		userNameTF = new JTextField(startUserName, 16);
		// The name field is locked only when a non-empty start name is given, the master user has
		// a shared login and switching is not allowed; a null or empty name leaves it editable.
		if (startUserName != null && startUserName.length() > 0
				&& UserData.getMasterUser().isSharedLogin() && !allowOEUserSwitch()) {
			userNameTF.setEditable(false);
			userNameTF.setEnabled(false);
		}

		JLabel passwordLabel = new JLabel(PWD);
		passwordTF = new JPasswordField(16);
		passwordTF.addFocusListener(new PasswordFocusListener());
		JPanel buttonPanel = createOkCancelButtonPanel(this, this, null, true, true);

		NLabel capsLockLabel = new NLabel(logonBundle.getString("CapsLockOnAlert"));
		capsLockLabel.setForeground(Color.WHITE);
		capsLockLabel.setFontBold();
		CellConstraints cell = new CellConstraints();

		capsLockPanel = new JPanel(new FormLayout("center:default:grow", "center:default:grow"));
		capsLockPanel.setBackground(new Color(200, 0, 0));
		capsLockPanel.add(capsLockLabel, cell.xy( 1,1 ));
		capsLockPanel.setVisible(false);

		// passwordFocus is still false here, so this keeps the warning hidden until the password
		// field gains focus.
		updateCapsLockState();

		FormLayout inputLayout = new FormLayout(
				"5dlu, left:default, 4dlu, fill:default:grow, 5dlu",
				"default, default, 5dlu, default, 2dlu, fill:default, 10dlu");
		// Rows 1, 2, 4 and 6 join one row group and share a height, so the empty first row and the
		// warning row are as tall as the input rows.
		inputLayout.addGroupedRow(1);
		inputLayout.addGroupedRow(2);
		inputLayout.addGroupedRow(4);
		inputLayout.addGroupedRow(6);
		JPanel inputPanel = new JPanel(inputLayout);
		inputPanel.add(userNameLabel, cell.xy( 2, 2 ));
		inputPanel.add(userNameTF, cell.xy( 4, 2 ));
		inputPanel.add(passwordLabel, cell.xy( 2, 4 ));
		inputPanel.add(passwordTF, cell.xy( 4, 4 ));
		inputPanel.add(capsLockPanel, cell.xy( 4,6 ));

		JPanel mainPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "3dlu, pref, 2dlu, fill:default:grow, 2dlu"));
		mainPanel.add(titleDivider, cell.xy( 2,2 ));
		mainPanel.add(inputPanel, cell.xy( 2,4 ));

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		if (CAPSLOCK_CHECK) {
			// register CAPS LOCK key bindings only if the check is enabled

			Action capsLockAction = new CapsLockAction();

			// Caps Lock press and release both map to the CAPSLOCK action, so the warning is
			// re-read on either edge of the key.
			passwordTF.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(KeyStroke.getKeyStroke(KeyEvent.VK_CAPS_LOCK, 0), "CAPSLOCK");
			passwordTF.getActionMap().put("CAPSLOCK", capsLockAction);

			passwordTF.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.put(KeyStroke.getKeyStroke("released CAPS_LOCK"), "CAPSLOCK");
			passwordTF.getActionMap().put("released CAPS_LOCK", capsLockAction);

			this.addWindowListener(new WindowAdapter() {
				@Override
				public void windowActivated(WindowEvent e) {
					StringOut.println("WINDOW",
							"windowActivated: " + e.toString());

					// On every activation a Shift tap is sent through Robot before the Caps Lock
					// state is read again.
					virtualKeyPress();
					updateCapsLockState();
				}
			});
		}
	}

	private void virtualKeyPress() {
		if (!CAPSLOCK_CHECK) { // nothing to do when CAPS LOCK checking is disabled
			return;
		}

		Robot robot = null;
		try {
			robot = new Robot();

            // Press and release the shift key
			robot.keyPress(KeyEvent.VK_SHIFT);
			robot.keyRelease(KeyEvent.VK_SHIFT);

			// For window activation this runs on the event thread, which therefore pauses 100 ms
			// after the tap.
			robot.delay(100);
		} catch (AWTException e) {
			// If the Robot cannot be created, the error is printed and the caller still reads the
			// Caps Lock state.
			StringOut.println(String.format("OELogon:Error with Robot initialization: %s", e.getMessage()));
		}
	}

	private class PasswordFocusListener extends FocusAdapter {
		@Override
		public void focusGained(FocusEvent e) {
			passwordFocus = true;
			updateCapsLockState();
		}

		@Override
		public void focusLost(FocusEvent e) {
			passwordFocus = false;
			updateCapsLockState();
		}
	}

	private class CapsLockAction extends AbstractAction {

		@Override
		public void actionPerformed(ActionEvent event) {
			updateCapsLockState();
		}
	}

	private void updateCapsLockState() {
		if (!CAPSLOCK_CHECK) {
			return;
		}

		try {
			// If the platform cannot report Caps Lock, the exception is ignored and the panel
			// keeps its current visibility.
			this.capsLockPanel.setVisible(passwordFocus
					&& Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK));
		} catch (UnsupportedOperationException e) {
			// getLockingKeyState is not supported on all platforms
		}
	}

	public boolean isOkButtonClicked() {
		return okButtonClicked;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// Any command other than OK, such as Cancel, leaves okButtonClicked false; the dialog is
		// disposed either way.
		if (OK_STRING.equals(actionCommand)) {
			okButtonClicked = true;
		}
		dispose();
	}

	public String getUserName() {
		return userNameTF.getText();
	}

	public char[] getPassword() {
		return passwordTF.getPassword();
	}
}
