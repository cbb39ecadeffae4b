package LevelEdit;

import Game.LevelManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.Constructor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This dialog collects initialization data for level objects.
 */

class ObjectEditDialog extends JDialog implements ConfirmableDialog {

  JComponent fields[];
  JPanel inputPanel, fieldPanel;
  JButton createButton, cancelButton;

  Class objectClass;
  Constructor constructor;
  Class[] paramTypes;

  LevelObject levelObject;

  final private LevelEdit editor;

  /**
   * Set once the input has been applied.
   */

  public boolean confirmed;

  /**
   * Constructs this object editing dialog.
   * @param paramTypes The types of the constructor arguments.
   * The first element is the LevelManager class, the second a String for
   * the object name, and the next three are ints for the x position, the
   * y position and the angle.
   */

  public ObjectEditDialog
    (LevelEdit    editor,
     JFrame       parent,
     LevelObject  unit,
     String       objectName,
     Class        objectClass,
     Constructor  constructor,
     Class[]      paramTypes) {

    super(parent,
          (unit == null ?
            ("Creating " + objectName) :
            ("Editing " + unit.getName())),
          true);

    this.editor =                     editor;

    // Store the level unit being edited (if non-null)
    levelObject =                     unit;

    // Store dialog data
    this.objectClass =                objectClass;
    this.constructor =                constructor;
    this.paramTypes =                 paramTypes;

    // The first five constructor parameters are fixed as manager, name, x, y and angle; anything
    // else is rejected and the dialog never becomes visible.
    if (paramTypes.length < 5
        || paramTypes[0] != LevelManager.class
        || paramTypes[1] != String.class
        || paramTypes[2] != int.class
        || paramTypes[3] != int.class
        || paramTypes[4] != int.class) {

      System.out.println
        ("Invalid constructor!  Aborting construction of class "
         + objectClass.getName());
      return;
    }

    // Find out the aesthetic names for each parameter
    String labels[] = null;

    try {
      labels = (String[])objectClass.getDeclaredMethod
        ("getParamDescription", null).invoke(null, null);
    }

    catch (Exception ex) {
      ex.printStackTrace();
      return;
    }

    // getParamDescription must give exactly one label per class-specific parameter.
    if (labels.length != paramTypes.length - 5) {
      System.out.println("Invalid getParamDescription! Aborting construction of class "
                         + objectClass.getName());
      return;
    }

    // Initialize panels
    DialogKeyListener dkl =            new DialogKeyListener(this, this);

    inputPanel = new JPanel
      (new ScaledGridLayout(editor, 0,1,0,5));

    fieldPanel = new JPanel
      (new ScaledGridLayout(editor, 0,1,0,5));

    // Four common text fields (name, x, y, angle) followed by one component per class-specific
    // parameter; the manager has no field.
    fields = new JComponent[4 + labels.length];

    // Name field
    fields[0] = new JTextField
      ((unit == null ?
        objectName : unit.getName()), 9);
    addRow(fields[0], "name");

    // X position
    fields[1] = new JTextField
      (String.valueOf(unit == null ? editor.cursorX : unit.getX()), 9);
    addRow(fields[1], "x pos");

    // Y position
    fields[2] = new JTextField
      (String.valueOf(unit == null ? editor.cursorY : unit.getY()), 9);
    addRow(fields[2], "y pos");

    // Angle information
    fields[3] = new JTextField
      (String.valueOf(unit == null ? 0 : unit.getAngle()), 9);
    addRow(fields[3], "angle");

    // Use the arguments of the edited unit, or else the class's defaults
    Object[] parseV = null;

    if (unit != null) {
      parseV = unit.getArguments();
    }

    else {
      try {
        parseV = (Object[])objectClass.getDeclaredMethod
          ("getParamDefaults", new Class[]{ LevelEdit.instance.getClass() })
            .invoke(null, new Object[]{ LevelEdit.instance });
      }

      catch (Exception ex) {
        System.out.println("Warning: no defaults specified for "
                           + objectClass.getName());
        parseV = null;
      }

      // Defaults cover only the class-specific parameters - shift them
      // past the five common constructor arguments
      if (parseV != null) {
        if (parseV.length != labels.length) {
          System.out.println("Invalid default values for "
                             + objectClass.getName());
          parseV = null;
        }

        // For proper shifting
        else {
          Object[] temp = parseV;
          parseV = new Object[parseV.length + 5];
          // After shifting, the default for field c sits at index c + 1, matching paramTypes.
          System.arraycopy(temp, 0, parseV, 5, temp.length);
        }
      }
    }

    // Add the specific components
    for (int c = 4; c < fields.length; c++) {
      try {
        // Set the base creation flag while a new base is being set up
        if (unit == null
            && objectClass == Game.Stage.Base.class) {
          editor.addingNew =            true;
        }

        // Get typed value
        fields[c] = (JComponent)paramTypes[c + 1].getMethod
          ("getInputComponent", new Class[] {
             Object.class,
             LevelEdit.class
         }).invoke(null, new Object[]{ (parseV == null ? null : parseV[c + 1]), LevelEdit.instance });
      }

      catch (Exception ex) {
        ex.printStackTrace();
        System.out.println("Invalid getInputComponent on "
                           + paramTypes[c + 1].getName());
        fields[c] = new JTextField(8);
      }

      finally {
        editor.addingNew =      false;
      }
    }

    for (int c = 0; c < fields.length; c++) {
      fields[c].addKeyListener(dkl);
    }

    // Create/Cancel, etc.
    createButton = new JButton
      (unit == null ? "Create" : "Apply");

    cancelButton = new JButton
      ("Cancel");

    ButtonActionListener bListen =    new ButtonActionListener(this, createButton, cancelButton);

    createButton.addActionListener(bListen);
    cancelButton.addActionListener(bListen);

    createButton.addKeyListener(dkl);
    cancelButton.addKeyListener(dkl);

    addWindowListener(new WindowCloseListener(this));

    // Format the input panel
    for (int c = 4; c < fields.length; c++) {
      addRow(fields[c], labels[c - 4]);
    }

    // Lay out the panels in the main dialog
    JPanel topPan = new JPanel();
    topPan.setLayout(new BorderLayout());

    topPan.setBorder
      (BorderFactory.createEmptyBorder(10, 10, 10, 10));
    topPan.add(inputPanel, BorderLayout.CENTER);
    topPan.add(fieldPanel, BorderLayout.AFTER_LINE_ENDS);

    // Lay out the panels in the main dialog
    GridBagLayout gb = new GridBagLayout();
    JPanel contentPane = new JPanel();
    GridBagConstraints gbc = new GridBagConstraints();

    contentPane.setLayout(gb);
    setContentPane(contentPane);

    gbc.insets = new Insets(5, 5, 5, 5);
    gbc.fill = gbc.BOTH;
    gbc.gridwidth = 2;
    gbc.weightx = 1.0d;
    gbc.weighty = 1.0d;
    gbc.ipadx = 0;
    gbc.ipady = 0;

    gbc.gridx = 0;
    gbc.gridy = 0;
    gb.setConstraints(topPan, gbc);
    contentPane.add(topPan);

    gbc.fill = gbc.HORIZONTAL;
    gbc.weighty = 0d;
    gbc.ipadx = 0;
    gbc.ipady = 10;
    gbc.gridwidth = 1;
    gbc.weightx = 0.5d;

    gbc.gridx = 0;
    gbc.gridy = 1;
    gb.setConstraints(createButton, gbc);
    contentPane.add(createButton);

    gbc.gridx = 1;
    gbc.gridy = 1;
    gb.setConstraints(cancelButton, gbc);
    contentPane.add(cancelButton);

    setResizable(false);

    pack();

    // The dialog opens just below and to the right of the last mouse position.
    editor.positionDialog
      (editor.getFrame(),
       this,
       editor.cursorX + 15,
       editor.cursorY + 15);

    // The dialog is modal, so this call blocks until it is hidden.
    show();
  }


