package com.galrilia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import host.StandInServer;

/** Starts the stand-in server in a temporary folder, loading GalriLia from plugin.yml as exec:java does. */
abstract class ServerTestBase {
    @TempDir
    Path dir;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    StandInServer server;

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(dir.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
        server.start();
    }

    @AfterEach
    void shutDown() {
        server.stop();
    }

    /** Stops the server as "stop" does; returns what it printed. */
    String stop() {
        int from = printed.toString(StandardCharsets.UTF_8).length();
        server.stop();
        return printed.toString(StandardCharsets.UTF_8).substring(from);
    }

    /** Runs console lines; returns what they printed. */
    String run(String... lines) {
        int from = printed.toString(StandardCharsets.UTF_8).length();
        for (String line : lines) server.run(line);
        return printed.toString(StandardCharsets.UTF_8).substring(from);
    }

    /** Dies as the message handed to name in out asks, trying each cause its text stands for. */
    String score(String out, String name) {
        StringBuilder result = new StringBuilder();
        for (DeathMessage m : DeathMessages.getAll()) {
            String done = result.toString();
            if (out.contains("[" + name + "] " + m.getFormatted(name) + "\n")
                    && !done.contains(name + " completed") && !done.contains(name + " wins round")) {
                result.append(run("die " + name + " " + m.getCause()));
            }
        }
        return result.toString();
    }

    /** The message text handed to name in out. */
    String messageOf(String out, String name) {
        for (DeathMessage m : DeathMessages.getAll()) {
            if (out.contains("[" + name + "] " + m.getFormatted(name) + "\n")) return m.getFormatted("P");
        }
        return null;
    }

    /** Switches off every round 1 message but the one with this key. */
    void onlyRoundOneMessage(String key) {
        for (DeathMessage m : DeathMessages.getAll()) {
            if (m.getRound() == 1 && !m.getKey().equals(key)) run("/ds list toggle " + m.getKey());
        }
    }

    String config() throws IOException {
        return Files.readString(dir.resolve("plugins/GalriLia/config.yml"));
    }

    long arenaFolders() throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().startsWith("galrilia_arena")).count();
        }
    }
}
