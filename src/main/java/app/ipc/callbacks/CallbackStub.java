package app.ipc.callbacks;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Raw Binder/IInterface implementation that receives a Bundle through transaction code 1.
 */
public class CallbackStub extends Binder implements IInterface {
	
	/** Constructor. */
	public CallbackStub(String descriptor) {
		this.attachInterface(this, descriptor);
	}
	
	/**
	 * Codes above 0x00FF FFFF are handed to the system; code 1 delivers a Bundle.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean handled;
		// Codes above the last user transaction code go to the default handler.
		if (code > IBinder.LAST_CALL_TRANSACTION) {
			handled = super.onTransact(code, data, reply, flags);
		} else {
			// User codes must carry the same interface descriptor that the constructor attached.
			data.enforceInterface(this.getInterfaceDescriptor());
			handled = false;
		}
		if (handled) return true;
		
		// This cast runs for every user code, so a subclass must implement BundleReceiver and
		// BundleCallback.
		BundleReceiver receiver = (BundleReceiver) this;
		if (code == IBinder.FIRST_CALL_TRANSACTION) {
			// A leading int of 0 marks a null Bundle; any other value is followed by the parcelled
			// Bundle.
			Bundle bundle = data.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(data);
			receiver.onResult(bundle);
			// The reply must hold the no-exception header that the caller reads back.
			reply.writeNoException();
			return true;
		}
		// Unknown user codes are reported as unhandled.
		return false;
	}
	
	@Override
	public IBinder asBinder() { return this; }
	
}
