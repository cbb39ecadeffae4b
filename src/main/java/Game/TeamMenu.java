/*
 * Plane-choice menu. It holds six preview planes in a four-column grid of buttons, plus a panel
 * describing the selected plane. Mouse clicks and bound movement keys change the selection.
 * Choosing a different slot by click clears the active flag, and a double-click sets it again;
 * drawSelection shows the flag by border colour. pickPlaneType turns the selection into a plane
 * type, with slot 0 meaning a random pick.
 */
package Game;

import java.awt.event.MouseEvent;

import aircraft.Plane;

public class TeamMenu {

    PlayerController controller;
    int selected;
    private boolean active;

    /**
     * The constructor widens buttonWidth so the columns fill about 400 pixels: 90 + (399-360)/4 =
     * 99, and a later construction adds (399-396)/4 = 0, so it stays 99.
     */
    static int buttonWidth = 90;
    /**
     * Computed once from the starting width of 90, giving 4 columns, and not changed when
     * buttonWidth grows.
     */
    static final int columns = 400 / buttonWidth;
    private WeightedRandom picker;

    private Plane[] buttons;
    private int textX, textY;
    
    public TeamMenu(PlayerController p) {
        buttonWidth = (buttonWidth +
                (399-buttonWidth*columns)/columns);
        controller = p;
        selected = 0;
        picker = new WeightedRandom(5, 85);
        active = true;
        createButtons();
    }

    public final void createButtons() {
        buttons = new Plane[6];
        for (int i = 0; i < 6; i++) {
            // Slot i passes i as the first argument, matching the value pickPlaneType returns for
            // slots 1 to 5; every button shares the player's plane id, colour and world.
            buttons[i] = Engine.createPlane(
                    i, controller.plane.planeId, controller.plane.getBaseColor(), controller.world);
            buttons[i].prepareLaunch();
            buttons[i].setAngleInt(180);
        }
        System.gc();
    }
    
    public final boolean isActive() { return this.active; }

    public final void deactivate(){
        if (!active) return;
        active = false;
    }
    
    public final void activate(){
        if (active) return;
        active = true;
    }

    /**
     * With 4 columns and width 99, slot 5 sits at x 99, y 60.
     */
    public final int buttonX(int i) { return buttonWidth*(i % columns); }
    public final int buttonY(int i) { return 60*(i / columns); }
    
    public final void handleClick(int kind, MouseEvent e){
        // Makes the click relative to the grid origin (200, 350) that render translates to.
        int x = e.getX() - 200;
        int y = e.getY() - 350;
        // Only kind 3 is handled; other kinds are ignored.
        switch (kind) {
        case 3:
            for (int i = 0; i < 6; i++) {
                // The comparisons are strict, so a click on a button's edge pixel selects nothing.
                if (x > buttonX(i) && x < buttonX(i) + buttonWidth &&
                        y > buttonY(i) && y < buttonY(i) + 60) {
                    // A single click on the current slot leaves the active flag as it is.
                    if (i != this.selected) deactivate();
                    setSelected(i);
                    if (e.getClickCount() == 2) activate();
                    break;
                }
            }
        }
    }

    public final void setSelected(int i){
        this.selected = i;
        if (this.selected < 0) this.selected = 0;
        // Clamps to 0..5, so moving down a row from slot 5 asks for 9 and stays at 5.
        if (this.selected >= 6) this.selected = 5;
    }

    public final void moveSelection(int deviceKeyCode){
        int move;
        // Turning moves one slot and throttle moves a whole row; the first matching binding wins.
        if (controller.isKeyBound(deviceKeyCode, PlayerController.TURN_LEFT)) move = -1;
        else if (controller.isKeyBound(deviceKeyCode, PlayerController.TURN_RIGHT)) move = 1;
        else if (controller.isKeyBound(deviceKeyCode, PlayerController.THROTTLE_UP)) move = -columns;
        else if (controller.isKeyBound(deviceKeyCode, PlayerController.THROTTLE_DOWN)) move = columns;
        else move = 0;
        setSelected(selected + move);
    }
    
    public final int pickPlaneType(){
        // Slot 0 means a random plane; picker results are offset by 1 so they never return 0.
        if (this.selected == 0)
            return 1 + this.picker.pick();
        else 
            return this.selected;
    }
    
