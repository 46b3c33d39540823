package com.rentazo.fa.view.customfields;

import com.rentazo.fa.data.AbsoluteOperator;
import com.rentazo.fa.data.ArithmeticOperator;
import com.rentazo.fa.data.AverageOperator;
import com.rentazo.fa.data.ConstantField;
import com.rentazo.fa.data.CustomFieldExpressionImpl;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomFieldJexlEngine;
import com.rentazo.fa.data.CustomFieldReadOnlyContext;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.ILFieldID;
import com.rentazo.fa.data.MaxOperator;
import com.rentazo.fa.data.MinOperator;
import com.rentazo.fa.data.MultiplyOperator;
import com.rentazo.fa.data.PowerOperator;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.alert.AlertField;
import com.rentazo.fa.data.alert.AlertJexlUtil;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.acct.SearchPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.FieldTransferable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.NCalendar;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.jexl2.MapContext;

@SuppressWarnings("serial")
public class CustomFieldCreateExpressionView extends JComponent implements ActionListener {

    /**
     * All static strings below are read from this bundle. Static initializers run in textual
     * order, so this field must stay above them.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
            .getResourceLocationIdentifier());

    protected static final String FIELD_NOT_FOUND_ERROR_STRING = theStringBundle.getString("CFCDFieldsNotFoundError_String");
    protected static final String FIELD_NOT_FOUND_MESSAGE_STRING = theStringBundle.getString("CFCDFieldsNotFoundMessage_String");
    protected static final String INVALID_COMMENT_ERROR_STRING = theStringBundle.getString("CFCDInvalidCommentError_String");
    protected static final String INVALID_COMMENT_MESSAGE_STRING = theStringBundle.getString("CFCDInvalidCommentMessage_String");
    protected static final String CIRCULAR_REFERENCE_ERROR_STRING = theStringBundle.getString("CFCDCircularReferenceError_String");
    protected static final String CIRCULAR_REFERENCE_MESSAGE_STRING = theStringBundle.getString("CFCDCircularReferenceMessage_String");
    protected static final String FIELD_DESCRIPTION_STRING = theStringBundle.getString("CFCDFieldDescription_String");
    protected static final String FIELD_DEFINITION_STRING = theStringBundle.getString("CFCDFieldDefinition_String");
    protected static final String FIELD_READONLY_STRING = theStringBundle.getString("CFCDFieldReadOnly_String");
    protected static final String FIELD_NAME_STRING = theStringBundle.getString("CFCDFieldName_String");
    protected static final String FIELD_FORMAT_STRING = theStringBundle.getString("CFCDFieldFormat_String");
    protected static final String FIELD_AGGREGATION_STRING = theStringBundle.getString("CFCDFieldAggregation_String");
    protected static final String FIELD_AGGREGATION_TIP_STRING = theStringBundle.getString("CFCDFieldAggregationTip_String");
    protected static final String FIELD_WGTAVG_STRING = theStringBundle.getString("CFCDFieldWgtAvg_String");
    protected static final String FIELD_WGTAVG_DEFAULT_FORMULA = theStringBundle.getString("CFCDFieldWgtAvgDefault_String");
    protected static final String ENABLE_CUSTOM_FIELDS_STRING = theStringBundle.getString("CSC_EnableCustomFields_Str");
    protected static final String ENABLE_FOR_USE_IN_ALERTS_STRING = theStringBundle.getString("CFCDAlertEnabled_String");
    protected static final String ENABLE_FOR_USE_IN_ALERTS_WARNING_STRING = theStringBundle.getString("CFCDAlertEnabledWarning_String");

    /**
     * Each *_DATA value is split on '|' by createFieldButton into label, action command and
     * tooltip. A value with fewer than three non-empty parts makes nextToken throw
     * NoSuchElementException while the instance fields are being initialized.
     */
    protected static final String BUTTON_CLEAR_DATA = theStringBundle.getString("CFCDClearButton_Data");
    protected static final String BUTTON_UNDO_DATA = theStringBundle.getString("CFCDUndoButton_Data");
    protected static final String BUTTON_REDO_DATA = theStringBundle.getString("CFCDRedoButton_Data");
    protected static final String BUTTON_GROUP_DATA = theStringBundle.getString("CFCDGroupButton_Data");
    protected static final String BUTTON_IF_DATA = theStringBundle.getString("CFCDIfButton_Data");
    protected static final String BUTTON_ELSEIF_DATA = theStringBundle.getString("CFCDElseIfButton_Data");
    protected static final String BUTTON_ELSE_DATA = theStringBundle.getString("CFCDElseButton_Data");
    protected static final String BUTTON_EQUAL_DATA = theStringBundle.getString("CFCDEqualToButton_Data");
    protected static final String BUTTON_NOTEQUAL_DATA = theStringBundle.getString("CFCDNotEqualButton_Data");
    protected static final String BUTTON_GREATERTHAN_DATA = theStringBundle.getString("CFCDGreaterThanButton_Data");
    protected static final String BUTTON_GREATEREQUAL_DATA = theStringBundle.getString("CFCDGreaterEqualButton_Data");
    protected static final String BUTTON_LESSTHAN_DATA = theStringBundle.getString("CFCDLessThanButton_Data");
    protected static final String BUTTON_LESSEQUAL_DATA = theStringBundle.getString("CFCDLessEqualButton_Data");
    protected static final String BUTTON_AND_DATA = theStringBundle.getString("CFCDAndButton_Data");
    protected static final String BUTTON_OR_DATA = theStringBundle.getString("CFCDOrButton_Data");
    protected static final String BUTTON_PLUS_DATA = theStringBundle.getString("CFCDPlusButton_Data");
    protected static final String BUTTON_MINUS_DATA = theStringBundle.getString("CFCDMinusButton_Data");
    protected static final String BUTTON_TIMES_DATA = theStringBundle.getString("CFCDTimesButton_Data");
    protected static final String BUTTON_DIVIDE_DATA = theStringBundle.getString("CFCDDivideButton_Data");
    protected static final String BUTTON_SUM_DATA = theStringBundle.getString("CFCDSumButton_Data");
    protected static final String BUTTON_COUNT_DATA = theStringBundle.getString("CFCDCountButton_Data");
    protected static final String BUTTON_AVERAGE_DATA = theStringBundle.getString("CFCDAverageButton_Data");
    protected static final String BUTTON_MAX_DATA = theStringBundle.getString("CFCDMaxButton_Data");
    protected static final String BUTTON_MIN_DATA = theStringBundle.getString("CFCDMinButton_Data");
    protected static final String BUTTON_STDEV_DATA = theStringBundle.getString("CFCDStDevButton_Data");
    protected static final String BUTTON_ABS_DATA = theStringBundle.getString("CFCDAbsButton_Data");
    protected static final String BUTTON_POW_DATA = theStringBundle.getString("CFCDPowButton_Data");
    protected static final String BUTTON_SQRT_DATA = theStringBundle.getString("CFCDSqrtButton_Data");
    protected static final String BUTTON_ROUND_DATA = theStringBundle.getString("CFCDRoundButton_Data");
    protected static final String BUTTON_NOW_DATA = theStringBundle.getString("CFCDNowButton_Data");
    protected static final String BUTTON_FORMAT_TIME_DATA = theStringBundle.getString("CFCDFormatTimeButton_Data");
    protected static final String BUTTON_TIMEDIFF_MINUTES_DATA = theStringBundle.getString("CFCDTimeDiffMinsButton_Data");
    protected static final String BUTTON_TIMEDIFF_SECONDS_DATA = theStringBundle.getString("CFCDTimeDiffSecsButton_Data");

