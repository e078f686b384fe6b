package kr.co.telviren.lib.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.telviren.lib.AppMain;

/** The site list's export file, in the app's external files folder. */
public class FileUtils {

	public static File makeFile() {
		File dir = AppMain.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		dir.mkdirs();
		return new File(dir, "dvrlist.txt");
	}

	public static void writeFile(File file, byte[] data) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		}
	}

	/** The file's text, or "" when there is no file. */
	public static String readFile(File file) throws IOException {
		if (!file.exists())
			return "";
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					break;
				n += r;
			}
		}
		return new String(data);
	}
}
