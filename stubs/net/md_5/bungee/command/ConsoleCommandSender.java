// Stand-in for a class of the BungeeCord proxy, which no registry serves.
package net.md_5.bungee.command;

import net.md_5.bungee.api.CommandSender;

/**
 * Empty, unlike BungeeCord's concrete sender.
 */
public abstract class ConsoleCommandSender implements CommandSender {
}
