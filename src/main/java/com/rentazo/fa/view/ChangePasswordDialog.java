/*
 * Shows a dialog that takes the current password and a new password typed twice, checks them
 * against local rules, and applies the change to the order-entry server, to the market-data master
 * user, or to both, depending on the password type. The constructor builds the panels in
 * initComponents, then setMessage adjusts the buttons and text for the message type, and the
 * dialog is packed and shown on a later event-dispatch turn. OK runs validatePasswords and, only
 * when it passes, completeChangePassword and then close. Cancel and window closing go through
 * doCancel, which ends the whole process for message types 5 and 11 instead of closing. With
 * message type 11 the password fields are hidden, and the dialog only offers a browser link to a
 * password reset page.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ChangePasswordDialog extends NDialog {

	/**
	 * Lists the password types.
	 */
	public enum PasswordType {

		/**
		 * Order Entry password.
		 */
		OE_PASSWORD,

		/**
		 * Market Data password.
		 */
		MD_PASSWORD,

		/**
		 * Password type shared between the other 2 types of passwords.
		 */
		SHARED_PASSWORD,
	}

	/**
	 * Every localized string comes from this bundle; the policy lines in getInstructions and the
	 * type 11 messages are fixed English text instead.
	 */
	private static final ResourceHandler resources = ResourceManager
			.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final String ERROR_TITLE = resources.getString("CPW_ErrorTitle");
	private static final String EMPTY = "";
	/**
	 * Inclusive bounds on the length of the first new-password field, checked in
	 * validatePasswords: 7 characters fails, 8 passes, 63 passes and 64 fails.
	 */
	private static final int MIN_PASSWORD_SIZE = 8;
	private static final int MAX_PASSWORD_SIZE = 63;

	private final JLabel oldPasswordLabel = new JLabel(resources.getString("CPW_OldPassword"));
	private final JLabel newPasswordLabel1 = new JLabel(resources.getString("CPW_New1Password"));
	private final JLabel newPasswordLabel2 = new JLabel(resources.getString("CPW_New2Password"));

	private final JPasswordField oldPasswordField = new JPasswordField(18);
	private final JPasswordField newPasswordField1 = new JPasswordField(18);
	private final JPasswordField newPasswordField2 = new JPasswordField(18);
	private final NWrappingLabel messageArea = new NWrappingLabel();

	/**
	 * Created by initComponents and getInstructions. setMessage reads messageAreaPanel and
	 * passwordPanel, so it must run after initComponents or it throws a NullPointerException.
	 */
	private JPanel messageAreaPanel = null;
	private JPanel passwordPanel = null;
	private JPanel instructionPanel = null;
	/**
	 * Set only for MD_PASSWORD when a master user exists. While it is null, validatePasswords
	 * skips its old-password comparison.
	 */
	private String oldPassword = null;
	private final PasswordType passwordType;
	/**
	 * Fixed at construction. -1 means no message type; 3, 5 and 11 get special handling in
	 * setMessage, and 5 and 11 also in doCancel; 11 is handled in ButtonHandler too.
	 */
	private final int messageType;

	public static final Color LABEL_LINK_COLOR = new Color(0, 105, 210);
	/**
	 * Boolean.getBoolean reads the JVM system property of that name and is true only when its
	 * value equals "true", ignoring case. When true, launchBrowserPasswordReset opens its
	 * alternate address.
	 */
	private static final boolean USE_TEST_PASSWORD_RESET_URL = Boolean.getBoolean("useTestPasswordResetURL");

	/**
	 * Creates the dialog with no message type and no message.
	 */
	public ChangePasswordDialog(final Container parent, final PasswordType passwordType) {
		// Passing -1 resets the manager's message type and gives normal cancel behavior; a null
		// message keeps the message panel hidden.
		this(parent, passwordType, -1, null, DEFAULT_MODALITY_TYPE);
	}

	public ChangePasswordDialog(
			final Container parent,
			final PasswordType passwordType,
			final int messageType,
			final String optionalMessage,
			final Dialog.ModalityType modalityType)
	{
		// A null modality falls back to DEFAULT_MODALITY_TYPE, so callers may pass null safely.
		super(parent, resources.getString("CPW_Title"), (modalityType == null) ? DEFAULT_MODALITY_TYPE : modalityType);

		// Only the no-message case resets the shared ChangePasswordManager state; any other value
		// leaves it unchanged.
		if (messageType == -1) {
			ChangePasswordManager.getInstance().resetMessageType();
		}

		this.messageType = messageType;

		// The frame's close button does nothing by itself; the listener below routes it through
		// doCancel, so types 5 and 11 can still end the process.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		this.passwordType = passwordType;

		// OE gets its own title; MD preloads the stored password for the comparison in
		// validatePasswords; SHARED keeps the default title and has no stored password.
		if (passwordType == PasswordType.OE_PASSWORD) {
			setTitle(resources.getString("CPW_Title_OE"));
		} else if (passwordType == PasswordType.MD_PASSWORD) {
			final UserData userData = (UserData)UserData.getMasterUser();
			if (userData != null) {
				oldPassword = userData.getPasswordStore().getString();
			}
		}

		// Order matters: setMessage uses passwordPanel and messageAreaPanel, which are created
		// here.
		initComponents();
		setMessage(optionalMessage);
		setDefaultLocation(AllApplet.getMainWindowJFrame());
		// Runs after the constructor returns, so checkOnscreen sees the default location and the
		// size from pack().
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				checkOnscreen();
			}
		});

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(final WindowEvent e) {
				doCancel();
			}
		});

		pack();

		// Queued after the checkOnscreen task, so the position is adjusted before showing. The
		// label is invalidated and the dialog packed again so the wrapped message height is
		// recomputed before it becomes visible and stays on top.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				messageArea.invalidate();
				setAlwaysOnTop(true);
				pack();
				setVisible(true);
			}
		});
	}

	/**
	 * Builds a seven-row, single-column panel of fixed policy text. Only the length row is tied to
	 * the constants checked in validatePasswords; the other rows are display text.
	 */
	private JPanel getInstructions() {
		final CellConstraints cc = new CellConstraints();

		instructionPanel = new JPanel(new FormLayout("fill:200dlu:grow", "pref,pref,pref,pref,pref,pref,pref"));

		instructionPanel.add(new JLabel("Cannot contain username."), cc.xy(1, 1, "center, top"));
		instructionPanel.add(new JLabel("Minimum of " + MIN_PASSWORD_SIZE + " characters. Maximum of "
				+ MAX_PASSWORD_SIZE + " characters."), cc.xy(1, 2, "center, top"));
		instructionPanel.add(new JLabel("Must include 3 elements from the following 4 categories:"), cc.xy(1, 3,
				"center, top"));
		instructionPanel.add(new JLabel("UpperCase: (A-Z)"), cc.xy(1, 4, "center, top"));
		instructionPanel.add(new JLabel("LowerCase: (a-z)"), cc.xy(1, 5, "center, top"));
		instructionPanel.add(new JLabel("Number: (0-9)"), cc.xy(1, 6, "center, top"));
		instructionPanel.add(new JLabel("Symbols: (@,#,$,%,*,+,etc.)"), cc.xy(1, 7, "center, top"));

		instructionPanel.setBorder(ViewDefaults.getTitleBorder("Password Policy"));
		return instructionPanel;
	}

	/**
	 * Type 11 opens the reset page and then ends the JVM, and type 5 ends it without the page; in
	 * both cases System.exit means close() is never reached. Every other type only hides and
	 * disposes the dialog.
	 */
	private void doCancel() {

		if (messageType == 11) {
			launchBrowserPasswordReset();

			StringOut.println("Exiting program by exiting from the 'Change Password' dialog.");

			System.exit(0);
		}

		else if (messageType == 5) {
			StringOut.println("Exiting program by exiting from the 'Change Password' dialog.");

			System.exit(0);
		}

		close();
	}

	/**
	 * Clears all three fields and the message on each call, then adjusts cancel by type: 3
	 * disables it, 5 disables and hides it, and 11 hides it and turns the message into a link. The
	 * final else enables it again, which the first lines already did.
	 */
	private void setMessage(String optionalMessage) {
		nCancelButton.setEnabled(true);
		nCancelButton.setVisible(true);

		oldPasswordField.setText(EMPTY);
		newPasswordField1.setText(EMPTY);
		newPasswordField2.setText(EMPTY);

		messageArea.setText("");

		if (messageType == 3) {
			nCancelButton.setEnabled(false);
		} else if (messageType == 5) {
			nCancelButton.setEnabled(false);
			nCancelButton.setVisible(false);
		} else if (messageType == 11) {
			// Adds underline to the current bold font's attributes and derives a new font, so with
			// the blue color the message reads as a link.
			Font linkFont = messageArea.getFont();
			@SuppressWarnings("unchecked")
			final Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>)linkFont.getAttributes();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			linkFont = linkFont.deriveFont(attributes);
			messageArea.setFont(linkFont);
			messageArea.setForeground(LABEL_LINK_COLOR);
			messageArea.setEnabled(true);
			// A press anywhere on the message closes the dialog first and then opens the reset
			// page; unlike doCancel, this path does not exit the process.
			messageArea.getComponent().addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(final MouseEvent e) {
					close();
					launchBrowserPasswordReset();
				}
			});

			// The entry fields are hidden, so in this mode OK is routed to doCancel by
			// ButtonHandler and never validates.
			passwordPanel.setVisible(false);

			nCancelButton.setVisible(false);

			// Any caller message is replaced here; the text depends only on whether this is the OE
			// password.
			if (passwordType == PasswordType.OE_PASSWORD) {
				optionalMessage = "Your Order Entry password has expired. You must reset your password now.";
			} else {
				optionalMessage = "Your password has expired! You must reset your password now.";
			}
			setTitle("Password Expired");
		} else {
			nCancelButton.setEnabled(true);
		}

		// Punctuation is normalized in this order. Example "Your password has expired! You must
		// reset your password now.": '!' becomes '.', double spaces become single, then every ". "
		// becomes ".  ", giving "Your password has expired.  You must reset your password now.".
		// The double-space replace is a single pass, so three spaces become two, not one.
		if (optionalMessage != null) {
			optionalMessage = optionalMessage.replace('!', '.');
			optionalMessage = optionalMessage.replace("  ", " ");
			optionalMessage = optionalMessage.replace(". ", ".  ");
			optionalMessage = optionalMessage.trim();

			// The isEmpty guard protects charAt when the message was all whitespace. A final
			// letter or digit gets a period added ("change your password" becomes "change your
			// password."); other endings are kept.
			if (!optionalMessage.isEmpty()) {
				final char lastChar = optionalMessage.charAt(optionalMessage.length() - 1);
				if (Character.isLetterOrDigit(lastChar)) {
					optionalMessage += '.';
				}
			}

			messageArea.setText(optionalMessage);
			messageAreaPanel.setVisible(true);
		} else {
			// A null message hides the panel entirely rather than showing an empty label; an empty
			// string still shows the panel.
			messageAreaPanel.setVisible(false);
		}
	}

	/**
	 * Prefers java.awt.Desktop browsing and otherwise runs a platform command. Failures are only
	 * logged, so callers continue; in doCancel that means going on to System.exit.
	 */
	private void launchBrowserPasswordReset() {
		String url = "https://my.vendor.example/profile/help/domain";

		if (USE_TEST_PASSWORD_RESET_URL) {
			url = "https://my-test.vendor.example/profile/help/domain";
		} // if

		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			final Desktop desktop = Desktop.getDesktop();

			try {
				desktop.browse(new URI(url));
			} catch (IOException | URISyntaxException ex) {
				StringOut.printException(ex);
			}
		} else {
			// Matches by lowercase substring of os.name, in order "nix" or "nux", then "mac", then
			// "win". A name matching none of them only logs a message.
			final String os = System.getProperty("os.name").toLowerCase();
			final Runtime runtime = Runtime.getRuntime();

			if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0) {
				try {
					runtime.exec("xdg-open " + url);
				} catch (IOException ex) {
					StringOut.println("Exception while running: xdg-open " + url);
					StringOut.printException(ex);
				}
			} else if (os.indexOf("mac") >= 0) {
				try {
					runtime.exec("open " + url);
				} catch (IOException ex) {
					StringOut.println("Exception while running: open " + url);
					StringOut.printException(ex);
				}
			} else if (os.indexOf("win") >= 0) {
				try {
					runtime.exec("rundll32 url.dll,FileProtocolHandler " + url);
				} catch (IOException ex) {
					StringOut.println("Exception while running: rundll32 url.dll,FileProtocolHandler " + url);
					StringOut.printException(ex);
				}
			} else {
				StringOut.println("Unable to open browser to reset password.");
			}
		} // else
	}

	/**
	 * Keeps the dialog on the usable screen found near its top-left point, 10 pixels down. If none
	 * is found it falls back to the full screen size at origin 0,0, and if that is also missing it
	 * only clamps negative coordinates to zero.
	 */
	private void checkOnscreen() {
		final Rectangle bounds = getBounds();

		int x = bounds.x;
		int y = bounds.y;

		final int w = bounds.width;
		final int h = bounds.height;

		Rectangle screen = ILFrame.getScreenBoundsUseable(x, y + 10);

		if (screen == null) {
			final Dimension dim = ILFrame.getScreenSize();
			if (dim != null) {
				screen = new Rectangle(0, 0, dim.width, dim.height);
			}
		}

		if (screen != null) {
			// Example on a 1920x1080 screen at 0,0: a 400-wide dialog at x=1800 ends at 2200, so x
			// becomes 1520. The left and top clamps run last, so a dialog wider than the screen is
			// aligned to its left edge; w=2000 gives x=-80 and then 0.
			if (x + w > screen.x + screen.width) {
				x = screen.x + (screen.width - w);
			}

			if (y + h > screen.y + screen.height) {
				y = screen.y + (screen.height - h);
			}

			if (x < screen.x) {
				x = screen.x;
			}

			if (y < screen.y) {
				y = screen.y;
			}

			// Moves the window only when one of the clamps changed a coordinate.
			if (x != bounds.x || y != bounds.y) {
				setLocation(x, y);
			}
		} else {
			if (x < 0) {
				x = 0;
			}

			if (y < 0) {
				y = 0;
			}

			if (x != bounds.x || y != bounds.y) {
				setLocation(x, y);
			}
		}
	}

	/**
	 * Reads only the first new field; validatePasswords has already required the second to match
	 * it. SHARED sends the change to the OE server first, then calls setPassword on the master
	 * user instead of changePassword.
	 */
	private void completeChangePassword() {
		final CryptStore newPassword = new CryptStore(new String(newPasswordField1.getPassword()));

		switch (passwordType) {
			case OE_PASSWORD:
				changePasswordOE(newPassword);
				break;

			case MD_PASSWORD:
				changePasswordMD(newPassword);
				break;

			case SHARED_PASSWORD:
				changePasswordOE(newPassword);
				setPasswordMD(newPassword);
				break;

			default:
				break;
		}
	}

	/**
	 * Wraps the typed old password and the new password as OE fields and sends the change, then
	 * gives the new value to OEReconnect's cached password. Exceptions are not caught here, so if
	 * the send throws, the cache is not updated and ButtonHandler does not reach close().
	 */
	private void changePasswordOE(final CryptStore passwordStore) {
		final OEFieldPassword oldpassF = new OEFieldPassword(oldPasswordField.getPassword());
		final OEFieldPassword newpassF = new OEFieldPassword(71, passwordStore.getString()
				.toCharArray());
		OEServerConnection.changePassword(oldpassF, newpassF);
		OEReconnect.getInstance().changeCachedPassword(passwordStore);
	}

	/**
	 * With no master user this does nothing, and no error is shown.
	 */
	private void setPasswordMD(final CryptStore passwordStore) {
		final DataSource userData = UserData.getMasterUser();

		if (userData != null) {
			userData.setPassword(passwordStore);
		}
	}

	/**
	 * Any exception is printed and reported in a message box. The dialog still closes afterwards,
	 * because ButtonHandler calls close() once completeChangePassword returns normally.
	 */
	private void changePasswordMD(final CryptStore passwordStore) {
		try {
			final DataSource userData = UserData.getMasterUser();

			if (userData != null) {
				userData.changePassword(passwordStore);
			}
		}

		catch (final Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, resources.getString("CPW_ChangePasswordError") + "\n\n"
					+ ex.toString());
		}
	}

	/**
	 * Shared by OK, cancel and the type 11 link: the dialog is hidden first and then disposed.
	 */
	private void close() {
		setVisible(false);
		dispose();
	}

	/**
	 * Creates the three panels the rest of the class relies on and lays out the content pane:
	 * message in row 2, fields in row 3, policy in row 4, and buttons in row 6 across all three
	 * columns.
	 */
	private void initComponents() {
		setIconImages(ImageUtil.getProgramIcons());

		final Font normalFont = FontList.getDefaultFont();
		final Font labelFont = normalFont.deriveFont(ScaleUtil.deriveSizeFloat(12));
		oldPasswordLabel.setFont(labelFont);
		newPasswordLabel1.setFont(labelFont);
		newPasswordLabel2.setFont(labelFont);

		final CellConstraints cc = new CellConstraints();
		passwordPanel = new JPanel(new FormLayout(
				"5dlu, right:default, 5dlu, fill:default, 5dlu",
				"5dlu, pref, 4dlu, pref, 4dlu, pref, 5dlu"));

		passwordPanel.add(oldPasswordLabel, cc.xy(2, 2));
		passwordPanel.add(oldPasswordField, cc.xy(4, 2));

		passwordPanel.add(newPasswordLabel1, cc.xy(2, 4));
		passwordPanel.add(newPasswordField1, cc.xy(4, 4));

		passwordPanel.add(newPasswordLabel2, cc.xy(2, 6));
		passwordPanel.add(newPasswordField2, cc.xy(4, 6));
		passwordPanel.setBorder(ViewDefaults.getTitleBorder(""));

		final Font boldFont = normalFont.deriveFont(Font.BOLD, ScaleUtil.deriveSizeFloat(12));
		messageArea.setFont(boldFont);

		// Falls back to a fixed blue when the look and feel gives no read-only label color.
		Color msgFG = LAFSettings.getReadOnlyLabelColor();

		if (msgFG == null) {
			msgFG = new Color(0, 96, 160);
		}

		messageArea.setForeground(msgFG);

		final JPanel messageInnerPanel = new JPanel(new FormLayout(
				"5px, fill:300px:grow, 0px",
				"pref, 6dlu"));

		messageInnerPanel.add(messageArea, cc.xy(2, 1));

		messageAreaPanel = new JPanel(new FormLayout("fill:300px:grow", "pref"));
		messageAreaPanel.add(messageInnerPanel, cc.xy(1, 1));
		// Starts hidden; setMessage shows it only when a non-null message remains.
		messageAreaPanel.setVisible(false);

		instructionPanel = getInstructions();

		// Create the panel that will contain the buttons.
		final ButtonHandler buttonHandler = new ButtonHandler();
		// One handler serves both buttons and tells them apart by action command.
		final JPanel buttonPanel = createOkCancelButtonPanel(buttonHandler, buttonHandler);
		nOKButton.setOpaque(false);
		nCancelButton.setOpaque(false);
		final Container mainPanel = getContentPane();
		mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, pref, pref, 5dlu, pref"));
		mainPanel.add(messageAreaPanel, cc.xy(2, 2));
		mainPanel.add(passwordPanel, cc.xy(2, 3));
		mainPanel.add(instructionPanel, cc.xy(2, 4));
		mainPanel.add(buttonPanel, cc.xyw(1, 6, 3));

		View.changeFontStatic(this, LAFSettings.getDialogFont());
	}

	/**
	 * Each later check is guarded by isValid, so at most one error box appears, for the first
	 * failure in this order: empty current, MD mismatch, empty new, too short, too long, empty
	 * confirm, confirm mismatch, and new equal to old.
	 */
	private boolean validatePasswords() {
		boolean isValid = true;

		boolean passwordsMatch = false;

		if (oldPasswordField.getPassword().length < 1) {
			isValid = false;
			JOptionPane.showMessageDialog(
					this,
					resources.getString("CPW_EmptyCurrentPasswordErr") + "   \n ",
					ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			oldPasswordField.requestFocus();
		}

		// Only MD has a stored password to compare against. A mismatch clears the current field
		// and refocuses it.
		if (isValid && passwordType == PasswordType.MD_PASSWORD) {
			final String enteredOldPassword = new String(oldPasswordField.getPassword());

			if (oldPassword != null && !oldPassword.equals(enteredOldPassword)) {
				isValid = false;
				JOptionPane.showMessageDialog(
						this,
						resources.getString("CPW_OldDontMatchErr") + "   \n ",
						ERROR_TITLE,
						JOptionPane.ERROR_MESSAGE);
				oldPasswordField.setText(EMPTY);
				oldPasswordField.requestFocus();
			}
		}

		if (isValid && newPasswordField1.getPassword().length < 1) {
			isValid = false;
			JOptionPane.showMessageDialog(
					this,
					resources.getString("CPW_EmptyNew1PasswordErr") + "   \n ",
					ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			newPasswordField1.requestFocus();
		}

		// The length checks apply only to the first new field; the confirm field is covered by the
		// match check below.
		if (isValid && newPasswordField1.getPassword().length < MIN_PASSWORD_SIZE) {
			isValid = false;
			JOptionPane.showMessageDialog(
					this,
					resources.getString("CPW_MinLengthPasswordErr") + "   \n ",
					ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			newPasswordField1.requestFocus();
			newPasswordField1.selectAll();
		}

		if (isValid && newPasswordField1.getPassword().length > MAX_PASSWORD_SIZE) {
			isValid = false;
			JOptionPane.showMessageDialog(
					this,
					resources.getString("CPW_MaxLengthPasswordErr") + "   \n ",
					ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			newPasswordField1.requestFocus();
			newPasswordField1.selectAll();
		}

		if (isValid && newPasswordField2.getPassword().length < 1) {
			isValid = false;
			JOptionPane.showMessageDialog(
					this,
					resources.getString("CPW_EmptyNew2PasswordErr") + "   \n ",
					ERROR_TITLE,
					JOptionPane.ERROR_MESSAGE);
			newPasswordField2.requestFocus();
		}

		if (isValid) {
			// Compares the char arrays exactly and case-sensitively. A mismatch clears both new
			// fields so the user must retype both.
			passwordsMatch = Arrays.equals(newPasswordField1.getPassword(), newPasswordField2.getPassword());

			if (passwordsMatch == false) {
				isValid = false;
				JOptionPane.showMessageDialog(
						this,
						resources.getString("CPW_NewDontMatchErr") + "   \n ",
						ERROR_TITLE,
						JOptionPane.ERROR_MESSAGE);
				newPasswordField1.setText(EMPTY);
				newPasswordField2.setText(EMPTY);
				newPasswordField1.requestFocus();
			}
		}

		if (isValid) {
			// An exact match is rejected, so a change only in letter case counts as a new
			// password.
			final boolean oldSameAsNew = Arrays.equals(oldPasswordField.getPassword(), newPasswordField1.getPassword());

			if (oldSameAsNew == true) {
				isValid = false;
				JOptionPane.showMessageDialog(
						this,
						resources.getString("CPW_OldNewSamePasswordErr") + "   \n ",
						ERROR_TITLE,
						JOptionPane.ERROR_MESSAGE);
				newPasswordField1.setText(EMPTY);
				newPasswordField2.setText(EMPTY);
				newPasswordField1.requestFocus();
			}
		}

		return isValid;
	}

	/**
	 * In type 11 OK acts like cancel, since the fields are hidden. Otherwise the change is sent
	 * only after validation passes, and after a failed check the dialog stays open with its fields
	 * as validatePasswords left them.
	 */
	private class ButtonHandler implements ActionListener {
		@Override
		public void actionPerformed(final ActionEvent e) {
			final String command = e.getActionCommand();

			if (OK_STRING.equals(command)) {
				if (messageType == 11) {
					doCancel();
				} else if (validatePasswords()) {
					completeChangePassword();
					close();
				}
			} else if (CANCEL_STRING.equals(command)) {
				doCancel();
			}
		} // actionPerformed
	}

	/**
	 * Sets the system look and feel, ignoring any failure, then builds sample dialogs for several
	 * message types and texts. Each constructor schedules its own display; the first uses type 11,
	 * whose OK or cancel ends the process.
	 */
	public static void main(final String args[]) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (final Exception ex) {
		}

		new ChangePasswordDialog(
				null,
				ChangePasswordDialog.PasswordType.SHARED_PASSWORD,
				11,
				"Server Message.  Please change your password",
				DEFAULT_MODALITY_TYPE);
		new ChangePasswordDialog(null, ChangePasswordDialog.PasswordType.MD_PASSWORD);
		new ChangePasswordDialog(null, ChangePasswordDialog.PasswordType.OE_PASSWORD);
		new ChangePasswordDialog(null, ChangePasswordDialog.PasswordType.SHARED_PASSWORD);
		new ChangePasswordDialog(
				null,
				ChangePasswordDialog.PasswordType.SHARED_PASSWORD,
				2,
				"Your password has expired! The password grace period ends tomorrow.  Please change your password",
				DEFAULT_MODALITY_TYPE);
		new ChangePasswordDialog(
				null,
				ChangePasswordDialog.PasswordType.SHARED_PASSWORD,
				2,
				"Your password has expired! The password grace period ends in 4 days. Please change your password before the grace period ends",
				DEFAULT_MODALITY_TYPE);
		new ChangePasswordDialog(
				null,
				ChangePasswordDialog.PasswordType.SHARED_PASSWORD,
				1,
				"You have 2 days until your password expires.  Please change your password",
				DEFAULT_MODALITY_TYPE);
		new ChangePasswordDialog(
				null,
				ChangePasswordDialog.PasswordType.SHARED_PASSWORD,
				3,
				"Your password has expired! You must change your password now.",
				DEFAULT_MODALITY_TYPE);
		new ChangePasswordDialog(
				null,
				ChangePasswordDialog.PasswordType.SHARED_PASSWORD,
				-1,
				"Four score and seven years ago our fathers brought forth on this continent, a new nation, conceived in Liberty, and dedicated to the proposition that all men are created equal.  \n\nNow we are engaged in a great civil war, testing whether that nation, or any nation so conceived and so dedicated, can long endure.",
				DEFAULT_MODALITY_TYPE);
	}
}
