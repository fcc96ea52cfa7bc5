package com.fendatro.smartconnect.activation;

import android.os.Handler;

/** A way of activating the SDK; its progress and outcome arrive as messages on the handler. */
interface ISMCActivation
{
    boolean activate(Handler handler);
}
