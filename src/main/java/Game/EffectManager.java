package Game;

import effects.DeadPlane;
import effects.Effect;
import effects.Explosion;
import effects.ParticleBurst;
import effects.SmokePuff;

import java.util.ArrayList;

/**
 * Manages graphical effects and particles
 */
public class EffectManager {
	public static final int MAX_BURSTS = 50;
	/**
	 * Static, so it is shared by all instances. update() resets it from the detail level, and
	 * bursts at or beyond it are neither updated nor drawn.
	 */
	static int activeCount;
	ParticleBurst[] bursts = new ParticleBurst[MAX_BURSTS];
	ArrayList effectList = new ArrayList(20);
	Engine context;
	
	/**
	 * Creates a new EffectManager
	 * @param context  Reference to main game
	 */
	public EffectManager(Engine context) {	
		this.context = context;
		for (int i = 0; i < MAX_BURSTS; i++) {
			bursts[i] = new ParticleBurst();
		}
	}
	
	/**
	 * Emits a burst of particles
	 * @param type
	 * @param x
	 * @param y
	 * @param ticks
	 */
	public final void emit(int type, int x, int y, int ticks) {
		// The burst is dropped when it is not near the view or no inactive burst exists below
		// activeCount. Before the first update(), activeCount is 0 and nothing is emitted.
		if (ParticleBurst.isNearView(x, y)) {
			for (int i = 0; i < activeCount; i++) {
				if (!bursts[i].active) {
					bursts[i].configure(context, type, x, y, ticks);
					break;
				}
			}
		}
	}
	
	public final Effect createEffect(String key) {
		Effect e = null;
		if (key.equals("Explosion")) e = new Explosion();
		else if (key.equals("DeadPlane")) e = new DeadPlane();
		else if (key.equals("SmokePuff")) e = new SmokePuff();
		else {
			System.out.println("Effect \""+key+"\" does not exist!");
			return e;
		}
		e.context = this.context;
		return e;
	}
	
	public final void add(String key, int x, int y) {
		addEffect(key, x, y, null);
	}
	
	/**
	 * Reuses an inactive effect with the same name, otherwise creates one and appends it. The list
	 * never shrinks.
	 */
	public final void addEffect(String key, int x, int y, int[] params) {
		Effect e = null;
		int size = effectList.size();			
		boolean found = false;
		for (int i = 0; i < size; i++) {
			e = (Effect)effectList.get(i);
			if (!e.active && e.name.equals(key)) {					
				found = true;
				break;
			}
		}
		
		if (!found) {
			e = createEffect(key);
			// An unknown name gives no effect; nothing is kept or started.
			if (e == null) return;
			effectList.add(e);
		}	
		
		// A new effect stays in the list even when it is not near the view to start, and is then
		// available for reuse.
		if (Effect.isNearView(x, y)) {
			e.start(x,y,params);
		}
		
	}
	
	public final void update() {		
		activeCount = context.scaleByDetail(MAX_BURSTS);
		
		Effect e;			
		int size = effectList.size();				
		for (int i = 0; i < size; i++) {			
			if ((e = (Effect)effectList.get(i)).active) {				
				e.update();
			}	
		}
		
		for (int i = 0; i < activeCount; i++) {
			if (bursts[i].active) {
				bursts[i].update();
			}
		}
	}
	
	public final void render(GLRenderer renderer) {
		Effect e;			
		int size = effectList.size();				
		for (int i = 0; i < size; i++) {			
			if ((e = (Effect)effectList.get(i)).active) {				
				e.draw(renderer);
			}	
		}
		
		for (int i = 0; i < activeCount; i++) {
			if (bursts[i].active) bursts[i].draw(renderer);
		}
	}
}
