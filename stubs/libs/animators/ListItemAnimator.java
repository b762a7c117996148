package animators;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Stand-in for the unprefixed animators module's ListItemAnimator (also called as
 * ListAnimators.ItemAnimator): the RecyclerView item animator of the garden lists, fading and
 * moving rows as they are added, changed or removed.
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
