package com.rentazo.fa.view.oe.customTicket.cm;

import com.rentazo.util.StringComparator;

/**
 * just sort ticket names alphabetically, except keep system tickets separate from user tickets.
 */
public class OECustomTicketComparator extends StringComparator
{
	/**
	 * Nulls sort first. System tickets sort before user tickets, then by name.
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		if (o1 == null) {
			return o2 == null ? 0 : -1;
		}

		if (o2 == null) {
			return 1;
		}

		boolean isSystemO1 = false;
		boolean isSystemO2 = false;
		String nameO1 = null, nameO2 = null;
		// An object that is not an OECustomTicket counts as a user ticket with a null name.
		if (o1 instanceof OECustomTicket) {
			nameO1 = ((OECustomTicket) o1).getTicketName();
			isSystemO1 = ((OECustomTicket) o1).isSystemTicket();
		}
		if (o2 instanceof OECustomTicket) {
			nameO2 = ((OECustomTicket) o2).getTicketName();
			isSystemO2 = ((OECustomTicket) o2).isSystemTicket();
		}

		if (isSystemO1 != isSystemO2) {
			// always list system tickets before non-system tickets
			if (isSystemO1) {
				return -1;
			} else {
				return 1;
			}
		}

		// Either name may be null here.
		return super.compare(nameO1, nameO2);
	}
}
