/*
 * Callback reporting which integer ids were added to a selection and which were removed from it.
 */
package unnamed;

import java.util.Set;

public interface FriendSelectionListener {
	 void onSelectionChanged(Set<Integer> added, Set<Integer> removed);
}
