package com.example.losermaster;

/**
 * Does the loader's part: constructs the mod as Forge does, then sets each key=value argument
 * and saves the config file.
 */
public final class Example {

    public static void main(String[] args) {
        new LoserMaster();
        for (String arg : args) {
            // An argument without '=' makes indexOf return -1, so substring throws.
            String key = arg.substring(0, arg.indexOf('='));
            String value = arg.substring(arg.indexOf('=') + 1);
            // Only the exact strings true and false count as booleans; anything else goes to
            // parseInt, which throws on non-numbers.
            boolean applied = value.equals("true") || value.equals("false")
                    ? LoserMasterConfig.trySet(key, Boolean.parseBoolean(value))
                    : LoserMasterConfig.trySet(key, Integer.parseInt(value));
            System.out.println(key + ": applied=" + applied + ", value=" + LoserMasterConfig.getValue(key));
        }
        LoserMasterConfig.save();
    }
}
