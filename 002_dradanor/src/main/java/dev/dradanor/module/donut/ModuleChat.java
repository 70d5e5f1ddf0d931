package dev.dradanor.module.donut;

import dev.dradanor.module.Module;
import dev.dradanor.util.ChatUtil;

/** The donut macros' chat lines: a body built in parts, sent under the module's name. */
final class ModuleChat {
    private ModuleChat() {}

    static Body body() {
        return new Body();
    }

    static void send(Module module, Body body) {
        ChatUtil.info(module.getName() + ": " + body);
    }

    /** A line built in parts; warnings and dangers are coloured. */
    static final class Body {
        private final StringBuilder text = new StringBuilder();

        Body text(String s) {
            text.append(s);
            return this;
        }

        Body value(Object value) {
            return text(String.valueOf(value));
        }

        Body warn(String s) {
            return text("\u00a7e" + s + "\u00a7r");
        }

        Body danger(String s) {
            return text("\u00a7c" + s + "\u00a7r");
        }

        @Override
        public String toString() {
            return text.toString();
        }
    }
}
