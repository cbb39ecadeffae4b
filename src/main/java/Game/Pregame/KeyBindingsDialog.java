package Game.Pregame;

import Game.Global;
import Game.PlayerController;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.JDialog;

/**
 * Modal grid editor with one row per action and one column per alternative assignment. Each cell
 * holds a key code, -1 for none, or 500 to 502 for mouse buttons.
 */
public class KeyBindingsDialog extends JDialog{
    
    // Default control setup.  This is for two columns default.
	public static final String DEFAULT_KEYS = "70,68,83,37,39,38,40" + "|" +
                                              "500,502,501,74,76,73,75" + "|" +
		                                      "blank";
	
	/**
	 * Test driver
	 */
	public static final void main(String[] args) {
		KeyBindingsDialog kbd = new KeyBindingsDialog(new JDialog(), 640, 480,
			    new Font("Arial", Font.PLAIN, 16), new String[] {"Fire Primary","Fire Secondary","Fire Powerup","Turn Left",
		                               "Turn Right","Throttle Up","Throttle Down"}, DEFAULT_KEYS);
		// Makes close() exit the JVM rather than just hiding the dialog.
		kbd.standalone = true;
		kbd.show();
	}
	
	/**
	 * Parses out the keybindings column pieces.
	 * @arg numrows - number of bindings expected per row
	 * @arg keybindings - the raw binding string
	 */
	public static final int[][] parseBindings(int numrows, String keybindings) {
		// A null or empty string becomes a single empty column.
		if (keybindings == null || keybindings.length() == 0)
		    keybindings = "blank";
		StringTokenizer stRows = new StringTokenizer(keybindings, "|");
        String[] rows = new String[stRows.countTokens()];
        int i = 0;
        while (stRows.hasMoreTokens())
            rows[i++] = stRows.nextToken();
        int [][] result = new int[rows.length][];
        for (i = 0; i < rows.length; i++) {
            // "blank" leaves that entry null, for the constructor to fill. A non-numeric piece
            // makes Integer.parseInt throw NumberFormatException. For example, "1,2|blank" gives
            // {{1,2}, null}.
            if (!rows[i].equals("blank")) {
            	StringTokenizer stCols = new StringTokenizer(rows[i], ",");
            	result[i] = new int[stCols.countTokens()];
            	int j = 0;
            	while (stCols.hasMoreTokens()) {
            		result[i][j] = Integer.parseInt(stCols.nextToken());
            		j++;
            	}
            }
        }
		return result;
	}
	
	/**
	 * Creates a keybindings dialog
	 * @param owner - the parent dialog
	 * @param width - the width of this dialog
	 * @param height - the height of this dialog.
	 * @param font - the font to use for the labels
	 * @param actionNames - The names of the actions that can be configured
	 * @param keybindings - A string representation of the default assignments.
	 */
	public KeyBindingsDialog(JDialog owner, int width, int height,
			                 Font font, String[] actionNames, String keybindings) {
		this(owner, width, height, font, actionNames, parseBindings(actionNames.length, keybindings));
	}
	
