package com.rentazo.fa.view;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalSelection;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.lme.LMEPrompt;
import com.rentazo.fa.data.lme.LMEPromptType;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * This class is a dialog container for the LmeCalendarComponent class
 * 
 * 
 */
public class LMECalendarDialog extends NiDialog
				implements ActionListener, ListSelectionListener {
			   /**
			    * flag to lock forward motion in the openSDIC date. The date can only move
			    * backwards
			    */
			   public static final int CAL_LOCK_FORWARD = 1;

			   /**
			    * flag to lock backward motion in the openSDIC date. The date can only move
			    * forwards
			    */
			   public static final int CAL_LOCK_BACKWARD = 2;

			   /**
			    * flag to lock forward and backward motion in the openSDIC date. The date
			    * can not move
			    */
			   public static final int CAL_LOCK_BOTH = 3;

			   /**
			    * flag which allows forward and backward motion in the openSDIC date
			    */
		   public static final int CAL_LOCK_NONE = 0;

			   /**
			    * flag which determines how to lock forward and backward motion in the openSDIC
			    * date
			    */
		   protected int lockMode = 0;

			   /**
			    * Flag to keep track of what action has just been performed
			    */
			   public static final int BUTTON_ACTION_NONE = -1;
			   private int buttonAction = BUTTON_ACTION_NONE;
			   public static final int BUTTON_ACTION_CANCEL = 0;
			   public static final int BUTTON_ACTION_OK = 1;

			   /**
			    * String bundle for internationalization
			    */
			   protected final static ResourceHandler stringBundle =
				   ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),
					   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

			   /**
			    * Variables which hold localized strings from string bundle
			    */
			   protected final static String OK_STRING =
				   stringBundle.getString("OK_Str");
			   public JButton jbOk = new JButton(OK_STRING);
			protected final static String CANCEL_STRING =
				   stringBundle.getString("Cancel_Str");
			   public JButton jbCancel = new JButton(CANCEL_STRING);

			   private static final long serialVersionUID = 888072701461849159L;
			   private static final String DIALOG_TITLE =
				   stringBundle.getString("CalendarDialogTitle");
			   private static final String TIME_ONLY_TITLE =
				   stringBundle.getString("TimeDialogTitle");

			   /**
			    * Change listeners who might be interested in this data source's date
			    * object
			    */
		protected final ArrayList< ChangeListener> changeListeners =
				   new ArrayList< ChangeListener>();
			   public LMECalendarComponent calendarPanel;
			UserData userData;
			   private LMEMetalSelection currentSelection;

	/**
	 * Opens at the default location for a parent-less dialog; the origin point passed on is
	 * replaced by setDefaultLocation once the main constructor returns.
	 */
	public LMECalendarDialog(LMEMetal metal) {
				this (null, metal, new Point(0,0));
		setDefaultLocation(null);
	}

	/**
	 * The origin point passed on is replaced by the default location for this parent.
	 */
	public LMECalendarDialog(Container parent, LMEMetal metal) {
				this (parent, metal, new Point(0,0));
		setDefaultLocation(parent);
	}
			   /**
			    * Constructor with metal type
			    *
			    * @param metal - metal
			    */
	public LMECalendarDialog(Container parent, LMEMetal metal, Point point) {
		// Modal: setVisible(true) blocks the caller until close() hides the dialog, so
		// getButtonAction and getSelection are read after it returns.
		super(parent, DIALOG_TITLE, true); // is modal
		// Only sets button names, so it can run before the calendar component exists.
		initComponents();
		
		JPanel compPanel = new JPanel();
		compPanel.setLayout(new MigLayout("insets 0 0 0 0, fill, hidemode 3"));
		
		calendarPanel = new LMECalendarComponent(this, metal);
		calendarPanel.addSelectionListener(this);
		
		compPanel.add(calendarPanel, "span, wrap");
		
			// content, buttons, total
		getContentPane().setLayout(new BorderLayout());
			getContentPane().add(compPanel, BorderLayout.CENTER);
			
			jbOk.addActionListener(this);
			jbCancel.addActionListener(this);
	JPanel jpButtons = new TexturedTrayPanel(new MigLayout("insets  0 0 0 0, fill"));
			jpButtons.add(jbOk, "dock east");
			jpButtons.add(jbCancel, "dock east");
		
			getContentPane().add(jpButtons, BorderLayout.SOUTH);
		// OK stays disabled until valueChanged receives a prompt whose type is not NONE.
		jbOk.setEnabled(false);

			   // handle clean up if closed through window listener
			   addWindowListener(new WindowAdapter() {
				   @Override
					public void windowClosing(WindowEvent e) {
								// Routes the title-bar close through close() so calendar cleanup
								// still runs; buttonAction stays BUTTON_ACTION_NONE in that case.
								close();
						    }
					});
		// The size must be known first, because setLocation reads getBounds to keep the dialog on
		// screen.
		pack();
		setLocation(point);
	}

	/**
	 * Event handler for button events on this dialog
	 *
	 * @param e - the action event raised
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
			if (source == jbCancel) {
				jbCancelActionPerformed(e);
			} else if (source == jbOk) {
				jbOkActionPerformed(e);
			}	
	}

	/**
	 * Adds a specified change listener to the list of change listeners interested
	 * in this data source's date object
	 *
	 * @param listener - the change listener
	 */
	public void addDateChangeListener(ChangeListener listener) {
			this.changeListeners.add(listener);
	}

	/**
	 * Shared by OK, Cancel, double click and window closing; the dialog is hidden before the
	 * calendar releases its resources.
	 */
	private void close() {
			setVisible(false);

			if (calendarPanel != null) {
				calendarPanel.cleanup();
			}
	}

	/**
	 * create and show the GUI
	 */
	private static void createAndShowGUI()  {
		// login exits the process itself when the server refuses, so execution continues here only
		// with a logged-in user.
		UserData userData = login();
		if (userData == null) {
			System.exit(1);
		}
		JFrame frame = new JFrame();
        frame.setBounds(100, 100, 500, 400);
		frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		LMEMetal metal = LMEMetalsUtil.getMetalForIssuer("AA");
        LMECalendarDialog dialog = new LMECalendarDialog(frame, metal, new Point(20, 20));
        LMECalendarComponent calComp = dialog.getCalendarComponent();
        if (calComp != null) {
			calComp.setHighlightColor(ViewDefaults.getHilightBackgroundColor());
			}
		// Blocks here until the dialog is closed.
		dialog.setVisible(true); // is modal
		// Only an OK result prints and exits; any other result returns and leaves the frame open.
		int action = dialog.getButtonAction();
		if (action == BUTTON_ACTION_OK) {
			LMEMetalSelection selection = dialog.getSelection();
			System.out.println("selection = " + selection);
			System.exit(0);
		}
	}

	/**
	 * Gets the flag for buttons pushed
	 *
	 * @return  the buttonAction
	 */
			   public int getButtonAction( ) {
				   return buttonAction;
			   }

			   /**
			    * Gets and returns the calendar component instance
			    *
			    * @return the calendar component instance
			    */
	public LMECalendarComponent getCalendarComponent() {
				return calendarPanel;
			   }

	public void initComponents() {
				setComponentNames();
			   }

	public void jbCancelActionPerformed(ActionEvent e) {
				buttonAction = BUTTON_ACTION_CANCEL;
				close();
			   }

	public void jbOkActionPerformed(ActionEvent e) {
				buttonAction = BUTTON_ACTION_OK;
				// The selection is stored before close() runs the calendar cleanup, and
				// getSelection returns this stored value.
				currentSelection = calendarPanel.getSelection();
				close();
			   }

	public LMEMetalSelection getSelection() {
				return currentSelection;
	}

		/**
		 * Exits with status 0 when the login result is anything other than NERR_LOGIN_SUCCESS.
		 */
		public static UserData login() {
				UserData userData = new UserData(new CryptStore("demo_login"),
						new CryptStore("demo_login"), "examplefirm",
						"feed.example", 5600);
		int rc = userData.login();
		if (rc != ServerConstants.NERR_LOGIN_SUCCESS) {
			System.out.println("error logging in:" + rc);
			System.exit(0);
		}
		return userData;
	}

			   /**
			    * Main method to run independently for test or demo
			    *
			    * @param args - command line arguments
			    */
			   public static void main(String[] args) {
				   // If the look and feel cannot be set, the failure is ignored and the default
				   // stays in effect.
				   try {
				UIManager.setLookAndFeel(
						   "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				   } catch (Exception e1)
				   {}
				   // Builds the UI on the event dispatch thread.
				   SwingUtilities.invokeLater(() -> createAndShowGUI());
			   }

			   /**
			    * Closes with an OK result after storing the calendar selection.
			    */
			   public void notifyDoubleClick() {
				   jbOkActionPerformed(null);
			   }

			   /**
			    * Sets the background color for this viewer
			    *
			    * @param bg - the background color
			    */
	@Override
			   public void setBackground(Color bg) {
				super.setBackground(bg);
			if (calendarPanel != null) {
					calendarPanel.setBackground(bg);
			}
	}

			   /**
			    * Sets component names for auto test use
			    */
		private void setComponentNames() {
				jbOk.setName("button.ok");
				jbCancel.setName("button.cancel");
			   }

			   /**
			    * Sets the specified enabled status for the calendar component
			    *
			    * @param enable - the enabled flag
			    */
	@Override
			   public void setEnabled(boolean enable) {
			// Only the calendar is enabled or disabled; the dialog and its buttons are left as
			// they are.
			if (calendarPanel != null) {
					calendarPanel.setEnabled(enable);
			}
	}

	@Override
	public void setLocation(Point point) {
		// Keeps the dialog 10 px inside the leading edges and 15 px inside the trailing edges. For
		// example, with a screen at x 0 and width 1280, a dialog width of 300 and point.x 1000:
		// 1000+10+300 is greater than 1280, so x becomes 1280-15-300 = 965.
		Rectangle rect = getBounds();
		Rectangle screen = ILFrame.getScreenBoundsUseable(point.x, point.y);
		int placeX = point.x;
		int placeY = point.y;
		// handle small displays
		if (point.x - 10 < screen.x) {
			placeX = screen.x + 10;
		} else if (point.x + 10 + rect.width > (screen.x + screen.width)) {
			placeX = screen.x + screen.width - 15 - rect.width;
		}
		if (point.y - 10 < screen.y) {
			placeY = screen.y + 10;
		} else if (point.y + 10 + rect.height > (screen.y + screen.height)) {
			placeY = screen.y + screen.height - 15 - rect.height;
		}
		setBounds(placeX, placeY, rect.width, rect.height);
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();
		// A prompt event enables OK only for a real prompt type; selecting NONE disables it again.
		if (source instanceof LMEPrompt) {
			LMEPrompt prompt = (LMEPrompt) source;
			jbOk.setEnabled(prompt.getType() != LMEPromptType.NONE);
		} else if (source instanceof JButton) {
			// A button source confirms the dialog by going through OK's own action path.
			jbOk.doClick();
		}
	}
}
