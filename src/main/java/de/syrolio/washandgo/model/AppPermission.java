/*
 * Describes one Android permission with flags marking it dangerous or spying. getLevel ranks it 2
 * when both flags are set, 1 when only dangerous, and 0 otherwise, so spying alone also gives 0.
 * compareTo sorts higher levels first and then sorts by name.
 */
package de.syrolio.washandgo.model;

import android.support.annotation.NonNull;

public class AppPermission implements Comparable<AppPermission> {
    public boolean isSpyPermission = false;
    public Boolean isDangerous = false;

    public CharSequence description;

    /**
     * Unique permission id
     *
     * @see android.Manifest.permission
     */
    public String id;

    public String name;

    public Integer getLevel() {
        if (isDangerous && isSpyPermission) {
            return 2; // the most dangerous permission
        } else if (isDangerous) {
            return 1;
        } else {
            return 0; // not yet known/non-dangerous
        }
    }

    @Override
    public int compareTo(@NonNull AppPermission anotherPerm) {
        // Equal levels fall back to comparing names, so name must be non-null.
        if (getLevel().equals(anotherPerm.getLevel())) {
            return this.name.compareTo(anotherPerm.name);
        } else {
            return anotherPerm.getLevel().compareTo(this.getLevel());
        }
    }
}