	/**
	 * Creates a keybindings dialog
	 * @param owner - the parent dialog
	 * @param width - the width of this dialog
	 * @param height - the height of this dialog.
	 * @param font - the font to use for the labels
	 * @param actionNames - The names of the actions that can be configured
	 * @param defaultbindings - An array of keybinding values.
	 */
	public KeyBindingsDialog(JDialog owner, int width, int height,
			                 Font font, String[] actionNames, int[][] defaultbindings) {
		// Modal, so show() blocks the caller until the dialog is hidden.
		super(owner, "Configure Key Assignments", true);
		addWindowListener(new WindowCloseForwarder(this));
        // pack() makes the dialog displayable. Without it, createImage below returns null and the
        // insets are not yet known.
        pack();
        this.setSize(width, height);
        setLocation(ServerBrowser.centeredLocation(this));
        setResizable(false);
        Insets insets = getInsets();

        this.addKeyListener(new KeyPressForwarder(this));
        this.addMouseListener(new PressClickForwarder(this, insets));
        
        // The buffer covers only the client area inside the insets; paint() offsets it to match.
        buffer = createImage(width - insets.left - insets.right, height - insets.top - insets.bottom);
        dialogWidth = buffer.getWidth(null);
        dialogHeight = buffer.getHeight(null);
        this.font = font;
        
        // Needed by the grouping process
        assignmentCount = defaultbindings.length;
        
        // Check to make sure our default bindings are full.
        for (int i = 0; i < defaultbindings.length; i++) {
        	// Null or empty columns are filled in place, so the caller's array is changed.
        	if (defaultbindings[i] == null || defaultbindings[i].length == 0) {
        		defaultbindings[i] = new int[actionNames.length];
        		for (int j = 0; j < actionNames.length; j++) {
        			defaultbindings[i][j] = -1;
        		}
        	} 
        	// Every column must have exactly one code per action.
        	if (defaultbindings[i].length != actionNames.length)
        		throw new IllegalArgumentException("Each action requires a default mapping");
        }
        // Initialize our arrays
        this.actionNames = actionNames;
        // The flat array is action-major. Index i is column i % columns and action i / columns.
        // With 2 columns, bindings[3] is column 1 of action 1. groupBindings() reverses this.
        bindings = new int[defaultbindings.length * actionNames.length];
        for (int i = 0; i < bindings.length; i++)
        	bindings[i] = defaultbindings[i % defaultbindings.length][i / defaultbindings.length];
        bindingLabels = new String[bindings.length];
        slotBounds = new Rectangle[bindings.length];
        
		// Now compute locations of things.
		Graphics gfx = buffer.getGraphics();
		gfx.setFont(this.font);
		FontMetrics met = gfx.getFontMetrics();
		
		actionColumnWidth = met.stringWidth("Action");
		for (int i = 0; i < actionNames.length; i++) {
			actionColumnWidth = Math.max(actionColumnWidth, met.stringWidth(actionNames[i]));
		}
		// 25 px of padding after the widest action name.
		actionColumnWidth += 25;
		// With a client area 640 wide, an action column of 150 and 3 columns, each assignment column
		// is (640 - 150) / 3 = 163 px.
		assignColumnWidth = (dialogWidth - actionColumnWidth) / defaultbindings.length;
		
		// Initialize the labels of the different buttons.
		for (int i = 0; i < bindings.length; i++) {
			bindingLabels[i] = getDescription(bindings[i]);
		}
		
		// -1 means no slot is waiting for input.
		selected = -1; // Nothing selected yet
		// Forces the first getImage() to draw the buffer.
		dirty = true;
		
        repaint();
	}
	
	
	private boolean standalone;
	private String[] actionNames;
	private int[] bindings;
	private String[] bindingLabels;
	private Rectangle[] slotBounds;
	private Rectangle applyBounds;
	private Rectangle cancelBounds;
	private int selected;
	private int dialogWidth;
	private int dialogHeight;
	private int actionColumnWidth;
	private int assignmentCount;
	private int assignColumnWidth;
	private Font font;
	private Image buffer;
	private boolean dirty;
	
   public final void close() {
	    if (standalone)
	    	System.exit(0);
	    else
	        hide();
    }
   
   /**
    * This force turns the keyboard description to something meaningful 
    * for the purpose of our key map.  Commonly distinct VK_keys mapped
    * to the mouse as bizarre key values.  This function maps them out.
    */
   public final String getDescription(int keycode) {
	   switch (keycode) {
	   case PlayerController.MOUSE_LEFT: return "Mouse 1";
	   case 501: return "Mouse 3";
	   case 502: return "Mouse 2";
	   case -1: return "None";
	   }
	   return KeyEvent.getKeyText(keycode);
   }
   
   /**
    * This is called to potentially assign a key to our slot.
    * ESC:       keep our assignment, cancel selection
    * BACKSPACE: clear our assignment (clear selection)
    * A character: assign that character
    */
   public final void assignKey(int keycode) {
	   // Keys are ignored unless a slot was clicked first.
	   if (selected != -1) {
		   // ESC still clears the selection and rebuilds the label below.
		   if (keycode == KeyEvent.VK_ESCAPE) {
		   } else if (keycode == KeyEvent.VK_BACK_SPACE)
			   bindings[selected] = -1;
		   else
		       bindings[selected] = keycode;
		   // Rebuilding the label removes the "<currently: ...>" text that drawBuffer put on the
		   // selected slot.
		   bindingLabels[selected] = getDescription(bindings[selected]);
		   selected = -1;
		   dirty = true;
		   repaint();
	   }
   }
   
