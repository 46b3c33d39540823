/*
 * Helpers for moving orders between accounts: a permission check, a leaf-account test, recovery of
 * dragged order messages widened to every table row sharing field 684, two in-place pruning
 * filters and the sending of move requests. The methods share no state; the pruning methods
 * rewrite the caller's list, so they can filter a list before it is passed to moveOrderMessage.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A collection of helper methods to support moving orders
 */
public final class OrderMoveService {
	private OrderMoveService() {
	}

	/**
	 * Returns true only when a connected message exists and it either allows moving orders or
	 * marks a superuser; with no connection the result is false.
	 */
	public static boolean canCurrentUserMoveOrders() {
		boolean bRetval = false;

		OEConnected oeMessageConnected = OEServerConnectionImpl.getConnectedMessage();

		if ((oeMessageConnected != null)
				&& ((oeMessageConnected.canMoveOrders()) || (oeMessageConnected.isSuperuser())))
			bRetval = true;

		return bRetval;
	}

	/**
	 * Any non-null account that is neither a group nor the root counts as a leaf; null gives
	 * false.
	 */
	public static boolean isLeafAccount(OEMessageAccount accountSelected) {
		if ((accountSelected != null)
				&& (!(accountSelected instanceof OEMessageAccountGroup))
				&& (!(accountSelected instanceof OEMessageAccountRoot))) {
			return true;
		}

		return false;
	}

	/**
	 * Any failure while reading the transfer data is printed and gives an empty list, as does data
	 * that is not a List.
	 */
	public static List<OEMessage> getTransferedOrderMessages(Transferable transferable,
			OELogTableModel oeLogTableModel){
		List<OEMessage> retval = new ArrayList<OEMessage>();

		Object data = null;
		try {
			data = transferable.getTransferData(TransferableOrder.OEMESSAGE_FLAVOR);
			
			if (data instanceof List) {
				// The cast is unchecked, so elements are only checked as OEMessage when they are
				// used.
				List<OEMessage> msgList = castMessages(data);
				retval = getMessagesByParentIDs(msgList, oeLogTableModel);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return retval;
	}
	
	@SuppressWarnings("unchecked")
	private static List<OEMessage> castMessages(Object data){
		return (List<OEMessage>) data;
	}
	
	/**
	 * The result starts as a copy of the input, then gains each table row message whose field 684
	 * equals an input message's field 684, skipping any already present by equals. A null list
	 * gives null, and a null model returns the same list instance. Example: input [A] with 684 = P
	 * and rows B and C also holding P gives [A, B, C].
	 */
	public static List<OEMessage> getMessagesByParentIDs(List<OEMessage> msgList, OELogTableModel model) {
		if (msgList == null)
		{
			return null;
		}
		
		if (model == null) {
			return msgList;
		}
		
		ArrayList<OEMessage> retval = new ArrayList<OEMessage>();
		retval.addAll(msgList);

		for (OEMessage msg1 : msgList) {
			OEField field1 = msg1.findField(684);
			if (field1 == null)
				continue;

			//get all orders that have the same parentID
			List<MessageTableRowAdaptor> list2 = model.findMessage(field1);

			for (MessageTableRowAdaptor adaptor : list2) {
				OEMessage msg2 = adaptor.getOrderMessage();
				OEField field2 = msg2.findField(684);
				if (field2 != null && field1.equals(field2)) {
					if (!retval.contains(msg2))
						retval.add(msg2);
				}
			}
		}

		return retval;
	}

	/**
	 * Drops each message whose source account equals toAccount; messages whose account can't be
	 * resolved are kept.
	 */
	public static void pruneLikeAccounts(OEMessageAccount toAccount, List<OEMessage> messages){
		List<OEMessage> keepem = new ArrayList<OEMessage>();
		
		for(OEMessage message : messages){
			OEMessageAccount account = getSourceAccount(message);
			if(account == null || account.equals(toAccount) == false)
				keepem.add(message);
		}
		
		// Clearing and refilling keeps the caller's list object, so that list must be modifiable.
		messages.clear();
		messages.addAll(keepem);
	}
	
	public static void prunePendingOrders(List<OEMessage> messages){
		List<OEMessage> keepem = new ArrayList<OEMessage>();
		
		for(OEMessage message : messages){
			if(message.isPending() == false)
				keepem.add(message);
		}
		
		messages.clear();
		messages.addAll(keepem);
	}
	
	/**
	 * Sends at most one request per key, where the key is field 253 or, for option strategies,
	 * field 684; null messages and null keys are skipped.
	 */
	public static void moveOrderMessage(OEMessageAccount toAccount, List<OEMessage> messages) {
		//create a set of parent orders that we've sent out a move request for.
		HashSet<String> sentAlready = new HashSet<String>();

		for (OEMessage mm : messages) {
			if (mm == null)
				continue;
			try {
				String orderID = mm.getString(253);
				// Option strategy legs that share field 684 map to the same key, so only the first
				// leg sends a request; without 684 the leg's own field 253 is used.
				if (mm.isOptionStrategy()) {
					String parentID = mm.getString(684);
					if (parentID != null)
						orderID = parentID;
				}
				
				//if this parent order has already been moved, then do nothing.
				if(orderID == null || sentAlready.contains(orderID))
					continue;
				
				//add the orderID to the set of moved orders.
				sentAlready.add(orderID);
				// The key is recorded before this lookup, so a message with no source account
				// still blocks later messages with the same key.
				OEMessageAccount account = getSourceAccount(mm);
				
				if(account == null)
					continue;
				
				String accountString =  account.getAccountName();
				// The request carries the key, the source account name, and the target account's
				// number and name.
				OEMessage moveMessage = OEMessageFactory.createOEMessage(14848);
				moveMessage.addField(new OEFieldString(14856, orderID));
				moveMessage.addField(new OEFieldString(347, accountString));
				moveMessage.addField(new OEFieldLong(60, toAccount.getAccountNumber()));
				moveMessage.addField(new OEFieldString(24, toAccount.getAccountName()));

				// add Limit and Stop fields
				moveMessage.addField(mm.findField(51));
				moveMessage.addField(mm.findField(29));

				OEServerConnection.sendMessage(moveMessage);
			} catch (Exception e1) {
				// A failure on one message is printed, and the loop goes on with the next.
				e1.printStackTrace();
			}
		}

	}
	
	/**
	 * Looks up the account by the integer value of field 60 in the connection's account
	 * collection; a null message or a missing field gives null.
	 */
	private static OEMessageAccount getSourceAccount(OEMessage message){
		if(message == null)
			return null;
		
		OEFieldLong accountField = message.getLong(60);
		if(accountField == null)
			return null;
		
		return OEServerConnectionImpl.getAccountCollection().getAccount(accountField.getInteger());
	}
}
