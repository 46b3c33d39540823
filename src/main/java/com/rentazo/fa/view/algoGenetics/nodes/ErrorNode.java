/*
 * Graph view node for error handling, built on an ErrorNodeData with a warning icon. It carries an
 * error policy and the vertex that caused the error, and its text shows the name followed by the
 * policy when one is set.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGErrorPolicy;
import com.rentazo.fa.data.algoGenetics.ErrorNodeData;

public class ErrorNode extends AGViewNode {
    private AGErrorPolicy errorPolicy;
    private AGVertexObject causeVertex;

    public ErrorNode() {
        super(new ErrorNodeData(), "warning001.png");
    }

    @Override
    public String getText() {
        if (errorPolicy != null) return getName() + ": " + errorPolicy.toString();
        else return getName();
    }

    @Override
    public void loadData(AGDataNode dataNode) {
        // Only the data node is stored; the policy and cause vertex come solely from their
        // setters.
        setDataNode(dataNode);
    }

    public AGErrorPolicy getErrorPolicy() {
        return errorPolicy;
    }

    public void setErrorPolicy(final AGErrorPolicy _errorPolicy) {
        this.errorPolicy = _errorPolicy;
    }

    public AGVertexObject getCauseVertex() {
        return causeVertex;
    }

    public void setCauseVertex(final AGVertexObject _causeVertex) {
        this.causeVertex = _causeVertex;
    }
}
