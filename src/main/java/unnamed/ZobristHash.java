package unnamed;

public final class ZobristHash {
    public static final void setSeed(int seed) {}
    public static final long hashBoard(byte[] squares) { return 0; }
    public static final long hash(Board board) { return 0; }
}
