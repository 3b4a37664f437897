package com.example.losermaster;

import net.minecraftforge.fml.common.Mod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's main class, constructed by Forge. It loads the settings and holds the mod's logger.
 */
@Mod("loser_master")
public final class LoserMaster {

    private static final Logger LOGGER = LoggerFactory.getLogger(LoserMaster.class);

    public LoserMaster() {
        // Loading here means the config file exists once the mod is constructed; a missing file is
        // written with defaults.
        LoserMasterConfig.load();
    }

    /**
     * 输出一条诊断日志，仅在 common.showLogs 开启时。
     */
    public static void log(String message) {
        if (LoserMasterConfig.showLogs) {
            LOGGER.info(message);
        }
    }

    /**
     * Unlike log, errors are always written, whatever common.showLogs says.
     */
    public static void logError(String message, Throwable t) {
        LOGGER.error(message, t);
    }
}
