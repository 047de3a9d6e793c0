/*
 * Runs Main through ExampleProxy and checks two things: the text saved in the config file and the
 * calls recorded on the player and console mocks. Each test starts with no config file and calls
 * enable() before any login or run. Players must log in before the commands that are meant to
 * affect them.
 */
package com.norvora.wartungsmodusbungee;

import static com.norvora.wartungsmodusbungee.ExampleProxy.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import org.junit.Before;
import org.junit.Test;

public class MainTest {
    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static final Path config = Path.of("plugins/WartungsmodusBungee/config.yml");

    @Before
    public void deleteConfig() throws Exception {
        Files.deleteIfExists(config);
    }

    static boolean saved(String text) throws Exception {
        // Plain substring test on the raw file text; the YAML is not parsed.
        return Files.readString(config).contains(text);
    }

    @Test
    public void enableCreatesAndReadsConfig() throws Exception {
        enable();
        // With no file present, enable() writes the defaults, so maintenance starts off.
        assertTrue(saved("enabled: false") && saved("§4Der Server ist zurzeit im Wartungsmodus"));
        Files.writeString(config, "enabled: true\nmessage: Bye\n");
        // The second enable() reads the edited file, so maintenance is on and the next login is
        // kicked with "Bye".
        enable();
        verify(login("Steve")).disconnect(new TextComponent("Bye"));
    }

    @Test
    public void consoleTogglesKicksAndSaves() throws Exception {
        enable();
        ProxiedPlayer steve = login("Steve");
        ProxiedPlayer alex = login("Alex", "wartungen.ignore");
        // The first toggle sets maintenance to true, kicks Steve, and spares Alex because Alex
        // holds wartungen.ignore.
        run("wartungen");
        verify(console).sendMessage(new TextComponent("Der Wartungsmodus wurde auf true gesetzt!"));
        verify(steve).disconnect(any(TextComponent.class));
        verify(alex, never()).disconnect(any(TextComponent.class));
        assertTrue(saved("enabled: true"));
        run("wartungen");
        assertTrue(saved("enabled: false"));
    }

    @Test
    public void playerNeedsTogglePermission() throws Exception {
        enable();
        ProxiedPlayer alex = login("Alex");
        // Alex lacks wartungen.toggle, so the command only sends the refusal and the saved value
        // stays false.
        run("Alex /wartungen");
        verify(alex).sendMessage(new TextComponent("§4Du hast dafür keien berechtigung"));
        assertTrue(saved("enabled: false"));
        login("Admin", "wartungen.toggle", "wartungen.ignore");
        run("Admin /wartungen");
        assertTrue(saved("enabled: true"));
    }

    @Test
    public void loginKicksOnlyDuringMaintenance() {
        enable();
        verify(login("Steve"), never()).disconnect(any(TextComponent.class));
        // Maintenance is now on, so only the ignore permission keeps Alex connected after login.
        run("wartungen");
        verify(login("Alex", "wartungen.ignore"), never()).disconnect(any(TextComponent.class));
    }
}
