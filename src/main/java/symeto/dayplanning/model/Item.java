/*
 * A planning item that adds to BaseItem links to predecessors, a description, scheduling margins
 * and handling of periodic instances. Each link is one int packing a uid and a start delay in
 * minutes. Explicit links sit in a list with at most one per uid, and a single optional chain link
 * sits in its own field, guarded by flag bit 3. getAllLinks and getPredecessorDelay merge the two,
 * keeping the larger delay. Periodic instances are compared with, validated against and reset to a
 * definition read from preferences.
 */
package symeto.dayplanning.model;

import android.content.Context;

import java.util.ArrayList;

import symeto.dayplanning.common.Debug;
import symeto.dayplanning.common.Flags;
import symeto.dayplanning.common.Preferences;
import symeto.dayplanning.common.Shared;
import symeto.dayplanning.common.Util;

public abstract class Item extends BaseItem {
    public Item(int uid, String name) {
        super(uid, name);
        // Bit 1 is the flag setEnabled toggles, so a new item starts enabled.
        setChecked(1);      // actif
    }

    /**
     * Returns null if cloning fails; clearing bit 3 along with the field keeps hasChainLink
     * consistent with the removed chain link.
     */
    public Item cloneItemWithoutLinks() {
        Item i = null;
        try {
            i = (Item) clone();
            i.explicitLinks = null;
            i.chainLink = 0;
            i.clearChainLink();
        } catch (CloneNotSupportedException ce) {ce.printStackTrace();}
        return i;
    }

    protected Object clone() throws CloneNotSupportedException {
        Item clone = (Item)super.clone();
        // The links list is copied so edits on the clone don't reach this item; other fields
        // follow Object.clone's shallow copy.
        if (explicitLinks != null) clone.explicitLinks = new ArrayList<>(explicitLinks);
        return clone;
    }

    public Item cloneItem() {
        try {
            return (Item) clone();
        } catch (CloneNotSupportedException ex) {
            Debug.error("Item cloneItem Exception " + ex.getLocalizedMessage());
            return null;
        }
    }

    public void restoreItem(Item clonedItem) {
        if (clonedItem != null) {
            chainLink = clonedItem.chainLink;
            description = clonedItem.description;
            // Taken by reference, so afterwards this item and clonedItem hold the same list
            // object.
            explicitLinks = clonedItem.explicitLinks;
            freeMargin = clonedItem.freeMargin;
            totalMargin = clonedItem.totalMargin;
            restoreBaseItem(clonedItem);
        } else
            Debug.error("Item restoreItem clonrdItem null");
    }

    public boolean isClone(Item o) {
        if (o == null) return false;

        return super.isClone(o) &&
            chainLink == o.chainLink &&
            Shared.equals(description, o.description) &&
            equalLinks(o.explicitLinks);
    }

    private boolean equalLinks(ArrayList<Integer> otherExplicitLinks) {
        // A null list equals only null, so an empty list and no list count as different.
        if (explicitLinks == null) return otherExplicitLinks == null;
        return explicitLinks.equals(otherExplicitLinks);
    }

    public void setEnabled(boolean on) {
        if (on) setChecked(1);
        else clearChecked(1);
    }

    public boolean isRealized() {return isChecked(2);}

    public void setRealized(boolean on) {
        if (on) setChecked(2);
        else clearChecked(2);
    }

    /**
     * A total margin of 0 means critical and below 0 erroneous; e.g. -15 is erroneous but not
     * critical.
     */
    public boolean isCritical() {return totalMargin == 0;}
    public boolean isErroneous() {return totalMargin < 0;}

    public int getActiveDuration() {
        return isEnabled()? getDuration(): 0;
    }

    private String description = null;

    public String getDescription() {return description;}
    public void setDescription(String description) { this.description = description; }

    public int getActiveEndTime() {return getStartTime() + getActiveDuration();}

    public void clearFixedTime() {
        clearChecked(4);
    }

    // gestion du lien de chainage

    public void setChainLink(int destinationUid, int startDelay) {
        // Out-of-range delays become 0 rather than being clamped, e.g. 1500 gives 0, not 1440.
        int delay = startDelay < 0 || startDelay > 1440? 0: startDelay;   //(0..1440 / 0..24 heures)
        chainLink = getLinkFromUidAndDelay(destinationUid, delay);
        setChecked(3);
    }

