package com.rentazo.fa.view.oe.renderers;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.spinnerkeys.IncrementType;
import com.rentazo.fa.data.spinnerkeys.SpinnerKeyAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OELogTableModel;
import com.rentazo.fa.view.oe.TableAccessor;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeyValueFormatter;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.TableModel;

public abstract class SpinnerTableCellRenderer extends OETableCellRenderer {
	protected static final ResourceHandler imageBundle = ResourceManager.getResourceHandler(ImageBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	private static final int BUTTON_EFFECT_DELAY = 200;

	public static final String FIELD_DELIMITER = ";";

	private static final String INCREMENT_TOKEN = "+";

	private static final String DECREMENT_TOKEN = "-";

	private final SpinnerKeyRenderer spinnerKeyRenderer;

	private final JButton decrementButton = UIResourceFactory.createColoredButton(imageBundle, "spinnerminus");

	private final JButton incrementButton = UIResourceFactory.createColoredButton(imageBundle, "spinnerplus");

	private JTable table;

	public SpinnerTableCellRenderer() {
		this.spinnerKeyRenderer = new SpinnerKeyRenderer();
		setComponentNames();
	}

	abstract IncrementType getInitialIncrementType();

	abstract Number getInitialIncrementValue();

	abstract int getFieldID();

	abstract boolean allowEnable(TableModel model, int row);

	/**
	 * temporarily adds the increment or decrement token to the current set. The
	 * value should be passed to the field after calling this method. A timer will
	 * then be started that when fired, will remove the token. This token will NOT
	 * be passed to the field.
	 * 
	 * @param event
	 */
	public void handleMouseEvent(MouseEvent event, final int row, final int column) {
		// Nothing happens until the table has been captured by a first render call, and only for
		// presses, not releases, on rows that allowEnable accepts.
		if ((event.getID() == MouseEvent.MOUSE_PRESSED) && (table != null) && ((this.allowEnable(this.table.getModel(), row)))) {

			JButton clickedButton = getClickedComponent(event);

			if (clickedButton != null) {
				Object value = this.table.getValueAt(row, column);
				if (value instanceof OEFieldString) {

					String newToken;
					if (clickedButton == this.decrementButton)
						newToken = DECREMENT_TOKEN;
					else
						newToken = INCREMENT_TOKEN;

					OEFieldString field = (OEFieldString) value;

					// The field string has the form "type;value" or "type;value;tokens". At least
					// the type and value must be present, since pieces[1] is read without a length
					// check.
					String[] pieces = field.getString().split(FIELD_DELIMITER);
					StringBuilder newFieldContents = new StringBuilder().append(pieces[0]).append(FIELD_DELIMITER).append(pieces[1]);

					// keep tokens that are already set and add the new one if missing
					String tokens = newToken;
					if ((pieces.length == 3) && !pieces[2].contains(newToken)) {
						// For example, "PRICE_FIXED;0.05;+" with the minus button pressed becomes
						// "PRICE_FIXED;0.05;+-".
						tokens = pieces[2] + newToken;
					}
					newFieldContents.append(FIELD_DELIMITER).append(tokens);
					this.table.setValueAt(new OEFieldString(getFieldID(), newFieldContents.toString()), row, column);
					// The token is written to the model first, so the next repaint draws the
					// button as pressed.
					scheduleDeselectionTask(row, column, newToken);
				}
			}
		}
	}

	/**
	 * executes a timed task that removes the increment or decrement token from the
	 * given set. After a short delay the token is removed from the table model so
	 * that the button only appears pressed briefly.
	 * <p>
	 * The set is stored inside the raw field value as semicolon separated values.
	 * 
	 * @param row
	 * @param column
	 * @param tokenToRemove
	 */
	private void scheduleDeselectionTask(final int row, final int column, final String tokenToRemove) {
		// The delay is slept off the event dispatch thread. done() runs back on it, so the table
		// model is only touched from the UI thread.
		SwingWorker<?, ?> worker = new SwingWorker<Object, Object>() {
			@Override
			protected Object doInBackground() throws Exception {
				try {
					Thread.sleep(BUTTON_EFFECT_DELAY);
				}
				catch (InterruptedException e) {
					// Restore the interrupt flag. The token is still removed in done(), just
					// sooner.
					Thread.currentThread().interrupt();
				}
				return null;
			}

			@Override
			protected void done() {
				// remove the token from the table model
				Object value = table.getValueAt(row, column);
				if (value instanceof OEFieldString) {
					OEFieldString field = (OEFieldString) value;

					String[] pieces = field.getString().split(FIELD_DELIMITER);

					StringBuilder newFieldValue = new StringBuilder().append(pieces[0]).append(FIELD_DELIMITER).append(pieces[1]);

					String tmpToken = null;
					if (pieces.length == 3) {
						// remove the token;
						StringBuffer buffer = new StringBuffer(pieces[2]);
						int deleteIndex = buffer.indexOf(tokenToRemove);
						if (deleteIndex >= 0) {
							buffer.deleteCharAt(deleteIndex);
						}
						tmpToken = buffer.toString();
					}

					if ((tmpToken != null) && (tmpToken.length() > 0))
						newFieldValue.append(FIELD_DELIMITER).append(tmpToken);

					table.setValueAt(new OEFieldString(getFieldID(), newFieldValue.toString()), row, column);
				}
			}
		};
		worker.execute();
	}

	@Override
	public java.awt.Component getTableCellRendererComponent(javax.swing.JTable table, Object objValue, boolean isSelected, boolean isFocus, int row, int col) {
		// The renderer keeps the first table it is used with. handleMouseEvent and the deselection
		// task always act on that table.
		if (this.table == null) {
			this.table = table;
		}
		Rectangle containingCell = table.getCellRect(row, col, true);
		if (table.isCellEditable(row, col)) {
			this.spinnerKeyRenderer.setEnabled(allowEnable(table.getModel(), row));
		}
		else {
			this.spinnerKeyRenderer.setEnabled(false);
		}

		if (objValue instanceof OEFieldString) {
			OEFieldString field = (OEFieldString) objValue;

			String[] pieces = field.getString().split(FIELD_DELIMITER);

			if (pieces.length >= 2) {
				// pieces[0] must be the exact name of an IncrementType constant, because valueOf
				// throws for any other text.
				IncrementType incrementType = IncrementType.valueOf(pieces[0]);

				if (incrementType != null) {
					this.spinnerKeyRenderer.setIncrementType(incrementType);
					try {
						// These defaults are used when the row has no OELogTableModel row or
						// symbol data.
						int displayPriceBase = 22;
						int serverPriceBase = -1;
						TableAccessor tableAccessor = getTableModel();

						if (tableAccessor instanceof OELogTableModel) {
							OELogTableModel tableModel = (OELogTableModel) tableAccessor;

							MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);

							if (rowAdaptor != null) {
								OEMessage rowMessage = rowAdaptor.getOrderMessage();

								SymbolData symbolData = getRowSymbolData(tableModel, rowMessage);

								if (symbolData != null) {
									displayPriceBase = symbolData.getDisplayPriceBase();
									serverPriceBase = symbolData.getServerPriceBase();
								}
							}
						}

						Number numValue = SpinnerKeyValueFormatter.getNumberForSpinner(incrementType, serverPriceBase, displayPriceBase, pieces[1]);
						this.spinnerKeyRenderer.setIncrementValue(numValue);
						// A single component renders every cell, so the pressed state is reset
						// here. Without this, one row's pressed button would show on the next row
						// drawn.
						this.incrementButton.setSelected(false);
						this.decrementButton.setSelected(false);

						if (pieces.length == 3) {
							String buttonString = pieces[2];
							if (buttonString != null) {
								if (buttonString.contains(INCREMENT_TOKEN)) {
									this.incrementButton.setSelected(true);
								}

								if (buttonString.contains(DECREMENT_TOKEN)) {
									this.decrementButton.setSelected(true);
								}
							}
						}

						// set size before setting symbol data.
						this.spinnerKeyRenderer.setSize(containingCell.getSize());
						// Clear the values left over from the previously rendered cell. Order
						// price stays NaN unless the type is PRICE_INCREMENT_MULTIPLIER.
						this.spinnerKeyRenderer.setSymbolData(null);
						this.spinnerKeyRenderer.setOrderPrice(Double.NaN);
						if (((incrementType == IncrementType.PRICE_INCREMENT_MULTIPLIER) || (incrementType == IncrementType.PRICE_FIXED) || (incrementType == IncrementType.SIZE_MULTIPLE))
								&& tableAccessor instanceof OELogTableModel) {
							OELogTableModel tableModel = (OELogTableModel) tableAccessor;
							MessageTableRowAdaptor rowAdaptor = tableModel.getRow(row);
							if (rowAdaptor != null) {
								OEMessage rowMessage = rowAdaptor.getOrderMessage();
								if (rowMessage != null) {
									this.spinnerKeyRenderer.setSymbolData(getRowSymbolData(tableModel, rowMessage));
									if (incrementType == IncrementType.PRICE_INCREMENT_MULTIPLIER) {
										this.spinnerKeyRenderer.setOrderPrice((rowMessage.findEntryPrice()));
									}
								}
							}
						}
						// Must come after all setters, since formatForDisplay reads the type,
						// value, symbol data and order price together.
						this.spinnerKeyRenderer.update();
					}
					catch (ParseException e) {
						// no op
					}
				}
			}
		}
		return this.spinnerKeyRenderer;
	}

