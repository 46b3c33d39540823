package com.rentazo.fa.data.cos;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the order entry messages of the contingent order strategies: the strategy's own order
 * at the server (which carries the strategy's compressed XML), and the orders its actions send
 * (marked with their strategy in the order field id). The strategy's status follows them.
 */
public class OEEventListener extends EREventListener {

	private static final Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

	/** the strategy tree's nodes, by key */
	private final Map<String, DefaultMutableTreeNode> nodes;

	public OEEventListener(Map<String, DefaultMutableTreeNode> nodes) {
		super(nodes);
		this.nodes = nodes;
	}

	@Override
	public void doEvent(EventObject event) {
		if (!(event instanceof OEMessageReceivedEvent)) {
			return;
		}
		final OEMessage msg = ((OEMessageReceivedEvent) event).getMessage();
		if (msg == null || !COSModel.STRATEGY_SERVER_ID.equals(msg.getString(321))) {
			return;
		}
		try {
			final String orderID = msg.getString(COSModel.ORDER_FIELD_ID);
			if (msg.findField(462) != null) {
				targetOrderReceived(msg);
			} else if (orderID != null && orderID.lastIndexOf(':') > 0) {
				childOrderReceived(msg, orderID.substring(0, orderID.lastIndexOf(':')));
			}
		} catch (RuntimeException ex) {
			eventLog.warn("Unable to process strategy message", ex);
		}
	}

	/**
	 * The strategy's own order: the server's answer confirms the strategy's last update, and the
	 * order is kept as the strategy's target order, to be replaced or canceled when the strategy
	 * changes.
	 */
	private void targetOrderReceived(OEMessage msg) {
		final String clientOrderID = msg.getString(17);
		String strategyKey = clientOrderID == null ? null : COSModel.getTargetOrdersMap().get(clientOrderID);
		if (strategyKey == null) {
			final String xml = inflate(msg.findField(462));
			if (xml == null) {
				return;
			}
			strategyKey = COSModel.getStrategyKeyFromXML(xml);
		}
		final DefaultMutableTreeNode node = nodes.get(strategyKey);
		if (node == null || !(node.getUserObject() instanceof COStrategy)) {
			return;
		}
		final COStrategy strategy = (COStrategy) node.getUserObject();
		// the strategy server has the strategy's latest update
		strategy.setSent(true);
		COSModel.getTargetOrders().put(strategyKey, msg);
		if (clientOrderID != null) {
			COSModel.getTargetOrdersMap().put(clientOrderID, strategyKey);
			if (strategy.getOrderID() == null) {
				strategy.setOrderID(clientOrderID);
			}
		}
		final int action = msg.getLong(25) == null ? 0 : msg.getLong(25).getInteger();
		if (action == 6 || action == 14) {
			targetOrderEnded(strategy, msg, clientOrderID, action);
		}
		COSModel.notifyListeners(strategy);
	}

	/**
	 * The strategy's own order ended at the server (canceled or rejected): its reason goes into
	 * the strategy's audit, and a strategy still waiting for its triggers ends with it, EXPIRED
	 * once its time window has passed, else in ERROR when the order was rejected. The ended order
	 * no longer stands for the strategy, so publishing the strategy again sends a new one.
	 */
	private static void targetOrderEnded(COStrategy strategy, OEMessage msg, String clientOrderID, int action) {
		final long time = msg.getDateTime() == null ? System.currentTimeMillis() : msg.getDateTime().getDate().getTime();
		final String reason = msg.getString(45);
		COSModel.addAuditEntry(time, strategy.getKey(), clientOrderID, "Order " + clientOrderID
				+ (action == 6 ? " was canceled" : " was rejected") + (reason == null ? "" : ": " + reason));
		final COStrategy.State state = strategy.getStatusCode();
		if (state == COStrategy.State.ACTIVE || state == COStrategy.State.PENDING) {
			final boolean windowPassed = strategy.getStartTime() <= System.currentTimeMillis() && !strategy.isCurrentTimeInRange();
			final COStrategy.State ended = windowPassed ? COStrategy.State.EXPIRED : action == 14 ? COStrategy.State.ERROR : null;
			if (ended != null) {
				strategy.setStatusCode(ended);
				COSModel.addAuditEntry(time, strategy.getKey(), null, "Strategy status changed to: " + ended);
			}
		}
		COSModel.getTargetOrders().remove(strategy.getKey());
		COSModel.getTargetOrdersMap().remove(clientOrderID);
		strategy.setOrderID(null);
		COSModel.saveLayout();
	}

	/**
	 * An order sent by a strategy's action: its top-level strategy follows the order's status.
	 */
	private void childOrderReceived(OEMessage msg, String strategyKey) {
		final DefaultMutableTreeNode node = nodes.get(strategyKey);
		if (node == null || !(node.getUserObject() instanceof COStrategyElement)) {
			return;
		}
		COStrategyElement top = (COStrategyElement) node.getUserObject();
		while (top.getParent() != null) {
			top = top.getParent();
		}
		if (!(top instanceof COStrategy)) {
			return;
		}
		COSModel.StatusMinder statusMinder = COSModel.getStatusMinders().get(top.getKey());
		if (statusMinder == null) {
			statusMinder = new COSModel.StatusMinder((COStrategy) top);
			COSModel.getStatusMinders().put(top.getKey(), statusMinder);
		}
		if (statusMinder.updateStatus(msg)) {
			COSModel.notifyListeners(top);
		}
	}

	/**
	 * @return the strategy XML held compressed in the field, null when it can't be read
	 */
	private static String inflate(OEField payloadField) {
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(payloadField.getData()))) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return out.toString();
		} catch (IOException ex) {
			eventLog.debug("Unable to read strategy payload", ex);
			return null;
		}
	}
}
