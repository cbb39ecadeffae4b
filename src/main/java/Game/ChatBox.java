/*
 * Reads the player's typed chat through a hidden JTextField, and keeps two fixed-size stacks of
 * on-screen message lines: 28 shared lines and 8 team lines. Each key event goes to the field, is
 * cleaned and truncated, and is trimmed from the left to give the width-limited copy drawn in the
 * input bar. addWrapped filters a message, splits it into pieces narrower than 730 pixels and
 * pushes them onto the front of a stack. tick ages all lines in half-second batches, and render
 * draws the stacks and the open input bar. Widths are only real once render has stored a renderer.
 */
package Game;

import java.awt.event.KeyEvent;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;

public class ChatBox {

    /**
     * Line timers are advanced in batches: every refreshTicks ticks, each line is updated by that
     * many ticks at once.
     */
    private static final int refreshTicks = GameConfig.secondsToTicks(0.5);
    /**
     * How long a chat line stays on screen.
     */
    private static final int lineTicks = GameConfig.secondsToTicks(10);
    
    // Components:
    MessageBox[] teamLines; //team messages
    MessageBox[] allLines;
    int tickCount;
    String inputText; //the text the player has typed
    boolean isOpen; //whether or not the player is currently sending a message

    private boolean skipKeys; //used so that keystrokes used to open or close the chat box don't also display
    private boolean teamChat; //are we chatting to our team only?
    JTextField inputField; //used to take key input
    Engine engine;
    private GLRenderer renderer;
    
    private static final Pattern forbiddenChars = Pattern.compile("[`}]");
    
    // Line styles:
    public static final int STYLE_ALL = 0;
    public static final int STYLE_TEAM = 1;
    
    public ChatBox(Engine _engine, GLRenderer _renderer){
        engine = _engine;
        // A server instance creates no input field or line arrays, and tick returns early for the
        // same case.
        if (engine.isServer()) return;
        inputField = new JTextField();
        inputField.setIgnoreRepaint(true);
        
        if (_renderer == null) return;
        _renderer.setFont("messageFont");
        teamLines = new MessageBox[8];
        for (int i = 0; i < teamLines.length; i++) {
            teamLines[i] = new MessageBox(this);
        }
        allLines = new MessageBox[28];
        for (int i = 0; i < allLines.length; i++){
        	allLines[i] = new MessageBox(this);
        }
    }
    
    public final void handleKey(KeyEvent e) {
        // open sets skipKeys and the next tick clears it, so the keystroke that opened the box is
        // not typed into it.
        if (skipKeys) return;
        
        inputField.dispatchEvent(e);
        String newInput = inputField.getText();
        // Commands starting with "/" may be Console.size characters long, other text 300, counted
        // after backticks and closing braces are removed.
        inputField.setText(truncate(newInput, (newInput.startsWith("/")) ? Console.size : 300));
        inputText = inputField.getText();
        
        // Only the displayed copy loses leading characters until it fits 730 pixels; the field
        // keeps the full text, which send reads.
        while (measureWidth(inputText) > 730)
            inputText = inputText.substring(1);
    }
    
    public final int measureWidth(String s){
        // Until render has stored a renderer every width is 1, so no trimming or wrapping happens.
        if (renderer == null) { return 1; }
        renderer.setFont("messageFont");
        return renderer.stringWidth(s);
    }
    
    public final void close(){
        isOpen = false;
    }
    
    /**
     * Removes characters first and then cuts, so "a}bc" with maxLength 2 gives "ab".
     */
    public static final String truncate(String s, int maxLength){
        Matcher m = forbiddenChars.matcher(s);
        String res = m.replaceAll("");
        if (res.length() > maxLength) return res.substring(0, maxLength);
        return res;
    }
    
    public final void send(){
        isOpen = false;
        String message = inputField.getText();
        // Empty input sends nothing. A slash command goes to the console without its slash and
        // never to chat, unless no console view exists, in which case it is sent as chat.
        if (message.length() > 0){
        	//Process local commands
        	if (message.startsWith("/") && PlayerController.consoleView != null){
        		PlayerController.consoleView.process(message.substring(1, message.length()));
        		return;
        	}
        	
        	//Send message
        	engine.sendChat(message, teamChat);
        }
    }
    
