/*
 * Swing panel that lets a user pick accounts, open a number of PViewer tabs for one service
 * domain, and subscribe all tabs to one query built from the selected accounts. A ServiceListener
 * actor is created in the constructor and stopped in discard; it registers with the OE account
 * collection and fills the account list once, from the first non-empty complete message. The
 * spinner adds or removes tabs as a stack. The shared queryRequest field records whether a
 * subscription is active, so tabs added while subscribed join it at once. The subscribe button
 * swaps between its two commands only when the matching action succeeds.
 */
package com.rentazo.fa.view.tm.support;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.swing.DefaultEventListModel;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.QueryRequests;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class PViewerPanel extends JPanel implements ChangeListener, ActionListener
{
   /**
    * Button labels paired with the action commands that actionPerformed switches on; the one
    * button flips between the two pairs.
    */
   private static final String SUBSCRIBE = "Subscribe";
   private static final String CMD_SUBSCRIBE = "cmd.subscribe";
   private static final String UNSUBSCRIBE = "Unsubscribe";
   private static final String CMD_UNSUBSCRIBE = "cmd.unsubscribe";

   final ServiceDomain serviceDomain;
   /**
    * Backs accountsList through a DefaultEventListModel, so clearing or filling it in setAccounts
    * changes what the list shows.
    */
   final EventList<Account> accounts = new BasicEventList<>();
   final JList<Account> accountsList;
   final JSpinner numViewsSpinner;
   final ActorRef serviceListenerRef;
   /**
    * Used as a stack: push and pop both work on the head, so the most recently added tab is the
    * first removed and tab ids stay 1 to n.
    */
   final ArrayDeque<PViewTab> viewers = new ArrayDeque<>();
   final JTabbedPane tabPane = new JTabbedPane();
   /**
    * Present exactly while a subscription is active; subscribe refuses to run while it is present,
    * and unsubscribe acts only when it is present.
    */
   private Optional<AbstractQueryRequest> queryRequest = Optional.empty();

   public PViewerPanel(ServiceDomain serviceDomain)
   {
      this.serviceDomain = serviceDomain;
      setLayout(new MigLayout());

      accountsList = new JList<>(new DefaultEventListModel<>(accounts));
      accountsList.setBorder(BorderFactory.createLineBorder(Color.BLACK));
      add(new JScrollPane(accountsList), "dock west");

      JLabel label = new JLabel(String.format("# %s Views", serviceDomain));
      // Starts at 1 with bounds 1 to 1000, matching the single tab created by incrementViews
      // below, so the spinner value and viewers.size() agree from the start.
      numViewsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
      numViewsSpinner.addChangeListener(this);
      ((JSpinner.DefaultEditor) numViewsSpinner.getEditor()).getTextField().setColumns(4);
      add(label, "pushx, ax right");
      add(numViewsSpinner, "ax right");

      JButton subscribe = new JButton(SUBSCRIBE);
      subscribe.setActionCommand(CMD_SUBSCRIBE);
      subscribe.addActionListener(this);
      add(subscribe, "wrap");

      add(tabPane, "spanx, push, grow");
      incrementViews();

      // The actor gets a reference to this panel and calls setAccounts on it from its own thread
      // once accounts arrive.
      serviceListenerRef = TMSystem.system().actorOf(
         Props.create(ServiceListener.class, this),
         PathId.fromClass(ServiceListener.class).toAkkaUniqueId());
   }

   public void discard()
   {
      // Stopping the actor runs its postStop, which removes the listener from the account
      // collection.
      TMSystem.system().stop(serviceListenerRef);
      // Each tab's viewer is disposed before its component leaves the tab pane; afterwards the
      // deque, the subscription and the account list are emptied and all child components are
      // removed.
      for (PViewTab viewTab : viewers)
      {
         viewTab.dispose();
         tabPane.remove(viewTab.getComponent());
      }
      viewers.clear();
      queryRequest = Optional.empty();
      accounts.clear();
      this.removeAll();
   }

   static class ServiceListener extends UntypedAbstractActor
   {
      /**
       * Set by the first non-empty complete message; every later message is ignored.
       */
      private boolean isAccountsReceived = false;

      private final PViewerPanel readerPanel;
      private final OEAccountCollection.OEAccountCollectionListener collectionListener;
      private final OEAccountCollection accountCollection;

      public ServiceListener(PViewerPanel readerPanel)
      {
         this.readerPanel = readerPanel;
         // The listener is built around this actor's own reference, so collection events come back
         // as messages to onReceive.
         collectionListener = OEAccountCollectionActor.createOEAccountCollectionListener(getSelf());
         accountCollection = OEServerConnection.getAccountCollection();
         accountCollection.addOEAccountCollectionListener(collectionListener);
      }

      @Override
      public void postStop() throws Exception
      {
         accountCollection.removeOEAccountCollectionListener(collectionListener);
         super.postStop();
      }

      @Override
      public void onReceive(Object message) throws Exception
      {
         if (message instanceof OEAccountCollectionActor.CompleteOEMessageAccounts)
         {
            completeAccounts((OEAccountCollectionActor.CompleteOEMessageAccounts) message);
         }
         else
         {
            // Any other message type is passed to unhandled.
            unhandled(message);
         }
      }

      void completeAccounts(OEAccountCollectionActor.CompleteOEMessageAccounts completeAccounts)
      {
         if (isAccountsReceived)
         {
            return;
         }

         // An empty message leaves the flag unset, so a later non-empty one can still fill the
         // list.
         if (completeAccounts.isEmpty())
         {
            return;
         }
         isAccountsReceived = true;
         // Each order message is turned into an Account, and the panel receives the whole list in
         // one call.
         List<Account> accounts = completeAccounts.stream()
            .map(Account::fromOrderMessage)
            .collect(Collectors.toList());
         readerPanel.setAccounts(accounts);
      }
   }

   /**
    * One numbered tab holding its own PViewer; subscribe and unsubscribe pass straight to that
    * viewer.
    */
   static class PViewTab
   {
      final String name;
      final int id;
      final PViewer viewer;

      PViewTab(int id, ServiceDomain serviceDomain)
      {
         this.id = id;
         // Converts the domain's string from UPPER_UNDERSCORE to UpperCamel and appends the id, so
         // a domain string MY_DOMAIN with id 2 gives the title MyDomain 2.
         this.name = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, serviceDomain.toString()) + " " + String.valueOf(id);
         viewer = new PViewer();
      }

      public void dispose()
      {
         viewer.dispose();
      }

      public Component getComponent()
      {
         return viewer.getComponent();
      }

      String getName()
      {
         return name;
      }

      int getId()
      {
         return id;
      }

      void subscribe(AbstractQueryRequest queryRequest)
      {
         viewer.subscribeByQueryRequest(queryRequest);
      }

      void unsubscribe()
      {
         viewer.unsubscribe();
      }
   }

   /**
    * Replaces the whole list rather than merging into it; the change goes through InvokeSwing.now
    * because the caller runs on an actor thread, not the Swing thread.
    */
   void setAccounts(Collection<Account> accounts)
   {
      InvokeSwing.now(() ->
      {
         this.accounts.clear();
         this.accounts.addAll(accounts);
         revalidate();
      });
   }

   @Override
   public void stateChanged(ChangeEvent e)
   {
      Object value = numViewsSpinner.getValue();
      // A value that is not an Integer leaves the tabs unchanged.
      if (!(value instanceof Integer))
      {
         return;
      }

      int viewSize = (int) value;
      // The tab count moves one step at a time to the spinner value: with 3 tabs and value 1,
      // decrementViews runs twice and removes tabs 3 and 2; with value 4, incrementViews adds one
      // tab with id 4.
      int deltaViews = viewSize - viewers.size();
      if (deltaViews < 0)
      {
         while (viewers.size() > viewSize)
         {
            decrementViews();
         }
      }
      else
      {
         while (viewers.size() < viewSize)
         {
            incrementViews();
         }
      }
   }

   private void incrementViews()
   {
      // The id comes from the current count, which relies on removals always taking the newest
      // tab; with tabs 1 and 2 open, the next tab is 3.
      int id = viewers.size() + 1;
      PViewTab viewTab = new PViewTab(id, serviceDomain);
      tabPane.add(viewTab.getName(), viewTab.getComponent());
      viewers.push(viewTab);
      // A tab created while a subscription is active subscribes to the same request, so all tabs
      // show the same query.
      if (queryRequest.isPresent())
      {
         viewTab.subscribe(queryRequest.get());
      }
   }

   private void decrementViews()
   {
      // pop takes the head, which is the tab pushed last.
      PViewTab viewTab = viewers.pop();
      viewTab.dispose();
      tabPane.remove(viewTab.getComponent());
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      switch (e.getActionCommand())
      {
         case CMD_SUBSCRIBE:
         {
            // The button text and command change only when subscribe succeeds, so a refused
            // attempt leaves the button showing Subscribe.
            if (subscribe())
            {
               if (e.getSource() instanceof JButton)
               {
                  JButton source = (JButton) e.getSource();
                  source.setText(UNSUBSCRIBE);
                  source.setActionCommand(CMD_UNSUBSCRIBE);
               }
            }
            break;
         }
         case CMD_UNSUBSCRIBE:
         {
            // Likewise, the button returns to Subscribe only if there was an active subscription
            // to end.
            if (unsubscribe())
            {
               if (e.getSource() instanceof JButton)
               {
                  JButton source = (JButton) e.getSource();
                  source.setText(SUBSCRIBE);
                  source.setActionCommand(CMD_SUBSCRIBE);
               }
            }
            break;
         }
         default:
            break;
      }
   }

   private boolean subscribe()
   {
      // Refuses when already subscribed or when there are no tabs; returning false keeps the
      // button state unchanged.
      if (this.queryRequest.isPresent())
      {
         return false;
      }
      if (viewers.isEmpty())
      {
         return false;
      }
      ImmutableList.Builder<Account > builder = ImmutableList.builder();
      // Collects the selected accounts in ascending index order; an empty selection still builds a
      // request, with an empty account-number list.
      for (int i : accountsList.getSelectedIndices())
      {
         builder.add(accountsList.getModel().getElementAt(i));
      }
      List<Account> subscribeAccounts = builder.build();

      // One request is built from the account numbers and shared by every tab, then stored so that
      // later tabs join it.
      AbstractQueryRequest queryRequest =
         QueryRequests.defaultRequestFor(serviceDomain,
            subscribeAccounts.stream().map(a -> a.getAccountNumber()).collect(Collectors.toList()));
      for (PViewTab viewer : viewers)
      {
         viewer.subscribe(queryRequest);
      }
      this.queryRequest = Optional.of(queryRequest);
      return true;
   }

   private boolean unsubscribe()
   {
      // Each tab is unsubscribed and the stored request is cleared, which lets subscribe run
      // again.
      if (this.queryRequest.isPresent())
      {
         for (PViewTab viewer : viewers)
         {
            viewer.unsubscribe();
         }
         this.queryRequest = Optional.empty();
         return true;
      }
      return false;
   }

   public static void main(String[] args)
   {
      // The logins and the service domain are taken from the program arguments, or fall back to
      // the given defaults.
      MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
      OELogin.loginOrElse(args, OELogin.SAVOEDEV);
      ServiceDomain serviceDomain = ServiceDomain.fromArgsOrElse(args, ServiceDomain.PORTFOLIO);

      // The frame is built on the Swing event thread; setSize after pack replaces the packed size
      // with 800 by 600.
      SwingUtilities.invokeLater(() ->
      {
         LookAndFeelUtil.installLafNimbus();
         JFrame frame = new JFrame();
         frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         frame.setLayout(new BorderLayout());

         PViewerPanel readerPanel = new PViewerPanel(serviceDomain);
         frame.add(readerPanel, BorderLayout.CENTER);

         frame.pack();
         frame.setSize(800, 600);
         frame.setVisible(true);
      });
   }
}
