package com.taldera.paymentconsole;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.panel.Panel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import static org.junit.Assert.assertTrue;

/**
 * Starts the stand-ins of stubs/, writes the console's settings and waits on the SWT loop.
 */
public class TestSupport {
	public static final String BASEDIR = System.getProperty("basedir", ".");

	// The screens load their images from the working directory.
	static {
		try {
			for (File dir : new File[] {new File("images"), new File("images/pstate")}) {
				dir.mkdirs();
				for (File f : new File(BASEDIR, dir.getPath()).listFiles(File::isFile))
					Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts java stubs/NAME.java with the arguments and waits until it says it is ready. Its
	 * output goes to NAME-FIRSTARG.log; it ends with the test JVM.
	 */
	public static Process startStub(String name, String... args) throws Exception {
		String[] cmd = new String[args.length + 2];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = BASEDIR + "/stubs/" + name + ".java";
		System.arraycopy(args, 0, cmd, 2, args.length);
		File log = new File(name + "-" + new File(args[0]).getName() + ".log");
		Process p = start(log, cmd);
		long end = System.currentTimeMillis() + 30000;
		while (!read(log.getPath()).contains(" on ")) {
			if (System.currentTimeMillis() > end || !p.isAlive())
				throw new IllegalStateException(name + " did not start: " + read(log.getPath()));
			Thread.sleep(200);
		}
		return p;
	}

	/**
	 * Starts a command with its output to the log; it ends with the test JVM.
	 */
	public static Process start(File log, String... cmd) throws IOException {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		return p;
	}

	/**
	 * Makes a pseudo-terminal pair with socat: NAME0 for the console, which may open and close it
	 * as often as it likes, and the device end, NAME1 or the given socat address. Both are in the
	 * working directory. Returns the console end's absolute path.
	 */
	public static String serialPair(String name, String... deviceAddress) throws Exception {
		File console = new File(name + "0").getAbsoluteFile();
		File device = new File(name + "1").getAbsoluteFile();
		String end = "pty,raw,echo=0,ignoreeof,link=" + console;
		File log = new File("socat-" + name + ".log");
		if (deviceAddress.length > 0)
			start(log, "socat", "-u", end, deviceAddress[0]);
		else
			start(log, "socat", end, "pty,raw,echo=0,link=" + device);
		assertTrue(waitFor(() -> console.exists() && (deviceAddress.length > 0 || device.exists()), 10000));
		return console.getPath();
	}

	/**
	 * Writes PaymentConsole.ini anew from "SECTION/Key=value" lines, each of changes in place of
	 * the base line of its key, and drops the cached settings.
	 */
	public static void settings(String[] base, String... changes) throws IOException {
		TreeMap<String, String> lines = new TreeMap<String, String>();
		for (String[] list : new String[][] {base, changes})
			for (String line : list)
				lines.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
		StringBuilder sb = new StringBuilder();
		String section = "";
		for (Map.Entry<String, String> line : lines.entrySet()) {
			String[] key = line.getKey().split("/");
			if (!key[0].equals(section)) {
				section = key[0];
				sb.append('[').append(section).append("]\n");
			}
			sb.append(key[1]).append('=').append(line.getValue()).append('\n');
		}
		try (FileWriter fw = new FileWriter(Configuration.INI_FILENAME)) {
			fw.write(sb.toString());
		}
		Configuration.flush();
	}

	/**
	 * Runs the SWT loop until the condition holds; false after the time is up.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
		}
		return true;
	}

	/**
	 * Shows the panel in place of the active one, as the screens change panels.
	 */
	public static <T extends Panel> T show(T panel) {
		if (Panel.activePanel != null) {
			PosIntf.getInstance().removeListener(Panel.activePanel);
			Panel.activePanel.dispose();
		}
		Panel.activatePanel(panel);
		return panel;
	}

	public static void press(Button button) {
		assertTrue(button.isEnabled());
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static Panel awaitPanel(Class<? extends Panel> type) {
		assertTrue("waiting for " + type.getSimpleName(), waitFor(() -> type.isInstance(Panel.activePanel), 15000));
		return Panel.activePanel;
	}

	public static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), "ISO-8859-1");
	}
}
