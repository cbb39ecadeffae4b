package LevelEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;

/**
 * ScaledGridLayout scales the preferred sizes of the components
 * by the ratio of the container size to the preferred layout size.
 * For that all components must have a preferred size greater than zero.
 * This layout also sets the bounds for the components directly.
 * 
 */
class ScaledGridLayout extends GridLayout {
	/**
     * Creates a grid layout manager with a single row.
	 * 
	 * @param editor the editor instance, stored by the layout
	 * @see GridLayout#GridLayout(int, int)
     */
    public ScaledGridLayout(LevelEdit editor) {
        // One row and zero columns, so every component goes in a single row.
        this(editor, 1, 0, 0, 0);        
    }

    /**
     * Creates a layout with the specified number of rows and columns.
     * Either the number of rows or the number of columns must be specified.
     * 
	 * @param editor the editor instance, stored by the layout
     * @param rows the rows, with the value zero meaning any number of rows
     * @param cols the columns, with the value zero meaning any number of columns
	 * @see GridLayout#GridLayout(int, int)
     */
    public ScaledGridLayout(LevelEdit editor, int rows, int cols) {
        this(editor, rows, cols, 0, 0);
    }

    /**
     * Creates a grid layout manager with the specified number of rows and columns.
     * In addition, the horizontal and vertical gaps
     * are set to the specified values.  Horizontal gaps are placed between each of the columns.
     * Vertical gaps are placed between each of the rows.
     * One, but not both, of rows and cols can be zero, which means that
     * the layout manager will accept any number of rows or columns.
     * 
	 * @param editor the editor instance, stored by the layout
     * @param rows the rows, with the value zero meaning any number of rows
     * @param cols the columns, with the value zero meaning any number of columns
     * @param hgap the horizontal gap
     * @param vgap the vertical gap
	 * @see GridLayout#GridLayout(int, int, int, int)
     */
    public ScaledGridLayout(LevelEdit editor, int rows, int cols, int hgap, int vgap) {
        super(rows, cols, hgap, vgap);
        this.editor = editor;
    }
 
