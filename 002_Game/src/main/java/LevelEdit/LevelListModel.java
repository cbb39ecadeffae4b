package LevelEdit;

import javax.swing.AbstractListModel;

/**
 * Reads the static level list on every call; the stored registry is not consulted.
 */
final class LevelListModel extends AbstractListModel {

  private final LevelRegistry                      registry;


  private LevelListModel(LevelRegistry registry) {
    this.registry =                       registry;
  }


  public final Object getElementAt(int index) {
    return
      (LevelRegistry.getLevels().get(index));
  }


  public final int getSize() {
    return
      (LevelRegistry.getLevels().size());
  }
}
