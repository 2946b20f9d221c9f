/*
 * Shows tab-separated text in an AWT frame registered with ImageJ, whose rows can be filtered,
 * copied, saved and written out. The full text is kept in allData, and each filter or reset clears
 * the TextPanel and refills it from that copy, so filters never build on each other. Buttons, the
 * filter field and the menu items send events to actionPerformed, and the filter choice sends them
 * to itemStateChanged; both pass a command label to doCommand. Focus and window events keep
 * WindowManager pointing at this frame, and closing disposes the frame and drops the panel.
 */
import ij.IJ;
import ij.ImageJ;
import ij.WindowManager;
import ij.gui.GUI;
import ij.io.OpenDialog;
import ij.text.TextPanel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchWindow implements ActionListener, ItemListener, FocusListener, WindowListener {
	
	Frame frame;
	TextPanel textPanel;
	Panel utilityPanel, mainPanel;
	TextField filterText;
	Choice filterChoice, outputChoice, separatorChoice;
	/**
	 * Unfiltered text of the window; filter() and allFields() rebuild the view from it, and
	 * setText() replaces it.
	 */
	String allData;
	MenuBar mb;
	String aboutText=
		  "Output button sends all (or selected) lines to ImageJ log window\n"
		+ "or UNIX Terminal with the given separator.\n"
		+ " \n"
		+ "Filter button displays entries matching a given pattern\n"
		+ " \n"
		+ "'Starts With' and 'Ends With' options search only 'Field' entries\n"
		+ "'Regular Expression' searches entire line (column separator is \\t)\n"
		+ " \n"
		+ "Regular Expression syntax can be found at \n"
		+ "http://java.sun.com/j2se/1.5.0/docs/api/java/util/regex/Pattern.html\n"
		+ " \n"
		+ "Feedback to support@plugin-host.example";
	
	public SearchWindow(String title, String txt, int width, int height) {
		this(title, "", txt, width, height);
	}

	/**
	 * The frame must exist with its title before addMainPanel and addMenuBar run, since addMenuBar
	 * adds the results items only when the title is exactly "Results". Headings are tab-separated
	 * column names such as "Field\tValue".
	 */
	public SearchWindow(String title, String headings, String txt, int width, int height) {
		frame = new Frame(title);
		allData = txt;
		addMainPanel(title, headings);
		if (txt!=null && !txt.equals(""))
			textPanel.append(txt);
		frame.addKeyListener(textPanel);
		ImageJ ij = IJ.getInstance();
		if (ij!=null) {
			Image img = ij.getIconImage();
			if (img!=null) {
				// Any failure to set the icon is ignored, leaving the default icon.
				try {frame.setIconImage(img);} catch (Exception e) {}
			}
		}
		frame.addFocusListener(this);
		frame.addWindowListener(this);
		addMenuBar();
		WindowManager.addWindow(frame);
		frame.setSize(width, height);
		GUI.center(frame);
		frame.setVisible(true);
	}
	
	/** Opens a file in a SearchWindow. */
	public SearchWindow(String path, int width, int height) {
		// The frame starts untitled and gets the file name from openFile. No menu bar is built
		// here, so getMenuBar() returns null for such windows. allData is read back from the panel
		// after loading, since the text arrives line by line rather than as one string.
		frame = new Frame();
		addMainPanel("", "");
		if (openFile(path)) {
			frame.addFocusListener(this);
			frame.addWindowListener(this);
			WindowManager.addWindow(frame);
			frame.setSize(width, height);
			frame.setVisible(true);
			allData=textPanel.getText();
		} else
			frame.dispose();
	}
	
	/** Replaces the window's contents with this text. */
	public void setText(String txt) {
		// A null text is ignored, keeping the current rows and allData.
		if (txt==null)
			return;
		allData = txt;
		// Uses the same reset, select-all and delete steps as filter(), so the new text replaces
		// every row.
		textPanel.resetSelection();
		textPanel.selectAll();
		textPanel.clearSelection();
		textPanel.append(allData);
	}
	
	void addMainPanel(String title, String headings) {
		textPanel = new TextPanel(title);
		textPanel.setTitle(title);
		textPanel.setColumnHeadings(headings);
		
		utilityPanel = new Panel();
		utilityPanel.setLayout(new BorderLayout());
		Panel outputPanel = new Panel();
		// Add a button to send data to log window
		Button actionButton = new Button("Output");
		actionButton.addActionListener(this);
		outputPanel.add(actionButton);
		// Add menus for the output destination and separator characters
		outputChoice = new Choice();
		outputChoice.add("Log");
		outputChoice.add("Terminal");
		outputPanel.add(outputChoice);
		separatorChoice = new Choice();
		separatorChoice.add("Tab");
		separatorChoice.add("Space");
		separatorChoice.add("Equals");
		outputPanel.add(separatorChoice);
		utilityPanel.add(outputPanel, BorderLayout.NORTH);

		// The filter row is built only when ImageJ reports Java 1.4 or later; otherwise filterText
		// and filterChoice stay null.
		if (IJ.isJava14()) {
			Panel filterPanel = new Panel();
			actionButton = new Button("Filter");
			actionButton.addActionListener(this);
			filterPanel.add(actionButton);
			filterText = new TextField("",15);
			filterText.addActionListener(this);
			filterPanel.add(filterText);
			filterChoice = new Choice();
			filterChoice.add("Starts With");
			filterChoice.add("Field Contains");
			filterChoice.add("Value Contains");
			filterChoice.add("Ends With");
			filterChoice.add("Regular Expression");
			filterChoice.select("Contains");
			filterChoice.addItemListener(this);
			filterPanel.add(filterChoice);
			actionButton = new Button("Reset");
			actionButton.addActionListener(this);
			filterPanel.add(actionButton);
			utilityPanel.add(filterPanel, BorderLayout.CENTER);
		} else
			IJ.showStatus("Search facility requires Java 1.4");

		mainPanel = new Panel();
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(textPanel, BorderLayout.CENTER);
		mainPanel.add(utilityPanel, BorderLayout.SOUTH);
		frame.add(mainPanel);
	}
    
    void addMenuBar() {
		mb = new MenuBar();
		
		// File Menu
		Menu menu = new Menu("File");
		menu.add(new MenuItem("Save As..."));
		menu.addActionListener(this);
		mb.add(menu);
		
		// Edit Menu
		Menu editMenu = new Menu("Edit");
		editMenu.add(new MenuItem("Cut", new MenuShortcut(KeyEvent.VK_X)));
		editMenu.add(new MenuItem("Copy", new MenuShortcut(KeyEvent.VK_C)));
		editMenu.add(new MenuItem("Copy All"));
		editMenu.add(new MenuItem("Clear"));
		editMenu.add(new MenuItem("Select All", new MenuShortcut(KeyEvent.VK_A)));
		editMenu.add(new MenuItem("Clear Filter", new MenuShortcut(KeyEvent.VK_D)));
		// Only a window titled "Results" gets these items, which doCommand hands on to ImageJ's
		// own commands.
		if (frame.getTitle().equals("Results")) {
			editMenu.addSeparator();
			editMenu.add(new MenuItem("Clear Results"));
			editMenu.add(new MenuItem("Summarize"));
			editMenu.add(new MenuItem("Set Measurements..."));
		}
		editMenu.addActionListener(this);
		mb.add(editMenu);
		
		// Help Menu
		Menu help = new Menu("Help");
		help.add(new MenuItem("About"));
		help.addActionListener(this);
		mb.setHelpMenu(help);

		// add the menu bar
		frame.setMenuBar(mb);
	}
    
	public void actionPerformed(ActionEvent e) {
		// Pressing Enter in the filter field fires an action from filterText, which runs the
		// filter; other sources carry their button or menu label as the command.
		if(e.getSource() == filterText || e.getSource() == filterChoice)
			doCommand("Filter");
		else
			doCommand(e.getActionCommand());
	}
	
	/**
	 * Commands are matched by exact label, and unknown labels do nothing. "Clear Filter" only
	 * empties the text field and leaves the view filtered until Reset or a new filter.
	 */
	void doCommand(String command) {
		if(command == null)
			return;
		if (command.equals("Reset"))
			allFields();
		else if (command.equals("Output"))
			output();
		else if (command.equals("Filter"))
			filter();
		else if (command.equals("Clear Filter"))
			filterText.setText("");
		else if (command.equals("About"))
			about();
		else if (command.equals("Save As..."))
			textPanel.saveAs("");
		else if (command.equals("Cut")) {
			// "Cut" copies the selected rows to the clipboard and then deletes them from the
			// panel.
			textPanel.copySelection();
			textPanel.clearSelection();
		} else if (command.equals("Copy"))
			textPanel.copySelection();
		else if (command.equals("Clear"))
			textPanel.clearSelection();
		else if (command.equals("Select All"))
			textPanel.selectAll();
		else if (command.equals("Copy All")) {
			textPanel.selectAll();
			textPanel.copySelection();
			// Deselects after copying so the full selection does not stay on screen.
			textPanel.resetSelection();
		} else if (command.equals("Clear Results") || command.equals("Summarize")
				|| command.equals("Set Measurements..."))
			IJ.doCommand(command);
	}

	public void itemStateChanged(ItemEvent e) { 
		if(e.getSource() == filterChoice)
			doCommand("Filter");
	}
	
	void output() {
		String separatorString = "\t";
		String format = separatorChoice.getSelectedItem();
		int destination = outputChoice.getSelectedIndex();

		// matches() compares the whole item label here, so it acts as an equality test on the
		// three fixed separator names.
		if(format.matches("Tab"))
			separatorString = "\t";
		else if(format.matches("Space"))
			separatorString = " ";
		else if(format.matches("Equals"))
			separatorString = "=";
		
		// Get a particular line or lines
		String [] lines;
		// With no row selected (start is -1), or with ImageJ older than 1.35a, every line of the
		// panel is output. Otherwise start and end are inclusive row indices: rows 3 to 5 give
		// three lines.
		if((textPanel.getSelectionStart() == -1) || IJ.versionLessThan("1.35a"))
			lines = (textPanel.getText()).split("\n");
		else {
			int lineStart = textPanel.getSelectionStart();
			int lineEnd = textPanel.getSelectionEnd();
			lines = new String[lineEnd-lineStart+1];
			for(int i=lineStart; i<=lineEnd; i++)
				lines[i-lineStart] = textPanel.getLine(i);
		}
		
		for(int i=0; i<lines.length; i++) {
			String [] values = (lines[i].trim()).split("\t"); // first get all fields
			String output;
			// Only a row with exactly two tab fields is joined with the separator: "TR\t20" with
			// Equals gives "TR=20". Any other row outputs just its first field.
			if(values.length == 2)
				output = values[0] + separatorString + values[1] + "\n";
			else
				output  = values[0] + "\n";
			
			switch(destination) {
			case 0: // Log window
				IJ.log(output);
				break;
			case 1: // Terminal
				System.out.print(output);
				break;
			}
		}
	}
	
	/** Filters displayed rows based on a string pattern match.*/
	void filter() {
		String inputString = filterText.getText();
		// Only a fully empty field stops here. Spaces pass this check and become an empty pattern
		// after trimming, so Starts With yields "^.*$" and shows every row.
		if(textPanel == null || inputString.matches(""))
			return;
		
		inputString = inputString.trim();

		// Filtering always starts from allData, not from the rows shown, so each new filter
		// replaces the previous one.
		String [] lines = allData.split("\n");
		int len = lines.length;
		String filter = ".*";
		StringBuffer sb = new StringBuffer();
		String filterType = filterChoice.getSelectedItem();
		// The typed text goes into the pattern unescaped, so regex characters in it keep their
		// meaning. Starts With "TR" gives "^TR.*$". Ends With "TR" gives "^.*TR\t.*$", which needs
		// the text directly before a tab, so for Field\tValue rows the field must end with it.
		// Field Contains needs the text somewhere before a tab, and Value Contains somewhere after
		// one.
		if(filterType.matches("Starts With"))
			filter = "^" + inputString + ".*$";
		else if (filterType.matches("Field Contains"))
			filter = "^.*" + inputString + ".*\t.*$";
		else if (filterType.matches("Value Contains"))
			filter = "^.*\t.*" + inputString + ".*$";
		else if (filterType.matches("Ends With"))
			filter = "^.*" + inputString + "\t.*$";
		else if (filterType.matches("Regular Expression"))
			filter = inputString;

		Pattern p;
		try {
			p = Pattern.compile(filter);
		} catch (PatternSyntaxException e) {
			// An invalid pattern leaves the view as it was.
			IJ.error(e.getMessage());
			return;
		}
		// selectAll then clearSelection deletes every row, so the matches that follow replace the
		// view instead of adding to it. The selection is reset first, as selectAll on rows that
		// are all selected already deselects them instead.
		textPanel.resetSelection();
		textPanel.selectAll();
		textPanel.clearSelection();
		for (int i=0; i<len; i++) {
			String line = lines[i];
			Matcher m = p.matcher(line);
			// matches() requires the whole line to match, so a Regular Expression entry must cover
			// the entire line, not just part of it.
			if (m.matches())
				sb.append(line + "\n");
		}
		// Adds all matches in one call; with no matches the panel is left empty.
		textPanel.append(sb.toString());
	}
	
	/** Resets search text and displays entire document. */
	void allFields() {
		if(textPanel == null)
			return;
		// Uses the same clearing steps as filter(), then restores allData in full and empties the
		// filter text.
		textPanel.resetSelection();
		textPanel.selectAll();
		textPanel.clearSelection();
		textPanel.append(allData);
		filterText.setText("");
	}
	
	/** Returns the SearchWindow's menu bar. */
	public MenuBar getMenuBar() {
		return mb;
	}
	
	/** Sets the SearchWindow's menu bar. */
	public void updateMenuBar(MenuBar mb) {
		// Installs the given bar on the frame at once and keeps it for getMenuBar().
		this.mb = mb;
		frame.setMenuBar(this.mb);
	}

	void about() {
		IJ.showMessage("About SearchWindow", aboutText);
	}
	
	/** Returns the SearchWindow's 'about text' */
	public String getAboutText() {
		return aboutText;
	}
	
	/** Adds one or more lines of text to the end of the file displayed in the window's textarea. */
	public void append(String textLine) {
		this.textPanel.append(textLine);
	}
	
	/** Sets the font used by the window. */
	public void setFont(Font font) {
		textPanel.setFont(font);
	}
	
	boolean openFile(String path) {
        OpenDialog od = new OpenDialog("Open Text File...", path);
        String directory = od.getDirectory();
        String name = od.getFileName();
        // No name comes back when the dialog is cancelled, so the method returns false and the
        // constructor disposes the frame.
        if (name==null)
			return false;
        String pathIn = directory + name;
        //set status
        IJ.showStatus("Opening: " + pathIn);
        BufferedReader r;
        try {
        	r = new BufferedReader(new FileReader(directory+name));
        	load(r);
        	r.close();    
        }
        catch (Exception e) {
            // On a read error the message is shown and true is still returned, so the window stays
            // open with the lines loaded so far and without the file-name title.
            IJ.error(e.getMessage());
            return true;
        }
        textPanel.setTitle(name);
        frame.setTitle(name);
        IJ.showStatus("");
      return true;
	}
	
	/** Returns the SearchWindow's TextPanel. */
	public TextPanel getTextPanel() {
		return textPanel;
	}
	
	/** Returns the SearchWindow's utility panel. */
	public Panel getUtilityPanel() {
		return utilityPanel;
	}

	/** Appends each line read from the reader to the text panel. */
	public void load(BufferedReader r) throws IOException  {
        // Reads until readLine returns null at end of stream, adding each line as its own row; the
        // caller closes the reader.
        while (true) {
			String s = r.readLine();
            if (s == null)
				break;
            textPanel.appendLine(s);
        }
    }
		
	/** Removes this window from the WindowManager. */
	public void close() {
		// The frame is hidden, disposed and unregistered first. The rows are then cleared and
		// textPanel is set to null, so later filter() or allFields() calls return early.
		frame.setVisible(false);
		frame.dispose();
        WindowManager.removeWindow(frame);
        textPanel.selectAll();
        textPanel.clearSelection();
        textPanel = null;
        // When no ImageJ main window instance exists, closing this window ends the JVM.
        if (IJ.getInstance()==null)
        	System.exit(0);
	}
		 
	public void focusGained(FocusEvent e) {
		// Keeps ImageJ's current window set to this frame while it has focus, so ImageJ commands
		// act on it.
		WindowManager.setWindow(frame);
	}
	
	public void focusLost(FocusEvent e) {}	

	public void windowActivated(WindowEvent e) {
		// Does the same as focusGained when the window system activates the frame.
		WindowManager.setWindow(frame);
	}
	
	public void windowClosed(WindowEvent e) {}
	
	public void windowClosing(WindowEvent e) {
		close();
	}
	
	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {}

}
