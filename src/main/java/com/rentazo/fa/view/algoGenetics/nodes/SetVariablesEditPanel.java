/*
 * Builds a Swing panel for editing one AGVariable that belongs to a SetVariablesNode: its name,
 * when its value is bound, and a formula made of token labels. The operator, parenthesis and field
 * buttons append tokens. A mouse press selects a token, which the Delete button and drag-and-drop
 * inside FormulaPanel then act on. Every edit runs validateFormula, which checks the token
 * sequence and parentheses, shows a warning and enables Save only when the formula is well formed.
 * save() checks the name, rebuilds the variable from the tokens and passes it with its previous
 * name to node.saveVariable. The shared fields selectedFormulaElement,
 * selectedFormulaElementIndex, dropIndex and isDirty tie these steps together.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGField;
import com.rentazo.fa.data.algoGenetics.AGVariable;
import com.rentazo.fa.data.algoGenetics.documents.AGNamedElementTextDocument;
import com.rentazo.fa.view.algoGenetics.AGFieldButton;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

/**
 * The panel owns all formula tokens as FormulaElementLabel children of formulaPanel, so the
 * formula's order is always the panel's component order.
 */
public class SetVariablesEditPanel extends JPanel {
	public static final Logger log = LoggerFactory.getLogger(SetVariablesEditPanel.class);
	// Constants
	private static final String WARN_BAD_ELEMENT_AFTER_OPERATOR = "Operator must be followed by open parens or field";
	private static final String WARN_BAD_ELEMENT_AFTER_FIELD = "Field must be followed by operator of close parens (if not last)";
	private static final String WARN_BAD_ELEMENT_AFTER_CLOSE_PARENS = "Close parens must be followed by operator (if not last)";
	private static final String WARN_BAD_ELEMENT_AFTER_OPEN_PARENS = "Open parens must be followed by field";
	private static final String WARN_BAD_LAST_ELEMENT = "Last element must be close parens or field";
	private static final String WARN_BAD_FIRST_ELEMENT = "First element must be open parens or field";
	private static final String WARN_PARENS_MISMATCH = "Parentheses must match";
	private static final String LABEL_NAME = "Name: ";
	private static final String LABEL_ADD_FIELD = "Add Field...";
	private static final String WARN_NO_NAME = "Please enter a name for this variable.";
	private static final String WARN_NAME_TOO_LONG = "Please enter a shorter name.\r\nNames are restricted to 25 characters.";
	private static final String WARN_NON_UNIQUE_NAME_2 = "\r\nPlease enter a unique name for this variable.";
	private static final String WARN_NON_UNIQUE_NAME_1 = "There is already a variable named: ";
	private static final String LABEL_NEW_VARIABLE = "{new}";
	private static final String LABEL_EDIT_VARIABLE = "Edit Variable: ";
	private static final String LABEL_SAVE = "Save";
	private static final String LABEL_DELETE = "Delete";
	private static final String LABEL_DIVIDE = "/";
	private static final String LABEL_MULTIPLY = "*";
	private static final String LABEL_MINUS = "-";
	private static final String LABEL_PLUS = "+";
	private static final String LABEL_EVALUATE_VALUE_WHEN_USED = "Evaluate Value When Used";
	private static final String LABEL_ASSIGN_VALUE_WHEN_TRAVERSED = "Assign Value When Traversed";
	private static final String LABEL_CLOSE_PARENS = ")";
	private static final String LABEL_OPEN_PARENS = "(";
	private static final String LABEL_BLANKS = "  ";
	private static final String BEGIN = "Begin by selecting a field or '('";
	private static final String[] OPERATORS = new String[] { LABEL_PLUS, LABEL_MINUS, LABEL_MULTIPLY, LABEL_DIVIDE };
	private static final String OPERATORS_STRING = LABEL_PLUS + LABEL_MINUS + LABEL_MULTIPLY + LABEL_DIVIDE;

