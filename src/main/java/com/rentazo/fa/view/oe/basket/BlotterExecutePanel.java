/*
 * A panel with two buttons that slice the blotter table's basket. Slice All calls the table's
 * slice routine directly. Slice and Execute takes a duplicate entry list, waits a second on a
 * background thread, and then runs a chain of checks on the event dispatch thread: AltID
 * verification, an optional odd-lot check and the table's slicing validation. If all of them pass,
 * a percentage dialog follows, and when it is accepted with a nonzero percentage one slice is
 * created and executed. Any failed check ends the chain without further messages.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.BasketOddLotSizeWarningRow;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.oe.AltIdVerifier;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class BlotterExecutePanel extends JPanel implements ActionListener
{
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String TITLE = theStringBundle.getString("BEP_Title");
    private static final String SLICE_STRING = theStringBundle.getString("BEP_SliceAll");
    private static final String SLICE_AND_EXECUTE_STRING = theStringBundle.getString("BEP_SliceAndExecute");
    private static final Font basketFont = FontList.getMasterList().getFont("Basket");
    private final JButton sliceAll = new JButton(SLICE_STRING);
    private final JButton sliceAndExecute = new JButton(SLICE_AND_EXECUTE_STRING);
    private final BlotterTable table;
    private final BasketExplorerView basketExplorerView;

    public BlotterExecutePanel(BasketExplorerView basketExplorerView, BlotterTable table)
    {
        super();

        this.table = table;
        this.basketExplorerView = basketExplorerView;

        addComponents();
    }

    private void addComponents()
    {
        sliceAll.setFont(basketFont);
        sliceAndExecute.setFont(basketFont);

		sliceAll.addActionListener(this);
		sliceAndExecute.addActionListener(this);

		final JPanel mainParentPanel = new JPanel(new BorderLayout());
        mainParentPanel.setOpaque(false);

		final JPanel mainPanel = new JPanel(new GridLayout(2, 1, 5, 5));
        mainPanel.setOpaque(false);

		mainPanel.add(sliceAll);
		mainPanel.add(sliceAndExecute);
		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		mainParentPanel.setBorder(ViewDefaults.getTitleBorder(TITLE));

        mainParentPanel.add(mainPanel, BorderLayout.CENTER);

        NPanel.addCentered(mainParentPanel, this);

        addComponentNames();
    }

    private void addComponentNames()
    {
        sliceAll.setName("button.slice.all");
        sliceAndExecute.setName("button.slice.and.execute");
    }

    /**
     * Returns true for a null or empty list. Otherwise it gathers one message per entry with an
     * AltID problem, and in blocking mode removes that entry from the list. When there are
     * messages, the dialog's answer decides the result. A list left empty always yields false,
     * even if the dialog answered OK.
     */
    private static boolean verifyAltIds(final Container parent, final BasketEntryList entryList) {
		boolean okToContinue = true;

		if (entryList != null && entryList.size() > 0) {
			// true to drop entries with AltID errors and block sending
			boolean dontAllow = AltIdVerifier.dontAllowSendOnMissingAltIds();
			Iterator<BasketEntry> iter = entryList.iterator();
			final ArrayList<String> errList = new ArrayList<String>();
			while (iter.hasNext()) {
				BasketEntry entry = iter.next();
                String err = AltIdVerifier.getAltIdValidationMessageString(parent, entry.getSymbolDataBlocking());
				if (err != null) {
					errList.add(err);
					if (dontAllow) {
						entryList.removeEntry(entry);	
					}
				}
			}
			if (errList.size() > 0) {
				//now determine what to show in regards to treating the problems as warnings (easily ignored) or errors (prevent submit)
				String prompt = dontAllow ? "<br>You cannot continue.<br>\u00A0" : "<br>Continue with the orders that can be sent?<br>\u00A0";
				String title = dontAllow ? "AltID Errors" : "Verify Warnings";
				String errorMsg = "There are AltID errors.";
				okToContinue = AltIdVerifier.getOKFromShownDialog(title, parent, errorMsg, errList, null, null, prompt, false, dontAllow);
			}
			
			if (entryList.size() == 0) {
				okToContinue = false;
			}
		}
		
		return okToContinue;
    }

    /**
     * Each entry with a nonzero size, symbol data and a nonzero attribute read into roundLotSize
     * is checked for a remainder. For example, a size of 250 against 100 leaves 50 and is listed,
     * while 300 leaves 0 and is not. The warning dialog appears only when something is listed, and
     * its OK result becomes the return value.
     */
    protected boolean verifyOddLotOrders(final Container parent, BasketEntryList basketEntryList) {

        final ArrayList<BasketOddLotSizeWarningRow> oddLotBasketEntries = new ArrayList<BasketOddLotSizeWarningRow>();

        // The row number advances for every entry, including skipped ones, so each warning row
        // keeps the entry's position in the list, counting from 1.
        int rowNumber = 1;
        for (Iterator<BasketEntry> iterator = basketEntryList.iterator(); iterator.hasNext();) {
            BasketEntry basketEntry = iterator.next();

            SymbolData symbolData = basketEntry.getSymbolDataBlocking();

            double size = basketEntry.getAttributeDoubleValue(BasketConstants.BLOTTER_ORDER_SIZE);

            if (size != 0.00 && symbolData != null) {
                SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
                // A zero divisor is skipped before the modulo is taken.
                if (roundLotSize != null && ((Long) roundLotSize.getValue()).longValue() != 0) {
                    double sizeMod = size % ((Long) roundLotSize.getValue()).longValue();
                    if (sizeMod != 0) {
                        SymbolAttributeData tradeLotSize = symbolData.getAttribute(2351);

                        BasketOddLotSizeWarningRow basketOddLotSizeWarningRow = new BasketOddLotSizeWarningRow(rowNumber,
                            symbolData.getDisplaySymbolString(), size, ((Long) roundLotSize.getValue()).doubleValue(),
                            tradeLotSize);
                        oddLotBasketEntries.add(basketOddLotSizeWarningRow);
                    }
                }
            }

            rowNumber++;
        }

        if (oddLotBasketEntries.size() > 0)
        {
            final BasketOddLotWarningDialog dialog = new BasketOddLotWarningDialog(parent, oddLotBasketEntries);
            if (dialog.getOkButtonClicked())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Commits any cell edit in progress before the table's entries are read.
        table.stopEditing();

        final String command = e.getActionCommand();

		if (SLICE_STRING.equals(command))
        {
            table.doSlice(true);
        } else if (SLICE_AND_EXECUTE_STRING.equals(command))
        {
            final BasketEntryList originalEntryList = table.generateBasketEntryList();
            final BasketEntryList entryList = originalEntryList.createDuplicateList();

			final Container parent = this;

			new Thread(new Runnable() {

				@Override
				public void run()
				{
					// wait briefly, then show the dialogs in a later event dispatch cycle
					try
					{
						// An interrupt is only printed; the checks still run afterwards.
						Thread.sleep(1000);
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					SwingUtilities.invokeLater(new Runnable() { //wrap it as an invokeLater and place it on the event dispatch thread
						@Override
						public void run() {
							boolean isOK = verifyAltIds(parent, entryList);
							if (!isOK) {
								return;
							}

							if (OESettingsData.requireVerifyOddLotOrder())
							{
								isOK = verifyOddLotOrders(parent, entryList);
								if (!isOK) {
									return;
								}
							}

							// Validation sees the list after verifyAltIds may have removed
							// entries.
							if (table.validateForSlicing(true, entryList))
							{
								final BasketSlicePercentageDialog trapStyleDialog = new BasketSlicePercentageDialog(BlotterExecutePanel.this);
								if (trapStyleDialog.getOkButtonClicked())
								{
									// The don't-save call is paired with the save call below,
									// which runs whether the percentage is zero or not.
									basketExplorerView.doingSomethingSoDontSave();
									double slicepercentage = trapStyleDialog.getSlicePercentage();
									// A zero percentage skips slicing entirely.
									if (slicepercentage != 0.00)
									{
										final boolean originalQuantity = trapStyleDialog.isOriginalQuantity();
										String sliceName = trapStyleDialog.getSliceName();
										double percentage[] = { slicepercentage };
										// Requests one slice with the dialog's percentage as the
										// only array element. Only the first returned node is
										// executed, and a null or empty result executes nothing.
										SliceBasketEntryTreeNode sliceNodes[] = table.createSlices(sliceName, 1, 1.0, percentage, true, originalQuantity);
										if (sliceNodes != null && sliceNodes.length > 0)
										{
											basketExplorerView.executeSlice(sliceNodes[0]);
										}
									}
									basketExplorerView.doneDoingSomethingSoSave();
								}
							}
						} //end of inner run (on event dispatch thread)
					}); //end of inner invokeLater
                } //end of outer run
            }).start(); //end of outer thread
        }
    }

    public void cleanup()
    {

	}
  }
