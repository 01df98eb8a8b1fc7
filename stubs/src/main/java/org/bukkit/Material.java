// Stand-in for the Bukkit API's Material, not the real thing: a handful of items with their ids and stack sizes.
package org.bukkit;

public enum Material
{
	STONE(1, 64), DIRT(3, 64), COBBLESTONE(4, 64), DIAMOND(264, 64), IRON_INGOT(265, 64), GOLD_INGOT(266, 64), DIAMOND_SWORD(276, 1), ENDER_PEARL(368, 16);

	private final int id;
	private final int maxStackSize;

	Material(int id, int maxStackSize)
	{
		this.id = id;
		this.maxStackSize = maxStackSize;
	}

	public int getId()
	{
		return id;
	}

	public int getMaxStackSize()
	{
		return maxStackSize;
	}

	// an id ("264") or a name in any case ("diamond"), else null
	public static Material matchMaterial(String name)
	{
		// A null name gives null here, whereas Bukkit's matchMaterial throws.
		for (Material material : values())
			if (material.name().equalsIgnoreCase(name) || Integer.toString(material.id).equals(name))
				return material;
		return null;
	}
}
