package net.minecraft.server.dialog.action;

import java.util.Map;
import java.util.Optional;
import net.minecraft.network.chat.ClickEvent;

/**
 * Stand-in for the game's dialog Action, written from this project's calls alone: what a button does,
 * made from the values of the dialog's inputs by key.
 */
public interface Action {
    Optional<ClickEvent> createAction(Map<String, ValueGetter> values);

    /** An input's value, as text for a command template and as NBT. */
    interface ValueGetter {
        String asTemplateSubstitution();

        net.minecraft.nbt.Tag asTag();

        static ValueGetter of(String value) {
            return new ValueGetter() {
                @Override
                public String asTemplateSubstitution() {
                    return value;
                }

                @Override
                public net.minecraft.nbt.Tag asTag() {
                    return new net.minecraft.nbt.Tag.Value(value);
                }
            };
        }
    }
}
