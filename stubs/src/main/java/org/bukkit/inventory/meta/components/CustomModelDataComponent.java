// Stand-in for Paper's API (stubs/): an item's custom model data; no stand-in item carries it.
package org.bukkit.inventory.meta.components;

import java.util.List;

public interface CustomModelDataComponent {
    List<Float> getFloats();
}
