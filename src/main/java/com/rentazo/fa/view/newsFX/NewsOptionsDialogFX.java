/*
 * Builds a dialog with three tabs: a general pane for headline count and start date, a font pane,
 * and a color scheme pane that previews changes through a listener. The constructor lays out the
 * tabs and the OK/Cancel row, then packs, positions and shows the dialog. When modal, setVisible
 * blocks until OK or Cancel disposes it. Callers then check getOkButtonClicked and read the chosen
 * values through getters that delegate to the panes. Cancel also reverts the color scheme pane
 * before closing.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class NewsOptionsDialogFX extends NDialog
{
	protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String TITLE = theStringBundle.getString("NOD_Title");
	private static final String GENERAL_TAB = theStringBundle.getString("NOD_Genereal_Tab");
	private static final String FONT_STRING = theStringBundle.getString("CFont_Font");
	private NewsOptionsPaneFX newsOptionsPane;
	private NFontPane fontOptionsPane;
	private ColorSchemePane colorSchemePane;
	/**
	 * Set to true only by OK, so closing the window any other way reads as a cancel.
	 */
	private boolean okButtonClicked = false;
	private JButton okButton;
	private JButton cancelButton;

	public NewsOptionsDialogFX(
			Container parent,
			boolean modal,
			int numHeadlines,
			GregorianCalendar inCalendar,
			final Font inFont,
			final ColorScheme inColorScheme,
			final ColorSchemePreviewListener inColorSchemePreviewListener)
	{
		// The dialog is fully built before setVisible, because a modal dialog's setVisible(true)
		// does not return until it is disposed, so nothing after it runs while the dialog is open.
		super(parent, TITLE, modal);
		setResizable(false);
		setupPanels(inFont, inColorScheme, inColorSchemePreviewListener, numHeadlines, inCalendar);
		pack();
		setDefaultLocation(parent);
		setVisible(true);
	}

	protected void setupPanels(
			Font inFont,
			ColorScheme inColorScheme,
			ColorSchemePreviewListener inColorSchemePreviewListener,
			int numHeadlines,
			GregorianCalendar inCalendar)
	{
		// BorderLayout puts the button row in SOUTH and the padded tabbed pane in CENTER.
		getContentPane().setLayout(new BorderLayout());
		JPanel infoPanel = new JPanel();
		infoPanel.setLayout(new BorderLayout());
		NTabbedPane tabbedPane = new NTabbedPane();
		JPanel generalPanel = new JPanel();
		generalPanel.setLayout(new BorderLayout());
		// add the buttons
		JPanel buttonPanel = initButtons();
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// add the General Tab panel
		newsOptionsPane = new NewsOptionsPaneFX(parent, numHeadlines, inCalendar);
		infoPanel.add(newsOptionsPane, BorderLayout.CENTER);
		generalPanel.add(infoPanel, BorderLayout.CENTER);
		tabbedPane.add(GENERAL_TAB, generalPanel);
		// add the Font Tab panel
		fontOptionsPane = new NFontPane(inFont);
		tabbedPane.add(FONT_STRING, fontOptionsPane);
		// The preview listener lets scheme changes show before OK, which is why cancel has to
		// revert them.
		colorSchemePane = new ColorSchemePane(inColorScheme, inColorSchemePreviewListener);
		tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);
		tabbedPane.setChildrenOpaque(false);
		JPanel insetsPanel = new JPanel(new BorderLayout());
		insetsPanel.add(tabbedPane, BorderLayout.CENTER);
		insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
		getContentPane().add(insetsPanel, BorderLayout.CENTER);
	}

	protected JPanel initButtons()
	{
		okButton = new JButton(OrderEntryStrings.OK_STRING);
		cancelButton = new JButton(OrderEntryStrings.CANCEL_STRING);
		List<JButton> buttonList = new ArrayList<>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		okButton.setName("button.ok");
		cancelButton.setName("button.cancel");
		// create panel
		JPanel buttonPanel = createButtonPanelNew(buttonList, true, 2);
		// Keyboard actions are installed only after both buttons exist, since both are passed in.
		installKeyboardActions(okButton, cancelButton);
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				okButtonActionPerformed();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				cancelButtonActionPerformed();
			}
		});
		return buttonPanel;
	}

	private void okButtonActionPerformed()
	{
		// The panes keep their state after dispose, so the getters below still work once the
		// dialog is closed.
		okButtonClicked = true;
		dispose();
	}

	private void cancelButtonActionPerformed()
	{
		// Revert undoes any previewed color scheme before the flag is cleared and the dialog
		// closes.
		colorSchemePane.revert();
		okButtonClicked = false;
		dispose();
	}

	public boolean getOkButtonClicked()
	{
		return okButtonClicked;
	}

	public int getMaxNumberHeadlines()
	{
		return newsOptionsPane.getMaxNumberHeadlines();
	}

	public GregorianCalendar getStartDate()
	{
		return newsOptionsPane.getStartDate();
	}

	public Font getSelectedFont()
	{
		return fontOptionsPane.getSelectedFont();
	}

	public ColorScheme getSelectedColorScheme()
	{
		return colorSchemePane.getSelectedColorScheme();
	}
}
