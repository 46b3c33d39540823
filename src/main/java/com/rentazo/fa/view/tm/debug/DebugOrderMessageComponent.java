/*
 * A Swing panel that shows debug text for order messages in a monospaced text area, with a filter
 * field, a save-to-file button and a popout or close button. A DebugDataProvider supplies all
 * text: setDebugDataProvider loads its unfiltered text and file name, and the Filter button, Enter
 * in the panel's window, or clearing the search asks the provider again with the search text. Two
 * nested providers wrap one or several order messages and cache their unfiltered text when built.
 * The component itself listens for the popout command and passes its current provider to
 * DebugInspector.
 */
package com.rentazo.fa.view.tm.debug;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.ProviderDomain;
import com.rentazo.fa.data.tm.debug.DebugDataProvider;
import com.rentazo.fa.data.tm.debug.DebugOrderMessage;
import com.rentazo.fa.data.tm.debug.OrderMessageDebugDataProvider;
import com.rentazo.fa.view.oe.acct.SearchPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultCaret;

import net.miginfocom.swing.MigLayout;

public class DebugOrderMessageComponent implements ActionListener {
	final static String DO_FIELD_SEARCH = "debug.do.field.search";
	final static String CMD_CLOSE = "cmd.close";
	final static String CMD_POPOUT = "cmd.popout";

	private final JPanel fPanel = new JPanel();
	private final JTextArea jta;
	private final SearchPanel search;
	private final JButton doSearch;
	private final UtilPanel utilPanel;
	private DebugDataProvider dataProvider;

	public DebugOrderMessageComponent() {
		this(null);
		// Only panels built with the no-argument constructor give the text area this component
		// name.
		jta.setName("DebugOrderMessageComponent.jta");
	}

