package Game.Pregame;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

/**
   Table model whose rows are sorted by a chosen column; each column
   keeps its own sort direction, which toggles on every sort.
*/

public class SortableTableModel extends DefaultTableModel implements Comparator {

    /**
     * sortStates starts empty. Each addColumn overload appends one ASCENDING entry, so it stays
     * indexed like the columns.
     */
    public SortableTableModel() { 
	super(); 
	sortStates = new Vector();
    }

    /**
     * Columns 0 to 5 are ServerName, Ping, PlayerCount, Map, CommDest and Lock. Any other
     * column gives null.
     */
    public final Class getColumnClass(int column) {
	if(column == 0) return ServerName.class;
	if(column == 1) return Ping.class;
	if(column == 2) return PlayerCount.class;
	if(column == 3) return Map.class;
	if(column == 4) return Comm.CommDest.class;
	if(column == 5) return Lock.class;
	return null;
    }

    public final boolean isCellEditable(int r, int c) { return false; }

    public final void clearRows() {
	dataVector.clear();
	fireTableDataChanged();
    }

    /**
     * Returns the live row Vector, and changes made through it fire no table events.
     */
    public final Vector getRows() {
	return dataVector;
    }

    public final int countRows() {
	return dataVector.size();
    }

    public final Vector getRow(int r) {
	return (Vector) dataVector.get(r);
    }

    /**
     * Copies value into a fresh Vector, so later changes to the array do not reach the model.
     */
    public final void setRow(int r, Object[] value) {
	Vector v = new Vector(value.length);
	for(int e=0 ; e<value.length ; e++)
	    v.add(value[e]);
	dataVector.set(r, v);
	fireTableRowsUpdated(r, r);
    }

    /**
     * Fires a full data change because every later row shifts up by one.
     */
    public final void deleteRow(int r) {
	dataVector.remove(r);
	fireTableDataChanged();
    }

    public final void addColumn(Object columnName) {
	super.addColumn(columnName);
	sortStates.add( ASCENDING );
    }

    public final void addColumn(Object columnName, Object[] columnData) {
	super.addColumn(columnName, columnData);
	sortStates.add( ASCENDING );
    }

    public final void addColumn(Object columnName, Vector columnData) {
	super.addColumn(columnName, columnData);
	sortStates.add( ASCENDING );
    }

    public final int compare(Object o1, Object o2) {
	/* Compare logic:
	 * Null objects above empties and other elements unless ascending inverts
	 */
	int sortMode = ((Integer)sortStates.get(sortColumn)).intValue();

	if(o1 == null && o2 == null) return 0;
	// if inverted: inverted(1) => -1
	if(o2 == null) return 1 * sortMode;
	// if inverted: inverted(-1) => 1
	if(o1 == null) return -1 * sortMode;

	// Rows are Vectors
	Object cell1 = ((Vector)o1).get(sortColumn);
	Object cell2 = ((Vector)o2).get(sortColumn);

	if(cell1 == null && cell2 == null) return 0;
	if(cell2 == null) return 1 * sortMode;
	if(cell1 == null) return -1 * sortMode;

	// Deal with numeric values
	if(cell1 instanceof Number && cell2 instanceof Number) {
	    // Numbers compare by value, so 3 sorts before 10, whereas as strings "10" would come
	    // first.
	    double d1 = ((Number)cell1).doubleValue();
	    double d2 = ((Number)cell2).doubleValue();
	    if(d1 == d2) return 0;
	    if(d1 > d2) return 1 * sortMode;
	    // Invert
	    return -1 * sortMode;
	}
	// Deal with booleans
	if(cell1 instanceof Boolean && cell2 instanceof Boolean) {
	    // false sorts before true when ascending.
	    boolean b1 = ((Boolean)cell1).booleanValue();
	    boolean b2 = ((Boolean)cell2).booleanValue();
	    if(b1 == b2) return 0;
	    if(b1) return 1 * sortMode;
	    return -1 * sortMode;
	}

	if(cell1 instanceof Comparable && cell2 instanceof Comparable) {
	    Comparable c1 = (Comparable) cell1;
	    Comparable c2 = (Comparable) cell2;

	    // Cross class data types produce execptions upon comparison
	    try {
		return c1.compareTo(c2) * sortMode;
	    } catch (ClassCastException e) { }
	}
	// Reached for non-Comparable cells or when compareTo threw. Falls back to text order.
	String str1 = cell1.toString();
	String str2 = cell2.toString();
	return str1.compareTo(str2) * sortMode;
    }

    /**
     * Sorts with the current direction before flipping it. The first sort of a column is therefore
     * ascending, and the next one descending.
     */
    public final void toggleSortOrder() {
	// Sort Vector rows, then toggle the column's direction
	Collections.sort(dataVector, this);
	int newState = ((Integer)sortStates.get(sortColumn)).intValue();
	sortStates.remove(sortColumn);

	// Negative direction
	if( newState == ASCENDING.intValue() )
	    sortStates.add(sortColumn, DESCENDING);
	// Positive direction
	else  sortStates.add(sortColumn, ASCENDING);
    }

    public final void sortByColumn(int c) {
	// Must be set before sorting, because compare reads it.
	sortColumn = c;
	toggleSortOrder();
	fireTableChanged( new TableModelEvent(this) );
    }

    public final void installSortListener(JTable table) {
	// Disable column selection
	table.setColumnSelectionAllowed(false);

	// Attach toggle listener to JTable
	table.getTableHeader().addMouseListener( new ColumnHeaderClickListener(table, this) );
    }
    
    protected int sortColumn;
    protected Vector sortStates;
    protected Integer ASCENDING = new Integer(1);
    protected Integer DESCENDING = new Integer(-1);
}