   /**
    * When we have a mouse button click, we can return a value to the slot we've selected.
    */
   public final void handleClick(int x, int y, int buttonid) {
	   // With a slot selected, buttons other than 1, 2 and 3 leave the binding unchanged but still
	   // end the selection. Control then continues to the Apply and Cancel checks.
	   if (selected != -1) {
		   switch (buttonid) {
		   case 1: bindings[selected] = PlayerController.MOUSE_LEFT; break;
		   case 2: bindings[selected] = 501; break;
		   case 3: bindings[selected] = 502; break;
		   }
		   bindingLabels[selected] = getDescription(bindings[selected]);
		   selected = -1;
		   dirty = true;
		   repaint();
	   } else { 
		   // slotBounds entries stay null until drawBuffer has laid out that row.
		   for (int i = 0; i < slotBounds.length; i++) {
			   if (slotBounds[i] != null && slotBounds[i].contains(x,y)) {
				   selected = i;
				   dirty = true;
				   repaint();
				   // Selecting a slot returns early, so that click never reaches Apply or Cancel.
				   return;
			   }
	       }
	   }
	   if (applyBounds != null && applyBounds.contains(x,y)) {
		   save();
		   close();
	   }
	   if (cancelBounds != null && cancelBounds.contains(x,y)) {
		   close();
	   }
   }
   
   /**
    * Saves the keybindings to the global symlist
    */
   public final void save() {
	   // Without loaded settings nothing is written to disk; the encoded string is only printed.
	   if (Global.isLoaded()) {
	       Global.setString("keybindings", encodeBindings());
	       Global.saveSettings("user.cfg");
	   } else {
		   // We don't have settings.
		   // Output to console instead
		   System.out.println("keybindings=" + encodeBindings());
	   }
   }
   
   /**
    * Takes the multi-dimensional bindings and reforms them into a format
    * The code can reuse.
    * @return key1,key2,key3,...|key1,key2,key3... etc.
    */
   public final String encodeBindings() {
	   // Output uses the same format parseBindings reads, except that an empty column is written
	   // as -1 values, not "blank". Two columns over three actions, {70,500,68,502,83,501}, give
	   // "70,68,83|500,502,501".
	   int matrix[][] = groupBindings();
	   StringBuffer str = new StringBuffer();
	   for (int i = 0; i < matrix.length; i++) {
		   if (i != 0)
		       str.append("|");
		   for (int j = 0; j < matrix[i].length; j++) {
			   if (j != 0)
			       str.append(",");
			   str.append(matrix[i][j]);
		   }
	   }
	   return str.toString();
   }
   
   /**
    * Converts our numrows x numcols keybindings into the correct grouped binding.
    */
   public final int[][] groupBindings() {
	   // Inverse of the flattening in the constructor: rows are columns, entries are actions.
	   int[][] result = new int[assignmentCount][actionNames.length];
	   for (int i = 0; i < bindings.length; i++)
		   result[i % assignmentCount][i / assignmentCount] = bindings[i];
	   return result;
   }
   
   
   /**
    * Draws a cell, keeping the text pretty and centered.
    */
   public final void drawLabel(Graphics gfx, Color color, Font font, FontMetrics met,
		                       int startx, int endx, int starty, String value) {
	   // A 60 px string in a 160 px cell is
	   // drawn 50 px in. Text wider than the cell gets a negative offset and starts left of the
	   // cell.
	   int size = (endx - startx) - met.stringWidth(value);
	   int offset = size / 2;
	   // Center the label
	   gfx.setColor(color);
	   gfx.setFont(font);
	   gfx.drawString(value, startx + offset, starty);
   }
   
