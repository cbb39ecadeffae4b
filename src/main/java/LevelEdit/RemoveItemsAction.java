package LevelEdit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JList;

/**
 * Handles the level menu item remove button.
 * 
 */
class RemoveItemsAction implements ActionListener {
	/**
	 * Stores the registry and the list of items.
	 */
	RemoveItemsAction(LevelRegistry registry, JList list) {
		this.registry = registry;
		this.list = list;
	}
	
	/**
	 * Removes the level menu items according to the selected ones
	 * in the associated JList.
	 * 
	 * @param actionEvent the garbage action event that's being ignored
	 */
	public final void actionPerformed(ActionEvent actionEvent) {
		/* return when no selection exists */
		int[] indices = list.getSelectedIndices();
		// No selection means nothing to remove.
		if (indices.length <= 0) return;
		
		/* removes strings and tooltips according to the selection */
		int oldSize = LevelRegistry.getNames().size();
		ArrayList names = new ArrayList(oldSize - indices.length);
		ArrayList tooltips = new ArrayList(oldSize - indices.length);
		// Keeps names and tooltips in step by copying only unselected indices from both lists.
		for (int i = 0; i < oldSize; i++) {
			boolean add = true;
			for (int j = 0; j < indices.length; j++) {
				if (i == indices[j]) {
					add = false;
					break;
				}
			}
			if (add) {
				names.add(LevelRegistry.getNames().get(i));
				tooltips.add(LevelRegistry.getTooltips().get(i));
			}
		}
		
		/* retains the new small list */
		LevelRegistry.setNames(names);
		LevelRegistry.setTooltips(tooltips);
		
		/* removes the old items from the menu */
		list.revalidate();
		list.repaint();
		// Assumes the level items occupy the last oldSize menu entries and removes them from the
		// end backwards.
		int startIndex = LevelRegistry.getMenu(registry).getItemCount() - 1;
		for (int i = 0; i < oldSize; i++) {
			LevelRegistry.getMenu(registry).remove(startIndex);
			startIndex--;
		}
		// With items gone, the last remaining entry is taken to be the separator.
		int firstIndex = LevelRegistry.getMenu(registry).getItemCount() - 1;
		
		/* creates the menu items */
		for (int i = 0; i < LevelRegistry.getNames().size(); i++) {
			// Menu items are renumbered from 1 after removal, and each listener gets its new
			// index.
			ItemMenuItem item = new ItemMenuItem(registry, (i + 1) + ": " + LevelRegistry.getNames().get(i));
			item.setToolTipText((String) LevelRegistry.getTooltips().get(i));
			item.addActionListener(new ItemSelectAction(registry, i));
			LevelRegistry.getMenu(registry).add(item);
		}
		
		/* removes the separator if no entry exists */
		if (LevelRegistry.getNames().isEmpty())
			LevelRegistry.getMenu(registry).remove(firstIndex);
	}
	
	
	/* fields */
	private final JList list;
	private final LevelRegistry registry;
}
