/*
 * Shows one monitored pair as a clickable panel with its name, destination, and bid and ask
 * prices, and fires an ActionEvent to registered listeners on a left-button press. The panel
 * registers itself as a mouse listener and as a change listener on the pair. symbolChanged only
 * raises a flag, and the bid and ask labels are refreshed later when updateQuotesIfNeeded is
 * called, on whatever thread makes that call. A popup menu copies the pair name to the system
 * clipboard or, after confirmation, deletes the pair through MonitoredPairMgr. dispose detaches
 * every listener and drops the pair reference.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PairsLookupButton extends JPanel implements MouseListener, MouseMotionListener, NSymbolChangedListener, ClipboardOwner
{
    /**
     * The pair being shown; read by the labels, the popup actions and the quote refresh, and set
     * to null by dispose.
     */
    private MonitoredPair mPair;

    private JLabel pairSymbolName = new JLabel();
    private NLabel destLabel = new NLabel("DEST:");
    private NLabel destField = new NLabel();
    private NLabel bidLabel = new NLabel("BID:");
    private NLabel askLabel = new NLabel("ASK:");
    private NLabel bidField = new NLabel(" ");
    private NLabel askField = new NLabel(" ");

    /**
     * Listeners that doAction calls in registration order; duplicates are kept, so a listener
     * added twice is called twice.
     */
    private Vector<ActionListener> listeners = new Vector<ActionListener>();
    /**
     * Starts true so the first updateQuotesIfNeeded call refreshes even if no change event has
     * arrived; compareAndSet then clears it, so several change events between two calls collapse
     * into one refresh.
     */
    private AtomicBoolean hasChanges = new AtomicBoolean(true);

    public PairsLookupButton(MonitoredPair mPair)
    {
        super();

        this.mPair = mPair;

        this.putClientProperty("disableTexturePaint", Boolean.TRUE);

        this.initComponents();
        this.initListeners();

        // set the values:
        this.pairSymbolName.setText(mPair.getName());
        this.destField.setText(mPair.getDest());
        // Reads the current bid and ask directly without touching hasChanges, so the next
        // updateQuotesIfNeeded still refreshes once.
        updateQuotes();
    }

    public void dispose()
    {
        // The action listeners are cleared first so later clicks reach no one; mPair is nulled
        // last because disposeListeners still needs it to unregister from the pair.
        this.listeners.clear();
        this.disposeListeners();
        this.mPair = null;
    }

    public MonitoredPair getMonitoredPair()
    {
        return this.mPair;
    }

    private void initComponents()
    {
        this.setFocusable(false);
        CellConstraints ccb = new CellConstraints();

        pairSymbolName.setForeground(LAFSettings.getReadOnlyLabelColor());
        destLabel.setFontSizeAdjustPct(0.9);
        destField.setFontSizeAdjustPct(0.9);
        bidLabel.setFontSizeAdjustPct(0.9);
        askLabel.setFontSizeAdjustPct(0.9);
        bidField.setFontSizeAdjustPct(0.9);
        askField.setFontSizeAdjustPct(0.9);

        // Inner grid: a 4dlu indent, a label column, a 4dlu gap and a growing value column; rows 1
        // to 3 hold DEST, BID and ASK.
        JPanel destBidAskPanel = new JPanel(new FormLayout("4dlu, default, 4dlu, fill:default:grow", "default, default, default"));
        destBidAskPanel.setOpaque(false);
        destBidAskPanel.add(destLabel, ccb.xy(2, 1));
        destBidAskPanel.add(destField, ccb.xy(4, 1));
        destBidAskPanel.add(bidLabel, ccb.xy(2, 2));
        destBidAskPanel.add(bidField, ccb.xy(4, 2));
        destBidAskPanel.add(askLabel, ccb.xy(2, 3));
        destBidAskPanel.add(askField, ccb.xy(4, 3));

        // Outer grid: the middle column is at least 150px wide and grows between 3dlu margins; the
        // name sits in the growing row 2 and the detail panel in row 3, with 2px padding rows at
        // top and bottom.
        this.setLayout(new FormLayout("3dlu, fill:[150px,default]:grow, 3dlu", "2px, fill:default:grow, default, default, 2px"));
        this.setOpaque(false);
        this.add(pairSymbolName, ccb.xy(2, 2));
        this.add(destBidAskPanel, ccb.xy(2, 3));
    }

    private void initListeners()
    {
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        mPair.addListener(this);
    }

    private void disposeListeners()
    {
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
        // Guarded so that a second dispose, after mPair is already null, does not fail.
        if (mPair != null)
            mPair.removeListener(this);
    }

    public void addActionListener(ActionListener listener)
    {
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        listeners.remove(listener);
    }

    private void doAction()
    {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "MonitoredPairButtonClicked");

        // Iterates the Vector directly, so a listener must not add or remove listeners inside
        // actionPerformed, or the iterator throws ConcurrentModificationException.
        for (ActionListener buttonListener : listeners)
        {
            buttonListener.actionPerformed(event);
        }
    }

    //
    // From MouseListener and MouseMotionListener and ClipboardOwner
    //

    @Override
    public void mouseEntered(MouseEvent e)
    {
        // Becoming opaque lets the highlight background paint at all; every label switches to the
        // selected-text foreground so it stays readable on it.
        this.setOpaque(true);
        this.setBackground(LAFSettings.getSelectedTextBgColor());
        pairSymbolName.setForeground(LAFSettings.getSelectedTextFgColor());
        destLabel.setForeground(LAFSettings.getSelectedTextFgColor());
        destField.setForeground(LAFSettings.getSelectedTextFgColor());
        bidLabel.setForeground(LAFSettings.getSelectedTextFgColor());
        bidField.setForeground(LAFSettings.getSelectedTextFgColor());
        askLabel.setForeground(LAFSettings.getSelectedTextFgColor());
        askField.setForeground(LAFSettings.getSelectedTextFgColor());
        this.repaint();
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        // Reverses mouseEntered: the panel becomes transparent, the name goes back to the
        // read-only color used in initComponents and the other labels take the label color.
        this.setOpaque(false);
        this.setBackground(LAFSettings.getPanelBgColor());
        pairSymbolName.setForeground(LAFSettings.getReadOnlyLabelColor());
        destLabel.setForeground(LAFSettings.getLabelFgColor());
        destField.setForeground(LAFSettings.getLabelFgColor());
        bidLabel.setForeground(LAFSettings.getLabelFgColor());
        bidField.setForeground(LAFSettings.getLabelFgColor());
        askLabel.setForeground(LAFSettings.getLabelFgColor());
        askField.setForeground(LAFSettings.getLabelFgColor());
        this.repaint();
    }

    @Override
    public void mousePressed(MouseEvent me)
    {
        // Platforms raise the popup trigger on press or on release, so all three mouse callbacks
        // check for it; a press that opens the menu does not also fire the action.
        if (doPopupMenuCheck(me))
        {
            return;
        }

        // Only the left button fires the action; other presses that are not popup triggers are
        // ignored.
        if (me.getButton() == MouseEvent.BUTTON1)
        {
            doAction();
        }
    }

    @Override
    public void mouseReleased(MouseEvent me)
    {
        doPopupMenuCheck(me);
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        doPopupMenuCheck(me);
    }

    @Override
    public void mouseDragged(MouseEvent me)
    {
    }

    @Override
    public void mouseMoved(MouseEvent me)
    {
    }

    private boolean doPopupMenuCheck(MouseEvent me)
    {
        // Ordinary events return false with no side effects; otherwise a fresh menu is built for
        // each trigger and shown at the pointer, relative to the component that received the
        // event.
        if (!me.isPopupTrigger())
            return false;

        JPopupMenu popup = new JPopupMenu();
        final JMenuItem copySymbolMenuItem = new JMenuItem("Copy Pair Symbol");
        popup.add(copySymbolMenuItem);
        copySymbolMenuItem.addActionListener((e) -> {postToClipboard(mPair.getName());});

        final JMenuItem deleteSymbolMenuItem = new JMenuItem("Delete Pair");
        popup.add(deleteSymbolMenuItem);
        deleteSymbolMenuItem.addActionListener( (e) ->
            {
                handleDeletePair();
            });

        popup.show(me.getComponent(), me.getX(), me.getY());
        return true;
    }

    private void handleDeletePair()
    {
        String prompt = "\nDeleting Pair Symbol     " + mPair.getName() + "    \n\n  ";
        int selection = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(this), prompt, "Confirm Delete Pair?", JOptionPane.OK_CANCEL_OPTION);
        // OK_CANCEL_OPTION returns OK_OPTION, which has the same value as YES_OPTION, so OK
        // proceeds; Cancel or closing the dialog returns without deleting.
        if (selection != JOptionPane.YES_OPTION)
            return;

        // The panel's hashCode is passed along with the pair; this method itself does not remove
        // the panel.
        MonitoredPairMgr.deleteMonitoredPair(mPair, this.hashCode());
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents)
    {
    }

    private void postToClipboard(String text)
    {
        // Null or empty text leaves the clipboard unchanged; otherwise this panel becomes the
        // clipboard owner, and lostOwnership ignores losing that ownership.
        if (text != null && (text.length() > 0))
        {
            StringSelection stringSelection = new StringSelection(text);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(stringSelection, this);
        }
    }

    public void updateQuotesIfNeeded()
    {
        // Atomically reads and clears the flag, so when several threads call this only one of them
        // relabels for each batch of changes.
        if (this.hasChanges.compareAndSet(true, false))
        {
            updateQuotes();
        }
    }

    private void updateQuotes()
    {
        bidField.setText(mPair.getBidPriceStr());
        askField.setText(mPair.getAskPriceStr());
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
    {
        // Only marks the quotes stale; the labels change on the next updateQuotesIfNeeded call.
        this.hasChanges.set(true);
    }

    @Override
    public int getChangeTypeMask()
    {
        // A fixed mask handed back to the change source; this class does not interpret its bits.
        return 25;
    }
}
