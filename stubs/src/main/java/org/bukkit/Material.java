// Stands in for the server's API: a short list of item types.
package org.bukkit;

public enum Material {
    AIR, BARRIER, BLACK_STAINED_GLASS_PANE, NETHER_STAR, BOOK,
    WOODEN_SWORD, IRON_SWORD, DIAMOND_SWORD,
    IRON_HELMET, IRON_CHESTPLATE, DIAMOND_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS,
    EMERALD, DIAMOND, AMETHYST_SHARD, LAPIS_LAZULI,
    STICK, BREAD;

    public static Material matchMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equalsIgnoreCase(name.trim().replace(' ', '_'))) return material;
        }
        return null;
    }
}
