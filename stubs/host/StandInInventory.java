/* Stand-in for a Paper server's inventories: a chest menu, or a player's own with the held slot. */
package host;

import java.util.HashMap;
import java.util.StringJoiner;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

class StandInInventory implements PlayerInventory {
    final String title;
    private final ItemStack[] items;
    int heldSlot;

    StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    int size() { return items.length; }

    ItemStack getItem(int index) { return items[index]; }

    @Override public void setItem(int index, ItemStack item) { items[index] = item; }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < added.length; i++) {
            int free = 0;
            while (free < items.length && items[free] != null) free++;
            // Unlike Bukkit, which first tops up partial stacks of a similar item, this stub puts
            // each item whole into the first empty slot and never merges stacks.
            if (free < items.length) items[free] = added[i];
            else left.put(i, added[i]);
        }
        return left;
    }

    @Override
    public void remove(Material material) {
        for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == material) items[i] = null;
    }

    @Override public void clear() { java.util.Arrays.fill(items, null); }

    @Override
    public ItemStack getItemInMainHand() {
        return items[heldSlot] != null ? items[heldSlot] : new ItemStack(Material.AIR);
    }

    /** "SLOT NAME, ..." for slots from..to-1, leaving out empty slots and blank names. */
    String describe(int from, int to) {
        StringJoiner list = new StringJoiner(", ");
        for (int i = from; i < to; i++) {
            String name = nameOf(items[i]);
            if (!name.isEmpty()) list.add(i + " " + name);
        }
        return list.toString();
    }

    static String nameOf(ItemStack item) {
        if (item == null) return "";
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.getDisplayName() == null) return item.getType().name();
        return ChatColor.stripColor(meta.getDisplayName()).trim();
    }
}
