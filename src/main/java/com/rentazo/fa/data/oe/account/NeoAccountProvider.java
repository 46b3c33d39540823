package com.rentazo.fa.data.oe.account;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEFieldTreePath;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

/**
 * Delivers the accounts of the order server connection's account collection, each placed in the
 * tree by its layout path (field 150), or directly under the root when it has none. The accounts
 * are delivered again whenever the collection is refilled.
 */
public class NeoAccountProvider implements AccountProvider, OEAccountCollection.OEAccountCollectionListener
{

   /**
    * An order server to log in to before the accounts are asked for, for tools that run without
    * the application's own login.
    */
   public static class SimpleOEConnection
   {
      private final String host;
      private final int port;
      private final CryptStore user;
      private final CryptStore password;

      public SimpleOEConnection(String host, int port, CryptStore user, CryptStore password)
      {
         this.host = host;
         this.port = port;
         this.user = user;
         this.password = password;
      }

      /** @return true when the login reached the server */
      boolean login()
      {
         final NServerConnection connection = OEServerConnection.createConnection(host, port);
         if (connection == null)
         {
            return false;
         }
         final OEFieldPassword passwordField = new OEFieldPassword(password.getString().toCharArray());
         return OEServerConnection.sendLogin(connection, user.getString(), passwordField,
               OEServerConnection.getOEConnectionFlavor());
      }
   }

   private final List<AccountProviderListener> listeners = new CopyOnWriteArrayList<>();

   private SimpleOEConnection simpleOEConnection;

   private boolean subscribed;

   /** set while subscribe adds this provider to the collection, which names its accounts at once */
   private boolean subscribing;

   public NeoAccountProvider()
   {
      super();
   }

   public void setSimpleOEConnection(SimpleOEConnection simpleOEConnection)
   {
      this.simpleOEConnection = simpleOEConnection;
   }

   @Override
   public void addListener(AccountProviderListener listener)
   {
      if (!listeners.contains(listener))
      {
         listeners.add(listener);
      }
   }

   @Override
   public void removeListener(AccountProviderListener listener)
   {
      listeners.remove(listener);
   }

   @Override
   public synchronized void subscribe()
   {
      if (simpleOEConnection != null && !OEServerConnection.isAuthenticated() && !simpleOEConnection.login())
      {
         StringOut.println("NeoAccountProvider: login to the order server failed");
      }
      final OEAccountCollection collection = OEServerConnection.getAccountCollection();
      if (!subscribed)
      {
         subscribing = true;
         collection.addOEAccountCollectionListener(this);
         subscribing = false;
         subscribed = true;
      }
      if (collection.getAccountInfoComplete())
      {
         // delivered after subscribe returns: callers such as the target plugin's portfolio bridge
         // subscribe before they have built what their account listeners use
         SwingUtilities.invokeLater(() -> accountInfoComplete(collection.getAccountList()));
      }
   }

   @Override
   public synchronized void cleanup()
   {
      if (subscribed)
      {
         OEServerConnection.getAccountCollection().removeOEAccountCollectionListener(this);
         subscribed = false;
      }
      listeners.clear();
   }

   @Override
   public void accountInfoComplete(List<OEMessageAccount> accounts)
   {
      if (subscribing)
      {
         return;
      }
      final List<AccountData> accountData = new ArrayList<>(accounts.size());
      for (OEMessageAccount account : accounts)
      {
         final AccountData data = toAccountData(account);
         if (data != null)
         {
            accountData.add(data);
         }
      }
      final String connectionName = OEServerConnection.getNServerConnectionName();
      for (AccountProviderListener listener : listeners)
      {
         listener.setServerConnectionName(connectionName);
         listener.clearAccounts();
         listener.addAccounts(accountData);
         listener.accountsComplete();
      }
   }

   @Override
   public void accountInfoClear()
   {
      for (AccountProviderListener listener : listeners)
      {
         listener.clearAccounts();
      }
   }

   /** @return the account under its layout path, or null when its name cannot be read */
   private static AccountData toAccountData(OEMessageAccount account)
   {
      try
      {
         final List<String> path = new ArrayList<>();
         final OEField layout = account.findField(150);
         if (layout instanceof OEFieldTreePath)
         {
            path.addAll(Arrays.asList(((OEFieldTreePath) layout).getPathTokens()));
         }
         if (path.isEmpty())
         {
            path.add(OEMessageAccountRoot.ROOT_DISPLAY_NAME);
            path.add(account.getAccountName());
         }
         else if (!path.get(path.size() - 1).equals(account.getAccountName()))
         {
            path.add(account.getAccountName());
         }
         return new AccountData(path, account);
      }
      catch (Exception e)
      {
         StringOut.printException(e);
         return null;
      }
   }
}
