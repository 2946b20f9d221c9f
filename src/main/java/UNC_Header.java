import com.xinapse.multisliceimage.MultiSliceImageException;
import com.xinapse.multisliceimage.UNC.UNCException;
import com.xinapse.multisliceimage.UNC.UNCImage;
import com.xinapse.util.InfoList;
import com.xinapse.util.InfoListException;
import com.xinapse.util.InfoNotFoundException;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.io.FileInfo;
import ij.plugin.PlugIn;
import ij.text.TextPanel;

import java.awt.Choice;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Plugin that shows an UNC header in a SearchWindow, with named field filters read from
 * UNCHeaderFilters.txt and a switch between global and per-slice info.
 */
public class UNC_Header implements PlugIn, ItemListener {
	InfoList header;
	UNCImage unc;
	ImagePlus imp;
	SearchWindow window;
	TextPanel textPanel;
	String headerString;
	String[] filters;
	Choice fieldsChoice, sliceChoice, infoChoice;
	int slices=1;
	String originalFilePath;
	boolean commandline = false;
	String filterFname = "UNCHeaderFilters.txt";
	String newFilterMsg = 
		"To add a new filter, create or edit UNCHeaderFilters.txt\n"
		+"in the ImageJ plugins directory. Entries are comma separated \n"
		+"with each filter on a single line. The first entry is the filter name\n"
		+"and all subsequent entries are fields included by this filter";

	/** Opens an UNC image from the command line. */
	public static void main(String[] args) {
		if(args.length < 1) {
			IJ.log("usage: UNC_Header <image>");
			System.exit(0);			
		}
		UNC_Header uncHeader = new UNC_Header();
		if(!uncHeader.open(args[0]))
			System.exit(0);
	}
	
	/** Opens the supplied UNC image and an interactive header window.
	 
	 @param filePath the full path of the image file.
	 @return true if all is fine, false otherwise
	 */
	public boolean open(String filePath) {
		originalFilePath = filePath;
		if(!openUNC(filePath))
			return false;
		header = unc.getInfoList();
		if(header == null) {
			IJ.error("Image does not have an UNC header");
			return false;
		}
		try {
			// slices stays 1 if the count cannot be read, which leaves a single slice choice.
			slices = unc.getNSlices();
		} catch (MultiSliceImageException e) {}
		headerString = filterEmptyFields();
		if (headerString == null)
			return false;
		File f = new File(filePath);
		window = new SearchWindow(f.getName() + " Header", "Field\tValue", headerString, 480, 650);
		textPanel = window.getTextPanel();
		if (IJ.isJava14())
			addChoices();
		else
			IJ.showStatus("Search facility requires Java 1.4");
		return true;
	}
	
	/** Opens the UNC image file.
	 * @param filePath the full path of the image file.
	 * @return true if the file can be opened, false otherwise.
	 */
	boolean openUNC(String filePath) {
		File inputFile = new File(filePath);
		if(!inputFile.exists()) {
			System.out.print("Cannot find "+filePath+"\n");
			return false;
		}
		
		try {
			unc = new UNCImage(inputFile, "r");
		} catch (UNCException e) {
			System.out.print(e.getMessage());
			return false;
		}	catch (FileNotFoundException e1) {
			System.out.print(e1.getMessage());
			return false;
		}
		
		return true;
	}
	
	public void run(String arg) {
		imp = WindowManager.getCurrentImage();
		if (imp==null) {
			IJ.noImage();
			return;
		}
		header = (InfoList)imp.getProperty("InfoList");
		if(header == null) {
			IJ.error("Image does not have an UNC header");
			return;			
		}
		headerString = filterEmptyFields();
		if (headerString == null) {
			return;
		}
		slices = imp.getNSlices();

		FileInfo fileInfo = imp.getOriginalFileInfo();
		if (fileInfo != null)
			originalFilePath = fileInfo.directory + fileInfo.fileName;
		
		window = new SearchWindow(imp.getTitle() + " Header", "Field\tValue", headerString, 480, 650);
		textPanel = window.getTextPanel();
		addChoices();
	}
	
