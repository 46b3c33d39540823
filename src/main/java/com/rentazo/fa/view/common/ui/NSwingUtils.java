package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.view.SortTableHeaderRenderer;
import com.rentazo.fa.view.future.spreads.renderers.DisplayHeadersRowCellRenderer;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.renderers.DoubleOETableCellRenderer;
import com.rentazo.fa.view.oe.renderers.OETableCellRenderer;
import com.rentazo.fa.view.oe.renderers.StringOETableCellRenderer;
import com.rentazo.fa.view.qw.cell.FloatQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.StringQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellRenderer;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.border.DropShadowBorder;

/**
 * 
 * Generic routines related to using Java Swing components
 * 
 */
public class NSwingUtils {
	/**
	 * Static helpers only; the class is never instantiated.
	 */
	private NSwingUtils() {
	}

	public static void setTextAndMnemonic(AbstractButton abstractButton, String fulltext, String mnemonicStr) {
		if (fulltext == null) fulltext = "";

		// The stripped text is shown. An explicit '&' marker in fulltext takes precedence over
		// mnemonicStr, and no mnemonic is searched for when the stripped text is empty.
		String text = removeMnemonicMarker(fulltext);
		abstractButton.setText(text);
		int mnemonicIndex = -1;
		if (text.length() > 0) {
			mnemonicIndex = NSwingUtils.getMnemonicMarkerIndex(fulltext);
			if (mnemonicIndex == -1) mnemonicIndex = NSwingUtils.getMnemonicIndex(text, mnemonicStr);
		}

		if (mnemonicIndex == -1) {
			abstractButton.setMnemonic(0);
			abstractButton.setDisplayedMnemonicIndex(-1);
		} else {
			// Upper case is used because letter key codes equal the upper-case characters.
			char ch = Character.toUpperCase(text.charAt(mnemonicIndex));
			abstractButton.setMnemonic(ch);
			abstractButton.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	public static void setTextAndMnemonic(JLabel label, String fulltext, String mnemonicStr) {
		if (fulltext == null) fulltext = "";

		// HTML text is shown as is, without marker removal, and any mnemonic is cleared.
		if (NSwingUtils.isHTMLText(fulltext)) {
			label.setText(fulltext);
			label.setDisplayedMnemonic(0);
			label.setDisplayedMnemonicIndex(-1);
			return;
		}

		String text = removeMnemonicMarker(fulltext);
		label.setText(text);
		int mnemonicIndex = -1;
		if (text.length() > 0) {
			mnemonicIndex = NSwingUtils.getMnemonicMarkerIndex(fulltext);
			if (mnemonicIndex == -1) mnemonicIndex = NSwingUtils.getMnemonicIndex(text, mnemonicStr);
		}

		if (mnemonicIndex == -1) {
			label.setDisplayedMnemonic(0);
			label.setDisplayedMnemonicIndex(-1);
		} else {
			char ch = text.charAt(mnemonicIndex);
			label.setDisplayedMnemonic(Character.toUpperCase(ch));
			label.setDisplayedMnemonicIndex(mnemonicIndex);
		}
	}

	// Find mnemonic character/letter in text
	private static int getMnemonicIndex(String text, String mnemonicStr) {
		int ucIndex, lcIndex;
		char uc, lc; // upper case and lower case characters
		if (mnemonicStr == null || mnemonicStr.length() == 0) return -1;
		if (text == null || text.length() == 0) return -1;
		char mnemonic = mnemonicStr.charAt(0);
		if (mnemonic == 0) return -1;
		uc = Character.toUpperCase(mnemonic);
		lc = Character.toLowerCase(mnemonic);
		if (uc == 0 || lc == 0) return -1;
		// The earliest occurrence of either case wins. Example: "Save as" with "a" gives 1. A null
		// or empty mnemonicStr gives -1.
		ucIndex = text.indexOf(uc);
		lcIndex = text.indexOf(lc);
		if (ucIndex == -1) {
			return lcIndex;
		} else if (lcIndex == -1) {
			return ucIndex;
		} else {
			return (lcIndex < ucIndex) ? lcIndex : ucIndex;
		}
	}

	// Get mnemonic character from text
	public static Character getMnemonicMarkerCharacter(String fulltext) {
		Character ch = null;
		int mnemonicIndex = -1;
		if (fulltext == null) fulltext = "";
		String text = removeMnemonicMarker(fulltext);
		if (text.length() > 0) mnemonicIndex = getMnemonicMarkerIndex(fulltext);
		// Only an explicit '&' marker yields a character. Otherwise null is returned.
		if (mnemonicIndex != -1) ch = Character.valueOf(Character.toUpperCase(text.charAt(mnemonicIndex)));
		return ch;
	}

	// Find mnemonic character position in text
	private static int getMnemonicMarkerIndex(String label) {
		int index;
		if (label == null || label.length() < 2) return -1;
		index = label.indexOf('&');
		if (index == -1 || index == label.length() - 1) return -1;
		if (label.charAt(index + 1) == '&') {
			int start = index + 2;
			// A doubled "&&" is an escaped literal ampersand, so the search continues after it.
			// The returned index points into the text with markers removed, so the -1 accounts for
			// the pair collapsing to one char. Example: "A&&B&C" finds "&&" at 1, recursion on
			// "B&C" gives 1, result 3+1-1 = 3, which is 'C' in "A&BC".
			int offset = NSwingUtils.getMnemonicMarkerIndex(label.substring(start));
			if (offset == -1) {
				return -1;
			} else {
				return start + offset - 1;
			}
		} else {
			// A single '&' marks the next char, and that char moves to the marker's own index once
			// the marker is stripped. Example: "Sa&ve" gives 2, which is 'v' in "Save".
			return index;
		}
	}

	// Remove mnemonic character marker from text
	private static String removeMnemonicMarker(String text) {
		// A lone "&" (length 1) is returned as is; '&' is not a regex metacharacter, so replaceAll
		// matches it literally.
		if (text != null && text.length() > 1 && text.indexOf('&') != -1) {
			// The placeholder keeps escaped "&&" pairs from being stripped with the single
			// markers, and is then turned back into one literal '&'.
			text = text.replaceAll("&&", "aammpp");
			text = text.replaceAll("&", "");
			text = text.replaceAll("aammpp", "&");
		}
		return text;
	}

	// Determine if text is HTML text
	public static boolean isHTMLText(String text) {
		if (text != null && text.length() >= 6) {
			// The test ignores case, and leading whitespace is not allowed before "<html>".
			return text.substring(0, 6).toUpperCase().equals("<HTML>");
		} else {
			return false;
		}
	}

	// Insert underline mnemonic marker into HTML text
	@SuppressWarnings("unused")
	private String formatHTMLTextMnemonic(String text, String mnemonicStr) {
		if (text == null || text.length() < 7 || mnemonicStr == null || mnemonicStr.length() < 1) return text;
		else {
			String tmp = text.toUpperCase();
			if (!tmp.startsWith("<HTML>")) return text;
			char mnemonicChar = mnemonicStr.toUpperCase().charAt(0);
			if (mnemonicChar == (char) 0) return text;
			boolean inTag = false;
			for (int i = 6, done = 0; i < tmp.length() && done == 0; i++) {
				char letter = tmp.charAt(i);
				switch (letter) {
				case '<':
					inTag = true;
					break;
				case '>':
					inTag = false;
					break;
				default:
					if (!inTag) {
						if (letter == mnemonicChar) {
							text = text.substring(0, i) + "<u>" + text.charAt(i) + "</u>" + text.substring(i + 1);
							done = 1;
						}
					}
					break;
				}
			}
			return text;
		}
	}

	/**
	 * Description: Select all text within a text component or spinner editor
	 * 
	 * @param component
	 *            JTextComponent or JSpinner
	 */
	public static void selectAll(Component component) {
		JTextComponent textField = null;
		if (component == null) return;

		if (component instanceof JSpinner) {
			textField = getSpinnerTextComponent((JSpinner) component);
		} else if (component instanceof JTextComponent) {
			textField = (JTextComponent) component;
		}

		if (textField != null) {
			Caret caret = textField.getCaret();
			Document doc = textField.getDocument();
			if (doc != null && caret != null) {
				int txtlen = doc.getLength();
				int caretLen = Math.abs(caret.getDot() - caret.getMark());
				// set selection start to 0 and end to length of text, unless empty or already fully selected
				if (txtlen == 0 || caretLen == txtlen) {
					return;
				} else {
					// setDot places the mark at 0, and moveDot then extends the selection to the
					// end.
					caret.setDot(0);
					caret.moveDot(txtlen); // new position
				}
			}
		}
	}

	public static void setFocusInWindowInvokeLater(Component comp) {
		SwingUtilities.invokeLater(new SetFocusLaterRunnable(comp, true));
	}

	public static void setFocusInvokeLater(Component comp) {
		SwingUtilities.invokeLater(new SetFocusLaterRunnable(comp, false));
	}

	public static void setFocusInvokeLater(JTabbedPane tabpane, int index, Component comp) {
		// The tab is selected right away, so its component is showing when the queued focus
		// request runs after pending events.
		tabpane.setSelectedIndex(index);
		SwingUtilities.invokeLater(new SetFocusLaterRunnable(comp, false));
	}

	private static class SetFocusLaterRunnable implements Runnable {
		Component comp = null;
		boolean inWindow = false;

		public SetFocusLaterRunnable(Component comp, boolean inWindow) {
			this.comp = comp;
			this.inWindow = inWindow;
		}

		@Override
		public void run() {
			if (this.comp != null) {
				if (this.inWindow) {
					// requestFocusInWindow does not bring another window forward. requestFocus
					// may.
					this.comp.requestFocusInWindow();
				} else {
					this.comp.requestFocus();
				}
			}
		}
	}

	// converts system font size in points to equivalent java Font size in points (72 ppi vs. current font resolution
	// which can be 96ppi or higher depending on OS screen resolution)
	public static float getJavaFontSize(float systemFontSize) {
		int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		// Example at 96 dpi: 9 pt becomes 9 * 96 / 72 = 12. getSystemFontSize maps 12 back to 9.
		return (systemFontSize * dpi / 72f);
	}

	// converts Java font size in points to equivalent system font size in points (72 ppi vs. current font resolution
	// which can be 96ppi or higher depending on OS screen resolution)
	public static float getSystemFontSize(float javaFontSize) {
		int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
		return (javaFontSize * 72f / dpi);
	}

	/**
	 * Prints JCompent ActionMap Names
	 */
	public static void printActionMap(JComponent comp, String headerTitle) {
		if (headerTitle != null) {
			System.out.println("\n=== " + headerTitle);
		}
		if (comp != null) {
			NSwingUtils.printActionMap(comp.getActionMap());
		}
	}

	/**
	 * Prints ActionMap Names
	 */
	public static void printActionMap(ActionMap amap) {
		Object[] keys;
		keys = amap.allKeys();
		if (keys != null) {
			List<Object> list = Arrays.asList(keys);
			Collections.sort(list, new StringComparator());
			for (int x = 0; x < list.size(); x++) {
				String str = list.get(x).toString();
				System.out.println("    " + str);
			}
		}
	}

	/**
	 * Prints JCompent InputMap Names
	 */
	public static void printInputMap(JComponent comp, String headerTitle) {
		if (headerTitle != null) {
			System.out.println("\n=== " + headerTitle);
		}
		if (comp != null) {
			System.out.println("\n--- InputMap WHEN_FOCUSED");
			NSwingUtils.printInputMap(comp.getInputMap(JComponent.WHEN_FOCUSED));
			System.out.println("\n--- InputMap WHEN_ANCESTOR_OF_FOCUSED_COMPONENT");
			NSwingUtils.printInputMap(comp.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
			System.out.println("\n--- InputMap WHEN_IN_FOCUSED_WINDOW");
			NSwingUtils.printInputMap(comp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
		}
	}

	/**
	 * Prints InputMap Names
	 */
	public static void printInputMap(InputMap imap) {
		KeyStroke[] keys;
		boolean printedLine = false;
		if (imap != null) {
			keys = imap.allKeys();
			if (keys != null && keys.length > 0) {
				ArrayList<String> actions = new ArrayList<String>();
				HashMap<String, KeyStroke> actionKeyMap = new HashMap<String, KeyStroke>();
				for (KeyStroke key : keys) {
					Object value = imap.get(key);
					String action = "";
					if (value != null) {
						action = value.toString();
					}
					int num = 2;
					// Duplicate action names get "[2]" appended until unique, e.g. a third "copy"
					// becomes "copy[2][2]", so the name-keyed map keeps every keystroke. A null
					// binding prints as an empty name.
					while (actions.contains(action)) {
						action = action + "[" + num + "]";
					}
					actions.add(action);
					actionKeyMap.put(action, key);
				}
				Collections.sort(actions, new StringComparator());
				for (String action : actions) {
					printedLine = true;
					KeyStroke key = actionKeyMap.get(action);
					System.out.println("    " + action + "  =  " + key);
				}
			}
			// "(none)" is printed only for a non-null map without keys. A null map prints nothing.
			if (!printedLine) {
				System.out.println("    (none)");
			}
		}
	}

	/**
	 * Returns combo box editor JTextField component or null
	 */
	public static JTextField getComboBoxEditorTextField(JComboBox combo) {
		if (combo != null && combo.getEditor() != null) {
			Component comp = combo.getEditor().getEditorComponent();
			if (comp instanceof JTextField) {
				return ((JTextField) comp);
			}
		}
		return null;
	}

	/**
	 * Sets columns visible of combo box editor portion (if editor textfield)
	 */
	public static void setComboBoxEditorColumns(JComboBox combo, int columns) {
		if (combo != null && combo.getEditor() != null) {
			Component comp = combo.getEditor().getEditorComponent();
			if (comp instanceof JTextField) {
				((JTextField) comp).setColumns(columns);
			}
		}
	}

	/**
	 * Sets foreground & background color of combo box editor
	 */
	public static void setComboBoxEditorColors(JComboBox combo, Color fg, Color bg) {
		if (combo != null && combo.getEditor() != null) {
			Component comp = combo.getEditor().getEditorComponent();
			if (comp instanceof JComponent) {
				((JComponent) comp).setOpaque(true);
				if (fg != null) {
					comp.setForeground(fg);
				}
				if (bg != null) {
					comp.setBackground(bg);
				}
			}
		}
	}

	/**
	 * Sets columns visible of spinner editor portion
	 */
	public static void setSpinnerEditorColumns(JSpinner spinner, int columns) {
		JComponent spinnerEditor = spinner.getEditor();

		// DefaultEditor wraps a formatted text field, which is reached through it. Other editors
		// are used directly if they are text fields. Otherwise nothing is changed, 0 is returned,
		// or null is returned.
		if (spinnerEditor instanceof JSpinner.DefaultEditor) {
			spinnerEditor = ((JSpinner.DefaultEditor) spinnerEditor).getTextField();
		}

		if (spinnerEditor instanceof JTextField) {
			((JTextField) spinnerEditor).setColumns(columns);
		}
	}

	/**
	 * Gets columns visible of spinner editor portion
	 */
	public static int getSpinnerEditorColumns(JSpinner spinner) {
		int columns = 0;
		JComponent spinnerEditor = spinner.getEditor();

		if (spinnerEditor instanceof JSpinner.DefaultEditor) {
			spinnerEditor = ((JSpinner.DefaultEditor) spinnerEditor).getTextField();
		}

		if (spinnerEditor instanceof JTextField) {
			columns = ((JTextField) spinnerEditor).getColumns();
		}

		return columns;
	}

	/**
	 * Gets Text Component of spinner editor portion
	 */
	public static JTextComponent getSpinnerTextComponent(JSpinner spinner) {
		JComponent spinnerEditor = spinner.getEditor();

		if (spinnerEditor instanceof JSpinner.DefaultEditor) {
			spinnerEditor = ((JSpinner.DefaultEditor) spinnerEditor).getTextField();
		}

		if (spinnerEditor instanceof JTextComponent) {
			return (JTextComponent) spinnerEditor;
		} else {
			return null;
		}
	}

	/**
	 * Sets preferred column width within the scaled minimum and maximum widths.
	 * <p>
	 * Note: Uses the row values and header value/cell to determine column width
	 * 
	 * @return scaled preferred column width
	 */
	public static int setColumnPreferredWidth(JTable table, final int modelColumn, final int minPrefColumnWidth,
			final int maxPrefColumnWidth) {
		boolean includeHeaderCellRenderer = true;
		// The public bounds are unscaled and are scaled here. setColumnPreferredWidthMinMaxScaled
		// expects already-scaled bounds, so scaling twice would widen the column.
		return setColumnPreferredWidthPrivate(table, modelColumn, ScaleUtil.deriveSize(minPrefColumnWidth),
				ScaleUtil.deriveSize(maxPrefColumnWidth), includeHeaderCellRenderer);
	}

	/**
	 * Sets preferred column width that includes and is within the minimum and maximum .
	 * <p>
	 * Note: Uses a maximum column value and header cell to determine column width
	 * 
	 * @return scaled preferred column width
	 */
	public static int setColumnPreferredWidthMinMaxScaled(JTable table, final int modelColumn,
			final int minPrefColumnWidthScaled, final int maxPrefColumnWidthScaled) {
		boolean includeHeaderCellRenderer = true;
		return setColumnPreferredWidthPrivate(table, modelColumn, minPrefColumnWidthScaled, maxPrefColumnWidthScaled,
				includeHeaderCellRenderer);
	}

	/**
	 * Sets preferred column width that includes and is within the minimum and maximum scaled column width parameters.
	 * <p>
	 * Optionally also uses the header column value and header cell to determine column width.
	 * <p>
	 * Note: Uses the maximum row values and header value/cell to determine column width
	 * 
	 * @return scaled preferred column width
	 */
	private static int setColumnPreferredWidthPrivate(JTable table, final int modelColumn,
			final int minPrefColumnWidthScaled, final int maxPrefColumnWidthScaled, boolean includeHeaderCellRenderer) {
		int checkRowCount = 10; // only check first 10 rows
		return (setColumnPreferredWidthPrivate(table, modelColumn, minPrefColumnWidthScaled, maxPrefColumnWidthScaled,
				includeHeaderCellRenderer, checkRowCount));
	}

	/**
	 * Sets preferred column width that includes and is within the minimum and maximum scaled column width parameters.
	 * <p>
	 * Optionally also uses the header column value and header cell to determine column width.
	 * 
	 * @param minPrefColumnWidthScaled
	 *            minimum column width
	 * @param maxPrefColumnWidthScaled
	 *            maximum column width
	 * @param includeHeaderCellRenderer
	 *            when true, check the header column value and header cell calculated width as part of the column width
	 * @param checkRowCount
	 *            number of rows to check for column width or zero to disable
	 * @return scaled preferred column width
	 */
	private static int setColumnPreferredWidthPrivate(JTable table, final int modelColumn,
			final int minPrefColumnWidthScaled, final int maxPrefColumnWidthScaled, boolean includeHeaderCellRenderer,
			int checkRowCount) {
		TableModel dataModel;
		dataModel = table.getModel();
		final int rows = table.getRowCount();
		final int columns = table.getColumnCount();
		int mode = table.getAutoResizeMode();
		final int viewColumn = table.convertColumnIndexToView(modelColumn);

		Object value;
		TableColumn tableColumn = table.getColumnModel().getColumn(viewColumn);

		int colWidth = 0;
		int headerWidth = 0;
		FontMetrics fm = table.getFontMetrics(table.getFont());

		String header = dataModel.getColumnName(modelColumn);
		if (header != null && header.length() > 0) {
			headerWidth = fm.stringWidth(header) + ScaleUtil.deriveSize(8);
		}

		if (includeHeaderCellRenderer) {
			try {
				// This renders the header value with the column's own cell renderer, if one is
				// set, and takes that size when it is wider. Any exception here leaves headerWidth
				// at the measured header text width.
				TableColumn headerColumn = table.getTableHeader().getColumnModel().getColumn(viewColumn);
				Object headerValue = headerColumn.getHeaderValue();

				if (headerValue != null) {
					TableCellRenderer headerCell = headerColumn.getCellRenderer();

					if (headerCell != null) {
						Component headerComp = headerCell.getTableCellRendererComponent(table, headerValue, true, true,
								-1, viewColumn);
						if (headerComp != null) {
							Dimension dim = headerComp.getPreferredSize();
							if (dim.width > headerWidth) {
								headerWidth = dim.width;
							}
						}
					}
				}
			} catch (Exception ex) {
			}
		}

		// Only the first checkRowCount rows are measured, which bounds the cost on large tables. A
		// value of zero skips row measurement.
		for (int r = 0; r < rows && r < checkRowCount; r++) {
			value = dataModel.getValueAt(r, modelColumn);

			if (value != null) {
				TableCellRenderer cell = table.getCellRenderer(r, viewColumn);

				if (cell != null) {
					Component comp = cell.getTableCellRendererComponent(table, value, false, false, r, viewColumn);

					if (comp != null) {
						Dimension pref = comp.getPreferredSize();
						if (pref.width > colWidth) {
							colWidth = pref.width;
						}

						// Check 20x20 width and determine value width instead
						if ((pref.width == 20 && pref.height == 20)) {
							if (comp instanceof OETableCellRenderer) {
								if (value instanceof OEField) {
									if (comp instanceof StringOETableCellRenderer) {
										String str = ((OEField) value).getDisplayString();
										if (str != null && str.length() > 0) {
											int w = fm.stringWidth(str);
											if (w > colWidth) {
												colWidth = w;
											}
										}
									} else if (comp instanceof DoubleOETableCellRenderer) {
										String str = ((OEField) value).getDisplayString();
										if (str != null && str.length() > 0) {
											int w = fm.stringWidth(str);
											boolean decimalAlign = (((OETableCellRenderer) comp).getAlignmentHint(AlignmentHint.LEFT) == AlignmentHint.DECIMAL);
											if (decimalAlign) {
												// Decimal-aligned values get a third more room, e.g.
												// 90 px of text becomes 120 px.
												w += (w / 3); // add 33% width to decimal aligned values
											}
											if (w > colWidth) {
												colWidth = w;
											}
										}
									}
								} else if (value instanceof SymbolAttributeData) {
									if (comp instanceof StringOETableCellRenderer) {
										String str = ((SymbolAttributeData) value).toString();
										if (str != null && str.length() > 0) {
											int w = fm.stringWidth(str);
											if (w > colWidth) {
												colWidth = w;
											}
										}
									} else if (comp instanceof DoubleOETableCellRenderer) {
										String str = ((SymbolAttributeData) value).toString();
										if (str != null && str.length() > 0) {
											int w = fm.stringWidth(str);
											boolean decimalAlign = (((OETableCellRenderer) comp).getAlignmentHint(AlignmentHint.LEFT) == AlignmentHint.DECIMAL);
											if (decimalAlign) {
												w += (w / 3); // add 33% width to decimal aligned values
											}
											if (w > colWidth) {
												colWidth = w;
											}
										}
									}
								}
							} else if ((value instanceof SymbolAttributeData) && (comp instanceof QuoteTableCellRenderer)) {
								if (comp instanceof TickCellRenderer) {
									TickCellRenderer renderer = (TickCellRenderer) comp;
									boolean decimalAlign = (renderer.getAlignmentHint(AlignmentHint.LEFT) == AlignmentHint.DECIMAL);
									String str = value.toString();
									if (str != null && str.length() > 0) {
										int w = fm.stringWidth(str);
										if (decimalAlign) {
											w += (w / 3); // add 33% width to decimal aligned values
										}
										if (w > colWidth) {
											colWidth = w;
										}
									}
								} else if (comp instanceof FloatQuoteTableCellRenderer) {
									FloatQuoteTableCellRenderer renderer = (FloatQuoteTableCellRenderer) comp;
									boolean decimalAlign = (renderer.getAlignmentHint(AlignmentHint.LEFT) == AlignmentHint.DECIMAL);
									String str = value.toString();
									if (str != null && str.length() > 0) {
										int w = fm.stringWidth(str);
										if (decimalAlign) {
											w += (w / 3); // add 33% width to decimal aligned values
										}
										if (w > colWidth) {
											colWidth = w;
										}
									}
								} else if (comp instanceof StringQuoteTableCellRenderer) {
									String str = ((StringQuoteTableCellRenderer) comp).getCellText();
									if (str != null && str.length() > 0) {
										int w = fm.stringWidth(str);
										if (w > colWidth) {
											colWidth = w;
										}
									} else {
										str = value.toString();
										if (str != null && str.length() > 0) {
											int w = fm.stringWidth(str);
											if (w > colWidth) {
												colWidth = w;
											}
										}
									}
								}
							}
						} // special handling
						else if (pref.width > 30 && comp instanceof DisplayHeadersRowCellRenderer) {
							// This cap applies only to the row content. A later row can raise
							// colWidth again, and the header width, margin and spacing below are
							// still added.
							colWidth = 30;
						}
					}
				}
			}
		}

		if (rows > 0) {
			// Only row 0 is tested for editability. Nimbus editors need a few extra pixels beyond
			// the rendered width.
			if (table.isCellEditable(0, viewColumn) && (LAFSettings.isNimbusLookAndFeel())) {
				colWidth = colWidth + ScaleUtil.deriveSize(6); // add extra space to handle editor width needed in nimbus
			}
		}

		if (headerWidth > colWidth) {
			colWidth = headerWidth;
		}

		// Example at scale 1: content 60 px and header 50 px give 60 + 10 + 1 (no intercell
		// spacing) = 71.
		colWidth = colWidth + ScaleUtil.deriveSize(10); // add width for cell margin

		Dimension cellSpacing = table.getIntercellSpacing();
		colWidth = colWidth + ((cellSpacing != null && cellSpacing.width > 0) ? cellSpacing.width : 1); // add intercell
		// spacing or 1 pixel

		if (colWidth < minPrefColumnWidthScaled) {
			colWidth = minPrefColumnWidthScaled;
		}

		if (colWidth > maxPrefColumnWidthScaled) {
			colWidth = maxPrefColumnWidthScaled;
		}

		// A small minimum and a maximum far above the computed width leave the user free to resize
		// the column.
		tableColumn.setMinWidth(2);
		tableColumn.setMaxWidth(colWidth + ScaleUtil.deriveSize(2000));
		tableColumn.setWidth(colWidth);
		tableColumn.setPreferredWidth(colWidth);

		// Only the last view column is refitted to its header renderer while auto-resize is on.
		// Sort-header columns keep the computed width. The return value is the clamped width, not
		// the refitted one.
		if (viewColumn == (columns - 1)) {
			if (mode != JTable.AUTO_RESIZE_OFF) {
				if (!(tableColumn.getHeaderRenderer() instanceof SortTableHeaderRenderer)) {
					tableColumn.sizeWidthToFit();
				}
			}
		}

		return colWidth;
	}

	/**
	 * Sets column max and min widths and resize boolean to specified arguments
	 */
	public static void setColumnStaticWidth(JTable table, int modelColumn, int scaledWidth, boolean allowResize) {
		try {
			int viewColumn = table.convertColumnIndexToView(modelColumn);
			TableColumn tableColumn = table.getColumnModel().getColumn(viewColumn);
			// TableColumn.setMaxWidth never goes below the current minimum, so the minimum is
			// dropped first. Then min and max are both set to scaledWidth, pinning the column.
			tableColumn.setMinWidth(0);
			tableColumn.setMaxWidth(scaledWidth);
			tableColumn.setMinWidth(scaledWidth);
			tableColumn.setResizable(allowResize);
		} catch (Exception ex) {
			StringOut.println("Unable to set column width");
			StringOut.printException(ex);
		}
	}

	/**
	 * Initialize preferred column widths using both maximum row values and header column values and header cell.
	 */
	public static void initColumnWidths(JTable table, int minPrefColumnWidth, int maxPrefColumnWidth) {
		NSwingUtils.initColumnWidths(table, minPrefColumnWidth, maxPrefColumnWidth, true);
	}

	/**
	 * Initialize preferred column widths using both the maximum row value, and optionally the header column value and
	 * header cell
	 */
	public static void initColumnWidths(JTable table, int minPrefColumnWidth, int maxPrefColumnWidth,
			boolean includeHeaderCellRenderer) {
		int minPrefScaledW, maxPrefScaledW;
		final int columns = table.getColumnCount();
		minPrefScaledW = ScaleUtil.deriveSize(minPrefColumnWidth);
		maxPrefScaledW = ScaleUtil.deriveSize(maxPrefColumnWidth);

		for (int modelColumn = 0; modelColumn < columns; modelColumn++) {
			setColumnPreferredWidthPrivate(table, modelColumn, minPrefScaledW, maxPrefScaledW,
					includeHeaderCellRenderer);
		}
	}

	/**
	 * Initialize preferred column widths. First and second columns use specified increased width.
	 * 
	 * @param minPrefColumnWidth
	 * @param maxPrefColumnWidth
	 * @param columnWidthIncrease
	 *            first column width increase
	 * @param secondColumnWidthIncrease
	 *            second column width increase
	 */
	public static void initColumnWidthsIncreasedFirstAndSecondColumn(JTable table, int minPrefColumnWidth,
			int maxPrefColumnWidth, boolean includeHeaderCellRenderer, int columnWidthIncrease,
			int secondColumnWidthIncrease) {
		int minPrefScaledW, maxPrefScaledW;
		int minPrefScaledWIncreased, maxPrefScaledWIncreased;
		int minPrefScaledWSecondIncreased, maxPrefScaledWSecondIncreased;
		final int columns = table.getColumnCount();
		minPrefScaledW = ScaleUtil.deriveSize(minPrefColumnWidth);
		maxPrefScaledW = ScaleUtil.deriveSize(maxPrefColumnWidth);
		// The increase is added before scaling. Example: min 50 plus increase 30 gives
		// deriveSize(80).
		minPrefScaledWIncreased = ScaleUtil.deriveSize(minPrefColumnWidth + columnWidthIncrease);
		maxPrefScaledWIncreased = ScaleUtil.deriveSize(maxPrefColumnWidth + columnWidthIncrease);
		minPrefScaledWSecondIncreased = ScaleUtil.deriveSize(minPrefColumnWidth + secondColumnWidthIncrease);
		maxPrefScaledWSecondIncreased = ScaleUtil.deriveSize(maxPrefColumnWidth + secondColumnWidthIncrease);

		// Model columns 0 and 1 must exist in the view. Otherwise the view index is -1 and
		// getColumn throws.
		setColumnPreferredWidthPrivate(table, 0, minPrefScaledWIncreased, maxPrefScaledWIncreased,
				includeHeaderCellRenderer);
		setColumnPreferredWidthPrivate(table, 1, minPrefScaledWSecondIncreased, maxPrefScaledWSecondIncreased,
				includeHeaderCellRenderer);

		for (int modelColumn = 2; modelColumn < columns; modelColumn++) {
			setColumnPreferredWidthPrivate(table, modelColumn, minPrefScaledW, maxPrefScaledW,
					includeHeaderCellRenderer);
		}
	}

	/**
	 * Sets preferred view scrollable shown rows
	 */
	public static void setPreferredViewRows(JTable table, int rows) {
		setPreferredViewRows(table, (double) rows);
	}

	/**
	 * Sets preferred view scrollable shown rows
	 */
	public static void setPreferredViewRows(JTable table, double rows) {
		int rowHeight = table.getRowHeight();
		// A fractional count is allowed, e.g. row height 18 times 7.5 rows gives 135. The current
		// width is kept, with 400 scaled as the fallback.
		int prefHeight = (int) (rowHeight * rows);

		Dimension dim = table.getPreferredScrollableViewportSize();

		if (dim != null) {
			dim.height = prefHeight;
			table.setPreferredScrollableViewportSize(dim);
		} else {
			dim = new Dimension(ScaleUtil.deriveSize(400), prefHeight);
			table.setPreferredScrollableViewportSize(dim);
		}
	}

	/**
	 * Initialize JTable rowHeight based on font metrics. WARNING: rowHeight may be dependant on each table cell since
	 * different renderers can have different heights.
	 * 
	 * @param table
	 * @param font
	 */
	public static void initRowHeight(JTable table, Font font) {
		if (table != null && font != null) {
			FontMetrics fm = table.getFontMetrics(font);
			int extra = ScaleUtil.deriveSize(2);
			int rowHeight = fm.getHeight() + extra;
			table.setRowHeight(rowHeight);
		}
	}

	/**
	 * Initialize JTree rowHeight based on font metrics.
	 * 
	 * @param tree
	 * @param font
	 */
	public static void initRowHeight(JTree tree, Font font) {
		if (tree != null && font != null) {
			FontMetrics fm = tree.getFontMetrics(font);
			int extra = ScaleUtil.deriveSize(2);
			int rowHeight = fm.getHeight() + extra;
			tree.setRowHeight(rowHeight);
		}
	}

	/**
	 * Initialize JTable rowHeight based on font metrics and specified adjustment scaled pixels. WARNING: rowHeight may
	 * be dependant on each table cell since different renderers can have different heights.
	 * 
	 * @param table
	 * @param font
	 * @param pixelAdjustment
	 *            scaled pixels to add row height
	 */
	public static void initRowHeight(JTable table, Font font, int pixelAdjustment) {
		if (table != null && font != null) {
			FontMetrics fm = table.getFontMetrics(font);
			// Unlike initPreferredRowHeight, pixelAdjustment is added here without scaling, so
			// callers pass an already-scaled value.
			int extra = ScaleUtil.deriveSize(2) + pixelAdjustment;
			int rowHeight = fm.getHeight() + extra;
			table.setRowHeight(rowHeight);
		}
	}

	/**
	 * Initialize JTable rowHeight based on preferred values for each column renderer. Also adds scaled pixels extra
	 * height.
	 */
	public static void initPreferredRowHeight(JTable table, int pixelAdjustment) {
		int rowHeight = NSwingUtils.getPreferredRowHeight(table);
		// Here the adjustment is unscaled and is scaled before it is added.
		table.setRowHeight(rowHeight + ScaleUtil.deriveSize(pixelAdjustment));
	}

	/**
	 * Initialize JTable rowHeight based on preferred values for each column renderer.
	 */
	public static void initPreferredRowHeight(JTable table) {
		int rowHeight = NSwingUtils.getPreferredRowHeight(table);
		table.setRowHeight(rowHeight);
	}

	/**
	 * Gets preferred rowHeight based on preferred values for each column renderer.
	 */
	public static int getPreferredRowHeight(JTable table) {
		int rowHeight;
		TableModel model;
		model = table.getModel();
		final int rows = table.getRowCount();
		final int columns = table.getColumnCount();
		FontMetrics fm = table.getFontMetrics(table.getFont());
		// Baseline height is leading plus line height plus 2 scaled pixels. Renderers can only
		// raise it.
		rowHeight = fm.getLeading() + fm.getHeight() + ScaleUtil.deriveSize(2);
		if (rows > 0) {
			// Only row 0 is measured, rendered both unselected and selected, because a selected
			// cell may render at a different size.
			for (int r = 0, c = 0; c < columns; c++) {
				TableCellRenderer cell = table.getCellRenderer(r, table.convertColumnIndexToView(c));
				Object obj = model.getValueAt(r, c);
				Component comp = cell.getTableCellRendererComponent(table, obj, false, false, r, c);
				if (comp != null) {
					Dimension dim = comp.getPreferredSize();
					if (dim.height > rowHeight) {
						rowHeight = dim.height;
					}
				}
				comp = cell.getTableCellRendererComponent(table, obj, true, false, r, c); // check for selected cell
				if (comp != null) {
					Dimension dim = comp.getPreferredSize();
					if (dim.height > rowHeight) {
						rowHeight = dim.height;
					}
				}
			}
		} else {
			// With no rows, a sample label containing capitals and descenders stands in for cell
			// text, plus 4 scaled pixels.
			JLabel tmpLabel = new JLabel("ABCDEFGabcdefg");
			tmpLabel.setFont(table.getFont());
			Dimension pref = tmpLabel.getPreferredSize();
			pref.height = pref.height + ScaleUtil.deriveSize(4); // give extra space
			if (rowHeight < pref.height) {
				rowHeight = pref.height;
			}
			for (int c = 0; c < columns; c++) {
				Class cls = table.getColumnClass(c);
				if (cls != null) {
					TableCellRenderer cell = table.getDefaultRenderer(cls);
					// Only renderers that are themselves Components, such as the JLabel-based
					// default renderer, can be measured without a value.
					if (cell instanceof Component) {
						Dimension dim = ((Component) cell).getPreferredSize();
						if (dim.height > rowHeight) {
							rowHeight = dim.height;
						}
					}
				}
			}
		}

		// The row height never goes below 12 scaled pixels.
		if (rowHeight < ScaleUtil.deriveSize(12)) {
			rowHeight = ScaleUtil.deriveSize(12); // minimum row height
		}

		return rowHeight;
	}

	/**
	 * Creates a Panel with drop shadow around the provided component with the specified shadow width thickness for the
	 * edges spedified to be included.
	 * 
	 * @param comp
	 *            the JComponent to add drop shadow to
	 * @param shadowWidth
	 *            the drop shadow width
	 * @param opacity
	 *            the drop shadow opacity
	 * @param corners
	 *            the rounded corners
	 * @param top
	 *            include top edge of drop shadow
	 * @param left
	 *            include left edge of drop shadow
	 * @param bottom
	 *            include bottom edge of drop shadow
	 * @param right
	 *            include right edge of drop shadow
	 * @param lineColor
	 *            line color around edge of drop shadow
	 * @param symetricalSizeForNoShadowBorders
	 *            if true, pad edges without shadow by the shadow width so equal insets exist
	 * @return the drop shadow JPanel
	 */
	public static JPanel createDropShadowPanel(Component comp, int shadowWidth, float opacity, int corners, boolean top,
			boolean left, boolean bottom, boolean right, Color lineColor,
			boolean symetricalSizeForNoShadowBorders) {
		JPanel returnPanel = new JPanel();
		CellConstraints cell = new CellConstraints();

		Border dropShadow;
		if (lineColor != null) {
			// The shadow is the outer border and the line border sits inside it, next to the
			// component.
			dropShadow = BorderFactory.createCompoundBorder(new DropShadowBorder(Color.BLACK, shadowWidth, opacity,
					corners, top, left, bottom, right), BorderFactory.createLineBorder(lineColor));
		} else {
			dropShadow = new DropShadowBorder(Color.BLACK, shadowWidth, opacity, corners, top, left, bottom, right);
		}

		JPanel shadowPanel = new JPanel(new GridLayout(1, 1));
		shadowPanel.setBorder(dropShadow);
		shadowPanel.add(comp);
		shadowPanel.setOpaque(false);

		if (symetricalSizeForNoShadowBorders) {
			// A side without a shadow gets an empty fixed column or row of shadowWidth pixels, so
			// the content sits with equal insets on all sides.
			int topInset = top ? 0 : shadowWidth;
			int leftInset = left ? 0 : shadowWidth;
			int bottomInset = bottom ? 0 : shadowWidth;
			int rightInset = right ? 0 : shadowWidth;

			int c = 1;
			int r = 1;

			StringBuilder columns = new StringBuilder();
			if (leftInset > 0) {
				// FormLayout cells are 1-based. A leading pad column or row pushes the content to
				// index 2. Example: shadowWidth 5 with shadow only on bottom and right gives
				// columns "5px, fill:default:grow", rows "5px, fill:default:grow", and the panel
				// at (2,2).
				columns.append(leftInset).append("px, ");
				c = 2;
			}
			columns.append("fill:default:grow");
			if (rightInset > 0) {
				columns.append(", ").append(rightInset).append("px");
			}

			StringBuilder rows = new StringBuilder();
			if (topInset > 0) {
				rows.append(topInset).append("px, ");
				r = 2;
			}
			rows.append("fill:default:grow");
			if (bottomInset > 0) {
				rows.append(", ").append(bottomInset).append("px");
			}

			returnPanel.setLayout(new FormLayout(columns.toString(), rows.toString()));
			returnPanel.add(shadowPanel, cell.xy(c, r));
		} else {
			returnPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			returnPanel.add(shadowPanel, cell.xy(1, 1));
		}

		return returnPanel;
	}

	/**
	 * Add row ListSelectionListener to JTable
	 * 
	 * @param table
	 * @param listener
	 */
	public static void addRowSelectionListener(JTable table, ListSelectionListener listener) {
		ListSelectionModel ls = table.getSelectionModel();
		// The listener joins only the current selection model. A model installed later with
		// setSelectionModel will not carry it.
		ls.addListSelectionListener(listener);
	}

	/**
	 * Remove row ListSelectionListener from JTable
	 * 
	 * @param table
	 * @param listener
	 */
	public static void removeRowSelectionListener(JTable table, ListSelectionListener listener) {
		ListSelectionModel ls = table.getSelectionModel();
		ls.removeListSelectionListener(listener);
	}

	/**
	 * Add column ListSelectionListener to JTable
	 * 
	 * @param table
	 * @param listener
	 */
	public static void addColumnSelectionListener(JTable table, ListSelectionListener listener) {
		ListSelectionModel ls = table.getColumnModel().getSelectionModel();
		ls.addListSelectionListener(listener);
	}

	/**
	 * Makes the specified row visible by scrolling the list if necessary.
	 * 
	 * @param row
	 *            row to scroll into view
	 */
	public static void makeRowVisible(JList list, int row) {
		int top, bottom, count;

		count = list.getModel().getSize();

		if (row < 0 || row >= count) {
			return;
		}

		top = NSwingUtils.getTopVisibleIndex(list);

		// A row at or above the first visible row is scrolled to the top edge. A row at or below
		// the last visible row is aligned to the bottom edge. Rows in between stay put.
		if (row <= top) {
			NSwingUtils.scrollToTopRow(list, row);
			return;
		}

		bottom = NSwingUtils.getBottomVisibleIndex(list);
		if (row >= bottom) {
			NSwingUtils.scrollToBottomRow(list, row);
		}
	}

	public static int getTopVisibleIndex(JList list) {
		Point p;
		int r;

		p = list.getVisibleRect().getLocation();
		r = list.locationToIndex(p);
		if (r == -1) {
			r = 0;
		}

		return (r);
	}

	public static int getBottomVisibleIndex(JList list) {
		Rectangle rect;
		Point p;
		int r, count;

		count = list.getModel().getSize();

		rect = list.getVisibleRect();
		p = rect.getLocation();
		// The last pixel inside the visible area is used, so a row that merely touches the bottom
		// edge counts as visible.
		p.y = p.y + rect.height - 1;
		r = list.locationToIndex(p);
		// -1 maps to count, so no row can reach it and makeRowVisible does not scroll.
		if (r == -1) {
			r = count;
		}

		return (r);
	}

	public static void scrollToTopRow(JList list, int row) {
		Rectangle visibleRect, cellRect;

		visibleRect = list.getVisibleRect();
		cellRect = list.getCellBounds(row, row);
		visibleRect.y = cellRect.y;
		list.scrollRectToVisible(visibleRect);
	}

	public static void scrollToBottomRow(JList list, int row) {
		Rectangle visibleRect, cellRect;

		visibleRect = list.getVisibleRect();
		cellRect = list.getCellBounds(row, row);
		// This aligns the cell's bottom with the viewport bottom. Example: a cell at y 200 with
		// height 20 in a 100 px view gives y = 120.
		visibleRect.y = (cellRect.y + cellRect.height) - visibleRect.height;
		list.scrollRectToVisible(visibleRect);
	}

	public static void makeRowVisible(JTable table, int row) {
		int top, bottom;

		if (row < 0 || row >= table.getRowCount()) {
			return;
		}

		top = NSwingUtils.getTopVisibleIndex(table);

		if (row <= top) {
			NSwingUtils.scrollToTopRow(table, row);
			return;
		}

		bottom = NSwingUtils.getBottomVisibleIndex(table);
		if (row >= bottom) {
			NSwingUtils.scrollToBottomRow(table, row);
		}
	}

	public static void scrollToTopRow(JTable table, int row) {
		Rectangle visibleRect, cellRect;

		visibleRect = table.getVisibleRect();
		cellRect = table.getCellRect(row, 0, true);
		visibleRect.y = cellRect.y;
		table.scrollRectToVisible(visibleRect);
	}

	public static void scrollToBottomRow(JTable table, int row) {
		Rectangle visibleRect, cellRect;

		visibleRect = table.getVisibleRect();
		cellRect = table.getCellRect(row, 0, true);
		visibleRect.y = (cellRect.y + cellRect.height) - visibleRect.height;
		table.scrollRectToVisible(visibleRect);
	}

	public static void scrollToCenterRow(JTable table, int row) {
		Rectangle visibleRect, cellRect;
		int top, bottom;

		visibleRect = table.getVisibleRect();
		cellRect = table.getCellRect(row, 0, true);
		top = cellRect.y;
		bottom = (cellRect.y + cellRect.height) - visibleRect.height;
		// This first centers the row. Example: a cell at y 400 in a 200 px view gives y = 300.
		visibleRect.y = top - (visibleRect.height / 2);
		table.scrollRectToVisible(visibleRect);

		// It then scrolls so the row after the current top becomes the top, clamped to the last
		// row.
		top = NSwingUtils.getTopVisibleIndex(table);
		top++;

		if (top >= table.getRowCount()) {
			top = table.getRowCount() - 1;
		}

		NSwingUtils.scrollToTopRow(table, top);
	}

	public static int getTopVisibleIndex(JTable table) {
		Point p;
		int r;

		p = table.getVisibleRect().getLocation();
		r = table.rowAtPoint(p);
		if (r == -1) {
			r = 0;
		}

		return (r);
	}

	public static int getBottomVisibleIndex(JTable table) {
		Rectangle rect;
		Point p;
		int r;

		rect = table.getVisibleRect();
		p = rect.getLocation();
		p.y = p.y + rect.height - 1;
		r = table.rowAtPoint(p);

		// rowAtPoint returns -1 when the bottom edge lies below the last row. That maps to
		// rowCount, meaning every remaining row is already shown.
		if (r == -1) {
			r = table.getRowCount();
		}

		return (r);
	}

	/**
	 * Edits table cell and highlights selected cell
	 * 
	 * @param row
	 *            row
	 * @param column
	 *            column
	 */
	public static void editCellAt(JTable table, int row, int column) {
		table.requestFocus();
		// The row and column are selected before the edit starts, so the edited cell is also the
		// lead selection. An index out of range makes setRowSelectionInterval throw.
		table.setRowSelectionInterval(row, row);
		table.setColumnSelectionInterval(column, column);
		table.editCellAt(row, column);
		NSwingUtils.makeRowVisible(table, row);
	}

	/**
	 * Selects specified row for table
	 */
	public static void selectRow(JTable table, int row, boolean requestFocus) {
		table.setRowSelectionInterval(row, row);
		if (requestFocus) {
			table.requestFocus();
			int c = NSwingUtils.getNextVisibleColumn(table, 0);
			if (c != -1) {
				table.setColumnSelectionInterval(c, c);
			}
		}
		NSwingUtils.makeRowVisible(table, row);
	}

	/**
	 * Selects specified row & column for table (does not request focus)
	 */
	public static void selectRowColumn(JTable table, int row, int column) {
		table.setRowSelectionInterval(row, row);
		int c = NSwingUtils.getNextVisibleColumn(table, column);
		if (c != -1) {
			table.setColumnSelectionInterval(c, c);
		}
		NSwingUtils.makeRowVisible(table, row);
	}

	/**
	 * Sets grid flag for table
	 */
	public static void showGrid(JTable table, boolean show) {
		table.setShowGrid(show);
		table.setShowHorizontalLines(show);
		table.setShowVerticalLines(show);
		// Margins of 1 leave room for the grid lines, and 0 closes the gaps when the grid is off.
		// The no-argument overload sets only the row margin.
		if (show) {
			table.getColumnModel().setColumnMargin(1);
			table.setRowMargin(1);
		} else {
			table.getColumnModel().setColumnMargin(0);
			table.setRowMargin(0);
		}
	}

	/**
	 * Sets horizontal & vertical grid lines for table
	 */
	public static void showGrid(JTable table) {
		table.setShowGrid(true);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(true);
		table.setRowMargin(1);
	}

	/**
	 * Sets horizontal grid lines for table
	 */
	public static void showHorizontalLinesGrid(JTable table) {
		table.setShowGrid(true);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(false);
		table.setRowMargin(1);
	}

	/**
	 * Sets vertical grid lines for table
	 */
	public static void showVerticalLinesGrid(JTable table) {
		table.setShowGrid(true);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(true);
		table.getColumnModel().setColumnMargin(1);
		table.setRowMargin(0);
	}

	/**
	 * Get focus table row (focused & lead selection)
	 * 
	 * @return lead selection row index
	 */
	public static int getFocusRow(JTable table) {
		// This is a view row index, -1 when there is no lead.
		return table.getSelectionModel().getLeadSelectionIndex();
	}

	/**
	 * Get focus table column (focused & lead selection)
	 * 
	 * @return lead selection column index
	 */
	public static int getFocusColumn(JTable table) {
		ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
		return columnSelectionModel.getLeadSelectionIndex();
	}

	/**
	 * Selects the specified row and the next visible column from the specified column
	 * 
	 * @param row
	 *            row, negative values are treated as zero
	 * @param column
	 *            column to start searching for a visible column
	 */
	public static void setFocusedCell(JTable table, int row, int column) {
		int rowCount, colCount;

		if (row < 0) {
			row = 0;
		}

		column = getNextVisibleColumn(table, column);

		rowCount = table.getRowCount();
		colCount = table.getColumnCount();

		// A row past the end leaves the row selection unchanged. The column is moved to the first
		// visible view column at or after the given one.
		if (row < rowCount) {
			table.setRowSelectionInterval(row, row);
		}

		if (column != -1) {
			if (column < colCount) {
				table.setColumnSelectionInterval(column, column);
			}
		}
	}

	private static int getNextVisibleColumn(JTable table, int column) {
		if (column < 0) {
			column = 0;
		}

		int colCount = table.getColumnCount();
		// A zero-width column counts as hidden. Example: widths [0, 0, 75] searched from 0 give 2.
		// -1 is returned when no column is visible.
		for (int w; column < colCount; column++) {
			w = table.getColumnModel().getColumn(column).getWidth();
			if (w > 0) {
				break;
			}
		}

		if (column < colCount) {
			return (column);
		} else {
			return (-1);
		}
	}

	/**
	 * Clear default RadioButton insets so they do not have left inset that offsets row, table header, and table
	 * alignment
	 */
	public static void clearComponentInsets(JRadioButton radioButton) {
		setMargin(radioButton, new Insets(0, 0, 0, 0));
	}

	/**
	 * Clear default checkbox insets so they do not have left inset that offsets row, table header, and table alignment
	 */
	public static void clearComponentInsets(JCheckBox checkbox) {
		setMargin(checkbox, new Insets(0, 0, 0, 0));
	}

	/*
	 * These set margin methods use Nimbus contentMargins overrides when the Nimbus L&F is active, otherwise setMargin.
	 */
	public static void setMargin(AbstractButton button, Insets insets) {
		// JRadioButton and JCheckBox both extend JToggleButton, so they must be tested before the
		// JToggleButton branch or they would get toggle-button margins. Other AbstractButton types
		// are left unchanged.
		if (button instanceof JRadioButton) {
			setMargin((JRadioButton) button, insets);
		} else if (button instanceof JCheckBox) {
			setMargin((JCheckBox) button, insets);
		} else if (button instanceof JToggleButton) {
			setMargin((JToggleButton) button, insets);
		} else if (button instanceof JButton) {
			setMargin((JButton) button, insets);
		}
	}

	public static void setMargin(JTextField field, Insets insets) {
		if ((field instanceof JFormattedTextField)) {
			if (LookAndFeelUtil.isLookAndFeelNimbus()) {
				// Under Nimbus, margins come from contentMargins in the per-component
				// "Nimbus.Overrides" defaults rather than setMargin. Putting the property replaces
				// any overrides already set on the field.
				UIDefaults def = new UIDefaults();
				// Nimbus gets the requested insets plus 1 px vertically and 2 px horizontally,
				// e.g. (2,3,2,3) becomes (3,5,3,5). Other looks and feels get the insets
				// unchanged.
				Insets adj = new Insets(insets.top + 1, insets.left + 2, insets.bottom + 1, insets.right + 2);
				def.put("FormattedTextField.contentMargins", adj);
				field.putClientProperty("Nimbus.Overrides", def);
			} else {
				field.setMargin(insets);
			}
		} else {
			if (LookAndFeelUtil.isLookAndFeelNimbus()) {
				UIDefaults def = new UIDefaults();
				Insets adj = new Insets(insets.top + 1, insets.left + 2, insets.bottom + 1, insets.right + 2);
				def.put("TextField.contentMargins", adj);
				field.putClientProperty("Nimbus.Overrides", def);
			} else {
				field.setMargin(insets);
			}
		}
	}

	public static void setMargin(JSpinner spinner, Insets insets) {
	}

	public static void setMargin(JRadioButton radioButton, Insets insets) {
		// The requested spacing is carried by an EmptyBorder, and the content margins are zeroed
		// so they do not add to it.
		radioButton.setBorder(new EmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
		if (LookAndFeelUtil.isLookAndFeelNimbus()) {
			UIDefaults def = new UIDefaults();
			def.put("RadioButton.contentMargins", new Insets(0, 0, 0, 0));
			radioButton.putClientProperty("Nimbus.Overrides", def);
		} else {
			radioButton.setMargin(new Insets(0, 0, 0, 0));
		}
	}

	public static void setMargin(JCheckBox checkbox, Insets insets) {
		checkbox.setBorder(new EmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
		if (LookAndFeelUtil.isLookAndFeelNimbus()) {
			UIDefaults def = new UIDefaults();
			def.put("CheckBox.contentMargins", new Insets(0, 0, 0, 0));
			checkbox.putClientProperty("Nimbus.Overrides", def);
		} else {
			checkbox.setMargin(new Insets(0, 0, 0, 0));
		}
	}

	public static void setMargin(JButton button, Insets insets) {
		if (LookAndFeelUtil.isLookAndFeelNimbus()) {
			UIDefaults def = new UIDefaults();
			// Nimbus buttons get 2 px extra vertically and 4 px horizontally on top of the
			// requested insets.
			def.put("Button.contentMargins", new Insets(insets.top + 2, insets.left + 4, insets.bottom + 2,
					insets.right + 4));
			button.putClientProperty("Nimbus.Overrides", def);
		} else {
			button.setMargin(insets);
		}
	}

	public static void setMargin(JToggleButton button, Insets insets) {
		if (LookAndFeelUtil.isLookAndFeelNimbus()) {
			UIDefaults def = new UIDefaults();
			// The toggle button's bottom margin gets 3 px extra, one more than the top.
			def.put("ToggleButton.contentMargins", new Insets(insets.top + 2, insets.left + 4, insets.bottom + 3,
					insets.right + 4));
			button.putClientProperty("Nimbus.Overrides", def);
		} else {
			button.setMargin(insets);
		}
	}

	public static void setMargin(JComboBox cbox, Insets insets) {
		if (cbox != null) {
			JTextField field = NSwingUtils.getComboBoxEditorTextField(cbox);
			if (field != null) {
				if (LookAndFeelUtil.isLookAndFeelNimbus()) {
					UIDefaults def = new UIDefaults();
					def.put("ComboBox:\"ComboBox.textField\".contentMargins", insets);
					field.putClientProperty("Nimbus.Overrides", def);
				} else {
					field.setMargin(insets);
				}
			}
		}
	}

	/**
	 * Sets opaque value and, with the Nimbus L&F, also resets background color to 100% opaque or 0% transparent
	 * 
	 * @param comp
	 * @param isOpaque
	 */
	public static void setOpaque(JComponent comp, boolean isOpaque) {
		comp.setOpaque(isOpaque);

		if (LookAndFeelUtil.isLookAndFeelNimbus()) {
			if (isOpaque) {
				Color bg = comp.getBackground();
				if (bg != null) {
					// Under Nimbus the background alpha follows opacity: 255 when opaque, 0 when
					// not. The RGB is kept so a later setOpaque(true) restores the same color.
					comp.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue()));
				}
			} else {
				Color bg = comp.getBackground();
				if (bg != null) {
					comp.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), 0));
				}
			}
		}
	}

}
