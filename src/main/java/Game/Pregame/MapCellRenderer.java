/*
 * Renders map cells left-aligned, reusing the parent's rendering and then taking the text color
 * and font style from the Map value.
 */
package Game.Pregame;

import java.awt.Component;

import javax.swing.JTable;

public class MapCellRenderer extends PlainCellRenderer {

	public MapCellRenderer() { 
	    super(); 
	    setHorizontalAlignment(LEFT); 
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
	    // The parent runs first so the Map's color and font override its defaults. The value must
	    // be a Map or the cast fails.
	    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    // Custom color
	    Map map = (Map) value;
	    setForeground( map.getColor() );
	    // Custom Bold/Italics
	    setFont( map.applyStyle( getFont() ) );
	    return this;
	}
    }
