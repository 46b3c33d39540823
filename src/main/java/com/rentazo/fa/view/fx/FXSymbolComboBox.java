/*
 * An editable string combo box, so the user can type a value that is not in its list.
 */
package com.rentazo.fa.view.fx;

import javafx.scene.control.ComboBox;

public class FXSymbolComboBox extends ComboBox<String>
{
    public FXSymbolComboBox() {
        this.setEditable(true);
    }
}
