/*
 * Shows a modal dialog in which the user picks one position reconciliation account from a list
 * that can be filtered. The inner list loads every account once when it is built, from
 * PosReconPropertyButton, and keeps a map from display name to account. A Swing timer polls the
 * Find field every half second and rebuilds the list of visible names whenever the text changes.
 * The arrow keys in the Find field move the list selection. OK, or a double-click, stores the
 * chosen account and disposes the dialog, while Cancel leaves no result. Callers read the outcome
 * through getSelectedAccount or okButtonClicked.
 */
package com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconView;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * position recon account selection dialog
 */

// ****************************************************************************
//
//                       PosReconSelectAccountDialog
//
// ****************************************************************************
final public class PosReconSelectAccountDialog
	extends NDialog
	implements ActionListener
{
	private static final String TITLE = "Position Reconciliation Account";
	private static final String PROMPT = "Select the Account";
	final private PosReconView parentView;
	private JTextField filterField = new JTextField();
	private AccountsJList accountsJList = new AccountsJList();
	private JButton okButton;
	/**
	 * Set to true only by the OK branch of actionPerformed, and getSelectedAccount returns a
	 * result only when this flag is true.
	 */
	private boolean okButtonClicked = false;

	/**
	 * Lets dispose run its body once only, and makes list clicks or button events that arrive
	 * after disposal do nothing.
	 */
	private AtomicBoolean isDisposed = new AtomicBoolean(false);
	/**
	 * Holds the last filter already applied, trimmed and lowercased. Because it starts empty, the
	 * timer does not refilter until the field holds something other than spaces.
	 */
	private String lastFilterText = "";
	private Timer timer;

	/**
	 * Remembered so that Cancel can copy it back into selectedAccount.
	 */
	private OEMessageAccount initialSelectedAccount;
	private OEMessageAccount selectedAccount;
	
	private static final long serialVersionUID = 1L;



	// ************************************************************************
	//
	//                       PosReconSelectAccountDialog
	//
	// ************************************************************************
	public PosReconSelectAccountDialog(View view, Container parent, OEMessageAccount initialSelection) 
	{
		super(parent, TITLE, true);

		// Any view that is not a PosReconView makes this cast throw ClassCastException.
		this.parentView = (PosReconView) view;

		initialSelectedAccount = initialSelection;
		// The panels are built before the initial selection is applied and before the timer
		// starts. initButtonPanel assigns okButton, and the double-click handler reads that field
		// only when a click happens.
		JPanel findPanel  = initFilterPanel();
		JPanel mainPanel  = initMainPanel();
		JPanel buttonBar  = initButtonPanel();

		// Selects and scrolls to the row whose display name matches, and null clears the
		// selection.
		accountsJList.setSelectedAccount(initialSelection);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(findPanel, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonBar, BorderLayout.SOUTH);
		View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(true);
		pack();

		// periodically re-filter the list when the filter text changes
		timer = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
		            // Swing timers fire on the event thread, so reading the field and rebuilding
		            // the list here needs no locking.
		            String text = filterField.getText();
		            text = text.trim().toLowerCase();
		            // If the user types "Ab " after "ab", both reduce to "ab", so the list is not
		            // rebuilt.
		            if (!text.equals(lastFilterText))
		            {
		                lastFilterText = text;
		                accountsJList.doFilterText(text);
		            }
			}	
		});
		
		// Coalescing merges queued ticks when the event thread falls behind, so one slow refilter
		// does not cause a burst of catch-up runs.
		timer.setCoalesce(true);
		timer.setRepeats(true);
		timer.start();
	}



	// ************************************************************************
	//
	//                       getSelectedAccount
	//
	// ************************************************************************
	public OEMessageAccount getSelectedAccount()
	{
		// After Cancel or closing the window this returns null, even though Cancel copies the
		// initial account into selectedAccount. After OK with no row selected it also returns
		// null, while okButtonClicked() reports true.
		OEMessageAccount account = null;
		
		if (okButtonClicked)
			account = selectedAccount;
		
		return account;
	}

	
	
	// ************************************************************************
	//
	//                       dispose
	//
	// ************************************************************************
	@Override
	public void dispose()
	{
	    // compareAndSet makes repeated calls, such as an OK click followed by a window close, stop
	    // the timer and dispose only once.
	    if (isDisposed.compareAndSet(false, true))
	    {
	        // Without this call the repeating timer would keep polling the field after the window
	        // is gone.
	        timer.stop();
	        super.dispose();
	    }
	}

	
	
	// ************************************************************************
	//
	//                       initFilterPanel
	//
	// ************************************************************************
	private JPanel initFilterPanel()
	{
		JLabel findLabel = new JLabel("Find");
		filterField.addKeyListener(new KeyListener()
		{
			public void keyTyped(KeyEvent e)
			{
			}
			
			public void keyReleased(KeyEvent e)
			{
			
				// The release is forwarded only once a row is selected, matching keyPressed, which
				// forwards the press in that same case.
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
				{
					if (accountsJList.getSelectedIndex() != -1)
					{
						accountsJList.dispatchEvent(e);
					}
				}			
			}
			
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)
				{
					// With nothing selected, the first arrow press selects row 0 if the list has
					// rows. It does not move the selection.
					if (accountsJList.getSelectedIndex() == -1)
					{
						if (accountsJList.getRowCount() > 0)
							accountsJList.setSelectedIndex(0);
						// Consuming the press stops the text field from also handling it.
						e.consume();
					}
					else
					{
						// Once a row is selected, the arrow press goes to the list, so its own key
						// handling moves the selection up or down.
						accountsJList.dispatchEvent(e);
					}
				}
			}
		});
		


		// Five columns, being a margin, the label, a gap, the stretching field and a margin. The
		// cell "2,2" means column 2 of row 2.
		JPanel panel = new JPanel(new FormLayout("5dlu, default, 2dlu, fill:default:grow, 5dlu", "5dlu, default, 0dlu"));
		panel.add(findLabel, "2,2");
		panel.add(filterField, "4,2");
		
		return panel; 
	}



	// ************************************************************************
	//
	//                       initMainPanel
	//
	// ************************************************************************
	private JPanel initMainPanel()
	{
		accountsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		accountsJList.addMouseListener(new MouseAdapter()
		{
			    public void mouseClicked(MouseEvent e)
			    {
			    	// A click that is still queued after dispose must not trigger OK again.
			    	if (isDisposed.get())
			    		return;
			    	
			    	if (e.getClickCount() == 2) 
			    	{
			    		// A double-click first selects the row it lands on, and doClick then runs
			    		// actionPerformed with okButton as the source. That stores this row and
			    		// closes the dialog.
			    		SwingUtilities.invokeLater(() -> okButton.doClick());
			        }
			    }
		});		
				
		JScrollPane scrollPane = new JScrollPane(accountsJList);
		DividerTitle header = ViewDefaults.getTitleDivider(PROMPT, SwingConstants.LEFT);

		// The list column is at least 100dlu wide and takes any extra width, and row 3 gives the
		// scroll pane the extra height.
		JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:[100dlu, default]:grow, 5dlu",
				"5dlu, default, fill:default:grow, 5dlu"));
		mainPanel.add(header, "2,2");
		mainPanel.add(scrollPane, "2,3");

		return mainPanel;
	}



	// ************************************************************************
	//
	//                       initButtonPanel
	//
	// ************************************************************************
	private JPanel initButtonPanel()
	{
		okButton = new JButton(OK_STRING);
		okButton.setOpaque(false);
		JButton cancelButton = new JButton(CANCEL_STRING);
		cancelButton.setOpaque(false);

		List<JButton> buttonList = new ArrayList<>();
		buttonList.add(okButton);	
		buttonList.add(cancelButton);
		
		// Both buttons share actionPerformed, which tells them apart by the event source.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		installKeyboardActions(okButton, cancelButton);
		
		return createButtonPanelNew(buttonList, true);
	}



	// ************************************************************************
	//
	//                       actionPerformed
	//
	// ************************************************************************
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (isDisposed.get())
			return;
		
		// Any source other than okButton is handled as a cancel.
		if (event.getSource() == okButton)
		{
			okButtonClicked = true;
			// The account is looked up by the display name of the selected row, so with no row
			// selected this stores null.
			selectedAccount = accountsJList.getSelectedAccount();
			dispose();
		}
		else
		{
			okButtonClicked = false;
			selectedAccount = initialSelectedAccount;
			dispose();
		}
	}
	
	// ************************************************************************
	//
	//                       okButtonClicked
	//
	// ************************************************************************
    public boolean okButtonClicked()
    {
        // Can be true while getSelectedAccount returns null, namely when OK was pressed with no
        // row selected.
        return okButtonClicked;
    }
    


    // ************************************************************************
    //
    //                     AccountsJList
    //
    // ************************************************************************
	public class AccountsJList extends JList<String>
	{
		/**
		 * Maps each display name to its account. With duplicate names, the account put last wins.
		 */
		HashMap<String, OEMessageAccount>  allMap = new HashMap<String, OEMessageAccount>();
		/**
		 * The full account list in its source order, and each filter pass scans it.
		 */
		List<OEMessageAccount> allAccounts = null;
		/**
		 * A reusable buffer for the names that pass the current filter. It is cleared at the start
		 * of every pass.
		 */
		Vector<String> names = new Vector<String>();
		
		public AccountsJList()
		{
			super();
			setSelectionBackground(LAFSettings.getSelectedTextBgColor());
			setSelectionForeground(LAFSettings.getSelectedTextFgColor());
			
			populateList();

			// The visible row count is clamped to the range 10 to 20. For example, 5 accounts give
			// 10 rows, 14 give 14 and 35 give 20.
			int count = getModel().getSize();
			int visibleRows = count;
			if (visibleRows < 10)
				visibleRows = 10;
			else if (visibleRows > 20)
				visibleRows = 20;
			
			setVisibleRowCount(visibleRows);
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		

		// ********************************************************************
		//
		//                     getRowCount
		//
		// ********************************************************************
		public int getRowCount()
		{
			return getModel().getSize();
		}
		
		
		
		// ********************************************************************
		//
		//                     getSelectedAccount
		//
		// ********************************************************************
		public OEMessageAccount getSelectedAccount()
		{
			OEMessageAccount account = null;

			// The list holds names only, so the name is mapped back to its account through allMap.
			String name = getSelectedValue();
			if (name != null)
			{
				account = allMap.get(name);
			}
			
			return account;
		}
		

		
		// ********************************************************************
		//
		//                     setSelectedAccount
		//
		// ********************************************************************
		public void setSelectedAccount(OEMessageAccount account)
		{
		    if (account == null)
		    {
		        super.setSelectedIndex(-1);
		    }		    
		    else
		    {
    			String name = account.getDisplayName();
    			if (name != null)
    			{
    				// Passing true scrolls the matching row into view.
    				setSelectedValue(name, true);
    			}
		    }
		}
		

		
		// ********************************************************************
		//
		//                     doFilterText
		//
		// ********************************************************************
		public void doFilterText(String inText)
		{
    		// The input arrives already trimmed and lowercased from the timer, and the match is
    		// against lowercased display names.
    		boolean startWith = true;
    		String findText = inText;
    		if (inText != null && !inText.isEmpty())
    		{
        		boolean isQuoted = false;
        		// A leading quote is removed, along with a trailing one if present, and it forces
        		// a prefix match. So "*ab" in quotes searches for names that begin with *ab.
        		if (findText.startsWith("\""))
        		{
        			isQuoted = true;
        			findText = findText.substring(1);
        			if (findText.endsWith("\""))
        			{
        				findText = findText.substring(0, findText.length() - 1);
        			}
        		}
        		
    			// An unquoted leading asterisk switches to a substring match. For example, "*fund"
    			// keeps every name containing "fund", and "fund" keeps only names that start with
    			// it.
    			if (findText.startsWith("*") && isQuoted == false)
    			{
    				startWith = false;
    				findText = findText.substring(1);
    			}
            }
    		    		
    		// An empty search, including a lone asterisk or a lone quote, shows every account.
    		boolean doFilter = findText != null && findText.length() > 0;

    		names.clear();
    		for (int i = 0; i < allAccounts.size(); ++i)
    		{
    			try
    			{
    				OEMessageAccount account = allAccounts.get(i);
    				String name = account.getDisplayName();
    				if (doFilter)
    				{
    					String lowername = name.toLowerCase();
    					if (startWith)
    					{
    						if (lowername.startsWith(findText))
    							names.add(name);
    					}
    					else
    					{
    						if (lowername.contains(findText))
    							names.add(name);
    					}
    				}
    				else
    				{
    					names.add(name);
    				}
    			}
    			catch (Exception e)
    			{
    				// An account whose name lookup throws is logged and left out, and the other
    				// accounts are still listed.
    				StringOut.printException(e);
    			}
    		}
    		
    		String namesArray[] = new String[names.size()];
    		// setListData installs a new model, which clears any previous selection.
    		setListData(names.toArray(namesArray));
    		
			// After a non-empty filter, the first match is selected so that OK picks it at once.
			// An unfiltered list stays with nothing selected.
			if (doFilter && names.isEmpty() == false)
    		{
    			setSelectedIndex(0);
    		}			
		}		
		
		

		// ********************************************************************
		//
		//                     populateList
		//
		// ********************************************************************
		public void populateList()
		{
			// Called from the list constructor, so allAccounts and allMap are filled before the
			// dialog applies its initial selection.
			allAccounts = getAccountList();
			
			String namesArray[] = new String[allAccounts.size()];
			for (int i = 0; i < allAccounts.size(); ++i)
			{
				try
				{
					OEMessageAccount account = allAccounts.get(i);
					String name = account.getDisplayName();
					namesArray[i] = name;
					// The map keeps the names in the same form as the list rows, which is what
					// lets getSelectedAccount find the account again.
					allMap.put(name, account);
				}
				catch (Exception e)
				{
					StringOut.printException(e);
				}
			}
		
			setListData(namesArray);
		}



		// ********************************************************************
		//
		//                     getAccountList
		//
		// ********************************************************************
		private List<OEMessageAccount> getAccountList()
		{
			// The accounts come from a static method of PosReconPropertyButton, so every dialog
			// shows the list that method returns when it is built.
			return PosReconPropertyButton.getAccountList();
		}



		// ********************************************************************
		//
		//                     findAccount
		//
		// ********************************************************************
	    @SuppressWarnings("unused")
		private OEMessageAccount findAccount(String  accountDisplayName)
		{
			return PosReconPropertyButton.findAccount(accountDisplayName);
		}
	}
}
