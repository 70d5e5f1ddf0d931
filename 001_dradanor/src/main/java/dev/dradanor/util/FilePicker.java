/*
 * Shows a Windows open or save dialog by running a PowerShell script, and copies chosen files into
 * folders. pick and saveAs build the script from quoted text, start it on a background thread,
 * read what it prints to standard output, and hand the result to a callback on the client thread.
 * The shared OPEN flag lets only one dialog be pending at a time; it is cleared on the client
 * thread once the process has finished or failed. copyInto is independent of the dialogs.
 */
package dev.dradanor.util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.class_310;

/**
 * Native file dialogs via PowerShell's Windows Forms dialogs, run off the main thread so the
 * game never waits on the picker. Windows-only; elsewhere the caller falls back to typing a
 * file name.
 */
public final class FilePicker {
	/** Image file extensions. */
	public static final List<String> PICTURES = List.of("png", "jpg", "jpeg");

	/**
	 * Set by compareAndSet before a dialog starts and cleared when its result is handled, so calls
	 * made while a dialog is open are dropped.
	 */
	private static final AtomicBoolean OPEN = new AtomicBoolean();

	private FilePicker() {
	}

	public static boolean supported() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
	}

	/**
	 * Opens a native picker for one of {@code extensions}; the chosen path (if it names a real
	 * file) arrives on the client thread. Cancelling does nothing.
	 */
	public static void pick(String title, String kind, List<String> extensions, Consumer<Path> picked) {
		if (!supported()) {
			ChatUtil.info("Choosing a file only works on Windows; type its name instead");
			return;
		}

		// A second request while a dialog is still open returns silently, with no message and no
		// callback.
		if (!OPEN.compareAndSet(false, true)) {
			return;
		}

		StringBuilder patterns = new StringBuilder();

		for (String ext : extensions) {
			if (!patterns.isEmpty()) {
				patterns.append(';');
			}

			// Non-alphanumerics are stripped from each extension; PICTURES yields
			// "*.png;*.jpg;*.jpeg", shown both in the label and as the filter.
			patterns.append("*.").append(ext.replaceAll("[^A-Za-z0-9]", ""));
		}

		// Text placed inside the PowerShell -Command script is quoted so it can't end the
		// single-quoted string early and run as code.
		String filter = quote(kind + " (" + patterns + ")|" + patterns + "|All files (*.*)|*.*");
		String script = "Add-Type -AssemblyName System.Windows.Forms;"
				+ "$owner = New-Object System.Windows.Forms.Form -Property @{TopMost = $true};"
				+ "$dialog = New-Object System.Windows.Forms.OpenFileDialog -Property @{Filter = '" + filter + "'; Title = '" + quote(title) + "'};"
				+ "if ($dialog.ShowDialog($owner) -eq 'OK') { [Console]::Out.Write($dialog.FileName) }";

		CompletableFuture.supplyAsync(() -> {
			try {
				// -STA runs the script in a single-threaded apartment, which Windows Forms dialogs
				// require; -NoProfile skips loading the user's PowerShell profile.
				Process process = new ProcessBuilder("powershell", "-NoProfile", "-STA", "-Command", script)
						.redirectErrorStream(false)
						.start();
				// Nothing is written to the process; close its input right away.
				process.getOutputStream().close();
				// Output is read to the end before waitFor; the script prints only the chosen
				// path, so a cancelled dialog yields an empty string.
				String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
				process.waitFor();
				return out;
			} catch (Exception e) {
				// Any failure to start or read the process becomes an empty result, which still
				// clears OPEN below and is treated as a cancel.
				return "";
			}
		}).thenAccept(out -> class_310.method_1551().execute(() -> {
			OPEN.set(false);

			if (out.isEmpty()) {
				return;
			}

			Path path = Path.of(out);

			// Only a path naming an existing regular file reaches the callback; anything else is
			// ignored like a cancel.
			if (Files.isRegularFile(path)) {
				picked.accept(path);
			}
		}));
	}

	/**
	 * Opens a native save dialog for one filename {@code extension}; the chosen path arrives
	 * on the client thread. Cancelling does nothing.
	 */
	public static void saveAs(String title, String kind, String extension, String suggested, Consumer<Path> chosen) {
		if (!supported()) {
			ChatUtil.info("Choosing where to save only works on Windows");
			return;
		}

		if (!OPEN.compareAndSet(false, true)) {
			return;
		}

		// The cleaned extension is placed in the script unquoted as DefaultExt, so stripping
		// everything but letters and digits is what keeps it inside its quotes.
		String ext = extension.replaceAll("[^A-Za-z0-9]", "");
		String script = "Add-Type -AssemblyName System.Windows.Forms;"
				+ "$owner = New-Object System.Windows.Forms.Form -Property @{TopMost = $true};"
				+ "$dialog = New-Object System.Windows.Forms.SaveFileDialog -Property @{Filter = '"
				+ quote(kind + " (*." + ext + ")|*." + ext) + "'; Title = '" + quote(title) + "'; FileName = '"
				+ quote(suggested) + "'; DefaultExt = '" + ext + "'; AddExtension = $true; OverwritePrompt = $true};"
				+ "if ($dialog.ShowDialog($owner) -eq 'OK') { [Console]::Out.Write($dialog.FileName) }";

		// Unlike pick, the path is not checked for existence, since a save target is usually a new
		// file.
		run(script, out -> {
			if (!out.isEmpty()) {
				chosen.accept(Path.of(out));
			}
		});
	}

	/** Runs a dialog script off-thread and hands its output back on the client thread. */
	private static void run(String script, Consumer<String> done) {
		CompletableFuture.supplyAsync(() -> {
			try {
				Process process = new ProcessBuilder("powershell", "-NoProfile", "-STA", "-Command", script)
						.redirectErrorStream(false)
						.start();
				// Nothing is written to the process; close its input right away.
				process.getOutputStream().close();
				String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
				process.waitFor();
				return out;
			} catch (Exception e) {
				return "";
			}
		}).thenAccept(out -> class_310.method_1551().execute(() -> {
			// OPEN is cleared before the callback runs, so a callback can open another dialog at
			// once.
			OPEN.set(false);

			done.accept(out);
		}));
	}

	/**
	 * Copies a file into a folder, keeping its name or using {@code name}. The copy is skipped
	 * when the file already is the target; returns the target path, or null on failure.
	 */
	public static Path copyInto(Path file, Path folder, String name) {
		try {
			Files.createDirectories(folder);

			// A null name keeps the source file's own name.
			Path target = folder.resolve(name == null ? file.getFileName().toString() : name);

			// Comparing normalized absolute paths stops a file from being copied onto itself when
			// it already lives in the folder.
			if (!target.toAbsolutePath().normalize().equals(file.toAbsolutePath().normalize())) {
				Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
			}

			return target;
		} catch (Exception e) {
			// Failures from creating the folder or copying are reported in chat, and null tells
			// the caller nothing was copied.
			ChatUtil.info("Couldn't copy " + file.getFileName() + " (" + e.getMessage() + ")");
			return null;
		}
	}

	// A quotation mark (PowerShell also accepts the typographic ones) ends a quoted PowerShell
	// string early and the remainder runs as code, so each is doubled; newlines are flattened
	// so nothing can terminate the -Command either.
	private static String quote(String text) {
		// Example: "it's" becomes "it''s", which PowerShell reads back as a single quote inside a
		// single-quoted string.
		return text.replaceAll("(['\u2018\u2019\u201A\u201B])", "$1$1").replaceAll("[\\r\\n]", " ");
	}
}
