package com.rentazo.fa.data.oe;

/**
 * The order server connection under the name its callers use. All of its state and behaviour is
 * the static members of {@link OEServerConnectionImpl}, reached through this class.
 */
public class OEServerConnection extends OEServerConnectionImpl {
}
