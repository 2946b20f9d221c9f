/*
 * Runs UNC_Header as ImageJ would, with the image made current through WindowManager rather than a
 * window. The cases are an image with an InfoList property and a FileInfo, an image with neither,
 * and no image at all.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.xinapse.multisliceimage.UNC.UNCImage;

import ij.ImagePlus;
import ij.WindowManager;
import ij.io.FileInfo;
import ij.process.ByteProcessor;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The plug-in start, UNC_Header.run as ImageJ calls it, on the current image. */
public class UNC_HeaderPlugInTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	UNC_Header uncHeader = new UNC_Header();

	@After
	public void noCurrentImage() {
		// Clears the temporary current image so it does not carry into the next test.
		WindowManager.setTempCurrentImage(null);
	}

	@Test
	public void runShowsTheCurrentImagesHeaderAndReopensItsFileForSliceInfo() throws Exception {
		File file = UNC_HeaderTest.write(folder.newFile("image.unc"), UNC_HeaderTest.UNC_TEXT);
		ImagePlus imp = new ImagePlus("image.unc", new ByteProcessor(8, 8));
		// The property holds only the global header; slice info has to come from the file that the
		// FileInfo points to.
		imp.setProperty("InfoList", new UNCImage(file, "r").getInfoList());
		FileInfo fileInfo = new FileInfo();
		// ImageJ joins directory and fileName directly, so the directory must end in a separator.
		fileInfo.directory = folder.getRoot().getPath() + File.separator;
		fileInfo.fileName = "image.unc";
		imp.setFileInfo(fileInfo);
		WindowManager.setTempCurrentImage(imp);
		uncHeader.run("");
		assertEquals(UNC_HeaderTest.ALL_FIELDS, uncHeader.textPanel.getText());
		UNC_HeaderTest.choose(uncHeader, uncHeader.infoChoice, "Slice");
		assertEquals("Field\tValue\nslice_position\t-5.0\n", uncHeader.textPanel.getText());
	}

	@Test
	public void runWithNoImageSaysSo() {
		// With no current image nothing opens, and the message reaches standard output.
		assertTrue(UNC_HeaderTest.printed(() -> uncHeader.run("")).contains("There are no images open"));
		assertNull(uncHeader.window);
	}

	@Test
	public void runOnAnImageWithoutHeaderSaysSo() {
		WindowManager.setTempCurrentImage(new ImagePlus("plain", new ByteProcessor(8, 8)));
		assertTrue(UNC_HeaderTest.printed(() -> uncHeader.run("")).contains("Image does not have an UNC header"));
		assertNull(uncHeader.window);
	}
}
