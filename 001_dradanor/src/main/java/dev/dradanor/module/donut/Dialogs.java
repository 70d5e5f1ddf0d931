package dev.dradanor.module.donut;

import dev.dradanor.mixin.DonutDialogScreenAccessor;
import dev.dradanor.util.Mc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.class_11414;
import net.minecraft.class_11419;
import net.minecraft.class_11424;
import net.minecraft.class_11426;
import net.minecraft.class_11430;
import net.minecraft.class_11432;
import net.minecraft.class_11434;
import net.minecraft.class_11435;
import net.minecraft.class_11437;
import net.minecraft.class_11444;
import net.minecraft.class_11473;
import net.minecraft.class_11519;
import net.minecraft.class_11521;
import net.minecraft.class_11722;
import net.minecraft.class_1799;
import net.minecraft.class_2481;
import net.minecraft.class_2520;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5251;

/**
 * Reading and answering server dialogs through the vanilla dialog screen.
 */
final class Dialogs {
    private Dialogs() {}

    /** The dialog now on screen, or {@code null}. */
    static View current(class_310 mc) {
        if (!(Mc.screen() instanceof class_11473<?> screen)) return null;
        class_11419 dialog = ((DonutDialogScreenAccessor) screen).dradanor$dialog();
        if (dialog == null) return null;

        List<class_11519> raw = new ArrayList<>();
        if (dialog instanceof class_11426 multi) raw.addAll(multi.comp_4317());
        if (dialog instanceof class_11430 single) raw.addAll(single.method_71698());
        if (dialog instanceof class_11414 noti) noti.comp_4395().ifPresent(raw::add);

        List<Button> buttons = new ArrayList<>(raw.size());
        for (class_11519 button : raw) {
            class_2561 text = button.comp_4390().comp_4298();
            String label = visibleText(text);
            buttons.add(new Button(button, ServerText.normalize(label), ServerText.key(label), text));
        }

        // Message parts go to the body; item parts add their item and, if present, their description.
        List<String> body = new ArrayList<>();
        List<class_1799> items = new ArrayList<>();
        for (class_11432 element : dialog.comp_4305().comp_4304()) {
            if (element instanceof class_11435 plain) body.add(ServerText.normalize(visibleText(plain.comp_4330())));
            if (element instanceof class_11434 list) {
                items.add(list.comp_4324());
                list.comp_4325().ifPresent(desc -> body.add(ServerText.normalize(visibleText(desc.comp_4330()))));
            }
        }

        List<String> inputs = new ArrayList<>();
        for (class_11424 input : dialog.comp_4305().comp_4394())
            if (input.comp_4313() instanceof class_11444) inputs.add(input.comp_4312());

        return new View(dialog, ServerText.normalize(visibleText(dialog.comp_4305().comp_4301())),
                buttons, body, inputs, items);
    }

    /** The plain text of a component and its siblings, leaving out {@code class_11722} contents. */
    static String visibleText(class_2561 text) {
        StringBuilder out = new StringBuilder();
        appendVisible(text, out);
        return out.toString();
    }

    private static void appendVisible(class_2561 component, StringBuilder out) {
        if (!(component.method_10851() instanceof class_11722))
            component.method_10851().method_27659(piece -> {
                out.append(piece);
                return Optional.empty();
            });
        for (class_2561 sibling : component.method_10855()) appendVisible(sibling, out);
    }

