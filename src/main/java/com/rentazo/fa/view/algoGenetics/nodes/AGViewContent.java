/*
 * Contract for cloneable view content that supplies display text and its backing data content.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataContent;

public interface AGViewContent extends Cloneable {
    public Object clone();

    public String getText();

    public AGDataContent getDataContent();
}
