/*
 * A Task is an Item built with a uid, a name and a duration, with setChecked(0) applied.
 */
package symeto.dayplanning.model;

public class Task extends Item
{
    public Task(int uid, String name, int duration) {
        super(uid, name);
        setDuration(duration);
        setChecked(0);
    }
}