    /**
     * The bundle value is split on single spaces. Each resulting token is then checked as a plain
     * substring of the expression in validateExpression.
     */
    protected static final String[] INVALID_COMMENT_STRINGS = theStringBundle.getString("CFCDInvalidComments_Data").split(" ");
    /**
     * Order matters: getFieldFormat returns the selected index, and validateExpression forces
     * index 4 (the fifth, String, entry) when the expression yields a String.
     */
    protected static final String[] FIELD_FORMAT_LIST = new String[] { theStringBundle.getString("CFCDFieldFormatType_Decimal"), theStringBundle.getString("CFCDFieldFormatType_Price"),
            theStringBundle.getString("CFCDFieldFormatType_Integer"), theStringBundle.getString("CFCDFieldFormatType_Percent"), theStringBundle.getString("CFCDFieldFormatType_String") };
    /**
     * Positions are what getFieldAggregationType returns and what setupDefault selects from the
     * start field. Indices 5 and 10 are the two weighted-average entries, which reveal the formula
     * panel.
     */
    protected static final String[] FIELD_AGGREGATION_LIST = new String[] { theStringBundle.getString("CFCDFieldAggregationType_None"), theStringBundle.getString("CFCDFieldAggregationType_Value"),
            theStringBundle.getString("CFCDFieldAggregationType_Count"), theStringBundle.getString("CFCDFieldAggregationType_Sum"),
            theStringBundle.getString("CFCDFieldAggregationType_Avg"), theStringBundle.getString("CFCDFieldAggregationType_WgtAvg"),
            theStringBundle.getString("CFCDFieldAggregationType_Value_Target"), theStringBundle.getString("CFCDFieldAggregationType_Count_Target"),
            theStringBundle.getString("CFCDFieldAggregationType_Sum_Target"), theStringBundle.getString("CFCDFieldAggregationType_Avg_Target"),
            theStringBundle.getString("CFCDFieldAggregationType_WgtAvg_Target") };

    /**
     * Handed unchanged to the FieldDNDTree constructor for fieldList.
     */
    final static int[] defaultFieldSet = new int[] { 0, 5, 8, 7, 2, 4, 1 };

    /**
     * May be null. In that case setupDefault leaves every widget at its default, and both panels
     * are built as editable.
     */
    protected CustomFieldID startField = null;

    protected JTextField fieldNameTF = new JTextField(20);
    /**
     * The action is an inner-class instance created during field initialization. It reads
     * fieldList and fieldSearch only when clicked, by which time those later fields exist.
     */
    protected JCheckBox enableForAlertsCB = new JCheckBox(new EnableForUseInAlertsAction());
    protected JCheckBox enableCustomFieldsCB = new JCheckBox(ENABLE_CUSTOM_FIELDS_STRING);

    protected JTextPane fieldDescriptionTP = new JTextPane();
    protected JComboBox fieldFormatCB = new JComboBox(FIELD_FORMAT_LIST);
    protected JComboBox fieldAggregationCB = new JComboBox(FIELD_AGGREGATION_LIST);

    protected JTextField fieldWgtAvgFormulaTF = new JTextField(30);

    /**
     * createFieldButton runs during field initialization and registers this view as listener, so
     * actionPerformed can tell these four buttons apart by comparing the event source with these
     * fields.
     */
    protected JButton clearButton = createFieldButton(BUTTON_CLEAR_DATA);
    protected JButton undoButton = createFieldButton(BUTTON_UNDO_DATA);
    protected JButton redoButton = createFieldButton(BUTTON_REDO_DATA);
    protected JButton groupButton = createFieldButton(BUTTON_GROUP_DATA);

    protected JTextPane expressionTextArea = new JTextPane();
    /**
     * Receives every edit made to the expression document once setupDefault attaches
     * MyUndoableEditListener. Text loaded before that point cannot be undone.
     */
    protected UndoManager undo = new UndoManager();
    protected UndoAction undoAction = new UndoAction();
    protected RedoAction redoAction = new RedoAction();

    protected FieldDNDTree fieldList = new FieldDNDTree(defaultFieldSet);
    protected SearchPanel fieldSearch = new SearchPanel();

    /**
     * Outcome of the last validateExpression or setExpressionValidationError call. Both are null
     * after a successful validation.
     */
    protected String validateExpressionError;
    protected String validateExpressionInfo;

    /**
     * addComponents must run first, because setupDefault configures widgets it creates. For
     * example, the aggregation combo listener is already installed when setupDefault selects index
     * 5, so the weighted-average panel becomes visible for such a field.
     */
    public CustomFieldCreateExpressionView(CustomFieldID startField) {
        this.startField = startField;
        addComponents();
        setupDefault();
    }

    protected void addComponents() {
        setLayout(new BorderLayout());

        // A null start field counts as not locked, so both panels get titles without the read-only
        // suffix.
        add(createFieldDescriptionPanel((startField != null ? startField.isLocked() : false)), BorderLayout.NORTH);
        add(createFieldEditorPanel((startField != null ? startField.isLocked() : false)), BorderLayout.CENTER);
    }

