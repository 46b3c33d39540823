/*
 * Holds one account overlay toggle method whose body does nothing.
 */
package com.rentazo.fa.view.chartfx;

public class JFXChartAccountManager
{
    public void toggleAccountOverlay()
    {
    }

}
