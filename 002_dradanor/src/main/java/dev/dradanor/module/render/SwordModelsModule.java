package dev.dradanor.module.render;

import dev.dradanor.module.Category;
import dev.dradanor.util.ChatUtil;

import java.util.List;
import java.util.Locale;

/**
 * Sword Models: what your sword looks like ({@code .swordmodel <model> [finish]}).
 */
public class SwordModelsModule extends dev.dradanor.module.Module {
    private static final List<String> MODELS = List.of("karambit", "butterfly", "bayonet", "katana", "ledger", "watch");

    private String model = MODELS.getFirst();
    private String finish = "";

    public SwordModelsModule() {
        super("Sword Models", "Changes what your sword looks like", Category.COSMETIC);
    }

    /** {@code .swordmodel <model> [finish]}: picks the model (and finish) and turns the module on. */
    public void command(String[] args) {
        String pick = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
        if (!MODELS.contains(pick)) {
            ChatUtil.info("Usage: .swordmodel <" + String.join("|", MODELS) + "> [finish]");
            return;
        }
        model = pick;
        finish = args.length > 2 ? args[2].toLowerCase(Locale.ROOT) : "";
        setEnabled(true);
        ChatUtil.info("Your sword is now a " + model + (finish.isEmpty() ? "" : " (" + finish + ")"));
    }

    @Override
    public String getInfo() {
        return finish.isEmpty() ? model : model + " " + finish;
    }
}
