package com.rentazo.fa.data;

import com.rentazo.connection.ServerConstants;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Menu action moving the user's market data to another server: the user logs in to the server at
 * the address and port. The login talks to the network, so it runs on a thread of its own, one at
 * a time.
 */
public class MarketDataServerLoginTo implements ActionListener
{
    private static final AtomicBoolean loginRunning = new AtomicBoolean(false);

    private final UserData userData;
    private final String ipAddress;
    private final int port;

    public MarketDataServerLoginTo(UserData userData, String ipAddress, int port)
    {
        this.userData = userData;
        this.ipAddress = ipAddress;
        this.port = port;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public int getPort()
    {
        return port;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (userData == null || ipAddress == null || ipAddress.trim().isEmpty() || port == 0)
        {
            return;
        }
        if (!loginRunning.compareAndSet(false, true))
        {
            StringOut.println("Market data login to " + ipAddress + ":" + port + " ignored, a login is running");
            return;
        }
        Thread thread = new Thread(this::login, "MarketDataServerLoginTo " + ipAddress + ":" + port);
        thread.setDaemon(true);
        thread.start();
    }

    private void login()
    {
        try
        {
            StringOut.println("Market data login to " + ipAddress + ":" + port);
            NServerConnection previous = userData.getCurrentServerConnection();
            int error = userData.loginTo(false, ipAddress, port);
            if (error != ServerConstants.NERR_LOGIN_SUCCESS)
            {
                StringOut.println("Market data login to " + ipAddress + ":" + port + " failed, error " + error);
            }
            else if (previous != null && previous != userData.getCurrentServerConnection())
            {
                // the market data has moved: the server it came from is logged off
                previous.closeConnection();
            }
        }
        catch (RuntimeException e)
        {
            StringOut.printException(e);
        }
        finally
        {
            loginRunning.set(false);
        }
    }
}
