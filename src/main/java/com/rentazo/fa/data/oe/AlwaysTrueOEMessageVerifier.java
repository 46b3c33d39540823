package com.rentazo.fa.data.oe;

/**
 * A verifier that lets every message through: {@link DefaultOEMessageVerifier} under the name its
 * callers use.
 */
public class AlwaysTrueOEMessageVerifier extends DefaultOEMessageVerifier {
}
