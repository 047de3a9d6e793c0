/*
 * Runs a BungeeCord maintenance mode. A flag and a kick message are loaded from
 * plugins/WartungsmodusBungee/config.yml when the plugin is enabled. The "wartungen" command flips
 * the flag for the console, or for players who hold wartungen.toggle. When that leaves the flag
 * on, it kicks online players lacking wartungen.ignore, and it then writes the flag back to the
 * file. A post-login listener disconnects joining players without wartungen.ignore while the flag
 * is set. The two static fields are the state shared by the command and the listener, and the file
 * is read into them only in onEnable.
 */
package com.norvora.wartungsmodusbungee;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.command.ConsoleCommandSender;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {
    /**
     * Overwritten from config.yml by createFiles, so these initial values apply only until the
     * plugin is enabled.
     */
    private static boolean enabled = false;
    private static String message = "§4Der Wartungsmodus ist aktiv!";

    @Override
    public void onEnable() {
        // Must run before the command and listener are registered, so both see the stored flag and
        // message from the start.
        createFiles();

        BungeeCord.getInstance().getPluginManager().registerCommand(this, new Command("wartungen") {
            @Override
            public void execute(CommandSender commandSender, String[] strings) {
                if(commandSender instanceof ConsoleCommandSender) {
                    enabled = !enabled;
                    commandSender.sendMessage(new TextComponent("Der Wartungsmodus wurde auf " + enabled + " gesetzt!"));
                } else if(commandSender instanceof ProxiedPlayer) {
                    ProxiedPlayer p = (ProxiedPlayer) commandSender;

                    if(!p.hasPermission("wartungen.toggle")) {
                        p.sendMessage(new TextComponent("§4Du hast dafür keien berechtigung"));
                        return;
                    }
                    enabled = !enabled;
                    commandSender.sendMessage(new TextComponent("Der Wartungsmodus wurde auf " + enabled + " gesetzt!"));
                }

                // Runs after every command call that leaves the flag on, including a sender that
                // is neither console nor player, whose call changes nothing above.
                if(enabled) {
                    for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
                        if (!p.hasPermission("wartungen.ignore")) {
                            p.disconnect(new TextComponent(message));
                        }
                    }
                }

                // Reloads the file and replaces only the enabled key, so the stored message and
                // any other keys on disk are kept.
                Configuration conf = getConfiguration("config.yml", "WartungsmodusBungee");
                conf.set("enabled", enabled);
                saveFile(getFile("config.yml", "WartungsmodusBungee"), conf);
            }
        });

        BungeeCord.getInstance().getPluginManager().registerListener(this, this);
    }

    @EventHandler
    public void onJoin(PostLoginEvent e) {
        // Checked after login has completed, so a blocked player connects briefly before being
        // disconnected with the loaded message.
        if(enabled && !e.getPlayer().hasPermission("wartungen.ignore")) {
            e.getPlayer().disconnect(new TextComponent(message));
        }
    }

    public void createFiles() {
        new File("plugins/" + "WartungsmodusBungee").mkdirs();
        // On first run this writes the defaults (flag false and a two-line message), then falls
        // through to the same load path as an existing file.
        if(!exists("config.yml", "WartungsmodusBungee")) {
            createNewFile("config.yml", "WartungsmodusBungee");
            Configuration cfg = getConfiguration("config.yml", "WartungsmodusBungee");
            cfg.set("enabled", false);
            cfg.set("message", "§4Der Server ist zurzeit im Wartungsmodus\n§2Bitte versuche es später erneut!");
            saveFile(getFile("config.yml", "WartungsmodusBungee"), cfg);
        }
        Configuration cfg = getConfiguration("config.yml", "WartungsmodusBungee");
        enabled = cfg.getBoolean("enabled");
        message = cfg.getString("message");

    }

    public boolean exists(String filename, String path) {
        return getFile(filename, path).exists();
    }

    public File getFile(String filename, String path) {
        return new File("plugins/" + path, filename);
    }

    /**
     * Returns the File only when this call created it, and null when the file already existed or
     * creation threw.
     */
    public File createNewFile(String filename, String path) {
        File f = new File("plugins/" + path, filename);

        if(!f.exists()) {
            try {
                f.createNewFile();
                return f;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Prints the stack trace and returns null when the YAML file cannot be read.
     */
    public Configuration getConfiguration(String filename, String path) {
        try {
            return ConfigurationProvider.getProvider(YamlConfiguration.class).load(getFile(filename, path));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Write errors are printed and swallowed, so the in-memory flag can differ from what is on
     * disk.
     */
    public void saveFile(File file, Configuration cfg) {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(cfg, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
