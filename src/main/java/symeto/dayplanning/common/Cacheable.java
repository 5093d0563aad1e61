/*
 * Gives an object the integer key under which Cache stores it.
 */
package symeto.dayplanning.common;

public interface Cacheable {
	public abstract int getKey();
}
