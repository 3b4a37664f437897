/*
 * Holds the mod's tunable settings as public static fields, seeded from the DEFAULT_ constants,
 * and keeps them in step with a sectioned key = value file in the Forge config directory. load
 * parses the file into a flat map of "section.key" strings, converts each entry with readInt,
 * readBool or readChance, clamps it to its range, and writes the file only when it did not exist.
 * save rewrites the file from whatever is in memory. getValue and the two trySet overloads read
 * and change single settings at runtime by the same dotted keys, but trySet rejects out-of-range
 * integers instead of clamping them. Each key string is repeated in getValue, trySet, load and
 * writeFile, so renaming a key means changing all four.
 */
package com.example.losermaster;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Only static members and a private constructor, so the class is never instantiated and all state
 * is process-wide.
 */
public final class LoserMasterConfig {

    /**
     * The defaults serve twice: as the starting values of the live fields below and as the
     * fallbacks load uses for missing or unparseable entries.
     */
    public static final int DEFAULT_SUMMON_CHANCE = 20;
    public static final boolean DEFAULT_FAIRY_EXTRA_CHARM = false;
    public static final boolean DEFAULT_FAIRY_ECHO_ENABLED = true;
    public static final int DEFAULT_FAIRY_ECHO_PERMILLE = 2;
    public static final int DEFAULT_PARTICLE_COUNT = 15;
    public static final int DEFAULT_RESISTANCE_SECONDS = 45;
    public static final int DEFAULT_REGENERATION_SECONDS = 15;
    public static final int DEFAULT_STRENGTH_SECONDS = 30;
    public static final int DEFAULT_COOLDOWN_MINUTES = 24;
    public static final int DEFAULT_TELEPORT_MIN = 5;
    public static final int DEFAULT_TELEPORT_MAX = 10;
    public static final int DEFAULT_REWARD_RADIUS = 16;
    public static final boolean DEFAULT_SHOW_LOGS = true;

    /**
     * The live values start at the defaults, so they are usable before load runs; load, trySet and
     * nothing else in this class overwrite them.
     */
    public static int summonChance = DEFAULT_SUMMON_CHANCE;
    public static boolean fairyDropExtraCharm = DEFAULT_FAIRY_EXTRA_CHARM;
    public static boolean fairyEchoEnabled = DEFAULT_FAIRY_ECHO_ENABLED;
    public static int fairyEchoPermille = DEFAULT_FAIRY_ECHO_PERMILLE;
    public static int particleCount = DEFAULT_PARTICLE_COUNT;
    public static int resistanceSeconds = DEFAULT_RESISTANCE_SECONDS;
    public static int regenerationSeconds = DEFAULT_REGENERATION_SECONDS;
    public static int strengthSeconds = DEFAULT_STRENGTH_SECONDS;
    public static int cooldownMinutes = DEFAULT_COOLDOWN_MINUTES;
    public static int teleportMin = DEFAULT_TELEPORT_MIN;
    public static int teleportMax = DEFAULT_TELEPORT_MAX;
    public static int rewardRadius = DEFAULT_REWARD_RADIUS;
    public static boolean showLogs = DEFAULT_SHOW_LOGS;

    /**
     * Resolved against FMLPaths.CONFIGDIR in both load and save, so both read and write the same
     * file.
     */
    private static final String FILE_NAME = "loser_master-common.toml";

    private LoserMasterConfig() {
    }

    /**
     * 读取一个配置项的当前运行值。
     * 未识别的 key 返回 null。
     * The returned Object is a boxed Integer or Boolean depending on the key.
     */
    public static Object getValue(String key) {
        // A string switch on a null key throws NullPointerException rather than reaching the
        // default branch.
        switch (key) {
            case "echoOfLove.summonChance":
                return summonChance;
            case "echoOfLove.fairyDropExtraCharm":
                return fairyDropExtraCharm;
            case "echoOfLove.fairyEchoEnabled":
                return fairyEchoEnabled;
            case "echoOfLove.fairyEchoPermille":
                return fairyEchoPermille;
            case "echoOfLove.rightClickParticleCount":
                return particleCount;
            case "springBlessing.resistanceDuration":
                return resistanceSeconds;
            case "springBlessing.regenerationDuration":
                return regenerationSeconds;
            case "springBlessing.strengthDuration":
                return strengthSeconds;
            case "springBlessing.cooldownMinutes":
                return cooldownMinutes;
            case "springBlessing.teleportMin":
                return teleportMin;
            case "springBlessing.teleportMax":
                return teleportMax;
            case "common.rewardRadius":
                return rewardRadius;
            case "common.showLogs":
                return showLogs;
            default:
                return null;
        }
    }

