package ui;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ctrl.MAIN;

/**
 * Starts the device stand-in on a virtual port and the program once per test JVM, as a user
 * does, and drives the program's windows.
 */
public class Terminal {
	static final String PORT = "/dev/ttyUSB9";
	static Process device;

	public static synchronized void start() throws Exception {
		if (device != null)
			return;
		File stubs = new File(System.getProperty("basedir", "."), "stubs");
		Files.deleteIfExists(Paths.get(PORT));
		device = new ProcessBuilder("bash", new File(stubs, "device.sh").getPath(), PORT)
				.redirectErrorStream(true).redirectOutput(new File("device.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(device::destroy));
		waitFor(() -> new File(PORT).exists(), 60000);
		Files.write(Paths.get("settings.txt"), ("comPort=(String)\"" + PORT + "\"\n").getBytes());
		MAIN.main(new String[0]);
		waitFor(() -> MAIN.paramsValid, 30000);
	}

	public static void waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			Thread.sleep(50);
		}
	}

	public static <T> T fromEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	public static void onEdt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	static void selectTab(int index) throws Exception {
		onEdt(() -> MAIN.mainPanel.tabs.setSelectedIndex(index));
	}

	/**
	 * For a button that opens a modal dialog: the click runs later on the Swing thread.
	 */
	public static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	public static void click(AbstractButton button) throws Exception {
		onEdt(button::doClick);
	}

	public static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : all(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * The showing dialog with this title, once it has opened.
	 */
	public static JDialog dialog(String title) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					found.set((JDialog) w);
			return found.get() != null;
		}, 20000);
		return found.get();
	}

	/**
	 * Types the text into an input dialog and presses its OK, or Cancel when text is null.
	 */
	public static void answerInput(String title, String text) throws Exception {
		JDialog d = dialog(title);
		onEdt(() -> {
			if (text == null) {
				button(d, UIManager.getString("OptionPane.cancelButtonText")).doClick();
			} else {
				all(d, JTextField.class).get(0).setText(text);
				button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
			}
		});
	}

	/**
	 * The text of a message dialog, which is then closed with its OK.
	 */
	public static String message(String title) throws Exception {
		JDialog d = dialog(title);
		return fromEdt(() -> {
			String text = String.valueOf(all(d, JOptionPane.class).get(0).getMessage());
			button(d, UIManager.getString("OptionPane.okButtonText")).doClick();
			return text;
		});
	}

	/**
	 * Picks the file in the file chooser that the program opened.
	 */
	public static void chooseFile(File file) throws Exception {
		JFileChooser chooser = null;
		long end = System.currentTimeMillis() + 20000;
		while (chooser == null && System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, JFileChooser.class).isEmpty())
					chooser = all(w, JFileChooser.class).get(0);
			Thread.sleep(50);
		}
		JFileChooser fc = chooser;
		onEdt(() -> {
			fc.setSelectedFile(file);
			fc.approveSelection();
		});
	}
}
