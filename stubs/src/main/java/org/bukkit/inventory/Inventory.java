// Stand-in for the Bukkit API's Inventory, not the real thing: 36 slots, each empty or holding one stack.
package org.bukkit.inventory;

import org.bukkit.Material;

public class Inventory
{
	private final ItemStack[] slots = new ItemStack[36];

	// at least that many in total over the slots
	public boolean contains(Material type, int amount)
	{
		return contains(type.getId(), amount);
	}

	public boolean contains(int id, int amount)
	{
		for (ItemStack stack : slots)
			if (stack != null && stack.getType().getId() == id)
				amount -= stack.getAmount();
		return amount <= 0;
	}

	// the slots themselves: changing a stack changes the inventory
	public ItemStack[] getContents()
	{
		return slots;
	}

	// every stack of the same type and amount, as the host does
	public void remove(ItemStack item)
	{
		for (int i = first(item); i >= 0; i = first(item))
			slots[i] = null;
	}

	// the first slot with a stack of the same type and amount, else -1
	public int first(ItemStack item)
	{
		for (int i = 0; i < slots.length; i++)
			if (slots[i] != null && slots[i].getType() == item.getType() && slots[i].getAmount() == item.getAmount())
				return i;
		return -1;
	}

	public void clear(int index)
	{
		slots[index] = null;
	}

	public void addItem(ItemStack... items)
	{
		for (ItemStack item : items)
			for (int i = 0; i < slots.length; i++)
				if (slots[i] == null)
				{
					slots[i] = item;
					break;
				}
	}
}
