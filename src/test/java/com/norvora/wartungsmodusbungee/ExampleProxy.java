// Example doing the BungeeCord proxy's part. Input lines: "login NAME [PERMISSION...]" a player joins,
// "NAME /COMMAND" that player runs it, any other the console runs.
package com.norvora.wartungsmodusbungee;

import static org.mockito.Mockito.*;

import java.util.*;
import java.util.logging.Logger;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.command.ConsoleCommandSender;
import org.objenesis.ObjenesisStd;

/**
 * Every call that Main makes to the proxy lands on Mockito mocks held in static state, and those
 * mocks print their messages to standard output.
 */
public class ExampleProxy {
    /**
     * Online players by name, kept in login order; a player's mock removes its own entry when it
     * is disconnected.
     */
    static final Map<String, ProxiedPlayer> online = new LinkedHashMap<>();
    static ConsoleCommandSender console;
    static PluginManager manager;

    static {
        // Deep stubs answer unstubbed calls with further mocks instead of null; the instance is
        // set before Main runs, so Main's static lookups find it.
        BungeeCord proxy = mock(BungeeCord.class, RETURNS_DEEP_STUBS);
        when(proxy.getLogger()).thenReturn(Logger.getGlobal());
        // Read at each call, so the manager that enable() builds later is the one returned.
        when(proxy.getPluginManager()).thenAnswer(a -> manager);
        // Returns a copy, so removals from online during a kick loop do not touch the list being
        // walked.
        when(proxy.getPlayers()).thenAnswer(a -> new ArrayList<>(online.values()));
        ProxyServer.setInstance(proxy);
    }

    public static void main(String[] args) {
        enable();
        new Scanner(System.in).useDelimiter("\\R").forEachRemaining(ExampleProxy::run);
    }

    /**
     * Resets players, console and manager, so each call starts from scratch; Main is built without
     * running a constructor, and then only onEnable is called.
     */
    static void enable() {
        online.clear();
        console = sender(ConsoleCommandSender.class, "CONSOLE");
        manager = new PluginManager(ProxyServer.getInstance());
        new ObjenesisStd().newInstance(Main.class).onEnable();
    }

    static void run(String line) {
        String[] words = line.split(" ");
        if (words[0].equals("login")) {
            // A login line needs a name as words[1]; any words after it become the permissions.
            login(words[1], Arrays.copyOfRange(words, 2, words.length));
        } else if (online.containsKey(words[0])) {
            // Only the text after the first '/' is sent, so "Alex /wartungen" dispatches
            // "wartungen"; with no '/', indexOf gives -1 and the whole line is sent.
            manager.dispatchCommand(online.get(words[0]), line.substring(line.indexOf('/') + 1));
        } else {
            manager.dispatchCommand(console, line);
        }
    }

    static ProxiedPlayer login(String name, String... permissions) {
        ProxiedPlayer player = sender(ProxiedPlayer.class, name);
        // A permission is held only if it exactly matches one of the names given at login.
        when(player.hasPermission(anyString())).thenAnswer(a -> Arrays.asList(permissions).contains(a.getArgument(0)));
        doAnswer(a -> {
            online.remove(name);
            System.out.println(name + " kicked: " + a.<BaseComponent>getArgument(0).toLegacyText());
            return null;
        }).when(player).disconnect(any(BaseComponent.class));
        // Added before the event fires, so listeners already see the player in getPlayers().
        online.put(name, player);
        manager.callEvent(new PostLoginEvent(player, null, (result, error) -> { }));
        return player;
    }

    static <T extends CommandSender> T sender(Class<T> type, String name) {
        T sender = mock(type);
        doAnswer(a -> {
            System.out.println(name + ": " + a.<BaseComponent>getArgument(0).toLegacyText());
            return null;
        }).when(sender).sendMessage(any(BaseComponent.class));
        return sender;
    }
}