    public final void open(boolean useTeam){
        isOpen = true;
        skipKeys = true;
        teamChat = useTeam;
        inputField.setText("");
        inputText = "";
    }
    
    public final void addMessage(String message){
        addWrapped(message, STYLE_ALL);
    }

    public static final String[] splitLines(String s){
        // StringTokenizer skips empty tokens, so "a\n\nb" gives two lines, not three.
        StringTokenizer tok = new StringTokenizer(s,"\n");
        String[] result = new String[tok.countTokens()];
        for (int i = 0; i < result.length; i++) result[i] = tok.nextToken();
        return result;
    }

    public final void addWrapped(String message, int style){
        if (engine.getLocalPlane() == null) return;
        //No messages until the player has entered

        String text = engine.filterChat(message);
        if (text.length() == 0) return;

        MessageBox[] messages;
        if (style == STYLE_ALL) messages = allLines;
        else if (style == STYLE_TEAM) messages = teamLines;
        else messages = null;
        
        // A width of 1500 gives ceil(1500/710) = 3 slots.
        String[] lines = new String[(int)Math.ceil(measureWidth(text) / 710.0F)];
        //estimate an upper limit for the number of lines
        
        int i = 0;
        String temp = text;
        while (measureWidth(temp) > 730) {
            int j = 1;
            while (measureWidth(temp.substring(0, j)) < 730) j++;
            lines[i++] = temp.substring(0, j - 1);
            temp = temp.substring(j - 1);
        }
        lines[i++] = temp;
        
        // Older lines shift down by nNew places, and those pushed past the end are dropped.
        int nNew = Math.min(i, messages.length);
        for (i = messages.length - 1; i >= nNew; i--){
            messages[i].copyFrom(messages[i - nNew]);
        }
        
        MessageBox.defaultColor = GameConfig.colorWhite;
        
        // The pieces are stored in reverse, so the first piece lands at index nNew-1 and index 0
        // holds the end of the newest message.
        for (i = 0; i < nNew; i++){
            messages[nNew - i - 1].setText(lines[i], lineTicks,
                    messages[messages.length - i - 1]);
        }
    }
    
    /** Decays timers etc */
    public final void tick(){
        if (engine.isServer()) return;
        skipKeys = false;
        if (++tickCount < refreshTicks) return;
        tickCount = 0;
        for (int i = 0; i < allLines.length; i++) allLines[i].update(refreshTicks);
        for (int i = 0; i < teamLines.length; i++) teamLines[i].update(refreshTicks);
    }
    
    public final void render(GLRenderer _renderer){
        renderer = _renderer;
        
        int startX = Global.viewLeft - 10;
        int offsetY = 59; //lines are stacked upwards from the bottom of the view
        for (int i = 0; i < allLines.length; i++) {
        	allLines[i].draw(renderer, startX, Global.viewTop + 600 - (offsetY += 15));
    	}
        
        // nTeamLines is one past the highest visible team line; it stays -1 when none is visible,
        // and then nothing is drawn.
        int nTeamLines = -1;
        for (int i = teamLines.length; i > 0; i--)
            if (teamLines[i - 1].visible) {
                nTeamLines = i;
                break;
            }
        for (int i = 0; i < nTeamLines; i++) {
        	// Team lines hang from the view top with index 0 lowest: for 3 lines, index 0 is at
        	// +48 and index 2 at +18.
        	teamLines[i].draw(renderer, startX,
                    Global.viewTop + 18 + 15*(nTeamLines-i-1));
    	}
        
        if (isOpen){
            renderer.setColor(Color2.background); //draw background
            Global.fillRect(renderer, 5, 554, 790, 20);
            renderer.setColor(Color2.BORDER); //draw border
            Global.drawRect(renderer, 5, 554, 790, 20);
            int y = 569;
            
            String header, inputText = this.inputText;
            if (teamChat) {
                header = "Team:";
                Global.drawText(renderer, GameConfig.colorPalette[engine.getLocalPlane().team],
                        "messageTypeFont", 10, y, header);
                Global.drawText(renderer, Color2.TEXT, "messageFont",
                        65, y, inputText);
            } else {
                header = "All:";
                Global.drawText(renderer, Color2.allChat,
                        "messageTypeFont", 10, y, header);
                Global.drawText(renderer, Color2.TEXT, "messageFont",
                        40, y, inputText);
            }
        }
    }
}