	/** Produces a string of all the header fields that have meaningful values.
	 * This is a tab separated list, separated by newline: Field1\tValue1\nField2\tValue2\n etc.
	 * Sets the field header to an InfoList of meaningful entries. */
	String filterEmptyFields() {
		if(header == null)
			return null;
		
		int numInfos = header.size(); // get number of unfiltered items
		InfoList filteredHeader = new InfoList();
		StringBuffer sb = new StringBuffer();
		
		Pattern echo = Pattern.compile("echo_[0-9]_[abwl].*");					// echo_1_a etc
		Pattern unsup = Pattern.compile(".*[Uu]nsupported.*");				// Unsupported etc
		Pattern udef = Pattern.compile("UserData[0-9].*");						// UserData 
		
		for(int i=0; i<numInfos; i++) {
			Object obj = header.get(i);
			// Entries are split on the first "=". Entries with no value are skipped, and a value
			// that itself contains "=" is kept whole. For example, "a=b=c" gives the value "b=c".
			String[] value = obj.toString().split("=", 2);
			if(value.length < 2 || value[1].length() == 0)
				continue;
			// Drops placeholder values, "unsupported" values, and echo, UserData and
			// user_defined_variable entries whose value starts with "0". For example,
			// "echo_1_a=0.0" is dropped.
			if( (echo.matcher(value[0]).matches() && value[1].startsWith("0")) ||
					unsup.matcher(value[1]).matches() ||
					(udef.matcher(value[0]).matches() && value[1].startsWith("0")) ||
					(value[1].startsWith("(not found in image header)")) || 
					(value[0].startsWith("user_defined_variable") && value[1].startsWith("0")) ||
					(value[1].startsWith("(no value)")))
				continue;
			try {
				filteredHeader.putInfo(value[0], value[1]);			
				sb.append(value[0]+"\t"+value[1]+"\n");
			} catch (InfoListException e) {}
		}
		// From here on, header holds only the kept fields, so filter() can find only those.
		header = filteredHeader; 	// Now header = filtered copy of InfoList
		return sb.toString();
	}
	
	/** Filters out header fields according to the filter and displays the result
	 * the filter is the comma separated entries in the UNCHeaderFilters file.
	 * @param filterIndex the local variable filters is an array of filters
	 * set up by addChoices() at initialisation. An index is sufficient to
	 * extract which filter has been chosen.
	 */
	void filter(int filterIndex) {
		if(header == null || textPanel == null || filters == null || filterIndex < 0
				|| filterIndex >= filters.length || filters[filterIndex] == null)
			return;
		StringBuffer sb = new StringBuffer();
		String[] fields = filters[filterIndex].split(",");
		
		// Display the fields according to the filter	
		for(int i=1; i<fields.length; i++) {
			String fieldName = fields[i].trim();
			try {
				String value = header.getInfo(fieldName);
				sb.append(fieldName+"\t"+value+"\n");
			} catch (InfoNotFoundException e) {}
		}
		window.setText(sb.toString());
	}
	
	/** Resets display to all the header fields */
	void allFields() {
		if(headerString != null)
			window.setText(headerString);
	}
	
	/** Displays Slice-specific header info for a specified slice.
	 *  @param sliceNo gives the slice to be displayed. */
	void sliceInfo(int sliceNo) {
		// Open the image file if it is not open yet; without it there is no slice info to show.
		if(unc == null && (originalFilePath == null || !openUNC(originalFilePath)))
			return;
		InfoList sliceInfo = unc.getInfoList(0, sliceNo); // Get the InfoList for the slice
		String commandString = sliceInfo.toString();	// Format and display
		commandString = commandString.trim();				// Strip leading, trailing space
		// Every "=" becomes a tab so that slice info follows the same Field\tValue layout.
		commandString = commandString.replace('=', '\t'); 	// Change '=' sign to tab
		window.setText(commandString);
	}
	
