/*
 * Static helpers for order entry dialogs: error boxes that look up a message by resource key and
 * fall back to the raw text, and an owner check that asks the current user to prove their identity
 * again. verifyOwner uses the integrated-login password check when the login is integrated.
 * Otherwise it prompts for the order entry password with the user name fixed. It returns 1 when
 * cleared, 0 for a cancel, a failed integrated check or no user data, and -1 for a wrong password.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.logon.LogonViewUtil;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Utilities for showing order entry error messages and verifying the order entry owner.
 * 
 */
public class OEViewLogUtil
        extends OEDataUtil
{
    private OEViewLogUtil()
    {
        // Throwing, rather than only hiding the constructor, also stops reflective instantiation
        // of this static-only class.
        throw new AssertionError();
    }

    public static void showErrorMessage( String key )
    {
        showErrorMessage( key, null );
    }

    public static void showErrorString( String errorString, Component parentComponent )
    {
        NOptionPane.showMessageDialog( parentComponent, errorString, OrderEntryStrings.resourceHandler.getString( "message.title.informational" ),
                JOptionPane.ERROR_MESSAGE );
    }

    public static void showErrorMessage( String key, Component parentComponent )
    {
        String errorStr = key;
        // Any failure looking up the key leaves errorStr as the key itself, so an unknown key is
        // shown as it stands instead of aborting the dialog.
        try
        {
            errorStr = OrderEntryStrings.resourceHandler.getString( key );
        }
        catch( Exception e )
        {
        }
        NOptionPane.showMessageDialog( parentComponent, errorStr, OrderEntryStrings.resourceHandler.getString( "message.title.informational" ),
                JOptionPane.ERROR_MESSAGE );
    }

    public static int verifyOwner( Container parent, String titleKey, JComponent component )
    {
        // Stays 0 when no user data is loaded, so a missing session counts the same as a cancel.
        int retValue = 0;

        DataSource userData = OEServerConnection.getUserData();
        if( null != userData )
        {
            // check to see if this is a pms integrated login.
            if( userData.isIntegratedLogin() || userData.isPmsIntegratedLogin() )
            {
                // check integrated login session.
                boolean clearedSecurity = LogonViewUtil.verifyPassword( parent, false, true );
                // The integrated path only yields 1 or 0; -1 comes solely from the heritage
                // password comparison.
                retValue = clearedSecurity ? 1 : 0;
            }
            else
            {
                // not integrated; check heritage security.
                retValue = heritageVerifyOwner( userData, parent, titleKey, component );
            }
        }

        return retValue;
    }

    private static int heritageVerifyOwner( DataSource userData, Container parent, String titleKey, JComponent component )
    {
        int retValue = 0;
        OEMessageLogon oeLogon = (OEMessageLogon)userData.getOELogon();
        if( oeLogon != null )
        {
            String oeUserIDString = oeLogon.getOEUserID();

            OEUserNamePassword userPass;
            if( component != null )
            {
                userPass = new OEUserNamePassword( parent, titleKey, component );
            }
            else
            {
                userPass = new OEUserNamePassword( parent, titleKey );
            }
            userPass.setUserName( oeUserIDString );
            // The user name is preset to the logged-on order entry user and disabled, so only the
            // password can be entered.
            userPass.getUserNameTF().setEnabled( false );
            userPass.setVisible( true );
            if( userPass.cancelPressed() )
            {
                retValue = 0;
            }
            else
            {
                // Once the user has submitted, the result defaults to -1 and is raised to 1 only
                // if the typed password matches.
                retValue = -1;
                if( OEServerConnection.passwordMatch( new OEFieldPassword( userPass.getPassword() ) ) )
                {
                    retValue = 1;
                }
            }
            // The dialog is disposed on both the cancel and submit paths; when there is no logon
            // message, no dialog is created.
            userPass.dispose();
        }
        return retValue;

    }

    public static int verifyOwner( Container parent, String titleKey )
    {
        return verifyOwner( parent, titleKey, null );
    }

}
