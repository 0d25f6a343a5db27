// Stand-in for Paper's API (stubs/): a block item with a stored block state; no stand-in item carries it.
package org.bukkit.inventory.meta;

import org.bukkit.block.BlockState;

public interface BlockStateMeta extends ItemMeta {
    boolean hasBlockState();

    BlockState getBlockState();
}
