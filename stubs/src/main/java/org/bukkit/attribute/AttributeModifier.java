// Stand-in for Paper's API (stubs/): an attribute modifier; the slot group is its name, such as "any" or "mainhand".
package org.bukkit.attribute;

public record AttributeModifier(double getAmount, Operation getOperation, String getSlotGroup) {

    public enum Operation {
        ADD_NUMBER,
        ADD_SCALAR,
        MULTIPLY_SCALAR_1
    }
}