	/** 
	 * Loads a set of filters from the file UNCHeaderFilters.txt in the plugins directory.
	 * A filter is a comma separated line: the filter name followed by header fields.
	 * Add your filters to UNCHeaderFilters.txt to extract appropriate fields.
	 * Only fields which are present in the UNC image will be selected by the filter.
	 * 
	 * Loads a Choice into the UtilityPanel 
	 * Adds a localised choice to isolate fields out of the all fields given.
	 */
	void addChoices() {
		// Read in the available filters
		ArrayList filterLines = new ArrayList();
		// Component 0 is the Output row. Each choice below is inserted at index 0, so the row ends
		// up as Info, Slice, Fields, then the Output controls.
		Panel utility = (Panel)window.getUtilityPanel().getComponent(0);
		String filterPath;
		String pluginDirectory = IJ.getDirectory("plugins");
		if(pluginDirectory == null)
			pluginDirectory = System.getProperty("plugins.dir")+File.separator+"plugins"+File.separator;
		filterPath = pluginDirectory+filterFname;
		try {
			BufferedReader r = new BufferedReader(new FileReader(filterPath));
			String line;
			while ((line=r.readLine())!=null) {
				// A line without a comma, such as a blank line, holds no filter and is skipped.
				if (line.indexOf(",") >= 0)
					filterLines.add(line);
			}
			r.close();
		} catch (Exception e) {
			IJ.showStatus("Filters file not installed");
		}
		fieldsChoice = new Choice();
		// "All Fields" is added only when filters were loaded. The -1 index offset in
		// itemStateChanged relies on it being first.
		if (filterLines.size() != 0) {
			fieldsChoice.add("All Fields");
			filters = new String[filterLines.size()];
			filters = (String [])filterLines.toArray(filters);
			for(int i=0; i<filters.length; i++) {
				String filterName = filters[i];
				if(filterName != null) {
					filterName = filterName.substring(0, filterName.indexOf(","));
					fieldsChoice.add(filterName);
				}
			}
		}
		fieldsChoice.add("New Filter");
		fieldsChoice.addItemListener(this);  // deal with change in filter
		utility.add(fieldsChoice, 0);
		
		// Give a choice of slices 1...No To Slices
		sliceChoice = new Choice();
		// Labels are 1-based, but sliceInfo receives getSelectedIndex(), which is 0-based. For
		// example, label "1" passes slice 0.
		for(int i=1; i<=slices; i++)	// start slice from 1 
			sliceChoice.add(String.valueOf(i));
		sliceChoice.setEnabled(false);
		sliceChoice.addItemListener(this);
		utility.add(sliceChoice, 0);
		
		// Give a choice of Global or Slice Info.
		infoChoice = new Choice();
		infoChoice.add("Global");      // starts from zero
		infoChoice.add("Slice");
		infoChoice.addItemListener(this);
		utility.add(infoChoice, 0);
		
		utility.validate();           // force to appear
	}
	
	public void itemStateChanged(ItemEvent e) {
		Object item = e.getSource();
		
		if (item == fieldsChoice) {
			String name = fieldsChoice.getSelectedItem();
			if(name.equals("All Fields"))
				allFields();
			else if(name.equals("New Filter"))
				IJ.showMessage(newFilterMsg);
			else
				filter(fieldsChoice.getSelectedIndex()-1);								// - 1 since "All Fields" isn't in the list
		} else if (item == infoChoice) {
			String infoItem =  infoChoice.getSelectedItem();
			if(infoItem.equals("Global")) {
				sliceChoice.setEnabled(false);
				fieldsChoice.setEnabled(true);
				// Returning to Global re-applies the currently chosen field filter. "New Filter" is
				// no filter, so it shows all fields.
				if(fieldsChoice.getSelectedItem().equals("All Fields")
						|| fieldsChoice.getSelectedItem().equals("New Filter"))
					allFields();
				else
					filter(fieldsChoice.getSelectedIndex()-1);
			} else if(infoItem.equals("Slice")) {
				fieldsChoice.setEnabled(false);
				sliceChoice.setEnabled(true);
				sliceInfo(sliceChoice.getSelectedIndex());
			}
		} else if (item == sliceChoice) {
			sliceInfo(sliceChoice.getSelectedIndex());
		}
	}
}
