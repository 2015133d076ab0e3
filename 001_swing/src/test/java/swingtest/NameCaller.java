package swingtest;

import com.pelnenor.swing.AboutBox;

import java.util.function.Supplier;

/**
 * Asks AboutBox for its name as a program's class does; AboutIT loads it from a jar or a folder.
 */
public class NameCaller implements Supplier<String> {

	public String get() {
		return AboutBox.getName();
	}
}
