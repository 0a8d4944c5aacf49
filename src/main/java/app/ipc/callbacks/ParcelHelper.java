package app.ipc.callbacks;

/**
 * Holds the marker that CallbackStub reads before it unparcels an answer.
 */
public final class ParcelHelper {
	public static int marker;
}
