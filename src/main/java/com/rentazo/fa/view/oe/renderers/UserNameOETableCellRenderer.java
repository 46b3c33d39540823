/*
 * Renders a user name column whose pop-up tooltip lists details about that user fetched from the
 * server. isValidColumn limits the tooltip to OEField cells with ID 9, and only while the
 * preference read in setDefaults is on. getFieldList asks OEServerConnectionImpl.getUserInfo for a
 * set of parameters. splitParametersForPopupTooltip turns comma-separated text into tooltip lines,
 * and address-like entries become labels that open the desktop mail client.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;

public class UserNameOETableCellRenderer extends AbstractToolTipOETableCellRenderer
{
	protected boolean isShowToolTip;

	@Override
	public List<OEField> getFieldList(final Object cellValue)
	{
		final List<OEField> returnList = new ArrayList<>();

		if (cellValue instanceof OEField)
		{
			final String userName = ((OEField) cellValue).getDataAsString();

			// A null or blank user name gives an empty list without a server call.
			if (userName != null && userName.trim().length() > 0)
			{
				final int[] parameterList;

				// Superusers and administrators request four parameters; everyone else requests
				// only 5889.
				if (isSupervisoryRoll())
				{
					parameterList = new int[] { 5889, 5897, 5895, 5894 };
				}
				else
				{
					parameterList = new int[] { 5889 };
				}

				return OEServerConnectionImpl.getUserInfo(userName, parameterList);
			}
		}

		return returnList;
	}

	@Override
	public boolean isValidColumn(final Object cellValue)
	{
		return this.isShowToolTip && (cellValue instanceof OEField) && (((OEField) cellValue).getID() == 9);
	}

	@Override
	public void setDefaults(final OrderEntryDefaults defaults)
	{
		super.setDefaults(defaults);

		// The tooltip stays on when the preference is absent.
		this.isShowToolTip = defaults.getBooleanProperty(null, "preference.defaults.account.show.user.name.tool.tip", true);
	}

	@Override
	public List<Object> splitParametersForPopupTooltip(final String parametersText)
	{
		final ArrayList<Object> lines = new ArrayList<>();

		if (parametersText != null && parametersText.length() > 0)
		{
			final String[] parameters = parametersText.split(",");

			for (final String param : parameters)
			{
				addParameter(lines, param);
			}
		}

		return lines;
	}

	@Override
	protected String getCellTitle()
	{
		String cellTitle = super.getCellTitle();

		final Object cellValue = getCellValue();

		// For the ID 9 field, the tooltip title is the user name itself rather than the parent's
		// title.
		if (cellValue instanceof OEField && ((OEField) cellValue).getID() == 9)
		{
			cellTitle = ((OEField) cellValue).getDataAsString();
		}

		return cellTitle;
	}

	private void addParameter(final List<Object> parameers, final String param)
	{
		final String str = param.trim();

		if (str.length() > 0)
		{
			if (str.contains("@") && str.contains("."))
			{
				parameers.add(createEmailLink(str.trim()));
			}
			else
			{
				parameers.add(str);
			}
		}
	}

	private boolean isSupervisoryRoll()
	{
		boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
		boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();

		return superuser || administrator;
	}

	private Component createEmailLink(final String address)
	{
		JButton button = new JButton("<html><body style='align: center;'><u>" + address + "</u>");
		button.setContentAreaFilled(false);
		
		JLabel label = new JLabel("<html><body style='align: center;'><u>" + address + "</u>");
		label.setForeground(LAFSettings.getLabelFgColor());
		
		// The address is stored as a client property so EmailMouseAdapter can read it back on
		// release.
		label.putClientProperty("email_address", address);
		
		label.addMouseListener(new EmailMouseAdapter(label));

		button.setAction(new AbstractAction(address)
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				launchEMail(e.getActionCommand());
			}
		});

		// The label, not the button, is what goes into the tooltip line list.
		return label;
	}
	
	/**
	 * Sets the label to the focus color when the pointer enters and back to the label color when
	 * it leaves. A mouse release opens mail for the stored address.
	 */
	private class EmailMouseAdapter extends MouseAdapter
	{
		JLabel label;
		
		public EmailMouseAdapter(final JLabel label)
		{
			this.label = label;
		}
		
		@Override
		public void mouseEntered(final MouseEvent e)
		{
			this.label.setForeground(LAFSettings.getFocusColor());
			super.mouseReleased(e);

		}

		@Override
		public void mouseReleased(final MouseEvent e)
		{
			final Object addressObj = label.getClientProperty("email_address");
		
			if (addressObj != null)
			{
				launchEMail(addressObj.toString());
			}
			super.mouseEntered(e);
		}

		@Override
		public void mouseExited(final MouseEvent e)
		{
			label.setForeground(LAFSettings.getLabelFgColor());
			super.mouseExited(e);
		}

	}
	
	protected void launchEMail(final String userEMail)
	{
		try
		{
			// Nothing happens without Desktop support. If Desktop exists but cannot mail, a
			// RuntimeException reaches the caller. URI syntax and I/O failures are printed through
			// StringOut and are not rethrown.
			if (Desktop.isDesktopSupported())
			{
				final Desktop desktop = Desktop.getDesktop();

				if (!desktop.isSupported(Desktop.Action.MAIL))
				{
					throw new RuntimeException("desktop doesn't support mailto; mail is dead anyway ;)");
				}

				final URI mailto = new URI("mailto:" + userEMail);

				desktop.mail(mailto);
			}
		}

		catch (final URISyntaxException | IOException e)
		{
			StringOut.printException(e);
		}
	}
}
