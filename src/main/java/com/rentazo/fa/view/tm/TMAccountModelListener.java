/*
 * Reacts to account-model events for one TradeManagerView by updating its selected accounts,
 * registering user status and refreshing the main frame's title. Each change runs through
 * InvokeSwing.now. Frame updates go through invokeFrame, which skips the work when no frame can be
 * found.
 */
package com.rentazo.fa.view.tm;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.acct.data.AccountModelAdapter;
import com.rentazo.fa.view.tm.container.ActionButtonTMPanel;

import java.util.Collection;
import java.util.function.Consumer;

/**
 * Accounts Model event listener for default TradeManagerView.
 */
public class TMAccountModelListener extends AccountModelAdapter {

	/**
	 * Cached at construction and null if the view had no parent frame then; getFrame falls back to
	 * a new lookup in that case.
	 */
	private TradeManagerMainFrame tradeManagerFrame;
	final TradeManagerView tradeManagerView;

	public TMAccountModelListener(final TradeManagerView tradeManagerView) {
		this.tradeManagerView = tradeManagerView;
		tradeManagerFrame = (TradeManagerMainFrame) tradeManagerView.getParentILFrame();
	}

	@Override
	public void accountsReceived(Collection<AccountNode> receivedAccountNodes) {
		InvokeSwing.now(() -> TargetUtil.registerUserStatus());
	}

	@Override
	public void accountQueryChanged(final Collection<AccountNode> queryAccountNodes, final Object source) {
		InvokeSwing.now(() -> {
			// The account action buttons are unselected only when the query change did not come
			// from a CBMainPanelActionPanel, so a selection made through those buttons is kept.
			if (source == null || !(source instanceof CBMainPanelActionPanel)) {
				ActionButtonTMPanel abTMPanel = tradeManagerView.getMainActionPanel();
				if (abTMPanel instanceof CBMainPanelActionPanel) {
					((CBMainPanelActionPanel)abTMPanel).unselectAccountActionButtons();
				}
			}

			tradeManagerView.setSelectedAccounts(queryAccountNodes);
			TargetUtil.registerUserStatus();
		});

		// The title update is queued as its own Swing task after the selection update.
		invokeFrame(f -> f.updateTitle());
	}

	@Override
	public void updateSelectedAccounts(boolean bMakeUIElementVisible) {
		invokeFrame(f -> f.updateTitle());
	}

	@Override
	public void accountsCleared() {
		// Clearing passes an empty list, not null, as the new selection.
		InvokeSwing.now(() -> tradeManagerView.setSelectedAccounts(ImmutableList.of()));
	}

	@Override
	public void serverConnectionName(String serverConnectionName) {
		invokeFrame(f -> {
			f.setServerConnectionName(serverConnectionName);
			f.updateTitle();
		});
	}

	private void invokeFrame(Consumer<TradeManagerMainFrame> consumer) {
		InvokeSwing.now(() -> {
			TradeManagerMainFrame frame = getFrame();
			if (frame == null)
				return;

			consumer.accept(frame);
		});
	}

	private TradeManagerMainFrame getFrame() {
		// The lookup result is not stored, so a frame that is attached after construction is found
		// again on every call.
		return tradeManagerFrame == null ? (TradeManagerMainFrame) tradeManagerView.getParentILFrame() : tradeManagerFrame;
	}

}