	/**
	 * Method that, when given a mouse event object, returns what button on the
	 * spinner was clicked. This value will be null if neither decrement or
	 * increment was clicked as a result of this Mouse Event.
	 * 
	 * @param event
	 *            represents a mouse event which occurred on this component.
	 * @return A JButton representing one of the buttons on the cell, or null if
	 *         neither one of the buttons resulted in the response of the mouse
	 *         event.
	 */
	public JButton getClickedComponent(MouseEvent event) {
		JButton rValue = null;
		Point eventPoint = event.getPoint();

		// The point must be in the renderer's own coordinates. Increment is tested against its x
		// range. Decrement sits in the first layout column, so its range starts at 0.
		if ((eventPoint.x >= this.incrementButton.getX()) && (eventPoint.x <= this.incrementButton.getX() + this.incrementButton.getWidth()) && (eventPoint.y <= this.incrementButton.getHeight())) {
			rValue = this.incrementButton;
		}
		else if ((eventPoint.x <= this.decrementButton.getWidth()) && (eventPoint.y <= this.decrementButton.getHeight())) {
			rValue = this.decrementButton;
		}
		return rValue;
	}

	/**
	 * Method that, when given a mouse event object, returns what action should be
	 * performed on the spinner. This can be Increment or Decrement, or null,
	 * depending on the mouse position that generated this event.
	 * 
	 * @param event
	 *            represents a mouse event which occurred on this component.
	 * @return The action that was done to this spinner cell.
	 */
	public SpinnerKeyAction getAction(MouseEvent event) {
		SpinnerKeyAction action = null;
		JButton clickedComponent = getClickedComponent(event);
		if (clickedComponent == this.incrementButton) {
			action = SpinnerKeyAction.INCREMENTED;
		}
		else if (clickedComponent == this.decrementButton) {
			action = SpinnerKeyAction.DECREMENTED;
		}

		return action;
	}

