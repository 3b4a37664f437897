/*
 * Tests reading and writing loser_master-common.toml in the config folder, range checks when
 * setting values, and that save then load gives the same values back. Every test starts and ends
 * with reset, which deletes the folder and reloads, so values set in one test do not carry into
 * the next. Values are read back through getValue under section.key names, and DEFAULTS holds what
 * each key must show after a fresh start.
 */
package com.example.losermaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoserMasterConfigTest {

    /**
     * startWritesEveryKeyAtItsDefault splits each key at its first dot to build the line it
     * expects in the file.
     */
    private static final Map<String, Object> DEFAULTS = Map.ofEntries(
            Map.entry("echoOfLove.summonChance", 20),
            Map.entry("echoOfLove.fairyDropExtraCharm", false),
            Map.entry("echoOfLove.fairyEchoEnabled", true),
            Map.entry("echoOfLove.fairyEchoPermille", 2),
            Map.entry("echoOfLove.rightClickParticleCount", 15),
            Map.entry("springBlessing.resistanceDuration", 45),
            Map.entry("springBlessing.regenerationDuration", 15),
            Map.entry("springBlessing.strengthDuration", 30),
            Map.entry("springBlessing.cooldownMinutes", 24),
            Map.entry("springBlessing.teleportMin", 5),
            Map.entry("springBlessing.teleportMax", 10),
            Map.entry("common.rewardRadius", 16),
            Map.entry("common.showLogs", true));

    private static Path configFile() {
        return FMLPaths.CONFIGDIR.get().resolve("loser_master-common.toml");
    }

    private static void deleteConfig() throws IOException {
        // saveFailsWhenConfigFolderCannotBeWritten leaves a plain file where the folder was, so
        // this check skips resolving the toml under it.
        if (Files.isDirectory(FMLPaths.CONFIGDIR.get())) {
            Files.deleteIfExists(configFile());
        }
        // Removes either the now empty folder or that plain file, so the load in reset starts with
        // no folder.
        Files.deleteIfExists(FMLPaths.CONFIGDIR.get());
    }

    /** Every field back to its default, the config folder there as the mod leaves it, no file in it. */
    @BeforeEach
    @AfterEach
    void reset() throws IOException {
        deleteConfig();
        LoserMasterConfig.load();
        // Fails if load did not write the file; deleting it lets later tests write their own.
        Files.delete(configFile());
    }

    @Test
    void startWritesEveryKeyAtItsDefault() throws IOException {
        new LoserMaster();
        String text = Files.readString(configFile());
        DEFAULTS.forEach((key, value) -> {
            assertEquals(value, LoserMasterConfig.getValue(key), key);
            // For example, echoOfLove.summonChance must appear as the whole line summonChance =
            // 20, with a newline on each side.
            assertTrue(text.contains("\n" + key.substring(key.indexOf('.') + 1) + " = " + value + "\n"), key);
        });
        assertTrue(text.contains("[echoOfLove]") && text.contains("[springBlessing]") && text.contains("[common]"));
    }

    @Test
    void loadReadsHandWrittenFile() throws IOException {
        Files.writeString(configFile(), String.join("\n",
                "# 注释",
                "[echoOfLove]",
                "summonChance = 150",
                "fairyEchoPermille = 5000",
                "fairyDropExtraCharm = \"true\"",
                "rightClickParticleCount = many",
                "[springBlessing]",
                "cooldownMinutes = 7 # 分钟",
                "teleportMin = 30",
                "teleportMax = 12",
                "[common]",
                "showLogs = false"));
        // Expected: 150 is refused and 20 stays, 5000 reads as 1000, the quoted "true" counts,
        // many keeps 15, the # comment is ignored, and teleportMax 12 is raised to teleportMin 30.
        LoserMasterConfig.load();
        assertEquals(20, LoserMasterConfig.getValue("echoOfLove.summonChance"));
        assertEquals(1000, LoserMasterConfig.getValue("echoOfLove.fairyEchoPermille"));
        assertEquals(true, LoserMasterConfig.getValue("echoOfLove.fairyDropExtraCharm"));
        assertEquals(15, LoserMasterConfig.getValue("echoOfLove.rightClickParticleCount"));
        assertEquals(7, LoserMasterConfig.getValue("springBlessing.cooldownMinutes"));
        assertEquals(30, LoserMasterConfig.getValue("springBlessing.teleportMin"));
        assertEquals(30, LoserMasterConfig.getValue("springBlessing.teleportMax"));
        assertEquals(false, LoserMasterConfig.getValue("common.showLogs"));

        Files.writeString(configFile(), "[echoOfLove]\nsummonChance = 55\n");
        LoserMasterConfig.load();
        assertEquals(55, LoserMasterConfig.getValue("echoOfLove.summonChance"));
        Files.writeString(configFile(), "[echoOfLove]\nsummonChance = many\n");
        // The 55 loaded just before does not stay, so each load starts from defaults.
        LoserMasterConfig.load();
        assertEquals(20, LoserMasterConfig.getValue("echoOfLove.summonChance"));
    }

    @Test
    void getValueOfUnknownKeyIsNull() {
        assertNull(LoserMasterConfig.getValue("common.unknown"));
    }

    @Test
    void trySetIntChecksRanges() {
        assertTrue(LoserMasterConfig.trySet("common.rewardRadius", 256));
        assertEquals(256, LoserMasterConfig.getValue("common.rewardRadius"));
        assertFalse(LoserMasterConfig.trySet("common.rewardRadius", 257));
        assertEquals(256, LoserMasterConfig.getValue("common.rewardRadius"));

        // teleportMin 20 is above the default teleportMax 10, which is pushed up to 20.
        assertTrue(LoserMasterConfig.trySet("springBlessing.teleportMin", 20));
        assertEquals(20, LoserMasterConfig.getValue("springBlessing.teleportMax"));
        // This returns true yet teleportMax stays 20, so true does not mean the given number was
        // stored.
        assertTrue(LoserMasterConfig.trySet("springBlessing.teleportMax", 3));
        assertEquals(20, LoserMasterConfig.getValue("springBlessing.teleportMax"));

        assertFalse(LoserMasterConfig.trySet("common.showLogs", 1));
    }

    @Test
    void trySetBooleanTakesOnlyBooleanKeys() {
        assertTrue(LoserMasterConfig.trySet("echoOfLove.fairyEchoEnabled", false));
        assertEquals(false, LoserMasterConfig.getValue("echoOfLove.fairyEchoEnabled"));
        assertFalse(LoserMasterConfig.trySet("echoOfLove.summonChance", true));
        assertEquals(20, LoserMasterConfig.getValue("echoOfLove.summonChance"));
    }

    @Test
    void saveThenLoadGivesSetValuesBack() {
        LoserMasterConfig.trySet("springBlessing.cooldownMinutes", 90);
        LoserMasterConfig.trySet("echoOfLove.fairyDropExtraCharm", true);
        assertTrue(LoserMasterConfig.save());
        // Setting the fields directly makes the next asserts pass only if load reads the file.
        LoserMasterConfig.cooldownMinutes = 1;
        LoserMasterConfig.fairyDropExtraCharm = false;
        LoserMasterConfig.load();
        assertEquals(90, LoserMasterConfig.getValue("springBlessing.cooldownMinutes"));
        assertEquals(true, LoserMasterConfig.getValue("echoOfLove.fairyDropExtraCharm"));
    }

    @Test
    void saveFailsWhenConfigFolderCannotBeWritten() throws IOException {
        Files.delete(FMLPaths.CONFIGDIR.get());
        // A plain file at the folder's path blocks creating the toml, and save must return false.
        Files.writeString(FMLPaths.CONFIGDIR.get(), "");
        assertFalse(LoserMasterConfig.save());
    }

    @Test
    void loadWithoutFileWritesDefaultsNotOldValues() throws IOException {
        LoserMasterConfig.trySet("echoOfLove.summonChance", 50);
        LoserMasterConfig.save();
        Files.delete(configFile());
        LoserMasterConfig.load();
        // With the file gone, load gives defaults, not the 50 still in memory.
        assertEquals(20, LoserMasterConfig.getValue("echoOfLove.summonChance"));
        assertTrue(Files.readString(configFile()).contains("\nsummonChance = 20\n"));
    }
}