    private int chainLink = 0;

    public int getChainedUid() {
        return getUidForlink(chainLink);
    }
    public int getChainedDelay() {return getDelayForLink(chainLink);}
    public boolean hasChainLink() { return isChecked(3);}

    public void clearChainLink() {
        clearChecked(3);
        chainLink = 0;
    }

    public int getChainLink() {
        return chainLink;
    }

    /**
     * Stores an already packed link as is, without the delay range check.
     */
    public void setChainLink(int link) {
        chainLink = link;
        setChecked(3);
    }

    // Liste liens explicites
        // int 4 digits delay + n° item
        // le delay n'est pas compressé

    private int getLinkIndexForUid(int uid) {
        // Linear search on the uid part only; returns -1 when absent, including when there is no
        // list.
        int index = 0;
        ArrayList<Integer> links = getExplicitLinks();
        for (int l : links) {
            if (getUidForlink(l) == uid)
                return index;
            index++;
        }
        return -1;
    }

    public void addExplicitLink(int uid, int startDelay) {
        int delay = startDelay;
        if (delay < 0 || delay > 1440) delay = 0;

        if (explicitLinks == null) {
            explicitLinks = new ArrayList<>();
        } else {
            // Removing any existing link to the same uid first keeps at most one explicit link per
            // uid, now carrying the new delay.
            deleteExplicitLink(uid);
        }
        int linkUidDelay = getLinkFromUidAndDelay(uid, delay);
        explicitLinks.add(linkUidDelay);
    }

    public void deleteExplicitLink(int uid) {
        int index = getLinkIndexForUid(uid);
        // Leaves an empty list, not null, when the last link is removed.
        if (index >= 0) explicitLinks.remove(index);
    }

    public void deleteAllExplicitLinks() {
        explicitLinks = null;
    }

    /**
     * Replaces the link whose uid matches the packed link, which changes its delay; does nothing
     * when no such link exists.
     */
    public void modifyExplicitLinkChecking(int link) {
        int uid = getUidForlink(link);
        int linkIndex = getLinkIndexForUid(uid);
        ArrayList<Integer> links = getExplicitLinks();
        if (linkIndex >= 0 && linkIndex < links.size())
            links.set(linkIndex, link);
    }

    private ArrayList<Integer> explicitLinks = null;

    public ArrayList<Integer> getExplicitLinks() {
        // With no list, a fresh empty one is returned, so adding to it does not change the item.
        if (explicitLinks != null)
            return explicitLinks;
        else
            return new ArrayList<>();
    }

    public boolean hasExplicitPredecessor(int requiredUid) {
        int index = getLinkIndexForUid(requiredUid);
        return index >= 0;
    }

    /**
     * Packing is uid*10000 + delay, e.g. uid 37 with delay 90 gives 370090 and unpacks back to 37
     * and 90; delays up to 1440 fit below 10000, and uid*10000 fits an int only up to uid 214748.
     */
    public static int getUidForlink(int liaison) {return liaison/10000;}
    public static int getDelayForLink(int liaison) {return liaison % 10000;}
    public static int getLinkFromUidAndDelay(int uid, int delay) {return uid * 10000 + delay;}

    // liens de départ
    ArrayList<Integer> getAllLinks() {
        ArrayList<Integer> allLinks = new ArrayList<>(getExplicitLinks());
                                    // copie pour édition possible par l'appelant
        if (hasChainLink()) {
            // A chain link whose uid also has an explicit link replaces it only when its delay is
            // larger, e.g. explicit 30 and chained 60 for uid 37 leave 370060 in that slot.
            int indexLink = getLinkIndexForUid(getChainedUid());
            if (indexLink < 0)
                allLinks.add(getChainLink());       // left alone
            else if (indexLink < getExplicitLinks().size()){
                // pris le plus contraignant
                int explicitDelay = getDelayForLink(getExplicitLinks().get(indexLink));
                if (explicitDelay < getChainedDelay())
                    allLinks.set(indexLink, getChainLink());
            }
        }

        return allLinks;
    }

    /**
     * With no explicit link for uid, the stored chain delay is returned as is, 0 when chainLink is
     * 0; otherwise the explicit delay, raised to the chained delay when the chain link names the
     * same uid.
     */
    public int getPredecessorDelay(int uid) {
        int index = getLinkIndexForUid(uid);
        if (index < 0)
            return getChainedDelay();
        else {
            ArrayList<Integer> links = getExplicitLinks();
            int explicitDelay = index >= links.size()? 0: getDelayForLink(links.get(index));
            if (hasChainLink() && uid == getChainedUid())
                    return Math.max(explicitDelay, getChainedDelay());
            else
                return explicitDelay;
        }
    }