    public final void drawButton(GLRenderer gl, int i, Plane o, Color2 borderColor, Color2 backColor,
        String labelFont, Color2 labelColor) {
        // The plane is centred horizontally, 36 pixels below the button top, under the label
        // baseline at 13.
        o.setPosition(buttonX(i) + buttonWidth/2, buttonY(i) + 13 + 23);
        gl.setColor(backColor);
        gl.drawQuad(buttonX(i), buttonY(i), buttonWidth, 60);
        o.draw(gl);
        gl.setColor(borderColor);
        gl.drawRect(buttonX(i), buttonY(i), buttonWidth, 60);
        gl.setColor(labelColor);
        gl.setFont(labelFont);
        // Centres the name by splitting the leftover width; a name wider than the button gives a
        // negative offset.
        int offset = (buttonWidth - gl.stringWidth(o.displayName))/2;
        gl.drawTextAtXY(o.displayName, buttonX(i) + offset, buttonY(i) + 13);
        gl.setColor(Color2.BORDER);
        gl.drawTextAtXY("" + i, buttonX(i) + 6, buttonY(i) + 60 - 10);
    }

    public final void setTextOrigin(int x, int y){ textX = x; textY = y; }
    /**
     * Draws word by word from textX and textY, which persist between calls, so several calls in
     * different colours continue on the same line. A newline returns to x 10 and moves down the
     * font height plus 6.
     */
    public final void wrapText(GLRenderer gl, Color2 color, String font, String text){
        int start = 0;
        gl.setColor(color);
        gl.setFont(font);
        for (int i = 0; i < text.length(); i++) {
            switch (text.charAt(i)) {
            case ' ':
                wrapWord(gl, text, start, i);
                textX += gl.stringWidth(" ");
                start = i + 1;
                break;
            case '\n':
                wrapWord(gl, text, start, i);
                textX = 10;
                textY += (gl.getFontHeight() + 6); //margin
                start = i + 1;
                break;
            }
        }
        // A trailing word with no space or newline after it has not been drawn yet.
        if (start != text.length()) { //draw last word if not done already
            wrapWord(gl, text, start, text.length());
        }
    }
    
    private final void wrapWord(GLRenderer gl, String text, int start, int end){
        int height = gl.getFontHeight() + 1;
        String word = text.substring(start, end);
        int wordWidth = gl.stringWidth(word);
        // Wraps before a word that would pass 300 pixels, using a smaller step (height plus 1)
        // than a newline. A word wider than the panel is still drawn, overflowing.
        if (textX + wordWidth > 300) { 
            textX = 10;
            textY += height;
        }
        gl.drawTextAtXY(word, textX, textY);
        textX += wordWidth;
    }
    
    public final void drawInfo(GLRenderer gl, Plane display){
        gl.setColor(Color2.background);
        gl.drawQuad(0, 0, 300, 270);
        gl.setColor(Color2.BORDER);
        gl.drawRect(0, 0, 300, 270);

        String highlightFont = "mediumFont";
        String regularFont = "mediumFont";
        Color2 regularColor = Color2.TEXT;
        Color2 highlightColor = Color2.HIGHLIGHT;
        
        setTextOrigin(10, 20);
        wrapText(gl, regularColor, "bigFont", display.displayName + "\n");
        wrapText(gl, regularColor, "mediumFont", display.description + "\n");
        wrapText(gl, regularColor, regularFont, "Primary (");
        wrapText(gl, highlightColor, highlightFont, "F");
        wrapText(gl, regularColor, regularFont, "): " + display.fire1Label + "\n");
        wrapText(gl, regularColor, regularFont, "Secondary (");
        wrapText(gl, highlightColor, highlightFont, "D");
        wrapText(gl, regularColor, regularFont, "): " + display.fire2Label + "\n");

        // The same Plane object is drawn as a button, so its scale goes back to 1 afterwards.
        display.setScale(3.0);
        // Centres the picture between the bottom of the text and the panel's bottom at 270.
        display.setPosition(300/2, (textY + 270)/2); //vertically align text and picture to center
        display.draw(gl);
        display.setScale(1.0);
    }
    
    public final void drawSelection(GLRenderer gl){
        if (active) gl.setColor(Color2.activeSelection); //line border
        else gl.setColor(Color2.inactiveSelection);
        gl.drawRect(buttonX(selected), buttonY(selected), buttonWidth, 60);
        gl.drawRect(buttonX(selected) + 1, buttonY(selected) + 1, buttonWidth - 2, 60 - 2); //make thicker
    }

    public final void render(GLRenderer gl){
        gl.pushResetTranslate(250, 70);
        drawInfo(gl, buttons[selected]);
        gl.popMatrix();
        
        // Uses the same origin that handleClick subtracts, so clicks line up with the drawn
        // buttons.
        gl.pushResetTranslate(200, 350);
        for (int i = 0; i < buttons.length; i++) {
           drawButton(gl, i, buttons[i], Color2.BORDER, GameConfig.colorDarkGray, "mediumFont", Color2.TEXT);
        }
        drawSelection(gl);
        gl.popMatrix();
    }
}
