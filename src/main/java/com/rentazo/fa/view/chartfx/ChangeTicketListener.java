/*
 * Opens a Swing change-order dialog when a chart point that carries an order message is clicked
 * with the primary mouse button. The JavaFX handler only checks the button, then passes all Swing
 * work to the event dispatch thread through invokeLater. There the point's extra value is cast to
 * OEMessage and sent to one of three ticket views: option or future option, futures, or anything
 * else treated as stock. The chosen view goes in the centre of a document-modal dialog placed at
 * the click's screen position.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.StockChangeTicket;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderTicket;
import com.rentazo.fa.view.oe.options.OptionChangeView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Instant;

import javafx.event.EventHandler;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ChangeTicketListener implements EventHandler<MouseEvent> {
	/**
	 * Read once from the fx.chart.dev.mode system property; when true, each step of the click
	 * handling prints a trace line.
	 */
	private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");
	private static final ResourceHandler NEO_STRINGS = Resource.getResource(IdeaLinkBundle.class);
	/**
	 * Looked up once when the class loads and shared by every listener; used as the option
	 * dialog's button labels and as the title of the error dialogs.
	 */
	private static final String CHANGE_STRING = NEO_STRINGS.getString("OCD_Change");
	private static final String CLOSE_STRING = NEO_STRINGS.getString("OCD_Close");

	/**
	 * The clicked point; its extra value is cast to OEMessage on each click, so an extra value of
	 * another type makes that cast throw.
	 */
	private XYChart.Data<Instant, Number> data;

	public ChangeTicketListener(XYChart.Data<Instant, Number> data) {
		this.data = data;
	}

	@Override
	public void handle(MouseEvent mouseEvent) {
		if (DEBUG) {
			StringOut.println("ChangeTicketListener: MouseEvent button:" + mouseEvent.getButton() + " " + mouseEvent.getClickCount());
		}
		// Only the primary button opens a dialog; the click count is printed but never tested.
		if (mouseEvent.getButton() == MouseButton.PRIMARY) {
			if (DEBUG) {
				StringOut.println("ChangeTicketListener: Mouse button was PRIMARY");
			}
			// All Swing components below are built and shown on the event dispatch thread, not on
			// the JavaFX thread that delivered the event.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					if (DEBUG) {
						StringOut.println("ChangeTicketListener: Running mouse event thread");
					}

					// translate presentation data to design model data (OEMessage)
					final JDialog dialog = new JDialog();
					// The option and stock paths keep this title; the futures path replaces it
					// with the ticket's computed title.
					dialog.setTitle("Confirm");
					dialog.getContentPane().setLayout(new BorderLayout());

					JComponent changeView;
					OEMessage message = (OEMessage) data.getExtraValue();
					// The option or future-option test runs first, so a message that passes it
					// never reaches the futures or stock branches.
					if (OrderMessages.isOptionOrFutureOption(message)) {
						if (DEBUG) {
							StringOut.println("ChangeTicketListener: option order");
						}

						// Field 84, when present, replaces the default focus field id and is
						// deleted from the copy handed to the change view. The point's own message
						// keeps it, so a later click on the same point uses it again.
						final OEMessage changeMessage = message.copyShallow();
						// 22 is the default focus field id, the same value passed to the futures
						// and stock tickets.
						int focusFieldId = 22;
						final OEFieldLong quantity = changeMessage.getLong(84);
						if (quantity != null) {
							focusFieldId = quantity.getInteger();
							changeMessage.deleteOEField(84);
						}

						// The OK button is also handed to OptionChangeView, which receives it
						// alongside the message copy.
						final JButton okButton = new JButton(CHANGE_STRING);
						JButton closeButton = new JButton(CLOSE_STRING);

						JPanel buttonPanel = new JPanel(new FlowLayout());
						buttonPanel.add(okButton);
						buttonPanel.add(closeButton);
						JPanel bottomPanel = new JPanel(new BorderLayout());
						bottomPanel.add(buttonPanel, BorderLayout.EAST);

						dialog.add(bottomPanel, BorderLayout.SOUTH);

						final OptionChangeView optionChangeView = new OptionChangeView(changeMessage, okButton, focusFieldId);
						changeView = optionChangeView;

						okButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// When changeOrder returns false the view and dialog stay open, so
								// the user can edit and press the button again.
								if (optionChangeView.changeOrder()) {
									optionChangeView.dispose();
									dialog.dispose();
								}
							}
						});
						closeButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Closing disposes the view before the dialog and submits no
								// change.
								optionChangeView.dispose();
								dialog.dispose();
							}
						});
					} else if (TargetUtil.isFutures(message)) {
						if (DEBUG) {
							StringOut.println("ChangeTicketListener: future order");
						}

						FuturesChangeOrderTicket futuresChangeView = null;

						// If building the ticket fails, the error is logged and shown to the
						// user, and no change dialog opens.
						try {
							// Futures and stock tickets receive message.toOEMessage() with a null
							// first argument, not the shallow copy the option path uses.
							futuresChangeView = new FuturesChangeOrderTicket(null, message.toOEMessage(), 22);
							String title = futuresChangeView.computeTitle();
							dialog.setTitle(title);
						} catch (Exception e) {
							StringOut.printException(e);
							dialog.dispose();
							JOptionPane.showMessageDialog(null, e.toString(), CHANGE_STRING, JOptionPane.ERROR_MESSAGE);
							return;
						}

						changeView = (futuresChangeView == null) ? new JPanel() : futuresChangeView;
					} else  {
						// stock
						if (DEBUG) {
							StringOut.println("ChangeTicketListener: stock order");
						}
						StockChangeTicket sct = null;
						try {
							// Uses the same failure handling as the futures path: log, dispose the
							// unused dialog, show the exception text, and return without a change
							// dialog.
							sct = StockChangeTicket.createStockChangeOrderTicket(null, message.toOEMessage(), 22);
						} catch (Exception e) {
							StringOut.printException(e);
							dialog.dispose();
							JOptionPane.showMessageDialog(null, e.toString(), CHANGE_STRING, JOptionPane.ERROR_MESSAGE);
							return;
						}
						changeView = (sct == null) ? new JPanel() : sct;
					}

					// now pop the resulting panel into place
					dialog.getContentPane().add(changeView, BorderLayout.CENTER);
					// Modality is set before setVisible; on a modal dialog setVisible(true)
					// returns only after the dialog closes, and DOCUMENT_MODAL blocks the other
					// windows of the same document root meanwhile.
					dialog.pack();
					dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);

					// OptionChangeView is tested first; a view of neither type, such as a plain
					// JPanel, gets no focus request.
					if (changeView instanceof OptionChangeView) {
						((OptionChangeView) changeView).requestInitialFocus();
					} else if (changeView instanceof OEView) {
						((OEView) changeView).requestInitialFocus();
					}

					if (DEBUG) {
						StringOut.println("ChangeTicketListener: dx:" + (int)mouseEvent.getScreenX() + " dy:" + (int)mouseEvent.getScreenY());
					}
					// The dialog's top-left corner goes at the mouse's screen position, with the
					// fractional part of each coordinate dropped by the int cast.
					dialog.setLocation((int) mouseEvent.getScreenX(), (int) mouseEvent.getScreenY());
					dialog.setVisible(true);
				}
			});
		}
	}
}
