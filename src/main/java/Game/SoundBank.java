package Game;

public final class SoundBank {
    
    int count; //number of instances of the sound
    String name;
    int first;
    int end;

    public SoundBank(int _count, String _filename) {
        count = _count;
        name =  _filename;
        // Instances of this sound occupy pool indices from first up to end, exclusive.
        first = SoundManager2.getCount();
        
        try {
            for (int i = 0; i < _count; i++) {
                SoundManager2.load(SoundBank.class.getResource("sounds/" + _filename));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a load failure, end still records the pool size, so only the instances that did
            // load are used.
            System.err.println("Error: Failed to load SoundBank " + this.toString());
        }
        
        end = SoundManager2.getCount();
    }
    
    public final String toString(){
        return name + " [" + count + "]";
    }

    
    /** Play on a free instance, or else on the one with the lowest loudness not above gain */
    public final void play(float gain, float pan){
        // A stopped instance is taken at once; otherwise the quietest one not louder than gain
        // is reused, and nothing plays if all are louder.
        float softest = gain;
        SoundClip softestSound = null;
        int i = first;
        while (i < end) {
            SoundClip sound = SoundManager2.getClip(i);
            if (!sound.playing) {
                softest = gain; softestSound = sound; break;
            } else {
                if (sound.getGainValue() <= softest) {
                    //Found better candidate than current best
                    softest = sound.getGainValue();
                    softestSound = sound;
                }
            }
            i++;
        }
        if (softestSound != null) softestSound.play(gain, pan);
    }

    public final void stopAll(){
        int i = first;
        while (i < end) {
            SoundClip sound = SoundManager2.getClip(i);
            sound.markStopped();
            i++;
        }
    }
}
