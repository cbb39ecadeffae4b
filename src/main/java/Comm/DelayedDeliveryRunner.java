package Comm;

/**
 * A thread that delivers data after a given delay.
 */
class DelayedDeliveryRunner implements Runnable
{
    private final ReliableUdpLink link;
    
    DelayedDeliveryRunner(ReliableUdpLink link) {
	this.link = link;
    }
    
    public final void run() {
	while (ReliableUdpLink.isBoundOf(this.link)) {
	    ReliableUdpLink.deliverDueOf(this.link);
	    
	    try {
		// Sleep for 10ms.  This thread is only started when
		// an artificial delay is added, so polling 10ms delay
		// on packets is not a big deal.
		Thread.sleep(10);
	    } catch (Exception e) {}
	}
    }
}
