/*
 * Declares no members, so it holds no state and offers no methods.
 */
package com.rentazo.fa.view.pvbchart;

public class BenchmarkUtil
{
}