  /**
   * Adds a label to the input panel.
   */

  private void addRow(JComponent comp, String labelText) {
    JLabel label = new JLabel
      (labelText + ": ", JLabel.RIGHT);

    label.setLabelFor(comp);
    label.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    // Matching heights keeps each label aligned with its field in the two parallel columns.
    label.setPreferredSize(comp.getPreferredSize());

    inputPanel.add(label);

    fieldPanel.add(comp);
  }


  /**
   * Caller activated dialog method.  Creates or commits the unit to the
   * parent level canvas.
   */

  private void apply() {
    try {
      int index = -1;

      int argLen = paramTypes.length;
      Object[] argsV = new Object[argLen];

      // No level manager is passed
      argsV[0] = null;
      // index tracks the field being parsed so the failing field can receive focus.
      index = -1;

      try {
        // Set the base creation flag while a new base is being set up
        if (levelObject == null
            && objectClass == Game.Stage.Base.class) {
          editor.addingNew =            true;
        }

        // Common arguments
        argsV[1] = ((JTextField)fields[++index]).getText();
        argsV[2] = new Integer(Integer.parseInt(((JTextField)fields[++index]).getText()));
        argsV[3] = new Integer(Integer.parseInt(((JTextField)fields[++index]).getText()));
        argsV[4] = new Integer(Integer.parseInt(((JTextField)fields[++index]).getText()));

        // Get the remaining subclass-specific arguments
        for (index = 4; index < fields.length; index++) {
          // Field index maps to constructor argument index + 1 because the manager takes slot 0.
          argsV[index + 1] = paramTypes[index + 1].getDeclaredMethod
            ("fromInputComponent", new Class[]{
               JComponent.class,
               LevelEdit.class })
                 .invoke(null, new Object[]{ (fields[index]), LevelEdit.instance });
        }
      }

      catch (Exception ex) {
        // Most likely a parsing error - simply forward this to the user
        // (indicate which field aught receive their focus)
        System.out.println((ex.getCause() != null ? ex.getCause() : ex).getMessage());
        fields[index].requestFocus();
        return;
      }

      finally {
        editor.addingNew =      false;
      }

      LevelObject levelObject =       new LevelObject(constructor, argsV);

      if (this.levelObject == null) {
        // Commit to editor component
        editor.addObject
          (levelObject);
      }

      else {
        // Editing replaces the object at the list's selected index, so the selection must still
        // point at the edited object.
        int selected =
          editor.specialList.getSelectedIndex();

        // We just change the old one with the new one
        editor.levelObjects.set(selected, levelObject);

        editor.refreshSpecialList(true);
      }

      confirmed =                     true;
      hide();
    }

    catch (Exception ex) {
      ex.printStackTrace();

      if (ex.getCause() != null) {
        System.err.println
          ("\n\n=======CAUSED BY:");
        ex.getCause().printStackTrace();
      }
    }
  }


  /**
   * Applies the input of the specified dialog.
   */

  static final void applyInputFor(ObjectEditDialog dialog) {
    dialog.apply();
  }


  /**
   * Applies the input; the dialog closes once it is accepted.
   */

  public final void confirm() {
    apply();
  }
}
