package com.rentazo.fa.data.oe.algo.fixatdl;

/**
 * Constants shared by the FIXatdl strategy definitions and the components that show them: the
 * XML namespaces of the definition files and the text that stands for a null value.
 */
public interface FXConstants {
    String CORE_NAMESPACE = "http://www.fixprotocol.org/FIXatdl-1-1/Core";
    String LAYOUT_NAMESPACE = "http://www.fixprotocol.org/FIXatdl-1-1/Layout";
    String FLOW_NAMESPACE = "http://www.fixprotocol.org/FIXatdl-1-1/Flow";
    String VALIDATION_NAMESPACE = "http://www.fixprotocol.org/FIXatdl-1-1/Validation";
    /**
     * Namespace of this product's extensions to the schema.
     */
    String RENTAZO_NAMESPACE = "Rentazo";

    /**
     * A value, initValue or wire value of this text means "no value".
     */
    String NULL_VALUE = "{NULL}";
}