	/**
	 * The variable last loaded or saved, or null for a new one; save() uses its name to skip the
	 * uniqueness check and to pass the previous name.
	 */
	private AGVariable currentVariable;
	/**
	 * Set by every validateFormula call and cleared after loading, after saving and on a rejected
	 * name; saveCurrentChanges prompts only while it is true.
	 */
	private boolean isDirty = false;
	/**
	 * True only while node.saveVariable runs, so saveCurrentChanges does nothing during that call.
	 */
	private boolean isSaveInProgress = false;
	/**
	 * The text field is 25 columns wide, matching the 25-character limit that save() enforces.
	 */
	private JTextField txtName = new JTextField(25);
	/**
	 * Starts selected, so a new variable defaults to binding its value when traversed.
	 */
	private JRadioButton btnAssignWhenTraversed = new JRadioButton(LABEL_ASSIGN_VALUE_WHEN_TRAVERSED, true);
	private JRadioButton btnEvaluateWhenUsed = new JRadioButton(LABEL_EVALUATE_VALUE_WHEN_USED);
	/**
	 * Holds two blanks rather than an empty string when there is no warning.
	 */
	private JLabel lblStatus = new JLabel(LABEL_BLANKS);
	private FormulaPanel formulaPanel = new FormulaPanel();
	/**
	 * Handed unchanged to the AGFieldButton constructor.
	 */
	private int[] optionBits = { 0, 1, 2, 4, 7, 3, 5 };
	private AGFieldButton btnField;
	private JButton btnOpenParens = new JButton(LABEL_OPEN_PARENS);
	private JButton btnCloseParens = new JButton(LABEL_CLOSE_PARENS);
	private JButton btnDelete = new JButton(LABEL_DELETE);
	private JButton btnSave = new JButton(LABEL_SAVE);

	private SetVariablesNode node;
	/**
	 * The token most recently pressed, or null; Delete and the drop handlers act on this label.
	 */
	private FormulaElementLabel selectedFormulaElement;
	/**
	 * Position of selectedFormulaElement in formulaPanel at the moment it was selected, or -1 when
	 * nothing is selected.
	 */
	private int selectedFormulaElementIndex = -1;
	// used for drag and drop
	private int dropIndex = -1;
	/**
	 * One static font shared by every token label.
	 */
	private static Font font = new Font("Arial", Font.BOLD, 12);

