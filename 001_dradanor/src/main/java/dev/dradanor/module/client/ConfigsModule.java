/*
 * Manages named configs through settings rows and a `.config` chat command: a choice row picks a
 * saved config, and buttons load, save, delete, import, export and open the folder. All storage
 * work goes through the ConfigManager from DradaNor.getConfig(). This class only decides which
 * name to act on, reports each result in chat and keeps the picked name in step with what is
 * stored. The name list is read again whenever the choice row asks for its options, and after each
 * save, delete or import. The module never stays enabled, since onEnable switches it straight back
 * off.
 */
package dev.dradanor.module.client;

import dev.dradanor.module.Category;
import dev.dradanor.setting.ButtonSetting;
import dev.dradanor.setting.StringSetting;
import dev.dradanor.util.ChatUtil;

import java.util.List;

// named configs: save the whole setup under a name, switch between them,
// and import / export them as files
public class ConfigsModule extends dev.dradanor.module.Module {
    /**
     * Placeholder shown when nothing is saved; the button actions check for it before they touch
     * storage.
     */
    private static final String NONE = "(none)";

    /**
     * Cached option list, never empty: refresh puts a one-element list holding NONE in place of an
     * empty result.
     */
    private List<String> names = List.of(NONE);

    // cycles through saved configs in place
    private final dev.dradanor.setting.ChoiceSetting profile = add(new dev.dradanor.setting.ChoiceSetting(
        "Config", "A saved config to load, save over or delete", NONE, () -> names)
        { @Override public List<String> optionNames() { refresh(); return names; }
          // optionNames reads the list again on every call, so configs added to the folder by hand
          // show up. fromJson takes the stored string directly, without checking it against the
          // current names.
          @Override public void fromJson(com.google.gson.JsonElement e) { value = e.getAsString(); } });

    // the button working directly on the picked config
    private final ButtonSetting load = add(new ButtonSetting("Load",
        "Switch to the config picked above (what you have now is backed up first)", this::loadPicked));

    // save again any time, same name updates it in place
    private final StringSetting saveName = add(new StringSetting("Save As",
        "Name to save everything as it is now under; empty saves over the config picked above", ""));
    private final ButtonSetting save = add(new ButtonSetting("Save",
        "Saves everything as it is now, under Save As or over the picked config", this::savePicked));
    private final ButtonSetting delete = add(new ButtonSetting("Delete",
        "Deletes the config picked above (not what you're using now)", this::deletePicked));

    // portable files, for sharing (friend's, new machine, backup)
    private final ButtonSetting importFile = add(new ButtonSetting("Import...",
        "Pick a config file from your computer, like one a friend sent, and use it. "
            + "Your passwords and saved larp money stay yours", this::importFile));
    private final ButtonSetting export = add(new ButtonSetting("Export...",
        "Save everything as it is now to a file to keep or send (passwords left out)", this::exportFile));

    // opens the configs folder in the system file browser
    private final ButtonSetting folder = add(new ButtonSetting("Open Folder",
        "Opens dradanor/configs, with your configs and the backups", ConfigsModule::openFolder));

    public ConfigsModule() {
        super("Configs", "Save, switch, import and export your whole setup", Category.MISC);
    }

    @Override
    protected void onEnable() { setEnabled(false); } // nothing to toggle: the buttons and `.config` do the work

    @Override
    public String getInfo() { return profile.get().equals(NONE) ? null : profile.get(); }

    private static dev.dradanor.manager.ConfigManager config() { return dev.dradanor.DradaNor.getConfig(); }
    private void refresh() { var found = config().profileNames(); names = found.isEmpty() ? List.of(NONE) : found; }

    // what the Load row does: switch to whatever is picked
    private void loadPicked() {
        String name = profile.get();
        if (name.equals(NONE)) { ChatUtil.info("Pick a config first, or Import one"); return; }
        load(name);
    }

    // also what `.config load` calls
    public void load(String name) {
        // loadProfile returns null on success, otherwise a message that is shown as it is. Only on
        // success is the cleaned name picked and the main config saved.
        var err = config().loadProfile(name);
        if (err != null) ChatUtil.info(err);
        else { profile.set(dev.dradanor.manager.ConfigManager.clean(name)); config().save();
               ChatUtil.info("Loaded " + name + " (what you had is in configs/backups)"); }
    }

