package com.oblaria;

import android.app.Service;

/**
 * Base class for services whose annotated methods the bus discovers from the package's declared services.
 */
public abstract class BusService extends Service implements BusModule {

}
