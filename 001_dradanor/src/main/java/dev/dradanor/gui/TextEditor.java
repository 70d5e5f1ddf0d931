/*
 * Keeps two gap indices into the setting's text, the caret (cursor) and the anchor, and treats the
 * span between them as the selection. Every edit rebuilds the whole string and writes it back with
 * setting.set. Key presses, typed text, clicks and drags only move those indices or replace the
 * span between them. render reads the indices together with a pixel scroll offset to draw the
 * highlight, the text and a blinking caret. The text can change under the editor, so most entry
 * points call clamp first to keep both indices within the current length.
 */
package dev.dradanor.gui;

import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.KeyUtil;

import net.minecraft.class_11908;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

/**
 * Single-line text editing — selection, caret, horizontal scroll — operating directly on the
 * bound {@link StringSetting}.
 */
final class TextEditor {
	private final StringSetting setting;
	/**
	 * Both are gap positions from 0 to length; when they are equal there is no selection.
	 */
	private int cursor, anchor;
	/**
	 * Horizontal pixel offset of the text. It is kept between 0 and the value from clampScroll.
	 */
	private int scroll;
	/**
	 * Updated by input so that render can hold the caret solid right after a change.
	 */
	private long lastActivity;

	TextEditor(StringSetting setting) {
		this.setting = setting;
		// Opens with the caret at the end of the text and nothing selected.
		this.cursor = this.anchor = setting.get().length();
	}

	/** Applies a key press. Returns true if it was a recognised editing key. */
	boolean keyPressed(class_11908 input) {
		clamp();
		lastActivity = System.currentTimeMillis();
		// Shift counts if the event carries it or either physical shift key is down.
		boolean shift = input.method_74239() || isDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isDown(GLFW.GLFW_KEY_RIGHT_SHIFT);
		boolean word = isCtrl(input);
		boolean ctrlChord = word && !input.method_74238();  // Ctrl shortcuts, not AltGr text
		int key = input.comp_4795();

		if (ctrlChord && key == GLFW.GLFW_KEY_A) {
			anchor = 0; cursor = text().length();
		} else if (ctrlChord && key == GLFW.GLFW_KEY_C) {
			if (hasSelection()) clipboard(selected());
		} else if (ctrlChord && key == GLFW.GLFW_KEY_X) {
			if (hasSelection()) { clipboard(selected()); replaceSelection(""); }
		} else if (ctrlChord && key == GLFW.GLFW_KEY_V) {
			// Each run of CR, LF or tab becomes one space, so pasted text stays on one line; e.g.
			// "a\r\nb" becomes "a b".
			replaceSelection(class_310.method_1551().field_1774.method_1460().replaceAll("[\\r\\n\\t]+", " "));
		} else if (key == GLFW.GLFW_KEY_BACKSPACE) {
			// Without a selection, the anchor is set one character back (or to the word start with
			// Ctrl), and the span is then deleted. At index 0 the anchor equals the caret, so
			// nothing is removed.
			if (!hasSelection()) anchor = word ? wordStart(cursor) : Math.max(0, cursor - 1);
			replaceSelection("");
		} else if (key == GLFW.GLFW_KEY_DELETE) {
			if (!hasSelection()) anchor = word ? wordEnd(cursor) : Math.min(text().length(), cursor + 1);
			replaceSelection("");
		} else if (key == GLFW.GLFW_KEY_LEFT) {
			// With a selection and no shift, Left collapses the selection to its left end instead
			// of moving the caret.
			if (hasSelection() && !shift) moveTo(Math.min(cursor, anchor), false);
			else moveTo(word ? wordStart(cursor) : Math.max(0, cursor - 1), shift);
		} else if (key == GLFW.GLFW_KEY_RIGHT) {
			if (hasSelection() && !shift) moveTo(Math.max(cursor, anchor), false);
			else moveTo(word ? wordEnd(cursor) : Math.min(text().length(), cursor + 1), shift);
		} else if (key == GLFW.GLFW_KEY_HOME) {
			moveTo(0, shift);
		} else if (key == GLFW.GLFW_KEY_END) {
			moveTo(text().length(), shift);
		} else {
			return false;
		}
		return true;
	}

	/** Inserts a typed character (or string), replacing any selection. */
	void type(String typed) {
		lastActivity = System.currentTimeMillis();
		replaceSelection(typed);
	}

	private void replaceSelection(String replacement) {
		clamp();
		String text = text();
		int from = Math.min(cursor, anchor);
		int to = Math.max(cursor, anchor);
		setting.set(text.substring(0, from) + replacement + text.substring(to));
		// Example: "hello" with cursor 1 and anchor 4, replaced by "X", gives "hXo" with both
		// indices at 2.
		cursor = anchor = from + replacement.length();
	}

	private void moveTo(int index, boolean select) {
		cursor = index;
		if (!select) anchor = cursor;
	}

	/**
	 * Skips spaces first and then the word; e.g. in "foo bar  " from index 9 it passes the two
	 * spaces to 7 and stops at 4.
	 */
	private int wordStart(int index) {
		String text = text();
		while (index > 0 && text.charAt(index - 1) == ' ') index--;
		while (index > 0 && text.charAt(index - 1) != ' ') index--;
		return index;
	}

