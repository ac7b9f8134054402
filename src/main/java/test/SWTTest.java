/*
 * A set of independent SWT demos. Each static method builds a shell, fills it with widgets, and
 * runs the usual read-and-dispatch loop until the user closes the shell. Every demo except
 * compositeSwitch creates and disposes its own Display, so they can run one after another on the
 * same thread. main runs only the tree-table demo and then exits. The static fields width and
 * height size several of the shells. The four private static widget fields are set by
 * compositeSwitch and read by switchComposite, so switchComposite must only run after
 * compositeSwitch has created them.
 */
package test;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class SWTTest {

    public static final RGB[] COLORS = new RGB[] {
            new RGB(0x74, 0x65, 0x87),
            new RGB(0x87, 0x65, 0x66),
            new RGB(0x85, 0x67, 0x67),
            new RGB(0xe1, 0xe1, 0xaf),
            new RGB(0xbc, 0xe7, 0xc8),
            new RGB(0xcc, 0xe3, 0xec),
            new RGB(0xea, 0xc6, 0xe1),
            new RGB(0xc4, 0xb0, 0xb0),
            new RGB(0x85, 0x67, 0x67) };
    
    /**
     * Shared shell size for showList, showTable2, showTable and rowLayout. showTable and
     * showTable2 start their shell 30 px down and make it 30 px shorter (height 290), so its
     * bottom edge still falls at 320.
     */
    static int width = 240;
    static int height = 320;

    public static void main(String[] args) {
        showTreeTable();
        // This runs only after showTreeTable returns, which is once its shell is closed and its
        // display disposed.
        System.exit(0);
    }

    /**
     * Builds a three-level tree: 4 top items, each with 4 children, each of those with 4
     * grandchildren, for 4 + 16 + 64 = 84 rows. Each row shows one string per column.
     */
    public static void showTreeTable() {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());
        Tree tree = new Tree(shell,SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        tree.setHeaderVisible(true);
        TreeColumn column1 = new TreeColumn(tree,SWT.LEFT);
        column1.setText("Column 1");
        column1.setWidth(200);
        TreeColumn column2 = new TreeColumn(tree,SWT.CENTER);
        column2.setText("Column 2");
        column2.setWidth(200);
        TreeColumn column3 = new TreeColumn(tree,SWT.RIGHT);
        column3.setText("Column 3");
        column3.setWidth(200);
        for(int i=0;i<4;i++){
            TreeItem item1 = new TreeItem(tree,SWT.NULL);
            // Array position maps to column index: "item i" goes under Column 1, "abc" under
            // Column 2 and "defghi" under Column 3.
            item1.setText(new String[]{"item "+i,"abc","defghi"});
            for(int j=0;j<4;j++){
                TreeItem subItem1 = new TreeItem(item1,SWT.NULL);
                subItem1.setText(new String[]{"subitem "+j,"jklmnop","qrs"});
                for(int k=0;k<4;k++){
                    TreeItem subSubItem1 = new TreeItem(subItem1,SWT.NULL);
                    subSubItem1.setText(new String[]{"subsubitem "+k,"tuv","wxyz"});
                }
            }
        }
        // pack sizes the shell to the tree's preferred size. With three 200 px columns, that is
        // roughly 600 px wide plus the borders.
        shell.pack();
        shell.open();
        // readAndDispatch returns false when no event is pending, and sleep then blocks until one
        // arrives. The loop ends only when the shell is disposed, for example by the user closing
        // the window.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch ())
                display.sleep ();
        }
        // Releases the native resources behind the display. After this, none of the widgets above
        // may be touched.
        display.dispose ();        
    }
    
    /**
     * Lets the user drag a small composite around the shell with the mouse. The listener is
     * registered on the shell, not on the composite. The composite is disabled so the button
     * inside it does not act on the press.
     */
    public static void mouse2() {
        final Display display = new Display();
        final Shell shell = new Shell(display);
        final Composite composite = new Composite(shell, SWT.NONE);
        composite.setEnabled(false);
        composite.setLayout(new FillLayout());
        Button button = new Button(composite, SWT.PUSH);
        button.setText("Button");
        composite.pack();
        composite.setLocation(10, 10);

        // One-element array used as a mutable holder, because the anonymous listener can only
        // capture a final local. A null entry means no drag is in progress; a non-null entry is
        // the grab point inside the composite.
        final Point[] offset = new Point[1];
        Listener listener = new Listener(){
                public void handleEvent(Event event) {
                    switch (event.type) {
                        case SWT.MouseDown:
                            // getBounds is in the shell's coordinates, the same space as event.x
                            // and event.y, so the hit test compares like with like. A press
                            // outside the composite starts no drag.
                            Rectangle bounds = composite.getBounds();
                            if (bounds.contains(event.x, event.y)) {
                                Point pt = composite.toDisplay(0, 0);
                                Point pt2 = shell.toDisplay(event.x, event.y);
                                // Both corners are converted to screen coordinates, so the
                                // difference is the pointer's position inside the composite.
                                // Example: the composite is at shell (10,10) and the shell's
                                // client origin is at screen (100,100), so the composite origin is
                                // at (110,110). A press at shell (15,20) maps to screen (115,120),
                                // giving an offset of (5,10).
                                offset[0] = new Point(pt2.x - pt.x, pt2.y - pt.y);
                            }
                            break;
                        case SWT.MouseMove:
                            if (offset[0] != null) {
                                Point pt = offset[0];
                                // Subtracting the grab offset keeps the same point of the
                                // composite under the pointer. With offset (5,10), moving to shell
                                // (50,60) puts the composite at (45,50).
                                composite.setLocation(event.x - pt.x, event.y - pt.y);
                            }
                            break;
                        case SWT.MouseUp:
                            // Releasing the button ends the drag. Later moves are ignored until
                            // another press lands inside the composite.
                            offset[0] = null;
                            break;
                    }
                }
        };
        // All three event types go to the single listener, which tells them apart by event.type.
        shell.addListener(SWT.MouseDown, listener);
        shell.addListener(SWT.MouseUp, listener);
        shell.addListener(SWT.MouseMove, listener);
        shell.setSize(300, 300);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }
    
    /**
     * Prints a line to standard output as the pointer enters the 100x100 shell, leaves it, or
     * rests over it long enough to raise a hover event.
     */
    public static void mouse() {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setSize(100, 100);
        shell.addListener(SWT.MouseEnter, new Listener() {
            public void handleEvent(Event e) {
                System.out.println("ENTER");
            }
        });
        shell.addListener(SWT.MouseExit, new Listener() {
            public void handleEvent(Event e) {
                System.out.println("EXIT");
            }
        });
        shell.addListener(SWT.MouseHover, new Listener() {
            public void handleEvent(Event e) {
                System.out.println("HOVER");
            }
        });
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }
    

    /**
     * Shows a 128-item multi-selection list and prints the selected indices whenever the selection
     * changes or the default action fires.
     */
    public static void showList() {
        final Display display = new Display();
        Display.setAppName("IDS WinMo");
        final Shell shell = new Shell(display);
        shell.setBounds(0,0,width,height);
        final List list = new List(shell,SWT.V_SCROLL|SWT.BORDER|SWT.MULTI);
        // The list is 5 px narrower and 20 px shorter than the shell: 235 x 300.
        list.setBounds(0,0,width-5,height-20);
        for(int i=0;i<128;i++){
            list.add("Item "+i);
        }
        list.addListener(SWT.Selection,new Listener(){
            public void handleEvent(Event event) {
                String output = "";
                // getSelectionIndices returns every selected index, since the list is MULTI. An
                // empty selection prints "Selection={}".
                int[] selection = list.getSelectionIndices();
                for(int i=0;i<selection.length;i++){
                    // Each index is followed by a space, so items 2 and 5 print as "Selection={2 5
                    // }".
                    output = output + selection[i]+" ";
                }
                System.out.println("Selection={"+output+"}");
            }});

        // DefaultSelection is SWT's default-action event (typically double-click or Enter),
        // separate from the plain selection change above; it prints the same index string with a
        // different prefix.
        list.addListener(SWT.DefaultSelection,new Listener(){
            public void handleEvent(Event event) {
                String output = "";
                int[] selection = list.getSelectionIndices();
                for(int i=0;i<selection.length;i++){
                    output = output + selection[i]+" ";
                }
                System.out.println("DefaultSelection={"+output+"}");
            }});
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }
    
    /**
     * Two-column grid shell. The left cell holds a search row, a table and a lower label row. The
     * right composite's layout data is marked exclude, so GridLayout neither sizes nor places it.
     */
    public static void showTable2(){
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new GridLayout(2,false));
        shell.setBounds(0,30,width,height-30);
        // FILL in both directions with grab on both axes lets the left composite take all spare
        // space in the shell.
        GridData layoutData0 = new GridData(SWT.FILL, SWT.FILL, true, true);
        GridData layoutData1 = new GridData(SWT.FILL, SWT.FILL, true, true);
        // With exclude set, compositeB0 is skipped by the shell's GridLayout, so the grid is laid
        // out as if only compositeA0 were present.
        layoutData1.exclude = true;
        
        // Composite 0
        Composite compositeA0 = new Composite(shell,SWT.NONE);
        compositeA0.setLayout(new GridLayout());
        compositeA0.setLayoutData(layoutData0);
        Composite compositeA00 = new Composite(compositeA0,SWT.NONE);
        compositeA00.setLayout(new RowLayout(SWT.HORIZONTAL));
        Label label = new Label(compositeA00,SWT.NONE);
        label.setText("Search");
        final Text txt = new Text(compositeA00,SWT.BORDER);
        // Inside compositeA0's one-column grid, rows follow creation order: search row, then this
        // table, then compositeA01. The table alone grabs the extra height.
        final Table table = new Table(compositeA0,SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Each key release over the table adds the typed character to the search field; keys
        // without a character (shift, arrows) add nothing.
        table.addListener(SWT.KeyUp,new Listener(){
            public void handleEvent(Event event) {
               if (event.character != 0)
                  txt.setText(txt.getText()+event.character);
            }});
        // Keys with a character are kept from GTK's own type-ahead search, so their release reaches the table.
        table.addListener(SWT.KeyDown,new Listener(){
            public void handleEvent(Event event) {
               // doit is true only for keys with no character, so arrows and modifiers keep their
               // normal table behaviour.
               event.doit = event.character == 0;
            }});
        
        Composite compositeA01 = new Composite(compositeA0,SWT.NONE);
        compositeA01.setLayout(new RowLayout(SWT.HORIZONTAL));
        label = new Label(compositeA01,SWT.NONE);
        label.setText("Lower");
        label = new Label(compositeA01,SWT.NONE);
        label.setText("Panel");
        
        // Composite 1
        Composite compositeB0 = new Composite(shell,SWT.NONE);
        compositeB0.setLayout(new RowLayout(SWT.HORIZONTAL));
        compositeB0.setLayoutData(layoutData1);
        Label label01 = new Label(compositeB0,SWT.NONE);
        label01.setText("Alternate");
        label01 = new Label(compositeB0,SWT.NONE);
        label01.setText("Panel");
        // The columns have no text or width yet; pack at the end sizes each to its widest cell.
        // They must exist before the loop below, because setText with an index targets a column by
        // position.
        TableColumn column1 = new TableColumn(table,SWT.NULL);
        TableColumn column2 = new TableColumn(table,SWT.NULL);
        TableColumn column3 = new TableColumn(table,SWT.NULL);
        for(int i=0;i<10;i++){
            TableItem item1 = new TableItem(table,SWT.NULL);
            item1.setText(0,"item "+i);
            item1.setText(1,"more stuff "+i);
            item1.setText(2,"even more stuff "+i);
        }
        column1.pack();
        column2.pack();
        column3.pack();
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

    /**
     * A fixed-size shell with only a close trim, a menu bar and a vertical row holding a label
     * over a 34-row table. Selecting a row writes its text into the Status menu title.
     */
    public static void showTable(){
        final Display display = new Display();
        final Shell shell = new Shell(display,SWT.CLOSE);
        shell.setText("IDS WinMo Edition");
        shell.setBounds(0,30,width,height-30);

        // menus
        Menu menu = new Menu(shell,SWT.BAR);
        shell.setMenuBar(menu);
        MenuItem fileItem = new MenuItem(menu,SWT.CASCADE);
        fileItem.setText("&File");
        Menu fileSubMenu = new Menu(shell,SWT.DROP_DOWN);
        fileItem.setMenu(fileSubMenu);
        MenuItem exitItem = new MenuItem(fileSubMenu,SWT.PUSH);
        exitItem.addListener(SWT.Selection,new Listener(){
            public void handleEvent(Event event) {
                // Disposes the display and ends the JVM from inside the handler. The event loop
                // and the font disposal at the end of the method are then never reached.
                display.dispose();
                System.exit(0);
            }});
        exitItem.setText("&Exit");
        // MOD1 is the platform's primary modifier (Ctrl on Windows and Linux, Command on macOS),
        // so this binds Ctrl+E or Cmd+E to Exit.
        exitItem.setAccelerator(SWT.MOD1+'E');

        // Declared final because the table's selection listener below captures it and rewrites its
        // text.
        final MenuItem statusItem = new MenuItem(menu,SWT.CASCADE);
        statusItem.setText("Status");
        
        // Layout
        RowLayout layout = new RowLayout();
        layout.type = SWT.VERTICAL;
        layout.wrap = false;
        // A vertical, non-wrapping RowLayout stacks the label above the table in a single column.
        // fill makes the controls in that column share one width.
        layout.fill = true;
        shell.setLayout(layout);
        
        // Colors
        Color tableColor = display.getSystemColor(SWT.COLOR_RED);
        Color tableHighlightColor = display.getSystemColor(SWT.COLOR_BLUE);
        
        final Label txtLabel = new Label(shell,SWT.NONE);
        txtLabel.setText("Search:");
        txtLabel.setLayoutData(new RowData(width, 20));
        final Table table = new Table(shell,SWT.FULL_SELECTION|SWT.V_SCROLL);
        table.setForeground(tableColor);
        // The table is 200 px high. The 34 rows below need more than that, so the vertical scroll
        // bar comes into use.
        table.setLayoutData(new RowData(width, 200));
        
        // Columns
        TableColumn idCol = new TableColumn(table,SWT.LEFT);
        idCol.setText("ID");
        idCol.setWidth(75);
        TableColumn svcCol = new TableColumn(table,SWT.LEFT);
        svcCol.setText("Svc");
        svcCol.setWidth(40);
        TableColumn timeCol = new TableColumn(table,SWT.LEFT);
        timeCol.setText("Time");
        timeCol.setWidth(45);
        TableColumn acctIdCol = new TableColumn(table,SWT.LEFT);
        acctIdCol.setText("Acct");
        acctIdCol.setWidth(70);
        
        table.addListener(SWT.Selection,new Listener(){
            public void handleEvent(Event event) {
                // event.item is the selected TableItem. Its toString text is put after "Status: "
                // as the menu bar title.
                statusItem.setText("Status: "+event.item.toString());
           }});

        // The font is created by this code, so it must be disposed explicitly, which happens after
        // the loop.
        Font font = new Font(display,"Tahoma",10,SWT.NORMAL);
        TextStyle style = new TextStyle(font,display.getSystemColor(SWT.COLOR_BLUE),null);
        TableItem item1 = new TableItem(table,SWT.NONE);
        // Each array holds one value per column in order: ID, Svc, Time, Acct. Only this first row
        // differs; rows 2 to 34 repeat the same values.
        item1.setText(new String[]{"123456789","regular","11:30","accountId"});
        TableItem item2 = new TableItem(table,SWT.NONE);
        item2.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item3 = new TableItem(table,SWT.NONE);
        item3.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item4 = new TableItem(table,SWT.NONE);
        item4.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item5 = new TableItem(table,SWT.NONE);
        item5.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item6 = new TableItem(table,SWT.NONE);
        item6.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item7 = new TableItem(table,SWT.NONE);
        item7.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item8 = new TableItem(table,SWT.NONE);
        item8.setText(new String[]{"987654321","rush","15:30","Baccount"});
        
        TableItem item9 = new TableItem(table,SWT.NONE);
        item9.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item10 = new TableItem(table,SWT.NONE);
        item10.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item11 = new TableItem(table,SWT.NONE);
        item11.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item12 = new TableItem(table,SWT.NONE);
        item12.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item13 = new TableItem(table,SWT.NONE);
        item13.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item14 = new TableItem(table,SWT.NONE);
        item14.setText(new String[]{"987654321","rush","15:30","Baccount"});
        
        TableItem item15 = new TableItem(table,SWT.NONE);
        item15.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item16 = new TableItem(table,SWT.NONE);
        item16.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item17 = new TableItem(table,SWT.NONE);
        item17.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item18 = new TableItem(table,SWT.NONE);
        item18.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item19 = new TableItem(table,SWT.NONE);
        item19.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item20 = new TableItem(table,SWT.NONE);
        item20.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item21 = new TableItem(table,SWT.NONE);
        item21.setText(new String[]{"987654321","rush","15:30","Baccount"});
        
        TableItem item22 = new TableItem(table,SWT.NONE);
        item22.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item23 = new TableItem(table,SWT.NONE);
        item23.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item24 = new TableItem(table,SWT.NONE);
        item24.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item25 = new TableItem(table,SWT.NONE);
        item25.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item26 = new TableItem(table,SWT.NONE);
        item26.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item27 = new TableItem(table,SWT.NONE);
        item27.setText(new String[]{"987654321","rush","15:30","Baccount"});
        
        TableItem item28 = new TableItem(table,SWT.NONE);
        item28.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item29 = new TableItem(table,SWT.NONE);
        item29.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item30 = new TableItem(table,SWT.NONE);
        item30.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item31 = new TableItem(table,SWT.NONE);
        item31.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item32 = new TableItem(table,SWT.NONE);
        item32.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item33 = new TableItem(table,SWT.NONE);
        item33.setText(new String[]{"987654321","rush","15:30","Baccount"});

        TableItem item34 = new TableItem(table,SWT.NONE);
        item34.setText(new String[]{"987654321","rush","15:30","Baccount"});

        table.setHeaderVisible(true);
        table.setLinesVisible(false);
        
        // Index 0 is item1 and index 1 is item2. The first row gets a blue background, and the
        // second gets blue text in place of the table's red foreground.
        table.getItem(0).setBackground(tableHighlightColor);
        table.getItem(1).setForeground(tableHighlightColor);
        

        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        // The font is freed before the display, while the display that created it still exists.
        font.dispose();
        display.dispose();
        System.exit(0);
    }
    
    /**
     * The shell's FillLayout stretches composite c over the shell. The vertical RowLayout is
     * applied to c and arranges its buttons.
     */
    public static void rowLayout() {
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setBounds(0,0,width,height);
        RowLayout layout = new RowLayout(SWT.VERTICAL);
        // wrap starts a new column once the buttons no longer fit the composite's height. fill
        // gives the controls in a column one shared width, and justify false leaves the spare
        // space at the end instead of spreading it.
        layout.wrap = true;
        layout.fill = true;
        layout.justify = false;
        shell.setLayout(new FillLayout());
        Color c1 = display.getSystemColor(SWT.COLOR_RED);
        Color c2 = display.getSystemColor(SWT.COLOR_BLUE);
        Composite c = new Composite(shell, SWT.VERTICAL);
        c.setSize(c.computeSize(SWT.DEFAULT,SWT.DEFAULT));
        c.setLayout(layout);
        Button button1 = new Button(c, SWT.PUSH);
        button1.setText("Button 1");
        button1.setForeground(c1);
        button1.setAlignment(SWT.LEFT);
        Button button2 = new Button(c, SWT.PUSH);
        button2.setText("Button 2");
        Button button3 = new Button(c, SWT.PUSH);
        button3.setText("Button 3");
        Button button4 = new Button(c, SWT.PUSH);
        button4.setText("Button 4");
        Button button5 = new Button(c, SWT.PUSH);
        button5.setText("Button 5");
        Button button6 = new Button(c, SWT.PUSH);
        button6.setText("Button 6");
        
        Button buttonHidden1 = new Button(c, SWT.PUSH);
        buttonHidden1.setText("Not shown");
        // setVisible(false) stops the button from being drawn, and exclude below stops RowLayout
        // from reserving room for it. RowLayout still lays out invisible controls, so without
        // exclude a gap would remain.
        buttonHidden1.setVisible(false);
        RowData layoutData = new RowData();
        layoutData.exclude = true;
        buttonHidden1.setLayoutData(layoutData);
        
        Button buttonTallOne = new Button(c, SWT.PUSH);
        buttonTallOne.setText("Button 200 high");
        RowData layoutDataHigh = new RowData();
        // Only the height is fixed at 200. The width stays at the preferred width, or the column
        // width when fill applies.
        layoutDataHigh.height = 200;
        buttonTallOne.setLayoutData(layoutDataHigh);
        
        Button buttonWideOne = new Button(c, SWT.PUSH);
        buttonWideOne.setText("Button 200 wide");
        RowData layoutDataWide = new RowData();
        layoutDataWide.width = 200;
        buttonWideOne.setLayoutData(layoutDataWide);

        // Forces c to arrange its children now, with the RowData settings above already attached.
        c.layout();
        
      
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

    /**
     * A 3-column grid of ten buttons. A second button inserts a new "Special n" button at row 2,
     * column 1 each time it is clicked.
     */
    public static void showGridLayout2() {
        final Display display = new Display();
        final Shell shell = new Shell(display);
        shell.setLayout(new GridLayout());
        final Composite c = new Composite(shell, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        c.setLayout(layout);
        for (int i = 0; i < 10; i++) {
            Button b = new Button(c, SWT.PUSH);
            b.setText("Button " + i);
        }
        Button button = new Button (shell, SWT.PUSH);
        button.setText ("add a new button at row 2 column 1");
        // Click counter held in a one-element array so the anonymous listener can increment it.
        final int[] index = new int[1];
        button.addListener (SWT.Selection, new Listener() {
            public void handleEvent (Event event) {
                Button b = new Button(c, SWT.PUSH);
                b.setText("Special "+index[0]);
                index[0]++;
                // GridLayout places children in child order, so moving the new button above child
                // 3 puts it first in the second row. Example: on the first click, Special 0 takes
                // index 3 and Button 3 shifts to row 2, column 2. On later clicks, index 3 holds
                // the previous Special, so the newest one goes first. c always has at least 10
                // children here.
                b.moveAbove(c.getChildren()[3]);                
                // Passing the new control tells layout to re-lay out the chain of composites from
                // b's parent up to the shell, so the grid accounts for the added child.
                shell.layout(new Control[]{b});
            }});

        shell.open ();
        while (!shell.isDisposed ()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose ();
     }
    
    /**
     * A dialog-style FormLayout: a wrapping label across the top, OK and Cancel at the bottom
     * right, and a list filling the space between them. Each control's edges are tied either to
     * the form as a percentage or to a sibling.
     */
    public static void showFormLayout(){
        Display display = new Display();
        Shell shell = new Shell(display);
        final Label label = new Label(shell, SWT.WRAP);
        label.setText("This is a long text string that will wrap when the dialog is resized.");
        List list = new List(shell, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
        list.setItems(new String[]{"Item 1", "Item 2"});
        Button ok = new Button(shell, SWT.PUSH);
        ok.setText("OK");
        Button cancel = new Button(shell, SWT.PUSH);
        cancel.setText("Cancel");

        // Use a FormLayout as the layout manager for the dialog shell
        FormLayout layout = new FormLayout();
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        shell.setLayout(layout);

        // The label will be as wide as the dialog and may have multiple lines
        Point labelSize = label.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The label's unwrapped preferred width is the starting width. The 0% and 100% attachments
        // below then pin its left and right edges to the form.
        final FormData labelData = new FormData(labelSize.x, SWT.DEFAULT);
        labelData.left = new FormAttachment(0, 0);
        labelData.right = new FormAttachment(100, 0);
        label.setLayoutData(labelData);
        shell.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event e) {
                Rectangle bounds = shell.getClientArea();
                // The width is the client width minus the two 4 px margins, so the label wraps to
                // the space it actually gets. A 300 px client area gives 292. shell.layout then
                // recomputes the label's wrapped height and moves the list below it.
                labelData.width = bounds.width - 8;
                shell.layout();
            }
        });

        // The cancel button will be anchored to the bottom and right sides of the dialog
        FormData cancelData = new FormData();
        // Cancel's right edge sits 4 px left of the form's right edge, and its bottom edge sits on
        // the form's bottom edge (inside the margin).
        cancelData.right = new FormAttachment(100, -4);
        cancelData.bottom = new FormAttachment(100, 0);
        cancel.setLayoutData(cancelData);

        // The OK button will have the same vertical position as the cancel button,
        // shifted to the left so that it is laid out to the left of it
        FormData okData = new FormData();
        // Attaching to a control with a negative offset puts OK's right edge 4 px left of Cancel's
        // left edge. Both buttons share the same bottom attachment, so they line up.
        okData.right = new FormAttachment(cancel, -4);
        okData.bottom = new FormAttachment(100, 0);
        ok.setLayoutData(okData);

        // The list shall be anchored to all four sides of the dialog, accounting
        // for the label above and the buttons below
        FormData listData = new FormData();
        listData.left = new FormAttachment(0, 0);
        listData.right = new FormAttachment(100, 0);
        // The list's top is 4 px below the label's bottom, and its bottom is 4 px above Cancel's
        // top, so it takes whatever height is left.
        listData.top = new FormAttachment(label, 4);
        listData.bottom = new FormAttachment(cancel, -4);
        list.setLayoutData(listData);

        // pack sizes the shell from the attachments and the controls' preferred sizes before it is
        // shown.
        shell.pack();
        shell.open();

        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
    }
    
    /**
     * A 4x4 grid showing every combination of GridData horizontal and vertical alignment. Each
     * button's text names its own pair. Cells fill row by row, so the LEFT group is row 0, CENTER
     * row 1, RIGHT row 2 and FILL row 3. Within each row the vertical alignment steps through TOP,
     * CENTER, BOTTOM and FILL.
     */
    public static void showGridLayout(){
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setLayout(new GridLayout(4,false));  // LAYOUT DEFINED
        
        // LEFT
        Button button1 = new Button(shell, SWT.PUSH);
        button1.setText("LEFT, TOP");       // GRID LINE : ROW 0, COL 0
        // Both grab flags are true for every cell, so extra shell space is split across all rows
        // and columns. The alignment then shows where each button sits inside its enlarged cell.
        GridData layoutData = new GridData(SWT.LEFT,SWT.TOP,true,true,1,1);
        button1.setLayoutData(layoutData);
        
        Button button2 = new Button(shell, SWT.PUSH);
        button2.setText("LEFT, CENTER");
        layoutData = new GridData(SWT.LEFT,SWT.CENTER,true,true,1,1);
        button2.setLayoutData(layoutData);
        
        Button button3 = new Button(shell, SWT.PUSH);
        button3.setText("LEFT, BOTTOM");
        layoutData = new GridData(SWT.LEFT,SWT.BOTTOM,true,true,1,1);
        button3.setLayoutData(layoutData);
        
        Button button4 = new Button(shell, SWT.PUSH);
        button4.setText("LEFT, FILL");
        layoutData = new GridData(SWT.LEFT,SWT.FILL,true,true,1,1);
        button4.setLayoutData(layoutData);

        // CENTER
        Button button5 = new Button(shell, SWT.PUSH);
        button5.setText("CENTER, TOP");
        layoutData = new GridData(SWT.CENTER,SWT.TOP,true,true,1,1);
        button5.setLayoutData(layoutData);

        Button button6 = new Button(shell, SWT.PUSH);
        button6.setText("CENTER, CENTER");
        layoutData = new GridData(SWT.CENTER,SWT.CENTER,true,true,1,1);
        button6.setLayoutData(layoutData);

        Button button7 = new Button(shell, SWT.PUSH);
        button7.setText("CENTER, BOTTOM");
        layoutData = new GridData(SWT.CENTER,SWT.BOTTOM,true,true,1,1);
        button7.setLayoutData(layoutData);

        Button button8 = new Button(shell, SWT.PUSH);
        button8.setText("CENTER, FILL");
        layoutData = new GridData(SWT.CENTER,SWT.FILL,true,true,1,1);
        button8.setLayoutData(layoutData);
        
        // RIGHT
        Button button9 = new Button(shell, SWT.PUSH);
        button9.setText("RIGHT, TOP");
        layoutData = new GridData(SWT.RIGHT,SWT.TOP,true,true,1,1);
        button9.setLayoutData(layoutData);
        
        Button button10 = new Button(shell, SWT.PUSH);
        button10.setText("RIGHT, CENTER");
        layoutData = new GridData(SWT.RIGHT,SWT.CENTER,true,true,1,1);
        button10.setLayoutData(layoutData);
        
        Button button11 = new Button(shell, SWT.PUSH);
        button11.setText("RIGHT, BOTTOM");
        layoutData = new GridData(SWT.RIGHT,SWT.BOTTOM,true,true,1,1);
        button11.setLayoutData(layoutData);

        Button button12 = new Button(shell, SWT.PUSH);
        button12.setText("RIGHT, FILL");
        layoutData = new GridData(SWT.RIGHT,SWT.FILL,true,true,1,1);
        button12.setLayoutData(layoutData);

        // FILL
        Button button13 = new Button(shell, SWT.PUSH);
        button13.setText("FILL, TOP");
        layoutData = new GridData(SWT.FILL,SWT.TOP,true,true,1,1);
        button13.setLayoutData(layoutData);
        
        Button button14 = new Button(shell, SWT.PUSH);
        button14.setText("FILL, CENTER");
        layoutData = new GridData(SWT.FILL,SWT.CENTER,true,true,1,1);
        button14.setLayoutData(layoutData);
        
        Button button15 = new Button(shell, SWT.PUSH);
        button15.setText("FILL, BOTTOM");
        layoutData = new GridData(SWT.FILL,SWT.BOTTOM,true,true,1,1);
        button15.setLayoutData(layoutData);
        
        Button button16 = new Button(shell, SWT.PUSH);
        button16.setText("FILL, FILL");
        layoutData = new GridData(SWT.FILL,SWT.FILL,true,true,1,1);
        button16.setLayoutData(layoutData);


        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }

    /**
     * Static so that both the selection listener and switchComposite can reach these widgets. They
     * are assigned only by compositeSwitch.
     */
    private static Button button;
    private static Composite bigOne;
    private static Composite smallOne;
    private static Composite rightComposite;
    
    
    /**
     * A toggle button in the left panel swaps which of two composites, bigOne or smallOne, is
     * shown in the right panel.
     */
    public static void compositeSwitch(){
        // getDefault returns the thread's display, creating it if none exists yet.
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        shell.setLayout(new GridLayout(2,false));
        
        // Left Panel
        final Composite leftComposite = new Composite(shell,SWT.BORDER);
        leftComposite.setLayoutData(new GridData());
        leftComposite.setLayout(new GridLayout());
        button = new Button(leftComposite,SWT.TOGGLE);
        button.setText("Switch");
        button.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                // getSelection reports the toggle state after the click: pressed shows bigOne (1),
                // released shows smallOne (0).
                if(button.getSelection()){
                    switchComposite(1);
                }else{
                    switchComposite(0);
                }
            }});
        button.setLayoutData(new GridData());
        
        // Right Panel
        rightComposite = new Composite(shell,SWT.BORDER);
        rightComposite.setLayoutData(new GridData());
        rightComposite.setLayout(new GridLayout());
        // comp 0
        bigOne = new Composite(rightComposite,SWT.BORDER);
        bigOne.setLayoutData(new GridData());
        bigOne.setLayout(new GridLayout());
        for(int i=0;i<5;i++){
            Label label = new Label(bigOne,SWT.NONE);
            label.setText("Label number "+i);
            label.setLayoutData(new GridData());
        }
        // comp 1
        smallOne = new Composite(rightComposite,SWT.BORDER);
        smallOne.setLayoutData(new GridData());
        smallOne.setLayout(new GridLayout());
        Label label = new Label(smallOne,SWT.NONE);
        label.setText("SMALL ONE !");
        label.setLayoutData(new GridData());
       
        // Sets the starting state to match the toggle's unpressed state, with smallOne shown and
        // bigOne excluded.
        switchComposite(0);
        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
        display.dispose();
    }
    
    /**
     * Any choice other than 0 shows bigOne. The cast requires both composites to carry GridData,
     * as compositeSwitch sets up. For the hidden composite, exclude and setVisible(false) are
     * applied together: exclude frees its grid space and visibility stops it being drawn. The
     * shown composite gets the reverse.
     */
    private static void switchComposite(int choice){
        
        GridData smallLayoutData = (GridData)smallOne.getLayoutData();
        GridData bigLayoutData = (GridData)bigOne.getLayoutData();
        
        if(choice == 0){
            // showing SMALL
            System.out.println("Hiding BIG Showing SMALL");
            bigLayoutData.exclude = true;
            bigOne.setVisible(false);
            smallLayoutData.exclude = false;
            smallOne.setVisible(true);
        }else{
            // showing BIG
            System.out.println("Hiding SMALL Showing BIG");
            smallLayoutData.exclude = true;
            smallOne.setVisible(false);
            bigLayoutData.exclude = false;
            bigOne.setVisible(true);
        }
        // Changing exclude moves nothing by itself. The right panel is laid out first to rearrange
        // its two children, then the shell re-lays out its children so the right panel's size
        // follows whichever composite is now shown.
        rightComposite.layout();
        rightComposite.getParent().layout();
    }
    

    
}
