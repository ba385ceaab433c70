/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** A command a plug-in declares in its plugin.yml, handed on to the executor it sets. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? new ArrayList<>() : completer.onTabComplete(sender, this, alias, args);
    }
}
