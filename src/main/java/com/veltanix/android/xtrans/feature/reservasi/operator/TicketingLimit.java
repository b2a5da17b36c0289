/*
 * Holds the minDate and maxDate longs that Agen.render reads from the "ticketingLimit" JSON
 * object; it is Serializable so it can travel with Agen.
 */
package com.veltanix.android.xtrans.feature.reservasi.operator;

import java.io.Serializable;

public class TicketingLimit implements Serializable {

    public long minDate;
    public long maxDate;

    public TicketingLimit() {
    }

    public TicketingLimit(long minDate, long maxDate) {
        this.minDate = minDate;
        this.maxDate = maxDate;
    }
}
