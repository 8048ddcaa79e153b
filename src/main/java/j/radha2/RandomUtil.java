package j.radha2;

import java.util.Random;

class RandomUtil {

    /**
     * Generate a random integer between min and max
     *
     * @param min lower bound; smaller values are raised to it
     * @param max upper bound (exclusive)
     * @return int
     */
    public static int generateRandomBetween(int min, int max) {
        // Before clamping, the value lies in 0..max-1 for a positive max; a max of zero throws
        // ArithmeticException.
        int randomNum = (new Random().nextInt(Integer.MAX_VALUE - 1)) % max;

        if(randomNum < min) {
            randomNum = min;
        }

        return randomNum;
    }
}
