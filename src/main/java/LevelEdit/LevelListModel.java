/*
 * Presents the names from LevelRegistry.getNames() to a Swing list, reading that shared list
 * afresh on every size or element request.
 */
package LevelEdit;

import javax.swing.AbstractListModel;

final class LevelListModel extends AbstractListModel {

  private final LevelRegistry                      registry;


  LevelListModel(LevelRegistry registry) {
    this.registry =                       registry;
  }


  public final Object getElementAt(int index) {
    return
      (LevelRegistry.getNames().get(index));
  }


  public final int getSize() {
    return
      (LevelRegistry.getNames().size());
  }
}
