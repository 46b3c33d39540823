package com.rentazo.fa.view;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalSelection;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.lme.LMEPrompt;
import com.rentazo.fa.data.lme.LMEPromptType;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.oe.futures.LMEMetalsBar;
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
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * This class is a dialog container for the LMECalendarComponent class
 * 
 * 
 * 
 */
public class LMECalendarPlusBarDialog extends NiDialog implements ActionListener, ListSelectionListener {
	/**
	 * String bundle for internationalization
	 */
	protected final static ResourceHandler stringBundle = ResourceManager.getResourceHandler(
			IdeaLinkBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Variables which hold localized strings from string bundle
	 */
	private static final String OK_STRING = stringBundle.getString("OK_Str");
	private static final String CANCEL_STRING = stringBundle.getString("Cancel_Str");
	private static final String DIALOG_TITLE = stringBundle.getString("CalendarDialogTitle");

	/**
	 * Flag to keep track of what action has just been performed
	 */
	public static final int BUTTON_ACTION_NONE = -1;
	public static final int BUTTON_ACTION_CANCEL = 0;
	public static final int BUTTON_ACTION_OK = 1;

	private int buttonAction = BUTTON_ACTION_NONE;

	private JButton okButton = new JButton(OK_STRING);
	private JButton cancelButton = new JButton(CANCEL_STRING);

	private List<LMEMetal> customMetalList = null;
	private LMEMetalsBar metalsBar = null;
	private LMECalendarComponent calendarPanel = null;

	private LMEMetalSelection currentSelection = null;
	private LMEMetal currentMetal = null;
	private SymbolData initialSelection = null;

	/**
	 * @param metal
	 *            - the selected lme metal
	 */
	public LMECalendarPlusBarDialog(Container parent, LMEMetal metal, SymbolData initialSelection) {
		this(parent, metal, initialSelection, null, null);
	}

	/**
	 * @param metal
	 *            - the selected lme metal
	 */
	public LMECalendarPlusBarDialog(Container parent, LMEMetal metal, SymbolData initialSelection, Point point) {
		this(parent, metal, initialSelection, point, null);
	}

	/**
	 * Constructor with metal type
	 * 
	 * @param metal
	 *            - the selected lme metal
	 */
	public LMECalendarPlusBarDialog(Container parent, LMEMetal metal, SymbolData initialSelection, Point point,
			List<LMEMetal> customMetalList) {
		super(parent, DIALOG_TITLE, true); // is modal

		// The metal and the custom list are stored before initComponents, which reads both.
		this.currentMetal = metal;

		this.customMetalList = customMetalList;

		// A starting selection is kept only when it belongs to the same metal; otherwise the
		// calendar opens with nothing preselected.
		LMEMetal sdMetal = LMEMetalsUtil.getMetalForSymbolData(initialSelection);
		if ((sdMetal != null) && sdMetal.equals(metal)) {
			this.initialSelection = initialSelection;
		}

		// Order matters: the components must exist before listeners attach, and the listeners are
		// in place before the initial prompt is applied.
		initComponents();
		addListeners();
		setInitialSelection();

		// get sized so location can be set
		pack();
		// pack ran first so setLocation can clamp using the real size; a null point falls back to
		// the default location.
		if (point == null) {
			setDefaultLocation(parent);
		} else {
			setLocation(point);
		}
	}

	private void addListeners() {
		calendarPanel.addSelectionListener(this);

		// Choosing a metal on the bar switches the calendar to that metal.
		metalsBar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				LMEMetal selection = metalsBar.getSelectedMetal();
				calendarPanel.setMetal(selection);
			}
		});

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		// handle clean up if closed through window listener
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
	}

	private void setInitialSelection() {
		if (initialSelection != null) {
			// The prompt is applied to both the calendar and its side bar so they show the same
			// selection.
			LMEPrompt[] prompt = LMEMetalsUtil.getPromptForSymbolData(initialSelection);
			calendarPanel.setSelectedPrompt(prompt);
			calendarPanel.setSelectedSideBar(prompt);
		}
	}

	private void removeListeners() {
		calendarPanel.removeSelectionListener(this);
		okButton.removeActionListener(this);
		cancelButton.removeActionListener(this);
	}

	/**
	 * Event handler for button events on this dialog
	 * 
	 * @param e
	 *            - the action event raised
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		if (source == cancelButton) {
			buttonAction = BUTTON_ACTION_CANCEL;
			close();
		} else if (source == okButton) {
			buttonAction = BUTTON_ACTION_OK;
			currentSelection = calendarPanel.getSelection();
			close();
		}
	}

	private void close() {
		setVisible(false);
		// Detaches the dialog's listeners and disposes the metals bar, so nothing reacts once the
		// dialog is hidden.
		removeListeners();

		if (metalsBar != null) {
			metalsBar.dispose();
		}

		if (calendarPanel != null) {
			calendarPanel.cleanup();
		}
	}

	/**
	 * Gets the flag for buttons pushed
	 * 
	 * @return the buttonAction
	 */
	public int getButtonAction() {
		return buttonAction;
	}

	public void initComponents() {
		// A null custom list is passed straight to the bar.
		metalsBar = new LMEMetalsBar(customMetalList);
		metalsBar.setExpandedVisible(false);
		if (currentMetal != null) {
			metalsBar.setSelectedMetal(currentMetal);
		}

		JPanel compPanel = new JPanel();
		compPanel.setLayout(new MigLayout("insets 0 0 0 0, fill, hidemode 3"));

		calendarPanel = new LMECalendarComponent(LMECalendarPlusBarDialog.this, currentMetal);
		calendarPanel.setHighlightColor(ViewDefaults.getHilightBackgroundColor());

		compPanel.add(calendarPanel, "span, wrap");

		FormLayout buttonsLayout = new FormLayout("10px:grow, default, 10px, default, 10px", "2px, default, 2px");
		// Grouping columns 2 and 4 gives OK and Cancel the same width.
		buttonsLayout.addGroupedColumn(2);
		buttonsLayout.addGroupedColumn(4);
		JPanel buttonsPanel = new LAFButtonbarPanel(buttonsLayout);
		buttonsPanel.add(okButton, "2,2");
		buttonsPanel.add(cancelButton, "4,2");
		// Stays disabled until valueChanged receives a prompt whose type is not NONE.
		okButton.setEnabled(false);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(metalsBar, BorderLayout.NORTH);
		getContentPane().add(compPanel, BorderLayout.CENTER);
		getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

		setComponentNames();
	}

	/**
	 * Sets component names for auto test use
	 */
	private void setComponentNames() {
		okButton.setName("button.ok");
		cancelButton.setName("button.cancel");
	}

	public LMEMetalSelection getSelection() {
		return currentSelection;
	}

	/**
	 * notify this dialog that a double click was performed
	 */
	public void notifyDoubleClick() {
		// A double click is ignored while the calendar reports carry; otherwise it confirms with
		// the current selection.
		if (!calendarPanel.isCarry()) {
			currentSelection = calendarPanel.getSelection();
			buttonAction = BUTTON_ACTION_OK;
			close();
		}
	}

	/**
	 * Sets the background color for this viewer
	 * 
	 * @param bg
	 *            - the background color
	 */
	@Override
	public void setBackground(Color bg) {
		super.setBackground(bg);
		if (calendarPanel != null) {
			calendarPanel.setBackground(bg);
		}
	}

	/**
	 * Sets the specified enabled status for the calendar component
	 * 
	 * @param enable
	 *            - the enabled flag
	 */
	@Override
	public void setEnabled(boolean enable) {
		// Only the calendar is enabled or disabled; the buttons and the metals bar are left
		// unchanged.
		if (calendarPanel != null) {
			calendarPanel.setEnabled(enable);
		}
	}

	/**
	 * Sets the location for this dialog window
	 * 
	 * @param point
	 *            - the location point
	 */
	@Override
	public void setLocation(Point point) {
		// Clamps the point so the dialog stays 10 px inside the leading edges and 15 px inside the
		// trailing edges. For example, point.x 5 on a screen starting at 0 becomes 10.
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

	/**
	 * Handle a selection value changed
	 * 
	 * @param e
	 *            - the event for the selection value change
	 * @see ListSelectionListener#valueChanged(ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		Object source = e.getSource();

		if (source instanceof LMEPrompt) {
			LMEPrompt prompt = (LMEPrompt) source;
			// A prompt of type NONE disables OK again.
			okButton.setEnabled(prompt.getType() != LMEPromptType.NONE);
		} else if (source instanceof JButton) {
			// A button source confirms the dialog by going through OK's own action path.
			okButton.doClick();
		}
	}
}