    /**
     * Every button made by createFieldButton reports here. Nothing happens while the text pane is
     * not editable, which is the case for a locked start field.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (expressionTextArea.isEditable()) {
            String cmd = e.getActionCommand();
            Object source = e.getSource();
            // Clear removes only the selected text when there is a selection and otherwise empties
            // the whole expression.
            if (source == clearButton) {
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
            } else if (source == undoButton || source == redoButton) {
                // handled by the undo/redo actions
            } else if (source == groupButton) {
                int selStart = expressionTextArea.getSelectionStart();
                int selEnd = expressionTextArea.getSelectionEnd();
                // Wraps the selection in parentheses. The ")" goes in at selEnd + 1 because the
                // "(" has already shifted the text one place right. Example: selecting all of
                // "a+b" (0..3) gives "(a+b)" and a caret at 5, just after ")".
                if (selStart != selEnd && selStart < selEnd) {
                    try {
                        expressionTextArea.getDocument().insertString(selStart, "(", null);
                        expressionTextArea.getDocument().insertString(selEnd + 1, ")", null);
                    } catch (BadLocationException e1) {
                    }
                    expressionTextArea.setCaretPosition(selEnd + 2);
                    expressionTextArea.requestFocusInWindow();
                }
            } else if (cmd != null && !cmd.isEmpty()) {
                insertTextIntoExpressionText(cmd, (cmd.length() < 6));
            }
        }
    }

    /**
     * Fills the widgets from startField and then makes them read-only if the field is locked. The
     * undo listener is attached last, so none of the setText calls here are recorded as undoable
     * edits.
     */
    protected void setupDefault() {
        if (startField != null) {
            // An empty or null stored name falls back to the field's title.
            if (startField.getFieldName() != null && !startField.getFieldName().isEmpty()) {
                fieldNameTF.setText(startField.getFieldName());
            } else {
                fieldNameTF.setText(startField.getTitle());
            }

            // The stored int is used directly as the combo index. It must lie between -1 and 4, or
            // JComboBox throws IllegalArgumentException.
            fieldFormatCB.setSelectedIndex(startField.getExpressionFormatAsInt());

            fieldAggregationCB.setSelectedIndex(startField.getExpressionAggregationTypeAsInt());

            String description = startField.getExpressionDescription();
            if (description != null && !description.isEmpty()) {
                fieldDescriptionTP.setText(description);
            }

            // A stored expression string is shown verbatim. Only fields with one can carry the
            // alert flag and the weighted-average formula.
            if (startField.getExpressionString() != null) {
                expressionTextArea.setText(startField.getExpressionString());

                if (startField.getWeightedAverageExpressionString() != null) {
                    fieldWgtAvgFormulaTF.setText(startField.getWeightedAverageExpressionString());
                }
                // setSelected fires no ActionEvent, so the warning dialog in
                // EnableForUseInAlertsAction is not shown here. Once loaded as alertable, the box
                // is disabled and alert mode cannot be switched off.
                enableForAlertsCB.setSelected(startField.isAlertable());
                this.fieldList.setAlertableFieldList(enableForAlertsCB.isSelected());
                enableForAlertsCB.setEnabled(!enableForAlertsCB.isSelected());
            } else {
                // Without an expression string, the text is rebuilt from the stored operands and
                // operator. Each operand is rendered by getFieldName(FieldID), so constants appear
                // as their values.
                FieldID left = startField.getLeftOperand();
                FieldID right = startField.getRightOperand();
                ArithmeticOperator arithmeticOperator = startField.getArithmeticOperator();
                String leftFieldName = getFieldName(left);
                String rightFieldName = getFieldName(right);
                String newExpressionString;
                // These five operators are written in function form: with operands A and B, the
                // text becomes operator.toString() + "(A, B)". A single operand gives "(A)", and
                // no operands give "()".
                if (arithmeticOperator instanceof MaxOperator || arithmeticOperator instanceof MinOperator || arithmeticOperator instanceof AbsoluteOperator
                        || arithmeticOperator instanceof AverageOperator || arithmeticOperator instanceof PowerOperator) {
                    if (left != null && right != null) {
                        newExpressionString = arithmeticOperator.toString() + '(' + leftFieldName + ", " + rightFieldName + ')';
                    } else if (left != null) {
                        newExpressionString = arithmeticOperator.toString() + '(' + leftFieldName + ')';
                    } else if (right != null) {
                        newExpressionString = arithmeticOperator.toString() + '(' + rightFieldName + ')';
                    } else {
                        newExpressionString = arithmeticOperator.toString() + "()";
                    }
                } else {
                    if (left != null && right != null) {
                        // Multiply is always written as " * " instead of its toString. Other infix
                        // operators use toString between the operands, and a single operand
                        // becomes the whole expression.
                        if (arithmeticOperator instanceof MultiplyOperator) {
                            newExpressionString = leftFieldName + " * " + rightFieldName;
                        } else {
                            newExpressionString = leftFieldName + " " + arithmeticOperator.toString() + " " + rightFieldName;
                        }
                    } else if (left != null) {
                        newExpressionString = leftFieldName;
                    } else if (right != null) {
                        newExpressionString = rightFieldName;
                    } else {
                        newExpressionString = "";
                    }
                }
                expressionTextArea.setText(newExpressionString);
            }

            // Locking disables every input. The alert checkbox is not covered here; its state is
            // set separately above.
            boolean editEnabled = !startField.isLocked();
            fieldNameTF.setEnabled(editEnabled);
            fieldDescriptionTP.setEditable(editEnabled);
            fieldFormatCB.setEnabled(editEnabled);
            fieldAggregationCB.setEnabled(editEnabled);
            fieldWgtAvgFormulaTF.setEnabled(editEnabled);
            expressionTextArea.setEditable(editEnabled);
        }
        expressionTextArea.getDocument().addUndoableEditListener(new MyUndoableEditListener());
    }

