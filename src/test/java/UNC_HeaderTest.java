/*
 * Opens UNC header files written to a temporary folder through UNC_Header.open, with or without a
 * filters file. It checks the text panel and the global, slice and filter choices. Choices are
 * changed through choose, which sends the event a user's pick would, and printed captures what
 * goes to standard output. The plug-in test reuses these helpers and constants.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command-line start, UNC_Header.open, on UNC files written to a temporary folder. */
public class UNC_HeaderTest {
	/**
	 * The first line marks a UNC file. The name=value lines up to the first "[slice N]" form the
	 * global header, and each later block is one slice's info. A value is split at the first '='
	 * only, so comment holds "window=400".
	 */
	static final String UNC_TEXT = "UNC\nTR=2000\nTE=15\ncomment=window=400\noperator=\n"
		+ "referring_physician=(no value)\ncoil_id=(not found in image header)\n"
		+ "gradient_mode=Unsupported\necho_1_a=0.0\nUserData1=0\nuser_defined_variable_1=0\n"
		+ "[slice 1]\nslice_position=-5.0\n[slice 2]\nslice_position=0.0\n";
	/**
	 * Of the global fields only TR, TE and comment appear; the other global lines of UNC_TEXT are
	 * left out of the view.
	 */
	static final String ALL_FIELDS = "Field\tValue\nTR\t2000\nTE\t15\ncomment\twindow=400\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes with the platform's default charset and returns the file so calls can chain.
	 */
	static File write(File file, String text) throws IOException {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	/** What the action prints to standard output. */
	static String printed(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush plus the restore in finally make sure output is captured and System.out comes
		// back even when the action throws, as a failed assertion inside it does.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	static void choose(UNC_Header uncHeader, Choice choice, String item) {
		// select alone sends no ItemEvent, so the handler is called as a user's pick would call
		// it.
		choice.select(item);
		uncHeader.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	/** Opens a UNC file as main() does, with the filters file holding filters, or none if null. */
	UNC_Header open(String filters) throws IOException {
		// UNC_Header looks for UNCHeaderFilters.txt in the plugins folder under plugins.dir. With
		// null filters that folder is never made, so no filters file exists.
		System.setProperty("plugins.dir", folder.getRoot().getPath());
		if (filters != null)
			write(new File(folder.newFolder("plugins"), "UNCHeaderFilters.txt"), filters);
		UNC_Header uncHeader = new UNC_Header();
		assertTrue(uncHeader.open(write(folder.newFile("image.unc"), UNC_TEXT).getPath()));
		return uncHeader;
	}

	@Test
	public void openShowsKeptFieldsAndAddsTheChoices() throws IOException {
		UNC_Header uncHeader = open("Timing,TR,flip_angle\nText,comment");
		assertEquals(ALL_FIELDS, uncHeader.textPanel.getText());
		assertEquals("image.unc Header", uncHeader.window.frame.getTitle());
		assertEquals("Global", uncHeader.infoChoice.getItem(0));
		assertEquals("Slice", uncHeader.infoChoice.getItem(1));
		// UNC_TEXT has two slices, listed as 1 and 2.
		assertEquals(2, uncHeader.sliceChoice.getItemCount());
		assertEquals("2", uncHeader.sliceChoice.getItem(1));
		// Two named filters plus All Fields and New Filter make four items.
		assertEquals(4, uncHeader.fieldsChoice.getItemCount());
		assertEquals("Text", uncHeader.fieldsChoice.getItem(2));
	}

	@Test
	public void openRefusesMissingAndNonUNCFiles() throws IOException {
		String missing = new File(folder.getRoot(), "missing.unc").getPath();
		String text = write(folder.newFile("notes.txt"), "not an image\n").getPath();
		// A missing file prints a line ending in a newline; a non-UNC file prints the reader's
		// message with none.
		assertEquals("Cannot find " + missing + "\n", printed(() -> assertFalse(new UNC_Header().open(missing))));
		assertEquals("notes.txt is not a UNC image", printed(() -> assertFalse(new UNC_Header().open(text))));
	}

	@Test
	public void namedFilterShowsItsFieldsInTheHeaderAndAllFieldsGivesAllBack() throws IOException {
		UNC_Header uncHeader = open("Timing,TR,flip_angle,operator\nText,comment");
		choose(uncHeader, uncHeader.fieldsChoice, "Timing");
		// flip_angle is not in the header and operator has an empty value, so of the Timing fields
		// only TR shows.
		assertEquals("Field\tValue\nTR\t2000\n", uncHeader.textPanel.getText());
		choose(uncHeader, uncHeader.fieldsChoice, "All Fields");
		assertEquals(ALL_FIELDS, uncHeader.textPanel.getText());
	}

	@Test
	public void filtersFileLinesWithoutFieldsAreSkipped() throws IOException {
		// The blank line and the "notes" line name no fields and are skipped, leaving four items
		// as before.
		UNC_Header uncHeader = open("Timing,TR\n\nnotes\nText,comment\n");
		assertEquals(4, uncHeader.fieldsChoice.getItemCount());
		choose(uncHeader, uncHeader.fieldsChoice, "Text");
		assertEquals("Field\tValue\ncomment\twindow=400\n", uncHeader.textPanel.getText());
	}

	@Test
	public void withoutFiltersFileOnlyNewFilterIsOffered() throws IOException {
		UNC_Header uncHeader = open(null);
		assertEquals(1, uncHeader.fieldsChoice.getItemCount());
		assertEquals("New Filter", uncHeader.fieldsChoice.getItem(0));
	}

	@Test
	public void sliceInfoShowsTheChosenSliceAndGlobalFiltersAgain() throws IOException {
		UNC_Header uncHeader = open("Timing,TE");
		choose(uncHeader, uncHeader.fieldsChoice, "Timing");
		choose(uncHeader, uncHeader.infoChoice, "Slice");
		// The slice view is not narrowed by the Timing filter, so slice 2 shows its
		// slice_position.
		choose(uncHeader, uncHeader.sliceChoice, "2");
		assertEquals("Field\tValue\nslice_position\t0.0\n", uncHeader.textPanel.getText());
		choose(uncHeader, uncHeader.infoChoice, "Global");
		assertEquals("Field\tValue\nTE\t15\n", uncHeader.textPanel.getText());
		// Picked without an event, New Filter takes effect only when Global is chosen again, and
		// then it shows all kept fields.
		uncHeader.fieldsChoice.select("New Filter");
		choose(uncHeader, uncHeader.infoChoice, "Slice");
		choose(uncHeader, uncHeader.infoChoice, "Global");
		assertEquals(ALL_FIELDS, uncHeader.textPanel.getText());
	}
}
