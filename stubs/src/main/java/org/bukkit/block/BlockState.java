// Stand-in for Paper's API (stubs/): the block state that a block item may carry.
package org.bukkit.block;

import org.bukkit.Material;

public interface BlockState {
    Material getType();
}