    /**
     * Runs several checks in order: forbidden comment markers, parsing, alert name resolution,
     * binding a test value for each referenced field, circular-reference detection, and finally a
     * trial execution. It returns true only if the result is usable. Error and info strings are
     * reset on entry and rebuilt as problems are found. Any exception ends the run as invalid,
     * with its message split by setExpressionValidationError.
     */
    public boolean validateExpression() {
        boolean valid = false;
        validateExpressionError = null;
        validateExpressionInfo = null;
        try {
            valid = true;
            String expressionString = expressionTextArea.getText();

            // reject disallowed comment markers
            for (String invalidComment : INVALID_COMMENT_STRINGS) {
                // Every offending marker is collected, so the info text ends up as the message
                // followed by one "\n - marker" line per token found.
                if (expressionString.contains(invalidComment)) {
                    valid = false;

                    validateExpressionError = INVALID_COMMENT_ERROR_STRING;

                    if (validateExpressionInfo == null) {
                        validateExpressionInfo = INVALID_COMMENT_MESSAGE_STRING;
                    }
                    validateExpressionInfo += "\n - " + invalidComment;
                }
            }

            if (valid) {
                // The cast assumes the engine returns its own CustomFieldExpressionImpl. A parse
                // failure throws and lands in the catch below.
                CustomFieldExpressionImpl expression = (CustomFieldExpressionImpl) CustomFieldJexlEngine.getInstance().createExpression(expressionString);

                if (enableForAlertsCB.isSelected()) {
                    // In alert mode the resolved text replaces the user's text in the pane, and
                    // that replacement is recorded by the undo manager. The expression is then
                    // re-parsed so the field list matches the new text.
                    expressionString = AlertJexlUtil.resolveServerFieldNames(this, expression, expressionString);
                    expressionTextArea.setText(expressionString);
                    expression = (CustomFieldExpressionImpl) CustomFieldJexlEngine.getInstance().createExpression(expressionString);
                }

                // supply test values for each referenced field
                ArrayList<String> fieldNames = expression.getFieldList();
                MapContext context = new MapContext();
                // These reserved keys give the test run a name, symbol and alert flag. The name is
                // prefixed with "Validate." so it differs from the real field name.
                context.set("__CustomFieldName__", "Validate." + fieldNameTF.getText());
                context.set("__CustomFieldSymbol__", "ValidateSymbol");
                context.set("__CustomFieldSymbolData__", null);
                context.set("__CustomFieldAlertable__", enableForAlertsCB.isSelected());

                // An expression that names its own field is treated as circular from the start,
                // and in that case it is never executed.
                boolean circular = fieldNames.contains(getFieldName());
                for (String fieldName : fieldNames) {
                    Collection<CustomFieldID.MappedCustomField> nameFields = CustomFieldID.getFieldIDsFromName(fieldName);
                    AlertField alertField = CustomFieldID.getAlertFieldIdFromName(fieldName);
                    if (alertField != null) {
                        context.set(fieldName, alertField.getTestValue());
                    } else if (nameFields.isEmpty() || (alertField == null && isEnabledForAlerts())) {
                        validateExpressionError = FIELD_NOT_FOUND_ERROR_STRING;

                        if (validateExpressionInfo == null) {
                            validateExpressionInfo = FIELD_NOT_FOUND_MESSAGE_STRING;
                        }
                        validateExpressionInfo += "\n - " + fieldName;
                    } else {
                        boolean nameValid = false;
                        for (CustomFieldID.MappedCustomField field : nameFields) {
                            String expFieldName = field.getExpressionFieldName();
                            // If none of the mapped fields has exactly this expression name, no
                            // test value is bound for it, and execution sees the name unset.
                            if (!nameValid && expFieldName.equals(fieldName)) {
                                nameValid = true;
                            }

                            if (field.getField() instanceof CustomFieldID) {
                                // Once circular is true it stays true for the rest of the loop.
                                // The info list names only those fields that are themselves
                                // flagged as circular.
                                circular = circular || ((CustomFieldID) field.getField()).isCircularReference();
                                if (circular) {
                                    validateExpressionError = CIRCULAR_REFERENCE_ERROR_STRING;

                                    if (((CustomFieldID) field.getField()).isCircularReference()) {
                                        if (validateExpressionInfo == null) {
                                            validateExpressionInfo = CIRCULAR_REFERENCE_MESSAGE_STRING;
                                        }
                                        validateExpressionInfo += "\n - " + fieldName;
                                    }
                                }
                            }
                        }

                        if (nameValid) {
                            String fieldNameLC = fieldName.toLowerCase();
                            // The test value is chosen by name, checking the lower-cased name in
                            // this order. Because "time" is tested first, a name such as
                            // "OrderTimeParameters" gets an NCalendar and not the parameter
                            // string.
                            if (fieldNameLC.indexOf("time") >= 0) {
                                context.set(fieldName, new NCalendar());
                            } else if (fieldNameLC.indexOf("parameters") >= 0) {
                                context.set(fieldName, "Start Time:08:41, End Time:13:14, New Time:14:15:16, Date Time:20111026-15:16:17");
                            } else if (fieldName.endsWith(CustomFieldID.AS_FIELD_SUFFIX)) {
                                context.set(fieldName, FieldIDList.get("Last", 0));
                            } else if (fieldNameLC.indexOf("osu__data") >= 0) {
                                context.set(fieldName, "CumQty:10;LvsQty:989;Rnd:199");
                            } else {
                                // A random number between 0 and 100 means comparisons or divisions
                                // in the expression can behave differently from one validation to
                                // the next.
                                context.set(fieldName, Math.random() * 100.0);
                            }
                        }
                    }
                }

                // When circular is true, execution is skipped and value stays null, so the
                // branches below depend on whether an error was recorded.
                Object value = (!circular ? expression.execute(new CustomFieldReadOnlyContext(context)) : null);
                // A null result with no recorded error still counts as valid.
                if (value == null && validateExpressionError != null) {
                    valid = false;
                } else {
                    // A String, Number or NCalendar result clears any error and info collected
                    // above, including earlier field-not-found entries.
                    if (value instanceof String) {
                        // A String result switches the format combo to index 4 so the field is
                        // displayed as text.
                        if (getFieldFormat() != 4) {
                            fieldFormatCB.setSelectedIndex(4);
                        }
                        validateExpressionError = null;
                        validateExpressionInfo = null;
                    } else if (value instanceof Number) {
                        validateExpressionError = null;
                        validateExpressionInfo = null;
                    } else if (value instanceof NCalendar) {
                        validateExpressionError = null;
                        validateExpressionInfo = null;
                    } else if (value != null) {
                        valid = false;
                        validateExpressionError = "unknown output type";
                        validateExpressionInfo = "output type of " + value.getClass().getSimpleName() + " is not supported";
                    }
                }
            }
        } catch (Exception e) {
            valid = false;
            setExpressionValidationError(e);
        }
        return valid;
    }

