/*
 * Runs one configured program on whatever thread executes it: reads a whitespace-separated
 * argument list from its parameter file and reflectively calls the named class's static main with
 * it. Both setters must be called before run.
 */
package com.norvimex.appPosLoader;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

public class Application implements Runnable {

	private String mainClass = null;
	private String confFile = null;

	public void run() {

		try {

			// configuration file content
			File file = new File(confFile);
			FileReader reader = new FileReader(file);
			char[] chars = new char[512];
			int len;
			try {
				// an empty file gives no arguments
				len = Math.max(reader.read(chars), 0);
			} finally {
				reader.close();
			}
			char[] resizedChars = new char[len];
			System.arraycopy(chars, 0, resizedChars, 0, len);

			// configuration tokenization
			StringTokenizer tokenizer = new StringTokenizer(new String(
					resizedChars));
			// Tokens split on spaces, tabs and line breaks; for example, "-p  8080\n" gives {"-p",
			// "8080"}.
			String[] params = new String[tokenizer.countTokens()];
			for (int i = 0; i < params.length; ++i) {
				params[i] = tokenizer.nextToken();
			}

			// getDeclaredMethod finds only a main(String[]) declared in that class itself, not an
			// inherited one, and invoking with a null target requires it to be static.
			Method method = Class.forName(mainClass).getDeclaredMethod("main",
					new Class[] { params.getClass() });

			// Wrapping params in an Object array passes it as the single String[] argument instead
			// of spreading its elements as separate arguments.
			method.invoke(null, new Object[] { params });
		} catch (Exception e) {
			// Any failure, including an exception thrown by the invoked main, is printed and ends
			// only this thread.
			e.printStackTrace();
		}
	}

	public String getConfFile() {
		return confFile;
	}

	public void setConfFile(String confFile) {
		this.confFile = confFile;
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}
}
