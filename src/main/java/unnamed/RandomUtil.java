package unnamed;

import java.util.Random;

/**
 * Random numbers only: roll(n) in [0, n), roll(a, b) in [a, b).
 */
public final class RandomUtil {
    private static final Random random = new Random();

    public static int roll(int n) {
        if (n <= 0) {
            return 0;
        }
        return random.nextInt(n);
    }

    public static int roll(int from, int to) {
        return from + roll(to - from);
    }
}
