package Resource;

import java.awt.font.TextLayout;
import java.util.Comparator;

/**
* The LayoutComparator class is an internal utility class that sorts entries
* by the height of their TextLayout bounds, tallest first.
*/
class LayoutComparator implements Comparator {

  /**
  * Compares two objects - in this case, two arrays holding a TextLayout
  * object at index 1.
  * @param obj1 First object to be compared.
  * @param obj2 Second object to be compared.
  * @return The ordering of the two items.
  */
  public final int compare(Object obj1, Object obj2) {
    // Each entry must be an Object[] holding a TextLayout at index 1, otherwise a
    // ClassCastException is thrown.
    double val1 = ((TextLayout) ((Object[]) obj1)[1]).getBounds().getHeight();
    double val2 = ((TextLayout) ((Object[]) obj2)[1]).getBounds().getHeight();
    // Reversed results give tallest first; equal heights compare as 0.
    if (val1 < val2)
      return 1;
    else if (val1 > val2)
      return -1;
    return 0;
    }
}
