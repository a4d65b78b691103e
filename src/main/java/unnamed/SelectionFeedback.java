package unnamed;

public final class SelectionFeedback {
    public static final void onSelect(int square) {}
}