    /**
     * 设置一个整数配置项，超出范围则忽略。
     *
     * @return 值是否被成功应用
     */
    public static boolean trySet(String key, int v) {
        // The ranges match the clamps in load, but here a bad value is refused, not clamped. For
        // example, summonChance 150 is logged, the method returns false and the field keeps its
        // old value.
        switch (key) {
            case "echoOfLove.summonChance":
                if (v < 0 || v > 100) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 0~100，已忽略（保持 " + summonChance + "）"); return false; }
                summonChance = v; return true;
            case "echoOfLove.rightClickParticleCount":
                if (v < 1 || v > 200) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~200，已忽略"); return false; }
                particleCount = v; return true;
            case "echoOfLove.fairyEchoPermille":
                if (v < 1 || v > 1000) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~1000，已忽略"); return false; }
                fairyEchoPermille = v; return true;
            case "springBlessing.resistanceDuration":
                if (v < 1 || v > 3600) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~3600，已忽略"); return false; }
                resistanceSeconds = v; return true;
            case "springBlessing.regenerationDuration":
                if (v < 1 || v > 3600) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~3600，已忽略"); return false; }
                regenerationSeconds = v; return true;
            case "springBlessing.strengthDuration":
                if (v < 1 || v > 3600) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~3600，已忽略"); return false; }
                strengthSeconds = v; return true;
            case "springBlessing.cooldownMinutes":
                if (v < 0 || v > 100000) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 0~100000，已忽略"); return false; }
                cooldownMinutes = v; return true;
            case "springBlessing.teleportMin":
                if (v < 1 || v > 64) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~64，已忽略"); return false; }
                // Raising the minimum drags the maximum up with it: with min 5 and max 10, setting
                // min to 20 also makes max 20, keeping teleportMin <= teleportMax.
                teleportMin = v;
                if (teleportMax < teleportMin) teleportMax = teleportMin;
                return true;
            case "springBlessing.teleportMax":
                if (v < 1 || v > 128) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~128，已忽略"); return false; }
                // A maximum below the current minimum is accepted but stored as the minimum: with
                // min 5, setting max to 3 stores 5 and still returns true.
                teleportMax = Math.max(v, teleportMin);
                return true;
            case "common.rewardRadius":
                if (v < 1 || v > 256) { LoserMaster.log("配置项 " + key + " = " + v + " 超出 1~256，已忽略"); return false; }
                rewardRadius = v; return true;
            default:
                // Unknown keys and boolean keys passed as ints return false without any log line.
                return false;
        }
    }

    /**
     * 设置一个布尔配置项。
     *
     * @return 值是否被成功应用
     */
    public static boolean trySet(String key, boolean v) {
        // Booleans have no range, so any listed key always succeeds; other keys return false
        // silently.
        switch (key) {
            case "echoOfLove.fairyDropExtraCharm":
                fairyDropExtraCharm = v; return true;
            case "echoOfLove.fairyEchoEnabled":
                fairyEchoEnabled = v; return true;
            case "common.showLogs":
                showLogs = v; return true;
            default:
                return false;
        }
    }

    /**
     * 将当前内存中的配置写出到 config/loser_master-common.toml。
     */
    public static boolean save() {
        try {
            // Any Throwable from resolving or writing the file is logged and turned into a false
            // return instead of propagating to the caller.
            Path path = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
            writeFile(path);
            LoserMaster.log("配置已保存到 " + FILE_NAME);
            return true;
        } catch (Throwable t) {
            LoserMaster.logError("保存配置失败", t);
            return false;
        }
    }

