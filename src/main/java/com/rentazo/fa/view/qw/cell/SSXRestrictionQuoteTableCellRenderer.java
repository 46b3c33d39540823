/*
 * Maps the first character of the inherited string cell text to a localized restriction message
 * from the IdeaLink bundle. Empty text, or any character other than 0, 1 or 2, gives an empty
 * string.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

public class SSXRestrictionQuoteTableCellRenderer extends StringQuoteTableCellRenderer
{
    /**
     * One handler shared by every instance, looked up when the class loads.
     */
    protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Returns the localized text for the SSX restriction code.
     *
     * @return String
     */
    public String getCellText()
    {
        String cellText = "";
        String code = super.getCellText();
        if (code.length() > 0)
        {
            // Only the first character is read, so a code such as 1A still maps to the code 1
            // message.
            switch (code.charAt(0))
            {
                case '0':
                {
                    cellText = theStringBundle.getResourceString("FB_SSX_Restriction_Code_0");
                    break;
                }
                case '1':
                {
                    cellText = theStringBundle.getResourceString("FB_SSX_Restriction_Code_1");
                    break;
                }
                case '2':
                {
                    cellText = theStringBundle.getResourceString("FB_SSX_Restriction_Code_2");
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        return cellText;
    }
}