    /**
     * Reshapes an exception into the error and info pair. It drops the first word of the message,
     * and then either takes the cause's message from ": " onward, or, with no cause, keeps the
     * whole message as info and only the text after the last "' " as error. Example with no cause:
     * "parse error 'foo' unexpected" becomes "error 'foo' unexpected", so info is "error 'foo'
     * unexpected" and error is "unexpected".
     */
    public void setExpressionValidationError(Exception e) {
        validateExpressionError = e.getMessage();
        if (validateExpressionError != null && validateExpressionError.indexOf(' ') > 0) {
            validateExpressionError = validateExpressionError.substring(validateExpressionError.indexOf(' ') + 1);
        }

        if (e.getCause() != null) {
            validateExpressionInfo = e.getCause().getMessage();
            if (validateExpressionInfo != null && validateExpressionInfo.indexOf(": ") > 0) {
                // The substring keeps the ": " itself. For example, "x: bad token" becomes ": bad
                // token".
                validateExpressionInfo = validateExpressionInfo.substring(validateExpressionInfo.indexOf(": "));
            }
        } else {
            validateExpressionInfo = validateExpressionError;
            if (validateExpressionError != null && validateExpressionError.lastIndexOf("' ") > 0) {
                validateExpressionError = validateExpressionError.substring(validateExpressionError.lastIndexOf("' ") + 2);
            }
        }
    }

    public String getExpressionValidationError() {
        return validateExpressionError;
    }

    public String getExpressionValidationInfo() {
        return validateExpressionInfo;
    }

    /**
     * Returns the raw text of the name field. validateExpression compares referenced names against
     * it to detect self-reference.
     */
    public String getFieldName() {
        return fieldNameTF.getText();
    }

    public boolean isEnabledForAlerts() {
        return enableForAlertsCB.isSelected();
    }

    public boolean isEnableCustomFields() {
        return enableCustomFieldsCB.isSelected();
    }

    public String getFieldDescription() {
        return fieldDescriptionTP.getText();
    }

    public int getFieldFormat() {
        return fieldFormatCB.getSelectedIndex();
    }

    public int getFieldAggregationType() {
        return fieldAggregationCB.getSelectedIndex();
    }

    public String getFieldWeightedAverageFormula() {
        return fieldWgtAvgFormulaTF.getText();
    }

    public String getFieldExpression() {
        return expressionTextArea.getText();
    }

    /**
     * put the text in the function text area
     */
    private void insertTextIntoExpressionText(String text, boolean advanceCaret) {
        int caretPosition = expressionTextArea.getCaretPosition();
        int selStart = expressionTextArea.getSelectionStart();
        int selEnd = expressionTextArea.getSelectionEnd();

        // Removing \r keeps string indices in step with document offsets, which count a line break
        // as one character.
        String expTest = expressionTextArea.getText().replaceAll("\r", "");
        // Moves the start left over any spaces before the selection. If spaces were skipped and
        // the new text does not begin with a space, one space is kept. Example: with "x   " and
        // the caret at 4, inserting "y" gives "x y", while inserting " + " gives "x + ".
        if (selStart > 0) {
            int saveStart = selStart;
            while (selStart > 0 && expTest.charAt(selStart - 1) == ' ') {
                selStart--;
            }

            // keep spaces to the right
            if (saveStart != selStart && text.length() > 0 && text.charAt(0) != ' ') {
                selStart++;
            }
        }

        try {
            // The widened range, including the collapsed spaces, is removed, and the insertion
            // point moves to its start.
            if (selStart != selEnd) {
                // replace selection with text string
                caretPosition = selStart;
                expressionTextArea.getDocument().remove(selStart, selEnd - selStart);
            }

            expressionTextArea.getDocument().insertString(caretPosition, text, null);
        } catch (javax.swing.text.BadLocationException e) {
        }
        expressionTextArea.requestFocusInWindow();

        // The caret value is the insertion point, not the end of any removed range, so the
        // placeholder search starts either just after the new text or at its first character.
        if (advanceCaret) {
            setCaretToNextInsertBlock(caretPosition + text.length());
        } else {
            setCaretToNextInsertBlock(caretPosition);
        }
    }

    /**
     * Delimit the placeholder blocks that the caret logic selects as a whole.
     */
    private final static String CommentStart = "/*";
    private final static String CommentEnd = "*/";

    private void setCaretToNextInsertBlock(int caretPos) {
        String expTest = expressionTextArea.getText().replaceAll("\r", "");

        int selStart = expTest.indexOf(CommentStart, caretPos);
        int selEnd = (selStart >= 0 ? expTest.indexOf(CommentEnd, selStart) : -1);

        if (selStart >= 0 && selEnd >= 0) {
            expressionTextArea.setSelectionStart(selStart);
            expressionTextArea.setSelectionEnd(selEnd + CommentEnd.length());
        } else {
            expressionTextArea.setCaretPosition(Math.max(caretPos, 0));
        }
    }

