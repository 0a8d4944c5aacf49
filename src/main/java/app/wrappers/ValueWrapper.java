package app.wrappers;

/**
 * Wraps a value that crosses to the remote side.
 */
public final class ValueWrapper<T> {
	public final T value;

	public ValueWrapper(T value) {
		this.value = value;
	}
}