    /**
     * Determines the preferred size of the container argument using
     * this grid layout.
     *
     * The preferred width is the sum of the largest preferred width
     * in each column, plus the horizontal padding times the number of
     * columns minus one, plus the left and right insets of the
     * target container.
     *
     * The preferred height is the sum of the largest preferred height
     * in each row, plus the vertical padding times the number of
     * rows minus one, plus the top and bottom insets of the target
     * container.
     *
     * @param target the container in which to do the layout
     * @see java.awt.Container
     * @see java.awt.GridLayout#minimumLayoutSize
	 * @see GridLayout#preferredLayoutSize
     */
    public final Dimension preferredLayoutSize(Container target) {
        // The tree lock keeps the component list stable while sizes are read.
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int ncomponents = target.getComponentCount();
            int nrows = getRows();
            int ncols = getColumns();

            // A positive row count fixes the rows and the columns are derived by rounding up, e.g.
            // 7 components in 2 rows give 4 columns; otherwise cols must be positive or this
            // divides by zero.
            if (nrows > 0) {
                ncols = (ncomponents + nrows - 1) / nrows;
            } else {
                nrows = (ncomponents + ncols - 1) / ncols;
            }

            // Each column takes the widest preferred width in it and each row the tallest height.
            int[] w = new int[ncols];
            int[] h = new int[nrows];
            for (int i = 0 ; i < ncomponents ; i++) {
                int r = i / ncols;
                int c = i % ncols;
                Component comp = target.getComponent(i);
                Dimension d = comp.getPreferredSize();
                if (w[c] < d.width) {
                    w[c] = d.width;
                }
                if (h[r] < d.height) {
                    h[r] = d.height;
                }
            }

            int w_sum = 0;
            for (int w_size = 0 ; w_size < ncols; w_size++) {
                w_sum += w[w_size];
            }

            int h_sum = 0;
            for (int h_size = 0 ; h_size < nrows; h_size++) {
                h_sum += h[h_size];
            }

            // Gaps appear only between cells, hence count minus one.
            return new Dimension(insets.left + insets.right + w_sum + (ncols-1)*getHgap(), 
                                 insets.top + insets.bottom + h_sum + (nrows-1)*getVgap());
        }
	}

    /**
     * Determines the minimum size of the container argument using this
     * grid layout.
     *
     * The minimum width is the sum of the largest minimum width
     * in each column, plus the horizontal padding times the number of
     * columns minus one, plus the left and right insets of the
     * target container.
     *
     * The minimum height is the sum of the largest minimum height
     * in each row, plus the vertical padding times the number of
     * rows minus one, plus the top and bottom insets of the target
     * container.
     *
     * @param target the component which needs to be laid out
     * @see java.awt.Container
     * @see java.awt.GridLayout#preferredLayoutSize
	 * @see GridLayout#minimumLayoutSize
     */
    public final Dimension minimumLayoutSize(Container target) {
        // Prints a trace line every time the minimum size is computed.
        System.err.println("minimumLayoutSize");
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int ncomponents = target.getComponentCount();
            int nrows = getRows();
            int ncols = getColumns();

            if (nrows > 0) {
                ncols = (ncomponents + nrows - 1) / nrows;
            } else {
                nrows = (ncomponents + ncols - 1) / ncols;
            }

            int[] w = new int[ncols];
            int[] h = new int[nrows];
            for (int i = 0 ; i < ncomponents ; i++) {
                int r = i / ncols;
                int c = i % ncols;
                Component comp = target.getComponent(i);
                Dimension d = comp.getMinimumSize();
                if (w[c] < d.width) {
                    w[c] = d.width;
                }
                if (h[r] < d.height) {
                    h[r] = d.height;
                }
            }

            int w_sum = 0;
            for (int w_size = 0 ; w_size < ncols; w_size++) {
                w_sum += w[w_size];
            }

            int h_sum = 0;
            for (int h_size = 0 ; h_size < nrows; h_size++) {
                h_sum += h[h_size];
            }

            return new Dimension(insets.left + insets.right + w_sum + (ncols-1)*getHgap(), 
                                 insets.top + insets.bottom + h_sum + (nrows-1)*getVgap());
        }
    }
 
    /**
     * Lays out the grid.
     * The container's <code>getInsets</code> method is called to get
     * the insets that specify the padding at the top, bottom, left,
     * and right.
     *
     * @param target the specified component being laid out
     * @see java.awt.Container
	 * @see GridLayout#layoutContainer
     */
    public final void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int ncomponents = target.getComponentCount();
            int nrows = getRows();
            int ncols = getColumns();

            // Nothing to place; this also avoids dividing by zero columns below.
            if (ncomponents == 0) return;
            if (nrows > 0) {
                ncols = (ncomponents + nrows - 1) / nrows;
            } else {
                nrows = (ncomponents + ncols - 1) / ncols;
            }
            int hgap = getHgap();
            int vgap = getVgap();

            // The scale factors are the container's actual size over its preferred size, e.g. 300
            // wide over a preferred 200 gives 1.5; a zero preferred width or height would make
            // them infinite.
            Dimension prel = preferredLayoutSize(target);
            double scalew = 1.0 * target.getWidth() / prel.width;
            double scaleh = 1.0 * target.getHeight() / prel.height;

            // Scaled size of columns and rows
            int[] w = new int[ncols];
            int[] h = new int[nrows];

            for (int i = 0; i < ncomponents; i++) {
                int r = i / ncols;
                int c = i % ncols;
                Component comp = target.getComponent(i);
                Dimension d = comp.getPreferredSize();
                // Each preferred size is scaled and truncated to int, so the summed cells may fall
                // slightly short of the container.
                d.width = (int) (scalew * d.width);
                d.height = (int) (scaleh * d.height);

                if (w[c] < d.width) {
                    w[c] = d.width;
                }
                if (h[r] < d.height) {
                    h[r] = d.height;
                }
            }

            // Cells are placed column by column, each row starting at the top inset, with
            // row-major component indices.
            for (int c = 0, x = insets.left ; c < ncols ; c++) {
                for (int r = 0, y = insets.top ; r < nrows ; r++) {
                    int i = r * ncols + c;
                    // The last row may be partly empty when the count does not fill the grid.
                    if (i < ncomponents) {
                        target.getComponent(i).setBounds(x, y, w[c], h[r]);
                    }
                    y += h[r] + vgap;
                }
                x += w[c] + hgap;
            }
        }
    }
    
    /* fields */
    private final LevelEdit editor;
}