    /**
     * Builds the name row, the description box, the format and aggregation combos, the alert
     * checkbox and the hidden weighted-average row. It also installs the aggregation listener that
     * controls the visibility of that last row.
     */
    private JPanel createFieldDescriptionPanel(boolean readOnly) {
        JPanel mainPanel = new JPanel(new BorderLayout());
        JPanel desPanel = new JPanel(new MigLayout("insets 0, gap 2"));

        String borderTitle = (readOnly ? FIELD_DESCRIPTION_STRING + " " + FIELD_READONLY_STRING : FIELD_DESCRIPTION_STRING);
        Border border = ViewDefaults.getTitleBorder(borderTitle, 0);
        desPanel.setBorder(border);

        // set preferred size based on widest allowed string
        fieldFormatCB.setPrototypeDisplayValue("MMMMMM");
        fieldAggregationCB.setPrototypeDisplayValue("MMMMMMMMMMMMMM");
        fieldAggregationCB.setMaximumRowCount(12);
        fieldAggregationCB.setToolTipText(FIELD_AGGREGATION_TIP_STRING);

        // create labels and components for edit and add them to panel
        JLabel fieldNameLabel = new JLabel(FIELD_NAME_STRING);
        JLabel fieldFormatLabel = new JLabel(FIELD_FORMAT_STRING);

        JLabel fieldAggregationLabel = new JLabel(FIELD_AGGREGATION_STRING);
        fieldAggregationLabel.setToolTipText(FIELD_AGGREGATION_TIP_STRING);

        JLabel fieldWgtAvgFormulaLabel = new JLabel(FIELD_WGTAVG_STRING);

        JPanel aggPanel = new JPanel(new MigLayout("insets 0, gapx 5"));
        aggPanel.add(fieldAggregationLabel);
        aggPanel.add(fieldAggregationCB);

        final JPanel wgtAvgPanel = new JPanel(new MigLayout("insets 0, gapx 5"));
        wgtAvgPanel.add(fieldWgtAvgFormulaLabel);
        wgtAvgPanel.add(fieldWgtAvgFormulaTF);

        JPanel namePanel = new JPanel(new MigLayout("insets 5 5 0 0, gapx 5"));
        namePanel.add(fieldNameLabel);
        namePanel.add(fieldNameTF);

        JPanel topPanel = new JPanel(new BorderLayout());
        // The enable checkbox only reflects this startup property, which defaults to "true" when
        // it is absent. Callers read the user's choice through isEnableCustomFields.
        String prop = UserData.getStartupProperties().getProperty("EnableCustomFields", "true");
        enableCustomFieldsCB.setSelected("true".equalsIgnoreCase(prop));
        JPanel enblPanel = new JPanel();
        enblPanel.add(enableCustomFieldsCB);

        topPanel.add(namePanel, BorderLayout.WEST);
        topPanel.add(enblPanel, BorderLayout.EAST);

        desPanel.add(new JScrollPane(fieldDescriptionTP), "spanx 3, width 100%, height 53, hmax 53, wrap");

        desPanel.add(fieldFormatLabel);
        desPanel.add(fieldFormatCB);
        desPanel.add(aggPanel, "alignx right, wrap");

        desPanel.add(enableForAlertsCB, "alignx left, spanx 2");
        desPanel.add(wgtAvgPanel, "alignx right");

        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(desPanel, BorderLayout.CENTER);

        fieldAggregationCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // weighted average aggregation types need a weighting formula
                boolean visible = (fieldAggregationCB.getSelectedIndex() == 5 || fieldAggregationCB.getSelectedIndex() == 10);
                wgtAvgPanel.setVisible(visible);
                if (visible && (fieldWgtAvgFormulaTF.getText() == null || fieldWgtAvgFormulaTF.getText().isEmpty())) {
                    fieldWgtAvgFormulaTF.setText(FIELD_WGTAVG_DEFAULT_FORMULA);
                }
            }
        });
        // The row starts hidden. It appears only after an aggregation selection event, including
        // the one caused by setupDefault.
        wgtAvgPanel.setVisible(false);

        return mainPanel;
    }

    /**
     * Builds the field tree with its search box on the left, and the expression pane with its
     * button rows in the centre. It also wires tree double-clicks, caret-driven placeholder
     * selection and a custom transfer handler into the expression pane.
     */
    private JPanel createFieldEditorPanel(boolean readOnly) {
        JPanel mainPanel = new JPanel(new BorderLayout(4, 0));

        String borderTitle = (readOnly ? FIELD_DEFINITION_STRING + " " + FIELD_READONLY_STRING : FIELD_DEFINITION_STRING);
        Border border = ViewDefaults.getTitleBorder(borderTitle, 0);
        mainPanel.setBorder(border);

        JPanel fieldPanel = new JPanel(new BorderLayout(0, 4));
        fieldPanel.add(new JScrollPane(fieldList), BorderLayout.CENTER);
        fieldPanel.add(fieldSearch.getComponent(), BorderLayout.SOUTH);
        fieldPanel.setPreferredSize(new Dimension(180, 180));

        fieldSearch.addClearActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing the search passes null to show the unfiltered tree.
                fieldList.setSearchText(null);
            }
        });

        fieldSearch.getTextComponent().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Refilters on every key release, using the whole current search text.
                fieldList.setSearchText(fieldSearch.getTextComponent().getText(), false);
            }
        });

        fieldList.setVisibleRowCount(15);
        fieldList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only double-clicks on leaf nodes insert anything. The inserted name depends on
                // the node's user object: a FieldID title, an AlertField JEXL id, or a plain
                // String, each run through getExpressionFieldName.
                if (e.getClickCount() > 1) {
                    TreePath tp = fieldList.getSelectionPath();
                    if (tp == null) {
                        return;
                    }
                    Object lastItem = tp.getLastPathComponent();
                    if (lastItem instanceof DefaultMutableTreeNode && !((DefaultMutableTreeNode) lastItem).getAllowsChildren()) {
                        Object nodeItem = ((DefaultMutableTreeNode) lastItem).getUserObject();
                        if (nodeItem instanceof FieldID) {
                            String fieldName = CustomFieldID.getExpressionFieldName(((FieldID) nodeItem).getTitle());
                            insertTextIntoExpressionText(fieldName, true);
                        } else if (nodeItem instanceof AlertField) {
                            String fieldName = CustomFieldID.getExpressionFieldName(((AlertField) nodeItem).getJEXLId());
                            insertTextIntoExpressionText(fieldName, true);
                        } else if (nodeItem instanceof String) {
                            String fieldName = CustomFieldID.getExpressionFieldName((String) nodeItem);
                            insertTextIntoExpressionText(fieldName, true);
                        }
                    }
                }
            }
        });

        // create the text area that the expression appears in
        JPanel expPanel = new JPanel(new BorderLayout(0, 4));
        JPanel expButtons = createFieldButtonPanel();
        expPanel.add(new JScrollPane(expressionTextArea), BorderLayout.CENTER);
        expPanel.add(expButtons, BorderLayout.SOUTH);

        expressionTextArea.addCaretListener(new CaretListener() {
            // setSelectionStart/End below fire caret events themselves. This flag stops those
            // nested events from re-running the block check.
            private boolean acting = false;

            @Override
            public void caretUpdate(CaretEvent e) {
                if (acting) {
                    return;
                }

                acting = true;

                // check for comment block selection contains caret
                String text = expressionTextArea.getText().replaceAll("\r", "");
                int caretPos = e.getDot();
                int startSel = text.lastIndexOf(CommentStart, caretPos);
                int endSel = text.indexOf(CommentEnd, caretPos) + CommentEnd.length();
                int failStart = text.indexOf(CommentStart, caretPos);
                if (startSel != -1 && (failStart == -1 || failStart >= endSel) && startSel < caretPos && caretPos < endSel) {
                    expressionTextArea.setSelectionStart(startSel);
                    expressionTextArea.setSelectionEnd(endSel);
                }

                acting = false;

                // Group is enabled from the event's own dot and mark, so it follows the user's
                // selection even when the block expansion above has changed it.
                int caret = e.getDot();
                int mark = e.getMark();
                groupButton.setEnabled(caret != mark);
            }
        });

        expressionTextArea.setTransferHandler(new TransferHandler() {
            // allow fields from the field tree to be dragged in;
            // the text is inserted at the caret, not at the drop position
            @Override
            public boolean importData(TransferHandler.TransferSupport support) {
                if (!expressionTextArea.isEditable()) {
                    return false;
                }

                Transferable transferable = support.getTransferable();
                // Only a transfer holding exactly one field is accepted. Its title is converted to
                // an expression name and inserted as if it had been double-clicked.
                if (transferable.isDataFlavorSupported(FieldID.FIELD_FLAVOR)) {
                    try {
                        Object flavorData = transferable.getTransferData(FieldID.FIELD_FLAVOR);
                        if (!(flavorData instanceof FieldTransferable)) {
                            return false;
                        }

                        FieldTransferable fieldTransferable = (FieldTransferable) flavorData;
                        ArrayList<ILFieldID> fieldList = fieldTransferable.getItemList();
                        if (fieldList.size() != 1) {
                            return false;
                        }

                        String text = CustomFieldID.getExpressionFieldName(fieldList.get(0).getTitle());
                        insertTextIntoExpressionText(text, true);

                        return true;
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        StringOut.println("Exception" + exception.getMessage());
                        return false;
                    } catch (UnsupportedFlavorException ufException) {
                        ufException.printStackTrace();
                        StringOut.println("Exception" + ufException.getMessage());
                        return false;
                    }
                } else {
                    // canImport accepts only the field flavour, so plain-text drops are refused.
                    // This branch handles imports that call importData directly, as Swing's paste
                    // action does. Non-string data fails the cast with a ClassCastException, which
                    // this catch does not handle.
                    try {
                        String data = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                        insertTextIntoExpressionText(data, true);
                        return true;
                    } catch (UnsupportedFlavorException | IOException e) {
                        return false;
                    }
                }
            }

            @Override
            public boolean canImport(TransferHandler.TransferSupport support) {
                Transferable transferable = support.getTransferable();
                return transferable.isDataFlavorSupported(FieldID.FIELD_FLAVOR);
            }

            @Override
            public void exportToClipboard(JComponent comp, Clipboard clipboard, int action) throws IllegalStateException {
                if (comp instanceof JTextComponent) {
                    JTextComponent text = (JTextComponent) comp;
                    int selStart = text.getSelectionStart();
                    int selEnd = text.getSelectionEnd();
                    if (selStart != selEnd) {
                        try {
                            Document doc = text.getDocument();
                            String srcData = doc.getText(selStart, (selEnd - selStart));
                            StringSelection contents = new StringSelection(srcData);
                            clipboard.setContents(contents, null);

                            if (action == TransferHandler.MOVE) {
                                doc.remove(selStart, (selEnd - selStart));
                            }
                        } catch (BadLocationException e) {
                        }
                    }
                }
            }
        });
        // INSERT mode shows an insertion marker during a drag, although importData places the text
        // at the caret.
        expressionTextArea.setDropMode(DropMode.INSERT);

        mainPanel.add(fieldPanel, BorderLayout.WEST);
        mainPanel.add(expPanel, BorderLayout.CENTER);

        return mainPanel;
    }

    /**
     * Lays out three centred rows: editing and logic buttons, arithmetic and aggregate functions,
     * then time functions. A "gapright 8" entry separates groups within a row.
     */
    private JPanel createFieldButtonPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout(0, 4));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        JPanel logicPanel = new JPanel(new MigLayout("insets 0, gapx -1, align center"));
        // Starts disabled. The caret listener enables it whenever a selection exists.
        groupButton.setEnabled(false);

        // The tooltips are saved first because setAction copies the action's properties onto the
        // button, replacing the bundle tooltip (the actions define none). The labels also become
        // the action names "Undo" and "Redo".
        String undoTip = undoButton.getToolTipText();
        String redoTip = redoButton.getToolTipText();
        logicPanel.add(clearButton);
        logicPanel.add(undoButton);
        logicPanel.add(redoButton);
        logicPanel.add(groupButton, "gapright 8");

        undoButton.setAction(undoAction);
        redoButton.setAction(redoAction);
        undoButton.setToolTipText(undoTip);
        redoButton.setToolTipText(redoTip);

        logicPanel.add(createFieldButton(BUTTON_IF_DATA));
        logicPanel.add(createFieldButton(BUTTON_ELSEIF_DATA));
        logicPanel.add(createFieldButton(BUTTON_ELSE_DATA), "gapright 8");
        logicPanel.add(createFieldButton(BUTTON_EQUAL_DATA));
        logicPanel.add(createFieldButton(BUTTON_NOTEQUAL_DATA));
        logicPanel.add(createFieldButton(BUTTON_GREATERTHAN_DATA));
        logicPanel.add(createFieldButton(BUTTON_GREATEREQUAL_DATA));
        logicPanel.add(createFieldButton(BUTTON_LESSTHAN_DATA));
        logicPanel.add(createFieldButton(BUTTON_LESSEQUAL_DATA), "gapright 8");
        logicPanel.add(createFieldButton(BUTTON_AND_DATA));
        logicPanel.add(createFieldButton(BUTTON_OR_DATA));

        JPanel funcPanel = new JPanel(new MigLayout("insets 0, gapx -1, align center"));
        funcPanel.add(createFieldButton(BUTTON_PLUS_DATA));
        funcPanel.add(createFieldButton(BUTTON_MINUS_DATA));
        funcPanel.add(createFieldButton(BUTTON_TIMES_DATA));
        funcPanel.add(createFieldButton(BUTTON_DIVIDE_DATA), "gapright 8");
        funcPanel.add(createFieldButton(BUTTON_SUM_DATA));
        funcPanel.add(createFieldButton(BUTTON_COUNT_DATA));
        funcPanel.add(createFieldButton(BUTTON_AVERAGE_DATA));
        funcPanel.add(createFieldButton(BUTTON_MAX_DATA));
        funcPanel.add(createFieldButton(BUTTON_MIN_DATA));
        funcPanel.add(createFieldButton(BUTTON_STDEV_DATA));
        funcPanel.add(createFieldButton(BUTTON_ABS_DATA));
        funcPanel.add(createFieldButton(BUTTON_POW_DATA));
        funcPanel.add(createFieldButton(BUTTON_SQRT_DATA));
        funcPanel.add(createFieldButton(BUTTON_ROUND_DATA));

        JPanel timePanel = new JPanel(new MigLayout("insets 0, gapx -1, align center"));
        timePanel.add(createFieldButton(BUTTON_NOW_DATA));
        timePanel.add(createFieldButton(BUTTON_FORMAT_TIME_DATA));
        timePanel.add(createFieldButton(BUTTON_TIMEDIFF_MINUTES_DATA));
        timePanel.add(createFieldButton(BUTTON_TIMEDIFF_SECONDS_DATA));

        mainPanel.add(logicPanel, BorderLayout.NORTH);
        mainPanel.add(funcPanel, BorderLayout.CENTER);
        mainPanel.add(timePanel, BorderLayout.SOUTH);

        return mainPanel;
    }

    /**
     * Splits a "label|command|tooltip" resource value. StringTokenizer skips empty parts, so every
     * part must be non-empty. Example: "+| + |Add" gives the label "+", the command " + " and the
     * tooltip "Add". The button reports to this view's actionPerformed.
     */
    private JButton createFieldButton(String dataText) {
        StringTokenizer st = new StringTokenizer(dataText, "|", false);
        JButton fieldButton = new JButton(st.nextToken());
        fieldButton.setActionCommand(st.nextToken());
        fieldButton.setToolTipText(st.nextToken());
        NSwingUtils.setMargin(fieldButton, new Insets(2, 4, 2, 4));
        fieldButton.addActionListener(this);
        return fieldButton;
    }

    /**
     * Renders an operand for setupDefault. A null field gives null, a ConstantField gives its
     * value as a string (for example 2.5 becomes "2.5"), and any other field gives the expression
     * name of its title.
     */
    private String getFieldName(FieldID field) {
        String returnName = (field != null ? CustomFieldID.getExpressionFieldName(field.getTitle()) : null);
        if (field instanceof ConstantField) {
            returnName = "" + ((ConstantField) field).getConstantValue();
        }
        return returnName;
    }

    /**
     * Records each document edit and refreshes both actions. Redo must be refreshed too, because
     * adding a new edit discards any redoable ones.
     */
    protected class MyUndoableEditListener implements UndoableEditListener {
        @Override
        public void undoableEditHappened(UndoableEditEvent e) {
            undo.addEdit(e.getEdit());
            undoAction.updateUndoState();
            redoAction.updateRedoState();
        }
    }

    /**
     * Starts disabled until the first edit is recorded. After each undo it refreshes its own state
     * and the redo action's state, since an undo makes redo possible.
     */
    private class UndoAction extends AbstractAction {
        public UndoAction() {
            super("Undo");
            setEnabled(false);
        }

        @Override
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

        /**
         * Called by the edit listener and by both actions so the Undo button always matches
         * UndoManager.canUndo.
         */
        protected void updateUndoState() {
            setEnabled(undo.canUndo());
        }
    }

    /**
     * Mirrors UndoAction: it starts disabled, and after a redo it refreshes both buttons, since
     * redo makes undo possible again.
     */
    private class RedoAction extends AbstractAction {
        public RedoAction() {
            super("Redo");
            setEnabled(false);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                undo.redo();
                expressionTextArea.requestFocusInWindow();
            } catch (CannotRedoException ex) {
                StringOut.println("Unable to redo: " + ex);
                ex.printStackTrace();
            }
            updateRedoState();
            undoAction.updateUndoState();
        }

        protected void updateRedoState() {
            setEnabled(undo.canRedo());
        }
    }

    /**
     * Runs after the user toggles the alert checkbox. Alert mode can only be turned on while an
     * order-entry connection exists, and only after the user confirms the warning. Once on, the
     * checkbox is disabled so it cannot be cleared again from this view.
     */
    private class EnableForUseInAlertsAction extends AbstractAction {
        public EnableForUseInAlertsAction() {
            super(ENABLE_FOR_USE_IN_ALERTS_STRING);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (OEServerConnection.getCurrentConnection() != null) {
                // Declining the warning reverts the checkbox and rebuilds the tree for normal
                // fields, passing the current search text so the existing filter is kept.
                int n = JOptionPane.showConfirmDialog(CustomFieldCreateExpressionView.this, ENABLE_FOR_USE_IN_ALERTS_WARNING_STRING, "Warning", JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (n == JOptionPane.YES_OPTION) {
                    fieldList.setAlertableFieldList(true);
                    enableForAlertsCB.setSelected(true);
                    enableForAlertsCB.setEnabled(false);
                } else {
                    fieldList.setAlertableFieldList(false, fieldSearch.getTextComponent().getText());
                    enableForAlertsCB.setSelected(false);
                    enableForAlertsCB.setEnabled(true);
                }
            } else {
                // Without a connection the box is forced back to unselected. Unlike the decline
                // path, the tree is rebuilt without the search text.
                JOptionPane.showMessageDialog(CustomFieldCreateExpressionView.this,
                        "<html>Please connect to an order entry server<br>in order to " + "enable use in alerts.</html>");
                fieldList.setAlertableFieldList(false);
                enableForAlertsCB.setSelected(false);
            }
        }
    }
}
