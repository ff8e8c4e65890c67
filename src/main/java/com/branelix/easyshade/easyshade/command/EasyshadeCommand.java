/*
 * Base for device commands: each subclass runs an exchange over a connection and reports through
 * the callback.
 */
package com.branelix.easyshade.easyshade.command;

import com.branelix.easyshade.easyshade.CommunicationCallback;
import com.branelix.easyshade.easyshade.io.EasyshadeConnection;

import java.io.IOException;

public abstract class EasyshadeCommand {
	abstract public void execute(EasyshadeConnection easyConnection, CommunicationCallback callback) throws IOException;
}