    private boolean hasExplicitLinks() {
        return (explicitLinks != null) && !explicitLinks.isEmpty();
    }

    private short freeMargin;
    private short totalMargin;

    public void setMargins(int freeMargin, int totalMargin) {
        // Casting to short keeps only the low 16 bits, so margins must lie within -32768..32767.
        this.freeMargin = (short)freeMargin;
        this.totalMargin = (short)totalMargin;
    }

    public int getFreeMargin() {return freeMargin;}
    public int getTotalMargin() {return totalMargin;}

    ///////////////////////// Gestion  items périodiques /////////////////

    private BaseItem getPeriodicDefinition(Context context) {
        // Start events get a freshly built definition; other items look theirs up by uid in
        // preferences, and a null result is handled by each caller.
        if (isStartEvent())
            return Event.createStartEvent(context);
        else
            return Preferences.getPrefs(context).getPeriodicItem(this.getUid());
    }

    // différence éventuelle sur les flags hors état et périodicité
    private boolean diffPerFlags(BaseItem bItem) {
        Flags masque = new Flags(bItem.getFlags());
        // Bits 1 and 7 are forced on in the definition's flags, as an enabled instance carries
        // them; a disabled instance differs, so its state is stored and can be reset.
        masque.setChecked(1);
        masque.setChecked(7);

        return getFlags() != masque.getFlags();
    }

    public boolean isPerItemDefaults(Context context) {
        BaseItem definition = getPeriodicDefinition(context);
        if (definition != null) {
            // Defaults means the same flags apart from bits 1 and 7, the same name, start time and
            // place, no description and no explicit links, plus the same duration and type for a
            // task; the chain link is not compared.
            return !diffPerFlags(definition) &&
                getName().equals(definition.getName()) &&
                getStartTime() == definition.getStartTime() &&
                Shared.equals(getPlace(),definition.getPlace()) &&
                Shared.isNullOrEmpty(getDescription()) &&
                !hasExplicitLinks() &&
                (!isTask() ||
                    ((getDuration() == definition.getDuration()) &&
                        getType() == definition.getType()));
        } else
            Debug.error("Item isPeriodicDefault perItem null pour uid", getUid());

        return false;
    }

    private boolean checkPeriodicInfos(int flags, String name, int duration) {
        Flags flag = new Flags(flags);
        // Accepted only for a periodic instance, with bit 7 set in the new flags, a name passing
        // Util.checkItemName, and for a task either bit 0 set or a positive duration.
        return isPeriodicInstance() &&
                flag.isChecked(7) &&
                Util.checkItemName(name) &&
                (!isTask() || flag.isChecked(0) || (duration > 0));
    }

    public boolean updatePeriodicInstance(int flags, String name, int duration) {
        if (checkPeriodicInfos(flags, name, duration)) {
            // Nothing is changed unless every check has passed.
            setFlags(flags);
            setName(name);
            setDuration(duration);
            Debug.trace("Item updatePeriodicInstance ok uid " + getUid() + " flags " + flags + " duration " + duration + " nom " + name);
            return true;
        } else {
            Debug.error("Item updatePeriodicInstance erreur uid " + getUid() + " flags " + flags + " duration " + duration + " nom " + name);
            return false;
        }
    }

    public boolean resetToDefaults(Context context) {
        BaseItem perItem = getPeriodicDefinition(context);
        if (isPeriodicInstance() && perItem != null) {
            // Bits 7 and 1 are set after the base fields are restored, so the flags match the
            // definition as masked in diffPerFlags.
            restoreBaseItem(perItem);

            setChecked(7);
            setChecked(1);

            // Item-only data is cleared as well: the chain link value, the description and the
            // explicit links.
            chainLink = 0;
            setDescription(null);
            deleteAllExplicitLinks();

            Debug.trace("Item resetToDefaults ok uid " + getUid()+ " flags " + getFlags());
            return true;
        } else {
            Debug.error("Item resetToDefaults echec uid " + getUid() + " perItem null ? ", perItem==null);
            return false;
        }
    }
}