	// Constructor
	public SetVariablesEditPanel(SetVariablesNode node) {
		// The node is used to build the field button, to list existing variables for the
		// uniqueness check and to receive saved variables.
		this.node = node;

		// A null variable gives the "{new}" title.
		setTitle(null);
		// Shared by the operator and parenthesis buttons: the button's own text becomes the token,
		// so the formula element stored for these is a String.
		ActionListener btnListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				formulaPanel.add(new FormulaElementLabel(SetVariablesEditPanel.this, ((JButton) evt.getSource()).getText()));
				validateFormula();
			}
		};
		// The document is created with 25, the same limit save() checks.
		txtName.setDocument(new AGNamedElementTextDocument(25));
		btnField = new AGFieldButton(node, LABEL_ADD_FIELD, optionBits);
		formulaPanel.setBorder(BorderFactory.createEtchedBorder());
		formulaPanel.setLayout(new FlowLayout());
		formulaPanel.setPreferredSize(new Dimension(250, 60));
		lblStatus.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
		lblStatus.setForeground(Color.red);

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(btnAssignWhenTraversed);
		buttonGroup.add(btnEvaluateWhenUsed);

		// button panel with field & operator buttons
		JPanel fieldButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		fieldButtonPanel.add(btnField);
		JButton btn;
		// One button per operator, in the order plus, minus, multiply, divide.
		for (String operator : OPERATORS) {

			btn = new JButton(operator);
			btn.addActionListener(btnListener);
			fieldButtonPanel.add(btn);
		}

		fieldButtonPanel.add(btnOpenParens);
		fieldButtonPanel.add(btnCloseParens);
		fieldButtonPanel.add(btnDelete);

		// put formula panel and buttons panel together in the "Formula" tab
		JPanel formulaTabPanel = new JPanel(new BorderLayout());
		formulaTabPanel.add(formulaPanel, BorderLayout.CENTER);
		formulaTabPanel.add(fieldButtonPanel, BorderLayout.SOUTH);

		// placeholder panel, not added to the tabs
		JPanel comingSoonPanel = new JPanel();
		comingSoonPanel.add(new JLabel("Coming soon."));

		// create tabs
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Formula", formulaTabPanel);

		// Put it all together
		Packer packer = new Packer(this);
		// The name label sits in row 0, the binding choices in row 1, the tabs in row 2, and the
		// status label with Save in row 3.
		packer.pack(new JLabel(LABEL_NAME)).gridx(0).gridy(0).east();
		packer.pack(txtName).gridx(0).gridx(1).west().gridw(4).fillx();
		packer.pack(btnAssignWhenTraversed).gridx(1).gridy(1).gridw(2).west();
		packer.pack(btnEvaluateWhenUsed).gridx(3).gridy(1).gridw(2).west();
		packer.pack(tabbedPane).gridx(0).gridy(2).gridw(5).fillx();
		packer.pack(lblStatus).gridx(0).gridy(3).gridw(4).fillx();
		packer.pack(btnSave).gridx(4).gridy(3).east();

		// intialize buttons and listeners
		validateFormula();
		// validateFormula always marks the panel dirty, so this reset stops a freshly built,
		// untouched panel from asking to save.
		isDirty = false;
		log.debug("initialized, isDirty= false");

		btnField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The listener reads the field chosen through the button; when none was chosen
				// nothing is added.
				if (btnField.getField() != null) {
					formulaPanel.add(new FormulaElementLabel(SetVariablesEditPanel.this, btnField.getField()));
					validateFormula();
				}
				// The chosen field is cleared so the next selection starts empty and the same
				// field is not added twice.
				btnField.setField(null);
			}
		});
		btnOpenParens.addActionListener(btnListener);
		btnCloseParens.addActionListener(btnListener);
		btnDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Removes only the first selected token found; only one can be selected at a time
				// because setSelectedFormulaElement deselects the previous label.
				for (int i = 0; i < formulaPanel.getComponentCount(); i++) {
					Component component = formulaPanel.getComponent(i);
					if (component instanceof FormulaElementLabel) {
						if (((FormulaElementLabel) component).isSelected()) {
							formulaPanel.remove(i);
							// Clearing the selection also disables Delete until another token is
							// pressed.
							setSelectedFormulaElement(null);
							// need to revalidate. next line will do it.
							validateFormula();
							return;
						}
					}
				}
			}
		});
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				save();
			}
		});
		// Losing focus or pressing Enter in the name field reruns validation so the "no name"
		// warning and Save's state follow the name.
		txtName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				validateFormula();
			}
		});
		txtName.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				validateFormula();
			}
		});
	}

	// for testing
	public static void main(String args[]) {
		// Builds the panel in a frame on the Swing event thread, against a node created with its
		// no-argument constructor.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				javax.swing.JFrame.setDefaultLookAndFeelDecorated(true);
				JFrame frame = new JFrame("Test");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				SetVariablesEditPanel panel = new SetVariablesEditPanel(new SetVariablesNode());
				frame.getContentPane().add(panel);
				frame.pack();
				frame.setLocationByPlatform(true);
				frame.setVisible(true);

			}
		});
	}

	// methods

	private void setSelectedFormulaElement(FormulaElementLabel label) {
		// The previous label is deselected unless it is the one being selected again, so pressing
		// the same token twice keeps it highlighted.
		if (selectedFormulaElement != null) {
			if (!selectedFormulaElement.equals(label))
				selectedFormulaElement.setSelected(false);
		}
		selectedFormulaElement = label;
		// The index is searched again on each selection; it stays -1 if the label is null or not
		// in formulaPanel.
		selectedFormulaElementIndex = -1;
		if (label != null) {
			label.setSelected(true);
			for (int i = 0; i < formulaPanel.getComponentCount(); i++) {
				Component component = formulaPanel.getComponent(i);
				if (component.equals(label)) {
					selectedFormulaElementIndex = i;
					break;
				}
			}
			// Delete is enabled exactly when a token is selected.
			btnDelete.setEnabled(true);
		} else {
			btnDelete.setEnabled(false);
		}
	}

	/**
	 * Checks the name, rebuilds the variable from the current tokens and hands it to the node; it
	 * never checks formula validity itself, relying on Save being disabled while the formula is
	 * invalid.
	 */
	private void save() {
		log.debug("saving");
		// Example trace: "A" is typed while a variable "A" exists, and "b" is entered in the
		// rename dialog. isUniqueName writes "B" into txtName, the check at the end of the loop
		// then differs from name, and the loop repeats with "B".
		String name = txtName.getText().trim();
		boolean isNameOK = false;
		String text;
		// The body runs again only when a new name was entered for a duplicate; every other path
		// either returns or sets isNameOK.
		while (!isNameOK) {
			// An empty or overlong name stops the save. isDirty is cleared, so saveCurrentChanges
			// will not ask again for these edits.
			if (name.length() == 0 || name.length() > 25) {
				text = WARN_NAME_TOO_LONG;
				if (name.length() == 0)
					text = WARN_NO_NAME;
				JOptionPane.showMessageDialog(this, text);
				isDirty = false;
				return;
			}
			// capitalize name
			name = name.toUpperCase();
			// The uniqueness check is skipped when the name is unchanged from the loaded variable,
			// so re-saving a variable does not collide with itself.
			if (currentVariable == null || !currentVariable.getName().equals(name))
				if (!isUniqueName(name)) {
					// The user cancelled the rename dialog; nothing is saved and isDirty stays as
					// it was.
					return;
				}
			// isUniqueName may have replaced the text with a new name. If so, the loop restarts
			// with that text, so it passes the length and uniqueness checks again.
			if (!txtName.getText().trim().toUpperCase().equals(name)) {
				name = txtName.getText().trim();
				continue;
			}
			isNameOK = true;
			// Stays null for a variable that was never saved, telling the node this is an
			// addition.
			String prevName = null;
			if (currentVariable != null) {
				prevName = currentVariable.getName();
			}
			// A fresh AGVariable is built on each save rather than the loaded one being updated.
			currentVariable = new AGVariable();

			currentVariable.setName(name);
			// The default binding is overridden only when "Evaluate Value When Used" is selected.
			currentVariable.setValueBinding(AGVariable.ValueBinding.WHEN_TRAVERSED);

			if (btnEvaluateWhenUsed.isSelected()) {
				currentVariable.setValueBinding(AGVariable.ValueBinding.WHEN_REFERENCED);
			}
			// Formula elements are copied in panel order: Strings for operators and parentheses,
			// field objects for fields.
			for (int i = 0; i < formulaPanel.getComponentCount(); i++) {
				Component element = formulaPanel.getComponent(i);
				if (element instanceof FormulaElementLabel) {
					currentVariable.getFormula().add(((FormulaElementLabel) element).getFormulaElement());
				}
			}
			isDirty = false;
			// Brackets the node call so that saveCurrentChanges ignores any request made during
			// it.
			isSaveInProgress = true;
			node.saveVariable(prevName, currentVariable);
			isSaveInProgress = false;
			// The title border now shows the saved, upper-cased name.
			setTitle(currentVariable);
		}
		Util.printtm("currentVariable = [" + currentVariable + "]");
	}

	/**
	 * Returns false only when the user cancels a rename dialog; otherwise it loops until the name
	 * matches no existing variable and returns true, having written the accepted name into
	 * txtName.
	 */
	private boolean isUniqueName(String name) {
		Util.printtm("node.getVariables() = [" + node.getVariables() + "]");
		boolean isNameOK = false;
		while (!isNameOK) {
			isNameOK = true;
			// Each new name restarts the scan from the first variable, because any of them may
			// clash with it.
			for (AGVariable v : node.getVariables())
				if (v.getName().equals(name)) {
					String newName = JOptionPane.showInputDialog(this, WARN_NON_UNIQUE_NAME_1 + name + WARN_NON_UNIQUE_NAME_2);
					if (newName == null)
						return false;
					// Typed names are trimmed and upper-cased, matching the form save() compares
					// against.
					name = newName.trim().toUpperCase();
					txtName.setText(name);
					isNameOK = false;
					break;
				}
		}
		return true;
	}

	private void setTitle(AGVariable v) {
		// A null variable gives "Edit Variable: {new}".
		String title = LABEL_EDIT_VARIABLE + LABEL_NEW_VARIABLE;
		if (v != null) {
			title = LABEL_EDIT_VARIABLE + v.getName();
		}
		this.setBorder(BorderFactory.createTitledBorder(title));
	}

	// Actions
	public void setVariable(AGVariable v) {

		// Loading starts from an empty formula and the "when traversed" choice; null loads a blank
		// new variable.
		formulaPanel.removeAll();
		String name = "";
		btnAssignWhenTraversed.setSelected(true);
		if (v != null) {
			name = v.getName();
			// Each stored element becomes a label whose text is its toString padded with blanks.
			for (Object o : v.getFormula()) {
				formulaPanel.add(new FormulaElementLabel(this, o));
			}

			// Only WHEN_REFERENCED changes the radio choice; any other binding keeps "Assign Value
			// When Traversed".
			if (v.getValueBinding() == AGVariable.ValueBinding.WHEN_REFERENCED) {
				btnEvaluateWhenUsed.setSelected(true);
			}
		}
		txtName.setText(name);
		setTitle(v);
		// Storing the loaded variable lets save() pass its name as the previous name.
		currentVariable = v;
		validateFormula();
		// validateFormula() marks the panel dirty; reset it
		isDirty = false;
	}

	/**
	 * Marks the panel dirty, relays it out, and then picks at most one warning. Checks run in this
	 * order: missing name, empty formula, element order, then parentheses. No warning shows blanks
	 * and enables Save.
	 */
	private void validateFormula() {
		log.debug("validating formula");
		isDirty = true;
		formulaPanel.revalidate();
		formulaPanel.repaint();
		revalidate();
		// Stays null only if every check passes.
		String text = null; // if a warning message were to appear
		// ensure a name was entered
		if (txtName.getText().trim().length() == 0) {
			text = WARN_NO_NAME;
		} else {
			// make sure the formula is well formed
			if (formulaPanel.getComponentCount() == 0) {
				text = BEGIN;
			} else {
				// The parenthesis counts are running totals, so a close parenthesis before its
				// matching open can be caught.
				int openParensCount = 0, closeParensCount = 0;
				boolean isMisnested = false;
				for (int i = 0; i < formulaPanel.getComponentCount(); i++) {
					// The cast holds because formulaPanel only ever receives FormulaElementLabel
					// children in this class.
					FormulaElementLabel element = (FormulaElementLabel) formulaPanel.getComponent(i);
					// Parentheses and operators are recognised by their trimmed label text, since
					// labels are padded with two blanks on each side; fields are recognised by the
					// element's type.
					boolean isOpenParens = element.getText().trim().equals(LABEL_OPEN_PARENS), isCloseParens = element.getText().trim()
					        .equals(LABEL_CLOSE_PARENS), isField = element.getFormulaElement() instanceof AGField;
					// The first and last elements are checked alone, and each element but the
					// last is also checked against the one after it. A later warning overwrites
					// an earlier one, and a parens mismatch overrides all of them.
					if (i == 0) {
						// should be open parens or field
						if (!isField && !isOpenParens) {
							text = WARN_BAD_FIRST_ELEMENT;
						}
					}
					// A single element is checked as both first and last: a lone field passes, and
					// a lone "(" fails here and then also fails the parenthesis count.
					if (i == formulaPanel.getComponentCount() - 1) {
						// should be close parens or field
						if (!isField && !isCloseParens) {
							text = WARN_BAD_LAST_ELEMENT;
						}
					} else {
						// Worked example: "( A + B )" passes each pair: "(" then field A, A then
						// "+", "+" then field B, B then ")". Last is ")", and the counts are 1 and
						// 1, so Save is enabled.
						FormulaElementLabel nextElement = (FormulaElementLabel) formulaPanel.getComponent(i + 1);
						// next element stated elsewhere to decrease redundant
						// code in the following if() clauses:
						String nextEl = nextElement.getText().trim();
						// OPERATORS_STRING.indexOf below accepts any substring of the four
						// operator characters, such as a single operator.
						if (isOpenParens) {
							// open parens must be followed by field or open
							// parens.
							if (!(nextElement.getFormulaElement() instanceof AGField) && !nextEl.equals(LABEL_OPEN_PARENS)) {
								text = WARN_BAD_ELEMENT_AFTER_OPEN_PARENS;
							}
						} else if (isCloseParens) {
							// close parens must be followed by operator, open
							// or close parens.
							if (OPERATORS_STRING.indexOf(nextEl) < 0 && !nextEl.equals(LABEL_OPEN_PARENS)
							        && !nextEl.equals(LABEL_CLOSE_PARENS)) {
								text = WARN_BAD_ELEMENT_AFTER_CLOSE_PARENS;
							}
						} else if (isField) {
							// field must be followed by operator or close
							// parens.
							if (OPERATORS_STRING.indexOf(nextElement.getText().trim()) < 0
							        && !nextElement.getText().trim().equals(LABEL_CLOSE_PARENS)) {
								text = WARN_BAD_ELEMENT_AFTER_FIELD;
							}
						} else {
							// this element must be an operator. operator must
							// be followed by
							// open parens or field.
							if (OPERATORS_STRING.indexOf(element.getText().trim()) >= 0) {
								if (!(nextElement.getFormulaElement() instanceof AGField)
								        && !nextElement.getText().trim().equals(LABEL_OPEN_PARENS)) {
									text = WARN_BAD_ELEMENT_AFTER_OPERATOR;
								}
							}
						}
					}
					// Example: ") A (" has one close and no open parenthesis after its first
					// token, so isMisnested is set, and the counts end equal but the warning is
					// still the parenthesis mismatch.
					if (isOpenParens)
						openParensCount++;
					if (isCloseParens)
						closeParensCount++;
					if (closeParensCount > openParensCount)
						isMisnested = true;
				}
				// The counts must match, and no close parens may come before its open parens.
				if (openParensCount != closeParensCount || isMisnested) {
					text = WARN_PARENS_MISMATCH;
				}
			}
		}
		// Save is enabled only when no warning was chosen.
		boolean isValid = false;
		if (text == null) {
			text = LABEL_BLANKS;
			isValid = true;
		}
		lblStatus.setText(text);
		btnSave.setEnabled(isValid);
	}

	/**
	 * Asks before discarding edits. Any validateFormula call counts as an edit, so losing focus on
	 * the name field is enough to make this prompt. Answering No leaves the edits unsaved and
	 * isDirty set.
	 */
	public void saveCurrentChanges() {
		log.debug("isSaveInProgress= " + isSaveInProgress + ", isDirty= " + isDirty);
		if (!isSaveInProgress && isDirty) {
			int answer = JOptionPane.showConfirmDialog(this, "Do you want to save changes?", "Unsaved Changes",
			        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (answer == JOptionPane.YES_OPTION) {
				save();
			}
		}
	}

	/**
	 * Closing only offers to save pending changes.
	 */
	public void close() {
		saveCurrentChanges();
	}

	// //////////////////////////////////////
	// Inner classes
	// //////////////////////////////////////

	// for drag and drop
	class FormulaDataFlavor extends DataFlavor {
		/**
		 * The flavor's representation class is String, with the given name as its human-readable
		 * name.
		 */
		public FormulaDataFlavor() {
			super(String.class, "FormulaDataFlavor");
		}
	}

	// label that appears in the formula panel.
	// can be an operator (String), field, or open or close parens.
	class FormulaElementLabel extends JLabel implements DragSourceListener, DragGestureListener, java.awt.datatransfer.Transferable {
		/**
		 * A String for operators and parentheses, or a field object for fields.
		 */
		private Object formulaElement;
		private boolean isSelected = false;
		private SetVariablesEditPanel editPanel;
		/**
		 * The colours the label had when built, restored when it is deselected.
		 */
		private Color originalBackground, originalForeground;
		private Color selectedBackground = Color.blue, selectedForeground = Color.white;

		/**
		 * The mouse press that begins a drag also selects this label, so the drop handlers can
		 * work on selectedFormulaElement rather than on the transferred data.
		 */
		public FormulaElementLabel(SetVariablesEditPanel editPanel, Object variable) {
			// Two blanks on each side; comparisons elsewhere trim the text for this reason.
			super(SetVariablesEditPanel.LABEL_BLANKS + variable.toString() + SetVariablesEditPanel.LABEL_BLANKS);
			this.editPanel = editPanel;
			formulaElement = variable;
			setFont(font);
			setOpaque(true);
			originalBackground = getBackground();
			originalForeground = getForeground();
			setBorder(BorderFactory.createRaisedBevelBorder());
			// Registers this label as both the drag gesture listener and, later, the drag source
			// listener, allowing move actions only.
			DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);

			// must be called after above initializations
			setSelected(false);

			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					FormulaElementLabel.this.editPanel.setSelectedFormulaElement(FormulaElementLabel.this);
				}
			});

		}

		public Object getFormulaElement() {
			return formulaElement;
		}

		public boolean isSelected() {
			return isSelected;
		}

		/**
		 * Selection is shown only by swapping to blue and white and back to the saved colours.
		 */
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
			if (isSelected) {
				setBackground(selectedBackground);
				setForeground(selectedForeground);

			} else {
				setBackground(originalBackground);
				setForeground(originalForeground);
			}

		}

		/**
		 * Returns the padded label text, not the element's own string.
		 */
		public String toString() {
			return super.getText();
		}

		// //////////////////////////////////////
		// Drag and Drop
		// //////////////////////////////////////
		public void dragGestureRecognized(DragGestureEvent dragGestureEvent) {
			try {
				// A drag starts only when the formula has at least two tokens, since a single
				// token has nowhere to move.
				if (formulaPanel.getComponentCount() > 1)
					dragGestureEvent.startDrag(DragSource.DefaultMoveDrop, this, this);
			} catch (InvalidDnDOperationException idoe) {
				LoggerFactory.getLogger(getClass()).error("Error with drag and drop", idoe);
			}

		}

		/**
		 * Clearing dropIndex and repainting removes the insertion marker after any drop, accepted
		 * or not.
		 */
		public void dragDropEnd(DragSourceDropEvent event) {
			dropIndex = -1;
			formulaPanel.repaint();
		}

		public void dragEnter(DragSourceDragEvent event) {
		}

		public void dragExit(DragSourceEvent event) {
		}

		public void dragOver(DragSourceDragEvent event) {
		}

		public void dropActionChanged(DragSourceDragEvent event) {
		}

		/**
		 * Returns the label text for any flavor; the drop handler does not read it.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			return super.getText();
		}

		/**
		 * The field is initialised before the constructor body runs, so it is ready before any
		 * drag begins.
		 */
		DataFlavor[] dataFlavors = { new FormulaDataFlavor() };

		public DataFlavor[] getTransferDataFlavors() {
			return dataFlavors;
		}

		/**
		 * Matches by type, so any FormulaDataFlavor instance is accepted.
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor instanceof FormulaDataFlavor)
				return true;
			return false;
		}

	}

	// panel where parts of the formula display.
	// has drag and drop functionality
	class FormulaPanel extends JPanel implements DropTargetListener {

		// Constructor
		public FormulaPanel() {
			// Registers this panel as its own drop target so drags over it reach the listener
			// methods below.
			new DropTarget(this, this);
		}

		/**
		 * Worked example: a target at x=40, y=10, height 20, with dropIndex at that target, gives
		 * x=37 and y=27. That draws a triangle through (37,27), (40,33) and (34,33) just below the
		 * gap on the target's left.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			if (dropIndex >= 0) {
				// draw a triangle to indicate drop index
				Polygon arrow = new Polygon();
				Rectangle bounds;
				int x;
				// drop index past the end: mark after the last component
				if (dropIndex >= super.getComponents().length) {
					// The marker is placed 3 pixels right of the last token's right edge.
					bounds = getComponent(getComponents().length - 1).getBounds();
					x = bounds.x + bounds.width + 3;
				} else {
					// The marker is placed 3 pixels left of the target token's left edge.
					bounds = getComponent(dropIndex).getBounds();
					x = bounds.x - 3;
				}
				int y = bounds.y + bounds.height - 3;
				arrow.addPoint(x, y);
				arrow.addPoint(x + 3, y + 6);
				arrow.addPoint(x - 3, y + 6);
				arrow.addPoint(x, y);
				g.fillPolygon(arrow);
			}
		}

		/**
		 * Returns an insertion index counted in the list that still contains the dragged token, or
		 * -1 while the pointer is inside the dragged token's horizontal span or beside no token's
		 * row.
		 */
		private int getDropIndex(Point point) {
			// Relies on the selection having been set by the mouse press that started the drag.
			Rectangle selectionBounds = selectedFormulaElement.getBounds();
			int dropIndex = -1;
			if (point.x < selectionBounds.x || point.x > selectionBounds.x + selectionBounds.width) {
				// only check x position for valid drop position if not
				// hovering over the component being dropped
				for (int i = 0; i < getComponentCount(); i++) {
					Component component = getComponent(i);
					Rectangle componentBounds = component.getBounds();
					// Only tokens on the pointer's row (vertical band) are considered, so wrapped
					// rows of the flow layout are handled separately.
					if (point.y >= componentBounds.y && point.y <= componentBounds.y + componentBounds.height) {
						// mouse hovering over correct y range for this
						// component, determine index based on x position

						// if we're left of the right edges of both the
						// selected component and this component,
						// drop before this component.
						if (point.x < selectionBounds.x + selectionBounds.width && point.x < componentBounds.x + componentBounds.width) {
							// Example: tokens A (0-30), B (30-60), C (60-90) with C dragged and
							// the pointer at x=15. A is the first token whose right edge lies
							// beyond 15, so the index is 0.
							dropIndex = i;
							// drop index is reduced by 1 when this component
							// is the dragged component itself
							if (component.equals(selectedFormulaElement)) {
								// The pointer sits in the gap before the dragged token itself,
								// which means the token stays where it is.
								dropIndex--;
							}
							// Without a break in the other branch, each token whose left edge lies
							// left of the pointer moves the index past it. Example: dragging A
							// with the pointer at x=75 gives 1, 2, then 3, after C.
							break;
						} else if (point.x > selectionBounds.x + selectionBounds.width && point.x > componentBounds.x) {
							// if we're right of the selected component's right
							// edge and this component's left edge,
							// drop after this component.
							dropIndex = i + 1;
						}
					}
				}
			}
			// The local dropIndex shadows the panel field; dragOver stores the result in the
			// field.
			return dropIndex;
		}

		// DropTargetListener
		public void drop(DropTargetDropEvent dropTargetDropEvent) {
			try {
				// With no valid index nothing is moved and the drop is neither accepted nor
				// rejected.
				if (dropIndex >= 0) {
					// The dragged token is removed first, so indices after its old position shift
					// down by one.
					remove(selectedFormulaElement);
					// An index beyond the shortened list appends the token. Example: dragging A to
					// index 3 among A, B, C leaves B and C, and 3 > 2 puts A last.
					if (dropIndex > getComponents().length) {
						add(selectedFormulaElement);
					} else {
						// Compensates for the removal. Example: dragging A (index 0) to index 2
						// leaves B, C; 2 becomes 1, giving B, A, C.
						if (dropIndex > 0 && dropIndex >= selectedFormulaElementIndex) {
							dropIndex--;
						}
						add(selectedFormulaElement, dropIndex);
						// validate formula because the addition may have
						// appended a component
					}
					// Validation runs after the move because reordering can break the formula's
					// element order.
					dropTargetDropEvent.acceptDrop(DnDConstants.ACTION_MOVE);
					validateFormula();
				}
			} catch (Exception ex) {
				// Any failure while moving is logged and the drop rejected.
				LoggerFactory.getLogger(getClass()).error("Drop rejected", ex);
				dropTargetDropEvent.rejectDrop();
			}
		}

		public void dragEnter(DropTargetDragEvent dropTargetDragEvent) {
		}

		public void dragExit(DropTargetEvent event) {
		}

		public void dragOver(DropTargetDragEvent evt) {
			// Recomputing on every move keeps the marker under the pointer; repaint redraws it via
			// paint.
			dropIndex = getDropIndex(evt.getLocation());
			repaint();
		}

		public void dropActionChanged(DropTargetDragEvent event) {
		}
	}

}
