/*
 * Drives a SearchWindow built on three tab-separated lines under a "Field\tValue" heading. Each
 * test sets its text field and choices, then calls its event and command methods directly, and
 * checks the text panel after each step. JUnit makes a new test instance, and so a new window, for
 * each test; the last test swaps in a window opened from a file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ij.IJ;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** SearchWindow's own controls and commands, on a few Field<TAB>Value lines. */
public class SearchWindowTest {
	static final String LINES = "TR\t2000\nTE\t15\nflip_angle\t90\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	SearchWindow window = new SearchWindow("Header", "Field\tValue", LINES, 300, 300);

	/**
	 * The panel text has the heading line first, and every line ends in a newline, as the expected
	 * strings show.
	 */
	String shown() {
		return window.getTextPanel().getText();
	}

	/** Types the text, then picks the filter type, which filters. */
	void filter(String text, String type) {
		window.filterText.setText(text);
		// Choice.select fires no ItemEvent in AWT, so the handler is called by hand with the event
		// a user's pick would send.
		window.filterChoice.select(type);
		window.itemStateChanged(new ItemEvent(window.filterChoice, ItemEvent.ITEM_STATE_CHANGED, type, ItemEvent.SELECTED));
	}

	@Test
	public void eachFilterTypeMatchesItsPartOfTheLine() {
		// Each filter starts again from all lines, not from the last view: "T" at the start keeps
		// TR and TE, then "angle" finds only flip_angle.
		filter("T", "Starts With");
		assertEquals("Field\tValue\nTR\t2000\nTE\t15\n", shown());
		filter("angle", "Field Contains");
		assertEquals("Field\tValue\nflip_angle\t90\n", shown());
		filter("00", "Value Contains");
		assertEquals("Field\tValue\nTR\t2000\n", shown());
		// Ends With looks at the field and is case-sensitive: TE ends in "E", while flip_angle
		// ends only in a lowercase "e".
		filter("E", "Ends With");
		assertEquals("Field\tValue\nTE\t15\n", shown());
		// The pattern must match the whole line, so TR\t2000 with four digits fails while 15 and
		// 90 pass.
		filter(".*\t[0-9]{2}", "Regular Expression");
		assertEquals("Field\tValue\nTE\t15\nflip_angle\t90\n", shown());
		// The error that "(" raises is logged instead of opening a dialog, and the failed filter
		// leaves the last view in place.
		IJ.redirectErrorMessages();
		filter("(", "Starts With");
		assertEquals("Field\tValue\nTE\t15\nflip_angle\t90\n", shown());
	}

	@Test
	public void enterFiltersEmptyTextLeavesTheViewAndResetShowsAll() {
		// Enter in the text field arrives as an ActionEvent from filterText and filters just as
		// the Filter command does.
		window.filterText.setText("TE");
		window.actionPerformed(new ActionEvent(window.filterText, ActionEvent.ACTION_PERFORMED, "TE"));
		assertEquals("Field\tValue\nTE\t15\n", shown());
		// Empty filter text is ignored, so the view stays on TE.
		window.filterText.setText("");
		window.doCommand("Filter");
		assertEquals("Field\tValue\nTE\t15\n", shown());
		window.filterText.setText("TR");
		// Reset brings back every line and empties the text field, so the "TR" typed before it is
		// dropped.
		window.doCommand("Reset");
		assertEquals("Field\tValue\n" + LINES, shown());
		assertEquals("", window.filterText.getText());
		// A selection does not narrow filtering; the filter still runs over all lines.
		window.doCommand("Select All");
		window.filterText.setText("flip");
		window.doCommand("Filter");
		assertEquals("Field\tValue\nflip_angle\t90\n", shown());
	}

	@Test
	public void outputSendsAllOrSelectedLinesToTheTerminal() {
		window.outputChoice.select("Terminal");
		// Terminal output goes to standard output, heading included, with each tab replaced by the
		// chosen separator.
		window.separatorChoice.select("Equals");
		assertEquals("Field=Value\nTR=2000\nTE=15\nflip_angle=90\n", UNC_HeaderTest.printed(() -> window.doCommand("Output")));
		window.separatorChoice.select("Space");
		// Selection indexes count data lines from 0, so 1 to 2 is TE and flip_angle, and a
		// selection prints without the heading.
		window.getTextPanel().setSelection(1, 2);
		assertEquals("TE 15\nflip_angle 90\n", UNC_HeaderTest.printed(() -> window.doCommand("Output")));
	}

	@Test
	public void cutRemovesTheSelectionAndClearAfterSelectAllEmpties() {
		// Index 0 is TR, the first data line; Cut removes it and keeps the heading.
		window.getTextPanel().setSelection(0, 0);
		window.doCommand("Cut");
		assertEquals("Field\tValue\nTE\t15\nflip_angle\t90\n", shown());
		window.doCommand("Select All");
		window.doCommand("Clear");
		assertEquals(0, window.getTextPanel().getLineCount());
	}

	@Test
	public void aFileOpenedByPathIsFilteredAndSetTextReplacesWhatResetShows() throws IOException {
		File file = UNC_HeaderTest.write(folder.newFile("fields.txt"), LINES);
		// Opened by path, the window takes the file name as its title and listens to its own
		// frame's window events.
		window = new SearchWindow(file.getPath(), 300, 300);
		assertEquals("fields.txt", window.frame.getTitle());
		assertTrue(Arrays.asList(window.frame.getWindowListeners()).contains(window));
		filter("flip", "Starts With");
		// A file brings no heading, so only the matching line is shown.
		assertEquals("flip_angle\t90\n", shown());
		// setText replaces the lines that Reset restores, not just the current view.
		window.setText("TR\t3000\n");
		window.doCommand("Reset");
		assertEquals("TR\t3000\n", shown());
	}
}
