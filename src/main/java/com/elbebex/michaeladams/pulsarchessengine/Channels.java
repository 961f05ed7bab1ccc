/*
 * Holds the engine's file, working directory, output stream and the uci and engineOn flags, which
 * start out true.
 */
package com.elbebex.michaeladams.pulsarchessengine;

import java.io.File;
import java.io.OutputStream;

/*
 * Shared engine connection settings.
 */
class Channels
{
    File engineFile;
    File engineDirectory;
    OutputStream engineOut;
    boolean uci;
    boolean engineOn;

    Channels()
    {
        engineFile = null;
        engineDirectory = null;
        uci = true;
        engineOn = true;
    }
}
