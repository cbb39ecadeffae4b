/*
 * Runs a Swing level editor that edits a render-ordered list of polygon entities and a list of
 * special placed objects, keeps an undo ring of encoded level snapshots, and can start a local
 * server and client to play-test the level. initFrame builds state, menus and components in that
 * order, then newLevel seeds twelve spawn points and resetHistory records that layout as the base
 * snapshot. Edits handled here end in markModified, which stores a new snapshot only when the
 * encoding changed. Undo and redo move undoIndex around the ring, and restoreState reparses that
 * snapshot into the editor. The single static instance is how the reader, writer and dialogs reach
 * the editor.
 */
package LevelEdit;

import Comm.Buffer;
import Comm.CommDest;

import Game.GameConfig;
import Game.LevelSettings;
import Game.Stage.Parameter.PlayerIndex;

import LevelEdit.Resource.TextureFileFilter;
import LevelEdit.Resource.TextureFileView;
import LevelEdit.Resource.ImagePreview;

import Resource.SpriteImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * The single editor frame. It also listens to every menu item created with handleInEditor set, so
 * actionPerformed dispatches on the event source.
 */
public class LevelEdit extends JFrame implements ActionListener,EditorWindow {
   public static final String  LEVEL_EXTENSION=".lev";
  /**
   * Values held in mode; setMode swaps the side lists according to them.
   */
  static final int  MODE_POLYGON=0,MODE_SPECIAL=1,MODE_OTHER=2;
 static final Color  PANEL_COLOR=new Color(225,205,205),LIGHT_GRAY_COLOR=Color.lightGray;
 /**
  * Placeholder model for the object, polygon and point lists when there is nothing to show; each
  * refresh resets a list to it before filling it.
  */
 static final String EMPTY_LIST[]={"{ }"};
 static final Color  DEFAULT_BACKGROUND_COLOR=new Color(160,160,255),GREEN_COLOR=new Color(0,255,0),BLACK_COLOR=Color.black;
 /**
  * Local port written into the test server's config and used for the client's server address in
  * startTest. The three file names below are temporary files that stopTest deletes.
  */
 public static final int    TEST_PORT=47000;
 public static final String TEST_CONFIG_FILE="_leveledit_test.cfg.1.tmp";
 public static final String TEST_LOG_FILE="_leveledit_test.cfg.2.tmp";
 public static final String TEST_MAP_NAME="leveledit.tmp";
 public static final String TEST_MAP_PATH=GameConfig.mapsDir+TEST_MAP_NAME;
 
 /**
  * True once a LevelEdit has been constructed, because initFrame stores the frame in instance.
  */
 public static final boolean isRunning()   {return instance!=null;}
 /**
  * Standalone entry point: sets debugMode, then hands startup to an EditorReset launcher kept in
  * launcher.
  */
 public static final void main(String[] args) {debugMode=true;launcher=new EditorReset();launcher.start();}

 /**
  * The one editor frame. It is set at the start of initFrame because later setup steps, the
  * texture dialog and the undo encoder all pass LevelEdit.instance.
  */
 protected static LevelEdit instance=null;
 JPanel         mainPanel;
 JLabel         canvas;
 JScrollPane    canvasScroll,objectsScroll,polyScroll,pointsScroll,specialScroll;
 JList          objectList,polyList,pointList,specialList;
 /**
  * Set by markModified, undo and redo, and cleared after a new level or a successful load. The
  * New, Open and Exit prompts read it, and after calling save() they test it again to see whether
  * saving worked.
  */
 boolean        modified;
 private JMenuBar menuBar;
 private JMenu fileMenu;
private LevelRegistry levelRegistry;
private JMenu editMenu,modeMenu,resourcesMenu,propertiesMenu,testMenu;
 private JMenuItem
   newItem,openItem,saveItem,exitItem,undoItem,redoItem,changeColorItem,
   newObjectItem,deleteObjectItem,insertPolyItem,removePolyItem,pushItem,
   pullItem,polygonModeItem,specialModeItem,addTexturesItem,nameItem,
   sizeItem,backgroundColorItem,respawnItem,guideItem,gravityItem,beginTestItem,
   endTestItem;
 private JDialog sizeDialog;
 private JPopupMenu objectPopup,polyPopup;
 protected static boolean debugMode=false;
 ImageIcon icon;
 String levelName,levelPath;
 int    levelWidth,levelHeight;
 double gravity,
        respawnTime;
 Color  backgroundColor;
 int    mode;
 private boolean inputOpen;
 int    cursorX,cursorY,dragMode,lastX,lastY,unusedV,unusedW;
 boolean visibleFlag=true;
 Color  selectedColor;
 SpriteImage selectedTexture;
 /**
  * Index into entities of the selected entity, or -1 for none; setCurrentIndex keeps it in range.
  */
 int currentIndex;
 /**
  * entities holds the LevelEntity list in render order; levelObjects holds the LevelObject
  * wrappers shown in the special list.
  */
 ArrayList entities,levelObjects;
 /**
  * Maps an Integer texture ID to an Object pair: the source File at index 0 and its SpriteImage at
  * index 1.
  */
 HashMap textureRegistry;
 Integer lastId;
 HashMap typeRegistry;
 /**
  * Scratch buffer that pushUndoState clears and reuses for every level encoding.
  */
 Buffer  levelBuffer;

 private byte[][] undoData;           //ring-buffer of undo data
 private Object[][]  undoState;          //ring-buffer of misc. states where undoData was captured
 private int      undoIndex;               //index of active undo entry
 /**
  * undoCount is how many steps back from undoIndex can be undone, and redoCount how many steps
  * forward can be redone; together they drive the Undo and Redo menu states.
  */
 private int      undoCount,redoCount;
 /**
  * Slot 0 receives the test server process and slot 1 the test client, as filled by startTest.
  */
 private TestProcess[] testProcesses;
 /**
  * dialogActive is true only while promptText or showInputDialog has its dialog open.
  */
 public  boolean  dialogActive,busy,addingNew;
 static EditorReset launcher;

 /**
  * Used by sanitizeName: each run of whitespace becomes one underscore, then every character other
  * than letters, digits, underscore, hyphen and dot is removed.
  */
 static final Pattern  WHITESPACE=Pattern.compile("\\s+"),
                       INVALID_NAME_CHARS=Pattern.compile("[^a-zA-Z_0-9\\-\\.]");

 /**
  Create LevelEdit window.
 */
 public LevelEdit() {
   initFrame();
  }

 /**
  Initialize window.
 */
 public final void initFrame() {
 // Must come first, because pushUndoState, createPopupMenus and the level reader and writer reach
 // the editor through this static field.
 instance=this;
 LevelSettings.init(null);
 URL iconUrl=getClass().getResource("images/icon.gif");
  // A missing icon resource is skipped, leaving the default frame icon.
  if (iconUrl!=null) setIconImage(new ImageIcon(iconUrl).getImage());
  setTitle("LevelEdit");
  // Swing's own close action is switched off, so closing is handled only by WindowCloseHandler.
  setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  addWindowListener(new WindowCloseHandler(this));
  // Order matters. initState creates the lists and buffers. createMenuBar must precede
  // createComponents because setMode walks editMenu's items. newLevel needs the canvas, the lists
  // and the test menu items that these steps create.
  initState();
  createMenuBar();
  createComponents();
  getContentPane().setLayout(new BorderLayout());
  getContentPane().add(mainPanel,BorderLayout.CENTER);
  createSizeDialog();
  createPopupMenus();
  newLevel();
  // pack lays out the components, then a fixed 640 by 480 size replaces the packed size and the
  // frame is centred: on a 1920 by 1080 screen it lands at (640,300).
  pack();
  setSize(640,480);
  Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
   setLocation(screenSize.width/2-getWidth()/2,screenSize.height/2-getHeight()/2);
  refreshLists();
  setVisible(true);
  canvas.requestFocus();
 }

