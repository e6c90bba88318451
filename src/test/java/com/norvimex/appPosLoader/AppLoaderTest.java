/*
 * Tests that AppLoader's main method reads an XML file of application entries and runs each named
 * class's main method with arguments taken from that entry's parameter file. The Recorder class is
 * the launched application, and its static list collects each call. Output is redirected to a
 * buffer before each test and restored after it. Launches may finish after main returns, so the
 * tests poll the list and the buffer before asserting.
 */
package com.norvimex.appPosLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppLoaderTest {

	/** The application the tests launch: records the arguments of each call. */
	public static class Recorder {
		/**
		 * Synchronized because the launched mains may add from other threads while waitFor reads
		 * the size.
		 */
		static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public static void main(String[] args) {
			calls.add(Arrays.asList(args).toString());
		}
	}

	/**
	 * Passed as the classname attribute so the loader launches Recorder.main.
	 */
	private static final String RECORDER = Recorder.class.getName();

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The real streams are saved when the test object is built, so restoreOutput can put them back
	 * after the redirect.
	 */
	private final PrintStream out = System.out;
	private final PrintStream err = System.err;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@Before
	public void catchOutput() {
		// The list is static and shared by every test, so it is emptied before each one.
		Recorder.calls.clear();
		// Autoflush pushes println output into the buffer at once, so printed.toString() sees it.
		PrintStream stream = new PrintStream(printed, true);
		System.setOut(stream);
		System.setErr(stream);
	}

	@After
	public void restoreOutput() {
		System.setOut(out);
		System.setErr(err);
	}

	private String write(String name, String content) throws IOException {
		File file = new File(folder.getRoot(), name);
		FileWriter writer = new FileWriter(file);
		writer.write(content);
		writer.close();
		return file.getPath();
	}

	private String application(String element, String arguments, String className) throws IOException {
		// Naming the file by the hash of its content gives each distinct argument string its own
		// file, and equal strings rewrite the same content.
		String paramFile = write(arguments.hashCode() + ".txt", arguments);
		return "<" + element + " paramfile=\"" + paramFile + "\" classname=\"" + className + "\"/>";
	}

	private void load(String xml) throws IOException {
		AppLoader.main(new String[] { write("loader.xml", xml) });
	}

	/** Waits at most five seconds for the number of calls and the printed text. */
	private void waitFor(int calls, String text) throws InterruptedException {
		// Polling stops at this deadline even if the expected state never comes, and the asserts
		// then report the failure.
		long end = System.currentTimeMillis() + 5000;
		while ((Recorder.calls.size() < calls || !printed.toString().contains(text))
				&& System.currentTimeMillis() < end)
			Thread.sleep(20);
	}

	@Test
	public void launchStartsEachApplicationWithItsArguments() throws Exception {
		// the DTD file does not exist: external DTDs are not loaded
		load("<?xml version=\"1.0\"?><!DOCTYPE loader SYSTEM \"missing.dtd\"><loader>text<!-- note -->"
				+ application("other", "x", RECORDER) + application("application", "a b", RECORDER)
				+ application("application", "c", RECORDER) + application("application", "", RECORDER)
				+ application("application", "d\te\nf\n", RECORDER) + "</loader>");
		// Every string contains the empty text, so this waits only for four calls.
		waitFor(4, "");
		List<String> calls = new ArrayList<String>(Recorder.calls);
		// Sorted because the order in which the launches finish is not fixed.
		Collections.sort(calls);
		assertEquals(Arrays.asList("[]", "[a, b]", "[c]", "[d, e, f]"), calls);
	}

	@Test
	public void wrongCommandLinePrintsUsage() {
		AppLoader.main(new String[0]);
		AppLoader.main(new String[] { "one.xml", "two.xml" });
		String usage = "Parsing error: needs the configuration file" + System.getProperty("line.separator");
		assertEquals(usage + usage, printed.toString());
	}

	@Test
	public void missingAttributeStartsNoApplication() throws Exception {
		load("<loader>" + application("application", "a", RECORDER)
				+ "<application paramfile=\"a.txt\"/></loader>");
		// No call is expected, so there is nothing to poll for and a fixed pause is used instead.
		Thread.sleep(200);
		assertTrue(printed.toString().contains("NullPointerException"));
		assertEquals(0, Recorder.calls.size());
	}

	@Test
	public void unknownClassStillStartsTheOthers() throws Exception {
		load("<loader>" + application("application", "a", "com.norvimex.NoSuchClass")
				+ application("application", "b", RECORDER) + "</loader>");
		waitFor(1, "ClassNotFoundException");
		assertTrue(printed.toString().contains("ClassNotFoundException: com.norvimex.NoSuchClass"));
		assertEquals(Arrays.asList("[b]"), Recorder.calls);
	}
}