	SymbolData getRowSymbolData(OELogTableModel tableModel, OEMessage rowMessage) {
		SymbolData result = null;

		// A new adaptor wrapping the message is used only as a lookup key. The symbol data comes
		// from the model's existing row. The result is null when the model is null or has no
		// match.
		MessageTableRowAdaptor rowAdaptor = new MessageTableRowAdaptor(rowMessage);

		if (tableModel != null) {
			MessageTableRowAdaptor oldRowAdaptor = tableModel.findMessage(rowAdaptor);
			if (oldRowAdaptor != null) {
				result = oldRowAdaptor.getSymbolData();
			}
		}

		return result;
	}

	/**
	 * Method to set the names of the subcomponents of this renderer
	 */
	private void setComponentNames() {
		this.decrementButton.setName("spinnerButton.decrement");
		this.incrementButton.setName("spinnerButton.increment");
	}

	class SpinnerKeyRenderer extends JPanel {
		private IncrementType incrementType;

		private Number incrementValue;

		private final JButton valueLabel;

		private SymbolData symbolData;

		private double orderPrice;

		JComponent div1 = ColoredButtonUtil.getVerticalSpinnerDivider(true);
		JComponent div2 = ColoredButtonUtil.getVerticalSpinnerDivider(true);

		SpinnerKeyRenderer() {
			// This runs from the outer constructor. Implementations of getInitialIncrementType and
			// getInitialIncrementValue must not depend on subclass instance fields, which are not
			// yet assigned at that point. The buttons are already set, because field initializers
			// run before the constructor body.
			this.incrementType = getInitialIncrementType();
			this.incrementValue = getInitialIncrementValue();

			setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, ColorConstants.black100));

