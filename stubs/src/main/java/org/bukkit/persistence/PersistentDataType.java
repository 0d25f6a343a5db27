// Stand-in for Paper's API (stubs/): the value types persistent data can hold, each checked by its Java class.
package org.bukkit.persistence;

/**
 * Each type stores its value unconverted, as its own Java class; Paper's BOOLEAN, LIST and other
 * adapted types are absent.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = new Primitive<>(String.class);
    PersistentDataType<Integer, Integer> INTEGER = new Primitive<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new Primitive<>(Long.class);
    PersistentDataType<Double, Double> DOUBLE = new Primitive<>(Double.class);
    PersistentDataType<Float, Float> FLOAT = new Primitive<>(Float.class);
    PersistentDataType<Byte, Byte> BYTE = new Primitive<>(Byte.class);
    PersistentDataType<Short, Short> SHORT = new Primitive<>(Short.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = new Primitive<>(byte[].class);
    PersistentDataType<int[], int[]> INTEGER_ARRAY = new Primitive<>(int[].class);
    PersistentDataType<long[], long[]> LONG_ARRAY = new Primitive<>(long[].class);
    PersistentDataType<PersistentDataContainer, PersistentDataContainer> TAG_CONTAINER = new Primitive<>(PersistentDataContainer.class);

    Class<C> getComplexType();

    record Primitive<T>(Class<T> getComplexType) implements PersistentDataType<T, T> {
    }
}
