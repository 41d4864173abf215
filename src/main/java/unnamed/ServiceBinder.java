/*
 * Binds activities to the converter service and exposes the bound interface through the static
 * service field, shared by all callers. bind starts and binds the service, records the connection
 * per ContextWrapper and returns a BindToken that unbind needs to release that binding. service is
 * set when a connection is made and cleared on disconnect or when the last recorded binding is
 * removed.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dralatro.mp3converter.service.serviceconverter;

import java.util.HashMap;

public final class ServiceBinder {
    public static IConverterService service = null;
    /**
     * Map to store the mapping between each Context and its
     * corresponding ServiceConnection.
     */
    private static HashMap<Context, ServiceConnectionProxy> bindings = new HashMap<Context, ServiceConnectionProxy>();

    /**
     * Class for keeping track of the service binding.
     */
    final static class ServiceConnectionProxy implements ServiceConnection {
        ServiceConnection delegate;

        ServiceConnectionProxy(ServiceConnection delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            Log.v("OK!!!!", "onServiceConnected");
            ServiceBinder.service = IConverterService.Stub.asInterface(service);
            if (delegate != null) {
                delegate.onServiceConnected(className, service);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            Log.v("OK!!!!", "onServiceDisconnected");
            if (delegate != null) {
                delegate.onServiceDisconnected(className);
            }
            ServiceBinder.service = null;
        }
    }

    /**
     * Use the BindToken when unbinding.
     */
    public static final class BindToken {
        ContextWrapper wrapper;

        BindToken(ContextWrapper wrapper) {
            this.wrapper = wrapper;
        }
    }

    public static BindToken bind(Activity context, ServiceConnection callback) {
        // An activity hosted inside a parent activity binds through the parent, so the binding
        // follows the outer activity.
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        ContextWrapper cw = new ContextWrapper(realActivity);
        // Binding with flags 0 does not create the service, so it is started first; a started
        // service also keeps running after its bindings are released.
        cw.startService(new Intent(cw, serviceconverter.class));
        ServiceConnectionProxy cp = new ServiceConnectionProxy(callback);
        // Only a successful bind is recorded; on failure null is returned, which unbind accepts
        // and only logs.
        if (cw.bindService((new Intent()).setClass(cw, serviceconverter.class), cp, 0)) {
            bindings.put(cw, cp);
            return new BindToken(cw);
        }
        Log.e("elementutils", "Failed to bind to service");
        return null;
    }

    public static void unbind(BindToken token) {
        if (token == null) {
            Log.e("elementutils", "Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.wrapper;
        ServiceConnectionProxy cp = bindings.remove(cw);
        if (cp == null) {
            Log.e("elementutils", "Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(cp);
        // service is cleared only after the last recorded binding is removed.
        if (bindings.isEmpty()) {
            service = null;
        }
    }
}
