/*
 * Runs SearchEngine.chooseMove on one background thread and publishes its result in bestMove.
 * startSearch starts a thread only when none is alive, and stopSearch sets the flag the search
 * polls, then waits for the thread. When the search finishes without a stop, run resets
 * SearchEngine's time-scaling state.
 */
package unnamed;

/**
 * SearchThread
 */
public final class SearchThread implements Runnable {
    private static volatile Thread searchThread;
    private static volatile boolean stopRequested;
    public static int bestMove = -1;

    public final void run() {
        try {
            short result = SearchEngine.chooseMove();
            // A stopped search's result is dropped, so bestMove keeps the -1 set by startSearch.
            if (!stopRequested) {
                bestMove = result;
                SearchEngine.useOffset = false;
                SearchEngine.timeOffset = 0;
                SearchEngine.scaledValue = 0;
                SearchEngine.timeScale = AppContext.timeoutMs;
                SearchEngine.resetDepth();
                SearchEngine.ready = false;
                SearchEngine.searching = false;
            }
        } catch (Exception e) {
        }
        // This runs even after an exception, so isRunning turns false and a new search can start.
        searchThread = null;
    }

    public static final void startSearch() {
        if (searchThread == null) {
            SearchEngine.searchStartTime = System.currentTimeMillis();
            searchThread = new Thread(new SearchThread());
            stopRequested = false;
            bestMove = -1;
            SearchEngine.unlimited = false;
            searchThread.start();
        }
    }

    public static final boolean isRunning() {
        return searchThread != null;
    }

    public static final void stopSearch() {
        if (searchThread != null) {
            stopRequested = true;
            try {
                // Blocks the caller until run returns.
                searchThread.join();
            } catch (Exception e) {
            }
        }
    }

    public static final boolean isStopRequested() {
        return stopRequested;
    }
}
