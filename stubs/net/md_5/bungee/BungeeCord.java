// Stand-in for a class of the BungeeCord proxy, which no registry serves.
package net.md_5.bungee;

import net.md_5.bungee.api.ProxyServer;

/**
 * Abstract, unlike BungeeCord's concrete class.
 */
public abstract class BungeeCord extends ProxyServer {
    public static BungeeCord getInstance() {
        return (BungeeCord) ProxyServer.getInstance();
    }
}
