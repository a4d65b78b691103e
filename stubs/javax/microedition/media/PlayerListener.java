// Compile-only stand-in: MicroEmulator 2.0.4 lacks the MMAPI 1.1 constant STOPPED_AT_TIME, which
// SoundPlayer reads (javac inlines it). The build deletes this class after compiling, so at run
// time MicroEmulator's own PlayerListener is used. Only the members the project calls are here.
package javax.microedition.media;

public interface PlayerListener {
    String END_OF_MEDIA = "endOfMedia";
    String STOPPED = "stopped";
    String STOPPED_AT_TIME = "stoppedAtTime";
    String ERROR = "error";

    void playerUpdate(Player player, String event, Object eventData);
}
