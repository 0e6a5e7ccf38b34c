// Stand-in for the Jockey bridge library's handler: receives the payload of one event from the page.
package com.zenrilix;

import java.util.Map;

public abstract class JockeyHandler {
    protected abstract void doPerform(Map<Object, Object> payload);
}