	public DebugOrderMessageComponent(DebugDataProvider dataProvider) {
		this.dataProvider = dataProvider;

		fPanel.setLayout(new BorderLayout());

		this.jta = new JTextArea();
		jta.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		DefaultCaret caret = (DefaultCaret) jta.getCaret();
		// With NEVER_UPDATE the caret does not follow document changes, so replacing or appending
		// text does not scroll the view to the end.
		caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
		JScrollPane scroll = new JScrollPane(jta);
		fPanel.add(scroll, BorderLayout.CENTER);

		this.search = new SearchPanel();
		this.doSearch = new JButton("Filter");

		// UtilPanel's constructor adds search and doSearch to its layout, so both must be created
		// before this line.
		utilPanel = new UtilPanel();
		fPanel.add(utilPanel, BorderLayout.SOUTH);

		// Runs only after jta and utilPanel exist, because it writes to both.
		setDebugDataProvider(dataProvider);

		// install key stroke for search
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		AbstractAction findAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doSearch.doClick();
			}
		};
		findAction.putValue(AbstractAction.NAME, DO_FIELD_SEARCH);
		// WHEN_IN_FOCUSED_WINDOW makes Enter fire while any component in this panel's window has
		// focus, not only the search field.
		fPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, DO_FIELD_SEARCH);
		fPanel.getActionMap().put(DO_FIELD_SEARCH, findAction);

		// search actions
		ActionListener searchActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				jta.setText("");
				// Reads the outer field on each press, so a provider set later through
				// setDebugDataProvider is used; with no provider the area is just left empty.
				DebugDataProvider dataProvider = DebugOrderMessageComponent.this.dataProvider;
				if (dataProvider == null) {
					return;
				}
				String allText = dataProvider.getText(search.getText());

				jta.setText(allText);

			}
		};
		this.doSearch.addActionListener(searchActionListener);

		ActionListener clearActionListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Empties the search field before querying, so the area is refilled using the
				// cleared search text.
				search.getTextComponent().setText("");
				jta.setText("");
				DebugDataProvider dataProvider = DebugOrderMessageComponent.this.dataProvider;
				if (dataProvider == null) {
					return;
				}
				String allText = dataProvider.getText(search.getText());

				jta.setText(allText);

			}
		};
		this.search.addClearActionListener(clearActionListener);
		this.search.setInitialFocus();
		utilPanel.popout.addActionListener(this);
	}

	public JPanel getComponent() {
		return fPanel;
	}

	public void addCloseListener(ActionListener l) {
		// Swaps the popout button for the close button; each call adds one more listener to the
		// same button.
		this.utilPanel.showClose();
		this.utilPanel.close.addActionListener(l);
	}

	public void setDebugDataProvider(DebugDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		jta.setText("");
		utilPanel.fileName.setText("");
		if (dataProvider != null) {
			// A null filter asks for the unfiltered text; both nested providers return their
			// cached text for null or empty.
			jta.append(dataProvider.getText(null));
			utilPanel.fileName.setText(dataProvider.getFileName());
		}
	}

	/**
	 * Used to inspect messages for a single order message.
	 */
	public static class SingleOrderMessageDataProvider implements DebugDataProvider {

		private final Iterable<DebugOrderMessage> orderMessages;
		final String allText;

		public SingleOrderMessageDataProvider(OrderMessage orderMessage) {
			this.orderMessages = ImmutableList.of(new DebugOrderMessage(orderMessage));
			// Cached once by filtering with the empty string, so repeated unfiltered requests skip
			// the filterOn pass.
			this.allText = getFilteredText("");
		}

		@Override
		public String getText(String filter) {
			if (filter == null || filter.isEmpty()) {
				return allText;
			}

			return getFilteredText(filter);
		}

		@Override
		public String getFileName() {
			return "order_message-debug.txt";
		}

		@Override
		public Stream<OrderMessage> getMessages(ProviderDomain domain) {
			return Streams.stream(orderMessages).map(DebugOrderMessage::getOrderMessage);
		}

		private String getFilteredText(String filter) {

			final StringBuilder builder = new StringBuilder();
			for (DebugOrderMessage debugMessage : orderMessages) {
				builder.append(OrderMessageDebugDataProvider.NEW_LINE_JOINER.join(debugMessage.filterOn(filter)));
			}
			return builder.toString();
		}

	}

	public static class MultiOrderMessageDataProvider implements DebugDataProvider {

		private final Collection<DebugOrderMessage> orderMessages;
		final String allText;

		public MultiOrderMessageDataProvider(Collection<OrderMessage> orderMessages) {
			// The messages are wrapped and copied into an immutable list, so later changes to the
			// caller's collection do not affect this provider.
			this.orderMessages = orderMessages.stream().map(DebugOrderMessage::new)
					.collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
			this.allText = getFilteredText("");
		}

		@Override
		public String getText(String filter) {
			if (Strings.nullToEmpty(filter).isEmpty()) {
				return allText;
			}

			return getFilteredText(filter);
		}

		@Override
		public String getFileName() {
			return "order_message-debug.txt";
		}

		@Override
		public Stream<OrderMessage> getMessages(ProviderDomain domain) {
			return orderMessages.stream().map(DebugOrderMessage::getOrderMessage);
		}

		private String getFilteredText(String filter) {

			final StringBuilder builder = new StringBuilder();
			for (DebugOrderMessage debugMessage : orderMessages) {
				builder.append(OrderMessageDebugDataProvider.NEW_LINE_JOINER.join(debugMessage.filterOn(filter)));
				// The separator follows every message, including the last, so two messages produce
				// two separator lines.
				builder.append("\nxxxxxxxxxxxxxxxxx\n");
			}
			return builder.toString();
		}
	}

	private class UtilPanel extends JPanel {

		final JTextField fileName = new JTextField(20);
		final JLabel status = new JLabel();
		final JButton saveFile = new JButton("Save To File");
		final JButton close = new JButton("Close");
		final JButton popout = new JButton("Popout");

		private UtilPanel() {
			this.close.setVisible(false);
			setLayout(new MigLayout());
			saveFile.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						File file = new File(fileName.getText());
						// A relative name resolves against the working directory; PrintWriter
						// throws FileNotFoundException when the file cannot be created or opened,
						// and the status label then shows the message.
						PrintWriter out = new PrintWriter(new File(fileName.getText()));
						out.print(jta.getText());
						out.flush();
						out.close();
						status.setText("Saved to " + file.getAbsolutePath());
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
						status.setText("Save failed: " + e1.getMessage());
					}

				}
			});

			close.setActionCommand(CMD_CLOSE);
			popout.setActionCommand(CMD_POPOUT);

			// split 5 places the name field and the next four components in one cell; pushx gives
			// the status label the spare width, pushing the last button to the right.
			add(fileName, "split 5");
			add(saveFile);
			add(search.getComponent(), "w min:200");
			add(doSearch);
			add(status, "pushx");
			add(popout);
		}

		void showClose() {
			close.setVisible(true);
			popout.setVisible(false);
			// The close button is appended after the status label, taking the place the popout
			// button had.
			remove(popout);
			add(close);
			revalidate();
		}

		void showPopout() {
			close.setVisible(false);
			popout.setVisible(true);
			remove(close);
			add(popout);
			revalidate();
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the popout command is handled here; close listeners are attached directly to the
		// close button by addCloseListener.
		switch (e.getActionCommand()) {
		case CMD_POPOUT:
			DebugInspector.createViewOf(dataProvider);
			break;
		}
	}

	public void setOrderMessage(OrderMessage orderMessage) {
		setDebugDataProvider(new SingleOrderMessageDataProvider(orderMessage));
	}

	public void clearData() {
		// Clears only the displayed text; the provider, file name and filter stay, so the next
		// Filter press fills the area again.
		jta.setText("");
	}
}
