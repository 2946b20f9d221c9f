/*
 * Stand-in for the UNC image library's ImageJ reader, which no registry serves: it does the
 * reader's part and no more. It starts ImageJ, opens a UNC file as an image of blank slices that
 * carries the file's header and FileInfo, then runs UNC_Header on it as the Plugins menu does.
 * Usage: OpenUNCImage <image>
 */
import com.xinapse.multisliceimage.UNC.UNCImage;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileInfo;
import ij.process.ByteProcessor;

import java.io.File;

public class OpenUNCImage {
	public static void main(String[] args) throws Exception {
		File file = new File(args[0]).getAbsoluteFile();
		new ImageJ();
		UNCImage unc = new UNCImage(file, "r");
		ImageStack stack = new ImageStack(64, 64);
		for (int i=0; i<unc.getNSlices(); i++)
			stack.addSlice(new ByteProcessor(64, 64));
		ImagePlus imp = new ImagePlus(file.getName(), stack);
		imp.setProperty("InfoList", unc.getInfoList());
		FileInfo fileInfo = new FileInfo();
		fileInfo.directory = file.getParent() + File.separator;
		fileInfo.fileName = file.getName();
		imp.setFileInfo(fileInfo);
		imp.show();
		IJ.runPlugIn("UNC_Header", "");
	}
}
