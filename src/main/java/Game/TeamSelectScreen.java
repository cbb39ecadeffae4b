/*
 * Shows one 400x60 box per base, stacked down from (200, 180), and lets the player pick a team
 * with the mouse or the turn and throttle keys. The pick is applied only by activate, which moves
 * the player to the chosen team with at least a two-second respawn delay. deactivate starts a new
 * choice from the current team.
 */
package Game;

import java.awt.event.MouseEvent;

import Game.Stage.StageRunner;

public class TeamSelectScreen {
	PlayerController controller;
	StageRunner stage;
	int selectedIndex;
	private boolean active;
	static final Color2 yellowColor = Color2.BORDER;
	static final Color2 blackColor = Color2.BLACK;
	static final Color2 darkGreenColor = new Color2(45, 85, 45);

	public TeamSelectScreen(PlayerController controller) {
		this.controller = controller;
		this.stage = controller.world.levelManager.runner;
		this.selectedIndex = controller.plane.team;
		this.active = true;
	}

	public final int getSelectedIndex() {
		return this.selectedIndex;
	}

	/**
	 * Type 3 is a press as tagged by GameWindow. The row comes from the offset from (200, 180): a
	 * press at (300, 250) gives x 100 and y 70, which is row 1, Team 2. A double press also
	 * confirms the pick.
	 */
	public final void handleMouse(int type, MouseEvent event) {
		switch (type) {
			case 3 :
				int x = event.getX() - 200;
				int y = event.getY() - 180;
				for (int index = 0; index < this.stage.getBaseCount(); index++) {
					if (x >= 0
							&& x <= 400
							&& y >= index * 60
							&& y < (index + 1) * 60) {
						setSelectedIndex(index);
						if (event.getClickCount() == 2)
							activate();
						break;
					}
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Clamps to valid base indices; with no bases the result is -1.
	 */
	public final void setSelectedIndex(int index) {
		this.selectedIndex = index;
		if (this.selectedIndex < 0)
			this.selectedIndex = 0;
		if (this.selectedIndex >= this.stage.getBaseCount())
			this.selectedIndex = this.stage.getBaseCount() - 1;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void deactivate() {
		if (!this.active)
			return;
		this.active = false;
		setSelectedIndex(this.controller.plane.team);
	}

	/**
	 * Only acts after deactivate, since a new screen starts active. The respawn delay is raised to
	 * two seconds in ticks if lower, never shortened.
	 */
	public final void activate() {
		if (this.active)
			return;
		this.active = true;
		if (this.controller.plane.team != getSelectedIndex()) {
			this.controller
					.setRespawnDelay(Math.max(
							GameConfig.secondsToTicks(2.0),
							this.controller
									.getRespawnDelay()));
			this.controller.world.changeTeam(getSelectedIndex());
		}
	}

	/**
	 * Turn left and throttle up move the highlight up one row, while turn right and throttle down
	 * move it down. Other keys leave it where it is, clamped.
	 */
	public final void handleKey(int i) {
		int delta = 0;
		if (this.controller.isKeyBound(i, PlayerController.TURN_LEFT))
			delta--;
		else if (this.controller.isKeyBound(i, PlayerController.THROTTLE_UP))
			delta--;
		else if (this.controller.isKeyBound(i, PlayerController.TURN_RIGHT))
			delta++;
		else if (this.controller.isKeyBound(i, PlayerController.THROTTLE_DOWN))
			delta++;
		setSelectedIndex(this.selectedIndex + delta);
	}

	public final void render(GLRenderer renderer) {
		int x = 200;
		int y = 180;
		for (int index = 0; index < this.stage.getBaseCount(); index++) {
			if (index == this.selectedIndex)
				renderer
						.setColor(darkGreenColor);
			else
				renderer.setColor(blackColor);
			Global
					.fillRect(renderer, x, y, 400,
							60);
			renderer.setColor(yellowColor);
			Global.drawRect(renderer, x, y, 400,
					60);
			// GameConfig.colorPalette must have an entry for every base index.
			Global.drawTextInRange(renderer, GameConfig.colorPalette[index], "bigFont", x, x
					+ 400, y + 40, "Team "
					+ (index + 1));
			y += 60;
		}
	}
}
