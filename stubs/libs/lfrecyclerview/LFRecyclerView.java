package lfrecyclerview;

/**
 * Stand-in for the LFRecyclerView library (a RecyclerView with pull-to-refresh and load-more):
 * only the refresh/load-more listener its callers implement.
 */
public class LFRecyclerView {

    /** a(): pulled down to refresh; b(): pulled up to load more. */
    public interface b_2 {
        void a();

        void b();
    }
}