	private int wordEnd(int index) {
		String text = text();
		while (index < text.length() && text.charAt(index) == ' ') index++;
		while (index < text.length() && text.charAt(index) != ' ') index++;
		return index;
	}

	/** Positions the caret at the gap nearest {@code mouseX}; {@code shiftHeld} extends the selection. */
	void click(class_327 font, double mouseX, int left, boolean shiftHeld) {
		clamp();
		lastActivity = System.currentTimeMillis();
		// The same 2-pixel padding as render, so x maps back into text pixels through left,
		// padding and scroll.
		int padding = 2;
		moveTo(indexAt(font, mouseX - (left + padding) + scroll), shiftHeld);
	}

	/** Selects the word under the caret. */
	void selectWord() {
		clamp();
		String text = text();
		// This only scans non-space characters, so a caret with spaces on both sides selects
		// nothing.
		int start = cursor, end = cursor;
		while (start > 0 && text.charAt(start - 1) != ' ') start--;
		while (end < text.length() && text.charAt(end) != ' ') end++;
		anchor = start;
		cursor = end;
	}

	/** Drag: extends the selection toward {@code mouseX}. */
	void drag(class_327 font, double mouseX, int left) {
		clamp();
		lastActivity = System.currentTimeMillis();
		int padding = 2;
		moveTo(indexAt(font, mouseX - (left + padding) + scroll), true);
	}

	/** Scrolls the view horizontally by a wheel delta; {@code innerWidth} is the visible text area. */
	void scrollBy(class_327 font, int delta, int innerWidth) {
		scroll = clampScroll(font, scroll + delta, innerWidth);
	}

	/**
	 * Returns the first gap whose next character's midpoint lies right of x; with 6-pixel glyphs,
	 * x=2 gives 0 and x=4 gives 1. Past the end it returns the length.
	 */
	private int indexAt(class_327 font, double x) {
		String text = text();
		for (int i = 0; i < text.length(); i++) {
			int before = font.method_1727(text.substring(0, i));
			int after = font.method_1727(text.substring(0, i + 1));
			if (x < (before + after) / 2.0) return i;
		}
		return text.length();
	}

	/**
	 * Draws the text clipped to {@code [left, top]..[right, bottom]} with caret and selection,
	 * scrolling horizontally so the caret stays visible.
	 */
	void render(class_332 context, class_327 font, int left, int top, int right, int bottom, boolean focused, int textColor, int selectionColor, int caretColor) {
		clamp();
		String text = text();
		int padding = 2;
		int innerWidth = right - left - 2 * padding;
		// A focused field scrolls to follow the caret; an unfocused one only has its scroll
		// clamped.
		if (focused) {
			keepCursorVisible(font, innerWidth);
		} else {
			scroll = clampScroll(font, scroll, innerWidth);
		}
		int textX = left + padding - scroll;
		int textY = top + padding;

		context.method_44379(left + 1, top, right - 1, bottom);
		if (focused && hasSelection()) {
			int selectionStart = textX + font.method_1727(text.substring(0, Math.min(cursor, anchor)));
			int selectionEnd = textX + font.method_1727(text.substring(0, Math.max(cursor, anchor)));
			context.method_25294(selectionStart, top + 1, selectionEnd, bottom - 1, selectionColor);
		}
		context.method_25303(font, text, textX, textY, textColor);
		long now = System.currentTimeMillis();
		// The caret stays on for 500 ms after activity, then blinks in alternating 500 ms periods.
		if (focused && (now - lastActivity < 500 || (now / 500) % 2 == 0)) {
			int caretX = textX + font.method_1727(text.substring(0, cursor));
			context.method_25294(caretX, top + 1, caretX + 1, bottom - 1, caretColor);
		}
		context.method_44380();
	}

	private void keepCursorVisible(class_327 font, int innerWidth) {
		int pixel = font.method_1727(text().substring(0, cursor));
		// Example: innerWidth 100, caret at pixel 150 and scroll 0 give scroll 51, which puts the
		// caret on the last visible column, 99.
		if (pixel - scroll > innerWidth - 1) scroll = pixel - innerWidth + 1;
		if (pixel - scroll < 0) scroll = pixel;
		scroll = clampScroll(font, scroll, innerWidth);
	}

	private int clampScroll(class_327 font, int value, int innerWidth) {
		int textWidth = font.method_1727(text());
		// The extra pixel leaves room for the caret after the last character; text narrower than
		// the area gives a maximum of 0.
		int max = Math.max(0, textWidth - innerWidth + 1);
		return Math.max(0, Math.min(max, value));
	}

	private String text() {
		return setting.get();
	}

	private void clamp() {
		int length = text().length();
		// This only lowers the indices. They are never set below 0, so clamping the upper end is
		// enough.
		cursor = Math.min(cursor, length);
		anchor = Math.min(anchor, length);
	}

	private boolean hasSelection() {
		return cursor != anchor;
	}

	private String selected() {
		return text().substring(Math.min(cursor, anchor), Math.max(cursor, anchor));
	}

	private static boolean isCtrl(class_11908 input) {
		return input.method_75377()
			|| isDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isDown(GLFW.GLFW_KEY_RIGHT_CONTROL);
	}

	private static boolean isDown(int key) {
		return KeyUtil.isKeyDown(key);
	}

	private static void clipboard(String text) {
		class_310.method_1551().field_1774.method_1455(text);
	}
}
