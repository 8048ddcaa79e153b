/*
 * Names the four screen edges plus a RANDOM choice.
 */
package j.radha2;

public enum Direction {
    TOP, LEFT, RIGHT, BOTTOM, RANDOM
}
