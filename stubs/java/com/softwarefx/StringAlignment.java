/*
 * Stand-in for com.softwarefx.StringAlignment (part of a commercial chart renderer, not rebuilt
 * here), written for this project from its callers. It keeps what the callers set and draws no
 * chart.
 */
package com.softwarefx;

/**
 * Where a label sits along its line; FAR is its far end.
 */
public enum StringAlignment
{
    FAR
}