    /**
     * Press {@code button} as a click would, with the given text input values.
     *
     * @return {@code false} if another dialog is on screen or the button would move money
     */
    static boolean press(class_310 mc, View view, Button button, Map<String, String> inputs) {
        if (!(Mc.screen() instanceof class_11473<?> screen) || ((DonutDialogScreenAccessor) screen).dradanor$dialog() != view.dialog())
            return false;

        // Text inputs take the given value or their default; checkboxes submit their initial state.
        Map<String, class_11521.class_11522> values = new HashMap<>();
        for (class_11424 input : view.dialog().comp_4305().comp_4394()) {
            if (input.comp_4313() instanceof class_11444 text) {
                values.put(input.comp_4312(), class_11521.class_11522.method_72070(inputs.getOrDefault(input.comp_4312(), text.comp_4354())));
            } else if (input.comp_4313() instanceof class_11437 toggle) {
                values.put(input.comp_4312(), booleanValue(toggle));
            }
        }

        Optional<class_2558> action = button.raw().comp_4391().flatMap(click -> click.method_72068(values));
        // A button that would run a money-moving command is left for the player to press.
        if (action.isPresent() && action.get() instanceof class_2558.class_10609 command && sendsMoney(command.comp_3506()))
            return false;
        screen.method_72141(action);
        return true;
    }

    /**
     * Whether a server command moves money or items to someone, judged by its verb with leading
     * slashes and any namespace removed.
     */
    private static boolean sendsMoney(String command) {
        String c = command.trim().toLowerCase(Locale.ROOT);
        while (c.startsWith("/")) c = c.substring(1);

        String head = c.split(" ", 2)[0];
        // Strip a namespace prefix such as "minecraft:".
        head = head.substring(head.indexOf(':') + 1);

        return Set.of("pay", "epay", "money", "eco", "trade", "give", "gift", "bank", "transfer", "send").contains(head);
    }

    /** Close the dialog on screen. */
    static void close(class_310 mc) {
        if (Mc.screen() instanceof class_11473<?> screen) screen.method_25419();
    }

    /** What a checkbox submits, from its initial state. */
    private static class_11521.class_11522 booleanValue(class_11437 toggle) {
        boolean value = toggle.comp_4333();
        return new class_11521.class_11522() {
            @Override public String method_72069() { return value ? toggle.comp_4334() : toggle.comp_4335(); }
            @Override public class_2520 method_72073() { return class_2481.method_23234(value); }
        };
    }

    /** Whether a colour is a clear green: a strong green channel with weak red and blue. */
    private static boolean isGreen(int rgb) {
        int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
        return g >= 0xC0 && r < 0x90 && b < 0x90;
    }

    /** A dialog button, with its label in both the normalised shape and the comparable one, and its component. */
    record Button(class_11519 raw, String label, String key, class_2561 component) {
        /** Whether some non-blank part of the label is drawn green. */
        boolean green() {
            boolean[] seen = {false};
            component.method_27658((style, text) -> {
                class_5251 colour = style.method_10973();
                if (!text.isBlank() && colour != null && isGreen(colour.method_27716())) seen[0] = true;
                return Optional.empty();
            }, class_2583.field_24360);
            return seen[0];
        }
    }

    /** A snapshot of the dialog on screen. */
    record View(class_11419 dialog, String title, List<Button> buttons, List<String> body,
                List<String> textInputs, List<class_1799> items) {
        /** The first button a predicate accepts. */
        Button find(Predicate<Button> test) {
            for (Button button : buttons) if (test.test(button)) return button;
            return null;
        }

        /** The first button carrying any of the given words, exactly before loosely. */
        Button labelled(String... words) {
            for (String word : words) {
                String key = ServerText.key(word);
                Button exact = find(b -> b.key().equals(key));
                if (exact != null) return exact;
            }
            for (String word : words) {
                String key = ServerText.key(word);
                Button loose = find(b -> b.key().contains(key));
                if (loose != null) return loose;
            }
            return null;
        }

        /** Whether the normalised title contains this text. */
        boolean titled(String needle) {
            return title.contains(needle);
        }

        /** The title and up to twelve button labels, for the log. */
        String describe() {
            List<String> labels = new ArrayList<>();
            for (Button button : buttons) if (!button.label().isBlank()) labels.add(button.label());
            if (labels.size() >= 12) { labels = labels.subList(0, 12); }
            return "'" + title + "' buttons: " + (labels.isEmpty() ? "(none)" : String.join(", ", labels));
        }
    }
}
