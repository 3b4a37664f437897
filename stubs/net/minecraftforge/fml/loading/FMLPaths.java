// Stand-in for Forge's FMLPaths, which the game provides at run time: only CONFIGDIR and get().
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    /**
     * The game directory is the working directory, as in a Minecraft instance.
     */
    public Path get() {
        return Path.of("config").toAbsolutePath();
    }
}