			ColoredRoundBorder noOutlineBorder = new ColoredRoundBorder(false);
			decrementButton.setBorder(noOutlineBorder);
			incrementButton.setBorder(noOutlineBorder);

			this.valueLabel = new NColoredButton(SpinnerKeyValueFormatter.formatForEditing(incrementType, incrementValue));
			this.valueLabel.setBorder(noOutlineBorder);

			CellConstraints cell = new CellConstraints();
			// Five columns: minus, divider, value (takes the spare width), divider, plus.
			setLayout(new FormLayout("pref, pref, fill:pref:grow, pref, pref", "fill:14px:grow"));
			add(decrementButton, cell.xy(1, 1));
			add(div1, cell.xy(2, 1));
			add(this.valueLabel, cell.xy(3, 1));
			add(div2, cell.xy(4, 1));
			add(incrementButton, cell.xy(5, 1));
			LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
			if (theme != null) {
				if (theme.isNimbusLookAndFeel()) {
					Color bg = theme.getButtonBgColor();
					if (bg != null) {
						setBackground(bg);
					}
				}
			}
			doLayout();
		}

		public void setEnabled(boolean enabled) {
			// A disabled JPanel does not disable its children, so each subcomponent is switched
			// explicitly.
			super.setEnabled(enabled);
			incrementButton.setEnabled(enabled);
			decrementButton.setEnabled(enabled);
			valueLabel.setEnabled(enabled);
			div1.setEnabled(enabled);
			div2.setEnabled(enabled);
		}

		IncrementType getIncrementType() {
			return this.incrementType;
		}

		void setIncrementType(IncrementType incrementType) {
			this.incrementType = incrementType;
		}

		public SymbolData getSymbolData() {
			return this.symbolData;
		}

		public void setSymbolData(SymbolData symbolData) {
			this.symbolData = symbolData;
		}

		public double getOrderPrice() {
			return this.orderPrice;
		}

		public void setOrderPrice(double orderPrice) {
			this.orderPrice = orderPrice;
		}

		Number getIncrementValue() {
			return this.incrementValue;
		}

		void setIncrementValue(Number incrementValue) {
			this.incrementValue = incrementValue;
		}

		void update() {
			this.valueLabel.setText(SpinnerKeyValueFormatter.formatForDisplay(this.incrementType, this.incrementValue, this.symbolData, this.orderPrice));
			doLayout();
		}

		@Override
		public String toString() {
			return new StringBuilder().append("- ").append(this.valueLabel.getText()).append(" +").toString();
		}

		@Override
		public void setFont(Font font) {
			decrementButton.setFont(font);
			incrementButton.setFont(font);
			// The JPanel constructor may call setFont while installing look-and-feel defaults,
			// before valueLabel is assigned.
			if (this.valueLabel != null) {
				this.valueLabel.setFont(font);
			}
		}
	}
}