    // the Save button: Save As name if typed, else over the picked config
    private void savePicked() {
        String name = dev.dradanor.manager.ConfigManager.clean(saveName.get());
        // Example: with Save As empty and "pvp" picked, this saves over "pvp"; with Save As empty
        // and NONE picked, name stays "" and the next line stops with a prompt.
        if (name.isEmpty()) name = profile.get().equals(NONE) ? "" : profile.get();
        if (name.isEmpty()) { ChatUtil.info("Type a name in Save As first"); return; }
        save(name);
        // Cleared after every save attempt, including one that save reports as failed.
        saveName.set("");
    }

    public void save(String name) {
        // Cleaned here as well because the command path passes raw text straight in.
        name = dev.dradanor.manager.ConfigManager.clean(name);
        if (!config().saveProfile(name)) { ChatUtil.info("Couldn't save " + name); return; }
        // The list is read again before picking, so a new name is among the options.
        refresh(); profile.set(name);
        ChatUtil.info("Saved your config as " + name);
    }

    private void deletePicked() {
        String name = profile.get();
        if (name.equals(NONE)) return;
        if (config().deleteProfile(name)) ChatUtil.info("Deleted " + name);
        // Refresh runs even if the delete failed. The pick then moves to the first remaining
        // config, or to NONE when none are left.
        refresh(); profile.set(names.getFirst());
    }

    public void importFile() {
        dev.dradanor.util.FilePicker.pick("Choose a dradanor config", "Configs",
            java.util.List.of("json"), path -> {
                // Like loadProfile, null means success.
                var err = config().importFrom(path);   // applies it now
                if (err != null) { ChatUtil.info(err); return; }
                // keep it as a saved config too, named after the file, so it can
                // be switched to and back like any other
                String name = dev.dradanor.manager.ConfigManager.clean(
                    path.getFileName().toString().replaceAll("(?i)\\.json$", ""));
                // Example: "Friend.JSON" becomes "Friend", since the suffix match ignores case. A
                // file named config.json is applied but not kept as a saved config, and neither is
                // one whose cleaned name is empty.
                if (!name.isEmpty() && !name.equalsIgnoreCase("config")) {
                    dev.dradanor.util.FilePicker.copyInto(path, dev.dradanor.manager.ConfigManager.profiles(), name + ".json");
                    refresh(); profile.set(name);
                }
                ChatUtil.info("Imported " + path.getFileName() + " (what you had is in configs/backups)");
            });
    }

    public void exportFile() {
        String suggested = profile.get().equals(NONE) ? "dradanor config" : profile.get();
        dev.dradanor.util.FilePicker.saveAs("Export your dradanor config", "dradanor configs", "json",
            suggested + ".json", path -> {
                if (config().exportTo(path)) ChatUtil.info("Exported your config to " + path);
                else ChatUtil.info("Couldn't write " + path);
            });
    }

    public static void openFolder() {
        var dir = dev.dradanor.manager.ConfigManager.profiles();
        // The folder is created first so the file browser has something to open; any failure falls
        // back to printing the path in chat.
        try { java.nio.file.Files.createDirectories(dir);
              net.minecraft.class_156.method_668().method_60932(dir); }
        catch (Exception e) { ChatUtil.info("Your configs: " + dir); }
    }

    // .config [list | save <name> | load <name> | delete <name> | import | export | folder]
    public void command(String[] args) {
        // args[0] is the command word itself. Example: ".config save my pvp" gives sub "save" and
        // rest "my pvp", and a bare ".config" lists.
        String sub = args.length > 1 ? args[1].toLowerCase(java.util.Locale.ROOT) : "list";
        String rest = args.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length)) : "";
        switch (sub) {
            case "list", "ls" -> {
                var all = config().profileNames();
                ChatUtil.info(all.isEmpty() ? "No saved configs yet: .config save <name>"
                    : "Configs: " + String.join(", ", all));
            }
            case "save" -> { if (rest.isBlank()) ChatUtil.info("Usage: .config save <name>"); else save(rest); }
            case "load", "use" -> { if (rest.isBlank()) ChatUtil.info("Usage: .config load <name>"); else load(rest); }
            // This hands rest to deleteProfile without checking whether it is blank, and it leaves
            // the picked config as it is; only the list is read again.
            case "delete", "remove" -> { if (config().deleteProfile(rest)) ChatUtil.info("Deleted " + rest);
                else ChatUtil.info("There's no config called " + rest); refresh(); }
            case "import" -> importFile();
            case "export" -> exportFile();
            case "folder", "dir", "open" -> openFolder();
            default -> ChatUtil.info(
                "Usage: .config [list|save <name>|load <name>|delete <name>|import|export|folder]");
        }
    }
}
