// Stand-in for the device id service (a device, not rebuilt): the stand-in device has the service,
// so InitSdk hands the listener this run's ids, made once at random as a device's are, and
// answers 0, which is no error code.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {
    private static final String OAID = UUID.randomUUID().toString();
    private static final String VAID = UUID.randomUUID().toString();
    private static final String AAID = UUID.randomUUID().toString();

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(true, new IdSupplier() {
            public String getOAID() { return OAID; }
            public String getVAID() { return VAID; }
            public String getAAID() { return AAID; }
        });
        return 0;
    }
}
