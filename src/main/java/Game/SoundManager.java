/*
 * Plays game sounds from a fixed table of 14 SoundBank objects, loaded the first time sound is
 * enabled and addressed by index. The table and the enabled flag are static, so all instances
 * share them. findSound turns a file name into an index, returning 0 when the table is not loaded
 * or the name is not found. Disabling stops every bank but keeps the table, so enabling sound
 * again does not reload it.
 */
package Game;

public final class SoundManager
    {
        public static SoundBank[] sounds;
        private static boolean enabled;
        //
        private void loadSounds()
        {
            System.out.print("Loading sounds...");
            sounds = new SoundBank[14];
            sounds[0] = new SoundBank(5,"fireBullet.wav");
            sounds[1] = new SoundBank(1,"engine.wav");
            sounds[2] = new SoundBank(5,"planeExplosion.wav");
            sounds[3] = new SoundBank(5,"bulletHitGround.wav");
            sounds[4] = new SoundBank(5,"bulletHitPlane.wav");
            sounds[5] = new SoundBank(3,"planeCollision.wav");
            sounds[6] = new SoundBank(3,"rocketLaunched.wav");
            // Slots 6 and 7 use the same file, so findSound, which returns the first match, gives
            // 6 for that name.
            sounds[7] = new SoundBank(3,"rocketLaunched.wav");
            sounds[8] = new SoundBank(3,"rocketExplosion.wav");
            sounds[9] = new SoundBank(2,"mineDrop.wav");
            sounds[10] = new SoundBank(4,"mineExplosion.wav");
            sounds[11] = new SoundBank(3,"bombDrop.wav");
            sounds[12] = new SoundBank(1,"shieldDeployed.wav");
            sounds[13] = new SoundBank(1,"wallDeployed.wav");
            System.out.println("Done.");
        }
        //
        public final void setEnabled(boolean enable)
        {
            if(enable && sounds==null)
            {
                loadSounds();
            } else if(!enable && sounds!=null)
            {
                for(int i=0;i<sounds.length;i++)
                {
                    sounds[i].stopAll();//Close any sounds in use.
                }
            }
            enabled = enable;
        }
        public final boolean isEnabled()
        {
            return enabled;
        }
        //Maps sound file names to IDs
        public final int findSound(String name)
        {
            if(sounds==null)
            {
                return 0;
            }
            for(int i=0;i<sounds.length;i++)
            {
                if(sounds[i].name.equals(name))
                {
                    return i;
                }
            }
            System.out.println("Failed to load clip: "+name);
            return 0;
        }

        public final void playAt(int id, float gain, float pan)//using local ID from findSound
        {
            sounds[id].play(gain, pan);
        }
        //
        public final void update()
        {
            if (enabled)
            {
                SoundManager2.update();
            }
        }//Update sounds

        public final void reset()
        {
        }
    }
