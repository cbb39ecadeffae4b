package effects;

import Game.Engine;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Global;

// Base of every effect: a position, a tick count and a duration after which the effect ends
public abstract class Effect {
   public String name;
   public boolean active;
   public int centerX,centerY;
   public int ticks;
   public Engine context;
   int duration=1; // in ticks

   // Decide whether to start an effect based on location
   public static boolean isNearView(int x, int y) {
      return Global.isOnScreen(x,y,600);
   }

   public final void setDuration(double seconds) {
      // Rounds very short durations up to one tick, so getProgress never divides by zero.
      duration=Math.max(1,GameConfig.secondsToTicks(seconds));
   }

   // 0 at the start, 1 when the duration has run out
   public final double getProgress() {
      // ticks is not capped here; with a duration of 20 ticks, tick 10 gives 0.5.
      return ((double)ticks)/duration;
   }

   public void start(int x, int y, int[] params) {
      // reset comes first, and subclasses call super.start before they read params.
      reset();
      centerX=x; centerY=y;
   }

   public final void reset() {
      ticks=0;
      active=true;
   }

   public final void finish() {
      active=false;
   }

   // Advance one tick; the effect ends once its duration has run out
   public void update() {
      // With a duration of 1 the first update already finishes the effect.
      if (++ticks>=duration) finish();
   }

   public abstract void draw(GLRenderer j);
}
