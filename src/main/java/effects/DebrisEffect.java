package effects;

import Game.GLRenderer;
import Game.Global;
import Game.MathUtil;
import aircraft.Plane;

// Debris trailing behind a damaged plane
public class DebrisEffect extends Effect {
    /*
     * Tracks a Plane as it moves around. While the plane is alive and its damage
     * ratio is above the threshold, debris is spawned behind it; the rate grows with the damage.
     */

    public DebrisEffect(Plane source) {
        this.source=source;
    }

    float[] particleX=new float[50];
    float[] particleY=new float[50];
    float[] velX=new float[50];
    float[] velY=new float[50];
    float[] size=new float[50];
    boolean[] alive=new boolean[50];
    int nextSlot;
    double spawnAccumulator; //fractional part
    final static double threshold=0.45; 

    Plane source;

    // Receive update
    public final void update() {
        // No debris spawns while the plane is dead or has its hit flag set. Particles already
        // alive keep moving.
        if (!source.isDead && !source.getHitFlag()) {
            // More debris the higher the damage
            double debris=(source.damageRatio>0.95)?20:(
                    source.damageRatio>threshold?3+17*(source.damageRatio-threshold)/(0.95-threshold):
                    0
                    );
            // Scaling by the game speed factor makes the spawn rate follow the game speed.
            spawnAccumulator+=(debris*source.game.getSpeedFactor());
        }
        while (spawnAccumulator>20) {
            spawnAccumulator-=20;
            float speed=(float)Math.sqrt(source.velX*source.velX+source.velY*source.velY);
            //spawn new particle
            particleX[nextSlot]=(float)(source.posX-0.5*source.radius*MathUtil.cosDeg(source.facing));
            particleY[nextSlot]=(float)(source.posY-0.5*source.radius*MathUtil.sinDeg(source.facing));
            // The jitter is up to ±10% of the plane's current speed on each axis.
            velX[nextSlot]=(float)(source.velX+(-0.1+Math.random()*0.2)*speed);
            velY[nextSlot]=(float)(source.velY+(-0.1+Math.random()*0.2)*speed);
            size[nextSlot]=4;

            //activate particle
            alive[nextSlot]=true;
            // Ring buffer of 50 slots; when full, the oldest debris is overwritten.
            nextSlot=(nextSlot+1)%alive.length;
        } //spawn particles

        //advance physics
        for (int i=0;i<alive.length;i++) {
            if (alive[i]) {
                particleX[i]+=velX[i];
                particleY[i]+=velY[i];
                velX[i]*=0.8; velY[i]*=0.8;
                velY[i]-=0.01;
                // Called once for each live particle on every update.
                source.game.countParticle();
                size[i]+=0.75; // expand debris

                // Growing 0.75 per update from 4, debris lives about 42 updates.
                if (size[i]>35) alive[i]=false; //expire particle
            }
        } //physics
    }

    // Render effect
    public final void draw(GLRenderer j) {
        for (int i=0;i<alive.length;i++) {
            if (alive[i]) {
                if (!Global.isOnScreen((int)particleX[i],(int)particleY[i],(int)size[i]))
                    continue; //skip

                // Set fill color based on size - debris fades out as it expands
                float grey=0.35f;
                // Fading is based on size 25. Alpha reaches 0 at size 25 and goes negative until
                // the debris expires at 35.
                float luma=size[i]/25;
                if (luma<0.33f) j.setColor3f(grey,grey,grey);
                else j.setColor4f(grey,grey,grey,1-(luma-0.33f)/0.67f); //fade out
                j.fillEllipse((int)(particleX[i]-size[i]/2),(int)(particleY[i]-size[i]/2),(int)size[i],(int)size[i]);
            }
        } //draw particles
    }
}
