package Game;

/** Describes the timings for a sequence of frames */
public final class FrameSequence {
    public final int id;
    public final boolean loop;
    public final int[] durations;
    public int[] counters;
    public final int totalDuration; //The total time represented by all the frames

    private boolean enabled;

    private static final int[] EMPTY_DURATIONS = new int[0];
    
    public FrameSequence(int multiple, boolean loop) {
        this(multiple, loop, true);
    }
    
    public FrameSequence(int multiple, boolean loop, boolean enabled) {
        this(multiple, loop, EMPTY_DURATIONS, enabled);
    }
    
    public FrameSequence(int multiple, boolean loop, int[] frames) {
        this(multiple, loop, frames, true);
    }
    
    /**
     * The frame array is kept as given, not copied; totalDuration is its sum, e.g. {2,3,5} gives
     * 10.
     */
    public FrameSequence(int multiple, boolean loop, int[] frames, boolean enabled){
        this.id = multiple;
        this.loop = loop;
        this.durations = frames;
        this.enabled = enabled;

        // One counter per frame, so counters always has the same length as durations.
        counters = new int[durations.length];
        
        int tDuration = 0;
        for (int i = 0; i < durations.length; i++) {
            tDuration += durations[i];
        }
        this.totalDuration = tDuration;
    }

    public final boolean isEnabled() { return enabled; }
}