   public final void drawBuffer() {
	   Graphics gfx = buffer.getGraphics();
	   gfx.setFont(font);
	   FontMetrics met = gfx.getFontMetrics();
	   int hgt = met.getHeight();
	   
       gfx.setColor(Color.black);
       gfx.fillRect(0, 0, dialogWidth, dialogHeight);

       gfx.setColor(Color.gray); // Draw a border
       gfx.drawRect(0,0,dialogWidth-1, dialogHeight-1);
       gfx.drawRect(1,1,dialogWidth-3, dialogHeight-3);
       int startx = 0;
       // Baseline of the header row.
       int starty = 5 + hgt;
       
       // First draw our headers
       drawLabel(gfx, Color.cyan, font, met, startx, actionColumnWidth, starty, "Action");
       startx += actionColumnWidth;
       
       for (int i = 0; i < assignmentCount; i++) {
    	   drawLabel(gfx, Color.cyan, font, met, startx, startx + assignColumnWidth, starty, "Assignment " + (i+1));
    	   startx += assignColumnWidth;
       }
       
       // Now our values
       for (int i = 0; i < bindings.length && starty < dialogHeight; i+=assignmentCount) {
    	   starty = starty + hgt + 6;
    	   // Draw a divider
    	   gfx.setColor(Color.gray);
    	   // The divider sits at the top of the row's text.
    	   gfx.drawLine(0, starty-hgt, dialogWidth, starty-hgt);

    	   startx = 0;
    	   drawLabel(gfx, Color.white, font, met, 0, actionColumnWidth, starty, actionNames[i / assignmentCount]);
    	   startx += actionColumnWidth;
    	   for (int j = 0; j < assignmentCount; j++) {
    		   // Slot rectangles are fixed on the first draw and reused, so later size or font
    		   // changes do not move the click areas.
    		   if (slotBounds[i+j] == null) {
    			  slotBounds[i+j] = new Rectangle(startx, starty - hgt, assignColumnWidth, hgt + 6); 
    		   } 
    		   Color useColor = Color.green;
    		   if (i+j == selected) {
    			   useColor = Color.yellow;
    			   // This rewrites the stored label. assignKey and handleClick restore it with
    			   // getDescription.
    			   bindingLabels[i + j] = "<currently: " + bindingLabels[i + j] + ">";
    		   }
    		   drawLabel(gfx, useColor, font, met, startx, startx + assignColumnWidth, starty, bindingLabels[i+j]);
    		   startx += assignColumnWidth;
    	   }
    	   
       }
       
       // Draw the final line
       gfx.setColor(Color.gray);
       gfx.drawLine(0, starty+6, dialogWidth, starty+6);
       
       // Draw the columns
       int colx = actionColumnWidth;
       for (int i = 0; i < assignmentCount; i++) {
    	   gfx.drawLine(colx, 0, colx, starty + 6);
    	   colx += assignColumnWidth;
       }
       
       // Draw the buttons
       int buttonRowY = starty + (dialogHeight - starty) / 2; // Draw in the middle of remaining space
       if (applyBounds == null) {
    	   // Apply spans 1/8 to 3/8 of the width, centred under its label in the left half. At 640
    	   // px that is 80 to 240. Cancel mirrors it at 400 to 560.
    	   applyBounds = new Rectangle(dialogWidth / 8, buttonRowY-hgt, dialogWidth/4, hgt+6);
       }
       if (cancelBounds == null) {
    	   cancelBounds = new Rectangle(5*dialogWidth / 8, buttonRowY - hgt, dialogWidth / 4, hgt+6);
       }
       drawLabel(gfx, Color.white, font, met, 0, dialogWidth / 2, buttonRowY, "Apply");
       drawLabel(gfx, Color.white, font, met, dialogWidth / 2, dialogWidth, buttonRowY, "Cancel");
       
       gfx.setColor(Color.gray);
       gfx.drawRect(applyBounds.x, applyBounds.y, applyBounds.width, applyBounds.height);
       gfx.drawRect(cancelBounds.x, cancelBounds.y, cancelBounds.width, cancelBounds.height);
              
   }
   
   /**
    * Obtains the current image for the dialog.
    */
   public final Image getImage() {
	   // Redraws only after a change, otherwise returns the cached image.
	   if (dirty) drawBuffer();
	   dirty = false;
	   return buffer;
   }
   
   public final void update(Graphics g) { paint(g); }
   
   public final void paint(Graphics g) {
	   // Drawn at the insets so the buffer lines up with the mouse coordinates used for
	   // slotBounds.
	   g.drawImage(getImage(), getInsets().left, getInsets().top, null);
   }
}
