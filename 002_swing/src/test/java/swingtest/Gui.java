package swingtest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs modal dialogs on the event thread as a program does, and finds components.
 * The tests live outside com.pelnenor, as a program does, so that the library's package takes
 * its jar's manifest.
 */
public final class Gui {

	private Gui() {
	}

	/**
	 * Runs show on the event thread; the latch opens when show returns.
	 */
	public static CountDownLatch start(Runnable show) {
		CountDownLatch returned = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				show.run();
			} finally {
				returned.countDown();
			}
		});
		return returned;
	}

	public static boolean returned(CountDownLatch latch) throws InterruptedException {
		return latch.await(10, TimeUnit.SECONDS);
	}

	/**
	 * Waits for a showing dialog.
	 */
	public static JDialog dialog() throws Exception {
		for (int i = 0; i < 200; i++) {
			JDialog found = onEdt(() -> {
				for (Window window : Window.getWindows()) {
					if (window instanceof JDialog && window.isShowing()) {
						return (JDialog) window;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog shown");
	}

	/**
	 * Disposes every window, so that a failed test leaves no dialog open.
	 */
	public static void disposeAll() throws Exception {
		run(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	public static void run(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	public static <T extends Component> T find(Component root, Class<T> type) {
		return find(root, type, c -> true);
	}

	public static AbstractButton button(Component root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * The first component of the type under root, depth first, that passes test.
	 */
	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