    public static void load() {
        try {
            Path configDir = FMLPaths.CONFIGDIR.get();
            // Creating the directory first lets the default file be written on a first run where
            // config/ does not exist yet.
            Files.createDirectories(configDir);

            Path configPath = configDir.resolve(FILE_NAME);

            Map<String, String> values = new HashMap<>();
            // When the file is missing, values stays empty, so every read below returns its
            // default, and the default file is written from those values at the end.
            if (Files.isRegularFile(configPath)) {
                values = parse(configPath);
            }

            // summonChance alone goes through readChance, which falls back to the default on an
            // out-of-range value instead of clamping. A file value of 150 yields 20, not 100.
            summonChance = readChance(values.get("echoOfLove.summonChance"));
            fairyDropExtraCharm = readBool(values.get("echoOfLove.fairyDropExtraCharm"), DEFAULT_FAIRY_EXTRA_CHARM);
            fairyEchoEnabled = readBool(values.get("echoOfLove.fairyEchoEnabled"), DEFAULT_FAIRY_ECHO_ENABLED);
            // Non-numeric text yields the default through readInt, and numeric text is clamped.
            // For example, "abc" gives 2 and 0 gives 1.
            fairyEchoPermille = clamp(readInt(values.get("echoOfLove.fairyEchoPermille"), DEFAULT_FAIRY_ECHO_PERMILLE), 1, 1000);
            particleCount = clamp(readInt(values.get("echoOfLove.rightClickParticleCount"), DEFAULT_PARTICLE_COUNT), 1, 200);

            resistanceSeconds = clamp(readInt(values.get("springBlessing.resistanceDuration"), DEFAULT_RESISTANCE_SECONDS), 1, 3600);
            regenerationSeconds = clamp(readInt(values.get("springBlessing.regenerationDuration"), DEFAULT_REGENERATION_SECONDS), 1, 3600);
            strengthSeconds = clamp(readInt(values.get("springBlessing.strengthDuration"), DEFAULT_STRENGTH_SECONDS), 1, 3600);
            cooldownMinutes = clamp(readInt(values.get("springBlessing.cooldownMinutes"), DEFAULT_COOLDOWN_MINUTES), 0, 100000);
            teleportMin = clamp(readInt(values.get("springBlessing.teleportMin"), DEFAULT_TELEPORT_MIN), 1, 64);
            // The lower bound is the teleportMin just read, so this line must stay after the one
            // above. With min 8 and a file max of 3, teleportMax becomes 8.
            teleportMax = clamp(readInt(values.get("springBlessing.teleportMax"), DEFAULT_TELEPORT_MAX), teleportMin, 128);

            rewardRadius = clamp(readInt(values.get("common.rewardRadius"), DEFAULT_REWARD_RADIUS), 1, 256);

            showLogs = readBool(values.get("common.showLogs"), DEFAULT_SHOW_LOGS);

            // An existing file is never rewritten by load, so a clamped or rejected value stays in
            // the file as typed. Only a missing file is created, from the values just computed.
            if (!Files.isRegularFile(configPath)) {
                writeDefault(configPath);
            }
        } catch (Throwable t) {
            // The catch covers every step, so fields assigned before a failure keep their newly
            // read values and later ones keep what they held before.
            LoserMaster.logError("读取配置失败，全部使用默认值", t);
        }
    }

    /**
     * Unlike readInt, this logs both an unparseable value and an out-of-range one before returning
     * the default.
     */
    private static int readChance(String raw) {
        if (raw == null) {
            return DEFAULT_SUMMON_CHANCE;
        }

        try {
            int value = Integer.parseInt(raw.trim());

            if (value < 0 || value > 100) {
                LoserMaster.log("配置项 echoOfLove.summonChance = " + value + " 超出 0~100 范围，已忽略该值，使用默认值 " + DEFAULT_SUMMON_CHANCE);
                return DEFAULT_SUMMON_CHANCE;
            }

            return value;

        } catch (NumberFormatException e) {
            LoserMaster.log("配置项 echoOfLove.summonChance 无法解析，使用默认值 " + DEFAULT_SUMMON_CHANCE);
            return DEFAULT_SUMMON_CHANCE;
        }
    }

