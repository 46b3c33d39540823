package com.rentazo.fa.data.algoGenetics;

import java.util.Date;

/**
 * One line of a running sequence's log, as sent by the AlgoGenetics server in an order update:
 * sequence number, time, user, node and text (for instance entering or leaving a node).
 */
public class AGLogEntry {

    private long seqNo;
    private long datetime;
    private String orderId;
    private String userId;
    private String nodeId;
    private String text;

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * @return the time of the entry in milliseconds since the epoch
     */
    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the uuid of the node's data container
     */
    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "#" + seqNo + " " + new Date(datetime) + " [" + orderId + "/" + nodeId + "] " + userId + ": " + text;
    }
}
