package com.rentazo.fa.view.alert.orders;

import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertExpressionImpl;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertFieldCollection;
import com.rentazo.fa.data.alert.AlertFormulaJexlEngine;
import com.rentazo.fa.data.alert.AlertFunction;
import com.rentazo.fa.data.alert.AlertFunctionCollection;
import com.rentazo.fa.data.alert.AlertGroupableItem;
import com.rentazo.fa.data.alert.AlertJexlException;
import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.jexl2.DebugInfo;
import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.parser.JexlNode;
import org.apache.commons.jexl2.parser.TokenMgrError;

/**
 * The field tree is created with this component as its listener, so a field picked there arrives
 * through setSelectedString and is inserted at the caret like a dropped item.
 */
public class AlertExpressionComponent extends JComponent implements AlertNameListener, AlertOnTypeListener,
                                                           AlertValidation, StringTreePanelListener {

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// FIELDS
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	/**
	 * Stays null until updateAlertName is first called.
	 */
	private String alertName = null;

	/**
	 * Created in createFieldEditorPanel, so it is null until addComponents has run; getAlertOn and
	 * isCriteriaValid rely on that having happened.
	 */
	private JComboBox<AlertOnType> alertOnCombo;

	/**
	 * Copy-on-write iteration walks a snapshot, so a listener may add or remove listeners while
	 * fireAlertOnTypeListener is looping without a ConcurrentModificationException.
	 */
	private List<AlertOnTypeListener> alertOnTypeListeners = new CopyOnWriteArrayList<>();

	/**
	 * These two instances are the ones the edit listener and each other's actionPerformed call to
	 * refresh button states; the buttons below hold their own instances, but updateUndoState and
	 * updateRedoState set the buttons directly, so either instance updates the same buttons.
	 */
	protected UndoAction undoAction = new UndoAction();
	protected RedoAction redoAction = new RedoAction();

	/**
	 * Localized error texts; the invalid-comment pair is copied into validateExpressionError and
	 * validateExpressionInfo by validateExpression.
	 */
	protected static final String INVALID_COMMENT_ERROR_STRING = theStringBundle.getString("CFCDInvalidCommentError_String");
	protected static final String INVALID_COMMENT_MESSAGE_STRING = theStringBundle.getString("CFCDInvalidCommentMessage_String");
	protected static final String FIELD_NOT_FOUND_ERROR_STRING = theStringBundle.getString("CFCDFieldsNotFoundError_String");
	protected static final String FIELD_NOT_FOUND_MESSAGE_STRING = theStringBundle.getString("CFCDFieldsNotFoundMessage_String");
	protected static final String FIELD_DEFINITION_STRING = theStringBundle.getString("CFCDFieldDefinition_String");
	protected static final String FIELD_READONLY_STRING = theStringBundle.getString("CFCDFieldReadOnly_String");
	protected static final String CIRCULAR_REFERENCE_ERROR_STRING = theStringBundle.getString("CFCDCircularReferenceError_String");
	protected static final String CIRCULAR_REFERENCE_MESSAGE_STRING = theStringBundle.getString("CFCDCircularReferenceMessage_String");

	/**
	 * Kept as fields because the caret listener, the undo/redo state updates and addComponentNames
	 * reach them after construction.
	 */
	JButton clearButton = new JButton(new ClearAction());
	JButton undoButton = new JButton(new UndoAction());
	JButton redoButton = new JButton(new RedoAction());
	JButton groupButton = new JButton(new GroupAction());

	/**
	 * The single editing surface; every action, the caret listener, the transfer handler and
	 * validation read or rewrite its document.
	 */
	protected JTextPane expressionTextArea = new JTextPane();

	/**
	 * Fed by MyUndoableEditListener; every document change, including the whole-text replacements
	 * made during validation, is recorded here.
	 */
	protected UndoManager undo = new UndoManager();

	/**
	 * Built once in addComponents before the mouse listener that shows it is attached.
	 */
	private JPopupMenu editPopupMenu = null;

	/**
	 * Its allowed top-level groups follow the alert-on type, both when loading an alert and on
	 * each combo change via alertOnTypeChanged.
	 */
	private SearchableStringTreePanel<AlertField> fieldPanel = null;

	/**
	 * Placeholder delimiters in function templates; the caret listener and
	 * setCaretToNextInsertBlock select a placeholder together with both delimiters.
	 */
	private static final String CommentStart = "/*";
	private static final String CommentEnd = "*/";

	/**
	 * The bundle value is split on single spaces into substrings, and any of them appearing
	 * anywhere in the expression makes validation fail.
	 */
	protected static final String INVALID_COMMENT_STRINGS[] = theStringBundle.getString("CFCDInvalidComments_Data").split(" ");

	/**
	 * Set by validateExpression when a forbidden substring is found; the info text starts as the
	 * invalid-comment message and each hit appends a newline, " - " and the substring.
	 */
	protected String validateExpressionError;
	protected String validateExpressionInfo;

	/**
	 * Overlay painted over the scrolled editor; cleared at the start of each validation and by the
	 * Clear button.
	 */
	protected AlertExpressionComponentLayerUI layerUI;

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public AlertExpressionComponent(Alert alert) {
		addComponents(alert);
		// Registered only after addComponents, so the expression loaded from the alert is the
		// starting text and is not itself an undoable edit.
		expressionTextArea.getDocument().addUndoableEditListener(new MyUndoableEditListener());
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// COMPONENT CREATION
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------

	protected void addComponents(Alert alert) {

		Font fixedWidthFont = new Font("Monospaced", Font.PLAIN, 12);
		expressionTextArea.setFont(fixedWidthFont);

		// Add right-click menu to get Cut, Copy, Paste, Select All
		editPopupMenu = getEditPopupMenu();
		// The menu is assigned just above because PopupListener dereferences editPopupMenu on the
		// first popup trigger.
		expressionTextArea.addMouseListener(new PopupListener());

		// Just to make sure these key combinations work
		expressionTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.META_DOWN_MASK), "paste-from-clipboard");
		// Binds Meta with X, C and A to the pane's standard editor actions by name, alongside the
		// menu-shortcut accelerators on the popup items; where Meta is not the menu key both
		// bindings coexist.
		expressionTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.META_DOWN_MASK), "cut-to-clipboard");
		expressionTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.META_DOWN_MASK), "copy-to-clipboard");
		expressionTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.META_DOWN_MASK), "select-all");

		// Added before createFieldEditorPanel runs, so this component is already listening when
		// the combo is set to the alert's saved type.
		addAlertOnListener(this);

		JPanel panel = new JPanel(new BorderLayout());

		panel.setBorder(ViewDefaults.getTitleBorder(""));

		panel.add(createFieldEditorPanel(alert), BorderLayout.CENTER);
		panel.add(createButtonPanel(), BorderLayout.SOUTH);

        // One fill-and-grow cell so the bordered panel takes all the space given to this
        // component.
        setLayout(new MigLayout("", "[fill,grow]", "[fill,grow]"));
		add(panel, "cell 0 0");

		addComponentNames();
	}

	/**
	 * Names for the fixed controls; operator and function buttons are named "button." plus their
	 * key in createFieldButton, and the More button in createButtonPanel.
	 */
	private void addComponentNames() {
		expressionTextArea.setName("textarea.expression");

		clearButton.setName("button.clear");
		undoButton.setName("button.undo");
		redoButton.setName("button.redo");
		groupButton.setName("button.group");
	}

	/**
	 * Returns the name from the last updateAlertName call, or null if none has arrived.
	 */
	public String getAlertName() {
		return alertName;
	}

	/**
	 * Checks both press and release because platforms differ in which of the two events reports
	 * isPopupTrigger.
	 */
	class PopupListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) {
				editPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	/**
	 * Accelerators use the toolkit's menu shortcut mask, so the keys shown in the menu match the
	 * platform's usual editing shortcuts.
	 */
	private JPopupMenu getEditPopupMenu() {

		JPopupMenu editMenu = new JPopupMenu();

		JMenuItem cutMenuItem = new JMenuItem(new CutMenuAction());
		JMenuItem copyMenuItem = new JMenuItem(new CopyMenuAction());
		JMenuItem pasteMenuItem = new JMenuItem(new PasteMenuAction());
		JMenuItem selectAllMenuItem = new JMenuItem(new SelectAllAction());
		int menuKeyMask = (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		cutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, menuKeyMask));
		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, menuKeyMask));
		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, menuKeyMask));
		selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, menuKeyMask));

		editMenu.add(cutMenuItem);
		editMenu.add(copyMenuItem);
		editMenu.add(pasteMenuItem);
		editMenu.add(new JSeparator());
		editMenu.add(selectAllMenuItem);
		return editMenu;

	}

	/**
	 * Cut, copy and paste go through the pane's custom transfer handler, so cut becomes
	 * exportToClipboard with MOVE and paste becomes importData.
	 */
	class CutMenuAction extends AbstractAction {
		public CutMenuAction() {
			putValue(AbstractAction.NAME, "Cut");
		}

		public void actionPerformed(ActionEvent e) {
			expressionTextArea.cut();
		}
	}

	class CopyMenuAction extends AbstractAction {
		public CopyMenuAction() {
			putValue(AbstractAction.NAME, "Copy");
		}

		public void actionPerformed(ActionEvent e) {
			expressionTextArea.copy();
		}
	}

	class PasteMenuAction extends AbstractAction {
		public PasteMenuAction() {
			putValue(AbstractAction.NAME, "Paste");
		}

		public void actionPerformed(ActionEvent e) {
			expressionTextArea.paste();
		}
	}

	class SelectAllAction extends AbstractAction {
		public SelectAllAction() {
			putValue(AbstractAction.NAME, "Select All");
		}

		public void actionPerformed(ActionEvent e) {
			// Focus and select on a later event cycle
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					expressionTextArea.requestFocus();
					expressionTextArea.selectAll();
				}
			});
		}
	}

	/**
	 * Builds three rows: control flow, comparison and logic; arithmetic and aggregates; time
	 * functions plus More. "gapx -1" makes neighbouring buttons overlap by a pixel so each row
	 * reads as a strip, and "gapright 8" separates the groups.
	 */
	protected JPanel createButtonPanel() {
		JPanel mainPanel = new JPanel(new BorderLayout(0, 4));

		mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		JPanel logicPanel = new JPanel(new MigLayout("insets 0, gapx -1, align center"));

		// Turned on only by the caret listener, whenever the selection is non-empty.
		groupButton.setEnabled(false);

		clearButton.setMargin(new Insets(2, 3, 2, 3));
		undoButton.setMargin(new Insets(2, 3, 2, 3));
		redoButton.setMargin(new Insets(2, 3, 2, 3));
		groupButton.setMargin(new Insets(2, 3, 2, 3));

		logicPanel.add(clearButton);
		logicPanel.add(undoButton);
		logicPanel.add(redoButton);
		logicPanel.add(groupButton, "gapright 8");

		// Each label is a key into AlertFunctionCollection; clicking inserts that function's
		// template, and a key with no registered function yields a disabled button.
		logicPanel.add(createFieldButton("if"));
		logicPanel.add(createFieldButton("else if"));
		logicPanel.add(createFieldButton("else"), "gapright 8");

		logicPanel.add(createFieldButton("="));
		logicPanel.add(createFieldButton("!="));
		logicPanel.add(createFieldButton(">"));
		logicPanel.add(createFieldButton(">="));
		logicPanel.add(createFieldButton("<"));
		logicPanel.add(createFieldButton("<="), "gapright 8");

		logicPanel.add(createFieldButton("and"));
		logicPanel.add(createFieldButton("or"));

		JPanel funcPanel = new JPanel(new MigLayout("insets 0, gapx -1, align center"));

		funcPanel.add(createFieldButton("+"));
		funcPanel.add(createFieldButton("-"));
		funcPanel.add(createFieldButton("*"));
		funcPanel.add(createFieldButton("/"), "gapright 8");

		funcPanel.add(createFieldButton("Sum"));
		funcPanel.add(createFieldButton("Count"));
		funcPanel.add(createFieldButton("Average"));
		funcPanel.add(createFieldButton("Max"));
		funcPanel.add(createFieldButton("Min"));
		funcPanel.add(createFieldButton("StdDev"));
		funcPanel.add(createFieldButton("Abs"));
		funcPanel.add(createFieldButton("Pow"));
		funcPanel.add(createFieldButton("Sqrt"));
		funcPanel.add(createFieldButton("Round"));

		JPanel timePanel = new JPanel(new MigLayout("insets 0, gapx -1, align center"));

		timePanel.add(createFieldButton("Now"));
		timePanel.add(createFieldButton("FormatTime"));
		timePanel.add(createFieldButton("TimeDiffMins"));
		timePanel.add(createFieldButton("TimeDiffSeconds"));

		JButton moreButton = new JButton(new MoreFunctionsAction());
		moreButton.setName("button.more");

		timePanel.add(moreButton);

		mainPanel.add(logicPanel, BorderLayout.NORTH);
		mainPanel.add(funcPanel, BorderLayout.CENTER);
		mainPanel.add(timePanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	/**
	 * Returns the raw pane text, including any unfilled placeholders; validateExpression may
	 * already have rewritten it with leading zeros or resolved field names.
	 */
	public String getFieldExpression() {
		return expressionTextArea.getText();
	}

	protected JPanel createFieldEditorPanel(Alert alert) {

		JPanel mainPanel = new JPanel();
		// Column 0 is a fixed 180px field tree and column 1 grows; the editor layer spans rows 1
		// and 2 of column 1.
		mainPanel.setLayout(new MigLayout("insets 0", "[180px:180px, fill][fill, grow]", "[][fill, grow]"));

		expressionTextArea.addCaretListener(new CaretListener() {

			// Re-entry guard, because setting the selection below fires further caret events that
			// would otherwise call back into this method.
			private boolean acting = false;

			@Override
			public void caretUpdate(CaretEvent e) {
				if (acting) {
					return;
				}

				acting = true;

				// Carriage returns are dropped so string indices match document offsets, where a
				// line break counts as one character.
				String text = expressionTextArea.getText().replaceAll("\r", "");
				int caretPos = e.getDot();

				// Determine if the caret is inside a preset segment
				int startSel = text.lastIndexOf(CommentStart, caretPos);
				int endSel = text.indexOf(CommentEnd, caretPos) + CommentEnd.length();
				int failStart = text.indexOf(CommentStart, caretPos);
				if (startSel != -1 && (failStart == -1 || failStart >= endSel)) {
					if (startSel < caretPos && caretPos < endSel) {
						expressionTextArea.setSelectionStart(startSel);
						expressionTextArea.setSelectionEnd(endSel);
					}
				}

				acting = false;

				// Also covers a placeholder selection made just above, so Group can wrap it.
				groupButton.setEnabled(expressionTextArea.getSelectionStart() != expressionTextArea.getSelectionEnd());
			} // caretUpdate
		}); // addCaretListener

		// Replaces the default handler so paste and drop go through insertTextIntoExpressionText,
		// dragged tree items become field names or function templates, and copy and cut export
		// plain text.
		expressionTextArea.setTransferHandler(new TransferHandler() {

			@Override
			public boolean importData(TransferHandler.TransferSupport support) {

				if (!expressionTextArea.isEditable()) {
					return false;
				}

				Transferable transferable = support.getTransferable();

				// Plain string data, such as ordinary pasted text, is inserted with the same space
				// trimming as a button insert.
				if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					try {
						Object s = transferable.getTransferData(DataFlavor.stringFlavor);
						insertTextIntoExpressionText(s.toString(), true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (transferable.isDataFlavorSupported(AlertGroupableItem.ALERT_ITEM_FLAVOR)) {
					try {
						Object s = transferable.getTransferData(AlertGroupableItem.ALERT_ITEM_FLAVOR);
						// Only an AlertGroupableItemTransferable holding exactly one item is
						// accepted; multi-item drags are refused.
						if (!(s instanceof AlertGroupableItemTransferable)) {
							return false;
						}
						AlertGroupableItemTransferable fieldTransferable = (AlertGroupableItemTransferable) s;
						List<AlertGroupableItem> fieldList = fieldTransferable.getItemList();
						if (fieldList.size() != 1) {
							return false;
						}

						AlertGroupableItem item = fieldList.get(0);

						if (item instanceof AlertField) { // is alert field
							AlertField field = (AlertField) item;
							// A field is passed to CustomFieldID.getExpressionFieldName as its
							// group and name joined with a dot, and the result is inserted.
							String text = CustomFieldID.getExpressionFieldName(field.getGroup() + "." + field.getName());
							insertTextIntoExpressionText(text, true);
							return true;
						} else if (item instanceof AlertFunction) { // is alert function
							AlertFunction function = (AlertFunction) item;
							// advanceCaret is true here, so the search for the next placeholder
							// starts after the inserted template rather than inside it.
							String text = function.getTemplate();
							insertTextIntoExpressionText(text, true);

							return true;
						} else {
							return false;
						}
					} catch (IOException | UnsupportedFlavorException exception) {
						exception.printStackTrace();
						System.err.println("Exception" + exception.getMessage());
						return false;
					}
				} else {
					return false;
				}
				return false;
			}

			@Override
			public boolean canImport(TransferHandler.TransferSupport support) {
				Transferable transferable = support.getTransferable();

				if (transferable.isDataFlavorSupported(AlertGroupableItem.ALERT_ITEM_FLAVOR)) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public void exportToClipboard(JComponent comp, Clipboard clipboard, int action)
					throws IllegalStateException {
				// Copies the selected document text as a StringSelection; for MOVE, as in cut, the
				// selection is then removed, which the undo manager records. Bad locations are
				// ignored and nothing is exported.
				if (comp instanceof JTextComponent) {
					JTextComponent text = (JTextComponent) comp;
					int startPos = text.getSelectionStart();
					int endPos = text.getSelectionEnd();
					if (startPos != endPos) {
						try {
							Document doc = text.getDocument();
							String srcData = doc.getText(startPos, endPos - startPos);
							StringSelection contents = new StringSelection(srcData);
							clipboard.setContents(contents, null);

							if (action == TransferHandler.MOVE) {
								doc.remove(startPos, endPos - startPos);
							}
						} catch (BadLocationException e) {
						}
					}
				}
			}

		}); // setTransferHandler

		expressionTextArea.setDropMode(DropMode.INSERT);

		// Create the field list panel
		fieldPanel = new SearchableStringTreePanel<>(this, AlertFieldCollection.instance().getAll());

		// JLayer paints the validation overlay above the scroll pane without adding a component to
		// the layout.
		layerUI = new AlertExpressionComponentLayerUI();
		JLayer<JComponent> layer = new JLayer<JComponent>(new JScrollPane(expressionTextArea), layerUI);

		// The model selects the first type at creation; the action listener is attached
		// afterwards, so only later selections are broadcast.
		alertOnCombo = new JComboBox<>(AlertOnTypeCollection.instance().getAllArray());
		alertOnCombo.addActionListener(new AlertOnComboBoxActionListener());

		mainPanel.add(fieldPanel, "cell 0 1, sgx tree");
		mainPanel.add(layer, "cell 1 1 1 2");

		// With no alert, the text starts empty and the combo keeps its first type.
		if (alert != null) {
			AlertOnType alertOnType = alert.getAlertOnType();
			if (alertOnType != null) {
				alertOnCombo.setSelectedItem(alertOnType);
			}

			String expression = alert.getExpression();
			if (expression != null) {
				expressionTextArea.setText(alert.getExpression());
			}
			if (alert.getAlertOnType() != null) {
				fieldPanel.setAllowedTopLevelGroups(alert.getAlertOnType().getAllowedGroups());
			}
		}
		return mainPanel;
	}

	/**
	 * Rebroadcasts each combo action, with the current selection, to all alertOnTypeListeners,
	 * including this component.
	 */
	class AlertOnComboBoxActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			AlertOnType alertOnType = (AlertOnType) alertOnCombo.getSelectedItem();
			fireAlertOnTypeListener(alertOnType);
		}
	}

	public AlertOnType getAlertOn() {
		return (AlertOnType) alertOnCombo.getSelectedItem();
	}

	public void addAlertOnListener(AlertOnTypeListener listener) {
		alertOnTypeListeners.add(listener);
	}

	public void removeAlertOnListener(AlertOnTypeListener listener) {
		alertOnTypeListeners.remove(listener);
	}

	/**
	 * Listeners run on the calling thread in registration order; one added during the loop is not
	 * called this time because iteration uses a snapshot.
	 */
	private void fireAlertOnTypeListener(AlertOnType alertOnType) {
		for (AlertOnTypeListener listener : alertOnTypeListeners) {
			listener.alertOnTypeChanged(alertOnType);
		}
	}

	/**
	 * Prefixes "0" to a decimal point that no digit precedes: "x > .5 and y < 1.25" becomes "x >
	 * 0.5 and y < 1.25", since ".25" follows the digit 1. quoteReplacement keeps the inserted text
	 * literal.
	 */
	private String fixDecimalsNotPreceededByAZero(String exp) {
		Pattern pattern = Pattern.compile("(?<!\\d)\\.\\d+");
		Matcher matcher = pattern.matcher(exp);
		StringBuffer sb = new StringBuffer();
		boolean hasMatch = false;
		while (matcher.find()) {
			hasMatch = true;
			String text = matcher.group();
			text = "0" + text;
			matcher.appendReplacement(sb, Matcher.quoteReplacement(text));
		}
		matcher.appendTail(sb);
		if (!hasMatch) {
			sb = new StringBuffer(exp);
		}
		return sb.toString();
	}

	/**
	 * For each field reference without a dot, looks up matching fields. One match opens a yes/no
	 * dialog and, on yes, replaces the name with the field's JEXL id. Several matches open a
	 * choice dialog and substitute the chosen field's toString. No match, a "no" answer or a
	 * cancelled choice leaves the text unchanged. Replacement is whole-word via \b, with the name
	 * quoted as a literal and the replacement quoted so "$" or "\" stay literal. The dialogs are
	 * modal, so validation waits on the user.
	 */
	private String resolveServerFieldNames(AlertExpressionImpl exp, String expression) {
		// Resolve by matching the alias to a field JexlID
		ArrayList<String> expFields = exp.getFieldList();
		for (String xField : expFields) {
			if (xField.contains(".")) continue; // this is an idea link field name
			List<AlertField> fields = AlertFieldCollection.instance().findField(xField);
			if (fields.size() == 1) {
				AlertField field = fields.get(0);

				if (field != null) {
                    int reply = JOptionPane.showConfirmDialog(this, "Should " + xField + " be replaced with " + field.getJEXLId() + "?", "Confirm Replace", JOptionPane.YES_NO_OPTION);
					if (reply == JOptionPane.YES_OPTION) {
						expression = expression.replaceAll("\\b" + Pattern.quote(xField) + "\\b", Matcher.quoteReplacement(field.getJEXLId()));
					}
				}
			} else if (fields.size() > 1) {
                // multiple matches - let the user choose the right one
                Object selection = JOptionPane.showInputDialog(null, "<html>Multiple fields match to " + xField + ".<br>Choose the field you want to use.</html>", "Select A Field", JOptionPane.QUESTION_MESSAGE, null, fields.toArray(), fields.toArray()[0]);
                if (selection != null) {
                    if (selection instanceof AlertField) {
                        expression = expression.replaceAll("\\b" + Pattern.quote(xField) + "\\b", Matcher.quoteReplacement(selection.toString()));
                    }
                }
            }
		} // for
		return expression;
	}

	/** Validates the expression; on failure, the error is shown over the expression text area */
	private boolean validateExpression(List<String> messages) {
		layerUI.clear();

		boolean valid = true;
		String expressionString = expressionTextArea.getText();

		if (expressionString == null || expressionString.isEmpty()) {
			valid = false;
			if (messages != null) {
				messages.add("Alert definition is empty");
			}
			StringOut.println("Warning: The alert JEXL expression is empty");
		} else {
			expressionString = fixDecimalsNotPreceededByAZero(expressionString);
			// Written back only when the rewrite changed something; setText replaces the whole
			// document and creates undo entries.
			if (!expressionString.equals(expressionTextArea.getText())) {
				expressionTextArea.setText(expressionString);
			}
			MapContext context = new MapContext();

			// A forbidden substring marks the result invalid but does not stop parsing, so a parse
			// error may be shown as well.
			for (String str : INVALID_COMMENT_STRINGS) {
				if (expressionString.contains(str)) {
					valid = false;
					validateExpressionError = INVALID_COMMENT_ERROR_STRING;
					if (validateExpressionInfo == null) {
						validateExpressionInfo = INVALID_COMMENT_MESSAGE_STRING;
					}
					validateExpressionInfo = validateExpressionInfo + "\n - " + str;
				}
			}

			// Parse the message first
			try {

				// parse it to show any syntax errors
				AlertFormulaJexlEngine engine = AlertFormulaJexlEngine.getInstance();
				// This first parse only supplies the field list for name resolution; a syntax
				// error jumps straight to the catch blocks before any dialog appears.
				AlertExpressionImpl exp = (AlertExpressionImpl) engine.createExpression(expressionString);

				expressionString = resolveServerFieldNames(exp, expressionString);
				// Runs on every successful first parse, even when nothing was replaced, so the
				// document is replaced and the edit recorded.
				expressionTextArea.setText(expressionString);

				// parse the new expression
				exp = (AlertExpressionImpl) engine.createExpression(expressionString);

				ArrayList<String> fieldNames = exp.getFieldList();
				for (String fieldName : fieldNames) {
					// Look up the field, and use a test value to populate the
					// map - this will be used to run the expression

					AlertField alertField = AlertFieldCollection.instance().getFieldFromName(fieldName);
					// Names unknown to AlertFieldCollection are left unset in the context.
					if (alertField != null) {
						context.set(fieldName, alertField.getTestValue());
					}
				}
				// test it
				exp.execute(context);
			} // try
			catch (AlertJexlException e) {
				// ExpressionRebuilder maps the failing node back to start and end offsets in the
				// text, and that span is selected.
				valid = false;
				JexlNode mark = e.getErroringNode();
				if (mark != null) {
					ExpressionRebuilder debugger = new ExpressionRebuilder(mark);
					debugger.debug(mark);
					int start = debugger.start();
					int end = debugger.end();
					expressionTextArea.requestFocusInWindow();
					expressionTextArea.setSelectionStart(start);
					expressionTextArea.setSelectionEnd(end);
				}

				layerUI.addMessage(e.getErrorMessage());
			} catch (JexlException.Parsing e) {
				valid = false;
				String message = e.getMessage();

				// Parsing extends JexlException, RuntimeException, Exception and Throwable, so
				// four getSuperclass calls reach Throwable's raw detail message; on a reflection
				// failure, getMessage's text is kept.
				try { // detailMessage is declared four superclasses up
					@SuppressWarnings("rawtypes")
					Class clazz = e.getClass().getSuperclass().getSuperclass().getSuperclass().getSuperclass();
					Field markField = clazz.getDeclaredField("detailMessage");
					markField.setAccessible(true);
					Object field = markField.get(e);
					message = field.toString();
				} catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e1) {
					e1.printStackTrace();
				}

				try { // info is declared one superclass up
					@SuppressWarnings("rawtypes")
					Class clazz = e.getClass().getSuperclass();
					Field markField = clazz.getDeclaredField("info");
					markField.setAccessible(true);
					Object field = markField.get(e);
					DebugInfo markNode = (DebugInfo) field;
					if (markNode != null) {
						markNode.getName();
						int line = markNode.getLine();
						int column = markNode.getColumn();

						Document document = expressionTextArea.getDocument();
						Element[] rootElements = document.getRootElements();
						Element rootElement = rootElements[0];
						Element rowElement = rootElement.getElement(line - 1); // line
						// numbers
						// start at
						// 1
						int offset = rowElement.getStartOffset();
						int start = offset + column - 1; // column numbers start
						// at 1

						expressionTextArea.requestFocusInWindow();
						expressionTextArea.setSelectionStart(start);
						expressionTextArea.setSelectionEnd(start + 1);

					}

				} catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e1) {
					e1.printStackTrace();
				}

				layerUI.addMessage("Problem parsing -> " + message);
				StringOut.println("Error parsing: " + e.getLocalizedMessage());
			} // catch
			catch (JexlException.Tokenization e) {
				valid = false;
				String message = "Tokenization error";

				Throwable cause = e.getCause();
				// TokenMgrError carries a 1-based line and column, converted to an offset as in
				// the Parsing case; any other cause just supplies its message.
				if (cause instanceof TokenMgrError) {
					TokenMgrError error = (TokenMgrError) cause;
					int line = error.getLine();
					int column = error.getColumn();
					error.getErrorCode();
					message = error.getLocalizedMessage();
					Document document = expressionTextArea.getDocument();
					Element[] rootElements = document.getRootElements();
					Element rootElement = rootElements[0];
					Element rowElement = rootElement.getElement(line - 1); // line
					// numbers
					// start
					// at 1
					int offset = rowElement.getStartOffset();
					int start = offset + column - 1; // column numbers start at
					// 1

					expressionTextArea.requestFocusInWindow();
					expressionTextArea.setSelectionStart(start);
					expressionTextArea.setSelectionEnd(start + 1);

				} else {
					message = e.getLocalizedMessage();
				}
				layerUI.addMessage(message);
				StringOut.println("Tokenization Error: " + e.getLocalizedMessage());

				Util.printStack(20);

			} catch (JexlException e) {
				// Message text comes from the exception's detailedMessage method, reached by
				// reflection because it is not public; reflection failures are printed and the
				// message stays the empty string.
				valid = false;
				int[] offsets = new int[2];
				e.getInfo(offsets);

				// detailMessage is actually the detailedMessage method -
				// this avoids losing the top line
				String message = "";

				try {

					@SuppressWarnings("rawtypes")
					Class clazz = e.getClass();
					Method method;
					method = clazz.getDeclaredMethod("detailedMessage", (Class[]) null);
					method.setAccessible(true);
					Object returnVal = method.invoke(e, (Object[]) null);
					message = returnVal.toString();
				} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException me) {
					StringOut.println(me);
				}

				try {
					@SuppressWarnings("rawtypes")
					Class clazz = e.getClass();
					// The exception's private "mark" field holds the node where evaluation failed;
					// when present, it is mapped to a selection like AlertJexlException's node.
					Field markField = clazz.getDeclaredField("mark");
					markField.setAccessible(true);
					Object field = markField.get(e);
					JexlNode markNode = (JexlNode) field;
					if (markNode != null) {
						ExpressionRebuilder debugger = new ExpressionRebuilder(markNode);
						debugger.debug(markNode);
						int start = debugger.start();
						int end = debugger.end();
						expressionTextArea.requestFocusInWindow();
						expressionTextArea.setSelectionStart(start);
						expressionTextArea.setSelectionEnd(end);

					}

				} catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e1) {
					e1.printStackTrace();
				}

				layerUI.addMessage(message);
				StringOut.println("Error parsing: " + e.getLocalizedMessage());
			} // catch
			catch (NumberFormatException nfe) {
				// Reported with its type prefixed so it stands apart from parser messages.
				valid = false;
				String error = nfe.getLocalizedMessage();
				layerUI.addMessage("NumberFormatException: " + error);
				nfe.printStackTrace();
			} // catch
			catch (Exception e) {
				valid = false;
				String error = e.getLocalizedMessage();
				layerUI.addMessage(error);
				e.printStackTrace();
			} // catch
		} // else

		return valid;
	} // validateExpression

	@Override
	public void updateAlertName(String alertName, String id) {
		this.alertName = alertName;
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// ACTION CLASS
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------

	private class AddTextToExpressionAction extends AbstractAction {

		private String textToInsert;

		public AddTextToExpressionAction(String name, String textToInsert) {
			putValue(AbstractAction.NAME, name);
			this.textToInsert = textToInsert;
		}

		public void actionPerformed(ActionEvent e) {
			// Templates shorter than six characters, such as "and", search for a placeholder from
			// after the inserted text; longer ones search from the insertion point, so a template
			// of length 12 inserted at 3 has its own first placeholder selected.
			insertTextIntoExpressionText(textToInsert, textToInsert.length() < 6);
		}
	}

	/**
	 * Deletes the selection when there is one, else the whole text; both go through the document,
	 * so Undo restores them.
	 */
	private class ClearAction extends AbstractAction {
		public ClearAction() {
			super("Clear");
		}

		public void actionPerformed(ActionEvent e) {
			layerUI.clear();

			int selStart = expressionTextArea.getSelectionStart();
			int selEnd = expressionTextArea.getSelectionEnd();

			if (selStart != selEnd) {
				try {
					expressionTextArea.getDocument().remove(selStart, selEnd - selStart);
				} catch (BadLocationException e1) {
				}

				expressionTextArea.setCaretPosition(selStart);
			} else {
				expressionTextArea.setText("");
			}

			expressionTextArea.requestFocusInWindow();

		}
	}

	private class GroupAction extends AbstractAction {
		public GroupAction() {
			super("()");
		}

		public void actionPerformed(ActionEvent e) {
			int selStart = expressionTextArea.getSelectionStart();
			int selEnd = expressionTextArea.getSelectionEnd();

			// The "(" at selStart shifts the selection right by one, so ")" goes at selEnd + 1 and
			// the caret ends at selEnd + 2; a selection from 4 to 9 gets "(" at 4, ")" at 10 and
			// the caret at 11, recorded as two separate edits.
			if (selStart != selEnd && selStart < selEnd) {
				try {
					expressionTextArea.getDocument().insertString(selStart, "(", null);
					expressionTextArea.getDocument().insertString(selEnd + 1, ")", null);
				} catch (BadLocationException e1) {
				}

				expressionTextArea.setCaretPosition(selEnd + 2);

				expressionTextArea.requestFocusInWindow();
			}
		}
	}

	private class RedoAction extends AbstractAction {
		public RedoAction() {
			super("Redo");
			// Starts disabled; updateRedoState enables the button once the undo manager has
			// something to redo.
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				undo.redo();
				expressionTextArea.requestFocusInWindow();
			} catch (CannotRedoException ex) {
				StringOut.println("Unable to redo: " + ex);
				ex.printStackTrace();
			}
			// Both states are refreshed because a redo changes whether undo and further redo are
			// possible.
			updateRedoState();
			undoAction.updateUndoState();
		}

		protected void updateRedoState() {
			if (undo.canRedo()) {
				redoButton.setEnabled(true);
			} else {
				redoButton.setEnabled(false);
			}
		}
	}

	/**
	 * An undoable edit listener implementation that records edits and updates the undo and redo buttons as undoable edits happen.
	 */
	protected class MyUndoableEditListener implements UndoableEditListener {

		/**
		 * Both states are refreshed because UndoManager.addEdit discards any edits after the
		 * current point, so a new edit also clears the redo history.
		 */
		public void undoableEditHappened(UndoableEditEvent e) {

			undo.addEdit(e.getEdit());
			undoAction.updateUndoState();
			redoAction.updateRedoState();

		} // undoableEditHappened

	}

	private class UndoAction extends AbstractAction {
		public UndoAction() {
			super("Undo");
			setEnabled(false);
		}

		public void actionPerformed(ActionEvent e) {
			try {
				undo.undo();
				expressionTextArea.requestFocusInWindow();
			} catch (CannotUndoException ex) {
				StringOut.println("Unable to undo: " + ex);
				ex.printStackTrace();
			}
			updateUndoState();
			redoAction.updateRedoState();
		}

		protected void updateUndoState() {

			// The button state is applied after the current event finishes, even when called from
			// a document edit notification.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {

					if (undo.canUndo()) {

						undoButton.setEnabled(true);

					} else {
						undoButton.setEnabled(false);
					}

				}

			});

		}
	}

	class MoreFunctionsAction extends AbstractAction {
		public MoreFunctionsAction() {
			super("More...");
		}

		public void actionPerformed(ActionEvent ev) {
			// The dialog is constructed with this component and not kept in a field.
			new AlertFunctionSelectionDialog(AlertExpressionComponent.this);
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------

	public void insertTextIntoExpressionText(String text, boolean advanceCaret) {
		int caretPosition = expressionTextArea.getCaretPosition();
		int selStart = expressionTextArea.getSelectionStart();
		int selEnd = expressionTextArea.getSelectionEnd();

		String expTest = expressionTextArea.getText().replaceAll("\r", "");

		if (selStart > 0) {
			// Move back over preceding spaces, keeping one if the text to
			// insert does not start with a space
			int saveStart = selStart;
			while (selStart > 0) {
				if (expTest.charAt(selStart - 1) != ' ') {
					break;
				}
				selStart--;
			}
			if (saveStart != selStart) {
				if (text.length() > 0 && text.charAt(0) != ' ') {
					selStart++;
				}
			}
		}

		try {
			if (selStart != selEnd) {
				caretPosition = selStart;
				expressionTextArea.getDocument().remove(selStart, selEnd - selStart);
			}
			expressionTextArea.getDocument().insertString(caretPosition, text, null);
		} catch (BadLocationException e) {
		}

		expressionTextArea.requestFocusInWindow();

		if (advanceCaret) {
			setCaretToNextInsertBlock(caretPosition + text.length());
		} else {
			setCaretToNextInsertBlock(caretPosition);
		}
	} // insertTextIntoExpressionText

	/**
	 * Looks for the next occurrence of a preset segment marked by '/* *\' and selects it if found.
	 */
	private void setCaretToNextInsertBlock(int caretPos) {
		String expTest = expressionTextArea.getText().replaceAll("\r", "");

		int selStart = expTest.indexOf(CommentStart, caretPos);
		int selEnd = (selStart >= 0) ? expTest.indexOf(CommentEnd, selStart) : -1;
		if (selStart >= 0 && selEnd >= 0) {
			expressionTextArea.setSelectionStart(selStart);
			expressionTextArea.setSelectionEnd(selEnd + CommentEnd.length());
		} else {
			expressionTextArea.setCaretPosition(Math.max(caretPos, 0));
		}
	}

	/**
	 * The button shows the function's own name and description, which may differ from the lookup
	 * key, while its component name always uses the key.
	 */
	private JButton createFieldButton(String dataText) {

		AlertFunction function = AlertFunctionCollection.instance().get(dataText);
		JButton fieldButton = null;
		if (function != null) {
			fieldButton = new JButton(function.getName());
			fieldButton.setToolTipText(function.getDescription());
			fieldButton.setMargin(new Insets(2, 3, 2, 3));
			fieldButton.addActionListener(new AddTextToExpressionAction(function.getName(), function.getTemplate()));
		} else {
			fieldButton = new JButton(dataText);
			fieldButton.setEnabled(false);
		}

		fieldButton.setName("button." + dataText);

		return fieldButton;
	}

	/**
	 * All checks run without stopping early; empty text yields "Alert definition is empty"
	 * followed by "Definition is invalid", and a missing alert-on selection adds a further
	 * message.
	 */
	@Override
	public boolean isCriteriaValid(List<String> errorMessages, boolean isTemplate) {
		boolean isValid = true;

		if (!validateExpression(errorMessages)) {
			isValid = false;
			if (errorMessages != null) {
				errorMessages.add("Definition is invalid");
			}
		}

		Object alertOnSelection = alertOnCombo.getSelectedItem();

		if (alertOnSelection == null) {
			if (errorMessages != null) {
				errorMessages.add("Missing selection to alert on");
			}
			isValid = false;
		}

		return isValid;
	}

	@Override
	public void alertOnTypeChanged(AlertOnType alertOnType) {
		fieldPanel.setAllowedTopLevelGroups(alertOnType.getAllowedGroups());
	}

	@Override
	public void setSelectedString(String str) {
		insertTextIntoExpressionText(str, true);
	}
}
