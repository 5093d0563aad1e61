/*
 * Holds the data common to tasks and properties: uid, name, place, type, duration and start time,
 * while the inherited flag bits tell whether the item is a task, enabled, fixed in time, a start
 * event or a periodic instance. Numeric fields are stored as shorts, so setters cast their int
 * arguments. restoreBaseItem and isClone copy and compare these fields together with the flags.
 * Subclasses supply the description and the way a fixed time is cleared.
 */
package symeto.dayplanning.model;

import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.Shared;

public abstract class BaseItem extends Flags {
/** 
 * Base commune des items gérés par le programme: les tâches et les propriétés.
 */
	private short duration=1;           // Pour les tâches: temps d'éxécution
	private short type=0;
	private short startTime=0;
	private String place=null;
	private short uid;
    private String name;                // Nom de l'activité
	
	/** 
	 * @param uid : identifiant de l'item
	 * @param name : nom de l'item
	 */
	public BaseItem(int uid, String name) {
        // The int uid is narrowed to 16 bits, so values beyond the short range wrap.
        this.uid = (short) uid;
		this.name = name;
	}
    void restoreBaseItem(BaseItem other) {
        // The flags are copied as well, so task, enabled and fixed-time state follow the restored
        // item.
        this.flags = other.flags;
        this.uid = other.uid;
        this.duration = other.duration;
        this.type = other.type;
        this.startTime = other.startTime;
        name = other.name;
        place = other.place;
    }

    public boolean isClone(BaseItem other) {
        if (other == null) return false;
        return super.isClone(other)
                && this.uid == other.uid
               && duration == other.duration
               && type == other.type
               && (!isFixedTime() || startTime == other.startTime)
               && Shared.equals(name, other.name)
               && Shared.equals(place, other.place);
    }
    public boolean isTask() { return isChecked(0); } // true = Tache, false = Propriété
    public boolean isPeriodicInstance() { return isChecked(7); }
    public boolean isPeriodicDefinition() { return this instanceof PeriodicItem; }

    public int getUid() {  return uid; }
    void changeUid(int newUid) { this.uid = (short) newUid; }


    // -------------------------------------
    // Divers Tache
    //--------------------------------------
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public int getDuration() {
		return (isTask() ? duration : 0);  // Applicable uniqument aux activités. Sinon retourne 0
	}

	public void setDuration(int duration) {
		// Out-of-range values are replaced rather than rejected: 0, -3 or 2000 all become 5, while
		// values from 1 to 1440 are kept.
		if ((duration <= 0) || (duration > 1440)) duration = 5;
		this.duration = (short) duration;
	}

	/**
	 * Values outside 0 to 5 are ignored and the previous type stays.
	 */
	public void setType(int type) { if ((type >= 0) && (type <= 5)) this.type = (short) type; }

	public int getType() {	return type; }
	
	public String getPlace() { return place; }
	public void setPlace(String place) { this.place = place; }


	public int getStartTime() { return startTime;}
	/**
	 * Uses the stored duration directly, so unlike getDuration it gives a non-zero span for
	 * properties too.
	 */
	public int getEndTime() { return startTime + duration; }
	public void setStartTime(int startTime) { this.startTime = (short) startTime; }
	/**
	 * Sets the start and marks the item as fixed in time in one call.
	 */
	public void setFixedTime(int heure) {  startTime = (short) heure; setChecked(4); }
	public boolean isFixedTime() { return isChecked(4); }
    public boolean isEnabledTask() { return isTask() && isEnabled(); }

	public boolean isStartEvent() { return isChecked(5); }
    public boolean isEnabled() { return isChecked(1); }

    public abstract String getDescription();
    public abstract void setDescription(String text);

    public abstract void clearFixedTime();


}
