/*
 * A plane whose first weapon fires Rocket2 shots that a second press can detonate, and whose
 * second weapon comes from Escort. The constructor sets handling and energy values. configure
 * keeps the last entry of shots as the rocket, and tryFireOne and drawEnergyBar then read that
 * rocket.
 */
package aircraft;

import Game.Color2;
import Game.Engine;
import Game.GLRenderer;
import Game.GameConfig;
import Game.Global;

public class Rocket3 extends Plane {
    static final int[][]
            shapeOffsetsA = {{15, 17, 20, 21, 21, 20, 15, 0, -10, -27, -30, -30, -26, -27, -23, -18, -17, -16, -6, 0, 14},
            {-19, -11, -1, 14, 12, 11, -15, -16},
    {17, 15, 14, 14, 15}};
    static final int[][]
            shapeOffsetsB = {{5, 3, 3, 2, 1, 0, -1, -1, -1, 0, 0, 3, 3, 12, 12, 4, 4, 5, 5, 5, 5},
            {3, 3, 3, 3, 2, 1, -3, -1},
    {3, 3, 4, 5, 5}};
    static final Color2[]
            palette = {Color2.BLACK, Color2.BLACK, Color2.BLACK};

    Rocket2 rocket;

    /**
     * Builds one fire colour per part, sized like palette: a lighter player colour, the
     * player colour, then black.
     */
    public final Color2[] buildFills(Color2 playerColor) {
        fireTypes = new Color2[palette.length];
        fireTypes[0] = playerColor.lighten();
        fireTypes[1] = playerColor;
        fireTypes[2] = palette[2];
        return fireTypes;
    }

    public Rocket3(int team, Engine game, Color2 playerColor) {
        super(team, game, shapeOffsetsA, shapeOffsetsB, playerColor);
        setDisplayName("Explodet");
        setDescription("Big, slow, deadly");
        setFire1Label("Rocket: press fire once to launch, press again to detonate.");
        setFire2Label("Proximity Mines");
        setAngularSpeed(0);

        isVisible = true;
        shotPos[0] = 1;
        shotPos[1] = 7;
        setScale(1.0);
        pitchStep = 1f / 2f;
        // Damping is twice the step: 1.0 for a step of 0.5. Stall pitch below works out to 2.7.
        pitchDamping = pitchStep * 2;
        maxPitch = 5.4;
        stallPitch = maxPitch / 2;
        setMaxAmmo(295);
        gravity -= 0.01;
        baseEnergyCap = 55;
        mass = 1.2;
    }

    public final Shooter createFrontGun() {
        return (new Rocket2(game, this));
    }

    public final Shooter createSideGun() {
        return (new Escort(game, this));
    }

    public final void configure() {
        fire1Cost = GameConfig.secondsToTicks(0.33);
        // Integer arithmetic: 2400 / 3 gives 800, and 2100 / 3 below gives 700.
        fire1Ammo = 2400 / 3;
        setFireCount(1);
        rocket = (Rocket2) shots[shotCount - 1];
        fire2Cost = GameConfig.secondsToTicks(0.46);
        fire2Ammo = 2100 / 3;
        
        setFire2Count(17);
    }

    public final int getRegenRate() {
        // Evaluates to 20.
        return (60 * 20 / 60);
    }

    public final void tryFireOne() {
        // While the launched rocket is enabled and the fire-1 cooldown has passed, a press sends a
        // hit message carrying the rocket's messageId instead of firing; otherwise normal fire
        // applies.
        if (rocket.enabled && isCooldownReady(SLOT_FIRE1)) {
            game.sendHit(teamId, rocket.messageId, -1, null);
        } else {
            super.tryFireOne();
        }
    }

    public final int fire2X() {
        // Mines leave from vertex 9 of the first part's current points.
        return parts[0].xs[9];
    }

    public final int fire2Y() {
        return parts[0].ys[9];
    }

    public final void drawEnergyBar(GLRenderer g) {
        if (rocket.enabled) {
            g.setColor(Color2.RED);
        } else {
            g.setColor(Color2.ORANGE);
        }
        // Width reaches 100 at full energy, minus 1 so the bar sits inside the 100-wide outline:
        // 55 energy of 55 gives 99. The bar is red while the rocket is live and orange otherwise.
        Global.fillRect(g, 290, 35, 100 * getEnergy() / getMaxEnergy() - 1, 19);
        g.setColor(Color2.BLACK);
        Global.drawRect(g, 290, 35, 100, 20);
    }
}
