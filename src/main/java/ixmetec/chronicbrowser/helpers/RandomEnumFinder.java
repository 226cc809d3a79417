package ixmetec.chronicbrowser.helpers;

import java.util.Random;

/**
 * Picks a constant of an enum at random.
 */
public class RandomEnumFinder {

    private static final Random random = new Random();

    private RandomEnumFinder() {
    }

    public static <T extends Enum<T>> T randomEnum(Class<T> enumClass) {
        T[] constants = enumClass.getEnumConstants();
        return constants[random.nextInt(constants.length)];
    }
}
