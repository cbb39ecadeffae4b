package LevelEdit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The recent levels listed at the end of the file menu, after one separator, and the last
 * path used in a file chooser. Both are kept between runs in RECENT_FILE in the working
 * directory: the first line is the last path (empty for none), each further line the path of
 * one recent level, the most recent first.
 */
final class LevelRegistry implements ActionListener {
    /**
     * Relative to the working directory, so each directory the editor runs from keeps its own
     * list.
     */
    static final String RECENT_FILE = "RecentLevels.txt";
    /**
     * Caps both the in-memory lists and how many entries load reads back.
     */
    static final int MAX_LEVELS = 8;

    // names (file names, shown in the menu) and tooltips (full paths) share their indexes
    private static ArrayList names = new ArrayList();
    /**
     * Static, so every registry shares these lists; setNames and setTooltips replace them whole
     * and must leave both the same length.
     */
    private static ArrayList tooltips = new ArrayList();

    private final EditorWindow host;
    private JMenu menu;
    private String currentPath;

    LevelRegistry(EditorWindow host) {
        this.host = host;
    }

    /**
     * Adds the dialog for removing entries and the recent levels to the file menu; expects the
     * menu to end with its Exit item.
     */
    public final void init() {
        menu = host.getFileMenu();
        JMenuItem removeItem = new JMenuItem("Remove Recent Levels...");
        removeItem.addActionListener(this);
        // Goes just above the last item, e.g. at index 4 of a 5-item menu; an empty menu gives
        // index -1, which insert refuses.
        menu.insert(removeItem, menu.getItemCount() - 1);
        // Loads before addItems so the first menu items reflect the saved file.
        load();
        addItems();
    }

    public final void shutdown() {
        save();
    }

    public final String getCurrentPath() {
        return currentPath;
    }

    public final void setCurrentPath(String path) {
        currentPath = path;
    }

    /**
     * Puts a level first in the recent levels, dropping an older entry of the same path and any
     * beyond MAX_LEVELS.
     */
    public final void addPath(String path) {
        int oldSize = names.size();
        // Matched by full path, so two levels with the same file name in different folders stay
        // separate entries.
        int index = tooltips.indexOf(path);
        if (index >= 0) {
            names.remove(index);
            tooltips.remove(index);
        }
        names.add(0, new File(path).getName());
        tooltips.add(0, path);
        // Adding a ninth distinct path drops the oldest entry from both lists.
        while (names.size() > MAX_LEVELS) {
            names.remove(names.size() - 1);
            tooltips.remove(tooltips.size() - 1);
        }
        // The old entries and their separator are the last oldSize + 1 menu components.
        for (int i = 0; oldSize > 0 && i <= oldSize; i++) {
            // With 3 old entries this removes 4 components, so nothing may have been added to the
            // menu after them.
            menu.remove(menu.getItemCount() - 1);
        }
        addItems();
    }

    /**
     * Shows the dialog for removing recent levels.
     */
    public final void actionPerformed(ActionEvent e) {
        JDialog dialog = new JDialog(host.getFrame(), "Recent Levels", true);
        JList list = new JList(new LevelListModel(this));
        JButton removeButton = new JButton("Remove");
        JButton closeButton = new JButton("Close");
        removeButton.addActionListener(new RemoveItemsAction(this, list));
        closeButton.addActionListener(new DialogCloser(this, dialog));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(removeButton);
        buttonPanel.add(closeButton);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(host.getFrame());
        dialog.show();
    }

    private void addItems() {
        if (names.isEmpty()) {
            return;
        }
        // The separator exists only when there are entries, which is why addPath removes nothing
        // when oldSize is 0.
        menu.addSeparator();
        for (int i = 0; i < names.size(); i++) {
            // Numbered from 1, e.g. "1: a.level" for the most recent.
            ItemMenuItem item = new ItemMenuItem(this, (i + 1) + ": " + names.get(i));
            item.setToolTipText((String) tooltips.get(i));
            item.addActionListener(new ItemSelectAction(this, i));
            menu.add(item);
        }
    }

    private void load() {
        names.clear();
        tooltips.clear();
        File file = new File(RECENT_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            // An empty first line reads back as no path, matching what save writes for null.
            currentPath = (line == null || line.length() == 0 ? null : line);
            // Blank lines are skipped and not counted; reading stops once MAX_LEVELS entries are
            // kept.
            while ((line = reader.readLine()) != null && names.size() < MAX_LEVELS) {
                if (line.length() > 0) {
                    names.add(new File(line).getName());
                    tooltips.add(line);
                }
            }
            reader.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void save() {
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(RECENT_FILE));
            writer.write(currentPath == null ? "" : currentPath);
            writer.newLine();
            for (int i = 0; i < tooltips.size(); i++) {
                writer.write((String) tooltips.get(i));
                writer.newLine();
            }
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Static accessors let the helper listener classes reach this registry's state.
     */
    static final EditorWindow getLoader(LevelRegistry registry) {
        return registry.host;
    }

    static final JMenu getMenu(LevelRegistry registry) {
        return registry.menu;
    }

    static final ArrayList getNames() {
        return names;
    }

    static final ArrayList getTooltips() {
        return tooltips;
    }

    static final void setNames(ArrayList list) {
        names = list;
    }

    static final void setTooltips(ArrayList list) {
        tooltips = list;
    }
}
