package Game;

/** A network message format: id, reliable flag, byte size of each int parameter */
public final class FrameSequence {
    public final int id;
    public final boolean reliable;
    public final int[] paramSizes;
    public int[] params;
    public final int totalSize; //The total byte size of all the params

    private boolean enabled;

    private static final int[] EMPTY_SIZES = new int[0];
    
    public FrameSequence(int id, boolean reliable) {
        this(id, reliable, true);
    }
    
    public FrameSequence(int id, boolean reliable, boolean enabled) {
        this(id, reliable, EMPTY_SIZES, enabled);
    }
    
    public FrameSequence(int id, boolean reliable, int[] paramSizes) {
        this(id, reliable, paramSizes, true);
    }
    
    /**
     * The paramSizes array is kept as given, not copied; totalSize is its sum, e.g. {2,3,5} gives
     * 10.
     */
    public FrameSequence(int id, boolean reliable, int[] paramSizes, boolean enabled){
        this.id = id;
        this.reliable = reliable;
        this.paramSizes = paramSizes;
        this.enabled = enabled;

        // One param per size, so params always has the same length as paramSizes.
        params = new int[paramSizes.length];
        
        int total = 0;
        for (int i = 0; i < paramSizes.length; i++) {
            total += paramSizes[i];
        }
        this.totalSize = total;
    }

    public final boolean isEnabled() { return enabled; }
}