 /**
  Initialize GUI components.
 */
 public final void createComponents() {
  // LevelCanvas draws the level. The key, drag and click listeners each receive the editor so they
  // can change its state.
  canvas=new LevelCanvas(this);
  canvas.addKeyListener(new EditorKeyAdapter(this));
  canvas.addMouseMotionListener(new MouseDragHandler(this));
  canvas.addMouseListener(new EditorMouseListener(this));
  canvasScroll=new JScrollPane(canvas,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  objectList=new JList();
   objectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   objectList.setBorder(BorderFactory.createTitledBorder("Objects"));
   objectList.addListSelectionListener(new ObjectListSelectionListener(this));
  objectsScroll=new JScrollPane(objectList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  polyList=new JList();
   polyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   polyList.setBorder(BorderFactory.createTitledBorder("Poly"));
   polyList.addListSelectionListener(new ItemListSelectionListener(this));
  polyScroll=new JScrollPane(polyList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  pointList=new JList();
   pointList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   pointList.setBorder(BorderFactory.createTitledBorder("Points"));
   pointList.addListSelectionListener(new SubItemListSelectionListener(this));
  pointsScroll=new JScrollPane(pointList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
  // Unlike the other lists, the special list holds LevelObject values and uses its own cell
  // renderer.
  specialList=new JList(new LevelObject[]{});
   specialList.setCellRenderer(new ObjectCellRenderer(this));
   specialList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   specialList.setBorder(BorderFactory.createTitledBorder("Special"));
  specialScroll=new JScrollPane(specialList,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   specialList.addListSelectionListener(new EditorSelectionListener(this));
 //keyboard listener
  objectList.addKeyListener(new EditorKeyHandler(this));
  polyList.addKeyListener(new CanvasKeyHandler(this));
  pointList.addKeyListener(new EditorKeyHandler(this));
  specialList.addKeyListener(new CanvasKeyHandler(this));
  mainPanel=new JPanel();
  // Setting mode to -1 forces setMode to build the layout; with mode already 0 the call would
  // return early and the panel would stay empty.
  mode=-1;
  setMode(MODE_POLYGON);
 }

 /**
  Initialize level size dialog
 */
 public final void createSizeDialog() {
  Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();
  int w=screenSize.width,h=screenSize.height;
  JTextField widthField=new JTextField(8),heightField=new JTextField(8);
  JLabel widthLabel=new JLabel("Width"),heightLabel=new JLabel("Height");
  JPanel labelPanel=new JPanel(new ScaledGridLayout(this,0,1,0,5));
  JPanel fieldPanel=new JPanel(new ScaledGridLayout(this,0,1,0,5));
  widthLabel.setLabelFor(widthField);
  heightLabel.setLabelFor(heightField);
  widthLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
  heightLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
  labelPanel.add(widthLabel);
  labelPanel.add(heightLabel);
  fieldPanel.add(widthField);
  fieldPanel.add(heightField);
  JButton  okButton=new JButton("Apply"),cancelButton=new JButton("Cancel");
  // One listener serves both text fields and both buttons, so pressing Enter in a field fires it
  // just as a button click does.
  SizeDialogListener thisListener=new SizeDialogListener(this,widthField,heightField);
   widthField.addActionListener(thisListener);
   heightField.addActionListener(thisListener);
   okButton.addActionListener(thisListener);
   cancelButton.addActionListener(thisListener);
  // Built once here and reused; the Size menu item only shows it.
  sizeDialog=new LevelSizeDialog(this,this,"Input Level Size",true,labelPanel,fieldPanel,okButton,cancelButton,widthField,heightField);
 }

 /**
  Initialize popup menus
 */
 public final void createPopupMenus() {
  objectPopup=new JPopupMenu();
  createMenuItem(objectPopup,false,0,"Edit Properties",null,KeyEvent.VK_E,"View/Modify this Object's Properties").addActionListener(new ReloadAction(this));
  createMenuItem(objectPopup,false,0,"Delete",null,KeyEvent.VK_D,"Delete this Object").addActionListener(new RemoveObjectAction(this));
  polyPopup=new JPopupMenu();
  createMenuItem(polyPopup,false,0,"Edit Properties",null,KeyEvent.VK_E,"View/Modify this Object's Properties").addActionListener(new CopyObjectAction(this));
  createMenuItem(polyPopup,false,0,"Z Position",null,KeyEvent.VK_C,"Move this Object into the background/game-plane/foreground").addActionListener(new ZPositionAction(this));
  createMenuItem(polyPopup,false,0,"Color",null,KeyEvent.VK_C,"Modify this Polygon's Color").addActionListener(new ColorChooserAction(this));
  //init texture selector
  TextureSelectDialog textureSelector=new TextureSelectDialog(this,LevelEdit.instance);
  createMenuItem(polyPopup,false,0,"Texture",null,KeyEvent.VK_C,"Set this Polygon's Texture").addActionListener(new ShowTextureAction(this,textureSelector));
  createMenuItem(polyPopup,false,0,"Configure Texture",null,KeyEvent.VK_E,"Adjust this Polygon's Texture Display Properties").addActionListener(new RefreshAction(this));
  createMenuItem(polyPopup,false,0,"Delete",null,KeyEvent.VK_D,"Delete this Object").addActionListener(new PerformAction(this));
 }

 /**
  Reset dialog state, and initialize default level layout.
 */
 public final void newLevel() {
  // Stops any running test first, which also deletes its temporary files.
  stopTest();
  clearModified();
  levelPath=null;
  levelName="untitled";
  // The default 800 by 600 size also sets the canvas preferred size, so the spawn points below sit
  // at (400,300).
  setLevelSize(800,600);
  gravity=.255;
  respawnTime=3;
  backgroundColor=DEFAULT_BACKGROUND_COLOR;
  selectedColor=BLACK_COLOR;
  icon=null;
  // The selection is cleared before the lists are rebuilt, so no stale index points into the
  // emptied list.
  entities.clear();
   setCurrentIndex(-1);
   refreshLists();
  levelObjects.clear();
   refreshSpecialList(true);
  clearTextures();
  repaint();
  // Twelve spawn points are built by reflection through SpawnPoint's first public constructor. The
  // arguments are null, a numbered name, three zero Integers and a PlayerIndex from 0 to 11, so
  // the first is named Spawn Point 1.
  Class  cls=Game.Stage.SpawnPoint.class;
  Object[] arguments;
  LevelObject  lvl;
  Constructor  con=cls.getConstructors()[0];
   for (int i=0;i<12;i++) {
    arguments=new Object[]{
                            null,
                            "Spawn Point "+(i+1),
                            new Integer(0),
                            new Integer(0),
                            new Integer(0),
                            new PlayerIndex(i)
                           };
    lvl=new LevelObject(con,arguments);
    lvl.setPosition(levelWidth/2,levelHeight/2);
    // addObject only lists and selects the object; it does not mark the level modified.
    this.addObject(lvl);
   }
  // The seeded layout becomes the single base history entry, so undo cannot remove the spawn
  // points.
  resetHistory();
 }

 /**
  Create the menu bar
 */
 public final void createMenuBar() {
  menuBar=new JMenuBar();
  setJMenuBar(menuBar);
  fileMenu=new JMenu("File");
   fileMenu.setMnemonic(KeyEvent.VK_F);
  menuBar.add(fileMenu);
  // New, Save and Exit pass true and so reach actionPerformed. Open passes false and relies only
  // on OpenFileAction, while Save also gets SaveLevelAction.
  newItem=createMenuItem(fileMenu,true,0,"New",null,KeyEvent.VK_N,"Create new level");
   newItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  openItem=createMenuItem(fileMenu,false,0,"Open...",null,KeyEvent.VK_O,"Open a level");
   openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
   openItem.addActionListener(new OpenFileAction(this));
  saveItem=createMenuItem(fileMenu,true,0,"Save",null,KeyEvent.VK_S,"Save this level");
   saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
   saveItem.addActionListener(new SaveLevelAction(this));
  fileMenu.addSeparator();
  exitItem=createMenuItem(fileMenu,true,0,"Exit",null,'x',"Exit LevelEdit");
  // The registry is created and initialised here; exitEditor shuts it down before the process
  // exits.
  levelRegistry=new LevelRegistry(this);
   levelRegistry.init();
  editMenu=new JMenu("Edit");
   editMenu.setMnemonic(KeyEvent.VK_E);
  menuBar.add(editMenu);
  modeMenu=new JMenu("Mode");
   modeMenu.setMnemonic(KeyEvent.VK_M);
  // Mode is a submenu of Edit, which is why setMode leaves modeMenu alone when it disables Edit
  // items.
  editMenu.add(modeMenu);
   polygonModeItem=createMenuItem(modeMenu,true,0,"Polygon",null,KeyEvent.VK_P,"Edit level geometry");
   specialModeItem=createMenuItem(modeMenu,true,0,"Special",null,KeyEvent.VK_S,"Edit player spawn points");
   polygonModeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
   specialModeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  editMenu.addSeparator();
  undoItem=createMenuItem(editMenu,true,0,"Undo",null,KeyEvent.VK_U,"Undo last modification");
   undoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  redoItem=createMenuItem(editMenu,true,0,"Redo",null,KeyEvent.VK_O,"Redo last undo");
   redoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  editMenu.addSeparator();
  changeColorItem=createMenuItem(editMenu,true,0,"Change Color",null,KeyEvent.VK_C,"Change color of active polygon");
   changeColorItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  editMenu.addSeparator();
  newObjectItem=createMenuItem(editMenu,true,0,"New Object",null,KeyEvent.VK_N,"Create a new level object");
   newObjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  deleteObjectItem=createMenuItem(editMenu,true,0,"Delete Object",null,KeyEvent.VK_D,"Delete selected level object");
   deleteObjectItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  editMenu.addSeparator();
  insertPolyItem=createMenuItem(editMenu,true,0,"Insert Polygon",null,KeyEvent.VK_I,"Insert a new polygon into the current level object");
   insertPolyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  removePolyItem=createMenuItem(editMenu,true,0,"Remove Polygon",null,KeyEvent.VK_R,"Remove selected polygon from the current level object");
   removePolyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  editMenu.addSeparator();
  pushItem=createMenuItem(editMenu,true,0,"Push Object",null,KeyEvent.VK_P,"Push this object behind the previous object in the render queue");
   pushItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  pullItem=createMenuItem(editMenu,true,0,"Pull Object",null,KeyEvent.VK_L,"Pull this object in front of the next object in the render queue");
   pullItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
  resourcesMenu=new JMenu("Resources");
   resourcesMenu.setMnemonic(KeyEvent.VK_R);
  menuBar.add(resourcesMenu);
  addTexturesItem=createMenuItem(resourcesMenu,true,0,"Add Textures...",null,KeyEvent.VK_A,null);
  propertiesMenu=new JMenu("Properties");
   propertiesMenu.setMnemonic(KeyEvent.VK_P);
  menuBar.add(propertiesMenu);
  nameItem=createMenuItem(propertiesMenu,true,0,"Name...",null,KeyEvent.VK_N,null);
  sizeItem=createMenuItem(propertiesMenu,true,0,"Size...",null,KeyEvent.VK_S,null);
  backgroundColorItem=createMenuItem(propertiesMenu,true,0,"Background Color...",null,KeyEvent.VK_C,null);
  respawnItem=createMenuItem(propertiesMenu,true,0,"Respawn Time...",null,KeyEvent.VK_R,null);
  guideItem=createMenuItem(propertiesMenu,false,0,"Use Image as Guide...",null,KeyEvent.VK_I,null);
   guideItem.addActionListener(new BackgroundChooser(this));
  testMenu=new JMenu("Test");
   testMenu.setMnemonic(KeyEvent.VK_T);
  menuBar.add(testMenu);
  beginTestItem=createMenuItem(testMenu,true,0,"Begin level test...",null,KeyEvent.VK_B,null);
  endTestItem=createMenuItem(testMenu,true,0,"End current test...",null,KeyEvent.VK_E,null);
   // Menu shortcut key plus comma starts a test, and plus period ends one; getMenuShortcutKeyMask
   // picks the platform's menu modifier.
   beginTestItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
   endTestItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
 }

 /**
  Initialize internal state.
 */
 public final void initState() {
  // Initial capacity only; the list grows as entities are added.
  entities=new ArrayList(100);
  levelObjects=new ArrayList();
   setCurrentIndex(-1);
  textureRegistry=new HashMap();
  // Shared map from type name to Class; editObject offers its keys when a new special object is
  // created.
  typeRegistry=ClassRegistry.types;
  levelBuffer=new Buffer(1024*1024); //1MB
  // 101 slots let the ring hold the current snapshot plus up to 100 earlier ones, which matches
  // the cap of 100 that undo applies to undoCount.
  undoData=new byte[101][];
  undoState=new Object[101][];
  testProcesses=new TestProcess[2];
 }

 /**
  * Builds a menu item and adds it to parentItem: type 1 gives a check box item, type 2 a radio
  * item, and any other value a plain item. A mnemonic of 0 or less, a null icon and a null tooltip
  * are left unset, and with handleInEditor the editor itself listens. The item is returned so
  * callers can add accelerators or further listeners.
  */
 public final JMenuItem createMenuItem(JComponent parentItem,boolean handleInEditor,int type,String text,ImageIcon icon,int mnemonic,String tooltip) {
 JMenuItem  item;
  switch (type) {
    case 1  : item=new JCheckBoxMenuItem(); break;
    case 2  : item=new JRadioButtonMenuItem(); break;
    default : item=new JMenuItem();
  }
  item.setText(text);
  if (icon!=null) item.setIcon(icon);
  if (mnemonic>0) item.setMnemonic(mnemonic);
  if (tooltip!=null) item.setToolTipText(tooltip);
  if (handleInEditor) item.addActionListener(this);
  parentItem.add(item);
  return item;
 }

 public final void setLevelPath(String path)   {levelPath=path;}
 public final void  clearModified()            {modified=false;}

 /**
  Clear state history to start empty & unmodified
 */
 public final void resetHistory() {
  // Drops every snapshot and its selection record, so the old level's data can be collected.
  for (int i=0; i<undoData.length; i++) {
   undoData[i]=null;
   undoState[i]=null;
  }
 //reset counters
  undoIndex=-1;
  // With undoIndex at -1, pushUndoState compares against null, so it always stores the current
  // level, in slot 0.
  pushUndoState();
  // The counters are zeroed after the push, so the base snapshot does not count as an undoable
  // step.
  undoCount=redoCount=0;
  updateUndoMenus();
  System.gc();  //request garbage collection
 }

 /**
  Restore undo data for the current entry on the history-stack
 */
 public final void restoreState() {
  // LevelReader reparses the snapshot at undoIndex into this editor. The saved selections and mode
  // are then reapplied in the order entity, polygon, point, special item, mode.
  LevelReader.parseLevelForEditor(new Buffer(undoData[undoIndex]),null,LevelEdit.instance);
  try {
  // The Integers are read in the order pushUndoState stored them: entity index, polygon, point and
  // special selections, then mode.
  Object[] state=undoState[undoIndex];
    setCurrentIndex(((Integer)state[0]).intValue());
    polyList.setSelectedIndex(((Integer)state[1]).intValue());
    pointList.setSelectedIndex(((Integer)state[2]).intValue());
    specialList.setSelectedIndex(((Integer)state[3]).intValue());
    setMode(((Integer)state[4]).intValue());
    refreshLists();
    refreshSpecialList(true);
    repaint();
  } catch (ArrayIndexOutOfBoundsException e) {  System.err.println("Lost track of selection during quick undo, proceeding gracefully:"); }
 }

 /**
  Store copy of current level if a new undo state needs to be generated.
  @return true if undo data was stored, else false.
 */
 public final boolean pushUndoState() {
 //save undo data
  levelBuffer.clear();
  // Encoding the whole level every time lets a byte-for-byte comparison serve as the change test.
  LevelWriter.encodeLevel(LevelEdit.instance,levelBuffer);
 // buffer is sized to the encoded length, not to the 1MB capacity of levelBuffer.
 byte[] prev=(undoIndex<0?null:undoData[undoIndex]),buffer=new byte[levelBuffer.getLength()];
  levelBuffer.flip();
  levelBuffer.fillBytes(buffer);
  // Identical bytes mean nothing changed, so no entry is made and false is returned. Repeated
  // calls, such as a colour dialog that picks the same colour, therefore do not fill the ring.
  if (!Arrays.equals(prev,buffer)) {
  //new undo data, rotate ring
   undoIndex=(undoIndex+1)%101;
  //save new state
   undoData[undoIndex]=buffer;
   // The advance wraps from slot 100 to slot 0 and overwrites the oldest snapshot. After an undo,
   // the next push overwrites the slot that redo would have used. The selection saved alongside
   // lets restoreState put the lists back.
   undoState[undoIndex]=new Object[]{
                                     new Integer(currentIndex),
                                     new Integer(polyList.getSelectedIndex()),
                                     new Integer(pointList.getSelectedIndex()),
                                     new Integer(specialList.getSelectedIndex()),
                                     new Integer(mode)
                                    };
   return true;
  }
  return false;
 }

 /**
  Update undo/redo menus
 */
 public final void updateUndoMenus() {
  undoItem.setEnabled(undoCount>0);
  redoItem.setEnabled(redoCount>0);
 }

 /**
  Save current state in the undo history, and mark the level as modified.
 */
 public final void markModified() {
  // Only a real change counts: a new entry raises undoCount, drops any redo steps and sets
  // modified, while an unchanged encoding leaves all three alone.
  if (!pushUndoState()) return;
  undoCount++;
  redoCount=0;
  updateUndoMenus();
  modified=true;
 }

 /**
  * Each branch tests the event source on its own, and every event then ends with a full list
  * rebuild and repaint.
  */
 public final void actionPerformed(ActionEvent evt) {
  if (evt.getSource()==newItem) {
   if (modified) {
   // YES saves and goes on only if that cleared modified; NO discards the changes; Cancel or
   // closing the dialog aborts.
   int confirmation=JOptionPane.showConfirmDialog(this,"This level has been modified.  Save changes?");
    if (confirmation==JOptionPane.YES_OPTION) {
     save();
     if (modified) return;  //save failed?
    } else {
     // Cancel, or closing the dialog without a choice, aborts.
     if (confirmation==JOptionPane.CANCEL_OPTION || confirmation==JOptionPane.CLOSED_OPTION) return;
    }
   }
   newLevel();
  }
  if (evt.getSource()==exitItem) exitEditor();
  if (evt.getSource()==undoItem) {
   if (undoCount>0) {
    modified=true;
    // The ring keeps at most 100 steps behind the current slot, so the count is capped before
    // stepping back. After 150 edits, for example, only 100 undos are possible.
    undoCount=Math.min(100,undoCount);
    undoCount--;
    // Adding 101 before the modulo keeps the index non-negative, so from slot 0 it steps back to
    // slot 100.
    undoIndex=(undoIndex-1+101)%101;
    restoreState();
    redoCount++;
    updateUndoMenus();
   }
  }
  if (evt.getSource()==redoItem) {
   if (redoCount>0) {
    modified=true;
    redoCount--;
    // Redo walks forward over snapshots that undo left in place; any new change would have reset
    // redoCount to 0 in markModified.
    undoIndex=(undoIndex+1)%101;
    restoreState();
    undoCount++;
    updateUndoMenus();
   }
  }
  if (evt.getSource()==changeColorItem) {
  // A cancelled chooser returns null and changes nothing. A chosen colour also becomes the colour
  // for new polygons.
  Color color=JColorChooser.showDialog(LevelEdit.instance,"Select Color",selectedColor);
   if (color!=null) {
    setPolyColor(color);
    markModified();
   }
  }
  if (evt.getSource()==polygonModeItem) setMode(MODE_POLYGON);
  if (evt.getSource()==specialModeItem) setMode(MODE_SPECIAL);
  if (evt.getSource()==newObjectItem) {
   // In special mode New Object opens the object dialog for a new instance; otherwise a new entity
   // is inserted after the current one.
   if (mode==MODE_SPECIAL) editObject(null);
    else addEntity();
  }
  if (evt.getSource()==deleteObjectItem) {
   if (mode==MODE_SPECIAL) removeSelectedObject();
    else removeCurrentEntity();
  }
  if (evt.getSource()==insertPolyItem) addPolygon();
  if (evt.getSource()==removePolyItem) {
   if (currentEntity()!=null) {
    currentEntity().removeSelected();
    markModified();
   }
  }
  if (evt.getSource()==pushItem) pushBack();
  if (evt.getSource()==pullItem) pullForward();
  if (evt.getSource()==addTexturesItem) {
   JFileChooser fileSelector=new JFileChooser();
    fileSelector.setMultiSelectionEnabled(true);
    fileSelector.addChoosableFileFilter(new TextureFileFilter());
    fileSelector.setFileView(new TextureFileView());
    fileSelector.setAccessory(new ImagePreview(fileSelector));
   File[] selections;
   int  i;
    // Each chosen file is registered under the lowest free texture ID at that moment.
    if (fileSelector.showDialog(LevelEdit.this,"Add")==JFileChooser.APPROVE_OPTION) {
     selections=fileSelector.getSelectedFiles();
     for (i=0; i<selections.length; i++) registerTexture(nextTextureId(),selections[i]);
    }
   }
  if (evt.getSource()==nameItem) {
  // The entered name is sanitised; if nothing usable remains, the old name is kept and nothing is
  // marked modified.
  Object nameObj=showInputDialog(getContentPane(),"Enter New Name","Name Current Level",
                                 JOptionPane.PLAIN_MESSAGE,null,null,levelName);
   if (nameObj!=null) {
   String name=LevelEdit.sanitizeName(nameObj.toString());
    if (name!=null) {
     levelName=name;
     markModified();
    }
   }
  }
  if (evt.getSource()==sizeItem) sizeDialog.show();
  if (evt.getSource()==backgroundColorItem) {
  Color color=JColorChooser.showDialog(LevelEdit.instance,"Select Background Color",backgroundColor);
   if (color!=null) {
    backgroundColor=color;
    markModified();
   }
  }
  if (evt.getSource()==gravityItem) {
   // Re-prompts until the input parses as a double. Cancelling returns null, which ends the loop
   // with gravity unchanged.
   while (true) {
    boolean  error=false;
    Object   gravityObj=JOptionPane.showInputDialog(getContentPane(),"Enter New Gravity","Input Gravity",
                                                    JOptionPane.PLAIN_MESSAGE,null,null,String.valueOf(gravity));
     if (gravityObj!=null) {
      try { gravity=Double.parseDouble(gravityObj.toString());markModified(); }
      catch (Exception e) { error=true; }
     }
    if (!error) break;
   }
  }
  if (evt.getSource()==respawnItem) {
   // Same retry loop as gravity: entering 2.5 sets respawnTime to 2.5, while entering abc asks
   // again.
   while (true) {
    boolean  error=false;
    Object   respawnObj=JOptionPane.showInputDialog(getContentPane(),"Enter New Respawn Time","Input Respawn Time",
                                                    JOptionPane.PLAIN_MESSAGE,null,null,String.valueOf(respawnTime));
     if (respawnObj!=null) {
      try { respawnTime=Double.parseDouble(respawnObj.toString());markModified(); }
      catch (Exception e) { error=true; }
     }
    if (!error) break;
   }
  }
  if (evt.getSource()==beginTestItem) startTest();
  if (evt.getSource()==endTestItem) stopTest();
 //refresh interface as necessary.
  refreshLists();
  repaint();
 }

 /**
  Get editor name.
  @return Full name of LevelEdit.
 */
 public final String getEditorName() {return "LevelEdit";}

 /**
  Get the default file menu.
  @return File menu.
 */
 public final JMenu getFileMenu()   {return fileMenu;}

 /**
  Get editor size.
  @return The current window size.
 */
 public final Dimension getSize()   {return super.getSize();}

 /**
  Get the frame this editor is hosted in.
  @return This window instance.
 */
 public final JFrame getFrame()     {return instance;}

 /**
  Load level from a file.
  @param pathname Path & extension of level file.
 */
 public final void openLevel(String pathname) {
  // Same save prompt as the New item: a save that leaves modified set aborts the open.
  if (modified) {
  int confirmation=JOptionPane.showConfirmDialog(this,"This level has been modified.  Save changes?");
   if (confirmation==JOptionPane.YES_OPTION) {
    save();
    if (modified) return;  //save failed?
   } else if (confirmation==JOptionPane.CANCEL_OPTION || confirmation==JOptionPane.CLOSED_OPTION) return;
  }
  // A failed load is shown and keeps the modified mark and the path; history is reset with
  // whatever state the reader left.
  boolean loaded=false;
  // A null result and any exception from the reader both count as a failed load; the exception is
  // printed.
  try { loaded=LevelReader.loadLevel(LevelEdit.instance,null,null,new File(pathname))!=null; }
  catch (Exception e) { e.printStackTrace(); }
  if (loaded) {
   clearModified();
   setLevelPath(pathname);
  } else JOptionPane.showMessageDialog(this,"Could not open the level file "+pathname);
  resetHistory();
  refreshLists();
  repaint();
 }

 /**
  Save current level to a file.
 */
 public final void save() {saveItem.getActionListeners()[0].actionPerformed(new ActionEvent(LevelEdit.this,0,"save"));}

 /**
  Shutdown the editor and exit the application.
 */
 public final void exitEditor() {
  // The test is stopped before the save prompt, so it stays stopped even if the user then cancels
  // the exit.
  stopTest();
  if (modified) {
  int confirmation=JOptionPane.showConfirmDialog(this,"This level has been modified.  Save changes?");
   if (confirmation==JOptionPane.YES_OPTION) {
    save();
    if (modified) return;  //save failed?
   } else if (confirmation==JOptionPane.CANCEL_OPTION || confirmation==JOptionPane.CLOSED_OPTION) return;
  }
  setVisible(false);
  // The level registry is shut down before the process ends.
  levelRegistry.shutdown();
  System.exit(0);
 }

 /**
  Save current level to temp. file & initiate test process.
 */
 public final void startTest() {
  try {
   // Begin is disabled and End enabled while the test runs; stopTest reverses both.
   beginTestItem.setEnabled(false);
   endTestItem.setEnabled(true);
   // The map written for the test is the snapshot at undoIndex, which after an undo is the
   // restored state.
   LevelWriter.saveLevel(this,new Buffer(undoData[undoIndex]),new File(TEST_MAP_PATH));
  //create config file
  BufferedWriter writer=new BufferedWriter(new FileWriter(TEST_CONFIG_FILE));
   // The config sets up a one-player server on TEST_PORT whose map list holds only the test map
   // and which logs to TEST_LOG_FILE.
   writer.write("port="+TEST_PORT);
   writer.newLine();
   writer.write("name=_le_test");
   writer.newLine();
   writer.write("max_players=1");
   writer.newLine();
   writer.write("allow_vote=true");
   writer.newLine();
   writer.write("map_list="+TEST_MAP_NAME);
   writer.newLine();
   writer.write("map_cycle=-1");
   writer.newLine();
   writer.write("notify_master=false");
   writer.newLine();
   writer.write("background=true");
   writer.newLine();
   writer.write("log_file="+TEST_LOG_FILE);
   writer.newLine();
   writer.close();
   //launch test processes
  CommDest server=new CommDest(InetAddress.getLocalHost(),TEST_PORT);
   // The server starts first, and the one-second pause comes before the client is started with the
   // server's address.
   testProcesses[0]=ProcessLauncher.launch("LevelEdit-test-server",false,new String[]{"Server.GameServer",TEST_CONFIG_FILE});
    Thread.sleep(1000);
   testProcesses[1]=ProcessLauncher.launch("LevelEdit-test-client",false,new String[]{"Game.GameMain","-test",server.toString()});
   // This message dialog is modal, so the test runs until OK is pressed; then the processes are
   // stopped and the files removed.
   JOptionPane.showMessageDialog(this,"Testing... click OK to stop the current test.");
   stopTest();
  } catch (Exception ex) {
   System.err.println("Exception while trying to initiate test:");
   ex.printStackTrace();
  }
 }

 /**
  Clean up test processes, configuration files, etc. (e.g. for general-case cleanup).
 */
 public final void stopTest() {
  try {
   beginTestItem.setEnabled(true);
   endTestItem.setEnabled(false);
   // Each launched process is stopped, and slots never filled are null and skipped.
   for (int i=0; i<testProcesses.length; i++) if (testProcesses[i]!=null) testProcesses[i].stop();
   // File.delete returns false instead of throwing when a file is absent, so these lines need no
   // test to have run.
   new File(TEST_CONFIG_FILE).delete();
   new File(TEST_LOG_FILE).delete();
   new File(TEST_MAP_PATH).delete();
  } catch (Exception ex) {
   System.err.println("Exception while trying to end test:");
   ex.printStackTrace();
  }
 }

 /**
  Set the editing mode.
  @param newMode Mode constant.
 */
 public final void setMode(int newMode) {
  // Returns at once when the mode is unchanged, so the panel is rebuilt only on a real switch.
  if (mode==newMode) return;
  mode=newMode;
 //updating mode
Dimension size=getSize();
  // The canvas always takes column 0 with all spare width and height; the lists added after it get
  // no extra width, only internal padding.
  mainPanel.removeAll();
 GridBagLayout      gridBag=new GridBagLayout();
  mainPanel.setLayout(gridBag);
 GridBagConstraints constraints=new GridBagConstraints();
  constraints.fill=GridBagConstraints.BOTH;
  constraints.gridx=0;
  constraints.gridy=0;
  constraints.weightx=1;
  constraints.weighty=1;
  gridBag.setConstraints(canvasScroll,constraints);
  mainPanel.add(canvasScroll);
 //add lists according to mode
  if (newMode==MODE_POLYGON) {
   // Polygon mode shows the objects, polygons and points in columns 1 to 3, with 75, 20 and 70
   // pixels of padding.
   constraints.gridx=1;
   constraints.gridy=0;
   constraints.weightx=0;
   constraints.weighty=1;
   constraints.ipadx=75;
   gridBag.setConstraints(objectsScroll,constraints);
   mainPanel.add(objectsScroll);
   constraints.gridx=2;
   constraints.gridy=0;
   constraints.weightx=0;
   constraints.weighty=1;
   constraints.ipadx=20;
   gridBag.setConstraints(polyScroll,constraints);
   mainPanel.add(polyScroll);
   constraints.gridx=3;
   constraints.gridy=0;
   constraints.weightx=0;
   constraints.weighty=1;
   constraints.ipadx=70;
   gridBag.setConstraints(pointsScroll,constraints);
   mainPanel.add(pointsScroll);
  } else if (newMode==MODE_SPECIAL) {
    // Special mode shows only the special object list in column 1, padded by 120 pixels.
    constraints.gridx=1;
    constraints.gridy=0;
    constraints.weightx=0;
    constraints.weighty=1;
    constraints.ipadx=120;
    gridBag.setConstraints(specialScroll,constraints);
    mainPanel.add(specialScroll);
  }
  canvas.requestFocus();
 // Every Edit menu component except the mode submenu, Undo, Redo, New Object and Delete Object is
 // disabled in special mode and enabled again in polygon mode.
 Component[] comps=editMenu.getMenuComponents();
  for (int i=0; i<comps.length; i++) {
   if (
       comps[i]!=modeMenu &&
       comps[i]!=undoItem &&
       comps[i]!=redoItem &&
       comps[i]!=newObjectItem &&
       comps[i]!=deleteObjectItem
      ) {
    //entity objects disabled for special pieces
     if (newMode==MODE_SPECIAL) comps[i].setEnabled(false);
    //full geometry mode, re-enable
     if (newMode==MODE_POLYGON)  comps[i].setEnabled(true);
   }
  }
  // Only the item for the other mode stays enabled.
  polygonModeItem.setEnabled(mode!=MODE_POLYGON);
  specialModeItem.setEnabled(mode!=MODE_SPECIAL);
  // pack recomputes the layout for the new columns, then the saved size is restored.
  pack();
  setSize(size.width,size.height);
  show();
 }

 /**
  Prompt for a string.
  @param msg    Prompt message.
  @param initial Initial value.
  @return String value, null on cancel.
 */
 public final String promptText(String msg,String initial) {
  // The internal dialog is shown inside the content pane, and dialogActive is set only while it is
  // open. Cancel gives null.
  dialogActive=true;
  Object input=JOptionPane.showInternalInputDialog(getContentPane(),msg,null,JOptionPane.PLAIN_MESSAGE,null,null,initial);
  dialogActive=false;
  if (input==null) return null;
  return input.toString();
 }

 /**
  Input and display dialog.
  @param  parent      Parent container to display dialog within.
  @param  message     Prompt.
  @param  title       Title string.
  @param  messageType JOptionPane message-type.
  @param  icon        Message icon.
  @param  choices     Available choices.
  @param  initial     Initial value.
  @return             User input.
 */
 public final Object showInputDialog(Component parent,Object message,String title,int messageType,Icon icon,Object[] choices,Object initial) {
  // Same flag handling as promptText, but it returns the raw choice, so callers convert it
  // themselves.
  dialogActive=true;
 Object ret=JOptionPane.showInternalInputDialog(parent,message,title,messageType,icon,choices,initial);
  dialogActive=false;
  return ret;
 }

 public final void showEntityProperties(LevelEntity entity) {
  // Does nothing without an entity. Otherwise it opens a dialog with the entity's Elasticity and
  // Damage Mod fields.
  if (entity==null) return;
 ValueField[] fields=new ValueField[2];
 int          i=0;
  fields[i++]=new DoubleValueField(this,"Elasticity",entity);
  fields[i++]=new DamageModField(this,"Damage Mod",entity);
  showPropertyDialog("Properties: "+entity.toString(),fields);
 }

 public final void showTexAlignProperties() {
  // Needs a current entity with a selected polygon. The four fields edit that polygon's texture X
  // origin, Y origin, angle and scale.
  if (currentEntity()==null || currentEntity().getSelected()==null) return;
 EntityPart poly=currentEntity().getSelected();
 ValueField[] fields=new ValueField[4];
 int          i=0;
  fields[i++]=new IntValueField(this,"X Origin",poly);
  fields[i++]=new IntField(this,"Y Origin",poly);
  fields[i++]=new AngleField(this,"Angle",poly);
  fields[i++]=new DoubleField(this,"Scale",poly);
  showPropertyDialog("TexAlign: Poly "+poly.toString(),fields);
 }

 /**
  Modify a set of properties.
  @param  title  Dialog title.
  @param  fields List of property ValueFields to edit.
 */
 public final void showPropertyDialog(String title,ValueField[] fields) {
 // Each field and both buttons report to the same DialogButtonListener, which is given the dialog
 // and the field array.
 JDialog            propertyDialog=new ValueFieldsDialog(this,LevelEdit.instance,title,true,fields);
 DialogButtonListener listener=new DialogButtonListener(this,propertyDialog,fields);
  JPanel labelPanel=new JPanel(new ScaledGridLayout(this,0,1,0,5)),
         fieldPanel=new JPanel(new ScaledGridLayout(this,0,1,0,5));
   // Labels and fields are added in matching order to two one-column grids, so each label lines up
   // with its field.
   for (int i=0; i<fields.length; i++) {
   ValueField  valueField=fields[i];
   JLabel      label=new JLabel(valueField.name);
    label.setLabelFor(valueField);
    label.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
    labelPanel.add(label);
    fieldPanel.add(valueField);
    fields[i].addActionListener(listener);
   }
  //form dialog layout
   JPanel mainPanel=new JPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    mainPanel.add(labelPanel,BorderLayout.CENTER);
    mainPanel.add(fieldPanel,BorderLayout.AFTER_LINE_ENDS);
 JButton okButton=new JButton("Apply"),
         cancelButton=new JButton("Cancel");
   okButton.addActionListener(listener);
   cancelButton.addActionListener(listener);
 // The label and field panel spans both columns of row 0 and takes the spare space. Apply and
 // Cancel share row 1 at half the width each, with 10 pixels of extra height.
 GridBagLayout      gridBag=new GridBagLayout();
 JPanel             panel=new JPanel();
 GridBagConstraints constraints=new GridBagConstraints();
  panel.setLayout(gridBag);
  constraints.insets=new Insets(5,5,5,5);
  constraints.fill=GridBagConstraints.BOTH;
  constraints.gridwidth=2;
  constraints.weightx=1;
  constraints.weighty=1;
  constraints.ipadx=0;
  constraints.ipady=0;
  constraints.gridx=0;
  constraints.gridy=0;
  gridBag.setConstraints(mainPanel,constraints);
  panel.add(mainPanel);
  constraints.fill=GridBagConstraints.HORIZONTAL;
  constraints.weighty=0;
  constraints.ipadx=0;
  constraints.ipady=10;
  constraints.gridwidth=1;
  constraints.weightx=.5;
  constraints.gridx=0;
  constraints.gridy=1;
  gridBag.setConstraints(okButton,constraints);
  panel.add(okButton);
  constraints.gridx=1;
  constraints.gridy=1;
  gridBag.setConstraints(cancelButton,constraints);
  panel.add(cancelButton);
  propertyDialog.setContentPane(panel);
  propertyDialog.show();
 }

 /**
  Set level dimensions.
  @param w Level width.
  @param h Level height.
 */
 public final void setLevelSize(int w,int h) {
  levelWidth=w;
  levelHeight=h;
  // Changing the preferred size and setting the viewport view again makes the scroll pane adopt
  // the new extent.
  canvas.setPreferredSize(new Dimension(levelWidth,levelHeight));
  canvasScroll.setViewportView(canvas);
 }

 /**
  Strip invalid characters from a level name
 */
 public static final String sanitizeName(String s) {
 String str;
  if (s==null) return null;
  // Example: "  my map #2" becomes "_my_map_#2" once whitespace runs are replaced, then
  // "_my_map_2" once invalid characters go. Longer names are cut to 14 characters, and a name left
  // empty returns null, which callers treat as no change.
  str=WHITESPACE.matcher(s).replaceAll("_");
  str=INVALID_NAME_CHARS.matcher(str).replaceAll("");
  if (str.length()>14) str=str.substring(0,14);
  if (str.length()==0) return null;
  return str;
 }

 public final void positionDialog(Component root,JDialog dialog,int xOfs,int yOfs) {
 // Places the dialog at the offset relative to its parent, then pushes it back inside the parent's
 // on-screen bounds with a 5 pixel margin.
 Component parent=dialog.getParent();
 Point top=SwingUtilities.convertPoint(root,parent.getX()+xOfs,parent.getY()+yOfs,parent);
 int   border=5;
 Point screenOrig=parent.getLocationOnScreen();
 Dimension parentSize=parent.getSize(),dialogSize=dialog.getPreferredSize();
  // Example: the parent is at screen x 100 and 800 wide, the dialog is 300 wide and the candidate
  // x is 700. Since 700+300 exceeds 100+800-10, x becomes 100+800-300-5=595.
  if (top.x+dialogSize.width>screenOrig.x+parentSize.width-2*border) top.x=screenOrig.x+parentSize.width-dialogSize.width-border;
  if (top.y+dialogSize.height>screenOrig.y+parentSize.height-2*border) top.y=screenOrig.y+parentSize.height-dialogSize.height-border;
  if (top.x<screenOrig.x+border) top.x=screenOrig.x+border;
  if (top.y<screenOrig.y+border) top.y=screenOrig.y+border;
  dialog.setLocation(top.x,top.y);
 }

 /**
  Count number of level objects of a specified type.
  @param inst_cls Type-bound class of object to test for.
  @return Number of level objects whose game object is of the specified class.
 */
 public final int countObjects(Class inst_cls) {
 int i,n=0;
  // Matches with isInstance on each object's stage object, so objects of subclasses of inst_cls
  // are counted too.
  for (i=0; i<levelObjects.size(); i++) if (inst_cls.isInstance(((LevelObject)levelObjects.get(i)).getStageObject())) n++;
  return n;
 }

 /**
  Scroll canvas to specified point.
  @param x Reference point x-coordinate.
  @param y Reference point y-coordinate.
 */
 public final void scrollToPoint(int x,int y) {
 // The rectangle is the viewport's size centred on (x,y), and scrollRectToVisible scrolls only as
 // far as the canvas allows. A 400 by 300 viewport and point (500,400) ask for (300,250,400,300).
 Rectangle bounds=canvasScroll.getViewportBorderBounds();
  canvas.scrollRectToVisible(new Rectangle(x-bounds.width/2,y-bounds.height/2,bounds.width,bounds.height));
  repaint();
 }

 /**
  Scroll the canvas to the selected item, whatever it is.
 */
 public final boolean scrollToSelection() {
 int x=0,y=0;
  // Polygon mode scrolls to the selected polygon's anchor point if the polygon has points, and
  // special mode to the selected object's position. Anything else returns false without scrolling.
  if (mode==MODE_POLYGON && currentEntity()!=null && currentEntity().getSelected()!=null && currentEntity().getSelected().pointCount()>0) {
   Point p=currentEntity().getSelected().anchorPoint();
    x=p.x;
    y=p.y;
  } else if (mode==MODE_SPECIAL && getSelectedObject()!=null) {
    x=getSelectedObject().getX();
    y=getSelectedObject().getY();
  } else return false;
  scrollToPoint(x,y);
  return true;
 }

 /**
  Add a new special level object.
  @param lvl  Template wrapper to add.
 */
 public final void addObject(LevelObject lvl) {
  // The list is rebuilt because its size changed, and the new object is then selected and scrolled
  // into view.
  levelObjects.add(lvl);
  refreshSpecialList(false);
  specialList.setSelectedValue(lvl,true);
 }

 /**
  Remove the selected object.
 */
 public final void removeSelectedObject() {
  // After the removal, refreshSpecialList keeps the selection at the same index, clamped to the
  // new last entry.
  if (getSelectedObject()!=null) {
   levelObjects.remove(getSelectedObject());
   refreshSpecialList(false);
   markModified();
  }
 }

 /**
  Prompt the user to edit an object.
  @param  lvl Template wrapper to edit, or null to create new object.
  @return true if the dialog was confirmed, false otherwise.
 */
 public final boolean editObject(LevelObject lvl) {
 Object[]   choices=null;
 Object     selected=null;
 Class      entityType=null;
 Object     title=null;
  //object doesn't exist yet, requesting a new instance
   if (lvl==null) {
    // For a new object the user picks a type name from the registry's keys, with the first key
    // preselected; cancelling returns false.
    choices=typeRegistry.keySet().toArray();
    selected=choices[0];
    title=JOptionPane.showInputDialog(getContentPane(),"Select Type","Object Type",JOptionPane.PLAIN_MESSAGE,null,choices,selected);
    if (title==null) return false;
    entityType=(Class)typeRegistry.get(title);
    // The title numbers the new object after those already of its class: with two placed, it ends
    // in 3.
    title=title+" "+(countObjects(entityType)+1);
   } else {
  //editing existing object
    title=lvl.getClassName();
    entityType=lvl.getStageObject().getClass();
   }
 //launch object-properties dialog
 Constructor  entityConstructor=entityType.getConstructors()[0];
  // The dialog receives the type's first public constructor and its parameter types. Success is
  // read afterwards from its confirmed flag.
  ObjectEditDialog dialog=new ObjectEditDialog(this,LevelEdit.instance,lvl,title.toString(),entityType,entityConstructor,entityConstructor.getParameterTypes());
  if (dialog.confirmed) {
   specialList.requestFocus();
   markModified();
  }
  return dialog.confirmed;
 }

 /**
  Add a new entity to the list.
  @return true if successful, false otherwise.
 */
 public final boolean addEntity() {
  // Always succeeds. The new empty entity is inserted after the current one and becomes current.
  createEntity();
  markModified();
  return true;
 }

 /**
  Add a new polygon.
  @return true if successful, false otherwise.
 */
 public final boolean addPolygon() {
  // With no current entity, one is created first so the polygon has an owner.
  if (currentEntity()==null) if (!addEntity()) return false;
  // New polygons take the colour and texture last chosen through setPolyColor and setPolyTexture.
  currentEntity().appendItem(selectedColor,selectedTexture);
  markModified();
  return true;
 }

 /**
  Set the color of the active polygon.
  @param color New color.
 */
 public final void setPolyColor(Color color) {
  // The colour is remembered even with no polygon selected, so it applies to the next polygon
  // added.
  selectedColor=color;
  if (currentEntity()!=null) if (currentEntity().getSelected()!=null) {
   currentEntity().getSelected().setColor(selectedColor);
   repaint();
  }
 }

 /**
  Set the polygons texture to the specified value.
  @param texture Template entry to apply.
 */
 public final void setPolyTexture(SpriteImage texture) {
  // As with colour, the texture is kept for later polygons even when nothing is selected.
  selectedTexture=texture;
  if (currentEntity()!=null) if (currentEntity().getSelected()!=null) {
   currentEntity().getSelected().setTexture(selectedTexture);
   repaint();
  }
 }

 /**
  Clear texture definitions.
 */
 public final void clearTextures() {
  selectedTexture=null;
  textureRegistry.clear();
 }

 /**
  Register a texture definition.
  @param index  Assigned index.
  @param source File source.
 */
 public final void registerTexture(Integer index,File source) {
  // IDs of 0 or less are reported and ignored, and a reused ID replaces the earlier entry.
  if (index.intValue()<=0) {
   System.out.println("Invalid texture registration: ID="+index.intValue());
   return;
  }
  textureRegistry.put(index,new Object[]{source,new SpriteImage(index)});
 }

 /**
  Get the next texture index in sequence.
  @return Next free texture index.
 */
 private Integer nextTextureId()  {
  // Linear scan for the lowest unused ID from 1 to 9999: with 1, 2 and 4 registered it returns 3.
  // It returns null when all are taken.
  for (int i=1; i<10000; i++) if (textureRegistry.get(new Integer(i))==null) return new Integer(i);
  return null;
 }

 /**
  Get texture file for specified index
  @param texIndex Texture ID.
  @return File for specified index.
 */
 protected final File getTextureFile(Object texIndex) {
 // A null record means no texture has that ID, and null is returned.
 Object[] record=(Object[])textureRegistry.get(texIndex);
  if (record==null) return null;
  return (File)record[0];
 }

 /**
  Get texture image for specified index
  @param texIndex Texture ID.
  @return Texture image for specified index.
 */
 protected final SpriteImage getTextureImage(Object texIndex) {
 Object[] record=(Object[])textureRegistry.get(texIndex);
  if (record==null) return null;
  return (SpriteImage)record[1];
 }

 /**
  Get raw game objects of the special level objects.
  @return Game objects of the level objects.
 */
 public final ArrayList getObjects() {
 // Builds a new list on each call, holding each object's stage object in list order.
 ArrayList  result=new ArrayList(levelObjects.size());
  for (int i=0; i<levelObjects.size(); i++) result.add(((LevelObject)levelObjects.get(i)).getStageObject());
  return result;
 }

 /**
  Get the currently selected level object, if any.
  @return Selected level object, null if none selected.
 */
 public final LevelObject getSelectedObject() {
  // The list is resynchronised first, so objects added or removed elsewhere show up before the
  // selection is read. An empty list gives null.
  refreshSpecialList(false);
  if (specialList.getModel().getSize()==0) return null;
  return (LevelObject)specialList.getSelectedValue();
 }

 /**
  Get the selected level entity.
  @return Selected level entity, or null for none selected.
 */
 public final LevelEntity currentEntity() {return entityAt(currentIndex);}

 /**
  Retrieve entity at specified index.
  @param  n Entity index.
  @return Specified entity, or null if not available for specified index.
 */
 public final LevelEntity entityAt(int n) {
  // Out-of-range indexes, including -1, give null, so currentEntity is null when nothing is
  // selected.
  if (n<0 || n>=entityCount()) return null;
  return (LevelEntity)entities.get(n);
 }

 /**
  Get the number of entities in the current level.
  @return Number of entities created so far.
 */
 public final int entityCount() {return (entities==null?0:entities.size());}

 /**
  Set the selected entity index, clamped to the valid range.
  @param n List index.
 */
 public final void setCurrentIndex(int n) {
  // Clamps into the range -1 to count-1: with 3 entities, 5 becomes 2 and -4 becomes -1; with
  // none, every value ends as -1.
  currentIndex=n;
  if (currentIndex<-1) currentIndex=-1;
  else if (currentIndex>=entityCount()) currentIndex=entityCount()-1;
 }

 /**
  Move current entity down one level in render order.
 */
 public final void pushBack() {
  // Moves the entity one slot earlier by pulling its predecessor past it. For [A,B,C] with C
  // current, B moves after C to give [A,C,B], and the index steps back so C stays selected. Does
  // nothing at index 0.
  if (currentIndex>0) {
   setCurrentIndex(currentIndex-1);
   pullForward();
   setCurrentIndex(currentIndex-1);
  }
 }

 /**
  Move the current entity up one level in render order.
 */
 public final void pullForward() {
 LevelEntity entity;
  if ((entity=currentEntity())!=null) {
   // Removing first shifts later entries down, so incrementing the clamped index reinserts the
   // entity one slot later; the undo history records only the finished move.
   entities.remove(currentIndex);
   setCurrentIndex(currentIndex);
   currentIndex++;
   entities.add(currentIndex,entity);
   markModified();
  }
 }

 /**
  Insert an empty level entity after the current one.
 */
 public final void createEntity() {
  // With nothing selected, -1 becomes 0 and the entity goes to the front. The new entity becomes
  // current, and marking the change is left to the caller.
  currentIndex++;
  entities.add(currentIndex,new LevelEntity(this));
 }

 /**
  Remove the active entity from the list.
 */
 public final void removeCurrentEntity() {
  // With nothing selected there is nothing to remove. After removal the index is clamped, so
  // deleting the last of three entities selects the new last one.
  if (currentIndex<0) return;
  entities.remove(currentIndex);
  setCurrentIndex(currentIndex);
  refreshLists();
  markModified();
  repaint();
  canvas.requestFocus();
 }

 /**
  Remove all empty entities.
 */
 public final void compactEntities() {
  for (int i=0; i<entities.size(); i++) {
   LevelEntity entity=((LevelEntity)entities.get(i));
    // Empty parts are stripped first, so an entity holding only empty parts counts as empty below.
    entity.removeEmpty();
    // Entities at zPosition -2 are kept even when empty; the index is decremented after removal so the
    // next entry is not skipped.
    if (entity.zPosition!=-2 && entity.size()==0) {entities.remove(i--);}
  }
  setCurrentIndex(currentIndex);
  refreshLists();
  markModified();
 }
 /**
  Refresh lists of polygons and points.
 */
 public final void refreshPolys() {
  // Both lists are reset to the placeholder before filling, so an entity with no polygons shows
  // only the placeholder. A current entity is expected.
  polyList.setListData(EMPTY_LIST);
  pointList.setListData(EMPTY_LIST);
  if (currentEntity().size()>0) {
   polyList.setListData(currentEntity().items.toArray());
   polyList.setSelectedValue(currentEntity().getSelected(),true);
   refreshPoints();
  }
 }

 /**
  Refresh list of points.
 */
 public final void refreshPoints() {
  // Shows the selected polygon's points, then reveals and selects its selectedIndex. A polygon
  // with no points keeps the placeholder.
  pointList.setListData(EMPTY_LIST);
  if (currentEntity().getSelected().pointCount()>0) {
   pointList.setListData(currentEntity().getSelected().pointArray());
    pointList.ensureIndexIsVisible(currentEntity().getSelected().selectedIndex);
    pointList.setSelectedIndex(currentEntity().getSelected().selectedIndex);
  }
 }

 /**
  Rebuild all lists.
 */
 public final void refreshLists() {
  // Rebuilds top-down: the objects first, then the current entity's polygons and, through
  // refreshPolys, its points.
  objectList.setListData(EMPTY_LIST);
  polyList.setListData(EMPTY_LIST);
  pointList.setListData(EMPTY_LIST);
  if (entityCount()>0) {
   objectList.setListData(entities.toArray());
   objectList.setSelectedValue(currentEntity(),true);
   refreshPolys();
  }
 }

 /**
  Refresh special-items list.
  @param init Force rebuild.
 */
 public final void refreshSpecialList(boolean init) {
 // The previous selection index is captured before the list data is replaced.
 int i=specialList.getSelectedIndex();
  if (init || levelObjects.size()!=specialList.getModel().getSize()) {
   specialList.setListData(levelObjects.toArray());
   // Reselects the old index clamped into range: a previous index of 4 with 3 objects now selects
   // 2, and no previous selection (-1) selects 0.
   if (levelObjects.size()>0) specialList.setSelectedIndex(Math.max(0,Math.min(specialList.getModel().getSize()-1,i)));
  }
 }

 /**
  * update goes straight to paint, which only defers to the frame's own painting.
  */
 public final void update(Graphics g) {paint(g);}
 public final void paint(Graphics g) {
  super.paint(g);
 }

 /**
  * These static accessors let helper classes in this package reach private editor fields through
  * an editor reference passed to them.
  */
 static final JPopupMenu getObjectPopup(
                                                final LevelEdit editor
                                               )       { return editor.objectPopup ;}
 static final JPopupMenu getPolyPopup(
                                               final LevelEdit editor
                                              )         { return editor.polyPopup ;}
 /**
  * Stores the flag and returns the value just set.
  */
 static final boolean setInputOpen(
                                            final LevelEdit editor, final boolean open
                                            )         { return editor.inputOpen = open;}
 static final boolean isInputOpen(
                                           final LevelEdit editor
                                           )        { return editor.inputOpen ;}
 static final JDialog getSizeDialog(
                                             final LevelEdit editor
                                            )       { return editor.sizeDialog ;}
 static final JMenuItem getGuideItem(final LevelEdit editor   ){return editor.guideItem;}
static final LevelRegistry getLevelRegistry(final LevelEdit editor){return editor.levelRegistry;}
static final JMenuItem getOpenItem(final LevelEdit editor){return editor.openItem;}
static final JMenuItem getSaveItem(final LevelEdit editor){return editor.saveItem;}

};
;
