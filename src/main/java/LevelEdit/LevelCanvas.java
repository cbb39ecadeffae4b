package LevelEdit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

/** 
 * Main Canvas, draws the composition of entities and objects.
 * 
 */
class LevelCanvas extends JLabel {
	/** 
	 * Simply stores the parent Editor.
	 */
	LevelCanvas(LevelEdit editor) {
		this.editor = editor;
	}
	
	/**
	 * Returns empty insets.
	 */
	public final Insets emptyInsets() {
		return new Insets(0, 0, 0, 0);
	}
	
	/**
	 * Takes care of drawing the entities, objects and the selection.
	 * 
	 * @param graphics the paintbrush to draw with
	 * @see LevelEntity#drawAll
	 * @see LevelEntity#drawBounds
	 * @see LevelEdit#currentEntity
	 */
	public final void paintComponent(Graphics graphics) {
		/* clears the background with white */
		graphics.setColor(Color.white);
		// Clears the whole component first, since a texture may not cover all of it.
		graphics.fillRect(0, 0, getWidth(), getHeight());
		
		/* sets the background color or texture */
		if (editor.icon != null) graphics.drawImage(editor.icon.getImage(), 0, 0, this);
		else {
			graphics.setColor(editor.backgroundColor);
			// The color fills only the area inside the 10 pixel border panels drawn below.
			graphics.fillRect(10, 10, editor.levelWidth - 20, editor.levelHeight - 20);
		}
		
		/* draws the panels to simulate a window */
		graphics.setColor(LevelEdit.PANEL_COLOR);
		// These four strips draw a 10 pixel frame along each edge of the level area.
		graphics.fillRect(0, 0, editor.levelWidth, 10);
		graphics.fillRect(0, 0, 10, editor.levelHeight);
		graphics.fillRect(0, editor.levelHeight - 10, editor.levelWidth, 10);
		graphics.fillRect(editor.levelWidth - 10, 0, 10, editor.levelHeight);
		
		/* draws the grid lines */
		graphics.setColor(LevelEdit.LIGHT_GRAY_COLOR);
		// Grid lines every 50 pixels, starting at 50 so none sits on the left or top edge.
		for (int x = 50; x < editor.levelWidth; x += 50) graphics.drawLine(x, 0, x, editor.levelHeight);
		for (int y = 50; y < editor.levelHeight; y += 50) graphics.drawLine(0, y, editor.levelWidth, y);
			
		/* draws the entities (over the grid) */
		for (int i = 0; i < editor.entityCount(); i++)
			((LevelEntity) editor.entities.get(i)).drawAll(graphics);
			
		/* draws the objects */
		for (int i = 0; i < editor.levelObjects.size(); i++)
			((LevelObject) editor.levelObjects.get(i)).draw(graphics);
			
		/* draws the selection box on top of everything */
		if (editor.mode == LevelEdit.MODE_POLYGON && editor.currentEntity() != null) {
			// Mode 0 is entity mode; the selection box and handle are drawn last so they stay on
			// top.
			editor.currentEntity().drawBounds(graphics);
			if (editor.currentEntity().getSelected() != null) editor.currentEntity().getSelected().drawSelection(graphics);
		}
		
		/* draws the selection circle on top of everything */
		if (editor.mode == LevelEdit.MODE_SPECIAL && editor.getSelectedObject() != null)  {
			// The circle is 10 pixels larger than the object's radius, and the object is redrawn
			// over it.
			int radius = (int) editor.getSelectedObject().getStageObject().radius + 10;
			graphics.setColor(LevelEdit.GREEN_COLOR);
			graphics.drawOval(editor.getSelectedObject().getX() - radius, editor.getSelectedObject().getY() - radius, 2 * radius, 2 * radius);
			editor.getSelectedObject().draw(graphics);
		}
	}
	
	/* fields */
	private final LevelEdit editor;
}
