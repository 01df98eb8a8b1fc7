// Stand-in for the Bukkit API's Inventory, not the real thing: 36 slots, each empty or holding one stack.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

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

	// each item takes an empty slot; what finds none is handed back, by its index among the items
	public HashMap<Integer, ItemStack> addItem(ItemStack... items)
	{
		HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
		for (int i = 0; i < items.length; i++)
		{
			// Bukkit first tops up partly filled stacks of the same item and splits amounts over
			// the max stack size, but here neither happens.
			int slot = Arrays.asList(slots).indexOf(null);
			if (slot < 0)
				left.put(i, items[i]);
			else
				slots[slot] = items[i];
		}
		return left;
	}
}