    private static int readInt(String raw, int def) {
        if (raw == null) return def;
        try {
            // trim tolerates surrounding spaces. Text that does not fit an int, such as
            // "3000000000", also throws NumberFormatException and gives the default.
            return Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean readBool(String raw, boolean def) {
        if (raw == null) return def;
        // Boolean.parseBoolean returns true only for "true" in any letter case. Any other present
        // value, such as "yes" or "1", gives false rather than the default.
        return Boolean.parseBoolean(raw.trim());
    }

    private static int clamp(int value, int min, int max) {
        // Inner min caps the top and outer max lifts the bottom, so clamp(500, 1, 200) is 200 and
        // clamp(-4, 1, 200) is 1.
        return Math.max(min, Math.min(max, value));
    }

    private static Map<String, String> parse(Path configPath) throws IOException {
        Map<String, String> out = new HashMap<>();
        // Keys that appear before any [section] header are stored without a prefix.
        String currentSection = "";

        for (String line : Files.readAllLines(configPath, StandardCharsets.UTF_8)) {
            String trimmed = line.trim();

            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }

            // The text between the brackets becomes the prefix as written, so a header like [a.b]
            // simply yields keys such as "a.b.key".
            if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                currentSection = trimmed.substring(1, trimmed.length() - 1).trim();
                continue;
            }

            // The key may hold word characters, dots and hyphens. The lazy value group stops
            // before trailing spaces and an optional # comment, so "summonChance = 30 # note"
            // gives "30". A # inside a quoted value is also cut off there. Lines that do not match
            // are skipped silently.
            Matcher matcher = Pattern.compile("^([\\w\\.\\-]+)\\s*=\\s*(.+?)\\s*(?:#.*)?$").matcher(trimmed);

            if (matcher.matches()) {
                String key = matcher.group(1);
                String value = matcher.group(2).trim();

                // The length check keeps a lone quote character, which both starts and ends with a
                // quote, from reaching substring(1, 0).
                if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }

                String fullKey = currentSection.isEmpty() ? key : currentSection + "." + key;
                // A key repeated in the same section overwrites the earlier entry, so the last
                // occurrence wins.
                out.put(fullKey, value);
            }
        }

        return out;
    }

    private static void writeDefault(Path configPath) throws IOException {
        // Called only by load when no file exists, at which point the fields hold the values just
        // computed, which are the defaults when nothing was read.
        writeFile(configPath);
    }

    private static void writeFile(Path configPath) throws IOException {
        // The section headers and key names here are exactly what parse rebuilds into the dotted
        // keys load reads. Ints and booleans are written in forms readInt and readBool accept, so
        // a saved file loads back to the same values.
        List<String> lines = List.of(
                "# 车万女仆：更废物的狗修金 —— 配置文件",
                "# 所有数值均可自由修改；范围非法的值会被忽略（保持原值）并在日志中提示。",
                "",
                "[echoOfLove]",
                "# 祭坛召唤女仆时，附赠「爱的回响」的概率（%），可填 0 ~ 100",
                "summonChance = " + summonChance,
                "# 女仆妖精是否掉落「爱的回响」（主开关）",
                "# 关闭时：掉落概率强制为 0，且下面的魂符开关一并失效",
                "fairyEchoEnabled = " + fairyEchoEnabled,
                "# 女仆妖精掉落「爱的回响」的概率，单位千分比：2 = 0.2%（默认），1000 = 100%",
                "fairyEchoPermille = " + fairyEchoPermille,
                "# 女仆妖精掉落「爱的回响」时，是否额外掉落一个魂符（内含未激活的女仆）",
                "# 仅在上面的主开关开启时有效",
                "fairyDropExtraCharm = " + fairyDropExtraCharm,
                "# 右击女仆成功时的爱心粒子数量（1 ~ 200）",
                "rightClickParticleCount = " + particleCount,
                "",
                "[springBlessing]",
                "# 饰品触发后，抗性提升的持续时间（秒，1 ~ 3600）",
                "resistanceDuration = " + resistanceSeconds,
                "# 生命恢复的持续时间（秒，1 ~ 3600）",
                "regenerationDuration = " + regenerationSeconds,
                "# 力量的持续时间（秒，1 ~ 3600）",
                "strengthDuration = " + strengthSeconds,
                "# 冷却时间（分钟，0 ~ 100000）",
                "cooldownMinutes = " + cooldownMinutes,
                "# 朝主人方向传送的距离下限（格，1 ~ 64）",
                "teleportMin = " + teleportMin,
                "# 朝主人方向传送的距离上限（格，1 ~ 128）",
                "teleportMax = " + teleportMax,
                "",
                "[common]",
                "# 触发祭坛附赠时，玩家需要在触发点多远范围内（格，1 ~ 256）",
                "rewardRadius = " + rewardRadius,
                "# 是否输出诊断日志",
                "showLogs = " + showLogs,
                ""
        );

        // With no open options, Files.write creates the file or truncates an existing one, so any
        // hand-written comments or extra keys are replaced by this fixed layout.
        Files.write(configPath, lines, StandardCharsets.UTF_8);
    }
}
