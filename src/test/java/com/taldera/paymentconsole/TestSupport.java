package com.taldera.paymentconsole;

import com.taldera.paymentconsole.data.Configuration;
import com.taldera.paymentconsole.intf.PosIntf;
import com.taldera.paymentconsole.panel.Panel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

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
	 * Starts java stubs/NAME.java with the arguments, its first being the port it binds, and waits
	 * until it accepts connections. It ends with the test JVM.
	 */
	public static Process startStub(String name, String... args) throws Exception {
		String[] cmd = new String[args.length + 2];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = BASEDIR + "/stubs/" + name + ".java";
		System.arraycopy(args, 0, cmd, 2, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
				.redirectOutput(new File(name + ".log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", Integer.parseInt(args[0]))) {
				return p;
			} catch (IOException e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException(name + " did not start");
	}

	/**
	 * Writes PaymentConsole.ini anew from "SECTION/Key=value" lines and drops the cached settings.
	 */
	public static void settings(String... lines) throws IOException {
		StringBuilder sb = new StringBuilder();
		String section = "";
		for (String line : lines) {
			String s = line.substring(0, line.indexOf('/'));
			if (!s.equals(section)) {
				section = s;
				sb.append('[').append(s).append("]\n");
			}
			sb.append(line.substring(line.indexOf('/') + 1)).append('\n');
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

	public static String read(String file) throws IOException {
		return new String(Files.readAllBytes(Paths.get(file)), "ISO-8859-1");
	}
}
