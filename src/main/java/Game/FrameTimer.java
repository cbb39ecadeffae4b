package Game;

import timing.HighResTimer;

public final class FrameTimer {
    GameMain game;
    
    private static final int nAvg = 100;
    private long tickCount; //Count of ticks since the last reset
    
    private double frameStart; //The time (from HighResTimer) that the last tick occurred
    private long startMillis; //The time (from HighResTimer) that the last tick occurred, rounded
    
    public double debt;  // How much sleep time is carried over to the following frames
    public double idealSleep; //How long the last sleep should have (ideally) been
    public long bias;  /* The number of milliseconds we would ideally like to add between frames to adjust the avg */
    
    public long fps, sentRate, frameTime, receivedRate; //Statistics; may be uninitialised before first report
                                                          //in which case they will be zero.
    public long sentTotal, receivedTotal; //Link bytes since the start
    public long reliableSends, unreliableSends; //Packets handed to the link, by kind
    //Circular buffer for storing frame tick times:
    private int head; private long[] frameTimes; //next cell to be filled
    private int tail; private long[] tickStamps;
    private int[] drawCounts; //number of frames drawn in each cycle
    private int[] idleCounts; //number of frames skipped in each cycle
    private int[] sentBytes; //bytes sent in each cycle
    private int[] receivedBytes; //bytes received in each cycle
    
    private boolean ready;
    
    public FrameTimer(GameMain _game){
        game = _game;
        tickCount = 0;
        bias = 0; debt = 0;
        fps = 0; sentRate = 0; frameTime = 0; receivedRate = 0;
        startMillis =0;
        head = 0; frameTimes = new long[nAvg];
        tail = 0; tickStamps = new long[nAvg];
        drawCounts = new int[nAvg];
        idleCounts = new int[nAvg];
        sentBytes = new int[nAvg];
        receivedBytes = new int[nAvg];
    }
    
    /**
     * With nAvg 100, index 0 maps to 99 instead of -1.
     */
    private final int previousIndex(int i){
        // nAvg is added first to keep the result non-negative
        return (i + nAvg - 1) % nAvg;
    }
    
    private final int nextIndex(int i){
        return (i + 1) % nAvg;
    }
    
    private final int sum(int[] array){
        int total = 0;
        for (int i = 0; i < array.length; i++)
            total += array[i];
        return total;
    }
    
    /** Called once per frame (not once per tick!) to mark the timer */
    public final void tick(){
        
        frameStart = HighResTimer.elapsedMillis();
        startMillis = Math.round(frameStart);
        
        tickCount++;
        frameTimes[head] = startMillis;
        head = nextIndex(head);
        
        tickStamps[tail] = startMillis;
        tail = nextIndex(tail);
        // The slot just advanced to is zeroed so the new cycle's draw, idle and time sums start
        // fresh.
        this.drawCounts[tail] = 0;
        this.idleCounts[tail] = 0;
        this.sentBytes[tail] = 0;
        this.receivedBytes[tail] = 0;
        
        //Update the fps counter after every Global.frameMillis frames:
        if ((tickCount % Global.frameMillis) == 0) {
            long timeSpan;
            // A zero stamp means the buffer has not wrapped yet, so the span is measured from slot
            // 0.
            if (tickStamps[tail] == 0) //if not yet filled
                timeSpan = tickStamps[previousIndex(tail)] - tickStamps[0];
            else
                timeSpan = tickStamps[previousIndex(tail)] - tickStamps[tail];
            if (timeSpan != 0) {
                // Sums over the buffer are scaled to per-second figures; timeSpan of zero is
                // skipped to avoid division by zero.
                this.frameTime = 1000*(sum(drawCounts)+sum(idleCounts))/timeSpan;
                this.sentRate = 1000*sum(sentBytes)/timeSpan;
                this.receivedRate = 1000*sum(receivedBytes)/timeSpan;
            }
        }
        
        //Recalculate the bias every Global.frameMillis frames:
        if ((tickCount % Global.frameMillis) == 0) {
            long timeSpan, frameSpan;
            if (frameTimes[head] == 0) { //if not yet filled
                timeSpan = frameTimes[previousIndex(head)] - frameTimes[0];
                // Before wrapping, head equals the number of stamps recorded, giving the frame
                // count for the average.
                frameSpan = head;
            } else {
                timeSpan = frameTimes[previousIndex(head)] - frameTimes[head];
                frameSpan = nAvg;
            }
            if (timeSpan != 0) fps = 1000*frameSpan / timeSpan;
            
            double avg = (double)timeSpan / frameSpan;
            // Target sleep is the frame period minus the average time spent working, excluding the
            // sleep already added.
            int newSleep = (int) Math.round(Global.frameRate - (avg - bias));
            
            
            if (newSleep < 0) newSleep = 0;
            // A changed bias clears the frame history so the next average reflects only the new
            // setting.
            if (newSleep != bias) {
                reset();
                bias = newSleep; 
            }
            
            ready = true;
        }
    }
    
    /** Sleep long enough to match the target frame rate, carrying the accumulated
     * error (limited to +/-200) over into the following sleeps.
     */
    public final void sleepToTarget(){
        try {
            idealSleep = Global.frameRate - (HighResTimer.elapsedMillis() - frameStart);
            // Sleep at least 1 ms so the thread always yields, even when the frame overran.
            // The sleep is its own figure; bias stays as tick() computed it.
            long sleep = Math.round(idealSleep + debt);
            Thread.sleep(Math.max(1, sleep));
            debt += ((Global.frameRate - (HighResTimer.elapsedMillis() - frameStart)));
            // Debt is clamped to plus or minus 200 so a long stall cannot cause a burst of long or
            // zero sleeps.
            if (debt > 200) debt = 200;
            else if (debt < -200) debt = -200;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    public final String describe(){
        return
            "fps = " + fps + "\n" +
            "bias = " + bias + "\n" +
            "debt = " + debt + "\n" +
            "ideal = " + idealSleep + "\n" +
            "sends = " + reliableSends + " reliable, " + unreliableSends + " unreliable";
    }
    
    /** Return true if there is a new report from the frame timer */
    public final boolean consumeReport(){
        boolean result = ready;
        ready = false;
        return result;
    }

    public final void reset(){
        for (int i = 0; i < nAvg; i++) frameTimes[i] = 0;
        head = 0;
    }

    public final void recordDraw(boolean rendering){
        if (rendering)
            this.drawCounts[this.tail] += 1;
        else
            this.idleCounts[this.tail] += 1;
    }

    /** Counts a packet handed to the link */
    public final void countSend(boolean reliable){
        if (reliable)
            reliableSends++;
        else
            unreliableSends++;
    }

    public final void addLinkCounts(long[] counts) {
        // counts holds the link counters {sent packets, sent bytes, received packets, received
        // bytes} since the last call (ReliableUdpLink.drainCounters).
        this.sentBytes[this.tail] += counts[1];
        this.receivedBytes[this.tail] += counts[3];
        sentTotal += counts[1];
        receivedTotal += counts[3];
    }
}
