/*
 * Supplies the tooltip for the username column. It applies only when the parent TradeManagerView
 * enables username tooltips and the cell's field has ID 9. For such a cell it asks the server for
 * the user's info, using a longer parameter list for superusers and administrators.
 * splitParametersForPopupTooltip breaks comma-separated text into popup lines. Entries that look
 * like email addresses become underlined labels that open the desktop mail client when the mouse
 * is released on them. The cell's username also serves as the popup title when present.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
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
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * The table cell renderer used by the username column to show a tooltip with user info.
 */
public class UsernameTMRenderer extends AbstractToolTipTMRenderer
{

    /**
     * Null when the table's parent view is not a TradeManagerView, which keeps the tooltip off.
     */
    TradeManagerView tmParentView = null;

    public UsernameTMRenderer(final TMTable displayProvider)
    {
        super(displayProvider);

        final View parentView = this.tmTable.getParentView();
        if (parentView instanceof TradeManagerView)
        {
            this.tmParentView = (TradeManagerView) parentView;
        }
    }

    /**
     * get field data
     *
     * @param cellValue the value for the cell, which is a username
     * @return the list of user info to be displayed
     */
    @Override
    public List<String> getFieldList(final Object cellValue)
    {

        // Returns an empty list for a null or blank username; otherwise it holds one string per
        // field the server returns, in that order.
        final List<String> returnList = new ArrayList<String>();
        final String userName = getUserName(cellValue);

        if (userName != null && userName.trim().length() > 0)
        {
            int[] parameterList;
            // Superusers and administrators request four parameter codes; everyone else requests
            // only the first of them.
            if (isSupervisoryRoll())
            {
                parameterList = new int[]
                { 5889, 5897, 5895, 5894, };
            }
            else
            {
                parameterList = new int[]
                { 5889 };
            }
            final List<OEField> fieldList = OEServerConnectionImpl.getUserInfo(userName, parameterList);
            for (final OEField field : fieldList)
            {
                returnList.add(field.getDataAsString());
            }
        }

        return returnList;
    }

    /**
     * Yields null unless the value is a ColumnValue whose field has ID 9 and whose calculator
     * value is non-null; otherwise it gives that value's string form.
     */
    private String getUserName(final Object cellValue)
    {
        String userName = null;
        if (cellValue instanceof ColumnValue)
        {
            final ColumnValue columnValue = (ColumnValue) cellValue;
            final TMField field = columnValue.getField();
            if (field.getID() == 9)
            {
                final CalculatorValue value = columnValue.getCalculatorValue();
                if (value != null)
                {
                    userName = value.toString();
                }
            }
        }
        return userName;
    }

    /**
     * Off when there is no TradeManagerView parent.
     */
    private boolean isShowUserNameToolTip()
    {
        if (this.tmParentView != null)
        {
            return this.tmParentView.isShowUserNameToolTip();
        }
        return false;
    }

    /**
     * Both the view's tooltip flag and field ID 9 are required; anything else, including a
     * non-ColumnValue, is rejected.
     */
    @Override
    public boolean isValidColumn(final Object cellValue)
    {
        if (isShowUserNameToolTip())
        {

            if (cellValue instanceof ColumnValue)
            {
                final ColumnValue columnValue = (ColumnValue) cellValue;
                final TMField field = columnValue.getField();
                return field.getID() == 9;

            }
        }
        return false;
    }

    @Override
    public List<Object> splitParametersForPopupTooltip(final String parametersText)
    {

        final ArrayList<Object> lines = new ArrayList<Object>();

        if (parametersText != null && parametersText.length() > 0)
        {
            for (final String param : parametersText.split(","))
            {
                addParameter(lines, param);
            }
        }
        return lines;
    }

    /**
     * Falls back to the base title when the cell has no username or an empty one.
     */
    @Override
    protected String getCellTitle()
    {
        String cellTitle = getUserName(getCellValue());
        if (cellTitle == null || cellTitle.isEmpty())
        {
            cellTitle = super.getCellTitle();
        }
        return cellTitle;
    }

    /**
     * Trims each piece and skips it if nothing is left.
     */
    private void addParameter(final List<Object> parameters, final String param)
    {
        final String trimmed = param.trim();

        if (trimmed.length() > 0)
        {
            if (trimmed.contains("@") && trimmed.contains("."))
            {
                parameters.add(createEmailLink(trimmed.trim()));
            }
            else
            {
                parameters.add(trimmed);
            }
        }
    }

    /**
     * Either the superuser or the administrator flag of the connected session grants the longer
     * parameter list.
     */
    private boolean isSupervisoryRoll()
    {
        final boolean superuser = OEServerConnection.getConnectedMessage().isSuperuser();
        final boolean administrator = OEServerConnection.getConnectedMessage().isAdministrator();
        return superuser || administrator;
    }

    /**
     * Returns the label, which shows the address underlined in the normal label color and reacts
     * to the mouse through EmailMouseAdapter.
     */
    private Component createEmailLink(final String address)
    {
        final JButton button = new JButton("<html><body style='align: center;'><u>" + address + "</u>");
        button.setContentAreaFilled(false);
        final JLabel label = new JLabel("<html><body style='align: center;'><u>" + address + "</u>");
        label.setForeground(LAFSettings.getLabelFgColor());
        // The adapter reads the address back from this property when the mouse is released.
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
        return label;
    }

    /**
     * Highlights its label with the focus color while the mouse is over it and restores the label
     * color on exit.
     */
    private class EmailMouseAdapter extends MouseAdapter
    {
        JLabel label;

        public EmailMouseAdapter(final JLabel label)
        {
            this.label = label;
        }

        /**
         * When the mouse enters the parameter area of the tip, it will change the foreground color.
         */
        @Override
        public void mouseEntered(final MouseEvent e)
        {
            this.label.setForeground(LAFSettings.getFocusColor());
            super.mouseReleased(e);
        }

        /**
         * When the mouse is released on the parameter, it launches the mail client for its address.
         */
        @Override
        public void mouseReleased(final MouseEvent e)
        {
            final Object addressObj = this.label.getClientProperty("email_address");
            if (addressObj != null)
            {
                launchEMail(addressObj.toString());
            }
            super.mouseEntered(e);
        }

        /**
         * When the mouse exits the parameter area of the tip, it restores the foreground color.
         */
        @Override
        public void mouseExited(final MouseEvent e)
        {
            this.label.setForeground(LAFSettings.getLabelFgColor());
            super.mouseExited(e);
        }
    }

    /**
     * Does nothing where java.awt.Desktop is unsupported. URI and I/O failures are printed through
     * StringOut and not rethrown.
     */
    protected void launchEMail(final String userEMail)
    {
        try
        {
            if (Desktop.isDesktopSupported())
            {
                final Desktop desktop = Desktop.getDesktop();

                // A RuntimeException is not among the caught types, so this one propagates to the
                // caller.
                if (!desktop.isSupported(Desktop.Action.MAIL))
                {
                    throw new RuntimeException("desktop doesn't support mailto; mail is dead anyway ;)");
                }

                final URI mailto = new URI("mailto:" + userEMail);
                desktop.mail(mailto);
            }
        }
        catch (URISyntaxException | IOException e)
        {
            StringOut.printException(e);
        }

    }

    /**
     * Factory that builds this renderer for a given table.
     */
    public final static Function<TMTable, UsernameTMRenderer> userNameRenderer = UsernameTMRenderer::new;
}
